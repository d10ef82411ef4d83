/*
 * Animator callbacks for showing or hiding the free-text feedback input on FeedbackDialog. When
 * the animation starts, they set the starting alpha and visibility of the free-text views, and of
 * the labels when showLabels is set. They also re-anchor the layout when both the input and the
 * labels are shown. On end or cancel, they pass the same two flags to
 * dialog.updateFeedbackAnimation to apply the final state.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

import via.rider.RiderConstants;

import viavan.rider.R;

class FeedbackInputAnimatorListener implements Animator.AnimatorListener {
    /**
     * The feedback dialog whose views are animated.
     */
    final FeedbackDialog dialog;
    /**
     * True when the input is being revealed, false when it is being hidden; this sets the
     * direction of every alpha set at start.
     */
    final boolean showFeedbackInput;
    /**
     * When false, the labels layout's alpha, visibility and position are not changed by this
     * listener.
     */
    final boolean showLabels;

    FeedbackInputAnimatorListener(FeedbackDialog dialog, boolean showFeedbackInput, boolean showLabels) {
        this.dialog = dialog;
        this.showFeedbackInput = showFeedbackInput;
        this.showLabels = showLabels;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel applies the same final state as a normal end, so an interrupted animation does
        // not leave the views half faded.
        dialog.updateFeedbackAnimation(showFeedbackInput, showLabels);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dialog.updateFeedbackAnimation(showFeedbackInput, showLabels);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {
        dialog.LOG.debug("CHECK_ANIMATION, I_START, showFeedbackInput = " + showFeedbackInput);
        dialog.LOG.debug("CHECK_ANIMATION, I_START, labels_alpha = " + dialog.labelsLayout.getAlpha());
        // Stacks the views as header, then labels, then free text, so the input appears under the
        // labels rather than overlapping them.
        if (showFeedbackInput && showLabels) {
            RelativeLayout.LayoutParams labelsLayoutParams = (RelativeLayout.LayoutParams) dialog.labelsLayout.getLayoutParams();
            labelsLayoutParams.addRule(RelativeLayout.BELOW, R.id.tvTellMoreHeader);
            dialog.labelsLayout.setLayoutParams(labelsLayoutParams);

            RelativeLayout.LayoutParams freeTextLayoutParams = (RelativeLayout.LayoutParams) dialog.freeTextInput.getLayoutParams();
            freeTextLayoutParams.addRule(RelativeLayout.BELOW, R.id.rvRateLabels);
            dialog.freeTextInput.setLayoutParams(freeTextLayoutParams);
        }

        // Showing starts the free-text views at minScale and hiding starts them at unitScale; they
        // are made visible either way so that the fade can be seen.
        dialog.freeTextTitle.setAlpha(showFeedbackInput ? RiderConstants.minScale : RiderConstants.unitScale);
        dialog.freeTextInput.setAlpha(showFeedbackInput ? RiderConstants.minScale : RiderConstants.unitScale);
        dialog.freeTextSection.setAlpha(showFeedbackInput ? RiderConstants.minScale : RiderConstants.unitScale);
        dialog.freeTextTitle.setVisibility(View.VISIBLE);
        dialog.freeTextInput.setVisibility(View.VISIBLE);
        dialog.freeTextSection.setVisibility(View.VISIBLE);
        if (showLabels) {
            dialog.labelsLayout.setAlpha(showFeedbackInput ? RiderConstants.minScale : RiderConstants.unitScale);
            dialog.labelsLayout.setVisibility(View.VISIBLE);
        }

        // Only expands the labels view, and only when it exists; collapsing is left to the other
        // listeners or to updateFeedbackAnimation.
        if (dialog.labelsView != null && showFeedbackInput) {
            dialog.labelsView.setExpanded(showFeedbackInput);
        }
    }
}
