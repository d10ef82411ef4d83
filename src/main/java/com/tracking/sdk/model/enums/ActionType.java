package com.tracking.sdk.model.enums;

import c.d.a.a.d.g_2;

/** The SDK's action type under the name BaseEditCardActivity uses: one type, {@link g_2}. */
public final class ActionType {
    public static final g_2 TAP = g_2.TAP;

    private ActionType() {}
}
