package via.rider.frontend.entity.verification;

/**
 * How the phone verification code is delivered.
 */
public enum VerificationType {
    SMS, CALL
}
