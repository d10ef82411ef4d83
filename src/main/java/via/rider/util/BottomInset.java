package via.rider.util;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.model.LoginType;

/** Reports a successful login. */
public final class BottomInset {

    private BottomInset() {
    }

    /** The email is not sent along; the rider is known by id. */
    public static void trackLogin(LoginType type, String email, String userId) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("login_type", type.name().toLowerCase());
        attributes.put("user_id", userId);
        Analytics.logEventWithAttributes("login", MParticle.EventType.Other, attributes);
    }
}
