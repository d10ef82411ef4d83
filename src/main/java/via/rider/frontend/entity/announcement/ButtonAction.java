package via.rider.frontend.entity.announcement;

/**
 * What a button of a server announcement does.
 */
public enum ButtonAction {
    DISMISS, CONFIRM, OPEN_URL, OPEN_SSO_LOGIN, OPEN_MAIL, RESEND_EMAIL, OPEN_SUBSCRIPTION_FORM, OPEN_PROMO, OPEN_BILLING
}
