/*
 * Reply type that maps only the uuid key, which its Jackson constructor hands to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class WidgetResponse extends ApiResponse {

    @JsonCreator
    public WidgetResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
