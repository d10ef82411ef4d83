package via.rider.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.RideMarkerPresenter;

/**
 * How the rider set up the current search: where each address came from, when the search began,
 * the points and the passenger count. Its parameters go with the ride request's analytics while
 * it is enabled (the booking-params flag); disabled, it reports no parameters.
 */
public class RideSearchState {
    private boolean enabled;
    private String source;
    private long startTime;
    private String pinMoveReason;
    private String pickupInputMethod;
    private String dropoffInputMethod;
    private int suggestionIndex = -1;
    private SuggestionType suggestionType;
    private int selectedServiceId = -1;
    private int passengerCount = 1;
    private LatLng pickup;
    private LatLng dropoff;
    private String pickupAddress;
    private String dropoffAddress;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setPinMoveReason(String pinMoveReason) {
        this.pinMoveReason = pinMoveReason;
    }

    public void setPickupInputMethod(String method) {
        pickupInputMethod = method;
    }

    public void setDropoffInputMethod(String method) {
        dropoffInputMethod = method;
    }

    /** A suggestion picked from the list sets the drop-off. */
    public void setSuggestion(SuggestionItem suggestion, int index) {
        suggestionType = suggestion != null ? suggestion.getType() : null;
        suggestionIndex = index;
        dropoffInputMethod = "suggestion";
    }

    /** A station marker tapped on the map sets the address of the marker being placed. */
    public void setSelectedMarker(int serviceId, MarkerType markerType) {
        selectedServiceId = serviceId;
        setInputMethod(markerType, "station marker");
    }

    public void trackSelection(boolean manual, boolean address, boolean predefined, int index, MarkerType markerType) {
        suggestionIndex = index;
        setInputMethod(markerType, manual ? "manual" : address ? "address" : predefined ? "predefined" : "other");
    }

    private void setInputMethod(MarkerType markerType, String method) {
        if (MarkerType.DROPOFF.equals(markerType)) {
            dropoffInputMethod = method;
        } else {
            pickupInputMethod = method;
        }
    }

    /** A touch on the map moves the pickup pin by hand. */
    public void update(RideMarkerPresenter markers) {
        pinMoveReason = "manual_pin_move";
        if (markers != null) {
            passengerCount = markers.getPassengersCount();
        }
    }

    public void update(PickupDropoffPresenter addresses, LatLng pickup, LatLng dropoff) {
        this.pickup = pickup;
        this.dropoff = dropoff;
        pickupAddress = addresses != null ? addresses.getPickupAddress() : null;
        dropoffAddress = addresses != null ? addresses.getDropoffAddress() : null;
    }

    public void setLocations(PickupDropoffPresenter addresses, LatLng pickup, LatLng dropoff) {
        update(addresses, pickup, dropoff);
    }

    public void setPassengerCount(int count) {
        passengerCount = count;
    }

    public void setPassengersCount(int count) {
        passengerCount = count;
    }

    /** The request carries the pickup's address when the pickup point has a known address. */
    public boolean shouldAddPickupAddress() {
        return pickup != null && !TextUtils.isEmpty(pickupAddress);
    }

    public boolean shouldAddDropoffAddress() {
        return dropoff != null && !TextUtils.isEmpty(dropoffAddress);
    }

    public boolean isDropoffAddedToRequest() {
        return shouldAddDropoffAddress();
    }

    /** The drop-off came from the rider's earlier places or a suggestion. */
    public boolean hasDropoffHistory() {
        return suggestionType != null && suggestionType != SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
    }

    public Map<String, String> getTrackingParams() {
        return toMap();
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (!enabled) {
            return map;
        }
        put(map, "search_source", source);
        if (startTime > 0) {
            map.put("search_duration_ms", String.valueOf(System.currentTimeMillis() - startTime));
        }
        put(map, "pin_move_reason", pinMoveReason);
        put(map, "pickup_input_method", pickupInputMethod);
        put(map, "dropoff_input_method", dropoffInputMethod);
        if (suggestionIndex >= 0) {
            map.put("suggestion_index", String.valueOf(suggestionIndex));
        }
        if (suggestionType != null) {
            map.put("suggestion_type", suggestionType.name());
        }
        if (selectedServiceId >= 0) {
            map.put("station_service_id", String.valueOf(selectedServiceId));
        }
        map.put("passengers_count", String.valueOf(passengerCount));
        if (pickup != null) {
            map.put("pickup_lat_lng", pickup.latitude + "," + pickup.longitude);
        }
        if (dropoff != null) {
            map.put("dropoff_lat_lng", dropoff.latitude + "," + dropoff.longitude);
        }
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
