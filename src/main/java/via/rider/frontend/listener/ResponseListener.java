package via.rider.frontend.listener;

/**
 * Receives the typed body of a successful API call.
 */
public interface ResponseListener<T> {
    void onResponse(T response);
}
