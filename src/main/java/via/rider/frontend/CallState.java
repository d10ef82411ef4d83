package via.rider.frontend;

/**
 * The last phase an HTTP call reached, as reported by OkHttp's event listener.
 */
public enum CallState {
    CALL_START, DNS_START, CONNECT_START, SECURE_CONNECT_START, CONNECT_FAILED, CONNECTION_ACQUIRED,
    REQUEST_HEADERS_START, REQUEST_BODY_START, RESPONSE_HEADERS_START, RESPONSE_BODY_START, CALL_END, CALL_FAILED
}
