/*
 * Dialog click listener for promo code errors. It re-enables the PromoCodesActivity done button
 * and shows the keyboard again, so the rider can edit and resubmit the code.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.util.KeyboardUtils;

class PromoCodesDialogClickListener implements DialogInterface.OnClickListener {
    final PromoCodesActivity.UsePromoCodeErrorListener parent;

    PromoCodesDialogClickListener(PromoCodesActivity.UsePromoCodeErrorListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        parent.activity.doneButton.setEnabled(true);
        KeyboardUtils.showKeyboard(parent.activity);
    }
}
