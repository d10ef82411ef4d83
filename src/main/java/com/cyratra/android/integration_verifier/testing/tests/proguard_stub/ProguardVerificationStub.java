/*
 * Detects whether the build renamed this class. A field holds the literal class name, and the
 * method compares it with the runtime simple name, logging both values and returning true when
 * they differ.
 */
package com.cyratra.android.integration_verifier.testing.tests.proguard_stub;

import com.cyratra.android.integration_verifier.utility.IntegrationVerifierLog;

public class ProguardVerificationStub {
    private final String className = "ProguardVerificationStub";

    public boolean isObfuscated() {
        IntegrationVerifierLog.log("ProguardVerificationStub | static className = " + className);
        IntegrationVerifierLog.log("ProguardVerificationStub | static CatchMe.getSimpleName() = " + ProguardVerificationStub.class.getSimpleName());

        return !className.equals(ProguardVerificationStub.class.getSimpleName());
    }
}
