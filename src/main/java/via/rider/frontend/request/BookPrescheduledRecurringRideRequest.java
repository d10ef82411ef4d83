/*
 * Holds a BookRecurringRequest body built by one of two constructors and sends it to
 * bookRecurringPreScheduledRide. Both constructors end at the same endpoint and response type, and
 * they differ only in how the series is described.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.schedule.GroupMetadata;
import via.rider.frontend.entity.ride.schedule.RideSearchDescriptor;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.model.ride.stop.DropoffDetails;
import via.rider.frontend.model.ride.stop.PickupDetails;
import via.rider.frontend.request2.BookRecurringRequest;
import via.rider.frontend.response.PrescheduledBookResponse;

/**
 * Books a recurring prescheduled ride; the same body validates it in ValidateRecurringPreScheduledRideRequest.
 */
public class BookPrescheduledRecurringRideRequest extends BaseNetworkRequest<PrescheduledBookResponse, BookRecurringRequest> {

    /**
     * Describes the series by product, pickup and dropoff details, and a contact number id; unlike
     * most requests here it takes no city id, only the address lookup.
     */
    public BookPrescheduledRecurringRideRequest(
            Credentials credentials,
            Long product,
            PickupDetails pickup,
            DropoffDetails dropoff,
            Long contactNumberId,
            AddressLookup cityAddressLookup,
            ResponseListener<PrescheduledBookResponse> responseListener,
            ErrorListener errorListener) {
        // Arguments pass in the constructor's order, with the lookup last and credentials first.
        super(new BookRecurringRequest(credentials, product, pickup, dropoff, contactNumberId, cityAddressLookup), responseListener, errorListener);
    }

    /** The series by its pickup window, trip, repeat type and last day (seconds); ride is the ride it books for, if any. */
    public BookPrescheduledRecurringRideRequest(Credentials credentials, Long rideId, GroupMetadata groupMetadata,
            RideSearchDescriptor rideSearchDescriptor, RepeatType repeatType, Long repeatUntil, AddressLookup cityAddressLookup,
            ResponseListener<PrescheduledBookResponse> responseListener, ErrorListener errorListener) {
        // Unlike the first constructor, this form names the ride by id and carries the repeat
        // rule. Both rideId and repeatUntil are Long, so swapping them at a call site still
        // compiles.
        super(new BookRecurringRequest(credentials, rideId, groupMetadata, rideSearchDescriptor, repeatType, repeatUntil, cityAddressLookup),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<PrescheduledBookResponse> getCall() {
        // Both constructors reach this one endpoint, so the request sent depends only on which
        // body form was built.
        return ApiProvider.getInstance().getViaAPI().bookRecurringPreScheduledRide(getRequestBody());
    }
}
