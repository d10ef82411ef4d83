package via.rider.repository;

import android.content.Context;

import via.rider.model.UserPhoto;

/** The path of each rider's profile photo, by rider id. */
public class UserPhotoRepository extends BaseRepository {

    private static final String PATH_PREFIX = "via.rider.repository.USER_PHOTO.";

    public UserPhotoRepository(Context context) {
        super(context, "via.rider.repository.USER_PHOTO_PREFS");
    }

    /** Replaces the rider's earlier photo. */
    public void add(UserPhoto photo) {
        setString(PATH_PREFIX + photo.getId(), photo.getPath());
    }

    /** Null when the rider has no photo stored. */
    public UserPhoto getUserPhotoById(Long riderId) {
        String path = getString(PATH_PREFIX + riderId, null);
        return path == null ? null : new UserPhoto(riderId, path);
    }

    public void deletePhoto(Long riderId) {
        preferences.edit().remove(PATH_PREFIX + riderId).apply();
    }
}
