/*
 * Needs a config extra holding heading, pitch, zoom, position, address and ride id; without it the
 * screen finishes at once. The panorama fragment is added, and once it is ready it gets a change
 * listener carrying a camera built from the stored bearing and the config, and then the position.
 * onResume starts StreetViewHeartBeatRunnable, which calls sendHeartBeat and reposts itself on
 * heartBeatHandler. onPause and handleAuthError clear that handler. sendHeartBeat asks
 * BackgroundExecutor for a location through StreetViewLocationListener.
 */
package via.rider.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;
import via.rider.util.BackgroundExecutor;
import via.rider.util.Logger;
import via.rider.util.Optional;
import viavan.rider.R;

/**
 * Street view of the ride's pickup, turned to the bearing of the config extra. While it is open a
 * heartbeat goes out every 3 s; the screen closes once the ride is no longer waiting for pickup.
 */
public class StreetViewActivity extends ViaRiderActivity {

    static final Logger logger = Logger.forClass(StreetViewActivity.class);

    /**
     * Replaced on each heartbeat run, so only the newest handler holds the pending post, and that
     * one is cleared on pause.
     */
    Handler heartBeatHandler;
    float bearing;
    View loadingView;
    TextView pickupAddressText;
    Long rideId;

    private final Runnable heartBeat = new StreetViewHeartBeatRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        loadingView = findViewById(R.id.pbStreetViewLoading);
        pickupAddressText = findViewById(R.id.tvStreetViewAddress);
        OpenStreetViewEvent config = getIntent().getParcelableExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG");
        // Without a config there is nothing to show, so the screen finishes before the panorama or
        // the fields are set up.
        if (config == null) {
            finish();
            return;
        }
        bearing = config.getHeading();
        rideId = config.getRideId();
        pickupAddressText.setText(config.getAddress());
        SupportStreetViewPanoramaFragment fragment = SupportStreetViewPanoramaFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.flStreetViewPanorama, fragment).commit();
        // The panorama is delivered later through this callback, so the camera and the position
        // are applied only in showPanorama.
        fragment.getStreetViewPanoramaAsync(panorama -> showPanorama(panorama, config));
    }

    private void showPanorama(StreetViewPanorama panorama, OpenStreetViewEvent config) {
        StreetViewPanoramaCamera camera = new StreetViewPanoramaCamera.Builder()
                .bearing(bearing).tilt(config.getPitch()).zoom(config.getZoom()).build();
        // The listener is attached before setPosition, so the change caused by setting the
        // position reaches it together with the camera.
        panorama.setOnStreetViewPanoramaChangeListener(new StreetViewChangeListener(this, panorama, camera));
        panorama.setPosition(config.getPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a new chain at once; pause has already cleared the old one, so only
        // one chain is posted.
        heartBeat.run();
    }

    @Override
    protected void onPause() {
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /** Sends a heartbeat with the current location. */
    void sendHeartBeat() {
        // No heartbeat is sent here directly; a location is requested and
        // StreetViewLocationListener receives it.
        BackgroundExecutor.getInstance().requestLocation(new StreetViewLocationListener(this));
    }

    /** Runs the callback with the stored credentials; without any, nothing is sent. */
    void read1(ResultCallback<Credentials> callback) {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        // With no credentials the callback is never invoked, so the caller gets neither a result
        // nor an error.
        if (credentials.isPresent()) {
            callback.onResult(credentials.get());
        }
    }

    /** The session was refused: the heartbeats stop. */
    void handleAuthError() {
        // Only pending posts are cleared; a heartbeat already under way is not stopped, and the
        // next onResume starts the loop again.
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }
}
