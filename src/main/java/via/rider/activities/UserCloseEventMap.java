/*
 * Analytics attribute map with the single entry type = user_close, built for a close handler.
 */
package via.rider.activities;

import java.util.HashMap;

/* package */ class UserCloseEventMap extends HashMap<String, String> {

    /* package */ final CloseHandler handler;

    /* package */ UserCloseEventMap(CloseHandler handler) {
        this.handler = handler;
        put("type", "user_close");
    }
}
