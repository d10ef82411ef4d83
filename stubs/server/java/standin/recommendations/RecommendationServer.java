// Stand-in for the recommendation SDK's servers (recommendations and notify calls, tracking
// pixels, health events, the widget page), on localhost for tests and the example.
package standin.recommendations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers GET /1.2/json/{publisher}/recommendations.multiple-get with the placements and counts
 * asked for; records the notify calls, GET /pixel, POST /putes/mobile; serves the widget page
 * (/shared/templateJS.html, /mobile-sdk/init/mobile-loader.js), /img/* and /page/*.
 * {@link #start()} points the SDK's settings at it.
 */
public class RecommendationServer {
    /** One request: method, path and query as sent, query parameters, body. */
    public static class Hit {
        public final String method, uri, body;
        public final Map<String, String> query;

        Hit(String method, String uri, Map<String, String> query, String body) {
            this.method = method;
            this.uri = uri;
            this.query = query;
            this.body = body;
        }
    }

    private final List<Hit> hits = new ArrayList<>();
    private HttpServer server;
    private int session;

    public RecommendationServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("cyratra.host", "localhost");
        System.setProperty("cyratra.api.url", apiUrl());
        System.setProperty("cyratra.cdn.url", baseUrl());
        System.setProperty("cyratra.kibana.url", baseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/1.2/json/";
    }

    /** The requests whose path and query contain the text, oldest first. */
    public synchronized List<Hit> hits(String part) {
        List<Hit> found = new ArrayList<>();
        for (Hit h : hits) {
            if (h.uri.contains(part)) found.add(h);
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            hits.add(new Hit(ex.getRequestMethod(), ex.getRequestURI().toString(), query, body));
        }
        if (path.endsWith("/recommendations.multiple-get")) {
            reply(ex, 200, "application/json", recommendations(path, query));
        } else if (path.endsWith("/mobile-loader.js")) {
            reply(ex, 200, "application/javascript", LOADER);
        } else if (path.equals("/shared/templateJS.html")) {
            reply(ex, 200, "text/html", "<!DOCTYPE html><html><body><div id=\"recs-widget\"></div><script src=\"/mobile-sdk/init/mobile-loader.js\"></script></body></html>");
        } else if (path.startsWith("/page/")) {
            reply(ex, 200, "text/html", "<html><body><h1>" + path.substring(6) + "</h1></body></html>");
        } else if (path.startsWith("/img/")) {
            reply(ex, 200, "image/gif", thumbnail());
        } else if (path.equals("/pixel")) {
            reply(ex, 200, "image/gif", "GIF89a");
        } else if (path.contains("/recommendations.notify-") || path.equals("/putes/mobile")) {
            reply(ex, 200, "application/json", "");
        } else {
            reply(ex, 404, "text/plain", "not found");
        }
    }

    /** placementN.name / placementN.rec-count give one placement of that many items each. */
    private String recommendations(String path, Map<String, String> q) {
        StringBuilder sb = new StringBuilder("{\"session\":\"session-" + (++session) + "\"");
        for (int n = 1; q.containsKey("placement" + n + ".name"); n++) {
            String name = q.get("placement" + n + ".name");
            int count = Integer.parseInt(q.getOrDefault("placement" + n + ".rec-count", "1"));
            String responseId = "resp-" + session + "-" + n;
            sb.append(",\"").append(name).append("\":{\"id\":\"").append(responseId)
                    .append("\",\"ui\":\"").append(name).append("\",\"variant\":\"standin\",\"list\":[");
            for (int i = 0; i < count; i++) {
                String id = responseId + "-" + i;
                String pixels = "";
                for (String e : new String[]{"i", "vi", "c"}) {
                    pixels += (pixels.isEmpty() ? "" : ",") + "{\"event\":\"" + e + "\",\"url\":\"" + baseUrl() + "/pixel?e=" + e + "&item=" + id + "\"}";
                }
                sb.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id)
                        .append("\",\"name\":\"").append(name).append(" item ").append(i + 1)
                        .append("\",\"branding\":\"Stand-in\",\"description\":\"Recommended for ").append(q.get("source.id"))
                        .append("\",\"url\":\"").append(baseUrl()).append("/page/").append(id)
                        .append("\",\"type\":\"text\",\"origin\":\"").append(i % 2 == 0 ? "organic" : "sponsored")
                        .append("\",\"thumbnail\":[{\"url\":\"").append(baseUrl()).append("/img/").append(id).append(".gif\"}]")
                        .append(",\"pixels\":[").append(pixels).append("]}");
            }
            sb.append("]}");
        }
        return sb.append("}").toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A thumbnail: a 4 x 3 GIF of one grey, made here. */
    private static byte[] thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 4, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, String text) throws IOException {
        reply(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The page's part: renders the pushed placement and tells the app its height. */
    private static final String LOADER = String.join("\n",
            "(function () {",
            "  var cmds = window._recs || [], cfg = {};",
            "  function run(c) { for (var k in c) cfg[k] = c[k]; if (c.flush) render(); }",
            "  function render() {",
            "    var div = document.getElementById(cfg.container || 'recs-widget');",
            "    div.innerHTML = '<p>' + (cfg.placement || '') + '</p>';",
            "    if (window.taboolaNative) taboolaNative.onRenderSuccess(cfg.placement, document.body.scrollHeight);",
            "  }",
            "  window._recs = { push: run };",
            "  window.taboolaBridge = { emit: function (ev) { if (ev === 'fetchRbox') render(); } };",
            "  cmds.forEach(run);",
            "  if (window.taboolaNative) taboolaNative.collectPendingEvents();",
            "})();");
}
