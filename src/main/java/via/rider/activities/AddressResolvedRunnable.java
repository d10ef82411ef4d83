/*
 * Hands the resolved suggestion to onAddressSelected on the host reached through the parent
 * AddressSuggestionsCallback; nothing is selected until run is called.
 */
package via.rider.activities;

import via.rider.model.SuggestionItem;

/**
 * Selects the suggestion whose place was resolved.
 */
class AddressResolvedRunnable implements Runnable {
    final AddressSuggestionsCallback parent;
    final SuggestionItem result;

    AddressResolvedRunnable(AddressSuggestionsCallback parent, SuggestionItem result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void run() {
        parent.host.onAddressSelected(result);
    }
}
