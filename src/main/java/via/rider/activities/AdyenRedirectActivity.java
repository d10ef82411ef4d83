package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.adyen.checkout.base.ActionComponentData;
import com.adyen.checkout.base.model.payments.response.Action;
import com.adyen.checkout.redirect.RedirectComponent;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.util.Logger;
import via.rider.util.SafeCall;

/**
 * Activity that processes result of the external redirect operation
 * selected by the user. Loads Adyen redirect component and launches it
 * to launch the specified redirect intent.
 */
public class AdyenRedirectActivity extends AppCompatActivity {
    private static final Logger LOG = Logger.getLogger(AdyenRedirectActivity.class);

    /**
     * Adyen SDK redirect component. Used for launching redirect intent.
     */
    @Nullable
    private RedirectComponent redirectComponent;

    /**
     * Redirect action data received as an intent extra.
     */
    @Nullable
    private String redirectData;

    /**
     * Flag that marks whether the activity was paused.
     */
    private boolean paused;

    /**
     * Parse redirect action.
     *
     * @param actionJson redirect action json to parse
     * @return parsed action
     */
    @Nullable
    private Action parseAction(JSONObject actionJson) {
        // Any deserialization failure finishes the activity with an error result. Returning null
        // makes onCreate skip handleAction.
        try {
            return Action.SERIALIZER.deserialize(actionJson);
        } catch (Exception e) {
            finishWithError(e);
            return null;
        }
    }

    /**
     * Parse redirect data received as extra to the Activity.
     *
     * @return parsed redirect info as {@link JSONObject}
     */
    @Nullable
    private JSONObject parseRedirectData() {
        // A malformed JSON string finishes the activity with an error result.
        try {
            return new JSONObject(redirectData);
        } catch (JSONException e) {
            finishWithError(e);
            return null;
        }
    }

    /**
     * Observe the results of the redirect interactions. Finishes the activity with the intent
     * containing redirect information on success or with error object on failure.
     */
    private void observeResults() {
        // Observers are registered before handleAction is called, so results from that action and
        // from later redirect responses reach them.
        redirectComponent.observe(this, details -> {
            LOG.debug("Adyen Redirect component result: " + SafeCall.get(details::toString));
            Intent resultIntent = new Intent();
            // The result details go back as a JSON string under "payment_data".
            resultIntent.putExtra("payment_data", ActionComponentData.SERIALIZER.serialize(details).toString());
            setResult(RESULT_OK, resultIntent);
            finish();
        });

        redirectComponent.observeErrors(this, componentError -> {
            LOG.error("Adyen Redirect component error: " + componentError.getErrorMessage(), componentError.getException());
            finishWithError(componentError.getException());
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectComponent = RedirectComponent.PROVIDER.get(this);
        redirectData = getIntent().getStringExtra("extra_redirect_data");

        // If the data or the component is missing, nothing is started and no result is set. The
        // activity then ends only through the pause and resume check.
        if (redirectData != null && redirectComponent != null) {
            LOG.debug("onCreate: and redirect component and data are presented");
            observeResults();

            Action action = parseAction(parseRedirectData());
            if (action != null) {
                redirectComponent.handleAction(this, action);
            }
        } else {
            LOG.warning("onCreate: and redirect component and data are not presented");
        }
    }

    /**
     * Passes the redirect result URI of the new intent to the redirect component.
     *
     * @param intent overriding intent
     */
    @Override
    public void onNewIntent(Intent intent) {
        LOG.debug(String.format("onNewIntent: intent = %1$s", intent));
        if (redirectComponent != null) {
            // getData() is dereferenced, so any new intent that arrives while the component exists
            // must carry a data URI.
            LOG.debug("onNewIntent: redirecting to adyen with url = " + intent.getData().toString());
            redirectComponent.handleRedirectResponse(intent.getData());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause counts, including leaving the app for the redirect itself. The next onResume
        // then finishes with RESULT_CANCELED.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming after a pause finishes the activity as canceled
        if (paused) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Exceptional finishing of the activity. Pass the exception to the result intent and then finish the activity.
     *
     * @param e exception caused premature exit
     */
    private void finishWithError(Exception e) {
        Intent errorIntent = new Intent();
        errorIntent.putExtra("error_data", e);
        // Errors also return RESULT_OK. Callers tell failure from success by the "error_data"
        // extra, which holds the Serializable exception, not by the result code.
        setResult(RESULT_OK, errorIntent);
        finish();
    }
}
