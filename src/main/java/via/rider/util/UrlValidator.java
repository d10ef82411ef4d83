package via.rider.util;

import android.net.Uri;
import android.text.TextUtils;

/** Links the app may open. */
public final class UrlValidator {
    private UrlValidator() {
    }

    /** An http or https address with a host, e.g. "https://example.com/x"; "example.com" is not. */
    public static boolean isValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost());
    }
}
