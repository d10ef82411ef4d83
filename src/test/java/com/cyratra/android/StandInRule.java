package com.cyratra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.js.TaboolaJs;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import standin.recommendations.RecommendationServer;

/** Runs the servers' stand-in around each test and resets the SDK's singletons after it. */
public class StandInRule extends ExternalResource {
    public RecommendationServer server;

    @Override
    protected void before() throws Throwable {
        server = new RecommendationServer().start();
    }

    @Override
    protected void after() {
        TaboolaApi.getInstance().clear();
        TaboolaJs.getInstance().clear();
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
