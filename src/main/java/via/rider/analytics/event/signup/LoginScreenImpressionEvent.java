/*
 * Records that the login screen was shown, with the calling screen's label as the only attribute,
 * as an Other event.
 */
package via.rider.analytics.event.signup;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class LoginScreenImpressionEvent extends BaseEvent {

    /**
     * A null source throws on source.label.
     */
    public LoginScreenImpressionEvent(LoginScreen source) {
        getAttributes().put("source", source.label);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "login_screen_impression";
    }

    /**
     * Labels are sent as "source"; Unavailable sends "N/A", and ForgotPassword sends a click-style
     * label rather than a screen name.
     */
    public enum LoginScreen {
        Unavailable("N/A"),
        SignUpInfo("sign_up_info"),
        WelcomeScreen("welcome_screen"),
        ForgotPassword("signup_forgot_password_click");

        private final String label;

        LoginScreen(String label) {
            this.label = label;
        }
    }
}
