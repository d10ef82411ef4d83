/*
 * Registers a subscriber for RefreshEmailVerificationEvent and NextJourneysCountChangeEvent on
 * EventBusImpl, then posts a RefreshEmailEvent and a JourneyCountEvent. It checks that both posts
 * reach those handlers, with the count arriving as 3.
 */
package via.rider.eventbus.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import via.rider.bus.EventBus;
import via.rider.bus.EventBusImpl;

public class LinkedEventsTest {

    public static class MapScreen {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onRefresh(RefreshEmailVerificationEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onCount(NextJourneysCountChangeEvent event) {
            received.add(event.getCount());
        }
    }

    @Test
    public void aPostedNameReachesTheSubscriberOfTheNameItStandsFor() {
        EventBus bus = new EventBusImpl();
        MapScreen screen = new MapScreen();
        bus.register(screen);
        // Unregistering in finally means the subscriber is removed even if a post throws.
        try {
            bus.post(new RefreshEmailEvent());
            bus.post(new JourneyCountEvent(3));
        } finally {
            bus.unregister(screen);
        }
        assertEquals(2, screen.received.size());
        // The second entry holds the count from the second post.
        assertEquals(3, screen.received.get(1));
    }
}
