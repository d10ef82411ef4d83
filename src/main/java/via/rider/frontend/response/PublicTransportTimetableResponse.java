package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PublicTransportTimetableResponse extends ApiResponse {

    private final String mSourceApi;

    @JsonCreator
    public PublicTransportTimetableResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("source_api") String sourceApi) {
        super(uuid);
        mSourceApi = sourceApi;
    }

    @JsonProperty("source_api")
    public String getSourceApi() {
        return mSourceApi;
    }
}
