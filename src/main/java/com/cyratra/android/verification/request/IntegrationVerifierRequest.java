/*
 * Bundles the context, the check data and the callback whose ids receive the results for one
 * IntegrationVerifier.verify call. All three fields are fixed at construction and may be null.
 */
package com.cyratra.android.verification.request;

import android.content.Context;
import android.os.Bundle;

import com.cyratra.android.verification.checks.IntegrationCheckCallback;

/**
 * The data for the checks, and the ids of the checks it is for.
 */
public class IntegrationVerifierRequest {
    private final Context context;
    private final Bundle parameters;
    private final IntegrationCheckCallback callback;

    public IntegrationVerifierRequest(Context context, Bundle parameters, IntegrationCheckCallback callback) {
        // Only the application context is kept, so a request never holds an Activity. A null
        // context stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.parameters = parameters;
        this.callback = callback;
    }

    public IntegrationVerifierRequest(Bundle parameters, IntegrationCheckCallback callback) {
        // Without a context, verify skips the permission checks.
        this(null, parameters, callback);
    }

    public Context getContext() {
        return context;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public IntegrationCheckCallback getCallback() {
        return callback;
    }
}
