/*
 * Reads this build's splash settings from the app resources once, when a SplashConfig is built,
 * and keeps them in two immutable holders: one for what the splash shares with the welcome pager
 * and one for the splash alone. The getters then return stored values without touching resources
 * again. The Resources passed in must hold every entry read here, because a missing one fails in
 * the constructor and not later.
 */
package via.rider.data;

import android.content.res.Resources;
import android.content.res.TypedArray;

import viavan.rider.R;

/** The splash look of this build: background, logo sizes and which optional images show. */
public class SplashConfig {

    /**
     * The resource string for the background type must spell one of these constant names exactly,
     * since CommonConfigs maps it with valueOf.
     */
    public enum BackgroundType { TWO_SOLID_COLORS, SOLID_COLOR, GRADIENT, IMAGE }

    /** Background and logo settings shared by the splash and the welcome pager. */
    public static class CommonConfigs {
        /**
         * Start and end colours as given in the resource array; the getters read indexes 0 and 1,
         * so the array needs at least two entries.
         */
        private final String[] colors;
        private final BackgroundType type;
        /**
         * Layout fractions read by index 0 to 4 in the getters below; an entry that cannot be read
         * as a float is stored as 0.
         */
        private final float[] percents;
        /**
         * Three flags in a fixed order (move bottom logos, show top image, show logos), matching
         * the getters' indexes 0, 1 and 2.
         */
        private final boolean[] shows;

        CommonConfigs(Resources res) {
            colors = res.getStringArray(R.array.splash_background_colors);
            // valueOf throws IllegalArgumentException for a name that matches no constant, such as
            // a lower-case "gradient".
            type = BackgroundType.valueOf(res.getString(R.string.splash_background_type));
            TypedArray a = res.obtainTypedArray(R.array.splash_percents);
            percents = new float[a.length()];
            for (int i = 0; i < percents.length; i++) {
                percents[i] = a.getFloat(i, 0f);
            }
            // Recycled only after every float has been copied into percents, so the typed array is
            // not used past this line.
            a.recycle();
            shows = new boolean[]{res.getBoolean(R.bool.splash_move_bottom_logos),
                    res.getBoolean(R.bool.splash_show_top_image), res.getBoolean(R.bool.splash_show_logos)};
        }

        public String getBackgroundStartColor() { return colors[0]; }
        public String getBackgroundEndColor() { return colors[1]; }
        public BackgroundType getBackgroundType() { return type; }
        /**
         * No bounds check is made: a percents array shorter than five entries makes these getters
         * throw ArrayIndexOutOfBoundsException.
         */
        public float getBackgroundGuidelinePercent() { return percents[0]; }
        public float getLogoOfServiceHeightPercent() { return percents[1]; }
        public float getAdditionalBottomLogosBias() { return percents[2]; }
        public float getAdditionalLogosHeightPercent() { return percents[3]; }
        public float getSeparatorHeightPercent() { return percents[4]; }
        public boolean moveAdditionalBottomLogos() { return shows[0]; }
        public boolean showOptionalTopImage() { return shows[1]; }
        public boolean showAdditionalLogos() { return shows[2]; }
    }

    /** Settings of the splash screen alone. */
    public static class SplashConfigs {
        private final boolean separator;
        private final boolean pulsing;

        SplashConfigs(Resources res) {
            separator = res.getBoolean(R.bool.splash_show_separator);
            pulsing = res.getBoolean(R.bool.splash_pulsing);
        }

        public int getLayoutId() { return R.layout.splash_template_layout; }
        public boolean showOptionalSeparator() { return separator; }
        public boolean hasPulsingAnimation() { return pulsing; }
    }

    private final CommonConfigs commonConfigs;
    private final SplashConfigs splashConfigs;

    public SplashConfig(Resources res) {
        commonConfigs = new CommonConfigs(res);
        splashConfigs = new SplashConfigs(res);
    }

    public CommonConfigs getCommonConfigs() { return commonConfigs; }
    public SplashConfigs getSplashConfigs() { return splashConfigs; }
}
