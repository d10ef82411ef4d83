package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.Map;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.enums.SupportActionType;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.GetShareConfigurationRequest;
import via.rider.frontend.request.SupportActionDetailsRequest;
import via.rider.frontend.request.SupportActionsListRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.SupportActionsListResponse;
import via.rider.managers.RideApi;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.EmailSender;
import via.rider.util.NetworkUtils;
import viavan.rider.R;

/**
 * Base of the support screens: the support actions of the rider (and ride), the action screen an
 * action opens, the support mail, and the analytics of the incidents (origin, ride, status).
 */
public abstract class BaseSupportActivity extends BaseToolbarActivity {

    private static final int SUPPORT_ACTION_REQUEST = 31;

    /** The ride's details at the last heartbeat when the screen was opened in a ride; null otherwise. */
    @Nullable
    RideDetails rideDetails;

    /** The settings key of the toolbar's title (see ToolbarTitles). */
    protected abstract String getToolbarTitleKey();

    /** The ride the screen is about; null for none. */
    @Nullable
    protected abstract Long getRideIdOrNull();

    public abstract void setProgressVisible(boolean visible);

    /** Called when an action screen closes; true when it ran a server action. */
    protected void onSupportActionExecuted(boolean actionExecuted) {
    }

    @Override
    protected String getTitleText() {
        return getToolbarTitleKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeartBeatResponse heartbeat = RideApi.getInstance().getLastHeartBeatResponse();
        rideDetails = isStartedInRide() && heartbeat != null ? heartbeat.getCurrentRideDetails() : null;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new CloseHandler(this));
        }
    }

    final String getIncidentOrigin() {
        String incidentOrigin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        return TextUtils.isEmpty(incidentOrigin) ? "support_center" : incidentOrigin;
    }

    /** Where the screen was opened from ("in-ride", the menu, ...); "NULL" when not given. */
    final String getOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN");
        return TextUtils.isEmpty(origin) ? "NULL" : origin;
    }

    final String getRideIdText() {
        Long rideId = getRideIdOrNull();
        if (rideId == null && hasRideDetails()) {
            rideId = rideDetails.getRideId();
        }
        return rideId != null ? String.valueOf(rideId) : "NULL";
    }

    final boolean hasRideDetails() {
        return rideDetails != null;
    }

    final String getRideStatus() {
        RideStatus status = rideDetails != null ? rideDetails.getRideStatus() : null;
        return status != null ? status.name() : "NULL";
    }

    /** The screen is shown: one impression with the ride and its status. */
    protected void onSupportViewsReady() {
        Analytics.logEventWithAttributes("support_center_impression", MParticle.EventType.Navigation, new RideStatusEventMap(this));
    }

    protected void trackSupportInteraction(String incidentType) {
        Analytics.logEventWithAttributes("support_center_incident_click", MParticle.EventType.Navigation, new IncidentEventMap(this, incidentType));
    }

    /** Lists the support actions the server offers for the rider (and the ride, when given). */
    protected void fetchSupportActions(Credentials credentials, @Nullable Long rideId,
                                       ResponseListener<SupportActionsListResponse> listener, ErrorListener errorListener) {
        new SupportActionsListRequest(credentials, getCityId(), getClientDetails(), "1", rideId, listener, errorListener).send();
    }

    /**
     * A mail action opens the mail app at once; any other action's details are fetched and shown
     * on the action screen, whose result comes back to onSupportActionExecuted.
     */
    public void onSupportActionSelected(SupportAction action) {
        if (action.getActionInfo() != null && SupportActionType.ActionTypeEmail.equals(action.getActionInfo().getActionType())) {
            sendSupportEmail(null, null);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this);
            return;
        }
        Credentials credentials = getCredentials();
        if (credentials == null) {
            return;
        }
        trackSupportInteraction(action.getActionId());
        setProgressVisible(true);
        Long rideId = action.getRideId() != null ? action.getRideId() : getRideIdOrNull();
        new SupportActionDetailsRequest(credentials, getCityId(), getClientDetails(), action.getActionId(), rideId, null,
                details -> {
                    setProgressVisible(false);
                    Intent intent = new Intent(this, SupportActionActivity.class)
                            .putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA", action)
                            .putExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA", details)
                            .putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", getIncidentOrigin())
                            .putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", isStartedInRide());
                    startSlideActivityForResult(intent, SUPPORT_ACTION_REQUEST);
                },
                error -> {
                    setProgressVisible(false);
                    showErrorDialog(error, null);
                }).send();
    }

    /**
     * Opens the mail app addressed to the given address (when null, the share configuration's
     * contact address, as the feedback mail takes it), with the rider and app details. The source
     * view, when given, takes no taps until the mail app is asked for.
     */
    protected void sendSupportEmail(@Nullable String email, @Nullable View sourceView) {
        if (sourceView != null) {
            sourceView.setEnabled(false);
        }
        if (TextUtils.isEmpty(email)) {
            new GetShareConfigurationRequest(getCredentials(), getCityId(), getClientDetails(), Collections.singletonList("contact_us_email_address"),
                    response -> sendSupportEmail(supportAddress(response.getShareConfiguration()), sourceView),
                    error -> sendSupportEmail(supportAddress(null), sourceView)).send();
            return;
        }
        EmailSender.sendSupportEmail(credentialsRepository.getCredentials(), email, getFeedbackContext(), intent -> {
            if (sourceView != null) {
                sourceView.setEnabled(true);
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                DialogUtils.showErrorDialog(this, getString(R.string.couldnt_start_email_app));
            }
        }, false);
    }

    /** The configuration's contact address; the app's own when it names none. */
    private String supportAddress(@Nullable Map<String, String> configuration) {
        String address = configuration != null ? configuration.get("contact_us_email_address") : null;
        return TextUtils.isEmpty(address) ? getString(R.string.support_email) : address;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SUPPORT_ACTION_REQUEST) {
            onSupportActionExecuted(data != null && data.getBooleanExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", false));
        }
    }
}
