/*
 * Adds nothing to Toolbar: each constructor passes straight to Toolbar's, so the view can be made
 * in code or in a layout.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/** The map screen's top bar. */
public class ToolbarView extends Toolbar {

    public ToolbarView(Context context) {
        super(context);
    }

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
