/*
 * Exception for a failed API call that carries server-side details next to the usual message and
 * cause: a frontend error string, a request UUID, an email-verification announcement, a
 * retry-finished flag and the call's network time. The constructors set the content fields, and
 * the retry flag and timing are set after construction.
 */
package via.rider.frontend.error;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

public class APIError extends Exception {

    /**
     * Null unless given to the three- or four-argument string constructors.
     */
    private String uuid;
    private String mFrontendError;
    /**
     * False until setFinishedRetries is called, since no constructor sets it.
     */
    private boolean mFinishedRetries;
    private long mNetworkTimeMs;
    private EmailVerificationAnnouncement announcement;

    public APIError() {
        super();
    }

    public EmailVerificationAnnouncement getAnnouncement() {
        return announcement;
    }

    public String getFrontendError() {
        return mFrontendError;
    }

    public long getNetworkTimeMs() {
        return mNetworkTimeMs;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isFinishedRetries() {
        return mFinishedRetries;
    }

    public void setFinishedRetries(boolean finishedRetries) {
        mFinishedRetries = finishedRetries;
    }

    /**
     * Package-private, so only classes in this error package can record the timing; it reads zero
     * until then.
     */
    void setNetworkTimeMs(long networkTimeMs) {
        mNetworkTimeMs = networkTimeMs;
    }

    public APIError(String message) {
        super(message);
    }

    public APIError(String message, String errorMessage) {
        super(message);
        mFrontendError = errorMessage;
    }

    public APIError(String message, String errorMessage, String uuid) {
        super(message);
        mFrontendError = errorMessage;
        this.uuid = uuid;
    }

    public APIError(String message, EmailVerificationAnnouncement announcement, String errorMessage, String uuid) {
        super(message);
        this.announcement = announcement;
        mFrontendError = errorMessage;
        this.uuid = uuid;
    }

    public APIError(String message, Throwable cause) {
        super(message, cause);
    }

    public APIError(Throwable cause) {
        super(cause);
    }
}
