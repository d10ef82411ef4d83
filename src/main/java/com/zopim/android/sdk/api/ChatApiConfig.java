package com.zopim.android.sdk.api;

import androidx.annotation.NonNull;

import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Read-only settings for a chat; every getter here is declared non-null.
 */
public interface ChatApiConfig {
    /**
     * Get custom department name
     */
    @NonNull
    String getDepartment();

    /**
     * Get list of custom String tags
     */
    @NonNull
    String[] getTags();

    /**
     * Get visitor info, containing predefined visitor properties
     *
     * @see VisitorInfo
     */
    @NonNull
    VisitorInfo getVisitorInfo();
}
