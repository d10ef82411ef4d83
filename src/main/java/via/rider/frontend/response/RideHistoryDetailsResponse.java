/*
 * Reply type that maps only the uuid key, handing it to the ApiResponse constructor when Jackson
 * builds it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideHistoryDetailsResponse extends ApiResponse {

    @JsonCreator
    public RideHistoryDetailsResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
