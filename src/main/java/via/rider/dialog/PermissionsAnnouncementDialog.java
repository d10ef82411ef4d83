/*
 * Action dialog for the QR-scan permissions announcement. It passes its arguments through to
 * ActionDialog and supplies only its own layout.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

import viavan.rider.R;

/**
 * Permission announcement message dialog.
 */
public class PermissionsAnnouncementDialog extends ActionDialog {
    /**
     * Permission announcement message dialog.
     */
    public PermissionsAnnouncementDialog(@NonNull Activity activity, SignupDialogType dialogType, EmailVerificationAnnouncement announcement, DialogActionListener listener) {
        super(activity, dialogType, announcement, listener);
    }

    /**
     * This override is the only difference from ActionDialog: the rest of the behaviour comes from
     * the parent, which inflates this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.qr_scan_permissions_announcment_dialog;
    }
}
