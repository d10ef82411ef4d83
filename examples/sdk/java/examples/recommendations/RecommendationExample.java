/*
 * Drives the SDK end to end under Robolectric against a local recommendation server. One fetch
 * asks for two placements; the first item of "In ride" is built into a card, made available, and
 * clicked twice under two click policies; then a widget and a plain WebView are rendered.
 * Robolectric's paused main looper and the real network threads both need time, so each step that
 * waits on the SDK is followed by idle. Results are printed, not asserted, so the test fails only
 * if something throws. The singletons are cleared and the server stopped at the end.
 */
package examples.recommendations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.FragmentActivity;

import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.cyratra.android.js.TaboolaJs;
import com.cyratra.android.listeners.TaboolaDetectAdEventsListener;
import com.cyratra.android.listeners.TaboolaEventListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.recommendations.RecommendationServer;

/**
 * The host app's part of the recommendation SDK, against the servers' stand-in: init, fetch two
 * placements, show an item's views and click it, render a widget and a host page's placement.
 * No JS engine runs here, so the example plays the page's script by calling the page interface.
 * Run: mvn -q -Psdk-example test -Dtest=RecommendationExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecommendationExample {
    /**
     * Set at the start of run and read by report, so report must not be called before the server
     * starts.
     */
    private RecommendationServer server;

    /**
     * Runs the test through JUnit outside a build tool and turns its result into exit code 0 on
     * success or 1 on failure.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RecommendationExample.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Each pass advances the paused main looper by 50 ms and also sleeps 50 ms of real time. The
     * loop runs millis / 50 + 1 times, so idle(1500) makes 31 passes, about 1.55 s of both clocks.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50); // network replies arrive on other threads
        }
    }

    /**
     * Prints the size of what the server returns from hits for the given part, counted since the
     * server started, so the numbers add up over the run.
     */
    private void report(String what, String part) {
        System.out.println("  server saw " + what + ": " + server.hits(part).size());
    }

    @Test
    public void run() throws Exception {
        server = new RecommendationServer().start();
        Application app = RuntimeEnvironment.getApplication();
        // Makes binding to the custom tabs connection action fail under Robolectric, so no browser
        // service is bound during the run.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // setup drives the activity through create, start and resume, so views set as its content
        // get attached to a window.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The API has to be initialised before fetchRecommendations.
        TaboolaApi api = TaboolaApi.getInstance().init(app, "rider-pub", "api-key");
        System.out.println("initialised: " + api.isInitialized() + " against " + server.apiUrl());

        // The callback stores the map here, and the test thread reads it after idle. If the fetch
        // fails, the map stays null and the forEach below throws.
        AtomicReference<Map<String, TBPlacement>> placements = new AtomicReference<>();
        // "In ride" starts as not available and is made available by notifyAvailable after its
        // views are shown. "Trip end" is requested with the default availability.
        api.fetchRecommendations(new TBRecommendationsRequest("https://example.org/ride", "text")
                .addPlacementRequest(new TBPlacementRequest("In ride", 2).setAvailable(false))
                .addPlacementRequest(new TBPlacementRequest("Trip end", 3)), new TBRecommendationRequestCallback() {
            public void onRecommendationsFetched(TBRecommendationsResponse r) { placements.set(r.getPlacementsMap()); }
            public void onRecommendationsFailed(Throwable t) { System.out.println("fetch failed: " + t); }
        });
        idle(1500);
        placements.get().forEach((name, p) -> System.out.println("placement " + name + ": " + p.getItems().size() + " items"));

        TBPlacement inRide = placements.get().get("In ride");
        // Assumes the fetch returned at least one item for "In ride"; otherwise get(0) throws.
        TBRecommendationItem item = inRide.getItems().get(0);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        // Kept in a local because both clicks below go through this same view.
        View title = item.getTitleView(activity);
        // Thumbnail is laid out at 300 by 200 pixels inside the vertical card.
        card.addView(item.getThumbnailView(activity), new LinearLayout.LayoutParams(300, 200));
        card.addView(title);
        card.addView(item.getBrandingView(activity));
        card.addView(item.getDescriptionView(activity));
        // Attaching the card to the resumed activity is what lets the item views be measured and
        // report visibility during the next idle.
        activity.setContentView(card);
        // Marks the placement available only after its views are in the content, matching the
        // setAvailable(false) in the request.
        inRide.notifyAvailable();
        idle(1500); // the views report themselves visible
        System.out.println("item shown: " + item.getTitleView(activity).getText() + " / " + item.getBrandingView(activity).getText());
        report("notify-available", "notify-available");
        report("notify-visible", "notify-visible");
        report("available pixels", "e=i");
        report("visible pixels", "e=vi");

        // Returning false leaves the click to the host, so this click is expected to report
        // notify-click without starting an activity.
        api.setOnClickListener((placement, itemId, url, organic) -> false); // the host handles the click
        title.performClick();
        // 500 ms of idle lets the click report reach the server before it is counted.
        idle(500);
        report("notify-click", "notify-click");
        // Returning true hands the click to the SDK, which is expected to start an activity for
        // the item's page.
        api.setOnClickListener((placement, itemId, url, organic) -> true); // the SDK opens the page
        title.performClick();
        // Reads the next intent Robolectric recorded as started, or null if none was; the data
        // string is the page that would open.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("click opened: " + (opened == null ? null : opened.getDataString()));
        report("click pixels", "e=c");

        // The chained setters give the widget its publisher, mode, placement, page type and page
        // URL before fetchContent reads them.
        TaboolaWidget widget = new TaboolaWidget(activity)
                .setPublisher("rider-pub").setMode("thumbs-1x3").setPlacement("Newsfeed")
                .setPageType("article").setPageUrl("https://example.org/ride");
        widget.setTaboolaDetectAdEventsListener(new TaboolaDetectAdEventsListener() {
            public void onTaboolaDidReceiveAd(TaboolaWidget w) { System.out.println("widget rendered"); }
            public void onTaboolaDidFailAd(String reason) { System.out.println("widget failed: " + reason); }
        });
        widget.setTaboolaEventListener(new TaboolaEventListener() {
            // Prints the height the widget set on its layout params, not the height argument
            // passed in.
            public void taboolaViewResizeHandler(TaboolaWidget w, int height) { System.out.println("widget resized to " + w.getLayoutParams().height + " px"); }
            public boolean taboolaViewItemClickHandler(String url, boolean organic) { return true; }
        });
        activity.setContentView(widget);
        widget.fetchContent();
        // fetchContent loads HTML with a base URL, which Robolectric's shadow records and this
        // line prints.
        System.out.println("widget page base: " + shadowOf(widget).getLastLoadDataWithBaseURL().baseUrl);
        // Plays the page's script reporting a successful render of "Newsfeed" at 280, which should
        // trigger both listeners above.
        page(widget, "onRenderSuccess", "Newsfeed", 280);
        idle(300);

        WebView hostPage = new WebView(activity);
        // The WebView is registered before it loads, so the SDK's interface is already there when
        // page looks it up.
        TaboolaJs.getInstance().init(activity).registerWebView(hostPage, new com.cyratra.android.js.OnRenderListener() {
            public void onRenderSuccessful(WebView v, String placement, int height) { System.out.println("host page rendered " + placement + " at " + height + " dp"); }
            public void onRenderFailed(WebView v, String placement, String reason) { System.out.println("host page failed: " + reason); }
        });
        hostPage.loadUrl(server.baseUrl() + "/shared/templateJS.html");
        // Called with no arguments, so only a zero-parameter collectPendingEvents matches.
        page(hostPage, "collectPendingEvents");
        idle(100);
        TaboolaJs.getInstance().fetchContent(hostPage);
        page(hostPage, "onRenderSuccess", "Article", 400);
        idle(100);

        // Both SDK singletons keep state across tests, so they are cleared before the server goes
        // away.
        TaboolaApi.getInstance().clear();
        TaboolaJs.getInstance().clear();
        server.stop();
    }

    /** What the page's script would call on the interface the SDK put into the WebView. */
    private static void page(WebView webView, String method, Object... args) throws Exception {
        // Null if the SDK never injected an interface under that name, and then getClass below
        // throws.
        Object page = shadowOf(webView).getJavascriptInterface(TaboolaJs.INJECTED_OBJECT_NAME);
        // Matches every public method, including inherited ones, by name and argument count. All
        // matching overloads are invoked, and nothing happens if none match. Arguments are boxed,
        // so 280 arrives as an Integer and reflection unboxes it for an int parameter.
        for (java.lang.reflect.Method m : page.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // The interface's class may not be public, and invoking its methods without this
                // would throw IllegalAccessException.
                m.setAccessible(true);
                m.invoke(page, args);
            }
        }
    }
}
