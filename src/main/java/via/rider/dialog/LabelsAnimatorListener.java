/*
 * Starts and finishes the rating header's entrance animation on FeedbackDialog. At start it places
 * the header at dialog.startX and shows it, and on end or cancel it calls
 * dialog.onAnimationFinished.
 */
package via.rider.dialog;

import android.animation.Animator;
import android.view.View;

// Handles the animation of the rating header.
class LabelsAnimatorListener implements Animator.AnimatorListener {
    /**
     * The feedback dialog whose views are animated.
     */
    final FeedbackDialog dialog;

    LabelsAnimatorListener(FeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        dialog.onAnimationFinished();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dialog.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {
        // The header is moved to startX before it becomes visible, so it is never drawn at its old
        // position for a frame.
        dialog.ratingHeaderView.setX(dialog.startX);
        dialog.ratingHeaderView.setVisibility(View.VISIBLE);
    }
}
