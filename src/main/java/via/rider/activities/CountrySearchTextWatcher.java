/*
 * Watches the country search field. Once each edit has been applied, it hands the field's whole
 * current text, as a string, to the search activity's handler.
 */
package via.rider.activities;

import android.text.Editable;

import via.rider.components.TextWatcherHelper;
import via.rider.components.TextChangeListener;

class CountrySearchTextWatcher implements TextChangeListener {
    final CountrySearchActivity activity;

    CountrySearchTextWatcher(CountrySearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
        // Both early callbacks go to the shared helper. The search itself runs only after the
        // edit, on the complete text.
        TextWatcherHelper.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {
        TextWatcherHelper.onTextChanged(this, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.onSearchTextChanged(s.toString());
    }
}
