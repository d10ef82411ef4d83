/*
 * Holds a login URL string from the "url" key next to the uuid; the string is kept as sent,
 * without being parsed or checked.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginUrlResponse extends ApiResponse {

    private final String mUrl;

    @JsonCreator
    public LoginUrlResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("url") String url) {
        super(uuid);
        mUrl = url;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
