/*
 * Reports whether scanning a card with the camera succeeded, as a result attribute of success or
 * fail; the event type is inherited from BaseEvent.
 */
package via.rider.events.payment;

import via.rider.analytics.BaseEvent;

public class AddCcCameraResultEvent extends BaseEvent {

    public AddCcCameraResultEvent(boolean isSucceeded) {
        super();
        getAttributes().put("result", isSucceeded ? "success" : "fail");
    }

    @Override
    public String getEventName() {
        return "add_cc_camera_result";
    }

}
