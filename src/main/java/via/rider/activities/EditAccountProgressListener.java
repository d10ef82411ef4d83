/*
 * Ties an operation's progress callbacks to the edit-account screen. On start the progress view
 * becomes visible; on finish it is set to GONE and takes no layout space.
 */
package via.rider.activities;

import android.view.View;

import via.rider.listeners.ProgressListener;

class EditAccountProgressListener implements ProgressListener {
    final EditAccountInfoActivity activity;

    EditAccountProgressListener(EditAccountInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish() {
        activity.progressView.setVisibility(View.GONE);
    }
}
