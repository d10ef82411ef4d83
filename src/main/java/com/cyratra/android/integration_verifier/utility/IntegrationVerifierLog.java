/*
 * Writes debug messages under one fixed tag, but only while the verifier's static enabled flag is
 * set; otherwise each call does nothing.
 */
package com.cyratra.android.integration_verifier.utility;

import com.cyratra.android.verification.IntegrationVerifier;
import com.cyratra.android.utils.Logger;

public class IntegrationVerifierLog
{
    private static final String LOG_TAG = "IntegrationVerifier";

    public static void log(String message)
    {
        if(IntegrationVerifier.isEnabled)
        {
            Logger.logDebug(LOG_TAG, message);
        }
    }
}
