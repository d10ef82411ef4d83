package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ConfigurationResponse extends ApiResponse {

    @JsonCreator
    public ConfigurationResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
