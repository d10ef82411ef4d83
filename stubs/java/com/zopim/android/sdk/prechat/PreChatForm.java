// Stand-in for the chat SDK's pre-chat form (the SDK is not served): which visitor fields a chat asks for first.
package com.zopim.android.sdk.prechat;

public final class PreChatForm {
    public enum Field { NOT_REQUIRED, OPTIONAL, REQUIRED }

    private final Field name;
    private final Field email;
    private final Field phoneNumber;

    public PreChatForm(Field name, Field email, Field phoneNumber) {
        this.name = name;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public Field getName() {
        return name;
    }

    public Field getEmail() {
        return email;
    }

    public Field getPhoneNumber() {
        return phoneNumber;
    }
}
