/*
 * A one-entry string map preset with profile_type set to Business; the owner reference is only
 * stored.
 */
package via.rider.activities;

import java.util.HashMap;

class ProfileTypeMap extends HashMap<String, String> {
    final EditProfileActivity activity;

    ProfileTypeMap(EditProfileActivity owner) {
        activity = owner;
        put("profile_type", "Business");
    }
}
