/*
 * When run, re-enables the map activity's views after pickup and dropoff are set. It then selects
 * the held suggestion's place, converted to an address, as the dropoff.
 */
package via.rider.activities;

import via.rider.model.SuggestionItem;

class EnableTopViewClicksRunnable implements Runnable {

    final MapActivity mapActivity;

    final SuggestionItem holder;

    EnableTopViewClicksRunnable(MapActivity mapActivity, SuggestionItem holder) {
        this.mapActivity = mapActivity;
        this.holder = holder;
    }

    @Override
    public void run() {
        MapActivity.log.debug("BOOK_FLOW, Enable top view clicks 14");
        mapActivity.enableViewsAfterPickupDropoffSet();
        mapActivity.selectDropoff(holder.getPlace().toAddress());
    }
}
