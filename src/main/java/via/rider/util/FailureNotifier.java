/*
 * Reports an unreachable URL by calling the owning task's callback with false.
 */
package via.rider.util;

class FailureNotifier implements Runnable {

    final UrlReachabilityTask owner;

    FailureNotifier(UrlReachabilityTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onResult(false);
    }
}
