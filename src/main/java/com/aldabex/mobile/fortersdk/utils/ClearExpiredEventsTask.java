/*
 * Background sweep that removes expired events from the buffer's queue. It uses an iterator taken
 * when the task was created and visits at most the event count captured at that moment.
 */
package com.aldabex.mobile.fortersdk.utils;

import java.util.Iterator;

import core.tracking.mobile.sdk.events.BaseEvent;

class ClearExpiredEventsTask implements Runnable {

    final long startTimeMillis;

    final Iterator iterator;

    final EventsBuffer owner;

    final int maxCount;

    ClearExpiredEventsTask(EventsBuffer eventsBuffer, Iterator iterator, int eventCount, long startTimeMillis) {
        this.owner = eventsBuffer;
        this.iterator = iterator;
        this.maxCount = eventCount;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void run() {
        // Count starts at 1, so after visiting n events it holds n+1, and the logged Sent value is
        // one higher than the number visited.
        int count = 1;
        while (iterator.hasNext() && count <= maxCount) {
            count++;
            BaseEvent e = (BaseEvent)iterator.next();
            if (owner.isExpired(e)) {
                iterator.remove();
            }
        }

        Logger.error("EventsBuffer", "CLEAR EXPIRED EVENTS in thread took " + Long.toString(System.currentTimeMillis() - startTimeMillis) + " Sent: " + count);
    }
}
