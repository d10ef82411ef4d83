/*
 * Describes one sign-on option: its type string, its login and redirect addresses, and lists of
 * account fields to lock or hide. Jackson reads all five through the creator constructor and
 * writes them through annotated getters with matching keys. The login address is the only value
 * that can change after construction, through setLoginUrl.
 */
package via.rider.frontend.entity.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.account.DisabledAccountField;
import via.rider.frontend.entity.account.HiddenAccountField;

/**
 * A single sign-on integration the rider may log in with, and the account fields it fills in and
 * locks, or hides.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Integration implements Serializable {
    private String mIntegrationType;
    private String mLoginUrl;
    private String mRedirectUrl;
    /**
     * The lists are stored as given, neither copied nor defaulted, so an absent key leaves null
     * rather than an empty list.
     */
    private List<DisabledAccountField> mDisabledAccountFields;
    private List<HiddenAccountField> mHiddenAccountFields;

    @JsonCreator
    public Integration(@JsonProperty("integration_type") String integrationType,
                       @JsonProperty("login_url") String loginUrl,
                       @JsonProperty("redirect_url") String redirectUrl,
                       @JsonProperty("disabled_account_fields") List<DisabledAccountField> disabledAccountFields,
                       @JsonProperty("hidden_account_fields") List<HiddenAccountField> hiddenAccountFields) {
        mIntegrationType = integrationType;
        mLoginUrl = loginUrl;
        mRedirectUrl = redirectUrl;
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("integration_type")
    public String getIntegrationType() {
        return mIntegrationType;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    /**
     * Replaces the address read from login_url. Later calls to getLoginUrl, and any JSON written
     * afterwards, see the new value.
     */
    public void setLoginUrl(String loginUrl) {
        mLoginUrl = loginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountField> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountField> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }
}
