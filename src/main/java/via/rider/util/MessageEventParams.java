package via.rider.util;

import java.util.HashMap;

/** Attributes of a message event. */
@SuppressWarnings("serial")
final class MessageEventParams extends HashMap<String, String> {
    MessageEventParams(String message) {
        put("message", message);
    }
}
