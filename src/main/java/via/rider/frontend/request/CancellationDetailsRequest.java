/*
 * Asks the Via API for the cancellation details of a ride. The body is the shared
 * RideSupplierRequest type rather than a dedicated body class, built from credentials, city, user
 * and ride supplier. getCall posts it to getCancellationDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request2.RideSupplierRequest;
import via.rider.frontend.response.CancellationDetailsResponse;

public class CancellationDetailsRequest extends BaseNetworkRequest<CancellationDetailsResponse, RideSupplierRequest> {

    /**
     * cityId and userId are adjacent Long parameters passed through in the same order. A swapped
     * pair would compile and be sent as is.
     */
    public CancellationDetailsRequest(Credentials credentials,
                                      Long cityId,
                                      Long userId,
                                      AddressLookup cityAddressLookup,
                                      RideSupplier rideSupplier,
                                      ResponseListener<CancellationDetailsResponse> listener,
                                      ErrorListener errorListener) {
        super(new RideSupplierRequest(credentials, cityId, userId, cityAddressLookup, rideSupplier), listener, errorListener);
    }

    /**
     * Returns a new Call for getCancellationDetails wrapping the body saved by the constructor.
     */
    @Override
    @NonNull
    protected Call<CancellationDetailsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getCancellationDetails(getRequestBody());
    }

}
