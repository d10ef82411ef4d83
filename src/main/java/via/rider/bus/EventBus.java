package via.rider.bus;

/** The app's event bus: subscribers get events posted while registered, sticky ones also later. */
public interface EventBus {
    void post(Object event);
    void postSticky(Object event);
    <T> T getStickyEvent(Class<T> type);
    /** Same as getStickyEvent. */
    <T> T a(Class<T> type);
    boolean removeStickyEvent(Object event);
    void register(Object subscriber);
    void unregister(Object subscriber);
}
