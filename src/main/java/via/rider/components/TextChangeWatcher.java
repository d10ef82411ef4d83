package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher that hands the new text, as a String, to {@link #onTextChanged(String)} after each change. */
public abstract class TextChangeWatcher implements TextWatcher {

    public abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}
