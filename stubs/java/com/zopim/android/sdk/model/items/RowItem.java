// Stand-in for the chat SDK's chat log row (the SDK is not served): one message or event of a chat.
package com.zopim.android.sdk.model.items;

public final class RowItem {
    public enum Type { VISITOR_MESSAGE, AGENT_MESSAGE, CHAT_EVENT }

    private final Type type;
    private final String displayName;
    private final String message;

    public RowItem(Type type, String displayName, String message) {
        this.type = type;
        this.displayName = displayName;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMessage() {
        return message;
    }
}
