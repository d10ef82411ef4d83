package via.rider.listeners;

import via.rider.frontend.response.AccountResponse;

/** Receives the rider configuration once it arrives. */
public interface ConfigCallback {
    void onAccountReceived(AccountResponse response);
}
