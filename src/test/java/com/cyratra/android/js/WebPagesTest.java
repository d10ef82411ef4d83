/*
 * Exercises the recommendation web widget and the bridge for the host's own web views, with the
 * test calling the injected JavaScript interface object directly to play the page's part. Each
 * widget is built inside a set-up activity with ad-event listeners that append to the events list,
 * and the main looper is idled so that posted work runs. Checks cover the HTML the widget loads,
 * the order of the resize and received callbacks, the failure reported for missing settings, and
 * the bridge's device data, fetch script and render reporting.
 */
package com.cyratra.android.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsService;

import com.cyratra.android.R;
import com.cyratra.android.StandInRule;
import com.cyratra.android.TaboolaWidget;
import com.cyratra.android.listeners.TaboolaDetectAdEventsListener;
import com.cyratra.android.listeners.TaboolaEventListener;
import com.cyratra.android.utils.ViewBoundsUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Jobs 44 and 45: the widget and the JS bridge, with the test playing the page's part. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebPagesTest {
    @Rule
    public StandInRule standIn = new StandInRule();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listener callbacks are recorded as strings so a test can assert their exact order.
     */
    private final List<String> events = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches the object the SDK registered under its injected name; calling its methods acts as
     * the page's script would.
     */
    private static InjectedObject page(WebView webView) {
        return (InjectedObject) shadowOf(webView).getJavascriptInterface(TaboolaJs.INJECTED_OBJECT_NAME);
    }

    private TaboolaWidget widget(AttributeSet attrs) {
        // no custom tabs app here (Robolectric would otherwise connect with a null binder)
        shadowOf(activity.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // The attribute set may be null; the settings then come only from the setters, as in the
        // missing-settings test.
        TaboolaWidget widget = new TaboolaWidget(activity, attrs);
        widget.setTaboolaDetectAdEventsListener(new TaboolaDetectAdEventsListener() {
            public void onTaboolaDidReceiveAd(TaboolaWidget w) { events.add("received"); }
            public void onTaboolaDidFailAd(String reason) { events.add("failed: " + reason); }
        });
        activity.setContentView(widget);
        // Idling runs whatever work attaching the widget queued on the main looper.
        idle();
        return widget;
    }

    @Test
    public void widgetRendersFromItsAttributesAndResizes() throws Exception { // job 44
        TaboolaWidget widget = widget(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.publisher, "rider-pub").addAttribute(R.attr.mode, "thumbs-1x3")
                .addAttribute(R.attr.placement, "In ride").addAttribute(R.attr.page_type, "article")
                .addAttribute(R.attr.url, "https://example.org/ride").build());
        widget.setTaboolaEventListener(new TaboolaEventListener() {
            public void taboolaViewResizeHandler(TaboolaWidget w, int height) { events.add("resized"); }
            public boolean taboolaViewItemClickHandler(String url, boolean organic) { return true; }
        });
        widget.fetchContent();
        // The widget loads its HTML through loadDataWithBaseURL, so the base URL and the generated
        // script are read back from the shadow.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(widget).getLastLoadDataWithBaseURL();
        assertEquals(standIn.server.baseUrl() + "/mobile-sdk/init/", page.baseUrl);
        assertTrue(page.data, page.data.contains("mode: \"thumbs-1x3\", container: \"recs-widget\", placement: \"In ride\""));
        assertTrue(page.data, page.data.contains("{\"article\": \"auto\", url: \"https://example.org/ride\"}"));

        // Reporting a render of height 320 makes the widget resize and then report the ad as
        // received; these callbacks arrive through the looper, so the test waits for both.
        page(widget).onRenderSuccess("In ride", 320);
        StandInRule.await(() -> events.size() == 2);
        assertEquals(List.of("resized", "received"), events);
        // The reported height is in dp, and the layout height is set to its pixel value.
        assertEquals(ViewBoundsUtil.dpToPx(320), widget.getLayoutParams().height);
    }

    @Test
    public void widgetWithoutRequiredSettingsFails() {
        TaboolaWidget widget = widget(null);
        widget.setPublisher("rider-pub").setMode("thumbs-1x3").setPlacement("In ride").setPageType("article");
        widget.fetchContent(); // no page url
        // The page URL is the one setting left out; the failure callback has already fired when
        // fetchContent returns, and no HTML was loaded.
        assertEquals(List.of("failed: Required parameters are not set"), events);
        assertEquals(null, shadowOf(widget).getLastLoadDataWithBaseURL());
    }

    @Test
    public void bridgeReportsTheRenderOfAHostPage() throws Exception { // job 45
        WebView webView = new WebView(activity);
        // init returns the bridge, so registering the view and setting the resize listener chain
        // on it; both listeners write into the same events list.
        TaboolaJs.getInstance().init(activity).registerWebView(webView, new OnRenderListener() {
            public void onRenderSuccessful(WebView v, String placement, int height) { events.add("rendered " + placement + " " + height); }
            public void onRenderFailed(WebView v, String placement, String reason) { events.add("failed " + reason); }
        }).setOnResizeListener(webView, (v, placement, height) -> events.add("resized " + height));
        InjectedObject page = page(webView);
        // The injected object returns device data as a JSON string.
        JSONObject device = new JSONObject(page.getDeviceData());
        assertTrue(device.getJSONObject("additional_data").getString("sdkName").endsWith(" SDK - JS"));

        page.collectPendingEvents(); // the page's script is ready
        idle();
        TaboolaJs.getInstance().fetchContent(webView);
        // fetchContent works by evaluating script on the view that emits fetchRbox; the check
        // reads the last script evaluated.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith(".emit('fetchRbox')"));
        page.onRenderSuccess("feed", 240);
        idle();
        // The resize is reported before the render success.
        assertEquals(List.of("resized 240", "rendered feed 240"), events);
    }
}
