/*
 * Handles an email-verification announcement dialog whose confirm action leads to SSO login. On
 * confirm it opens the login page for each OPEN_SSO_LOGIN button. It then notifies the optional
 * callback and reports the sign-up failure call-to-action with no URL. Cancel defers to
 * ErrorAnnouncementHandler.invokeCallback.
 */
package via.rider.util;

import android.view.View;

import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.event.signup.LoginScreenImpressionEvent;
import via.rider.dialog.ActionDialog;
import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.util.login.LoginHelper;

final class SsoSignUpDialogListener implements ActionDialog.DialogActionListener {

    final EmailVerificationAnnouncement announcement;
    final ViaRiderActivity activity;
    final View view;
    final ActionDialog.DialogActionListener callback;

    SsoSignUpDialogListener(EmailVerificationAnnouncement announcement,
                            ViaRiderActivity activity,
                            View view,
                            ActionDialog.DialogActionListener callback) {
        this.announcement = announcement;
        this.activity = activity;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onConfirm() {

        // There is no break, so two OPEN_SSO_LOGIN buttons open the login page twice. With none,
        // confirm only runs the callback and the report.
        for (AnnouncementButton button : announcement.getButtons()) {
            if (ButtonAction.OPEN_SSO_LOGIN.equals(button.getAction())) {
                LoginHelper.openLoginPage(activity,
                        view,
                        LoginScreenImpressionEvent.LoginScreen.SignUpInfo);
            }
        }

        if (callback != null) {
            callback.onConfirm();
        }
        ErrorAnnouncementHandler.onSignupFailureCta(null);
    }

    @Override
    public void onCancel() {
        ErrorAnnouncementHandler.invokeCallback(callback);
    }
}
