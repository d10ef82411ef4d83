package via.rider.util.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Queue;

import via.rider.activities.ViaRiderActivity;
import via.rider.components.DialogCallback;
import via.rider.util.Optional;

/**
 * Dialogs are queued per activity, not per DialogQueue instance, so all instances share one
 * activity's pending dialogs.
 */
public class DialogQueue {

    /**
     * enqueue dialog. this will wait for all previous dialogs and show them once they've been dismissed
     * all dialogs are stored in the calling activity's pending dialogs queue
     *
     * @param activity a non-null activity to store dialogs in.
     * @param dialog dialog to show
     */
    public void enqueue(@Nullable Activity activity, @NonNull DialogCallback dialog) {

        if (activity == null) {
            return;
        }

        Queue<DialogCallback> storage = getQueue(activity);

        // An empty queue means no queued dialog is on screen, so this one shows now. Otherwise it
        // waits for the dismiss listener of the dialog ahead of it.
        if (storage.isEmpty()) {
            dialog.show();
        }

        // callback that will be executed when this dialog is dismissed
        dialog.setOnDismissListener(v -> {

            if (storage.peek() == v) {
                // the caller can close dialog explicitly and not from queue. this will ignore
                // explicit consumption and will just show the next in line
                storage.poll();
            }

            if (!storage.isEmpty()) {

                // stop when the activity is finishing
                if (activity.isFinishing()) {
                    return;
                }

                // display next dialog in queue
                Optional<DialogCallback> next = Optional.ofNullable(storage.peek());
                if (next.isPresent()) {
                    next.get().show();
                }
            }
        });

        // The dialog is added after show(), so a dialog shown immediately becomes the head and is
        // polled when it is dismissed.
        storage.offer(dialog);
    }

    private Queue<DialogCallback> getQueue(@NonNull Activity activity) {

        if (activity instanceof ViaRiderActivity) {
            return ((ViaRiderActivity) activity).getPendingDialogs();
        }

        // Only ViaRiderActivity holds a pending-dialog queue; any other activity type throws here.
        throw new RuntimeException(activity.getLocalClassName() + " is null");
    }
}
