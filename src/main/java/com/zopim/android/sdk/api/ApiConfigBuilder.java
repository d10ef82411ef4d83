/*
 * Base of the chained chat config builders. Subclasses supply self() so that each setter returns
 * the concrete builder type, e.g. department("x").tags("a").
 */
package com.zopim.android.sdk.api;

import androidx.annotation.NonNull;

import com.zopim.android.sdk.model.VisitorInfo;

/**
 * Holds the settings the chat server gets for a chat; each setter returns T so calls can be chained.
 */
public abstract class ApiConfigBuilder<T extends ApiConfigBuilder<T>> implements ChatApiConfig {
    private String department = "";
    private String[] tags = new String[0];
    private VisitorInfo visitorInfo = new VisitorInfo.Builder().build();

    /**
     * Each subclass returns its own instance, which lets the setters chain without casts.
     */
    abstract T self();

    public T department(String department) {
        this.department = department;
        return self();
    }

    public T tags(String... tags) {
        // Varargs store the caller's array when one is passed, so later changes to that array show
        // up here.
        this.tags = tags;
        return self();
    }

    public T visitorInfo(VisitorInfo visitorInfo) {
        this.visitorInfo = visitorInfo;
        return self();
    }

    @NonNull
    @Override
    public String getDepartment() {
        return department;
    }

    @NonNull
    @Override
    public String[] getTags() {
        return tags;
    }

    @NonNull
    @Override
    public VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }
}
