/*
 * Fetches the available prescheduled time slots for a trip on a given date, as a
 * PrescheduledSlotsResponse. It takes the same inputs as PrescheduledTimeslotsMethodsRequest plus
 * a date string.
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
import via.rider.frontend.request.body.PrescheduledTimeslotsRequestBody;
import via.rider.frontend.response.PrescheduledSlotsResponse;

public class PrescheduledTimeslotsRequest extends BaseNetworkRequest<PrescheduledSlotsResponse, PrescheduledTimeslotsRequestBody> {

    /**
     * date is a String passed through unparsed, so its format is whatever the body and endpoint
     * expect. origin and destination share a type, so the compiler does not check their order.
     */
    public PrescheduledTimeslotsRequest(Credentials credentials, Long cityId,
                                        AddressLookup cityAddressLookup, CoordinatePair origin,
                                        CoordinatePair destination, String date,
                                        ResponseListener<PrescheduledSlotsResponse> listener,
                                        ErrorListener errorListener) {
        super(new PrescheduledTimeslotsRequestBody(
                credentials, cityId, cityAddressLookup,
                origin, destination, date), listener, errorListener);
    }

    /**
     * Sends the body to getPrescheduledTimeslots in a new Call.
     */
    @Override
    @NonNull
    protected Call<PrescheduledSlotsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPrescheduledTimeslots(getRequestBody());
    }
}
