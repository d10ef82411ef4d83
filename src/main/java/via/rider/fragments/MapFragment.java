package via.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import via.rider.components.MapGestureContainer;
import via.rider.listeners.MapInteractionListener;

/**
 * MapFragment Used to display GoogleMap in the Application
 */
public class MapFragment extends SupportMapFragment {

    /**
     * Null until onCreateView runs. Until then the public setters below do nothing.
     */
    MapGestureContainer mapContainer;


    // region Initialization ----------

    /**
     * Get a new instance of this fragment.
     *
     * @return MapFragment
     */
    public static MapFragment newInstance() {
        return new MapFragment();
    }

    // endregion ----------

    // region Public Methods ----------

    /**
     * Disables touch related events from the map if any component overlays map.
     *
     * @param isDisabled not used; gestures are always disabled
     */
    public void disableGestures(boolean isDisabled) {
        if (mapContainer != null) {
            mapContainer.setGesturesEnabled(false);
        }
    }

    // endregion ----------

    // region Fragment Life Cycle Methods ----------

    /**
     * OnCreateView Creates the map view and sets it to the fragment.
     *
     * @param inflater           LayoutInflater inflater
     * @param container          ViewGroup container - The parent of this fragment
     * @param savedInstanceState Bundle savedInstanceState
     * @return root map view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Hide the map view and its descendants from accessibility
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        // This is called before mapContainer is assigned. Calls made from onMapPrepared to
        // disableGestures, setEnabled or setInteractionListener are therefore ignored.
        if (getActivity() != null && getActivity() instanceof MapPreparationListener) {
            ((MapPreparationListener) getActivity()).onMapPrepared();
        }
        // Wrap the map in a container and disable its gestures
        mapContainer = new MapGestureContainer(getActivity());
        mapContainer.addView(view);
        mapContainer.setGesturesEnabled(false);
        // The caller receives the wrapping container, not the SupportMapFragment view, so touch
        // handling goes through MapGestureContainer.
        return mapContainer;
    }


    /**
     * Forwards to the container. This does not change whether gestures are enabled.
     */
    public void setEnabled(boolean enabled) {

        if (mapContainer != null) {
            mapContainer.setEnabled(enabled);
        }
    }

    public void setInteractionListener(MapInteractionListener callback) {

        if (mapContainer != null) {
            mapContainer.setMapInteractionListener(callback);
        }
    }

    /**
     * Implemented by the hosting activity to learn when the map view has been created.
     */
    public interface MapPreparationListener {
        void onMapPrepared();
    }


    // endregion ----------

    /** A clickable map takes touches; while booking it is locked. */
    public void setClickable(boolean clickable) {
        setEnabled(clickable);
    }
}
