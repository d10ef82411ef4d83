package via.rider.analytics.helper;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.util.AccountUtils;

/** Attribute values the payment events share. */
public final class EventHelper {
    private EventHelper() {
    }

    /** The payment methods' names in order; empty for none. */
    public static List<String> getPaymentMethodNames(List<PaymentMethod> methods) {
        List<String> names = new ArrayList<>();
        if (methods != null) {
            for (PaymentMethod method : methods) {
                names.add(method.getName());
            }
        }
        return names;
    }

    public static List<String> formatPaymentMethods(List<PaymentMethod> methods) {
        return getPaymentMethodNames(methods);
    }

    /** "Personal" or "Business" for the rider's current profile, "N/A" without one. */
    public static String getProfileType() {
        PersonaInfo persona = AccountUtils.getCurrentPersona();
        if (persona == null) {
            return "N/A";
        }
        return persona.getPersonaType() == PersonaType.PERSONAL ? "Personal" : "Business";
    }
}
