package via.rider.activities;

import java.util.HashMap;

/** Attributes of a saved work email: a business profile. */
class AddProfileSaveEmailEventMap extends HashMap<String, String> {

    AddProfileSaveEmailEventMap(AddProfileActivity activity) {
        put("profile_type", "Business");
        put("status", "success");
    }
}
