/*
 * Keeps one flag in a private preferences file, read and written through a lazily made
 * process-wide instance.
 */
package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;

import via.rider.ViaRiderApplication;

/** Whether the battery saving prompt was shown already; kept across runs, so it shows once. */
public final class BatteryPromptPreferences {
    private static final String KEY_PROMPT_SHOWN = "prompt_shown";
    private static BatteryPromptPreferences instance;
    private final SharedPreferences preferences;

    private BatteryPromptPreferences(Context context) {
        preferences = context.getSharedPreferences("battery_prompt", Context.MODE_PRIVATE);
    }

    public static synchronized BatteryPromptPreferences getInstance() {
        if (instance == null) {
            // Built from the application context, so the lasting instance holds no screen alive.
            instance = new BatteryPromptPreferences(ViaRiderApplication.getInstance());
        }
        return instance;
    }

    public boolean wasPromptShown() {
        // False until setPromptShown(true) has been saved, so a fresh install shows the prompt.
        return preferences.getBoolean(KEY_PROMPT_SHOWN, false);
    }

    public void setPromptShown(boolean shown) {
        // apply() saves in the background, and wasPromptShown sees the new value at once.
        preferences.edit().putBoolean(KEY_PROMPT_SHOWN, shown).apply();
    }
}
