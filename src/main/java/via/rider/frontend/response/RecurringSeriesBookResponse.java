package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RecurringSeriesBookResponse extends ApiResponse {

    private final Long mPickupStartTimestamp;
    private final Long mPickupEndTimestamp;
    private final Long mDropoffStartTimestamp;
    private final Long mDropoffEndTimestamp;

    @JsonCreator
    public RecurringSeriesBookResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
            @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
            @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
            @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp) {
        super(uuid);
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
    }

    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return mPickupStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return mPickupEndTimestamp;
    }

    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return mDropoffStartTimestamp;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return mDropoffEndTimestamp;
    }
}
