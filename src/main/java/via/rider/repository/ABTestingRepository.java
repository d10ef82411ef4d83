/*
 * Stores A/B test variables in a preferences file of their own, with one key per variable name and
 * typed setters and getters for string, integer and boolean values.
 */
package via.rider.repository;

import android.content.Context;

import java.util.Map;

/** The A/B variables Leanplum delivered, kept under their variable names. */
public class ABTestingRepository extends BaseRepository {

    public ABTestingRepository(Context context) {
        super(context, "via.rider.repository.AB_TESTING_PREFS");
    }

    public void setABStringVariable(String name, String value) {
        setString(name, value);
    }

    public String getABStringVariable(String name) {
        return getString(name, null);
    }

    public void setABIntegerVariable(String name, Integer value) {
        preferences.edit().putInt(name, value).apply();
    }

    public Integer getABIntegerVariable(String name, Integer defValue) {
        // getInt cannot report a missing key, so contains() decides the result: a stored value is
        // returned, else defValue, which may be null. The 0 passed to getInt is never returned.
        return preferences.contains(name) ? Integer.valueOf(preferences.getInt(name, 0)) : defValue;
    }

    public void setABBooleanVariable(String name, Boolean value) {
        setBoolean(name, value);
    }

    public boolean isABBooleanEnabled(String name) {
        return isABBooleanEnabled(name, false);
    }

    public boolean isABBooleanEnabled(String name, boolean defValue) {
        return getBoolean(name, defValue);
    }

    public Map<String, ?> getABValuesMap() {
        // Android's map from getAll must not be modified by callers.
        return preferences.getAll();
    }
}
