/*
 * Keys each stored UserHelpInfo by the decimal string of a rider id, so rider 7 is kept under the
 * key 7 and a new save for that id replaces the old one.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.model.UserHelpInfo;

/** UserHelpInfo per rider id. */
public class UserHelpInfoRepository extends BaseRepository {

    public UserHelpInfoRepository(Context context) {
        super(context, "via.rider.repository.USER_HELP_INFO_PREFS");
    }

    /** Null when none was stored for the rider. */
    public UserHelpInfo getUserHelpInfoById(long userId) {
        return getObject(String.valueOf(userId), UserHelpInfo.class);
    }

    public void add(UserHelpInfo info) {
        // add takes the key from the object's own user id, while updateUserHelpInfo uses the id
        // passed in, so the two can write to different entries.
        saveObject(String.valueOf(info.getUserId()), info);
    }

    public void updateUserHelpInfo(long userId, UserHelpInfo info) {
        saveObject(String.valueOf(userId), info);
    }
}
