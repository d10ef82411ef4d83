/*
 * Declares one operation: sending breadcrumb events as a varargs batch.
 */
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.breadcrumbs.Event;

interface BreadcrumbsApi {

    void sendEvents(Event... events);

}
