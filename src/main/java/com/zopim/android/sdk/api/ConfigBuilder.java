/*
 * Fluent config setters; each returns T, the concrete builder type, so calls can be chained.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.prechat.PreChatForm;

interface ConfigBuilder<T extends ApiConfigBuilder> {
    T fileSending(boolean enabled);

    T preChatForm(PreChatForm form);

    T emailTranscript(EmailTranscript transcript);
}
