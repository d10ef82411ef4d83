package com.aldabex.mobile.fortersdk.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.events.BaseEvent;
import core.tracking.mobile.sdk.events.ContentEvent;
import core.tracking.mobile.sdk.model.SdkConfig;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * A class that represents the internal events buffer that contains events which the SDK is about to send.
 */
public class EventsBuffer {
    /**
     * Lock-free queue shared by callers of queueEvent and the executor's send and clear tasks.
     */
    private final ConcurrentLinkedQueue<BaseEvent> eventQueue = new ConcurrentLinkedQueue<>();

    private CrashReporter sdk;

    /**
     * Send and clear tasks both run on this executor, off the caller's thread.
     */
    private final ExecutorService executor = HashUtils.newExecutor();

    private boolean sendAllEventsInternal() {
        if (!getSdk().hasValidState()) {
            Logger.error("EventsBuffer", "No valid state of SDK. Cant send...");
            return false;
        }
        // An empty buffer counts as success.
        if (getEventCount() == 0) {
            Logger.error("EventsBuffer", "No events are available for sending");
            return true;
        }
        try {
            // When buffered plus in-flight events would exceed the max queue size, nothing is
            // sent. Expired events are pruned instead, and the rest wait for a later call. With
            // max 100, 60 buffered and 50 in flight gives 110, so the call returns false.
            if (getEventCount() + getSdk().getNetworkQueueSize() > getSdk().getConfig().getMaxQueueSize()) {
                Logger.error("EventsBuffer", "Network queue won't be able to send all the events.");
                clearExpiredEvents();
                return false;
            }

            long time = System.currentTimeMillis();
            int en = getEventCount();
            // The count is captured now; the queue's iterator is taken when the task runs on the
            // executor, so a send scheduled before an earlier one ran does not see its sent events.
            executor.execute(() -> new SendEventsTask(this, eventQueue.iterator(), en, time).run());

            Logger.error("EventsBuffer", "QUEUE ALL EVENTS to network took " + Long.toString(System.currentTimeMillis() - time));

            return true;
        } catch (RejectedExecutionException ex) {
            String message = String.format("EventsBuffer::internalSendAllEvents() Failed to execute submission, got ex: %s", ex.getMessage());
            getSdk().reportError(message);
            Logger.error("EventsBuffer", message);
        } catch (Exception ex) {
            Logger.warn("EventsBuffer", "Failed to create a thread that will process all buffered events. ex: " + ex.getMessage());
            getSdk().reportError("Failed to create a thread that will process all buffered events.");
        }

        return false;
    }

    final boolean isExpired(@Nullable BaseEvent event) {
        SdkConfig config = getSdk().getConfig();

        // Null events and a missing config count as expired. With a 60-second TTL, an event
        // stamped at t expires once the clock passes t + 60000 ms.
        if (event == null || config == null || event.getTimestamp() + config.getEventTtlSeconds() * 1000 < System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    /**
     * Gets the bound SDK instance, or the shared one if none is bound.
     *
     * @return {@link CrashReporter}
     */
    @NonNull
    final CrashReporter getSdk() {
        // Falls back to the shared instance whenever no SDK is bound.
        return sdk == null ? CrashReporter.getInstance() : sdk;
    }

    private void clearExpiredEvents() {
        long time = System.currentTimeMillis();
        int en = getEventCount();
        Iterator iterator = eventQueue.iterator();
        executor.execute(new ClearExpiredEventsTask(this, iterator, en, time));
        Logger.error("EventsBuffer", "Queueing 'CLEAR EXPIRED EVENTS' took " + Long.toString(System.currentTimeMillis() - time));
    }

    /**
     * Listener for the action of send all events, that
     * will be called in a different thread than the one that uses {@link EventsBuffer}
     */
    void onEventsSent() {}

    /**
     * Sends all Events on a background thread.
     *
     * @return true if the sending was queued or there was nothing to send.
     */
    public boolean sendAllEvents() {
        Logger.verbose("EventsBuffer", "Calling internalSendAllEvents");
        return sendAllEventsInternal ();
    }

    public boolean isWithinSizeLimit(@NonNull BaseEvent event) {
        try {
            if (isExpired(event)) {
                return false;
            }
            SdkConfig conf = getSdk().getConfig();
            String jsonData = HashUtils.toJsonString(event.toJson());

            if (jsonData == null) {
                return false;
            }

            String etypeName = event.getEventType();
            // Size is measured in UTF-8 bytes, not characters. It must be strictly below the
            // limit, so an event exactly at the limit is rejected.
            int sz = jsonData.getBytes(Charset.forName("UTF-8")).length;
            Logger.verbose("EventsBuffer", "Trying to process event: " + etypeName + " Event size: " + Long.toString(sz) + "B");

            return sz < conf.getMaxEventSizeBytes();
        } catch (Exception ex) {
            Logger.error("EventsBuffer", "Got exception while processing event: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Queues an Event to be sent later on.
     *
     * @param event {@link BaseEvent}
     * @return true if the event was queued or is already cached.
     */
    public boolean queueEvent(@NonNull BaseEvent event) {
        try {
            // The size check also rejects expired events.
            if (!getSdk().hasValidState() || !isWithinSizeLimit(event)) {
                return false;
            }

            SdkConfig conf = getSdk().getConfig();

            // A full buffer drops the new event rather than evicting older ones.
            if (getEventCount() >= conf.getMaxQueueSize()) {
                return false;
            }

            // Only ContentEvents are deduplicated. The lookup also records the event in the cache,
            // so one not cached yet is stored there and then queued.
            if (conf.isEventsCacheEnabled()) {
                if (event instanceof ContentEvent && EventsCache.isCachedAndValid((ContentEvent)event)) {
                    return true;
                }
            }

            Logger.verbose("EventsBuffer", "Queueing event of type: " + event.getEventType());
            return addToQueue(event);
        } catch (Exception ex) {
            Logger.warnWithException("EventsBuffer", "Failed to queueEvent", ex);
        }

        return false;
    }

    /**
     * If queue has events, even 1, it return true else false
     *
     * @return true if has queued events.
     */
    public boolean hasQueuedEvents() {
        return eventQueue != null && getEventCount() > 0;
    }

    boolean addToQueue(@NonNull BaseEvent event) {
        return eventQueue.add(event);
    }

    public int getEventCount() {
        return eventQueue.size();
    }

    void sendEventToNetwork(@NonNull BaseEvent event) {
        getSdk().sendEvent(event);
    }
}
