package via.rider.activities;

import java.util.HashMap;

/** Attributes of the payment methods page view: the screen it was opened from. */
class AddCardPageViewParams extends HashMap<String, String> {

    AddCardPageViewParams(BaseEditCardActivity activity) {
        put("origin", activity.accessFromScreen.getValue());
    }
}
