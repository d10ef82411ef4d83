/*
 * JSON body built through its constructor, which Jackson also uses when reading one back. The name
 * and contact objects are written through their annotated getters, and the other six values
 * straight from their annotated private fields. As a result, every constructor argument appears
 * under the same key it was read from. With default Jackson settings, null arguments are written
 * as JSON null.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;

/**
 * Everything sent to create a rider account.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountCreationRequest implements Serializable {
    /**
     * Written under name through getPersonName, since the field itself carries no annotation.
     */
    private AddressInfo mPersonName;
    private SignupRequest mContactDetails;
    @JsonProperty("password")
    private String mPassword;
    /**
     * The referral, company and promo codes are independent strings, and each is written even when
     * null.
     */
    @JsonProperty("referral_code")
    private String mReferralCode;
    @JsonProperty("company_code")
    private String mCompanyCode;
    @JsonProperty("promo_code")
    private String mPromoCode;
    /**
     * Written under payment_method, and the field holds a PaymentNonce.
     */
    @JsonProperty("payment_method")
    private PaymentNonce mPaymentNonce;
    @JsonProperty("external_login_details")
    private ExternalLoginDetails mExternalLoginDetails;

    @JsonCreator
    public AccountCreationRequest(@JsonProperty("name") AddressInfo personName,
                                  @JsonProperty("contact") SignupRequest contactDetails,
                                  @JsonProperty("password") String password,
                                  @JsonProperty("referral_code") String referralCode,
                                  @JsonProperty("company_code") String companyCode,
                                  @JsonProperty("promo_code") String promoCode,
                                  @JsonProperty("payment_method") PaymentNonce paymentNonce,
                                  @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails) {
        mPersonName = personName;
        mContactDetails = contactDetails;
        mPassword = password;
        mReferralCode = referralCode;
        mCompanyCode = companyCode;
        mPromoCode = promoCode;
        mPaymentNonce = paymentNonce;
        mExternalLoginDetails = externalLoginDetails;
    }

    @JsonProperty("name")
    public AddressInfo getPersonName() {
        return mPersonName;
    }

    @JsonProperty("contact")
    public SignupRequest getContactDetails() {
        return mContactDetails;
    }
}
