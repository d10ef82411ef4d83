/*
 * Stores the card BIN list from a CardBinsResponse on the owning edit-card activity.
 */
package via.rider.activities;

import java.util.ArrayList;

import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.CardBinsResponse;

class CbBinsCallback implements ResponseListener<CardBinsResponse> {
    final BaseEditCardActivity owner;

    CbBinsCallback(BaseEditCardActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(CardBinsResponse response) {
        // Copied into a new ArrayList, so later changes to the response's list don't reach ccBins,
        // and ccBins is replaced rather than merged.
        owner.ccBins = new ArrayList<>(response.getCBBins());
    }
}
