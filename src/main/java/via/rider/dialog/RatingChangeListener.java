/*
 * Reacts to a new star rating on FeedbackDialog. It shows the labels area for any positive rating
 * and fades it with a 400 ms alpha animation. When the dialog has a RatingOption for the value, it
 * loads that option's labels, title and free-text texts.
 */
package via.rider.dialog;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

import via.rider.RiderConstants;
import via.rider.components.CustomRatingBar;
import via.rider.frontend.entity.ride.RatingOption;

// Handles changes of the rating.
class RatingChangeListener implements CustomRatingBar.OnRatingChangedListener {
    /**
     * The feedback dialog this listener updates.
     */
    final FeedbackDialog dialog;

    RatingChangeListener(FeedbackDialog feedbackDialog) {
        this.dialog = feedbackDialog;
    }

    @Override
    public void onRatingChanged(int value) {
        // A rating of 0 or less hides the labels area; any positive value shows it.
        dialog.labelsLayout.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
        // The animator goes from minScale to unitScale; reverse() is called before the duration
        // and start() are set.
        ObjectAnimator labelsLayoutAnimator = ObjectAnimator.ofFloat(dialog.labelsLayout, "alpha", RiderConstants.minScale, RiderConstants.unitScale);
        labelsLayoutAnimator.reverse();
        labelsLayoutAnimator.setDuration(400);
        labelsLayoutAnimator.start();

        // With no option for this rating, the labels and texts from the previous rating stay in
        // place.
        RatingOption option = dialog.getRatingOption(value);
        if (option != null) {
            dialog.labelsView.setLabels(option.getLabels());
            // Text the rider has already typed takes priority over the option's prompt, so
            // changing the rating does not replace it.
            dialog.freeTextPromptView.setText(TextUtils.isEmpty(dialog.freeTextInput.getText().toString()) ? option.getFreeTextPrompt() :
                    dialog.freeTextInput.getText().toString());
            dialog.freeTextInput.setHint(option.getFreeTextPlaceholder());
            dialog.freeTextTitle.setText(option.getFreeTextTitle());
            dialog.titleView.setText(option.getTitle());
        }
    }
}
