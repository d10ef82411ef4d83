package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base of every response body: the server's uuid of the call.
 */
public class ApiResponse implements java.io.Serializable {

    private final String mUuid;

    public ApiResponse(String uuid) {
        mUuid = uuid;
    }

    @JsonProperty("uuid")
    public String getUUID() {
        return mUuid;
    }
}
