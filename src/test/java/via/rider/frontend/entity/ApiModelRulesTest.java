/*
 * Checks JSON mapping and lookup rules of API model types with a plain Jackson ObjectMapper, with
 * no server involved.
 */
package via.rider.frontend.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.Test;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.frontend.entity.pricing.PricingType;
import via.rider.frontend.entity.support.enums.icons.SupportIcon;
import viavan.rider.R;

public class ApiModelRulesTest {
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void credentialsNeedIdAndToken() throws Exception {
        // The JSON field is snake_case auth_token. A null id or an empty token makes isValid
        // false, and isValid is not written out as a property.
        Credentials read = mapper.readValue("{\"id\":7,\"auth_token\":\"t\"}", Credentials.class);
        assertTrue(read.isValid());
        assertFalse(new Credentials(null, "t").isValid());
        assertFalse(new Credentials(7L, "").isValid());
        assertFalse(mapper.writeValueAsString(read).contains("valid"));
    }

    @Test
    public void paymentMethodTypeByServerName() throws Exception {
        assertEquals(PaymentMethodType.GOOGLE_PAY, mapper.readValue("\"google_pay\"", PaymentMethodType.class));
        // An unknown server name is read as null instead of throwing, and enum values are written
        // as their lower-case server names.
        assertNull(mapper.readValue("\"bitcoin\"", PaymentMethodType.class));
        assertEquals("\"credit_card\"", mapper.writeValueAsString(PaymentMethodType.CREDIT_CARD));
        assertFalse(PaymentMethodType.VOUCHER.isNoncePaymentRequired());
    }

    @Test
    public void paymentMethodsMatchByKindOnly() {
        PaymentMethod template = new PaymentMethod(PaymentMethodType.CREDIT_CARD, "Card", "", "", false, null, false, null);
        PaymentMethod served = new PaymentMethod(PaymentMethodType.CREDIT_CARD, "Visa", "d", "u", true, 3L, false, PaymentProviderEnum.ADYEN);
        // equals compares only the payment method type, so title, details, flags, id and provider
        // are ignored.
        assertEquals(template, served);
        assertFalse(template.equals(new PaymentMethod(PaymentMethodType.PAYPAL, "Card", "", "", false, null, false, null)));
    }

    @Test
    public void pricingTypeLookupFallsBackToNa() {
        // getPricingType is called on NA but looks the value up by name, and null falls back to
        // NA.
        assertEquals(PricingType.PEAK, PricingType.NA.getPricingType("PEAK"));
        assertEquals(PricingType.NA, PricingType.NA.getPricingType(null));
    }

    @Test
    public void phoneInE164() {
        // The spaces and leading 0 of the national number are dropped and the prefix is added:
        // "020 7946 0000" with +44 gives +442079460000.
        assertEquals("+442079460000", new PhoneDetails("GB", "020 7946 0000", "+44").getE164Format());
    }

    @Test
    public void supportIconByServerName() throws Exception {
        // A known name maps to its drawable, and an unknown name gives resource id 0.
        assertEquals(R.drawable.ic_support_accident, mapper.readValue("\"accident\"", SupportIcon.class).getIconResId());
        assertEquals(0, new SupportIcon("meteor").getIconResId());
    }
}
