/*
 * A generic event whose wire type follows the EventType chosen by setEventType, with its ids
 * stored under data.
 */
package core.tracking.mobile.sdk.model;

import java.util.Locale;

import core.tracking.mobile.sdk.events.BaseEvent;

/**
 * A custom event of a given {@link EventType} with the ids it concerns.
 */
public class GenericEvent extends BaseEvent {
    private EventType type;

    public GenericEvent() {
        super("app/generic");
    }

    @Override
    public String getEventType() {
        // Without a type the result stays app/generic; ACCOUNT_ID_SET becomes app/account_id_set.
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        return type == null ? super.getEventType() : "app/" + type.name().toLowerCase(Locale.ROOT);
    }

    public void setEventType(EventType type) { this.type = type; }
    public void setAccountId(String v) { put("accountId", v); }
    public void setMobileUid(String v) { put("mobileUid", v); }
    public void setCustomerUid(String v) { put("customerUid", v); }
    public void setUniqueId(String v) { put("uniqueId", v); }
}
