package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.items.RowItem;

import io.reactivex.Observable;

/**
 * What a visitor does in a chat: send messages, end the chat, and follow the chat log.
 */
public interface ChatApiCommands {

    /** Sends a visitor message; an empty one, or any after the chat has ended, is dropped. */
    void send(String message);

    void endChat();

    /** Every row of the chat so far, then each new one as it comes. */
    Observable<RowItem> chatLog();
}
