/*
 * A Toolbar subclass with nothing of its own; both constructors pass straight to Toolbar, for code
 * and for XML inflation.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/** The map screen's top bar. */
public class MapToolbar extends Toolbar {

    public MapToolbar(Context context) {
        super(context);
    }

    public MapToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
