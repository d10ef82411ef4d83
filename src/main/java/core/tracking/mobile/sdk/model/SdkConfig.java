/*
 * Holds the SDK settings: the site and mobile-user ids, fixed at construction, the account id,
 * user agent, mode and collector URL, set afterward, and fixed limits and switches returned by
 * getters that take no stored value.
 */
package core.tracking.mobile.sdk.model;

/**
 * The SDK's settings: who sends (site, mobile user, account), where to (the collector URL) and the
 * buffer's limits.
 */
public class SdkConfig {
    private final String siteId;
    private final String mobileUid;
    /**
     * Null until it is set; while it is null, post leaves out the X-Account-Id header.
     */
    private String accountId;
    private String userAgent;
    private int mode;
    /**
     * Null until it is set; post builds a URL from it, and that fails while it is null.
     */
    private String collectorUrl;

    public SdkConfig(String siteId, String mobileUid) {
        this.siteId = siteId;
        this.mobileUid = mobileUid;
    }

    public String getSiteId() { return siteId; }
    public String getMobileUid() { return mobileUid; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public void setMode(int mode) { this.mode = mode; }
    public String getCollectorUrl() { return collectorUrl; }
    public void setCollectorUrl(String collectorUrl) { this.collectorUrl = collectorUrl; }

    /** Null: no known value, so the device is checked. */
    public Boolean getRootedOverride() { return null; }
    public boolean isAppActiveEnabled() { return true; }
    public int getMaxQueueSize() { return 100; }
    /**
     * 3600 s is one hour.
     */
    public int getEventTtlSeconds() { return 3600; }
    /**
     * 64 * 1024 is 65536 bytes.
     */
    public int getMaxEventSizeBytes() { return 64 * 1024; }
    public boolean isEventsCacheEnabled() { return true; }
    /**
     * 300 s is five minutes.
     */
    public int getCacheValiditySeconds() { return 300; }
    public boolean isSendingEnabled() { return true; }
}
