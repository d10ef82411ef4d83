/*
 * Records a confirm interaction on the live support call popup as an mParticle Navigation event,
 * with the phase, the click status and the phone number as string attributes.
 */
package via.rider.events.navigation;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class LiveSupportCallPopupConfirmEvent extends BaseEvent {

    public LiveSupportCallPopupConfirmEvent(@NonNull String phase,
                                            @NonNull String confirmClicked,
                                            @NonNull String phoneNumber) {
        super();
        getAttributes().put("phase", phase);
        // The confirmClicked argument is stored under the key "status", not under a key named
        // after the argument.
        getAttributes().put("status", confirmClicked);
        getAttributes().put("phone_number", phoneNumber);
    }

    @Override
    public String getEventName() {
        return "live_support_call_popup_confirm";
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Navigation.toString();
    }
}
