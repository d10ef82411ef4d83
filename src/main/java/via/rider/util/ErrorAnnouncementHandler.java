package via.rider.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.ViaRiderActivity;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.OpenUrlDialog;
import via.rider.dialog.SsoLoginDialog;
import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.error.APIError;

/**
 * Shows a dialog for an API error that carries an announcement; every entry point returns whether
 * a dialog was shown.
 */
public class ErrorAnnouncementHandler {
    static Logger log = Logger.forClass(ErrorAnnouncementHandler.class);

    static void invokeCallback(ActionDialog.DialogActionListener callback) {
        // A null callback is allowed and skipped.
        if(callback != null) callback.onComplete();
    }

    static void onSignupFailureCta(String url) {
        trackSignupFailureCta(url);
    }

    private static void trackSignupFailureCta(@Nullable String url) {
        Map<String, String> eventAttr = new HashMap<>();
        // HashMap accepts a null value, so a missing url is sent as null rather than failing.
        eventAttr.put("url", url);
        Analytics.logEventWithAttributes("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation, eventAttr);
    }

    static void onDialogAction(ActionDialog.DialogActionListener callback) {
        invokeCallback(callback);
    }

    public static boolean handleApiError(@NonNull ViaRiderActivity activity,
                                         @NonNull APIError apiError) {
        return handleApiError(activity, apiError, null, null);
    }

    public static boolean handleApiError(@NonNull ViaRiderActivity activity,
                                         @NonNull APIError apiError,
                                         ActionDialog.DialogActionListener callback) {
        return handleApiError(activity, apiError, callback, null);
    }

    public static boolean handleApiError(@NonNull ViaRiderActivity activity,
                                         @NonNull APIError apiError,
                                         ActionDialog.DialogActionListener callback,
                                         View snackbarContainer) {
        if(apiError.getAnnouncement() != null) {
            return showAnnouncement(activity, apiError.getAnnouncement(), callback, snackbarContainer);
        } else {
            // With no announcement, false tells the caller nothing was shown and the error is
            // still its to handle.
            return false;
        }
    }

    public static boolean showAnnouncement(@NonNull ViaRiderActivity activity,
                                           @NonNull EmailVerificationAnnouncement announcement,
                                           ActionDialog.DialogActionListener callback,
                                           View snackbarContainer) {
        if(announcement == null) return false;
        boolean showedDialog = true;
        // OPEN_URL is checked first, so it wins when an announcement has both OPEN_URL and
        // OPEN_SSO_LOGIN buttons.
        if(hasButtonOfAction(announcement, ButtonAction.OPEN_URL)) {
            //open web URL dialog
            OpenUrlDialog dlg = new OpenUrlDialog(activity,
                    null,
                    announcement,
                    new AnnouncementDialogListener(announcement, activity, callback));
            dlg.show();
        } else if(hasButtonOfAction(announcement, ButtonAction.OPEN_SSO_LOGIN)) {
            SsoLoginDialog ssoDialog = new SsoLoginDialog(activity,
                    ActionDialog.SignupDialogType.SSO_LOGIN,
                    announcement,
                    new SsoSignUpDialogListener(announcement, activity, snackbarContainer, callback));
            ssoDialog.show();
        } else {
            // Any other button set shows nothing and returns false.
            showedDialog = false;
        }
        return showedDialog;
    }

    public static boolean hasButtonOfAction(EmailVerificationAnnouncement announcement, ButtonAction action) {
        for(AnnouncementButton b : announcement.getButtons()) {
            // The action is the receiver of equals, so a button with a null action just fails to
            // match.
            if(action.equals(b.getAction())) {
                return true;
            }
        }
        return false;
    }
}
