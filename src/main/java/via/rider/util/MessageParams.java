package via.rider.util;

import java.util.HashMap;

/** Event attributes carrying one message. */
@SuppressWarnings("serial")
final class MessageParams extends HashMap<String, String> {
    MessageParams(String message) {
        put("message", message);
    }
}
