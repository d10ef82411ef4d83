/*
 * Reply to account creation, deserialized in two stages. Jackson first calls the creator with the
 * uuid, the identity and the two links, then fills the remaining annotated private fields
 * (account, messages, email announcement) by reflection. The creator-set fields are final; the
 * others stay mutable so field injection can reach them, and any key the JSON lacks leaves its
 * field null. The getters for the later fields carry no annotation, because the field annotations
 * already bind those keys.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import via.rider.frontend.entity.auth.Credentials;

public class CreateAccountResponse extends ApiResponse {

    /**
     * Identity credentials from "who_am_i", set once in the constructor.
     */
    private final Credentials mWhoAmI;
    private final String mAppLink;
    private final String mWebLink;
    /**
     * Field-injected; null when "rider_account" is absent.
     */
    @JsonProperty("rider_account")
    private RiderAccount mRiderAccount;
    @JsonProperty("message")
    private String mMessage;
    @JsonProperty("wav_message")
    private String mWavMessage;
    @JsonProperty("message_for_wav")
    private String mMessageForWav;
    @JsonProperty("email_verification_announcement")
    private EmailVerificationAnnouncement mEmailVerificationAnnouncement;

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

    /** The new rider's account, as the account request gives it. */
    public RiderAccount getRiderAccount() {
        return mRiderAccount;
    }

    /** The welcome message the map shows. */
    public String getMessage() {
        return mMessage;
    }

    /** The message about wheelchair-accessible rides, when the city has one. */
    public String getWavMessage() {
        return mWavMessage;
    }

    /** The wheelchair-accessible message meant for riders who need one; takes priority over getWavMessage. */
    public String getMessageForWav() {
        return mMessageForWav;
    }

    /**
     * The announcement from "email_verification_announcement"; null when the reply has none.
     */
    public EmailVerificationAnnouncement getEmailVerificationAnnouncement() {
        return mEmailVerificationAnnouncement;
    }
}
