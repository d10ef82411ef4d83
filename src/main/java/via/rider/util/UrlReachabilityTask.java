/*
 * Tests whether a URL's host accepts a TCP connection within two seconds. It reports the outcome
 * once to the callback through UiUtils.runOnMain: SuccessNotifier after a connect, FailureNotifier
 * after any exception. Only the socket connection is checked, and no HTTP request is sent.
 */
package via.rider.util;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;

final class UrlReachabilityTask implements Runnable {

    final NetworkUtils.ReachabilityCallback callback;
    final String url;

    UrlReachabilityTask(String url, NetworkUtils.ReachabilityCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            URL parsedUrl = new URL(url);
            // try-with-resources closes the socket right after a successful connect.
            try (Socket socket = new Socket()) {
                // URLs without an explicit port use the protocol's default one
                int port = parsedUrl.getPort() != -1 ? parsedUrl.getPort() : parsedUrl.getDefaultPort();
                SocketAddress socketAddress = new InetSocketAddress(parsedUrl.getHost(), port);
                socket.connect(socketAddress, 2000);
            }
            UiUtils.runOnMain(new SuccessNotifier(UrlReachabilityTask.this));
        } catch (Exception e) {
            UiUtils.runOnMain(new FailureNotifier(UrlReachabilityTask.this));
        }
    }
}
