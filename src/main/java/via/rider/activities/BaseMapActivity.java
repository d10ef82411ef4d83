package via.rider.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.fragments.MapFragment;
import via.rider.interfaces.SearchView;
import via.rider.listeners.ResultCallback;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.Logger;

/**
 * Base of the map screens: the Google API client, the map and its location source, the service
 * area polygons and the map callbacks that subclasses extend (each calls super).
 */
public abstract class BaseMapActivity extends BaseActivity implements MapFragment.MapPreparationListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final Logger LOG = Logger.forClass(BaseMapActivity.class);

    /** Receives the service area polygons once they are loaded. */
    public interface PolygonCallback {
        void onPolygonsReceived(List<ServicePolygon> polygons);
    }

    protected GoogleApiClient googleApiClient;
    protected GoogleMap googleMap;
    protected FavoritesAddressRepository favoritesAddressRepository;
    /** The places searched before, which the search bar suggests. */
    protected final SearchView.History historyRepository = SearchView.History.INSTANCE;

    /** Set while the map's location layer is active (see {@link MapLocationSource}). */
    LocationSource.OnLocationChangedListener locationChangedListener;
    Object locationRequestHandle;
    /** Passes the last known location to the map's location layer. */
    final Runnable locationRunnable = () -> {
        Location location = BackgroundExecutor.getInstance().getLastLocation();
        if (location != null && locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }
    };
    /** Callers waiting for the polygons; answered and cleared when they arrive. */
    final List<PolygonCallback> pendingPolygonCallbacks = new ArrayList<>();

    private final List<Runnable> pendingMapActions = new ArrayList<>();
    private List<ServicePolygon> servicePolygons = new ArrayList<>();
    private boolean mapLoaded;
    private int mapState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesAddressRepository = FavoritesAddressRepository.getInstance();
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
        onApiClientConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOG.debug("GoogleApiClient: connection suspended, cause " + cause);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        onApiClientConnectionFailed(connectionResult);
    }

    /** The map view is created: the map is requested. */
    @Override
    public void onMapPrepared() {
        getMapFragment().getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        map.setOnMapLoadedCallback(this);
        map.setLocationSource(new MapLocationSource(this));
        setupMap();
    }

    /** Runs the actions that waited for the map. */
    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        List<Runnable> actions = new ArrayList<>(pendingMapActions);
        pendingMapActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    /** Runs the action now when the map is loaded, otherwise once it is. */
    protected void runWhenMapReady(Runnable action) {
        if (mapLoaded) {
            action.run();
        } else {
            pendingMapActions.add(action);
        }
    }

    protected boolean isMapReady() {
        return mapLoaded;
    }

    /** Sets up the map once it is ready; subclasses add their listeners. */
    protected void setupMap() {
        googleMap.setOnCameraIdleListener(this::onCameraIdle);
        googleMap.setOnCameraMoveListener(() -> onCameraChanged(googleMap.getCameraPosition()));
        googleMap.setOnMarkerClickListener(marker -> {
            onMarkerSelected(marker.getPosition(), marker.getId(), marker.getTitle());
            return true;
        });
    }

    protected void onCameraIdle() {
        onCameraPositionChanged(googleMap.getCameraPosition());
    }

    public void onCameraChanged(@NonNull CameraPosition cameraPosition) {
    }

    protected void onCameraPositionChanged(CameraPosition position) {
    }

    public void onMapMoveStarted(boolean isCancelable) {
    }

    public void onMapTouch(float x, float y) {
    }

    public void onAddressesCleared() {
    }

    public void refreshMapState() {
    }

    protected void updateMarkersState(boolean enabled) {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    protected void onInternetConnected() {
        LOG.debug("onInternetConnected");
    }

    /** Retried from the no-connection dialog: with a connection, the address search starts again. */
    protected void onConnectionRetry(boolean openSearch) {
        if (openSearch && isNetworkAvailable()) {
            onInternetConnected();
        }
    }

    /** Puts the pickup position (in E6 degrees) and the ride position on an intent for the next screen. */
    protected void prepareIntent(Intent intent, int pickupLat, int pickupLng, int fromGroupRidePosition) {
        intent.putExtra("via.rider.activities.BaseMapActivity.EXTRA_PICKUP_LAT", pickupLat);
        intent.putExtra("via.rider.activities.BaseMapActivity.EXTRA_PICKUP_LNG", pickupLng);
        intent.putExtra("via.rider.activities.BaseMapActivity.EXTRA_GROUP_RIDE_POSITION", fromGroupRidePosition);
    }

    public int getMapState() {
        return mapState;
    }

    public void applyMapState(int state) {
        mapState = state;
        refreshMapState();
    }

    public CityInfo getCityInfo() {
        return getCity();
    }

    public MapFragment getMapFragment() {
        return (MapFragment) getSupportFragmentManager().findFragmentById(getMapViewId());
    }

    public void onServiceAreaLoaded(ServiceAreaResponse response) {
        servicePolygons = response.getPolygonList() == null ? new ArrayList<>() : response.getPolygonList();
    }

    /** Answers now when the polygons are loaded, otherwise once they are. */
    protected void getServicePolygons(PolygonCallback callback) {
        if (servicePolygons.isEmpty()) {
            pendingPolygonCallbacks.add(callback);
        } else {
            callback.onPolygonsReceived(servicePolygons);
        }
    }

    /** The service area: all loaded polygons; before they are loaded it holds every position. */
    public ServiceArea getServiceArea() {
        return new ServiceArea(servicePolygons);
    }

    /** The polygons of the service area, tested with their points in order. */
    public static final class ServiceArea {
        private final List<ServicePolygon> polygons;

        ServiceArea(List<ServicePolygon> polygons) {
            this.polygons = polygons;
        }

        public boolean contains(LatLng position) {
            if (polygons.isEmpty()) {
                return true;
            }
            for (ServicePolygon polygon : polygons) {
                if (PolyUtil.containsLocation(position, polygon.getGoogleTypLatLngList(), true)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Runs the action with the stored credentials; without any, the app goes back to its start (see getCredentials). */
    protected void withCredentials(ResultCallback<Credentials> action) {
        Credentials credentials = getCredentials();
        if (credentials != null) {
            action.onResult(credentials);
        }
    }

    protected Credentials getRider() {
        return getCredentials();
    }

    protected Credentials getWhoAmI() {
        return getCredentials();
    }

    /** The rider's id, or null without stored credentials. */
    protected Long getRiderId() {
        Credentials credentials = getCredentials();
        return credentials == null ? null : credentials.getId();
    }

    protected AddressLookup getAddressLookup() {
        return getGeocoder();
    }

    protected Long getCurrentCityId() {
        return getCityId();
    }

    protected String getVersion() {
        return DeviceInfoFactory.getVersionName(this);
    }

    protected Location getLastLocation() {
        return BackgroundExecutor.getInstance().getLastLocation();
    }

    /** True while the screen is resumed. */
    protected boolean isInForeground() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** The height of the map view, 0 before it is laid out. */
    protected int getMapHeight() {
        MapFragment fragment = getMapFragment();
        return fragment == null || fragment.getView() == null ? 0 : fragment.getView().getHeight();
    }

    /** The id of the polygon, or null for none. */
    protected Long getServiceAreaId(@Nullable ServicePolygon polygon) {
        return polygon == null ? null : polygon.getId();
    }

    protected Long getPolygonId(@Nullable ServicePolygon polygon) {
        return getServiceAreaId(polygon);
    }

    /** The loaded service polygon that holds the position, or null. */
    @Nullable
    protected ServicePolygon findServicePolygon(LatLng position) {
        for (ServicePolygon polygon : servicePolygons) {
            if (PolyUtil.containsLocation(position, polygon.getGoogleTypLatLngList(), true)) {
                return polygon;
            }
        }
        return null;
    }

    protected void startActivityAnimated(Intent intent) {
        startSlideActivity(intent);
    }

    protected void logEvent(String eventName, Map<String, String> attributes) {
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Other, attributes);
    }

    protected void trackEvent(String eventName, HashMap<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    protected void trackAnalyticsEvent(String eventName, Map<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    protected void trackSupportEvent(String eventName, Map<String, String> attributes) {
        logEvent(eventName, attributes);
    }

    protected void logAnalyticsEvent(String eventName) {
        Analytics.logEvent(eventName);
    }

    protected abstract String getCurrentAddress();

    protected abstract void onPauseCleanup();

    protected abstract void refreshBottomButtons();

    protected abstract void setAddressByLocation(LatLng latLng);

    protected abstract void onMarkerSelected(LatLng latLng, String keyMarketId, String label);

    public abstract int getLayoutId();

    public abstract int getMenuId();

    public abstract int getMapViewId();

    /** The screen's layout is the one its map screen names. */
    @Override
    public int getLayoutResId() {
        return getLayoutId();
    }

    /** The map's camera and route controller. */
    public abstract via.rider.controllers.map.RideProposalController getMapController();
}
