/*
 * Bridges address resolution to the search screen. A resolved suggestion is handed to
 * AddressResolvedRunnable on the main thread, and a failure shows an error dialog on the host
 * activity.
 */
package via.rider.activities;

import via.rider.model.SuggestionItem;
import via.rider.util.AddressUtils;
import via.rider.util.DialogUtils;
import via.rider.util.UiUtils;

import viavan.rider.R;

class AddressSuggestionsCallback implements AddressUtils.AddressCallback {
    final AddressSearchActivity host;
    AddressSuggestionsCallback(AddressSearchActivity host) {
        this.host = host;
    }

    @Override
    public void onAddressResolved(final SuggestionItem result) {
        // Posting through runOnMain keeps any UI work of the runnable on the main thread, whatever
        // thread delivered the result.
        UiUtils.runOnMain(new AddressResolvedRunnable(this, result));
    }

    @Override
    public void onError() {
        DialogUtils.showErrorDialog(host, host.getString(R.string.address_suggestions_error));
    }
}
