/*
 * Launches AdyenRedirectActivity for one redirect step and hands its outcome back as an RxJava
 * Single. startForResult adds a view-less fragment that carries the redirect data in its arguments
 * and commits it at once. Attaching the fragment starts the activity for result, and subscribing
 * to the Single stores its emitter in the fragment. onActivityResult turns the returned payment
 * data into success, or turns the returned or a generic error into failure. The retained instance
 * and redirectStarted keep the activity from being started again when the fragment re-attaches.
 */
package via.rider.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import via.rider.activities.AdyenRedirectActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.model.payments.NonceCreationException;
import via.rider.util.Logger;

public class AdyenRedirectFragment extends Fragment {
    private static final Logger logger = Logger.getLogger(AdyenRedirectFragment.class);
    /**
     * The fragment is added under this tag, the class's full name.
     */
    private static final String fragmentTag = AdyenRedirectFragment.class.getName();
    private static final String ARG_REDIRECT_DATA = "redirect_data_arg";
    /**
     * Only results that carry this request code are handled in onActivityResult.
     */
    private static final int REQUEST_CODE_PLACE_REDIRECT = 9587;

    private String redirectData;
    /**
     * Set on the first attach and kept across re-attaches, because setRetainInstance keeps this
     * object alive.
     */
    private boolean redirectStarted;
    /**
     * Null until the returned Single is subscribed, so every branch in onActivityResult checks it
     * first.
     */
    private io.reactivex.SingleEmitter<String> resultEmitter;

    public static io.reactivex.Single<String> startForResult(ViaRiderActivity activity, String redirectData) {
        AdyenRedirectFragment regionNextFragment = new AdyenRedirectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REDIRECT_DATA, redirectData);
        regionNextFragment.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow runs synchronously, so onAttach, and with it the activity launch, happens
        // before this method returns.
        fm.beginTransaction().add(regionNextFragment, AdyenRedirectFragment.fragmentTag).commitNow();
        // The emitter is only stored here; the redirect is already running when a subscriber
        // arrives.
        return io.reactivex.Single.create(emitter -> regionNextFragment.resultEmitter = emitter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_PLACE_REDIRECT == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                String resultData = data.getStringExtra("payment_data");
                Throwable error = (Throwable) data.getSerializableExtra("error_data");
                // An OK result with empty payment data counts as a failure: the serialized error
                // extra is used if present, otherwise a generic exception.
                if (TextUtils.isEmpty(resultData)) {
                    logger.debug("onActivityResult: paymentData is empty");
                    if (null != resultEmitter) {
                        if (null != error) {
                            // tryOnError leaves the emitter alone if it is already disposed,
                            // instead of raising the error elsewhere.
                            resultEmitter.tryOnError(error);
                        } else {
                            logger.error("No error was sent");
                            resultEmitter.tryOnError(new Exception("No error was sent"));
                        }
                    }
                } else {
                    if (null != resultEmitter) {
                        resultEmitter.onSuccess(resultData);
                    }
                }
            } else {
                // Any result code other than RESULT_OK becomes a NonceCreationException built with
                // null and 0.
                if (null != resultEmitter)
                    resultEmitter.tryOnError(new NonceCreationException(null, 0));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (null != getArguments()) {
            redirectData = getArguments().getString(ARG_REDIRECT_DATA);
        }
        // Runs on the first attach only. redirectData stays null when no arguments were set.
        if (redirectStarted) {
            return;
        }
        // The flag is set before launching, so a second onAttach on a new host activity returns at
        // the check above.
        redirectStarted = true;
        final Intent intent = new Intent(getContext(), AdyenRedirectActivity.class);
        intent.putExtra("extra_redirect_data", redirectData);
        startActivityForResult(intent, REQUEST_CODE_PLACE_REDIRECT);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its flag and emitter, through configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A bare LinearLayout is returned, with no layout inflated.
        return new LinearLayout(inflater.getContext());
    }
}
