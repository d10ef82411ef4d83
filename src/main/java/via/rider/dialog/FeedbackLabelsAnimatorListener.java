/*
 * Animator callbacks for the labels stage of FeedbackDialog, the opposite of the input listener.
 * At start they set the alpha of the prompt, the title and the labels layout, and they make all
 * three visible. When the input is being hidden, they also move the labels back under the second
 * rate header and the free-text input under the tell-more header. On end or cancel,
 * dialog.updateLabelsAnimation receives the same flag.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

import via.rider.RiderConstants;

import viavan.rider.R;

// Feedback labels animator listener.
class FeedbackLabelsAnimatorListener implements Animator.AnimatorListener {
    /**
     * The feedback dialog whose views are animated.
     */
    final FeedbackDialog dialog;
    /**
     * Read with the opposite sense to the input listener: true starts the labels at full alpha,
     * false starts them at minScale.
     */
    final boolean showFeedbackInput;

    FeedbackLabelsAnimatorListener(FeedbackDialog dialog, boolean showFeedbackInput) {
        this.dialog = dialog;
        this.showFeedbackInput = showFeedbackInput;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Both cancel and end run the same update, so the final layout does not depend on whether
        // the animation completed.
        dialog.updateLabelsAnimation(showFeedbackInput);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        dialog.updateLabelsAnimation(showFeedbackInput);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {}

    @Override
    public void onAnimationStart(Animator animator) {
        dialog.LOG.debug("CHECK_ANIMATION, L_START, showFeedbackInput = " + showFeedbackInput);
        dialog.LOG.debug("CHECK_ANIMATION, L_START, labels_alpha = " + dialog.labelsLayout.getAlpha());
        // The re-anchoring happens only when the input is being hidden, which undoes the stacking
        // that the input listener applies when it shows the input.
        if (!showFeedbackInput) {
            RelativeLayout.LayoutParams labelsLayoutParams = (RelativeLayout.LayoutParams) dialog.labelsLayout.getLayoutParams();
            labelsLayoutParams.addRule(RelativeLayout.BELOW, R.id.tvSecondRateScreenHeader);
            dialog.labelsLayout.setLayoutParams(labelsLayoutParams);

            RelativeLayout.LayoutParams freeTextLayoutParams = (RelativeLayout.LayoutParams) dialog.freeTextInput.getLayoutParams();
            freeTextLayoutParams.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
            dialog.freeTextInput.setLayoutParams(freeTextLayoutParams);
        }
        // The prompt, the title and the labels layout all start at unitScale when
        // showFeedbackInput is true and at minScale otherwise.
        dialog.freeTextPromptView.setAlpha(showFeedbackInput ? RiderConstants.unitScale : RiderConstants.minScale);
        dialog.titleView.setAlpha(showFeedbackInput ? RiderConstants.unitScale : RiderConstants.minScale);
        dialog.freeTextPromptView.setVisibility(View.VISIBLE);
        dialog.titleView.setVisibility(View.VISIBLE);

        dialog.labelsLayout.setAlpha(showFeedbackInput ? RiderConstants.unitScale : RiderConstants.minScale);
        dialog.labelsLayout.setVisibility(View.VISIBLE);

        // Collapses the labels view only when it exists and the input is hidden; it is never
        // expanded here.
        if (dialog.labelsView != null && !showFeedbackInput) {
            dialog.labelsView.setExpanded(showFeedbackInput);
        }
    }
}
