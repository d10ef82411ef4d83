package via.rider.util;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.EditText;

/** Formats a Israeli phone number as it is typed into the field it is added to. */
public class IsraeliPhoneWatcher extends PhoneNumberFormattingTextWatcher {

    public IsraeliPhoneWatcher(EditText phoneField) {
        super("IL");
    }
}
