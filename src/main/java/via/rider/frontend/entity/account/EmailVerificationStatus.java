/*
 * The two values that the email verification state can take.
 */
package via.rider.frontend.entity.account;

public enum EmailVerificationStatus {
    VERIFIED, NOT_VERIFIED
}
