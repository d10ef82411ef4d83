/*
 * Adds breadcrumbs, a running check and push-token handling to the chat API.
 */
package com.zopim.android.sdk.api;

interface ChatServiceApi extends ChatApi, BreadcrumbsApi {

    boolean isRunning();

    void setPushToken(String pushToken);

    void clearPushToken();
}
