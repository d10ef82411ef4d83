/*
 * Shows the public-transport timetable for one stored point of interest and returns the rider's
 * choice to the caller. onCreate finds the POI from the "poi_id" extra or from saved state and
 * sets the start time, finishing at once if no POI is found. Every onResume then reloads the
 * timetable from timetableFromTimestamp. Picking a ride returns its start and end times, a manual
 * time choice returns none, and both return the POI's walking time. Each load is reported to
 * EventTracker, whether it succeeds or fails.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.analytics.EventTracker;
import via.rider.components.pubtrans.PublicTransportLineSelectionView;
import via.rider.events.navigation.publictransport.PublicTransportManualSelectTimeEvent;
import via.rider.events.navigation.publictransport.PublicTransportSelectDepartureTimeEvent;
import via.rider.events.navigation.publictransport.PublicTransportTimetableImpressionEvent;
import via.rider.events.navigation.publictransport.PublicTransportUpdateScheduleEvent;
import via.rider.frontend.entity.ride.TimetableItem;
import via.rider.frontend.request.PublicTransportTimetableRequest;
import via.rider.frontend.request2.PublicTransitRequest;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;

import viavan.rider.R;

public class PublicTransportTimetableActivity extends BaseToolbarActivity {

    protected static final Logger LOG = Logger.getLogger(PublicTransportTimetableActivity.class);
    private PublicTransportLineSelectionView lineSelectionView;
    private String poiId;
    private PoiEntity poi;
    Long timetableFromTimestamp;
    Long timetableToTimestamp;

    /**
     * Shows the start time and a loading state first. It then sends the POI's id, API location,
     * start time and walking time, narrowed to int.
     */
    final void loadTimetable() {
        this.lineSelectionView.setTime(this.timetableFromTimestamp);
        this.lineSelectionView.showLoading();
        new PublicTransportTimetableRequest(new PublicTransitRequest(getCredentials(), getCityId(), getGeocoder(), this.poiId, LocationUtils.toApiLocation(this.poi.getLocation()), this.timetableFromTimestamp, (int) this.poi.getWalkingTimeToWlp()), timetableResponse -> {
            this.lineSelectionView.showTimetable(timetableResponse, this.timetableFromTimestamp);
            EventTracker.track(new PublicTransportTimetableImpressionEvent(timetableResponse, this.poi.getDescription(), this.timetableFromTimestamp, true, null));
            // A schedule-update event is sent only when an end timestamp is set and differs from
            // the start. For example, from 1000 and to 1000 sends none, while to 2000 sends one.
            if (!(this.timetableToTimestamp == null || this.timetableToTimestamp.longValue() == this.timetableFromTimestamp.longValue())) {
                EventTracker.track(new PublicTransportUpdateScheduleEvent(this.poi.getDescription(), this.timetableToTimestamp, this.timetableFromTimestamp, true, null));
            }
        }, error -> showErrorDialog(error, (dialog, which) -> {
            EventTracker.track(new PublicTransportTimetableImpressionEvent(null, this.poi.getDescription(), this.timetableFromTimestamp, false, error.getFrontendError()));
            if (!(this.timetableToTimestamp == null || this.timetableToTimestamp.longValue() == this.timetableFromTimestamp.longValue())) {
                EventTracker.track(new PublicTransportUpdateScheduleEvent(this.poi.getDescription(), this.timetableToTimestamp, this.timetableFromTimestamp, false, error.getFrontendError()));
            }
            finish();
        })).send();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lineSelectionView = findViewById(R.id.view_timetable);
        this.lineSelectionView.setDateTimeListener(new PublicTransportLineSelectionListener(this));
        this.lineSelectionView.setRideSelectionListeners(item -> onRideChosen(item), view -> onTimetableClicked(view));
        // A fresh start uses the current time; a recreated activity restores the time and POI id
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.timetableFromTimestamp = System.currentTimeMillis();
            Intent intent = getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    this.poiId = extras.getString("poi_id", null);
                }
            }
        } else {
            this.timetableFromTimestamp = Long.valueOf(savedInstanceState.getLong("timetable_from_timestamp"));
            this.poiId = savedInstanceState.getString("poi_id", null);
        }
        if (this.poiId != null) {
            // The POI is looked up by id in a new PoiRepository; with no id, poi stays null.
            this.poi = new PoiRepository().getPoiById(this.poiId);
        }
        // Finishing here in onCreate means onResume, and so loadTimetable, does not run without a
        // POI.
        if (this.poi == null) {
            LOG.error("PoiEntity is null, finishing PublicTransportTimetableActivity");
            finish();
            return;
        }
        this.lineSelectionView.setTitle(this.poi.getDescription());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen reloads the timetable.
        loadTimetable();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the start time and POI id that onCreate restores.
        savedInstanceState.putLong("timetable_from_timestamp", this.timetableFromTimestamp.longValue());
        savedInstanceState.putString("poi_id", this.poiId);
    }

    /**
     * The launch intent carries only the POI's id; the activity looks the POI up again itself.
     */
    public static Intent createIntent(Context context, PoiEntity poiEntity) {
        Intent intent = new Intent(context, PublicTransportTimetableActivity.class);
        intent.putExtra("poi_id", poiEntity.getPoiId());
        return intent;
    }

    private void onTimetableClicked(View view) {
        EventTracker.track(new PublicTransportManualSelectTimeEvent(this.poi.getDescription(), this.timetableFromTimestamp));
        // A manual time choice finishes with no ride, so only the walking time is returned.
        finishWithRide((TimetableItem) null);
    }

    private void finishWithRide(@Nullable TimetableItem ride) {
        Intent intent = new Intent();
        // Ride times, in milliseconds, are added only for a chosen ride. The walking time is
        // always included, and the result code is -1 (RESULT_OK).
        if (ride != null) {
            intent.putExtra("public_transport_ride_timestamp", ride.getFromTimestampInMillis());
            intent.putExtra("public_transport_ride_end_timestamp", ride.getToTimestampInMillis());
        }
        intent.putExtra("walking_time_to_wlp", this.poi.getWalkingTimeToWlp());
        setResult(-1, intent);
        finish();
    }

    private void onRideChosen(TimetableItem ride) {
        EventTracker.track(new PublicTransportSelectDepartureTimeEvent(this.poi.getDescription(), this.timetableFromTimestamp, ride.getFromTimestampInMillis(), ride.getToTimestampInMillis(), ride.getFooter()));
        finishWithRide(ride);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_public_transport_timetable;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar_public_transport_timetable;
    }
}
