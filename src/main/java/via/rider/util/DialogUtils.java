/*
 * Builds an AlertDialog from a message, an optional title and one or two buttons, wraps it in a
 * DialogCallback and shows it unless the activity is finishing. Dialogs shown through the two show
 * overloads and through showOptions are recorded per activity. dismissDialogs can then close them
 * all, together with the pending dialogs a ViaRiderActivity holds. Most public methods are thin
 * entry points that lead to show, showMessageDialog or showNoConnectionDialog.
 * showDialog(Activity, Dialog) and showAnnouncementDialog show their dialog without recording it.
 */
package via.rider.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.DialogCallback;
import via.rider.dialog.ActionDialog;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.listeners.ProgressListener;

import viavan.rider.R;

/** The app's alert dialogs; those shown on an activity are closed by dismissDialogs. */
public final class DialogUtils {

    /**
     * The map holds its activity keys weakly, so an activity that goes away without dismissDialogs
     * is not kept reachable through it. Each list holds, in order, the dialogs shown on that
     * activity.
     */
    private static final Map<Activity, List<DialogCallback>> SHOWN = new WeakHashMap<>();

    private DialogUtils() {
    }

    /**
     * The untitled form: it passes a null title to the full overload and otherwise changes
     * nothing.
     */
    private static DialogCallback show(Activity activity, String message, String positive,
                                       DialogInterface.OnClickListener positiveListener, String negative,
                                       DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(activity, null, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /**
     * Every AlertDialog built in this class follows this path: build, wrap, then show and record
     * only when the activity is still alive.
     */
    private static DialogCallback show(Activity activity, String title, String message, String positive,
                                       DialogInterface.OnClickListener positiveListener, String negative,
                                       DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // There is always a positive button, even with a null listener, in which case a tap only
        // closes the dialog. When cancelable is false, the back button does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener);
        // A null negative label leaves a single button, and any negative listener passed with it
        // is dropped.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        // The wrapper is created and returned even when nothing is shown, so callers always get a
        // non-null handle.
        DialogCallback dialog = new DialogCallback(builder.create());
        // On a finishing activity the dialog is neither shown nor recorded, so dismissDialogs
        // never sees it.
        if (!activity.isFinishing()) {
            dialog.show();
            // The activity's list is created with its first dialog; showOptions does the same with
            // computeIfAbsent.
            List<DialogCallback> list = SHOWN.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                SHOWN.put(activity, list);
            }
            list.add(dialog);
        }
        return dialog;
    }

    public static DialogCallback showDialog(Activity activity, String message) {
        // A message with an OK button that only closes it.
        return showDialog(activity, message, null);
    }

    public static DialogCallback showDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // The same as showMessageDialog: one OK button, not cancelable.
        return showMessageDialog(activity, message, okListener);
    }

    /** A titled dialog with one button. */
    public static DialogCallback showDialog(Activity activity, String title, String message, String button,
                                            DialogInterface.OnClickListener listener) {
        // It has no negative button and cannot be cancelled, so the user must press the button.
        return show(activity, title, message, button, listener, null, null, false);
    }

    /** A question with a positive and a negative answer. */
    public static DialogCallback showDialog(Activity activity, String message, String positive,
                                            DialogInterface.OnClickListener positiveListener, String negative,
                                            DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Forwards to the untitled show unchanged; the same holds for showChoiceDialog,
        // showConfirmDialog, showConfirmation and showTwoButtonDialog.
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showMessageDialog(Activity activity, String message) {
        return showMessageDialog(activity, message, null);
    }

    public static DialogCallback showMessageDialog(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // The button label comes from R.string.ok. The dialog is not cancelable, so the back
        // button leaves it open.
        return show(activity, message, activity.getString(R.string.ok), okListener, null, null, false);
    }

    /** A list of choices; the listener gets the tapped index. */
    public static DialogCallback showOptions(Activity activity, DialogInterface.OnClickListener listener, String[] options) {
        // There is no message and there are no buttons. As with any AlertDialog item list, a tap
        // also closes the dialog.
        DialogCallback dialog = new DialogCallback(new AlertDialog.Builder(activity).setItems(options, listener).create());
        if (!activity.isFinishing()) {
            dialog.show();
            // Recorded in the same way as show's dialogs, so dismissDialogs closes it too.
            SHOWN.computeIfAbsent(activity, a -> new ArrayList<>()).add(dialog);
        }
        return dialog;
    }

    public static DialogCallback showInfoDialog(Activity activity, String message, String button,
                                                DialogInterface.OnClickListener listener) {
        // A single button with a label from the caller; it cannot be cancelled.
        return show(activity, message, button, listener, null, null, false);
    }

    public static DialogCallback showChoiceDialog(Activity activity, String message, String positive,
                                                  DialogInterface.OnClickListener positiveListener, String negative,
                                                  DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showConfirmDialog(Activity activity, String message, String positive,
                                                   DialogInterface.OnClickListener positiveListener, String negative,
                                                   DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showConfirmationDialog(Activity activity, String message, String positive,
                                                        DialogInterface.OnClickListener positiveListener, String negative,
                                                        DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // An untitled confirmation; the overload with a title argument goes through the titled
        // show.
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showNoConnectionDialog(Activity activity) {
        return showNoConnectionDialog(activity, null);
    }

    public static DialogCallback showNoConnectionDialog(Activity activity, DialogInterface.OnClickListener okListener) {
        // The text comes from R.string.no_internet_connection, with the usual OK button.
        return showMessageDialog(activity, activity.getString(R.string.no_internet_connection), okListener);
    }

    public static DialogCallback showMessage(Activity activity, String message) {
        return showMessageDialog(activity, message, null);
    }

    public static DialogCallback showMessageWithListener(Activity activity, String message, DialogInterface.OnClickListener listener) {
        // Another name for showMessageDialog with a listener; showMessageDialogWithAction,
        // showDialogWithMessage and showErrorDialog do the same.
        return showMessageDialog(activity, message, listener);
    }

    public static DialogCallback showMessageDialogWithAction(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return showMessageDialog(activity, message, listener);
    }

    public static DialogCallback showDialogWithMessage(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return showMessageDialog(activity, message, listener);
    }

    public static DialogCallback showMessageWithButton(Activity activity, String message, String button,
                                                       DialogInterface.OnClickListener listener) {
        // Forwards to showInfoDialog: one button with the caller's label.
        return showInfoDialog(activity, message, button, listener);
    }

    public static DialogCallback showErrorDialog(Activity activity, String message) {
        return showMessageDialog(activity, message, null);
    }

    public static DialogCallback showErrorDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        return showMessageDialog(activity, message, listener);
    }

    /** The server's generic "something went wrong". */
    public static DialogCallback showGenericErrorDialog(Activity activity) {
        // The text comes from R.string.error_server; with no listener, OK only closes the dialog.
        return showMessageDialog(activity, activity.getString(R.string.error_server), null);
    }

    public static DialogCallback showDefaultErrorDialog(Activity activity) {
        // The same dialog as showGenericErrorDialog, as is showDefaultDialog.
        return showGenericErrorDialog(activity);
    }

    public static DialogCallback showDefaultDialog(Activity activity) {
        return showGenericErrorDialog(activity);
    }

    public static DialogCallback showNoNetworkDialog(Activity activity) {
        // These network and offline variants all lead to showNoConnectionDialog, with or without
        // an OK listener.
        return showNoConnectionDialog(activity, null);
    }

    public static DialogCallback showNoNetworkDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return showNoConnectionDialog(activity, listener);
    }

    public static DialogCallback showNetworkErrorDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return showNoConnectionDialog(activity, listener);
    }

    public static DialogCallback showOfflineDialog(Activity activity) {
        return showNoConnectionDialog(activity, null);
    }

    public static DialogCallback showOfflineDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return showNoConnectionDialog(activity, listener);
    }

    /**
     * The phone verification failed: shows the server's message; "Contact us" writes the details to
     * the support address the error names, with progress shown while the e-mail is prepared.
     */
    public static DialogCallback showVerificationErrorDialog(Activity activity, String details,
                                                            PhoneVerificationGeneralError error, ProgressListener progress,
                                                            DialogInterface.OnClickListener okListener, Boolean withLogs) {
        // When the error has no contact-us block, the address is null and is handed to EmailSender
        // as it is.
        String email = error.getContactUs() != null ? error.getContactUs().getEmail() : null;
        // Unlike the other message dialogs this one is cancelable; the second button's label comes
        // from R.string.contact_via.
        return show(activity, error.getMessage(), activity.getString(R.string.ok), okListener,
                activity.getString(R.string.contact_via), (dialog, which) -> {
                    // progress.onStart runs before the e-mail is prepared, and onFinish runs only
                    // when EmailSender hands back the intent, just before the activity starts it.
                    progress.onStart();
                    // Boolean.TRUE.equals treats a null withLogs as false, so logs are attached
                    // only when it is explicitly true.
                    EmailSender.sendSupportEmail(null, email, details, intent -> {
                        progress.onFinish();
                        activity.startActivity(intent);
                    }, Boolean.TRUE.equals(withLogs));
                }, true);
    }

    /** Closes every dialog shown on the activity, and those waiting in its DialogQueue. */
    public static void dismissDialogs(Activity activity) {
        // Uses remove rather than get, so the activity's entry is dropped and a second call finds
        // nothing to close.
        List<DialogCallback> list = SHOWN.remove(activity);
        if (list != null) {
            for (DialogCallback dialog : list) {
                dialog.dismissSafely();
            }
        }
        // Only a ViaRiderActivity has pending dialogs: each is dismissed, then the collection is
        // cleared.
        if (activity instanceof ViaRiderActivity) {
            for (DialogCallback dialog : ((ViaRiderActivity) activity).getPendingDialogs()) {
                dialog.dismissSafely();
            }
            ((ViaRiderActivity) activity).getPendingDialogs().clear();
        }
    }

    public static DialogCallback showMessage(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        // The same as showMessageDialog with an OK listener.
        return showMessageDialog(activity, message, okListener);
    }

    /** A titled confirmation with a positive and a negative answer. */
    public static DialogCallback showConfirmationDialog(Activity activity, String title, String message, String positive,
                                                        DialogInterface.OnClickListener positiveListener, String negative,
                                                        DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // The titled form of showConfirmationDialog; it passes its title through to the full show.
        return show(activity, title, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showConfirmation(Activity activity, String message, String positive,
                                                  DialogInterface.OnClickListener positiveListener, String negative,
                                                  DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showTwoButtonDialog(Activity activity, String message, String positive,
                                                     DialogInterface.OnClickListener positiveListener, String negative,
                                                     DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        return show(activity, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    public static DialogCallback showNoInternetDialog(Activity activity, DialogInterface.OnClickListener okListener) {
        // Another name for showNoConnectionDialog with an OK listener.
        return showNoConnectionDialog(activity, okListener);
    }

    /** Shows the app's own dialog unless the activity is finishing. */
    public static void showDialog(Activity activity, Dialog dialog) {
        // The dialog is not recorded, so dismissDialogs does not close it; on a finishing activity
        // it is simply not shown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /** A titled message with one button. */
    public static DialogCallback showMessageDialog(Activity activity, String title, String message, String button,
                                                   DialogInterface.OnClickListener listener) {
        // A titled dialog with one custom button; it cannot be cancelled.
        return show(activity, title, message, button, listener, null, null, false);
    }

    /** A titled question with a positive and a negative answer; a null title shows none. */
    public static DialogCallback showDialog(Activity activity, String title, String message, String positive,
                                            DialogInterface.OnClickListener positiveListener, String negative,
                                            DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // Passes the title straight to the full show.
        return show(activity, title, message, positive, positiveListener, negative, negativeListener, cancelable);
    }

    /** No connection; the one button tries again. */
    public static DialogCallback showNoConnectionRetryDialog(Activity activity, DialogInterface.OnClickListener retryListener) {
        // A single button labelled from R.string.try_again runs retryListener. The dialog cannot
        // be cancelled, so it stays open until the button is pressed.
        return show(activity, activity.getString(R.string.no_internet_connection), activity.getString(R.string.try_again),
                retryListener, null, null, false);
    }

    /** The server's announcement (title, text and buttons) in the dialog of the given kind. */
    public static ActionDialog showAnnouncementDialog(Activity activity, EmailVerificationAnnouncement announcement,
                                                      ActionDialog.SignupDialogType type,
                                                      ActionDialog.DialogActionListener listener) {
        // The dialog is built and returned even when the activity is finishing; only show is
        // skipped. It is never recorded, so dismissDialogs leaves it open.
        ActionDialog dialog = new ActionDialog(activity, type, announcement, listener);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

}
