/*
 * Records a webview being shown, adding source, phone country code and webview type each only when
 * its value is non-empty.
 */
package via.rider.analytics.event.signup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class WebviewImpressionEvent extends BaseEvent {

    public WebviewImpressionEvent(@Nullable String source, @Nullable String phoneCountryCode, @Nullable String webviewType) {
        // TextUtils.isEmpty is true for both null and "", so such values leave their key out
        // entirely instead of sending blanks.
        if (!TextUtils.isEmpty(source))
            getAttributes().put("source", source);
        if (!TextUtils.isEmpty(phoneCountryCode))
            getAttributes().put("phone_country_code", phoneCountryCode);
        if (!TextUtils.isEmpty(webviewType))
            getAttributes().put("webview_type", webviewType);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getEventName() {
        return "webview_impression";
    }
}
