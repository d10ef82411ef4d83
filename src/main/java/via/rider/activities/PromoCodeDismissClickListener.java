package via.rider.activities;

import android.content.DialogInterface;

/**
 * Closes PromoCodesActivity once the rider has read the promo result; the new balance is already
 * set as its result.
 */
class PromoCodeDismissClickListener implements DialogInterface.OnClickListener {
    final PromoCodesActivity.UsePromoCodeResponseListener parent;

    PromoCodeDismissClickListener(PromoCodesActivity.UsePromoCodeResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        parent.activity.finish();
    }
}
