package via.rider.controllers.map;

import android.app.Activity;
import via.rider.fragments.MapFragment;

/** The camera controller the screen makes once the map is ready, over the map fragment. */
public class MapCameraListener extends RideProposalController {
    public MapCameraListener(Activity activity, MapFragment mapFragment) {
        super(activity, null);
    }
}
