/*
 * Reply to applying a promo code, carrying the updated rider account, a message, an app link, a
 * web link and a flag named wav_code. Jackson sets all five fields through the constructor, and
 * the uuid goes to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;

public class UsePromoCodeResponse extends ApiResponse {

    private final RiderAccount mRiderAccount;
    private final String mMessage;
    /**
     * Both links are plain strings kept exactly as sent; neither is parsed or checked here, and
     * each is null when its key is absent.
     */
    private final String mAppLink;
    private final String mWebLink;
    /**
     * This field is a primitive, so a reply without wav_code reads as false under Jackson's
     * default settings rather than null.
     */
    private final boolean mWavCode;

    @JsonCreator
    public UsePromoCodeResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("rider_account") RiderAccount riderAccount,
            @JsonProperty("message") String message,
            @JsonProperty("app_link") String appLink,
            @JsonProperty("web_link") String webLink,
            @JsonProperty("wav_code") boolean wavCode) {
        super(uuid);
        mRiderAccount = riderAccount;
        mMessage = message;
        mAppLink = appLink;
        mWebLink = webLink;
        mWavCode = wavCode;
    }

    @JsonProperty("rider_account")
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("app_link")
    public String getAppLink() {
        return mAppLink;
    }

    @JsonProperty("web_link")
    public String getWebLink() {
        return mWebLink;
    }

    @JsonProperty("wav_code")
    public boolean isWavCode() {
        return mWavCode;
    }
}
