/*
 * Records a webview outcome, adding source, result and webview type each only when its value is
 * non-empty.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class WebviewResultEvent extends BaseEvent {

    public WebviewResultEvent(@Nullable String source, @Nullable String result, @Nullable String webviewType) {
        // Null or empty values are skipped, so the map can end up with anywhere from zero to three
        // keys.
        if (!TextUtils.isEmpty(source))
            getAttributes().put("source", source);
        if (!TextUtils.isEmpty(result))
            getAttributes().put("result", result);
        if (!TextUtils.isEmpty(webviewType))
            getAttributes().put("webview_type", webviewType);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "webview_result";
    }
}
