package com.cyratra.android.verification.checks;

/**
 * The ids of the checks a request's results are recorded under.
 */
public class IntegrationCheckCallback {
    private final int[] checkIds;

    public IntegrationCheckCallback(int... checkIds) {
        this.checkIds = checkIds;
    }

    public int[] getCheckIds() {
        return checkIds;
    }
}
