package via.rider.components;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher whose hooks default to doing nothing, so an implementation overrides only what it needs. */
public interface TextChangeListener extends TextWatcher {

    @Override
    default void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    default void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    default void afterTextChanged(Editable s) {
    }
}
