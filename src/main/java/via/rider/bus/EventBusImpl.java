/*
 * Passes every EventBus call straight to greenrobot's process-wide default bus. All instances
 * therefore share the same subscribers and sticky events.
 */
package via.rider.bus;

/** EventBus over greenrobot's default bus. */
public class EventBusImpl implements EventBus {

    private final org.greenrobot.eventbus.EventBus bus = org.greenrobot.eventbus.EventBus.getDefault();

    @Override public void post(Object event) { bus.post(event); }
    @Override public void postSticky(Object event) { bus.postSticky(event); }
    @Override public <T> T getStickyEvent(Class<T> type) { return bus.getStickyEvent(type); }
    /**
     * a is an alias that goes through getStickyEvent and returns the same sticky event.
     */
    @Override public <T> T a(Class<T> type) { return getStickyEvent(type); }
    @Override public boolean removeStickyEvent(Object event) { return bus.removeStickyEvent(event); }

    @Override
    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    @Override
    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
