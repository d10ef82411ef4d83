/*
 * Edits a prescheduled ride: the constructor puts the changed ride and the editSeries choice into
 * an EditRecurringRequest body, and getCall sends it to editRecurringPreScheduledRide, whose
 * answer comes back as a PrescheduledBookResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.EditRecurringRequest;
import via.rider.frontend.response.PrescheduledBookResponse;

/**
 * Changes a prescheduled ride, or its whole recurring series.
 */
public class EditPrescheduledRecurringRideRequest extends BaseNetworkRequest<PrescheduledBookResponse, EditRecurringRequest> {

    /**
     * Arguments are reordered for the body: ride and editSeries move after cityAddressLookup.
     */
    public EditPrescheduledRecurringRideRequest(
            Credentials credentials,
            Long cityId,
            PrescheduledRide ride,
            boolean editSeries,
            AddressLookup cityAddressLookup,
            ResponseListener<PrescheduledBookResponse> responseListener,
            ErrorListener errorListener) {
        // editSeries is passed through as given; this class does not check it against the ride.
        super(new EditRecurringRequest(credentials, cityId, cityAddressLookup, ride, editSeries), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PrescheduledBookResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().editRecurringPreScheduledRide(getRequestBody());
    }
}
