// Stand-in for the chat SDK's transcript setting (the SDK is not served): whether the visitor is offered the chat by e-mail.
package com.zopim.android.sdk.prechat;

public enum EmailTranscript {
    DISABLED, PROMPT
}
