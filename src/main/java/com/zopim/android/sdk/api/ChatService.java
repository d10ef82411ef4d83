/*
 * Runs one chat against a chat server. Each command becomes a JSON object of cmd, session and
 * body, POSTed by a single worker thread in submission order. The rows in each answer are emitted
 * into a replaying chat log, and visitor messages are added there too. The chat counts as ended
 * after endChat, after any failed command, or once TIMEOUT_MS passes with no activity. That
 * activity time is refreshed by sending, by resetTimeout, or by the app coming to the foreground.
 * The last service built by start is kept in a static field for startService.
 */
package com.zopim.android.sdk.api;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zopim.android.sdk.breadcrumbs.Event;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.prechat.PreChatForm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

/**
 * One chat with the chat server: each command is a JSON POST to the server, sent in order on a
 * worker thread; the rows the server answers with join the chat log. The chat ends when the
 * visitor ends it, when the server can't be reached, or after TIMEOUT_MS without activity.
 */
final class ChatService extends ChatCommunication implements Chat, ChatServiceApi {
    static final String ACTION_FOREGROUND = "chat.action.app.FOREGROUND";
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms. It is also the idle time after which the worker
     * thread stops.
     */
    static final long TIMEOUT_MS = 10 * 60 * 1000L;

    /**
     * Set by start. startService reads it, so a newly started chat replaces the previous one here.
     */
    static volatile ChatService running;

    private final URL server;
    private final ZopimChat.DefaultConfig config;
    private final ExecutorService worker = newWorker();
    /**
     * A ReplaySubject gives each new subscriber every past row before new ones. Serializing it
     * keeps onNext calls ordered across threads.
     */
    private final Subject<RowItem> rows = ReplaySubject.<RowItem>create().toSerialized();
    /**
     * Volatile because the worker reads it when each queued command runs.
     */
    private volatile String sessionId;
    private volatile boolean started;
    private volatile boolean ended;
    /**
     * Milliseconds from elapsedRealtime, which ignores changes to the wall clock.
     */
    private volatile long lastActivity;

    private static ExecutorService newWorker() {
        // A single thread with an unbounded queue runs commands one at a time, in the order they
        // were queued.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, TIMEOUT_MS, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, "chat");
            // A daemon thread, so a pending chat command doesn't keep the process alive.
            thread.setDaemon(true);
            return thread;
        });
        // With core timeout allowed, an idle chat holds no thread after TIMEOUT_MS.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private ChatService(URL server, ZopimChat.DefaultConfig config) {
        this.server = server;
        this.config = config;
    }

    static ChatService start(URL server, ZopimChat.DefaultConfig config, String machineId) {
        ChatService service = new ChatService(server, config);
        // The machine id is passed in init's session id slot, with no auth token and the default
        // locale's language code, e.g. "en".
        service.init(config.accountKey, null, machineId, Locale.getDefault().getLanguage());
        // The config's tags go out as a second command, queued after init.
        service.addTags(config.getTags());
        running = service;
        return service;
    }

    /** Tells the server the app went to the background or came back; coming back restarts the timeout. */
    static void startService(Context context, String action, String accountKey, String machineId, String authToken) {
        ChatService service = running;
        // No chat, or an ended one, means nothing is sent.
        if (service == null || service.hasEnded()) {
            return;
        }
        if (ACTION_FOREGROUND.equals(action)) {
            // Only the foreground action refreshes the activity time; the background action does
            // not.
            service.lastActivity = SystemClock.elapsedRealtime();
        }
        // Null values such as a missing auth token are left out, since JSONObject.put with null
        // removes the key.
        service.command("app", "action", action, "account", accountKey, "machine", machineId, "auth", authToken);
    }

    @Override
    void init(String accountKey, String authToken, String sessionId, String language) {
        // Must be set before the first command is queued, because each command reads sessionId
        // when it runs.
        this.sessionId = sessionId;
        // Once started, hasEnded also applies the timeout.
        started = true;
        lastActivity = SystemClock.elapsedRealtime();
        VisitorInfo visitor = config.getVisitorInfo();
        PreChatForm form = config.getPreChatForm();
        command("init", "account", accountKey, "auth", authToken, "language", language,
                "department", config.getDepartment(),
                "visitor", json("name", visitor.getName(), "email", visitor.getEmail(), "phone", visitor.getPhoneNumber()),
                "form", json("name", form.getName(), "email", form.getEmail(), "phone", form.getPhoneNumber()),
                "transcript", config.getEmailTranscript(), "fileSending", config.isFileSendingEnabled());
    }

    @Override
    public void send(String message) {
        // Null, empty and whitespace-only messages are dropped, as are messages after the chat has
        // ended.
        if (message == null || message.trim().isEmpty() || hasEnded()) {
            return;
        }
        lastActivity = SystemClock.elapsedRealtime();
        RowItem row = new RowItem(RowItem.Type.VISITOR_MESSAGE, config.getVisitorInfo().getName(), message);
        // The visitor row is emitted on the worker, so it enters the log before the server's
        // answer rows for this message.
        worker.execute(() -> rows.onNext(row));
        command("message", "text", message);
    }

    @Override
    public void endChat() {
        if (!ended) {
            // The flag is set first, so hasEnded is true at once while the queued "end" command is
            // still sent.
            ended = true;
            command("end");
        }
    }

    @Override
    public Observable<RowItem> chatLog() {
        return rows;
    }

    @Override
    public boolean hasEnded() {
        // && binds before ||. Example: lastActivity 1000000 and now 1600001 gives 600001 > 600000,
        // so the chat has ended even though the flag is unset.
        return ended || started && SystemClock.elapsedRealtime() - lastActivity > TIMEOUT_MS;
    }

    @Override
    public boolean isRunning() {
        return started && !hasEnded();
    }

    @Override
    public void resetTimeout() {
        // A chat that has timed out can't be revived, because hasEnded is already true.
        if (!hasEnded()) {
            lastActivity = SystemClock.elapsedRealtime();
            keepAlive();
        }
    }

    @NonNull
    @Override
    public ChatConfig getConfig() {
        return config;
    }

    @Override
    void keepAlive() {
        command("keepalive");
    }

    @Override
    void addTags(String... tags) {
        command("tags", "add", new JSONArray(Arrays.asList(tags)));
    }

    @Override
    void removeTags(String... tags) {
        command("tags", "remove", new JSONArray(Arrays.asList(tags)));
    }

    @Override
    void sendVisitorPath(Event event) {
        sendVisitorPaths(new Event[]{event});
    }

    @Override
    void sendVisitorPaths(Event[] events) {
        JSONArray path = new JSONArray();
        for (Event event : events) {
            // Each event becomes {name, time}. An empty array still sends a "path" command with no
            // events.
            path.put(json("name", event.getName(), "time", event.getTimestamp()));
        }
        command("path", "events", path);
    }

    @Override
    public void sendEvents(Event... events) {
        sendVisitorPaths(events);
    }

    @Override
    void sendChatButtonClicked() {
        command("button");
    }

    @Override
    public void setPushToken(String pushToken) {
        command("push", "token", pushToken);
    }

    @Override
    public void clearPushToken() {
        // A push command with no token clears it.
        command("push");
    }

    /** Queues one command; a failed one ends the chat. */
    private void command(String cmd, Object... keyValues) {
        // The body is built on the caller's thread, so a non-String key or a JSON error is thrown
        // to the caller rather than ending the chat.
        JSONObject body = json(keyValues);
        worker.execute(() -> {
            try {
                // The session is read when the command runs. An answer with no "rows" array emits
                // nothing.
                JSONArray answer = post(json("cmd", cmd, "session", sessionId, "body", body)).optJSONArray("rows");
                for (int i = 0; answer != null && i < answer.length(); i++) {
                    JSONObject row = answer.getJSONObject(i);
                    // The type must match a RowItem.Type constant name exactly. Otherwise valueOf
                    // throws, the chat ends, and rows emitted earlier from the same answer stay in
                    // the log.
                    rows.onNext(new RowItem(RowItem.Type.valueOf(row.getString("type")),
                            row.optString("name"), row.optString("text")));
                }
            } catch (IOException | JSONException | IllegalArgumentException e) {
                // Any failure marks the chat ended, including an HTTP error status, for which
                // getInputStream throws IOException. The chat log is not completed or errored, so
                // subscribers just stop getting rows.
                ended = true;
            }
        });
    }

    private JSONObject post(JSONObject request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) server.openConnection();
        try {
            // Turning on output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // The output stream is closed before the response is read, which completes the request
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes the whole body one token. An empty body parses as {},
                // which yields no rows.
                return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "{}");
            }
        } finally {
            // The connection is released whether reading succeeds or throws.
            connection.disconnect();
        }
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // Pairs are read as key, value. Enum values go in as their toString. Example:
                // json("cmd", "end") gives {"cmd":"end"}.
                object.put((String) keyValues[i], keyValues[i + 1] instanceof Enum ? keyValues[i + 1].toString() : keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // Wrapped so callers need not handle a checked exception. On the worker thread,
            // command catches it and ends the chat.
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
