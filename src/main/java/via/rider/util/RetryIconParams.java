/*
 * Event attributes holding a retry count and an icon URL, stored as strings under retry_num and
 * icon_url.
 */
package via.rider.util;

import java.util.HashMap;

final class RetryIconParams extends HashMap<String, String> {
    final int retryNum;
    final String iconUrl;

    RetryIconParams(int retryNum, String iconUrl) {
        this.retryNum = retryNum;
        this.iconUrl = iconUrl;

        put("retry_num", String.valueOf(this.retryNum));
        put("icon_url", this.iconUrl);
    }
}
