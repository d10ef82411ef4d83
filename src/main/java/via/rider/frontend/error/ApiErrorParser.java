/*
 * Parses the error body once into a JSON tree, pulls out the shared message, frontend text and
 * uuid, and then chooses the error class. Classes are looked up by simple name in a registry
 * filled when the class loads. A class with a @JsonCreator constructor is mapped from the whole
 * body; the others are built by reflection from the shared values. Most failures along the way
 * fall back to a less specific error.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

/**
 * Turns a failed HTTP response into the typed APIError the server named. The error body is
 * {"error_type": simple class name, "message", "error" (frontend text), "uuid", "announcement",
 * plus the extra keys of that error}. 401 is always an AuthError; an unknown or missing type gives
 * a plain APIError.
 */
public final class ApiErrorParser {

    /**
     * Shared by all calls. Unknown keys are ignored, so a body with extra error-specific fields
     * still maps onto a creator class or onto the announcement.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Map<String, Class<? extends APIError>> TYPES = new HashMap<>();

    static {
        // Only classes listed here can be chosen; an "error_type" naming any other class falls
        // back to a plain APIError. Each must be an APIError subclass, or asSubclass throws while
        // this class initializes.
        Class<?>[] types = {AuthError.class, AccountExistsError.class, AccountInactiveError.class,
                AirportServiceInactive.class, CannotAcquireLockError.class, CannotEditWavStatusError.class,
                CannotUpdateCreditCardError.class, CantProposalSmallVanWithCommuterBenefitsError.class,
                CardDoesNotBelongToRiderError.class, ContactDataInvalid.class, CreditCardInvalid.class,
                DoubleBookingError.class, EmailVerificationError.class, InvalidPromoCode.class, NameInvalidError.class,
                NoAlternativeCreditCardError.class, NoSuchRide.class, OriginDestinationInDifferentAirports.class,
                OriginDestinationInSameAirport.class, OriginInvalid.class, PaymentError.class,
                PhoneVerificationGeneralError.class, PhoneVerificationUserError.class, PreScheduleProposalFailed.class,
                PrescheduledRideBadTimeConfigurationError.class, PrescheduledRideError.class,
                PrescheduledRideOverbookingError.class, PrescheduledRideStatusError.class,
                PrescheduledRideTimeslotError.class, ProposalAcceptanceRefused.class, RideRequestRefused.class,
                RideStatusError.class, ServiceInactiveError.class, SubscriptionRequiredError.class,
                SuspiciousEmail.class, TException.class, UnsupportedAppVersion.class, VoucherCodeError.class};
        for (Class<?> type : types) {
            TYPES.put(type.getSimpleName(), type.asSubclass(APIError.class));
        }
    }

    private ApiErrorParser() {
    }

    public static APIError parseNetworkError(Call<?> call, Response<?> response) {
        JsonNode body = null;
        try {
            okhttp3.ResponseBody errorBody = response.errorBody();
            // Calling string() consumes okhttp's body, which can be read only once, so the error
            // body cannot be read again after this call.
            body = errorBody == null ? null : MAPPER.readTree(errorBody.string());
        } catch (Exception e) {
            // not JSON: only the HTTP status is known
        }
        // An empty body, a JSON array or a plain value all end up here, leaving only the HTTP
        // status and its reason phrase.
        if (body == null || !body.isObject()) {
            return response.code() == 401 ? new AuthError(response.message(), null, null, call)
                    : new APIError(response.message());
        }
        String message = text(body, "message");
        String frontendError = text(body, "error");
        String uuid = text(body, "uuid");
        // A 401 overrides the type in the body: a 401 body naming "PaymentError" still yields an
        // AuthError.
        String type = response.code() == 401 ? "AuthError" : text(body, "error_type");
        if ("AuthError".equals(type)) {
            return new AuthError(message, frontendError, uuid, call);
        }
        EmailVerificationAnnouncement announcement = null;
        try {
            if (body.hasNonNull("announcement")) {
                announcement = MAPPER.treeToValue(body.get("announcement"), EmailVerificationAnnouncement.class);
            }
        } catch (Exception e) {
            // an unreadable announcement is left out; the error keeps its type
        }
        try {
            Class<? extends APIError> errorClass = type == null ? null : TYPES.get(type);
            if (errorClass != null) {
                // getConstructors lists only public constructors. If one carries @JsonCreator,
                // Jackson maps the entire body, so that class's own creator decides which keys it
                // reads, extra ones included.
                for (Constructor<?> c : errorClass.getConstructors()) {
                    if (c.isAnnotationPresent(JsonCreator.class)) {
                        return MAPPER.treeToValue(body, errorClass);
                    }
                }
                try {
                    // The four-argument form is the one used by TException subclasses such as
                    // CannotAcquireLockError; the next try is a three-argument one without the
                    // announcement.
                    return errorClass.getConstructor(String.class, EmailVerificationAnnouncement.class, String.class, String.class)
                            .newInstance(message, announcement, frontendError, uuid);
                } catch (NoSuchMethodException e) {
                    // If neither signature exists or a constructor throws, the exception reaches
                    // the outer catch and the untyped APIError is returned.
                    return errorClass.getConstructor(String.class, String.class, String.class)
                            .newInstance(message, frontendError, uuid);
                }
            }
        } catch (Exception e) {
            // falls back to the untyped error below
        }
        return new APIError(message, announcement, frontendError, uuid);
    }

    /**
     * Missing keys and JSON nulls give null. Scalars become their text, so "uuid": 42 gives "42",
     * while an object or array gives an empty string under Jackson's asText.
     */
    private static String text(JsonNode body, String key) {
        JsonNode node = body.get(key);
        return node == null || node.isNull() ? null : node.asText();
    }
}
