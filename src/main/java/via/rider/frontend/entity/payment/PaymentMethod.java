/*
 * Describes one way to pay as the server lists it. Jackson reads it through the annotated
 * constructor and afterwards fills the purchase link and its text from their annotated fields.
 * Equality and hashing look only at the payment method type, so collections treat every method of
 * one type as a single entry.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A payment method offered to the rider.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethod implements Serializable {
    private PaymentMethodType mPaymentMethodType;
    private String mName;
    /**
     * Fields that are annotated here but have no getter (description, icon_url, is_default and id)
     * are still written out on serialization, because Jackson reads annotated private fields
     * directly.
     */
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("icon_url")
    private String mIconUrl;
    @JsonProperty("is_default")
    private boolean mIsDefault;
    @JsonProperty("id")
    private Long mId;
    private boolean mGenericPaymentMethod;
    private PaymentProviderEnum mPaymentProviderType;

    /**
     * A missing is_default or is_generic_payment_method leaves that primitive false, while missing
     * object values stay null.
     */
    @JsonCreator
    public PaymentMethod(@JsonProperty("payment_method") PaymentMethodType paymentMethodType,
                         @JsonProperty("name") String name,
                         @JsonProperty("description") String description,
                         @JsonProperty("icon_url") String iconUrl,
                         @JsonProperty("is_default") boolean isDefault,
                         @JsonProperty("id") Long id,
                         @JsonProperty("is_generic_payment_method") boolean genericPaymentMethod,
                         @JsonProperty("payment_provider") PaymentProviderEnum paymentProviderType) {
        mPaymentMethodType = paymentMethodType;
        mName = name;
        mDescription = description;
        mIconUrl = iconUrl;
        mIsDefault = isDefault;
        mId = id;
        mGenericPaymentMethod = genericPaymentMethod;
        mPaymentProviderType = paymentProviderType;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("is_generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderEnum getPaymentProviderType() {
        return mPaymentProviderType;
    }

    /** Two methods match when they are the same kind of payment; titles and providers may differ. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentMethod)) return false;
        // Enum constants are singletons, so == is enough, and two methods whose type is null also
        // compare equal. For example, a CREDIT_CARD method with id 1 and another with id 2 are
        // equal, so a HashSet keeps only the first one added.
        return mPaymentMethodType == ((PaymentMethod) o).mPaymentMethodType;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, using 0 for null, so equal methods
        // always share a hash code.
        return mPaymentMethodType != null ? mPaymentMethodType.hashCode() : 0;
    }

    /**
     * Not a constructor argument: Jackson sets this field and the link text after constructing the
     * object, and leaves them null when the JSON lacks them.
     */
    @JsonProperty("purchase_link")
    private String mPurchaseLink;
    @JsonProperty("purchase_link_text")
    private String mPurchaseLinkText;

    /** Where a voucher of this method can be bought; null when the method offers none. */
    public String getPurchaseLink() {
        return mPurchaseLink;
    }

    /** The text of the purchase link (also the title of its page). */
    public String getPurchaseLinkText() {
        return mPurchaseLinkText;
    }
}
