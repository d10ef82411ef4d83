package via.rider.activities;

import android.view.View;

import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.listener.ErrorListener;

/** Auto-renew could not change: the overlay goes and the error is shown (a refused session logs out). */
class AutoRenewErrorListener implements ErrorListener {
    final BaseEditCardActivity activity;

    AutoRenewErrorListener(BaseEditCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(APIError error) {
        activity.progressLayout.setVisibility(View.GONE);
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(activity, (AuthError) error);
        } else {
            activity.showErrorDialog(error, null);
        }
    }
}
