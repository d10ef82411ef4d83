package core.tracking.mobile.sdk.model;

/** A cached event's data text and the time (ms) the entry expires. */
public class CacheEntry {
    private final Long expiresAtMillis;
    private final String data;

    public CacheEntry(Long expiresAtMillis, String data) {
        this.expiresAtMillis = expiresAtMillis;
        this.data = data;
    }

    public boolean isExpired() {
        return expiresAtMillis < System.currentTimeMillis();
    }

    public boolean matches(String other) {
        return data.equals(other);
    }

    public String getData() {
        return data;
    }
}
