package via.rider.controllers.map;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;

/** A part of a map screen that draws on the screen's map. */
public class MapController {
    protected final Activity activity;
    protected final GoogleMap map;

    public MapController(Activity activity, GoogleMap map) {
        this.activity = activity;
        this.map = map;
    }
}
