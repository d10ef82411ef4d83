package via.rider.frontend.entity.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A single sign-on integration the rider may log in with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Integration implements Serializable {
    private String mIntegrationType;
    private String mLoginUrl;
    private String mRedirectUrl;

    @JsonCreator
    public Integration(@JsonProperty("integration_type") String integrationType,
                       @JsonProperty("login_url") String loginUrl,
                       @JsonProperty("redirect_url") String redirectUrl) {
        mIntegrationType = integrationType;
        mLoginUrl = loginUrl;
        mRedirectUrl = redirectUrl;
    }

    @JsonProperty("integration_type")
    public String getIntegrationType() {
        return mIntegrationType;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        mLoginUrl = loginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }
}
