package via.rider.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdatePhoneResponse;

/**
 * Sends the WAV preference change to the server and reports it to analytics.
 */
public class WavToggle {
    static final Logger logger = Logger.get(WavToggle.class);

    public interface ToggleDoneCallback {
        void onComplete();
    }

    public enum WavSource {
        MAP, ACCOUNT
    }

    /**
     * The attribute values are "Yes"/"No" for is_wav and "map"/"account" for source. Any source
     * other than MAP is reported as "account".
     */
    static void trackWavToggle(boolean isChecked, @NonNull WavSource source) {

        Map<String, String> params = new HashMap<>();
        params.put("is_wav",
                isChecked ?
                        "Yes" :
                        "No");
        params.put("source",
                WavSource.MAP.equals(source) ?
                        "map" :
                        "account");
        Analytics.logEventWithAttributes("wav_toggle",
                MParticle.EventType.UserPreference,
                params);
    }

    /**
     * Returns the toggle to an interactive state and signals the caller that the attempt has
     * ended.
     */
    static void resetToggle(View toggle, ToggleDoneCallback doneCallback) {
        toggle.setClickable(true);
        doneCallback.onComplete();
    }

    /**
     * Toggle WAV (Wheelchair Accessible Vehicle) for a given rider
     *
     * @param activity         the activity
     * @param view             the wav toggle
     * @param phoneUpdate      the update request
     * @param loadingView      the loading view
     * @param isChecked        the status of wav toggle
     * @param responseListener the response listener
     * @param errorListener    the error listener
     * @param doneCallback     the done callback
     * @param source           the source
     */
    public static void enableWav(@NonNull final ViaRiderActivity activity,
                                 @NonNull final View view,
                                 @NonNull final PhoneUpdateRequest phoneUpdate,
                                 @NonNull final View loadingView,
                                 boolean isChecked,
                                 @NonNull final ResponseListener<GetAccountResponse> responseListener,
                                 @NonNull final ErrorListener errorListener,
                                 @NonNull final ToggleDoneCallback doneCallback,
                                 @NonNull final WavSource source) {

        // This is the same flow as enableWavWithStatus, but without a state listener.
        enableWavWithStatus(activity, view, phoneUpdate, loadingView, isChecked, null,
                responseListener, errorListener, doneCallback, source);
    }

    /**
     * Toggle WAV (Wheelchair Accessible Vehicle) for a given rider
     *
     * @param activity         the activity
     * @param view             the wav toggle
     * @param phoneUpdate      the update request
     * @param loadingView      the loading view
     * @param isChecked        the status of wav toggle
     * @param stateListener    the listener for state changes
     * @param responseListener the response listener
     * @param errorListener    the error listener
     * @param doneCallback     the done callback
     * @param source           the source
     */
    public static void enableWavWithStatus(@NonNull final ViaRiderActivity activity,
                                           @NonNull final View view,
                                           @NonNull final PhoneUpdateRequest phoneUpdate,
                                           @NonNull final View loadingView,
                                           boolean isChecked,
                                           @Nullable ResponseListener<UpdatePhoneResponse> stateListener,
                                           @NonNull final ResponseListener<GetAccountResponse> responseListener,
                                           @NonNull final ErrorListener errorListener,
                                           @NonNull final ToggleDoneCallback doneCallback,
                                           @NonNull final WavSource source) {

        // The toggle is disabled while the request is in flight. WavToggleListener makes it
        // clickable again after the account fetch, or through resetToggle on error.
        view.setClickable(false);
        // This changes the caller's request object in place.
        phoneUpdate.setWavRequired(isChecked);
        loadingView.setVisibility(View.VISIBLE);

        AccountUtils.updatePhone(
                activity,
                phoneUpdate,
                new WavToggleListener(stateListener,
                        activity,
                        isChecked,
                        source,
                        view,
                        responseListener,
                        loadingView,
                        errorListener,
                        doneCallback));
    }
}
