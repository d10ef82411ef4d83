package via.rider.activities;

import java.util.HashMap;

/** Attributes of the login_success event: whether the start came after a logout. */
@SuppressWarnings("serial")
class LoginSuccessAttributes extends HashMap<String, String> {

    LoginSuccessAttributes(AbstractHomeActivity owner) {
        put("after_logout", owner.isLogout() ? "yes" : "no");
    }
}
