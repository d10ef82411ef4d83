/*
 * Reports a reachable URL by calling the owning task's callback with true.
 */
package via.rider.util;

class SuccessNotifier implements Runnable {

    final UrlReachabilityTask owner;

    SuccessNotifier(UrlReachabilityTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onResult(true);
    }
}
