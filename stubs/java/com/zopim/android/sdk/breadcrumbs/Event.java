// Stand-in for the chat SDK's breadcrumb event (the SDK is not served): a named step of the visitor's path.
package com.zopim.android.sdk.breadcrumbs;

public final class Event {
    private final String name;
    private final long timestamp = System.currentTimeMillis();

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
