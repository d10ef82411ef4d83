/*
 * Sends the rider's yes or no on a passenger count change: one PassengerCountRequest body with
 * credentials and city serves both answers, and getCall picks the endpoint from the stored
 * confirmed flag.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.PassengerCountRequest;
import via.rider.frontend.response.PassengerCountChangeResponse;

/** The rider's answer to a pending passenger count change: confirmed (the ride takes the new count) or dismissed. */
public class PassengerCountAnswerRequest extends BaseNetworkRequest<PassengerCountChangeResponse, PassengerCountRequest> {

    /**
     * Fixed at construction, so one instance hits the same endpoint on every getCall.
     */
    private final boolean confirmed;

    public PassengerCountAnswerRequest(boolean confirmed, Credentials credentials, Long cityId, AddressLookup addressLookup,
                                       ResponseListener<PassengerCountChangeResponse> responseListener, ErrorListener errorListener) {
        super(new PassengerCountRequest(credentials, cityId, addressLookup), responseListener, errorListener);
        this.confirmed = confirmed;
    }

    @Override
    @NonNull
    protected Call<PassengerCountChangeResponse> getCall() {
        // For example, confirmed true calls confirmPassengerCountChange and false calls
        // dismissPassengerCountChange; the body is identical in both cases, so the endpoint alone
        // carries the answer.
        return confirmed ? ApiProvider.getInstance().getViaAPI().confirmPassengerCountChange(getRequestBody())
                : ApiProvider.getInstance().getViaAPI().dismissPassengerCountChange(getRequestBody());
    }
}
