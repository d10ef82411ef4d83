package com.zopim.android.sdk.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import viavan.rider.R;

/**
 * Entry to the chat: init sets the account key and the settings, start opens a chat with them.
 */
public final class ZopimChat {
    /** The setting (in the "chat" preferences) that points the chat at a server; the resource is its default. */
    static final String PREFS = "chat", SERVER_URL = "server_url", MACHINE_ID = "machine_id";

    private static DefaultConfig config;
    private static Application lifeCycleApp;
    private static AppLifeCycleHandler lifeCycleHandler;

    private ZopimChat() {
    }

    /** A new account key starts from default settings, the same key keeps its settings; the result is the live settings. */
    public static DefaultConfig init(String accountKey) {
        if (config == null || !config.accountKey.equals(accountKey)) {
            config = new DefaultConfig(accountKey);
        }
        return config;
    }

    /** Returns the running chat, or opens a new one with the current settings. */
    public static synchronized Chat start(Context context) {
        if (config == null) {
            throw new IllegalStateException("ZopimChat.init was not called");
        }
        ChatService running = ChatService.running;
        if (running != null && !running.hasEnded()) {
            return running;
        }
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String machineId = prefs.getString(MACHINE_ID, null);
        if (machineId == null) {
            machineId = UUID.randomUUID().toString();
            prefs.edit().putString(MACHINE_ID, machineId).apply();
        }
        if (app instanceof Application && app != lifeCycleApp) {
            lifeCycleApp = (Application) app;
            lifeCycleHandler = new AppLifeCycleHandler(app);
            lifeCycleApp.registerActivityLifecycleCallbacks(lifeCycleHandler);
            app.registerComponentCallbacks(lifeCycleHandler);
        }
        if (lifeCycleHandler != null) {
            lifeCycleHandler.setup(config.accountKey, machineId);
        }
        try {
            URL server = new URL(prefs.getString(SERVER_URL, app.getString(R.string.chat_server_url)));
            return ChatService.start(server, config, machineId);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chat settings: the API ones plus file sending, pre-chat form and e-mail transcript. */
    public static final class DefaultConfig extends ApiConfigBuilder<DefaultConfig>
            implements ConfigBuilder<DefaultConfig>, ChatConfig {
        final String accountKey;
        private boolean fileSending;
        private PreChatForm preChatForm = new PreChatForm(PreChatForm.Field.NOT_REQUIRED,
                PreChatForm.Field.NOT_REQUIRED, PreChatForm.Field.NOT_REQUIRED);
        private EmailTranscript emailTranscript = EmailTranscript.DISABLED;

        DefaultConfig(String accountKey) {
            this.accountKey = accountKey;
        }

        @Override
        DefaultConfig self() {
            return this;
        }

        @Override
        public DefaultConfig fileSending(boolean enabled) {
            fileSending = enabled;
            return this;
        }

        @Override
        public DefaultConfig preChatForm(PreChatForm form) {
            preChatForm = form;
            return this;
        }

        @Override
        public DefaultConfig emailTranscript(EmailTranscript transcript) {
            emailTranscript = transcript;
            return this;
        }

        @Override
        public boolean isFileSendingEnabled() {
            return fileSending;
        }

        @NonNull
        @Override
        public PreChatForm getPreChatForm() {
            return preChatForm;
        }

        @NonNull
        @Override
        public EmailTranscript getEmailTranscript() {
            return emailTranscript;
        }
    }
}
