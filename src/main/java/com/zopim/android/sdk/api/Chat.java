package com.zopim.android.sdk.api;

import androidx.annotation.NonNull;

/**
 * API providing interaction with Chat services
 *
 * @see ChatApi
 */
public interface Chat extends ChatApi {

    /**
     * Fetch {@link ChatConfig}
     *
     * @return {@link ChatConfig} instance
     */
    @NonNull
    ChatConfig getConfig();
}
