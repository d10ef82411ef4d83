/*
 * Executes one support action: the constructor builds an ActionRequest from credentials, city,
 * client version, ride id and action id, and getCall sends it to executeSupportAction.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request.support.ActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;

/**
 * Runs a support action on a ride.
 */
public class SupportActionRequest extends BaseNetworkRequest<ExecuteSupportActionResponse, ActionRequest> {

    /**
     * Arguments reach ActionRequest in the same order; version and actionId are both Strings, so a
     * mix-up between them still compiles.
     */
    public SupportActionRequest(
            Credentials credentials,
            AddressLookup cityAddressLookup,
            Long cityId,
            String version,
            Long rideId,
            String actionId,
            ResponseListener<ExecuteSupportActionResponse> responseListener,
            ErrorListener errorListener) {
        super(new ActionRequest(credentials, cityAddressLookup, cityId, version, rideId, actionId), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ExecuteSupportActionResponse> getCall() {
        // Sends the action id as given; nothing here checks it against the actions listed for the
        // ride.
        return ApiProvider.getInstance().getViaAPI().executeSupportAction(getRequestBody());
    }
}
