package com.zopim.android.sdk.api;

import androidx.annotation.NonNull;

/**
 * API providing interaction with Chat services
 */
public interface ChatApi extends ChatApiCommands {

    /**
     * Query api to check the state
     * of the underlying chat engine
     *
     * @return true if chat session has stopped/ended
     */
    boolean hasEnded();

    /**
     * Reset the timeout
     */
    void resetTimeout();

    /**
     * Fetch {@link ChatApiConfig}
     *
     * @return {@link ChatApiConfig} instance
     */
    @NonNull
    ChatApiConfig getConfig();
}
