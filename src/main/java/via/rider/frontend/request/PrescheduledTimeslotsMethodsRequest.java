/*
 * Asks which methods for picking a prescheduled time slot apply to a trip between two coordinates.
 * The constructor puts credentials, city, lookup, origin and destination into a
 * PrescheduledTimeslotsMethodsRequestBody. getCall posts that body to
 * getPrescheduledTimeslotsMethods.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request.body.PrescheduledTimeslotsMethodsRequestBody;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;

public class PrescheduledTimeslotsMethodsRequest extends BaseNetworkRequest<PrescheduledTimeslotsMethodsResponse, PrescheduledTimeslotsMethodsRequestBody> {

    /**
     * origin and destination are both CoordinatePair, so swapping them compiles and would send a
     * reversed trip.
     */
    public PrescheduledTimeslotsMethodsRequest(Credentials credentials, Long cityId,
                                               AddressLookup cityAddressLookup, CoordinatePair origin,
                                               CoordinatePair destination,
                                               ResponseListener<PrescheduledTimeslotsMethodsResponse> listener,
                                               ErrorListener errorListener) {
        super(new PrescheduledTimeslotsMethodsRequestBody(credentials, cityId, cityAddressLookup, origin, destination), listener, errorListener);
    }

    /**
     * Builds a new Call from the stored body each time.
     */
    @Override
    @NonNull
    protected Call<PrescheduledTimeslotsMethodsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPrescheduledTimeslotsMethods(getRequestBody());
    }
}
