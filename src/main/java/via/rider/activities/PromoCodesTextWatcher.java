/*
 * Enables the done button on the promo codes screen based on input length, and hides the error
 * view whenever the text changes. The two text-change callbacks are forwarded to
 * TextWatcherHelper.
 */
package via.rider.activities;

import android.text.Editable;
import android.view.View;

import via.rider.components.TextChangeListener;
import via.rider.components.TextWatcherHelper;

class PromoCodesTextWatcher implements TextChangeListener {


    final PromoCodesActivity activity;

    PromoCodesTextWatcher(PromoCodesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextWatcherHelper.notifyTextChanged(this, s, start, before, count);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextWatcherHelper.notifyBeforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty text enables the button, for example a single character; clearing the
        // field disables it.
        activity.doneButton.setEnabled(s.length() > 0);
        activity.errorView.setVisibility(View.GONE);
    }
}
