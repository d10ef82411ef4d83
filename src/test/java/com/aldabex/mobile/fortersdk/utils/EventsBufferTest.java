/*
 * Tests EventsBuffer against a local EventCollector. An event older than the configured TTL is
 * refused, and a failed send keeps the event only until its TTL runs out. A full queue refuses
 * more events, identical content is queued once, and repeated flushes deliver an event once.
 * Before each test a fresh collector is started and CrashReporter is started with a config whose
 * collector URL points at it; JUnit builds a new test instance, and so a new buffer, for each test
 * method.
 */
package com.aldabex.mobile.fortersdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import collector.EventCollector;
import com.aldabex.mobile.fortersdk.integrationkit.SdkConfigFactory;
import core.tracking.mobile.sdk.engine.CrashReporter;
import core.tracking.mobile.sdk.model.SdkConfig;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sdk.internal.core.tracking.events.EventType;
import sdk.internal.core.tracking.events.NetworkInterfacesEvent;
import sdk.internal.core.tracking.events.ReferralEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventsBufferTest {
    private EventCollector collector;
    private final EventsBuffer buffer = new EventsBuffer();

    @Before
    public void startEngine() throws Exception {
        collector = new EventCollector(0);
        SdkConfig config = SdkConfigFactory.createConfig("site-1", "uid-1", null);
        config.setCollectorUrl(collector.url());
        CrashReporter.getInstance().start(RuntimeEnvironment.getApplication(), config);
    }

    @After
    public void stop() {
        collector.close();
    }

    @Test
    public void failedSendStaysBufferedUntilItsTtlRunsOut() throws Exception {
        long ttlMillis = CrashReporter.getInstance().getConfig().getEventTtlSeconds() * 1000L;
        // The event is dated 2.5 s inside its TTL. With a 60 s TTL, for example, it is 57.5 s old:
        // still accepted now, but expired after the 2.6 s sleep below. The nanoTime interface name
        // keeps its content unique.
        NetworkInterfacesEvent event = new NetworkInterfacesEvent(System.currentTimeMillis() - ttlMillis + 2500);
        event.addInterface("failing-" + System.nanoTime());
        // An event 1 ms older than the TTL is refused when queued.
        assertFalse(buffer.queueEvent(new NetworkInterfacesEvent(System.currentTimeMillis() - ttlMillis - 1)));
        assertTrue(buffer.queueEvent(event));

        // The 503 makes the send fail; the collector counts one refusal and the event stays
        // buffered.
        collector.failWith(503);
        assertTrue(buffer.sendAllEvents());
        await(() -> collector.refused() == 1);
        assertEquals(1, buffer.getEventCount());

        // After this sleep the event is past its TTL, so the next flush empties the buffer while
        // the collector receives nothing.
        Thread.sleep(2600);
        collector.failWith(0);
        assertTrue(buffer.sendAllEvents());
        await(() -> buffer.getEventCount() == 0);
        assertTrue(collector.received().isEmpty());
    }

    @Test
    public void fullBufferRefusesEventsFlushSendsAllAndUnchangedContentIsNotQueuedTwice() throws Exception {
        // Fills the queue to exactly getMaxQueueSize, so the next event is refused. The flush then
        // delivers all max events, and the last body received carries ref-(max-1).
        int max = CrashReporter.getInstance().getConfig().getMaxQueueSize();
        for (int i = 0; i < max; i++) {
            assertTrue(buffer.queueEvent(new ReferralEvent(EventType.REFERRER, "ref-" + i)));
        }
        assertFalse(buffer.queueEvent(new ReferralEvent(EventType.REFERRER, "app://ref/over")));
        assertTrue(buffer.sendAllEvents());
        await(() -> collector.received().size() == max && buffer.getEventCount() == 0);
        assertTrue(collector.received().get(max - 1).contains("ref-" + (max - 1)));

        // Both events carry the same marker. queueEvent returns true for the second as well, yet
        // the buffer still holds only one.
        String marker = "same-" + System.nanoTime();
        for (int i = 0; i < 2; i++) {
            NetworkInterfacesEvent event = new NetworkInterfacesEvent(System.currentTimeMillis());
            event.addInterface(marker);
            assertTrue(buffer.queueEvent(event));
        }
        assertEquals(1, buffer.getEventCount());
    }

    @Test
    public void eventQueuedAndFlushedThreeTimesReachesTheCollectorOnce() throws Exception {
        assertTrue(buffer.queueEvent(new ReferralEvent(EventType.REFERRER, "app://ref/once")));
        for (int i = 0; i < 3; i++) {
            assertTrue(buffer.sendAllEvents());
        }
        await(() -> buffer.getEventCount() == 0 && !collector.received().isEmpty());
        // The extra 300 ms gives any delivery from the second or third flush time to arrive before
        // the count is checked.
        Thread.sleep(300);
        assertEquals(1, collector.received().size());
    }

    /**
     * Polls up to 500 times, 20 ms apart, then asserts once more, so a condition that is never met
     * fails the test instead of just returning.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
