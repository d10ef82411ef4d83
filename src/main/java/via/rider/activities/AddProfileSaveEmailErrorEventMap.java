package via.rider.activities;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.frontend.error.APIError;

/** Attributes of a refused work email: a business profile and the server's reason ("NULL" without one). */
class AddProfileSaveEmailErrorEventMap extends HashMap<String, String> {

    AddProfileSaveEmailErrorEventMap(AddProfileActivity activity, APIError error) {
        put("profile_type", "Business");
        put("status", "failure");
        put("error_message", error == null || TextUtils.isEmpty(error.getMessage()) ? "NULL" : error.getMessage());
    }
}
