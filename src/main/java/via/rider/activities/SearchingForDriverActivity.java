/*
 * Screen shown after a proposal is booked, kept open until a heartbeat reports the ride past
 * SEARCHING_FOR_DRIVER. onCreate reads the proposal id, supplier and display lines from the
 * intent, and onResume starts the heartbeat runnable unless the intent turns it off. onPause
 * clears heartBeatHandler. Each heartbeat response goes to onHeartBeat, which may end the screen
 * through finishWith with the response or with the no-driver message. Cancelling also ends the
 * screen through finishWith.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.managers.RideApi;
import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * Waits for a driver to take the booked proposal: it shows the booking's pickup, ETA and cost and
 * sends a heartbeat every 3 s. Once the ride is accepted the screen returns the heartbeat to the
 * map; when no driver is available it returns that message; the rider may cancel when allowed.
 */
public class SearchingForDriverActivity extends ViaRiderActivity {

    static final Logger LOGGER = Logger.forClass(SearchingForDriverActivity.class);
    static final String EXTRA_HEARTBEAT = "heartBeat";

    /**
     * Null until assigned elsewhere; every use here checks for null before clearing its queue.
     */
    Handler heartBeatHandler;
    private final Runnable heartBeat = new HeartBeatRunnable(this);
    private Long proposalId;
    private RideSupplier rideSupplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_for_driver);
        Intent intent = getIntent();
        // Read as a serializable Long, so a missing extra leaves it null and each heartbeat is
        // sent with a null proposal id.
        proposalId = (Long) intent.getSerializableExtra("proposalId");
        rideSupplier = (RideSupplier) intent.getSerializableExtra("rideSupplier");
        showLine(R.id.tvSearchingPickup, intent.getStringExtra("bookingPickupHeader"), intent.getStringExtra("pickupLocation"));
        showLine(R.id.tvSearchingEta, intent.getStringExtra("bookingEtaHeader"), intent.getStringExtra("etaDescription"));
        showLine(R.id.tvSearchingCost, intent.getStringExtra("bookingCostHeader"), intent.getStringExtra("rideCost"));
        View cancel = findViewById(R.id.btnSearchingCancel);
        // The extra defaults to false, so the cancel button is hidden unless the caller allows it.
        cancel.setVisibility(intent.getBooleanExtra("canCancelRide", false) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> cancelRide());
    }

    private void showLine(int viewId, String header, String value) {
        TextView view = findViewById(viewId);
        // Joins header and value with one space and drops whichever is null: header "Pickup" and
        // value "Main St" give "Pickup Main St", a null header gives just the value, and both null
        // give an empty string.
        view.setText(header == null ? (value == null ? "" : value) : header + (value == null ? "" : " " + value));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra defaults to true, so heartbeats start on every resume unless the caller sets
        // it false.
        if (getIntent().getBooleanExtra("start_sending_heartbeat", true)) {
            heartBeat.run();
        }
    }

    @Override
    protected void onPause() {
        // A null token removes every pending callback and message on the handler, which stops
        // queued heartbeats while the screen is paused.
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /** One heartbeat with the last known location. */
    void sendHeartBeat() {
        // Without stored credentials this call sends nothing and reports nothing.
        if (!credentialsRepository.hasCredentials()) {
            return;
        }
        // Uses the last cached location from BackgroundExecutor instead of requesting a new one; a
        // failed heartbeat is only logged and does not end the screen.
        RideApi.getInstance().sendHeartBeat(this, credentialsRepository.getCredentials().get(), true, getCityId(),
                BackgroundExecutor.getInstance().getLastLocation(), proposalId, true,
                new FailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                this::onHeartBeat, error -> LOGGER.log("heartbeat failed: " + error.getMessage()));
    }

    /** An accepted ride goes back to the map; no available driver goes back with the message. */
    void onHeartBeat(HeartBeatResponse response) {
        // A response arriving after finish has begun is dropped, so a late heartbeat does not set
        // a second result.
        if (isFinishing()) {
            return;
        }
        RideDetails ride = response.getCurrentRideDetails();
        // Any known status other than SEARCHING_FOR_DRIVER ends the wait: the whole response goes
        // back, the response's supplier is preferred over the one this screen received, and
        // showBoardingPass is true only for ACCEPTED.
        if (ride != null && ride.getRideStatus() != null && ride.getRideStatus() != RideStatus.SEARCHING_FOR_DRIVER) {
            Intent data = new Intent();
            data.putExtra(EXTRA_HEARTBEAT, response);
            data.putExtra("rideSupplier", response.getRideSupplier() != null ? response.getRideSupplier() : rideSupplier);
            data.putExtra("showBoardingPass", ride.getRideStatus() == RideStatus.ACCEPTED);
            finishWith(RESULT_OK, data);
        } else if (response.getPendingRideStatus() == RideStatus.NO_AVAILABLE_DRIVER) {
            Intent data = new Intent();
            data.putExtra("gotFTTGError", true);
            data.putExtra("noAvailableDriverMessage", response.getNoAvailableDriverMessage());
            finishWith(RESULT_CANCELED, data);
        }
    }

    /** Cancels the stored ride (if one was made) and goes back to the proposals. */
    private void cancelRide() {
        // With no stored ride id or no credentials there is nothing to cancel on the backend, so
        // the screen just returns RESULT_CANCELED.
        Long rideId = rideRepository.getRideId().orElse(null);
        if (rideId == null || !credentialsRepository.hasCredentials()) {
            finishWith(RESULT_CANCELED, new Intent());
            return;
        }
        // On success the screen returns RESULT_CANCELED; on error the error dialog is shown and
        // the screen stays open.
        new CancelRideRequest(credentialsRepository.getCredentials().get(), getGeocoder(), rideId, getCityId(), rideSupplier,
                response -> finishWith(RESULT_CANCELED, new Intent()),
                error -> showErrorDialog(error, null)).send();
    }

    /**
     * Clears queued heartbeats before setting the result, so no queued beat runs afterwards; a
     * response already in flight is dropped by the isFinishing check in onHeartBeat.
     */
    private void finishWith(int resultCode, Intent data) {
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
        setResult(resultCode, data);
        finish();
    }
}
