package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The map screen's panel for drop-off places suggested for the ride. */
public class DropoffSuggestionsView extends LinearLayout {

    public DropoffSuggestionsView(Context context) {
        super(context);
    }

    public DropoffSuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
