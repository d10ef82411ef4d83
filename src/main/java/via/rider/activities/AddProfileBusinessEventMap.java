/*
 * Analytics attribute map whose only entry, set in the constructor, records the profile type as
 * Business.
 */
package via.rider.activities;

import java.util.HashMap;

/* package */ class AddProfileBusinessEventMap extends HashMap<String, String> {

    /* package */ final AddProfileActivity activity;

    /* package */ AddProfileBusinessEventMap(AddProfileActivity activity) {
        this.activity = activity;
        put("profile_type", "Business");
    }
}
