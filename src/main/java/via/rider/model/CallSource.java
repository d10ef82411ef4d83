package via.rider.model;

/** The class and method that started a request, for the logs. */
public class CallSource {
    private final Class<?> caller;
    private final String method;

    public CallSource(Class<?> caller, String method) {
        this.caller = caller;
        this.method = method;
    }

    @Override
    public String toString() {
        return caller.getSimpleName() + "." + method;
    }
}
