package via.rider.activities;

import android.text.Editable;
import android.text.TextUtils;

import via.rider.components.TextChangeListener;
import via.rider.components.TextWatcherHelper;

import viavan.rider.R;

class PromoCodeTextWatcher implements TextChangeListener {

    final PromoCodeActivity activity;

    PromoCodeTextWatcher(PromoCodeActivity activity){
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
        // A promo code passed in the extras lets the button stay enabled even when the field is
        // empty.
        boolean shouldEnable = !TextUtils.isEmpty(s) || activity.hasPromoCodeExtra();
        activity.doneButton.setEnabled(shouldEnable);
        // The TalkBack description follows the enabled state, so screen readers announce the same
        // thing the button does.
        activity.doneButton.setContentDescription(activity.getString(shouldEnable ?
                R.string.talkback_promo_code_btn_enabled : R.string.talkback_promo_code_btn_disabled));
    }
}
