/*
 * Submits the promo code on Enter or the Done action, but only when the activity's done button
 * exists and is enabled. Enter and Done are consumed even when nothing is submitted; other actions
 * return false for default handling.
 */
package via.rider.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PromoEditorActionListener implements TextView.OnEditorActionListener {
    final PromoCodesActivity activity;

    PromoEditorActionListener(PromoCodesActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for plain IME actions, hence the null check before its key code is read.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_DONE)) {
            if (activity.doneButton != null && activity.doneButton.isEnabled()) {
                activity.submitPromoCode();
            }

            return true;
        }

        return false;
    }
}
