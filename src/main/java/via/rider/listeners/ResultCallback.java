package via.rider.listeners;

/** Receives the result of an operation. */
public interface ResultCallback<T> {
    void onResult(T result);
}
