/*
 * Handles the buttons of an email-verification announcement dialog. On confirm it looks for an
 * OPEN_URL button and opens its URL with an external view intent. It then notifies the optional
 * callback and reports the sign-up failure call-to-action with that URL. Cancel defers to
 * ErrorAnnouncementHandler.invokeCallback.
 */
package via.rider.util;

import android.content.Intent;
import android.net.Uri;

import via.rider.activities.ViaRiderActivity;
import via.rider.dialog.ActionDialog;
import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

final class AnnouncementDialogListener implements ActionDialog.DialogActionListener {

    final EmailVerificationAnnouncement announcement;
    final ViaRiderActivity activity;
    final ActionDialog.DialogActionListener callback;

    AnnouncementDialogListener(EmailVerificationAnnouncement announcement, ViaRiderActivity activity, ActionDialog.DialogActionListener callback) {
        this.announcement = announcement;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        String url = null;

        // There is no break, so the result of the last OPEN_URL button is kept even if that result
        // is null.
        for (AnnouncementButton button : announcement.getButtons()) {
            if (ButtonAction.OPEN_URL.equals(button.getAction())) {
                url = SafeCall.get(() -> button.getActionData().getUrl());
            }
        }

        // Without a URL nothing is launched and only a warning is logged. The callback and the
        // call-to-action report below still run, and the report gets null.
        if (url != null) {
            ErrorAnnouncementHandler.log.debug(
                    String.format("url %1$S for announcement %2$s was found. Opening website",
                            url, announcement.getAnnouncementId()));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            ErrorAnnouncementHandler.log.warn(
                    String.format("url for announcement %1$s was not found", announcement.getAnnouncementId()));
        }

        if (callback != null) {
            callback.onConfirm();
        }
        ErrorAnnouncementHandler.onSignupFailureCta(url);
    }

    @Override
    public void onCancel() {
        ErrorAnnouncementHandler.invokeCallback(callback);
    }
}
