/*
 * Jackson-mapped result of a web view step: a success flag, an optional message and an optional
 * WebViewState, bound by the @JsonCreator constructor with the uuid passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.verification.WebViewState;

public class WebViewResponse extends ApiResponse {

    /**
     * Primitive boolean, so it always has a value, unlike the two nullable fields below.
     */
    private boolean mSuccess;
    /**
     * NON_NULL makes Jackson leave message out of serialized output when it is null; the same
     * annotation sits on its getter, and webview_state is handled the same way.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("message")
    private String mMessage;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("webview_state")
    private WebViewState mWebViewState;

    @JsonCreator
    public WebViewResponse(@JsonProperty("uuid") String uuid,
                           @JsonProperty("success") boolean success,
                           @JsonProperty("message") String message,
                           @JsonProperty("webview_state") WebViewState webViewState) {
        super(uuid);
        mSuccess = success;
        mMessage = message;
        mWebViewState = webViewState;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("webview_state")
    public WebViewState getWebViewState() {
        return mWebViewState;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }
}
