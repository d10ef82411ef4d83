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

    /**
     * Cancel and end both call onAnimationFinished, so a cancelled animation still reaches the
     * finished state.
     */
    @Override
    public void onAnimationCancel(Animator arg0) {
        dialog.onAnimationFinished();
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        dialog.onAnimationFinished();
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {}

    @Override
    public void onAnimationStart(Animator arg0) {
        // The header is moved to startX before it becomes visible, so its first shown frame is at
        // the start position.
        dialog.ratingHeaderView.setX(dialog.startX);
        dialog.ratingHeaderView.setVisibility(View.VISIBLE);
    }
}
