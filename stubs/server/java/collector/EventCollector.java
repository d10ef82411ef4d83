// Stand-in for the device-signal SDK's collector server, which can't be had here: a local HTTP
// server that takes the POSTed events, decompresses them (the SDK's LZW text format) and keeps
// the JSON it received.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class EventCollector implements AutoCloseable {
    private static final String ALPHABET = "aKAmRIHjBy37LlMCTzxtpgVQb0DfU98wkdPJecYGFNhu6-so2+Er$S15viOZqn4XW";

    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger refused = new AtomicInteger();
    private volatile int failWith;

    /** Listens on 127.0.0.1:port (0: any free port). */
    public EventCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    /** The decompressed bodies, in arrival order. */
    public List<String> received() {
        return received;
    }

    /** POSTs answered with the failWith status. */
    public int refused() {
        return refused.get();
    }

    /** Answers every POST with this status and keeps nothing; 0 accepts again. */
    public void failWith(int status) {
        failWith = status;
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 405;
        if ("POST".equals(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                status = failWith;
                if (status == 0) {
                    received.add(decompress(body));
                    status = 200;
                } else {
                    refused.incrementAndGet();
                }
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        // no body: one write, so the client gets no delayed-ACK wait per event
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    /**
     * Reverses the SDK's encoding: 6 bits per character, codes least significant bit first; code 0
     * and 1 bring a new 8- or 16-bit character, 2 ends the text, 3 up are dictionary entries; the
     * code width grows as the dictionary does.
     */
    public static String decompress(String text) {
        String s = text.trim();
        int[] pos = {0};
        List<String> dict = new ArrayList<>(List.of("", "", ""));
        int first = read(s, pos, 2);
        if (first == 2) {
            return "";
        }
        String w = String.valueOf((char) read(s, pos, first == 0 ? 8 : 16));
        dict.add(w);
        StringBuilder out = new StringBuilder(w);
        int bits = 3;
        int left = 4;
        while (true) {
            int code = read(s, pos, bits);
            if (code == 2) {
                return out.toString();
            }
            if (code < 2) {
                dict.add(String.valueOf((char) read(s, pos, code == 0 ? 8 : 16)));
                code = dict.size() - 1;
                if (--left == 0) {
                    left = 1 << bits++;
                }
            }
            String entry = code < dict.size() ? dict.get(code) : w + w.charAt(0);
            out.append(entry);
            dict.add(w + entry.charAt(0));
            w = entry;
            if (--left == 0) {
                left = 1 << bits++;
            }
        }
    }

    private static int read(String s, int[] pos, int n) {
        int value = 0;
        for (int i = 0; i < n; i++, pos[0]++) {
            int sym = ALPHABET.indexOf(s.charAt(pos[0] / 6));
            if (sym < 0) {
                throw new IllegalArgumentException("not in the alphabet: " + s.charAt(pos[0] / 6));
            }
            value |= ((sym >> (5 - pos[0] % 6)) & 1) << i;
        }
        return value;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the stand-in on the given port (default 8089) and prints each event it receives. */
    public static void main(String[] args) throws Exception {
        EventCollector c = new EventCollector(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("collecting at " + c.url());
        for (int seen = 0; ; Thread.sleep(500)) {
            for (; seen < c.received.size(); seen++) {
                System.out.println(c.received.get(seen));
            }
        }
    }
}
