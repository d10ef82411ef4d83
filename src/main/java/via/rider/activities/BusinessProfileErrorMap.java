/*
 * Analytics attribute map for a business profile error, holding profile_type "Business" and, when
 * an error is given, an error_message.
 */
package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.frontend.error.APIError;

class BusinessProfileErrorMap extends HashMap<String, String> {
    final EditProfileActivity activity;
    final APIError error;

    BusinessProfileErrorMap(EditProfileActivity activity, APIError error) {
        this.activity = activity;
        this.error = error;
        put("profile_type", "Business");
        // error_message prefers the frontend error text, then the exception message, and uses the
        // literal "NULL" when both are empty; a null error leaves the key out.
        if (this.error != null)
            put("error_message", TextUtils.isEmpty(this.error.getFrontendError())
                    ? TextUtils.isEmpty(this.error.getMessage()) ? "NULL" : this.error.getMessage()
                    : this.error.getFrontendError());
    }
}
