/*
 * Refused ride request that Jackson builds from JSON; the url key is kept here, while message,
 * error and uuid go on to TException.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RideRequestRefused extends TException {

    /**
     * Null when the JSON has no url key.
     */
    private String mUrl;

    /**
     * The url parameter sits second, between message and error, unlike the superclass order.
     */
    @JsonCreator
    public RideRequestRefused(@JsonProperty("message") String errorMessage, @JsonProperty("url") String url,
                              @JsonProperty("error") String error, @JsonProperty("uuid") String uuid) {
        super(errorMessage, error, uuid);
        mUrl = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
