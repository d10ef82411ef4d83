/*
 * Answers questions about the signed-in rider by re-reading the account response kept by the
 * settings manager on every call, so each answer follows the latest stored account. Missing data
 * at any level gives an empty list, null or -1, never an exception. The private personas() and
 * paymentMethods() feed the lookups. getCurrentPersona feeds defaultPaymentMethod, which drives
 * the payment selection, the corporate and sponsored checks, and the payment view. One static
 * field holds a pending profile choice for the life of the process.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.ProfilePaymentView;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.screen.ScreenName;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentSelection;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.persona.PersonasInfo;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.request.UpdatePhoneNumberRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.support.model.SupportStage;

/** The signed-in rider's profiles (personas) and payment methods, as the kept account holds them. */
public final class AccountUtils {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private AccountUtils() {
    }

    /** Why a payment-methods screen is open: its ordinal travels in the screen's intent. */
    public enum ProfileFlowType {
        /**
         * Each flow names the persona type its screen works on; default selection works on the
         * personal one.
         */
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL), EDIT_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS),
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS), DEFAULT_SELECTION(PersonaType.PERSONAL);

        private final PersonaType profileType;

        ProfileFlowType(PersonaType profileType) {
            this.profileType = profileType;
        }

        public PersonaType getProfileType() {
            return profileType;
        }

        /**
         * An ordinal outside the range gives null instead of an ArrayIndexOutOfBoundsException.
         * For example, 4 or -1 gives null with the four constants.
         */
        public static ProfileFlowType fromOrdinal(int ordinal) {
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
        }
    }

    /**
     * Null when no account response has been stored.
     */
    private static GetAccountResponse account() {
        return ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();
    }

    /**
     * A null account, personas holder or list all give an immutable empty list. Callers can
     * iterate it but cannot add to it.
     */
    private static List<PersonaInfo> personas() {
        GetAccountResponse a = account();
        PersonasInfo p = a == null ? null : a.getPersonas();
        return p == null || p.getPersonas() == null ? Collections.emptyList() : p.getPersonas();
    }

    private static List<PaymentMethodDetails> paymentMethods() {
        GetAccountResponse a = account();
        RiderAccount r = a == null ? null : a.getRiderAccount();
        return r == null || r.getPaymentMethodDetails() == null ? Collections.emptyList() : r.getPaymentMethodDetails();
    }

    public static List<PersonaInfo> getPersonas() {
        return personas();
    }

    /**
     * Personas count as enabled when the account has at least one.
     */
    public static boolean isPersonasEnabled() {
        return !personas().isEmpty();
    }

    /**
     * A null personaId matches nothing, because equals(null) is false. Long.equals compares
     * values, so large boxed ids still match.
     */
    public static PersonaInfo getPersonaById(Long personaId) {
        for (PersonaInfo p : personas()) {
            if (p.getPersonaId() != null && p.getPersonaId().equals(personaId)) {
                return p;
            }
        }
        return null;
    }

    /** The profile rides are booked on: the selected one, else the personal one. */
    public static PersonaInfo getCurrentPersona() {
        GetAccountResponse a = account();
        // The selected id is looked up among the personas. An id missing from the list gives null
        // and falls through to the fallbacks below.
        PersonaInfo selected = a == null || a.getPersonas() == null ? null : getPersonaById(a.getPersonas().getSelectedPersonaId());
        if (selected != null) {
            return selected;
        }
        // The first fallback is the first persona of type PERSONAL.
        for (PersonaInfo p : personas()) {
            if (p.getPersonaType() == PersonaType.PERSONAL) {
                return p;
            }
        }
        // The last fallback is the first persona in the list, or null when there are none.
        return personas().isEmpty() ? null : personas().get(0);
    }

    /**
     * Another name for getCurrentPersona.
     */
    public static PersonaInfo getCurrentProfile() {
        return getCurrentPersona();
    }

    /**
     * Another name for getCurrentPersona.
     */
    public static PersonaInfo getSelectedPersona() {
        return getCurrentPersona();
    }

    /**
     * Another name for getCurrentPersona.
     */
    public static PersonaInfo getCurrentAccount() {
        return getCurrentPersona();
    }

    public static int getProfileCount() {
        return personas().size();
    }

    /**
     * True only with two or more personas.
     */
    public static boolean hasMultiplePersonas() {
        return getProfileCount() > 1;
    }

    public static boolean hasMultipleProfiles() {
        return hasMultiplePersonas();
    }

    /** True when one of the rider's profiles is a business one. */
    public static boolean isBusinessAccount() {
        // Checks every persona, not only the current one.
        for (PersonaInfo p : personas()) {
            if (p.getPersonaType() == PersonaType.SELF_BUSINESS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether choosing a method sets it as a profile's default on the server: on the billing screen
     * (no flow), in default selection and when editing a profile; a new profile only picks one.
     */
    public static boolean isDefaultSelectionFlow(ProfileFlowType type) {
        // Traced: null gives true, EDIT_BUSINESS_PROFILE gives true through isEditProfileFlow, and
        // NEW_SELF_BUSINESS_PROFILE gives false.
        return type == null || type == ProfileFlowType.DEFAULT_SELECTION || isEditProfileFlow(type);
    }

    public static boolean isCreateProfileFlow(ProfileFlowType type) {
        return type == ProfileFlowType.NEW_SELF_BUSINESS_PROFILE;
    }

    public static boolean isEditProfileFlow(ProfileFlowType type) {
        return type == ProfileFlowType.EDIT_PERSONAL_PROFILE || type == ProfileFlowType.EDIT_BUSINESS_PROFILE;
    }

    /** The profile's default payment method id; -1 when it has none. */
    public static long getDefaultPaymentMethodId(Long personaId) {
        // An unknown persona and a persona without a default both give -1. Otherwise the Long is
        // unboxed.
        PersonaInfo p = getPersonaById(personaId);
        return p == null || p.getDefaultPaymentMethodId() == null ? -1L : p.getDefaultPaymentMethodId();
    }

    /**
     * Another name for getDefaultPaymentMethodId.
     */
    public static long getCardIdForPersona(Long personaId) {
        return getDefaultPaymentMethodId(personaId);
    }

    public static int getPaymentMethodsCount() {
        return paymentMethods().size();
    }

    public static PaymentMethodDetails findPaymentMethod(Long id) {
        for (PaymentMethodDetails m : paymentMethods()) {
            // Methods without an id, and a null id, never match.
            if (m.getId() != null && m.getId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    public static boolean hasPaymentMethodOfType(PaymentMethodType type) {
        for (PaymentMethodDetails m : paymentMethods()) {
            // Enum constants compare by identity; a null type matches methods whose type is null.
            if (m.getPaymentMethod() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Another name for hasPaymentMethodOfType.
     */
    public static boolean isPaymentMethodAdded(PaymentMethodType type) {
        return hasPaymentMethodOfType(type);
    }

    /** The current profile's default method, else the method marked default. */
    private static PaymentMethodDetails defaultPaymentMethod() {
        // Order: first the current persona's default id, looked up among the methods. If that is
        // missing or not found, the first method flagged isDefault is used. With neither, the
        // result is null.
        PersonaInfo p = getCurrentPersona();
        PaymentMethodDetails m = p == null ? null : findPaymentMethod(p.getDefaultPaymentMethodId());
        if (m == null) {
            for (PaymentMethodDetails d : paymentMethods()) {
                if (d.isDefault()) {
                    return d;
                }
            }
        }
        return m;
    }

    public static PaymentSelection getPaymentSelection() {
        PaymentMethodDetails m = defaultPaymentMethod();
        // Null when the rider has no default method; otherwise carries its method and provider
        // types.
        return m == null ? null : new PaymentSelection(m.getPaymentMethod(), m.getPaymentProviderType());
    }

    /** E.g. "credit card •••• 4242", or the method's name where there is no card. */
    public static String getPaymentMethodName(PaymentMethodDetails m) {
        // The server name has its underscores replaced, so "credit_card" becomes "credit card". A
        // null method type gives an empty name. Four bullet characters and the last four digits
        // are appended only when card details with digits exist.
        String name = m.getPaymentMethod() == null ? "" : m.getPaymentMethod().getServerName().replace('_', ' ');
        return m.getViewableCardDetails() == null || m.getViewableCardDetails().getLastFourDigits() == null
                ? name : name + " \u2022\u2022\u2022\u2022 " + m.getViewableCardDetails().getLastFourDigits();
    }

    /**
     * Another name for getPaymentMethodName.
     */
    public static String getPaymentMethodDisplayName(PaymentMethodDetails m) {
        return getPaymentMethodName(m);
    }

    /** The name of the rider's first method of this type; null when none is added. */
    public static String getPaymentMethodTitle(PaymentMethodType type) {
        for (PaymentMethodDetails m : paymentMethods()) {
            if (m.getPaymentMethod() == type) {
                return getPaymentMethodName(m);
            }
        }
        return null;
    }

    /** A corporate rider pays with a corporate-only card. */
    public static boolean isCorporateRider() {
        PaymentMethodDetails m = defaultPaymentMethod();
        // Looks only at the default method's card, not at every method.
        return m != null && m.getViewableCardDetails() != null && m.getViewableCardDetails().isCorporateOnly();
    }

    /** A sponsored rider's rides are paid by a voucher. */
    public static boolean isSponsoredRider() {
        PaymentMethodDetails m = defaultPaymentMethod();
        // Looks only at the default method's type.
        return m != null && m.getPaymentMethod() == PaymentMethodType.VOUCHER;
    }

    /** An account made without an email (e.g. by single sign-on) may keep it empty. */
    public static boolean isEmailOptional() {
        GetAccountResponse a = account();
        // A missing rider account, profile, contact or email, or an empty email, all make the
        // email optional.
        PhoneUpdateRequest profile = a == null || a.getRiderAccount() == null ? null : a.getRiderAccount().getRiderProfile();
        return profile == null || profile.getContact() == null || android.text.TextUtils.isEmpty(profile.getContact().getEmail());
    }

    /** Saves the rider's profile (name, contact, wheelchair preference) with the backend. */
    public static void updatePhone(ViaRiderActivity activity, PhoneUpdateRequest profile,
                                   via.rider.activities.listeners.ToggleStateListener listener) {
        // The request uses the activity's credentials and city. Success and error are reported
        // through the listener's two callbacks.
        new UpdatePhoneNumberRequest(activity.getCredentials(), activity.getCityId(), profile, null,
                listener::onStateChanged, listener::onToggleError).send();
    }

    public static void updatePaymentView(Context context, ProfilePaymentView view, boolean fullWidth,
                                         boolean nameVisible, boolean infoVisible, boolean corporateVisible) {
        // One default method feeds the name, the digits and the corporate flag, so they agree.
        PaymentMethodDetails m = defaultPaymentMethod();
        view.setFullWidth(fullWidth);
        // The name shows only when asked for and when a default method exists.
        view.setCreditCardNameVisible(nameVisible && m != null);
        view.setCreditCardName(m == null ? null : getPaymentMethodName(m));
        view.setCreditCardInfo(infoVisible && m != null && m.getViewableCardDetails() != null
                ? m.getViewableCardDetails().getLastFourDigits() : null);
        // The first flag shows for a corporate-only card and the second for a business persona.
        // Both are off when corporateVisible is false.
        view.setCorporatePaymentVisibility(corporateVisible && isCorporateRider(), corporateVisible && isBusinessAccount());
    }

    public static void refreshPaymentProfile(Context context, ProfilePaymentView view) {
        // Narrow width with name, card info and corporate flags all requested.
        updatePaymentView(context, view, false, true, true, true);
    }

    /** Opens the payment methods screen when the payment view is shown. */
    public static void showPaymentMethodSelection(ViaRiderActivity activity, ScreenName from, boolean shown) {
        // When shown is false, nothing opens.
        if (shown) {
            activity.startSlideActivity(new Intent(activity, EditPaymentMethodsActivity.class)
                    .putExtra("via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA", from));
        }
    }

    public static void openSupport(Activity activity, SupportStage stage, boolean inRide) {
        // The stage travels as its constant name, so renaming a SupportStage constant changes the
        // value the support screen receives.
        activity.startActivity(new Intent(activity, SupportCenterActivity.class)
                .putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", inRide)
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center")
                .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", stage.name()));
    }

    /**
     * to, from and screen must be non-null. A persona with no type sends a null attribute value.
     */
    public static void trackPersonaChange(PersonaInfo to, PersonaInfo from, ScreenName screen, String sessionId) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("from_profile", from.getPersonaType() == null ? null : from.getPersonaType().name());
        attributes.put("to_profile", to.getPersonaType() == null ? null : to.getPersonaType().name());
        attributes.put("screen", screen.getValue());
        attributes.put("session_id", sessionId);
        Analytics.logEventWithAttributes("profile_change", MParticle.EventType.Other, attributes);
    }

    /**
     * Static and in memory only, so the choice is shared across screens and lost when the process
     * ends.
     */
    private static PersonaInfo pendingPersona;

    /** The profile picked on this device that the server has not taken yet; null when none. */
    public static PersonaInfo getPendingPersona() {
        return pendingPersona;
    }

    /**
     * Passing null clears the pending choice.
     */
    public static void setPendingPersona(PersonaInfo persona) {
        pendingPersona = persona;
    }
}
