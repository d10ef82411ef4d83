/*
 * Analytics attribute map with a single fixed entry that sets the payment profile type to
 * Business.
 */
package via.rider.activities;

import java.util.HashMap;

class ChangePaymentProfileParams extends HashMap<String, String> {
    final ChangePaymentMethodActivity activity;

    ChangePaymentProfileParams(ChangePaymentMethodActivity activity) {
        this.activity = activity;

        put("profile_type", "Business");
    }
}
