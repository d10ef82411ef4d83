/*
 * Sends a recurring prescheduled ride to the validate endpoint and returns a
 * PricingProposalResponse. Two constructors fill the same BookRecurringRequest body type through
 * different overloads. Both feed the single getCall, which posts to
 * validateRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.schedule.GroupMetadata;
import via.rider.frontend.entity.ride.schedule.RideSearchDescriptor;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.ride.stop.DropoffDetails;
import via.rider.frontend.model.ride.stop.PickupDetails;
import via.rider.frontend.request2.BookRecurringRequest;
import via.rider.frontend.response.PricingProposalResponse;

public class ValidateRecurringPreScheduledRideRequest extends BaseNetworkRequest<PricingProposalResponse, BookRecurringRequest> {

    /**
     * Builds the body from product, pickup, dropoff and contact number id; no repeat settings
     * appear among these inputs.
     */
    public ValidateRecurringPreScheduledRideRequest(Credentials credentials, Long product,
                                                    PickupDetails pickup, DropoffDetails dropoff, Long contactNumberId,
                                                    AddressLookup cityAddressLookup,
                                                    ResponseListener<PricingProposalResponse> responseListener,
                                                    ErrorListener errorListener) {

        super(new BookRecurringRequest(credentials, product, pickup, dropoff, contactNumberId, cityAddressLookup), responseListener, errorListener);
    }

    /** The series by its pickup window, trip, repeat type and last day (seconds); ride is the ride it books for, if any. */
    public ValidateRecurringPreScheduledRideRequest(Credentials credentials, Long rideId, GroupMetadata groupMetadata,
            RideSearchDescriptor rideSearchDescriptor, RepeatType repeatType, Long repeatUntil, AddressLookup cityAddressLookup,
            ResponseListener<PricingProposalResponse> responseListener, ErrorListener errorListener) {
        // rideId and repeatUntil are boxed Longs, so either can carry null. They pass through in
        // the order this constructor lists them.
        super(new BookRecurringRequest(credentials, rideId, groupMetadata, rideSearchDescriptor, repeatType, repeatUntil, cityAddressLookup),
                responseListener, errorListener);
    }

    /**
     * Either constructor's body goes to the same endpoint in a new Call.
     */
    @Override
    @NonNull
    protected Call<PricingProposalResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().validateRecurringPreScheduledRide(getRequestBody());
    }
}
