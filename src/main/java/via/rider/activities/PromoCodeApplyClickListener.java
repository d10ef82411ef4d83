/*
 * Dialog click listener used after a promo code is applied: for any button it opens the app or web
 * link from the UsePromoCodeResponse, then finishes PromoCodesActivity.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.frontend.response.UsePromoCodeResponse;

class PromoCodeApplyClickListener implements DialogInterface.OnClickListener {
    final PromoCodesActivity.UsePromoCodeResponseListener parent;
    final UsePromoCodeResponse promoResult;

    PromoCodeApplyClickListener(PromoCodesActivity.UsePromoCodeResponseListener parent,
                                UsePromoCodeResponse promoResult) {
        this.parent = parent;
        this.promoResult = promoResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        parent.activity.openAppOrWebLink(promoResult);
        parent.activity.finish();
    }
}
