/*
 * Receives the result of a WAV preference change sent through a phone update request. On success
 * it forwards the response to an optional listener, shows the server message and logs analytics.
 * It then refetches the account, stores it in the settings manager and refreshes the
 * supported-payment-methods feature toggle. On failure it hides the loading view and shows the
 * announcement or frontend error, and the toggle is re-enabled when the dialog button is pressed.
 * Until one of these paths ends, the toggle view stays unclickable and the loading view stays
 * visible.
 */
package via.rider.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.activities.listeners.ToggleStateListener;
import via.rider.frontend.ConfigFeature;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.entity.announcement.AnnouncementButton;
import via.rider.frontend.entity.announcement.ButtonAction;
import via.rider.frontend.error.APIError;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.response.UpdatePhoneResponse;
import via.rider.model.FailureInvestigation;

import viavan.rider.R;

final class WavToggleListener implements ToggleStateListener {

    /**
     * Optional: WavToggle.enableWav passes null here, and only enableWavWithStatus can supply a
     * listener.
     */
    final ResponseListener successCallback;
    final ViaRiderActivity activity;
    /**
     * The requested WAV state, used only for the analytics event.
     */
    final boolean wavEnabled;
    final WavToggle.WavSource source;
    final View view;
    /**
     * Receives the refetched account. Unlike successCallback, it is called without a null check.
     */
    final ResponseListener responseCallback;
    final View loadingView;
    final ErrorListener errorCallback;
    final WavToggle.ToggleDoneCallback doneCallback;

    WavToggleListener(ResponseListener successCallback,
                      ViaRiderActivity activity,
                      boolean wavEnabled,
                      WavToggle.WavSource source,
                      View view,
                      ResponseListener responseCallback,
                      View loadingView,
                      ErrorListener errorCallback,
                      WavToggle.ToggleDoneCallback doneCallback) {
        this.successCallback = successCallback;
        this.activity = activity;
        this.wavEnabled = wavEnabled;
        this.source = source;
        this.view = view;
        this.responseCallback = responseCallback;
        this.loadingView = loadingView;
        this.errorCallback = errorCallback;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onStateChanged(UpdatePhoneResponse response) {
        WavToggle.logger.debug("WAVToggle: state changed");

        if (successCallback != null) {
            successCallback.onResponse(response);
        }

        DialogUtils.showMessage(activity, response.getMessage());
        // Analytics runs only on this path and records the requested state plus whether the change
        // came from the map or the account screen.
        WavToggle.trackWavToggle(wavEnabled, source);

        activity.fetchAccount(
                // Success listener
                response1 -> {
                    // The toggle becomes clickable as soon as the account arrives. The loading
                    // view stays up until the feature toggle request below finishes, whether it
                    // succeeds or fails.
                    view.setClickable(true);
                    ViaRiderApplication.getInstance().getSettingsManager().setAccount(response1);
                    responseCallback.onResponse(response1);
                    // The supported-payment-methods toggle is fetched again and saved in the
                    // repository. On success or error, the loading view is hidden.
                    new FeatureToggleRequest(activity.getCredentials(),
                            activity.getCityId(),
                            activity.getGeocoder(),
                            ConfigFeature.SUPPORTED_PAYMENT_METHODS,
                            featureToggleResponse -> {
                                activity.getFeatureToggleRepository().save(featureToggleResponse);
                                loadingView.setVisibility(View.GONE);
                            },
                            error -> loadingView.setVisibility(View.GONE))
                            .setFailureInvestigation(new FailureInvestigation(WavToggleListener.class, "requestFeatureToggles"))
                            .send();
                },
                // Failure listener
                error -> {
                    // When the account fetch fails, no feature toggle request is made. The error
                    // goes to errorCallback and the toggle becomes clickable again.
                    loadingView.setVisibility(View.GONE);
                    errorCallback.onErrorResponse(error);
                    view.setClickable(true);
                },
                new FailureInvestigation(WavToggleListener.class, "WavToggle: onCheckedChanged, success"));
    }

    /**
     * doneCallback is reached only on this path, through WavToggle.resetToggle, which makes the
     * toggle clickable again and then calls doneCallback.
     */
    @Override
    public void onToggleError(APIError error) {
        WavToggle.logger.debugWithError("WAVToggle: can't change state", error);
        loadingView.setVisibility(View.GONE);
        // Shared by both dialogs, so the toggle is reset only once the user presses the dialog's
        // button.
        DialogInterface.OnClickListener dismissListener =
                (dialog1, which) -> WavToggle.resetToggle(view, doneCallback);

        // The announcement body takes priority over the frontend error text. With neither, the
        // toggle is reset at once and no dialog is shown.
        if (error.getAnnouncement() != null
                && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
            // The default label is the app's OK string. The label of the last DISMISS button, if
            // there is one, replaces it.
            String ok = activity.getString(R.string.ok);

            if (error.getAnnouncement().getButtons() != null
                    && !error.getAnnouncement().getButtons().isEmpty()) {

                for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                    if (ButtonAction.DISMISS.equals(button.getAction())) {
                        ok = button.getLabel();
                    }
                }
            }

            DialogUtils.showMessageWithButton(activity, error.getAnnouncement().getBody(), ok, dismissListener);
        } else if (!TextUtils.isEmpty(error.getFrontendError())) {
            DialogUtils.showMessageWithListener(activity, error.getFrontendError(), dismissListener);
        } else {
            WavToggle.resetToggle(view, doneCallback);
        }
    }
}
