/*
 * Jackson-mapped redirect data: a url, a success_redirect_url and a title, bound by the
 * @JsonCreator constructor with the uuid passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class RedirectResponse extends ApiResponse {

    private String mUrl;
    /**
     * Kept apart from mUrl; both are stored as plain strings exactly as received.
     */
    private String mSuccessRedirectUrl;
    private String mTitle;

    @JsonCreator
    public RedirectResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("url") String url,
            @JsonProperty("success_redirect_url") String successRedirectUrl,
            @JsonProperty("title") String title) {
        super(uuid);
        this.mUrl = url;
        this.mSuccessRedirectUrl = successRedirectUrl;
        this.mTitle = title;
    }

    /**
     * Getters repeat the JSON keys, so writing this object back uses the same names.
     */
    @JsonProperty("success_redirect_url")
    public String getSuccessRedirectUrl() {
        return mSuccessRedirectUrl;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }
}
