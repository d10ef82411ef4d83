/*
 * Debounces typing in the address search box. Each keystroke cancels the geocoding task still
 * waiting on the activity's handler and schedules a new one 400 ms later, so only a pause in
 * typing reaches the geocoder. Clearing the text cancels the wait and shows favorites and history
 * at once, with no geocoded results. Favorites, geocoded results and history all go to the
 * activity's showSuggestions, and a progress indicator is shown while a lookup runs.
 */
package via.rider.activities;

import android.text.Editable;
import android.view.View;

import via.rider.components.TextChangeListener;
import via.rider.components.TextWatcherHelper;
import via.rider.model.AddressType;
import via.rider.util.AddressUtils;
import via.rider.util.SessionModelHolder;

class AddressSearchWatcher implements TextChangeListener {
    final AddressSearchActivity activity;

    AddressSearchWatcher(AddressSearchActivity addressSearchActivity) {
        this.activity = addressSearchActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.activity.onSearchTextChanged(editable);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Read when the key is pressed, not when the delayed lookup runs, so favorites and history
        // are filtered by the text at this moment.
        final String addressInput = this.activity.getSearchView().getAddressInput();
        if (charSequence.length() == 0) {
            if (this.activity.pendingRunnable != null) {
                this.activity.handler.removeCallbacks(this.activity.pendingRunnable);
            }
            this.activity.showSuggestions(this.activity.searchFavorites(this.activity.favoritesAddressRepository, this.activity.lastKeyboardHeight, addressInput), null, this.activity.filterHistory(this.activity.historyRepository.getHistory(), addressInput));
            return;
        }
        if (this.activity.pendingRunnable != null) {
            this.activity.handler.removeCallbacks(this.activity.pendingRunnable);
        }
        // Captured now, so the reply is stored against the location type in effect when typing
        // stopped, even if that type changes before the reply arrives.
        final AddressType addressType = this.activity.getLocationType();
        this.activity.pendingRunnable = new Runnable() {
            @Override
            public void run() {
                AddressSearchWatcher.this.activity.getSearchView().setSearchAddressProgressVisibility(View.VISIBLE);
                AddressUtils.geocodeAddress(AddressSearchWatcher.this.activity, charSequence.toString(), AddressSearchWatcher.this.activity.getCityInfo(), list -> {
                    AddressSearchActivity.LOG.debug("CHECK_ADDRESS, RESPONSE");
                    SessionModelHolder.getInstance().setModel(addressType);
                    // A non-null result list is copied into a new ArrayList before it is shown; a
                    // null result stays null.
                    AddressSearchWatcher.this.activity.showSuggestions(AddressSearchWatcher.this.activity.searchFavorites(AddressSearchWatcher.this.activity.favoritesAddressRepository, AddressSearchWatcher.this.activity.lastKeyboardHeight, addressInput), list == null ? null : new java.util.ArrayList<>(list), AddressSearchWatcher.this.activity.filterHistory(AddressSearchWatcher.this.activity.historyRepository.getHistory(), addressInput));
                    AddressSearchWatcher.this.activity.getSearchView().setSearchAddressProgressVisibility(View.GONE);
                }, addressType, AddressSearchWatcher.this.activity.googleApiClient);
            }
        };
        // Example: keys pressed at 0, 150 and 300 ms leave only the last task, which runs at 700
        // ms.
        this.activity.handler.postDelayed(this.activity.pendingRunnable, 400);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        TextWatcherHelper.beforeTextChanged(this, charSequence, start, count, after);
    }
}
