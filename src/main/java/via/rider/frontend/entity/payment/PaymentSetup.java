/*
 * Holds a payment provider's session setup: client token, session, API address, terminal number,
 * locale, encryption key and an action object kept as raw JSON. Those seven come in through the
 * annotated constructor and stay fixed. Nonce, amount and currency are filled in by Jackson
 * through their setters after construction, and callers can also change them later. Each value is
 * written back under its own JSON key.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import java.io.Serializable;

/**
 * The payment provider's session data for adding or using a payment method.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentSetup implements Serializable {
    private String mClientToken;
    private String mPaymentSession;
    private String mApiUrl;
    private String mTerminalNumber;
    private String mProviderLocale;
    private String mClientEncryptionKey;
    /**
     * Kept as an untyped JsonNode, so its structure is not checked here, and readers must walk the
     * tree themselves.
     */
    private JsonNode mPaymentAction;

    @JsonCreator
    public PaymentSetup(@JsonProperty("client_token") String clientToken,
                        @JsonProperty("payment_session") String paymentSession,
                        @JsonProperty("api_url") String apiUrl,
                        @JsonProperty("terminal_number") String terminalNumber,
                        @JsonProperty("provider_locale") String providerLocale,
                        @JsonProperty("client_encryption_key") String clientEncryptionKey,
                        @JsonProperty("payment_action") JsonNode paymentAction) {
        mClientToken = clientToken;
        mPaymentSession = paymentSession;
        mApiUrl = apiUrl;
        mTerminalNumber = terminalNumber;
        mProviderLocale = providerLocale;
        mClientEncryptionKey = clientEncryptionKey;
        mPaymentAction = paymentAction;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return mClientToken;
    }

    @JsonProperty("payment_session")
    public String getPaymentSession() {
        return mPaymentSession;
    }

    @JsonProperty("api_url")
    public String getApiUrl() {
        return mApiUrl;
    }

    @JsonProperty("terminal_number")
    public String getTerminalNumber() {
        return mTerminalNumber;
    }

    @JsonProperty("provider_locale")
    public String getProviderLocale() {
        return mProviderLocale;
    }

    @JsonProperty("client_encryption_key")
    public String getClientEncryptionKey() {
        return mClientEncryptionKey;
    }

    @JsonProperty("payment_action")
    public JsonNode getPaymentAction() {
        return mPaymentAction;
    }

    /**
     * Neither is a constructor argument, so a response without them leaves them null until a
     * setter runs.
     */
    private String mNonce;
    private String mAmount;

    /** The vaulted method's nonce the session was opened for, if any. */
    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("nonce")
    public void setNonce(String nonce) {
        mNonce = nonce;
    }

    /** The amount to verify, in minor units, as the server sends it. */
    @JsonProperty("amount")
    public String getAmount() {
        // Kept as a string, so no parsing or unit conversion happens here. A caller that needs a
        // number must parse it and handle a null or malformed value.
        return mAmount;
    }

    @JsonProperty("amount")
    public void setAmount(String amount) {
        mAmount = amount;
    }

    /**
     * Set only through setCurrencyName, so it stays null until the JSON carries a currency key or
     * a caller sets it.
     */
    private String mCurrencyName;

    /** The currency the provider's terminal charges in (e.g. "ILS"). */
    @JsonProperty("currency")
    public String getCurrencyName() {
        return mCurrencyName;
    }

    @JsonProperty("currency")
    public void setCurrencyName(String currencyName) {
        mCurrencyName = currencyName;
    }
}
