package via.rider.activities;

import android.view.View;
import java.util.ArrayList;

/**
 * The views laid over the map that are hidden together when the screen shows a new state.
 */
class OverlayViewsList extends ArrayList<View> {

    OverlayViewsList(MapActivity activity) {
        add(activity.infoViewsContainer);
    }
}
