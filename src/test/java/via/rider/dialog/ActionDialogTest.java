/*
 * Shows ActionDialog twice with one email verification announcement whose buttons are "Open"
 * (OPEN_URL) and "Later" (DISMISS), recording each listener call in order. With type SSO_LOGIN,
 * the DISMISS button sits in the negative slot, and a click reports dismiss and then cancel. With
 * no type, the positive button reports dismiss and then confirm.
 */
package via.rider.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import viavan.rider.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionDialogTest {

    @Test
    public void dismissButtonCancelsOtherButtonConfirmsAndEachCloseIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One list shared by both dialogs, keeping calls in the order they arrive.
        List<String> heard = new ArrayList<>();
        ActionDialog.DialogActionListener listener = new ActionDialog.DialogActionListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onDismiss() {
                heard.add("dismiss");
            }
        };
        EmailVerificationAnnouncement announcement = new EmailVerificationAnnouncement("a1", "Title", "Body", Arrays.asList(
                new AnnouncementButton("Open", ButtonAction.OPEN_URL, null), new AnnouncementButton("Later", ButtonAction.DISMISS, null)));

        ActionDialog dialog = new ActionDialog(activity, ActionDialog.SignupDialogType.SSO_LOGIN, announcement, listener);
        dialog.show();
        // The DISMISS button's label ends up on the negative button.
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.btnActionDialogNegative)).getText().toString());
        dialog.findViewById(R.id.btnActionDialogNegative).performClick();
        assertFalse(dialog.isShowing());
        // Closing reports dismiss before the button's own cancel.
        assertEquals(Arrays.asList("dismiss", "cancel"), heard);

        // Cleared so the second dialog's calls are checked on their own.
        heard.clear();
        // A null dialog type is accepted, and the positive button still works.
        dialog = new ActionDialog(activity, null, announcement, listener);
        dialog.show();
        dialog.findViewById(R.id.btnActionDialogPositive).performClick();
        assertEquals(Arrays.asList("dismiss", "confirm"), heard);
    }
}
