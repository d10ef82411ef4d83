package via.rider.util;

import android.view.View;

import com.mparticle.MParticle;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.UpdatePhoneNumberRequest;
import via.rider.frontend.response.UpdatePhoneResponse;
import via.rider.repository.WavRepository;

/** Turns the rider's wheelchair-accessible (WAV) need on or off in the profile. */
public final class WavUtils {

    /** Where the rider switched it. */
    public enum Source { MAP }

    private WavUtils() {
    }

    /**
     * Saves the profile with the new WAV need; the button is disabled until the server answers.
     * The WAV info the server returns is kept in the repository; on an error onRevert puts the
     * button back.
     */
    public static void toggleWav(ViaRiderActivity activity, View wavButton, PhoneUpdateRequest riderProfile,
                                 WavRepository repository, boolean enable, ResponseListener<UpdatePhoneResponse> onSuccess,
                                 ErrorListener onError, Runnable onRevert, Source source) {
        wavButton.setEnabled(false);
        riderProfile.setWavRequired(enable);
        Analytics.logEventWithAttribute("wav_toggle", "source", source.name().toLowerCase(), MParticle.EventType.Transaction);
        new UpdatePhoneNumberRequest(activity.getCredentials(), activity.getCityId(), riderProfile, activity.getGeocoder(),
                response -> {
                    wavButton.setEnabled(true);
                    repository.save(response.getWavInfo());
                    onSuccess.onResponse(response);
                },
                error -> {
                    wavButton.setEnabled(true);
                    onError.onErrorResponse(error);
                    onRevert.run();
                }).send();
    }
}
