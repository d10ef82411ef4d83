package core.data.analytics.api.domain;

import c.d.a.a.d.g_2;

/** The SDK's action type under the name MapActivity uses: one type, {@link g_2}. */
public final class InteractionType {
    public static final g_2 TAP = g_2.TAP;

    private InteractionType() {}
}
