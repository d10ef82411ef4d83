/*
 * On a background thread, walks up to a captured number of events in the buffer's queue. Expired
 * events are dropped, the rest are sent through the owner and removed, and the owner is notified
 * afterwards.
 */
package com.aldabex.mobile.fortersdk.utils;

import java.util.Iterator;

import core.tracking.mobile.sdk.events.BaseEvent;

class SendEventsTask implements Runnable {

    final long startTimeMillis;

    final Iterator iterator;

    final EventsBuffer owner;

    final int maxCount;

    SendEventsTask(EventsBuffer eventsBuffer, Iterator it, int count, long startTimeMillis) {
        this.owner = eventsBuffer;
        this.iterator = it;
        this.maxCount = count;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void run() {
        try {
            // Like the clear task, this starts at 1, so the logged Sent value is the number
            // visited plus one, not the number actually sent.
            int sent = 1;
            while (iterator.hasNext() && sent <= maxCount) {
                sent++;
                BaseEvent event = (BaseEvent)iterator.next();

                // If the event is expired, don't even send it.
                if (owner.isExpired(event)) {
                    iterator.remove();
                    continue;
                }

                // Events stay buffered while sending is disabled.
                if (!owner.getSdk().getConfig().isSendingEnabled()) {
                    // Events skipped here still count against maxCount and stay in the queue for a
                    // later call.
                    continue;
                }

                owner.sendEventToNetwork(event);
                iterator.remove();
            }

            owner.onEventsSent();

            Logger.error("EventsBuffer", "SEND ALL EVENTS in thread took " + Long.toString(System.currentTimeMillis() - startTimeMillis) + " Sent: " + sent);
        } catch (Exception ex) {
            Logger.error("EventsBuffer", "Failed send events. Got exception: " + ex.getMessage());
        }
    }
}
