/*
 * Response with no fields beyond the uuid passed to ApiResponse, also marked Serializable.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SimpleResponse extends ApiResponse implements Serializable {

    public SimpleResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
