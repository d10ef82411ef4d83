package via.rider.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.List;

import via.rider.RiderConstants;
import via.rider.components.CustomRatingBar;
import via.rider.components.RateLabelsView;
import via.rider.components.TippingView;
import via.rider.frontend.entity.ride.FeedbackAnswer;
import via.rider.frontend.entity.ride.RatingOption;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.listeners.RideRateListener;
import via.rider.util.Analytics;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * Rates a finished ride: stars (each star count brings its own title, labels and prompt), labels
 * to tick, a free text ("tell us more") and a tip. Submit hands it all to the listener; the close
 * button skips the rating.
 */
public class FeedbackDialog extends Dialog {
    static final Logger LOG = Logger.getLogger(FeedbackDialog.class);
    private static final long ANIMATION_MILLIS = 300L;

    final Activity activity;
    final PostRideDataResponse feedbackParams;
    private final RideRateListener listener;
    Long rideId;
    float startX;
    private int rating;
    private boolean dismissing;

    ScrollView scrollView;
    TippingView tippingView;
    Button submitButton;
    RateLabelsView labelsLayout;
    RateLabelsView labelsView;
    EditText freeTextInput;
    TextView freeTextTitle;
    TextView freeTextPromptView;
    TextView titleView;
    View freeTextSection;
    TextView ratingHeaderView;
    private CustomRatingBar ratingBar;
    private View progressView;

    public FeedbackDialog(Activity activity, PostRideDataResponse feedbackParams, RideRateListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.feedbackParams = feedbackParams;
        this.listener = listener;
    }

    public void setRideId(Long rideId) {
        this.rideId = rideId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        scrollView = findViewById(R.id.svFeedback);
        tippingView = findViewById(R.id.vFeedbackTipping);
        submitButton = findViewById(R.id.btnFeedbackSubmit);
        labelsView = labelsLayout = findViewById(R.id.rvRateLabels);
        freeTextInput = findViewById(R.id.etFeedbackText);
        freeTextTitle = findViewById(R.id.tvTellMoreHeader);
        freeTextPromptView = findViewById(R.id.tvFeedbackPrompt);
        titleView = findViewById(R.id.tvSecondRateScreenHeader);
        freeTextSection = findViewById(R.id.vFeedbackTextSection);
        ratingHeaderView = findViewById(R.id.tvRateHeader);
        ratingBar = findViewById(R.id.rbFeedbackRating);
        progressView = findViewById(R.id.pbFeedback);

        RatingChangeListener ratingChangeListener = new RatingChangeListener(this);
        ratingBar.setOnRatingChangedListener(value -> {
            rating = value;
            submitButton.setEnabled(value > 0 || tippingView.getSelectedOption() != null);
            ratingChangeListener.onRatingChanged(value);
        });
        ratingBar.setIsIndicator(true);
        freeTextPromptView.setOnClickListener(v -> showFeedbackInput(true));
        findViewById(R.id.ivFeedbackClose).setOnClickListener(v -> {
            listener.onRateDismissed();
            closeDialog();
        });
        submitButton.setOnClickListener(v -> submit());
        tippingView.setTippingParams(feedbackParams.getTippingParams(), new TippingListener(this));

        // The header slides in from the left; the stars take taps once it is in place.
        startX = -activity.getResources().getDisplayMetrics().widthPixels;
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(ratingHeaderView, "x", startX, 0f);
        headerAnimator.setDuration(ANIMATION_MILLIS);
        headerAnimator.addListener(new LabelsAnimatorListener(this));
        headerAnimator.start();

        Analytics.logEventWithAttributes("feedback_screen_impression", MParticle.EventType.Other, new FeedbackAnalyticsAttributes(this));
    }

    /** The rating option for a star count (1 to 5); null when the server sent none for it. */
    RatingOption getRatingOption(int value) {
        List<RatingOption> options = feedbackParams.getRatingOptions();
        return value >= 1 && value <= options.size() ? options.get(value - 1) : null;
    }

    /** Fades the free text in (or out) and the rating texts the other way. */
    void showFeedbackInput(boolean show) {
        boolean showLabels = rating > 0;
        ObjectAnimator inputAnimator = ObjectAnimator.ofFloat(freeTextInput, "alpha",
                show ? RiderConstants.minScale : RiderConstants.unitScale, show ? RiderConstants.unitScale : RiderConstants.minScale);
        inputAnimator.setDuration(ANIMATION_MILLIS);
        inputAnimator.addListener(new FeedbackInputAnimatorListener(this, show, showLabels));
        ObjectAnimator labelsAnimator = ObjectAnimator.ofFloat(titleView, "alpha",
                show ? RiderConstants.unitScale : RiderConstants.minScale, show ? RiderConstants.minScale : RiderConstants.unitScale);
        labelsAnimator.setDuration(ANIMATION_MILLIS);
        labelsAnimator.addListener(new FeedbackLabelsAnimatorListener(this, show));
        labelsAnimator.start();
        inputAnimator.start();
    }

    /** The free text's end state: shown (and focused) or gone; the labels stay shown when asked. */
    void updateFeedbackAnimation(boolean showFeedbackInput, boolean showLabels) {
        int visibility = showFeedbackInput ? View.VISIBLE : View.GONE;
        for (View view : new View[]{freeTextTitle, freeTextInput, freeTextSection}) {
            view.setAlpha(RiderConstants.unitScale);
            view.setVisibility(visibility);
        }
        if (showLabels) {
            labelsLayout.setAlpha(RiderConstants.unitScale);
            labelsLayout.setVisibility(View.VISIBLE);
        }
        if (showFeedbackInput) {
            freeTextInput.requestFocus();
        }
    }

    /** The rating texts' end state: gone while the free text shows, else back in full. */
    void updateLabelsAnimation(boolean showFeedbackInput) {
        int visibility = showFeedbackInput ? View.GONE : View.VISIBLE;
        freeTextPromptView.setAlpha(RiderConstants.unitScale);
        titleView.setAlpha(RiderConstants.unitScale);
        freeTextPromptView.setVisibility(visibility);
        titleView.setVisibility(visibility);
        if (!showFeedbackInput) {
            labelsLayout.setAlpha(RiderConstants.unitScale);
            labelsLayout.setVisibility(rating > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The header is in place: the stars take taps. */
    void onAnimationFinished() {
        ratingHeaderView.setX(0f);
        ratingBar.setIsIndicator(false);
    }

    /**
     * Hands over the rating (none for no stars), the text, the ticked labels and the tip: its
     * index and amount, its title, and the currency; an option without an amount opts out of
     * tipping.
     */
    private void submit() {
        String text = freeTextInput.getText().toString().trim();
        List<FeedbackAnswer> answers = new ArrayList<>();
        for (String label : labelsView.getSelectedLabels()) {
            answers.add(new FeedbackAnswer(label, rating));
        }
        TippingObject tip = tippingView.getSelectedOption();
        boolean optOut = tip != null && (tip.getAmount() == null || tip.getAmount() == 0);
        boolean tipped = tip != null && !optOut;
        String currency = feedbackParams.getTippingParams().getCurrency();
        submitButton.setEnabled(false);
        listener.onRateSubmit(rating > 0 ? rating : null, TextUtils.isEmpty(text) ? null : text, answers,
                tipped ? tippingView.getSelectedIndex() : null, tipped ? tip.getAmount() : null,
                tip != null ? tip.getTitle() : null, null, currency != null ? currency : "", tip != null ? optOut : null);
    }

    public void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** While a tip is paid: the progress shows and submit takes no taps. */
    public void setInProgress(boolean inProgress) {
        setProgressVisible(inProgress);
        submitButton.setEnabled(!inProgress);
    }

    /** The tip was refused: the rider may choose again. */
    public void showTipError() {
        setInProgress(false);
        tippingView.showError();
    }

    /** Closes the dialog unless its screen is going. */
    public void closeDialog() {
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }

    /** Closes the dialog once the feedback was answered; isDismissing tells it is on its way out. */
    public void close() {
        dismissing = true;
        closeDialog();
    }

    public boolean isDismissing() {
        return dismissing;
    }
}
