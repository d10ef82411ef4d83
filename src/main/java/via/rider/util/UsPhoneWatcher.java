package via.rider.util;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.EditText;

/** Formats a US phone number as it is typed into the field it is added to. */
public class UsPhoneWatcher extends PhoneNumberFormattingTextWatcher {

    public UsPhoneWatcher(EditText phoneField) {
        super("US");
    }
}
