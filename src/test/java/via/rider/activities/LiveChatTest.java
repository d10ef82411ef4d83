/*
 * Runs live chat against a Python chat server that each test launches. The app class is replaced
 * by KeyedApp so the chat key is stored before the application's own start-up runs. One test
 * cold-starts the map with the chat deep link and skips the map intents until the chat intent is
 * next. The other logs a rider in, opens the support sheet, sends three messages, ends the chat
 * and checks the seven-row log, then reopens the chat through a map intent extra. Chat screens are
 * driven through view tags, and tearDown stops the backend and kills the chat process.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.widget.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;

/** Live chat (job 32): set up at the app's start, opened from the map's support sheet and the chat deep link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LiveChatTest.KeyedApp.class)
public class LiveChatTest {

    /** The app as it starts once a support menu has named the chat key. */
    public static class KeyedApp extends ViaRiderApplication {
        @Override
        public void onCreate() {
            // Saving the key ahead of super.onCreate puts it in place before the base
            // application's start-up runs.
            new CredentialsRepository(this).setZopimChatAccountKey(BackendStandIn.CHAT_KEY);
            super.onCreate();
        }
    }

    private final BackendStandIn backend = new BackendStandIn();
    private Process chatServer;

    @After
    public void tearDown() {
        MapStart.close(backend);
        chatServer.destroy();
    }

    private void startChatServer(Context app) throws Exception {
        chatServer = new ProcessBuilder("python3", "stubs/chat-server/chat_server.py", "0").start();
        // The server's first stdout line is split on spaces and its second word is taken as the
        // port. readLine blocks until the process prints that line.
        String port = new BufferedReader(new InputStreamReader(chatServer.getInputStream())).readLine().split(" ")[1];
        // Writing the port into the "chat" preferences' server_url sends chat traffic to the local
        // process.
        app.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putString("server_url", "http://127.0.0.1:" + port + "/chat").commit();
    }

    @Test
    public void chatLinkOpensTheChatOnAColdStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startChatServer(app);
        MapStart.open(backend, "viarider://open?page=zopim_chat_page");
        // Each started intent naming MapActivity is popped, so the loop stops with the chat intent
        // next in the queue for openedChat.
        while (MapActivity.class.getName().equals(shadowOf((android.app.Application) app).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf((android.app.Application) app).getNextStartedActivity(); // the start's second map intent
        }
        view(openedChat(app), "chat_end").performClick();
    }

    @Test
    public void riderChatsFromTheSupportSheetUntilTheChatEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startChatServer(app);
        ActivityController<MapActivity> map = openMap(app);

        map.get().onInRideSupportButtonClick(new InRideSupportButtonClickEvent());
        // Waits up to 100 rounds, each 100 ms of looper time plus 20 ms of real sleep, for the
        // support sheet's OpenChat view to appear.
        for (int i = 0; i < 100 && view(map.get(), "OpenChat") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        view(map.get(), "OpenChat").performClick();
        Activity chat = openedChat(app);
        // The blank middle message is sent too. The expected log has no row for it, so only the
        // two real messages get rows and numbered answers.
        for (String message : new String[]{"Where is my driver?", " ", "Thanks"}) {
            ((TextView) view(chat, "chat_input")).setText(message);
            view(chat, "chat_send").performClick();
        }
        view(chat, "chat_end").performClick();
        ViewGroup log = (ViewGroup) view(chat, "chat_log");
        // The seven rows are the join notice, the greeting, two messages each with its answer, and
        // the end notice.
        ScreenWait.await(() -> log.getChildCount() == 7);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++) {
            rows.add(((TextView) log.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Support agent: Support agent joined the chat",
                "Support agent: Hi there, you are through to support.", "Where is my driver?",
                "Support agent: Answer 1: we have your message \"Where is my driver?\".", "Thanks",
                "Support agent: Answer 2: we have your message \"Thanks\".", "Support agent: Chat ended"), rows);
        // The same key gives back the live settings: the app start's transcript setting outlived the map's and the sheet's set-up.
        assertEquals(EmailTranscript.PROMPT, ZopimChat.init(BackendStandIn.CHAT_KEY).getEmailTranscript());

        // newIntent delivers the page extra to the running map, which must start the chat again.
        map.newIntent(new Intent(app, MapActivity.class).putExtra("page", "zopim_chat_page"));
        view(openedChat(app), "chat_end").performClick();
        MapStart.end(map);
    }

    private static Activity openedChat(Context app) {
        // Asserts that the next started intent is ChatActivity before building it, so a wrong
        // screen fails here rather than at a missing tag.
        Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    private static android.view.View view(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private ActivityController<MapActivity> openMap(Context app) throws Exception {
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Credentials me = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = null;
        // Polls up to 150 times for the intent HomeActivity starts once credentials are saved,
        // then builds the map from it and runs two more seconds of looper time.
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return map;
    }
}
