/*
 * Body for booking a recurring ride, in one of two shapes. The JSON-creator constructor fills the
 * pickup, dropoff and contact number. The second constructor leaves those null and sets the group
 * metadata, ride search descriptor, repeat type and repeat end instead. Those last four getters
 * are annotated to leave the field out of the JSON when it is null, so a body built by the first
 * constructor writes none of them.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.schedule.GroupMetadata;
import via.rider.frontend.entity.ride.schedule.RideSearchDescriptor;
import via.rider.frontend.model.ride.stop.DropoffDetails;
import via.rider.frontend.model.ride.stop.PickupDetails;

public class BookRecurringRequest extends BaseRequest {

    /**
     * The credentials are stored in this class because the plain base takes only client details.
     */
    private final Credentials mCredentials;
    private final Long mProduct;
    private final PickupDetails mPickup;
    private final DropoffDetails mDropoff;
    private final Long mContactNumberId;
    /**
     * These four fields are not final and not in the JSON creator; only the second constructor
     * assigns them.
     */
    private GroupMetadata mGroupMetadata;
    private RideSearchDescriptor mRideSearchDescriptor;
    private Long mRepeatUntil;
    private RepeatType mRepeatType;

    @JsonCreator
    public BookRecurringRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("product") Long product,
            @JsonProperty("pickup") PickupDetails pickup,
            @JsonProperty("dropoff") DropoffDetails dropoff,
            @JsonProperty("contact_number_id") Long contactNumberId,
            @JsonProperty("client_details") AddressLookup clientDetails) {
        // Only the client details go to the base, which leaves them out of the JSON when null.
        super(clientDetails);
        mCredentials = whosAsking;
        mProduct = product;
        mPickup = pickup;
        mDropoff = dropoff;
        mContactNumberId = contactNumberId;
    }

    /** A series described by its pickup window (group), its trip, how it repeats and the last day it repeats (seconds). */
    public BookRecurringRequest(Credentials whosAsking, Long product, GroupMetadata groupMetadata,
                                RideSearchDescriptor rideSearchDescriptor, RepeatType repeatType, Long repeatUntil, AddressLookup clientDetails) {
        // Calls the six-argument creator with pickup, dropoff and contact number set to null, so a
        // series body has none of them.
        this(whosAsking, product, (PickupDetails) null, null, null, clientDetails);
        // These are assigned after the this(...) call because the creator has no parameters for
        // them.
        mGroupMetadata = groupMetadata;
        mRideSearchDescriptor = rideSearchDescriptor;
        mRepeatUntil = repeatUntil;
        mRepeatType = repeatType;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("product")
    public Long getProduct() {
        return mProduct;
    }

    @JsonProperty("pickup")
    public PickupDetails getPickup() {
        return mPickup;
    }

    @JsonProperty("dropoff")
    public DropoffDetails getDropoff() {
        return mDropoff;
    }

    @JsonProperty("contact_number_id")
    public Long getContactNumberId() {
        return mContactNumberId;
    }

    @JsonProperty("group_metadata")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public GroupMetadata getGroupMetadata() {
        return mGroupMetadata;
    }

    @JsonProperty("ride_search_descriptor")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public RideSearchDescriptor getRideSearchDescriptor() {
        return mRideSearchDescriptor;
    }

    /**
     * Passed through unchanged from the second constructor, with no range check against the
     * current time.
     */
    @JsonProperty("repeat_until")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Long getRepeatUntil() {
        return mRepeatUntil;
    }

    @JsonProperty("repeat_type")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public RepeatType getRepeatType() {
        return mRepeatType;
    }
}
