package via.rider.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import viavan.rider.R;

public class LayoutDirectionUtils {

    /**
     * The RTL value is returned only when the app's bool_rtl_enabled resource is true and the
     * configuration is RTL. In every other case the LTR value is used.
     */
    public static <Type> Type pickByLayoutDirection(Context context, DirectionalValue<Type> directionalValue) {
        Resources res = context.getApplicationContext().getResources();

        int layoutDirection = res.getConfiguration().getLayoutDirection();
        boolean rtlEnabled = res.getBoolean(R.bool.bool_rtl_enabled);

        if (rtlEnabled && layoutDirection == View.LAYOUT_DIRECTION_RTL)
            return directionalValue.getRtlValue();
        else
            return directionalValue.getLtrValue();
    }

    public interface DirectionalValue<Type> {

        Type getLtrValue();

        Type getRtlValue();
    }
}
