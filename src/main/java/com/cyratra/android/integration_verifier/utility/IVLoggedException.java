/*
 * Unchecked exception that also writes its message to the verifier log as it is constructed.
 */
package com.cyratra.android.integration_verifier.utility;

public class IVLoggedException extends RuntimeException
{
    public IVLoggedException(String message)
    {
        super(message);
        IntegrationVerifierLog.log(message);
    }
}
