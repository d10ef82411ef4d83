package com.zopim.android.sdk.api;

import androidx.annotation.NonNull;

import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;

/**
 * Adds file sending, pre-chat form and email transcript to the API settings; Chat narrows
 * getConfig to return this type.
 */
public interface ChatConfig extends ChatApiConfig {

    /**
     * Check if file sending is enabled
     *
     * @return {@code true} if file sending is enabled
     */
    boolean isFileSendingEnabled();

    /**
     * Get PreChatForm to be used, provided by the API
     * <b>NOTE:</b> This property cannot be {@code null}
     */
    @NonNull
    PreChatForm getPreChatForm();

    /**
     * @return {@link EmailTranscript} instance currently set
     */
    @NonNull
    EmailTranscript getEmailTranscript();
}
