package via.rider.managers;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.charge.RideCharge;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.frontend.request.PassengersTypesRequest;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.listeners.ResultCallback;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.Optional;

/**
 * What the map screen keeps between heartbeats: the rider's passenger (plus-one) types, the
 * charges of the ride being booked, the active rides and the heartbeat's items.
 */
public class HeartbeatScheduler {
    private List<PlusOneType> plusOneTypes;
    private List<RideCharge> charges;
    private List<?> activeRides;
    private List<?> items;

    public void setActiveRides(List<?> activeRides) {
        this.activeRides = activeRides;
    }

    public void setItems(List<?> items) {
        this.items = items;
    }

    public List<PlusOneType> getCurrentPlusOneTypes() {
        return plusOneTypes;
    }

    public void setPlusOneTypes(List<PlusOneType> plusOneTypes) {
        this.plusOneTypes = plusOneTypes;
    }

    /** The types known so far; empty before the first load. */
    public List<PlusOneType> getCachedPlusOneTypes(Context context) {
        return plusOneTypes != null ? plusOneTypes : Collections.emptyList();
    }

    public List<PlusOneType> loadPlusOneTypes(Context context) {
        return getCachedPlusOneTypes(context);
    }

    /** Fetches the types and keeps them; onStart runs as the request goes out. */
    public void loadPlusOneTypes(Context context, ResponseListener<PassengerCountResponse> listener,
                                 ErrorListener errorListener, ResultCallback<Void> onStart) {
        fetchPlusOneTypes(context, listener, errorListener, onStart);
    }

    public void fetchPlusOneTypes(Context context, ResponseListener<PassengerCountResponse> listener,
                                  ErrorListener errorListener, ResultCallback<Void> onStart) {
        Optional<Credentials> credentials = new CredentialsRepository(context).getCredentials();
        CityInfo city = new CityRepository(context).getCity();
        if (onStart != null) {
            onStart.onResult(null);
        }
        new PassengersTypesRequest(credentials.orElse(null), city != null ? city.getCityId() : null, null, response -> {
            plusOneTypes = response.getPlusOneType();
            listener.onResponse(response);
        }, errorListener).send();
    }

    /** The types' titles joined for analytics, e.g. "Wheelchair, Stroller"; empty for none. */
    public static String labelFor(List<PlusOneType> types) {
        List<String> titles = new ArrayList<>();
        if (types != null) {
            for (PlusOneType type : types) {
                titles.add(type.getTitle());
            }
        }
        return TextUtils.join(", ", titles);
    }

    public List<RideCharge> getCharges(Context context) {
        return charges;
    }

    public void setCharges(List<RideCharge> charges) {
        this.charges = charges;
    }

    /** The session a proposal request is sent in. */
    public String getSessionInfo(Context context) {
        return RideApi.getInstance().getSessionId();
    }
}
