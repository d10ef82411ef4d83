/*
 * Compares a fingerprint of the phone update request, city id and AppsFlyer id with the one saved
 * last; after saveUserInfo stores it, isUserInfoChanged stays false until any of the three parts
 * differs.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.entity.rider.PhoneUpdateRequest;

/** The rider's details last sent to analytics, so they are sent again only when they change. */
public class UserInfoRepository extends BaseRepository {

    private static final String INFO = "via.rider.repository.USER_INFO";

    public UserInfoRepository(Context context) {
        super(context, "via.rider.repository.USER_INFO_PREFS");
    }

    /**
     * Joins the request's JSON with the two ids, separated by a bar, so city 5 and id abc end in 5
     * and abc; a null id prints as null, and a serialization failure gives null.
     */
    private static String fingerprint(PhoneUpdateRequest info, Long cityId, String appsFlyerId) {
        try {
            return MAPPER.writeValueAsString(info) + '|' + cityId + '|' + appsFlyerId;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isUserInfoChanged(PhoneUpdateRequest info, Long cityId, String appsFlyerId) {
        String stored = getString(INFO, null);
        // Nothing stored counts as changed; a null fingerprint never equals the stored string, so
        // it also reads as changed.
        return stored == null || !stored.equals(fingerprint(info, cityId, appsFlyerId));
    }

    public void saveUserInfo(PhoneUpdateRequest info, Long cityId, String appsFlyerId) {
        setString(INFO, fingerprint(info, cityId, appsFlyerId));
    }
}
