/*
 * Opens FeedbackDialog with five identical rating options and two tips, "No tip" (0) and "£1"
 * (100). It captures every argument of onRateSubmit into an array. The first run sets four stars,
 * ticks the second label, picks the £1 tip and submits. A second dialog picks "No tip" without a
 * rating and checks the opt-out path.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.components.CustomRatingBar;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import via.rider.frontend.entity.ride.RatingOption;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.entity.ride.TippingParams;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.listeners.RideRateListener;
import viavan.rider.R;

/** Jobs 28 and 29: the rating dialog hands over the stars, a ticked label and the chosen tip; a "no tip" option opts out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = via.rider.ViaRiderApplication.class)
public class FeedbackDialogTest {

    /**
     * Nine slots, one for each onRateSubmit argument in order; every submit overwrites them, and
     * both dialogs in the test share them.
     */
    private final Object[] submitted = new Object[9];

    private FeedbackDialog open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same option repeated five times, each with two labels, "Clean van" and "Kind
        // driver".
        List<RatingOption> options = Collections.nCopies(5, new RatingOption("Thanks!", Arrays.asList("Clean van", "Kind driver"), "Tell us more", "What went well?", ""));
        TippingParams tips = new TippingParams(Arrays.asList(new TippingObject("No tip", "", 0), new TippingObject("£1", "Thank you", 100)), -1, "GBP");
        FeedbackDialog dialog = new FeedbackDialog(activity, new PostRideDataResponse(null, options, tips), new RideRateListener() {
            @Override
            public void onRateSubmit(Integer rate, String message, List<FeedbackAnswer> answers, Integer tipPercents, Integer tipCents,
                                     String currency, String referenceNumber, String appVersion, Boolean optOut) {
                // The answers are reduced to their count so the whole array can be compared as
                // plain values.
                Object[] values = {rate, message, answers.size(), tipPercents, tipCents, currency, referenceNumber, appVersion, optOut};
                System.arraycopy(values, 0, submitted, 0, values.length);
            }

            @Override
            public void onRateDismissed() {
            }
        });
        dialog.setRideId(7L);
        dialog.show();
        // Runs the work the dialog queues on show, so its views are in place before the test taps
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Expands the tipping view first; the test treats its child 1 as the row of tip buttons, and
     * index selects a button within it.
     */
    private static void tapTip(FeedbackDialog dialog, int index) {
        dialog.tippingView.setExpanded(true);
        ((LinearLayout) dialog.tippingView.getChildAt(1)).getChildAt(index).performClick();
    }

    @Test
    public void ratingLabelAndTipAreHandedOver() {
        FeedbackDialog dialog = open();
        ((CustomRatingBar) dialog.findViewById(R.id.rbFeedbackRating)).setRating(4f);
        ((CheckBox) dialog.labelsView.getChildAt(1)).setChecked(true);
        tapTip(dialog, 1);
        dialog.submitButton.performClick();
        // By position: rating 4, no message, one answer from the ticked label, then 1 and 100 for
        // the £1 tip, the tip's label "£1", null, "GBP", and opt-out false.
        assertEquals(Arrays.asList(4, null, 1, 1, 100, "£1", null, "GBP", false), Arrays.asList(submitted));

        FeedbackDialog noTip = open();
        tapTip(noTip, 0);
        noTip.submitButton.performClick();
        // No rating was set on this dialog, so the first slot is null.
        assertNull(submitted[0]);
        // For "No tip", both tip values are null, the label is "No tip", and opt-out is true.
        assertEquals(Arrays.asList(null, null, "No tip", true), Arrays.asList(submitted[3], submitted[4], submitted[5], submitted[8]));
    }
}
