/*
 * Runs the chat client against an external chat server script launched once for the class on a
 * free port, and each test first points the client's settings at it. One test trades messages and
 * checks the whole chat log emitted to a test observer, one checks that a new init resets the
 * default configuration, and one advances the shadow clock to test the inactivity timeout. After
 * each test any running chat service is ended, and the server process is destroyed once the class
 * finishes.
 */
package com.zopim.android.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.model.items.RowItem;
import com.zopim.android.sdk.prechat.EmailTranscript;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.observers.TestObserver;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The chat against the chat server stand-in (stubs/chat-server), started on a free port. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatTest {
    private static Process server;
    private static String url;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtServer() throws Exception {
        // Started on the first test only and kept in a static field, so all tests share one
        // process; argument 0 asks the script for a free port.
        if (server == null) {
            server = new ProcessBuilder("python3", "stubs/chat-server/chat_server.py", "0").start();
            // Blocks until the script prints its first line, whose second space-separated word is
            // taken as the port.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            url = "http://127.0.0.1:" + line.split(" ")[1] + "/chat";
        }
        // Written before every test so the client reads this server's URL from its preferences.
        app.getSharedPreferences(ZopimChat.PREFS, Context.MODE_PRIVATE).edit().putString(ZopimChat.SERVER_URL, url).commit();
    }

    @After
    public void endChat() {
        // running holds the active service, if any; start returns the same chat while one runs, so
        // ending it keeps one test's chat from carrying into the next.
        if (ChatService.running != null) {
            ChatService.running.endChat();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void riderChatsWithAnAgentUntilTheChatEnds() {
        ZopimChat.init("account-key").emailTranscript(EmailTranscript.PROMPT).fileSending(true)
                .department("Rides").tags("rider").visitorInfo(new VisitorInfo.Builder().name("Ann").build());
        Chat chat = ZopimChat.start(app);
        chat.send("Where is my driver?");
        // A message of only spaces adds no row to the log, as the expected list shows.
        chat.send("  ");
        chat.send("Thanks");
        chat.endChat();
        assertTrue(chat.hasEnded());

        // Seven rows are expected: the join event, the greeting, two message and answer pairs, and
        // the end event; awaitCount waits until they have all been emitted.
        TestObserver<RowItem> log = chat.chatLog().test().awaitCount(7);
        List<String> rows = new ArrayList<>();
        for (RowItem row : log.values()) {
            rows.add(row.getType() + ": " + row.getMessage());
        }
        assertEquals(Arrays.asList(
                "CHAT_EVENT: Support agent joined the chat",
                "AGENT_MESSAGE: Hi Ann, you are through to Rides.",
                "VISITOR_MESSAGE: Where is my driver?",
                "AGENT_MESSAGE: Answer 1: we have your message \"Where is my driver?\".",
                "VISITOR_MESSAGE: Thanks",
                "AGENT_MESSAGE: Answer 2: we have your message \"Thanks\".",
                "CHAT_EVENT: Chat ended"), rows);
    }

    @Test
    public void initStartsFromDefaultSettingsThatTheChatThenReports() {
        ZopimChat.init("key-1").department("Rides").tags("rider").fileSending(true).emailTranscript(EmailTranscript.PROMPT);
        // A second init with another key gives a config in which the department, tags, file
        // sending and transcript settings of the first call are not carried over.
        ZopimChat.DefaultConfig config = ZopimChat.init("key-2");
        assertEquals("", config.getDepartment());
        assertEquals(0, config.getTags().length);
        assertFalse(config.isFileSendingEnabled());
        assertEquals(EmailTranscript.DISABLED, config.getEmailTranscript());
        assertSame(config, ZopimChat.start(app).getConfig());
    }

    @Test
    public void chatTimesOutOnlyAfterTheTimeoutWithoutActivity() {
        ZopimChat.init("account-key");
        Chat chat = ZopimChat.start(app);
        assertSame(chat, ZopimChat.start(app));
        // One minute short of the timeout; three such steps add up to far more than the timeout,
        // so the chat stays open only because activity in between restarts the countdown.
        Duration almost = Duration.ofMillis(ChatService.TIMEOUT_MS - 60_000);

        ShadowSystemClock.advanceBy(almost);
        chat.resetTimeout();
        ShadowSystemClock.advanceBy(almost);
        // Hiding the UI and then starting an activity between the waits must count as activity;
        // otherwise about twice the timeout would have passed when hasEnded is checked.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(almost);
        assertFalse(chat.hasEnded());

        // After the last restart, the timeout minus one minute plus these two minutes exceeds the
        // timeout by one minute, so the chat ends.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(chat.hasEnded());
        // Once the chat has ended, start creates a new chat instead of returning the old one.
        assertNotSame(chat, ZopimChat.start(app));
    }
}
