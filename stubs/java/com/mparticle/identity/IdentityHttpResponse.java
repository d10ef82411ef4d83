// Stand-in for the mParticle analytics SDK (not served here): only the members the app calls; it keeps what it is given.
package com.mparticle.identity;

import java.util.List;

public class IdentityHttpResponse {
    private final int httpCode;
    private final List<String> errors;
    private final long mpId;

    public IdentityHttpResponse(int httpCode, List<String> errors, long mpId) {
        this.httpCode = httpCode;
        this.errors = errors;
        this.mpId = mpId;
    }

    public int getHttpCode() { return httpCode; }
    public List<String> getErrors() { return errors; }
    public long getMpId() { return mpId; }
}
