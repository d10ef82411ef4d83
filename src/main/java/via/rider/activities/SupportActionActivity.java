/*
 * Shows one support issue picked in the support center and runs the action attached to it.
 * onCreate reads a SupportAction and a SupportActionDetails from the launching intent. If either
 * is missing, the activity finishes at once with a false result; otherwise it logs an impression
 * and fills the title, sub-text, button and the optional ride card. Tapping the button dispatches
 * on the details' action type to a phone call, an email, a web page or a server request. On the
 * server path the response appears in a dialog whose button finishes with a true result. Analytics
 * events carry the action id and a ride id taken from the ride summary or the current ride.
 */
package via.rider.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.support.enums.icons.SupportIcon;
import via.rider.frontend.entity.support.enums.icons.SupportIconSet;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.SupportActionRequest;
import via.rider.frontend.response.SupportActionDetails;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.NetworkUtils;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;
import via.rider.util.Analytics;
import via.rider.util.EmailSender;

import viavan.rider.R;

public class SupportActionActivity extends BaseToolbarActivity implements View.OnClickListener {

    private static final Logger logger = Logger.create(SupportActionActivity.class);

    /**
     * Set as a side effect of getOriginalAction during onCreate; the click handlers and tracking
     * calls read this field rather than the intent again.
     */
    private SupportAction originalAction;
    /**
     * Set as a side effect of getActionDetails during onCreate; onClick passes this field to
     * handleIssueAction.
     */
    private SupportActionDetails actionDetails;
    /**
     * Shared by the email and call paths; permission results reach it from
     * onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();
    private CustomTextView screenTitleView;
    private CustomTextView issueTitleView;
    private CustomTextView issueSubTextView;
    private CustomButton issueActionButton;
    private ResizableImageView skylineImage;
    private CustomTextView goToHistoryView;
    private View rideDetailsCard;
    private CustomTextView rideDateView;
    private CustomTextView rideTimeView;
    private CustomTextView rideCostView;
    private CustomTextView rideOriginView;
    private CustomTextView rideDestinationView;
    private ImageView noShowLogo;
    private RelativeLayout progressLayout;

    /**
     * Falls back to "support_center" when the extra is absent or empty, so callers always get a
     * non-empty origin string.
     */
    final String getIncidentOrigin() {
        String incidentOrigin = getIntent().getStringExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        return TextUtils.isEmpty(incidentOrigin) ? "support_center" : incidentOrigin;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressLayout = findViewById(R.id.rlProgressLayout);

        // When there is no toolbar, screenTitleView stays null and setScreenTitle skips it.
        if (toolbar != null) {
            screenTitleView = toolbar.findViewById(R.id.tvScreenTitle);
        }

        issueTitleView = findViewById(R.id.tvIssueTitle);
        issueSubTextView = findViewById(R.id.tvIssueSubText);
        issueActionButton = findViewById(R.id.cbIssueAction);
        skylineImage = findViewById(R.id.ivIssueDetailsBottomSkyline);
        goToHistoryView = findViewById(R.id.tvGoToHistory);
        noShowLogo = findViewById(R.id.ivReviewingNoShowLogo);
        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        rideDateView = findViewById(R.id.tvIssueRideDetailsDate);
        rideTimeView = findViewById(R.id.tvIssueRideDetailsTime);
        rideCostView = findViewById(R.id.tvIssueRideDetailsCost);
        rideOriginView = findViewById(R.id.tvIssueRideDetailsOrigin);
        rideDestinationView = findViewById(R.id.tvIssueRideDetailsDestination);

        // Both getters store their extra into a field, and the else branch depends on that. The ||
        // skips the details getter when the action is missing, which is harmless because the
        // activity finishes in that case.
        if (getOriginalAction() == null || getActionDetails() == null) {
            logger.error("Support: no issue type specified, finishing activity");
            finishWithResult(false);
        } else {
            // The impression is sent with a null ride id when the details carry no ride summary.
            trackImpression(originalAction.getActionId(), actionDetails.getRideSummary() != null ? actionDetails.getRideSummary().getRideId() : null);
            bindActionViews(originalAction, actionDetails);
        }
    }

    /**
     * Reads the extra and overwrites the field on every call, so this is not a side-effect-free
     * getter.
     */
    private SupportAction getOriginalAction() {
        originalAction = (SupportAction) getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA");
        return originalAction;
    }

    private SupportActionDetails getActionDetails() {
        // Overwrites actionDetails each time it is called; getIncidentOrigin and the others never
        // touch this field.
        actionDetails = (SupportActionDetails) getIntent().getSerializableExtra("via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA");
        return actionDetails;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required so the permission callbacks given in sendFeedbackEmail and
        // callDriver can receive the user's answer.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    private void bindActionViews(@NonNull SupportAction supportAction, @NonNull SupportActionDetails supportActionDetails) {
        goToHistoryView.setOnClickListener(this);
        issueActionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        // With no action parameters, the accident icon and the generic support title are used, so
        // the header is never left blank.
        if(supportAction.getActionInfo().getActionParameters() != null) {
            skylineImage.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setScreenTitle(supportAction.getActionInfo().getActionParameters().getActionViewTitle());

        } else {
            skylineImage.setImageResource(SupportIconSet.ACCIDENT.getIconResId());
            setScreenTitle(getString(R.string.support_title));

        }
        // The header, sub-header and button title are set as given, with no fallback text.
        setIssueTitle(supportActionDetails.getHeader());
        setIssueSubText(supportActionDetails.getSubHeader());
        setIssueButtonText(supportActionDetails.getActionButtonTitle());

        // An empty link text keeps whatever text the layout already has for the history link.
        if (!TextUtils.isEmpty(supportActionDetails.getGoToRideHistoryLinkText())) {
            goToHistoryView.setText(supportActionDetails.getGoToRideHistoryLinkText());
        }
        // When a summary exists, its occurrence description must be non-null. A non-empty
        // description text replaces both date and time, and the time row is hidden through
        // setRideTime(null). Otherwise the single timestamp is formatted twice, once as a date and
        // once as a time.
        if (supportActionDetails.getRideSummary() != null) {
            setRideCost(supportActionDetails.getRideSummary().getAmountChargedStr());

            if (TextUtils.isEmpty(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getText())) {
                setRideDate(DateFormatter.formatDate(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getTimestamp().doubleValue()));
                setRideTime(DateFormatter.formatTime(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getTimestamp().doubleValue()));
            } else {
                setRideDate(supportActionDetails.getRideSummary().getRideOccurrenceDescription().getText());
                setRideTime(null);
            }
            setRideOrigin(supportActionDetails.getRideSummary().getOrigin());
            setRideDestination(supportActionDetails.getRideSummary().getDestination());
        }
    }

    private void setRideDestination(@NonNull String rideDestination) {
        rideDestinationView.setText(rideDestination);
    }

    private void setRideOrigin(@NonNull String rideOrigin) {
        rideOriginView.setText(rideOrigin);
    }

    /**
     * Hides the time row for null or empty input; any other value is wrapped in the
     * support_action_ride_time string before being shown.
     */
    private void setRideTime(@Nullable String rideTime) {
        if (!TextUtils.isEmpty(rideTime)) {
            rideTimeView.setText(getString(R.string.support_action_ride_time, rideTime));
            rideTimeView.setVisibility(View.VISIBLE);
        } else {
            rideTimeView.setVisibility(View.GONE);
        }
    }

    private void setRideDate(@NonNull String rideDate) {
        rideDateView.setText(rideDate);
    }

    /**
     * A ride with a null or empty charge string shows no cost row at all instead of an empty one.
     */
    private void setRideCost(@Nullable String rideCost) {
        if (TextUtils.isEmpty(rideCost)) {
            rideCostView.setVisibility(View.GONE);
        } else {
            rideCostView.setText(rideCost);
            rideCostView.setVisibility(View.VISIBLE);
        }
    }

    private void setIssueSubText(@NonNull String issueSubText) {
        issueSubTextView.setText(issueSubText);
    }

    private void setIssueTitle(@NonNull String issueTitle) {
        issueTitleView.setText(issueTitle);
    }

    private void setIssueButtonText(@NonNull String buttonText) {
        issueActionButton.setText(buttonText);
    }

    /**
     * A null or empty title falls back to the support_title string; nothing happens when the
     * toolbar had no title view.
     */
    private void setScreenTitle(@Nullable String screenTitle) {
        if (screenTitleView != null) {
            screenTitleView.setText(TextUtils.isEmpty(screenTitle) ?
                    getString(R.string.support_title) :
                    screenTitle);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the action button and the history link are matched here; any other id leaves the
        // switch without effect.
        switch (view.getId()) {
            case R.id.cbIssueAction:
                handleIssueAction(actionDetails);
                break;
            case R.id.tvGoToHistory:
                logger.debug("Support: go to ride history click");
                // The link is blocked for a second before launching, so a fast double tap does not
                // open history twice.
                disableClickTemporarily(goToHistoryView);
                launchActivity(new Intent(this, HistoryActivity.class));
                break;
        }
    }

    /**
     * Dispatches on the execute action's type. Any type other than these four does nothing beyond
     * the log line and the one-second button block. The server case reads the ride id straight
     * from the ride summary, so it needs a summary to be present.
     */
    private void handleIssueAction(@NonNull SupportActionDetails supportActionDetails) {
        logger.debug("Support: issue action click: " + supportActionDetails);
        disableClickTemporarily(issueActionButton);
        switch (supportActionDetails.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                callDriver(supportActionDetails.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsServer:
                executeSupportAction(supportActionDetails.getRideSummary().getRideId(), originalAction.getActionId());
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(supportActionDetails.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
            case ActionDetailsWeb:
                openWebAction(supportActionDetails);
                break;
        }
    }

    // Blocks repeated taps on the view for one second
    private void disableClickTemporarily(@NonNull View view) {
        // The re-enable is posted on the view itself, so it runs on the main thread after 1000 ms.
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000);
    }

    /**
     * Does nothing, not even tracking, when the execute action has no parameters. Otherwise it
     * logs a "zd_ticket" interaction and opens the URL in SupportCenterWebViewActivity with the
     * support title.
     */
    private void openWebAction(@NonNull SupportActionDetails supportActionDetails) {
        if (supportActionDetails.getExecuteAction().getExecuteActionParameters() != null) {
            trackInteraction(originalAction.getActionId(), "zd_ticket", resolveRideId(supportActionDetails));
            Intent intent = new Intent(this, SupportCenterWebViewActivity.class);
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", supportActionDetails.getExecuteAction().getExecuteActionParameters().getUrl());
            intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            launchActivity(intent);
        }
    }

    private void setProgressVisible(boolean progressVisible) {
        progressLayout.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(@NonNull String supportEmail) {
        logger.info("SupportCenter: onSendUsFeedbackClick");
        trackInteraction(originalAction.getActionId(), "email", resolveRideId(actionDetails));
        setProgressVisible(true);
        permissionHelper.askAndRequestPermission(this, getString(R.string.permission_storage_prompt_for_logs),
                2,
                withPermissionGranted -> EmailSender.sendSupportEmail(
                        credentialsRepository.getCredentials(),
                        supportEmail,
                        getFeedbackContext(),
                        intent -> {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException exception) {
                                DialogUtils.showErrorDialog(this, getString(R.string.couldnt_start_email_app));
                            }
                            setProgressVisible(false);
                        },
                        withPermissionGranted),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @SuppressLint("MissingPermission")// the permissionHelper.requestPermissions will ask for those permissions
    private void callDriver(@NonNull String phoneNumber) {
        permissionHelper.requestPermissionsWithResult(this, 4,
                withPermissions -> {
                    trackInteraction(originalAction.getActionId(), "phone", resolveRideId(actionDetails));
                    Intent intent = new Intent(withPermissions ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                },
                PermissionHelper.CALL_PERMISSIONS);
    }

    /**
     * When offline, only the no-connection dialog appears. When no credentials are stored, nothing
     * happens at all, not even tracking. Otherwise the overlay is shown and the request is sent
     * with the literal "1" argument. Both callbacks hide the overlay, and a null response is
     * dropped without a dialog.
     */
    private void executeSupportAction(@Nullable Long rideId, @NonNull String actionId) {
        if (NetworkUtils.isNetworkConnected(this)) {
            Optional<Credentials> credentials = credentialsRepository.getCredentials();
            if (credentials.isPresent()) {
                setProgressVisible(true);
                // The action type reported for server actions is the literal text "NULL", and the
                // ride id is the one passed in, not resolveRideId.
                trackInteraction(originalAction.getActionId(), "NULL", rideId);
                new SupportActionRequest(
                        credentials.get(),
                        getClientDetails(),
                        getCityId(),
                        "1",
                        rideId,
                        actionId,
                        executeSupportActionResponse -> {
                            logger.info("SupportCenter: execute support action response");
                            if (executeSupportActionResponse != null) {
                                showExecuteResponse(executeSupportActionResponse);
                            }
                            setProgressVisible(false);
                        },
                        apiError -> {
                            logger.error("SupportCenter: execute support action error");
                            setProgressVisible(false);
                            showErrorDialog(apiError, null);
                        })
                        .send();
            }
        } else {
            DialogUtils.showNoConnectionDialog(this);
        }
    }

    private void showExecuteResponse(@NonNull ExecuteSupportActionResponse executeSupportActionResponse) {
        logger.info("SupportCenter: reportAndLogout execute support action response");
        // The first button of the response gives the dialog its label. With a null or empty list
        // the ok string is used instead, e.g. buttons [] gives "OK"-style text from R.string.ok.
        String okString = executeSupportActionResponse.getButtons() != null && !executeSupportActionResponse.getButtons().isEmpty() ? executeSupportActionResponse.getButtons().get(0).getText() : getString(R.string.ok);
        DialogUtils.showMessageDialog(this, executeSupportActionResponse.getTitle(), executeSupportActionResponse.getBody(), okString,
                (dialog, which) -> finishWithResult(true));
        // A non-empty confirmation text also switches the screen behind the dialog to the no-show
        // layout, so that layout is what remains visible while the dialog is open.
        if (!TextUtils.isEmpty(executeSupportActionResponse.getConfirmationText())) {
            showNoShowState(executeSupportActionResponse.getConfirmationText(), executeSupportActionResponse.getSupportActionResponseIcon());
        }
    }

    /**
     * Both outcomes return RESULT_OK, so the caller tells success from failure only by the boolean
     * extra.
     */
    private void finishWithResult(boolean actionExecuted) {
        logger.debug("SupportCenter: finishing with result == " + actionExecuted);
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA", actionExecuted));
        finish();
    }

    /**
     * With a null icon the existing logo image is kept but still made visible. Hiding the sub-text
     * and the button leaves only the logo and the new title on the card.
     */
    private void showNoShowState(@NonNull String noShowMessage, @Nullable SupportIcon noShowLogoResponse) {
        if (noShowLogoResponse != null) {
            noShowLogo.setImageResource(noShowLogoResponse.getIconResId());
        }
        noShowLogo.setVisibility(View.VISIBLE);
        issueSubTextView.setVisibility(View.GONE);
        issueActionButton.setVisibility(View.GONE);
        setIssueTitle(noShowMessage);
    }

    /**
     * Every call in this class passes the support action's id as incidentName.
     */
    private void trackInteraction(@NonNull String incidentName, @NonNull String actionType, @Nullable Long rideId) {
        Analytics.logEventWithAttributes("support_center_incident_interaction", MParticle.EventType.Transaction,
                new IncidentInteractionAttributes(this, incidentName, actionType, rideId));
    }

    private void trackImpression(@NonNull String incidentName, @Nullable Long rideId) {
        Analytics.logEventWithAttributes("support_center_incident_impression", MParticle.EventType.Other,
                new IncidentImpressionAttributes(this, incidentName, rideId));
    }

    /**
     * Prefers the ride summary's id. It falls back to the repository's current ride only when the
     * activity was started in a ride and a ride id is present; otherwise it returns null.
     */
    private Long resolveRideId(@Nullable SupportActionDetails supportActionDetails) {
        Long rideId = null;
        if (supportActionDetails != null && supportActionDetails.getRideSummary() != null) {
            rideId = supportActionDetails.getRideSummary().getRideId();
        } else if (isStartedInRide() && rideRepository.getRideId().isPresent()) {
            rideId = rideRepository.getRideId().orElse(null);
        }
        return rideId;
    }
}
