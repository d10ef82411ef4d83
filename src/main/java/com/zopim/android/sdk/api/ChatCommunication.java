/*
 * Abstract base that joins the chat commands and breadcrumb sending with package-private
 * operations subclasses must implement; init receives the account key, auth token, session id and
 * language.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.breadcrumbs.Event;

abstract class ChatCommunication implements ChatApiCommands, BreadcrumbsApi {

    abstract void init(String accountKey, String authToken, String sessionId, String language);

    abstract void keepAlive();

    abstract void addTags(String... tags);

    abstract void removeTags(String... tags);

    abstract void sendVisitorPath(Event event);

    abstract void sendVisitorPaths(Event[] event);

    abstract void sendChatButtonClicked();

    abstract void setPushToken(String pushToken);

    abstract void clearPushToken();
}
