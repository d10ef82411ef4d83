/*
 * Gives each repository subclass typed access to one private SharedPreferences file, named by the
 * subclass. It also stores whole objects as JSON through one shared Jackson mapper. Subclasses
 * call the protected getters and setters with their own keys. Writes use apply(), so they reach
 * memory at once and the disk later.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import via.rider.util.Logger;

/** A repository over one SharedPreferences file; objects are kept as JSON. */
public class BaseRepository {

    private static final Logger logger = Logger.forClass(BaseRepository.class);
    /**
     * Unknown JSON fields are ignored, so stored objects still read after their class loses a
     * field.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected final SharedPreferences preferences;

    public BaseRepository(Context context, String name) {
        // The application context is used so that the preferences do not keep the caller's
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    protected void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    protected void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    protected void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Null when nothing is stored or the stored JSON no longer reads as the type. */
    protected <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (Exception e) {
            logger.error("Can't read " + key, e);
            return null;
        }
    }

    protected void saveObject(String key, Object value) {
        try {
            // A null value stores a null string, which SharedPreferences treats as removing the
            // key, so getObject then returns null.
            setString(key, value == null ? null : MAPPER.writeValueAsString(value));
        } catch (Exception e) {
            logger.error("Can't write " + key, e);
        }
    }

    public void drop() {
        // Clears every key in this repository's file only.
        preferences.edit().clear().apply();
    }
}
