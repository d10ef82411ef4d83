package com.cyratra.android.js;

import android.Manifest;

import java.util.ArrayList;

/**
 * A list of required Android permissions to allow Taboola to work properly.
 */
class RequiredPermissionsList extends ArrayList<String> {
    final TaboolaJs taboolaJs;
    RequiredPermissionsList(TaboolaJs taboolaJs) {
        super();
        this.taboolaJs = taboolaJs;
        // INTERNET is the only entry and is needed to fetch the loader and JSON URLs.
        add(Manifest.permission.INTERNET);
    }
}
