package sdk.internal.core.tracking.events;

import java.util.Locale;

import core.tracking.mobile.sdk.events.BaseEvent;

/** The URI that brought the user to an activity. */
public class ReferralEvent extends BaseEvent {
    public ReferralEvent(EventType type, String uri) {
        super("app/" + type.name().toLowerCase(Locale.ROOT));
        put("uri", uri);
    }
}
