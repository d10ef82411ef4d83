package com.aldabex.mobile.fortersdk.utils;

import core.tracking.mobile.sdk.events.ContentEvent;
import core.tracking.mobile.sdk.model.CacheEntry;
import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.model.SdkConfig;

import java.util.HashMap;

import org.json.JSONException;

public class EventsCache {
    /**
     * Plain HashMap shared statically, touched only from the synchronized isCachedAndValid.
     */
    private static final HashMap<String, CacheEntry> entries = new HashMap<>();

    static String cacheKeyFor(ContentEvent event) {
        String eventType = event.getEventType();

        // Individual datatypes that require more specified cache keys.
        switch (eventType) {
            case "app/network": {
                try {
                    // Network events are keyed per network type, so each type keeps its own entry.
                    return eventType + event.getJson().getString("currentNetworkType");
                } catch (JSONException e) {
                    // A missing field yields a null key. HashMap allows null keys, so all such
                    // events share one entry.
                    return null;
                }
            }
        }

        return eventType;
    }


    // A synchronized function to prevent the race conditions of adding or looking to keys while it happens.

    /**
     * Caches the event in memory unless an equal, unexpired entry already exists.
     * @param event {@link ContentEvent} to look up and cache.
     * @return true if an equal, unexpired entry was cached, so the event need not be sent.
     */
    public static synchronized boolean isCachedAndValid(ContentEvent event) {
        // A null event is reported as not cached.
        if (event == null) {
            return false;
        }

        try {
            String key = cacheKeyFor(event);

            // Data is compared in its string form. Equal data counts as cached only while the
            // entry is unexpired.
            if (entries.containsKey(key)) {
                CacheEntry ent = entries.get(key);
                // An expired entry is refreshed with this event's data, and the event is sent.
                if (ent.isExpired()) {
                    // Replace the old cache content with the new one
                    cacheEvent(event);
                    Logger.verbose("EventsCache", "Entry for " + key + " is expired. caching and sending.");
                    return false;
                }

                // Otherwise it's still valid.

                if (ent.matches(event.getData().toString())) {
                    Logger.verbose("EventsCache", "Entry for " + key + " exists and valid. not sending to network.");
                    return true;
                }

                // Replace the old cache content with the new one.
                cacheEvent(event);
                Logger.verbose("EventsCache", "Entry for " + key +" exists, but data has changed. caching and sending again.");
                Logger.verbose("EventsCache", "Event data: " + event.getData().toString());
                Logger.verbose("EventsCache", "Cached Event data: " + ent.getData());
            }
            else {
                cacheEvent(event);
                Logger.verbose("EventsCache", "Entry for " + event.getEventType() + " DOESN'T EXIST. Caching and sending.");
            }
        } catch (Exception ex) {
            // Any failure is treated as not cached, so the event is still sent.
            Logger.errorWithException("EventsCache", "Failed to cache event to the EventsCache", ex);
        }
        return false;
    }

    private static boolean cacheEvent(ContentEvent event) {
        SdkConfig config = CrashReporter.getInstance().getConfig();
        // Without a config nothing is cached, so the event is sent every time.
        if (config == null) {
            return false;
        }
        int validCacheSpan = config.getCacheValiditySeconds();

        // A 300-second validity stores an expiry 300000 ms from now.
        Long expirationTimeMilli = System.currentTimeMillis() + (validCacheSpan * 1000);
        String key = cacheKeyFor(event);
        entries.put(key, new CacheEntry(expirationTimeMilli, event.getData().toString()));

        return true;
    }
}
