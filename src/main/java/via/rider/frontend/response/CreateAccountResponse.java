package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;

public class CreateAccountResponse extends ApiResponse {

    private final Credentials mWhoAmI;
    private final String mAppLink;
    private final String mWebLink;

    @JsonCreator
    public CreateAccountResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("who_am_i") Credentials whoAmI,
            @JsonProperty("app_link") String appLink,
            @JsonProperty("web_link") String webLink) {
        super(uuid);
        mWhoAmI = whoAmI;
        mAppLink = appLink;
        mWebLink = webLink;
    }

    @JsonProperty("who_am_i")
    public Credentials getWhoAmI() {
        return mWhoAmI;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return mAppLink;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return mWebLink;
    }
}
