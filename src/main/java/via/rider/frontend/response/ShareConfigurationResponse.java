/*
 * Jackson-mapped response holding share configuration strings as a key-to-text map read from
 * config_strings, with the uuid passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

public class ShareConfigurationResponse extends ApiResponse {

    private final HashMap<String, String> shareConfigurations;

    @JsonCreator
    public ShareConfigurationResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("config_strings") HashMap<String, String> shareConfigurations) {

        super(uuid);
        this.shareConfigurations = shareConfigurations;
    }

    @JsonProperty("config_strings")
    public HashMap<String, String> getShareConfiguration() {
        // Returns the stored HashMap itself, so callers that modify it change this response.
        return shareConfigurations;
    }
}
