package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import via.rider.components.CustomTextView;
import via.rider.settings.AppSettings;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * Base class for full screen WebView-based activities.
 */
public abstract class BaseWebViewActivity extends BaseToolbarActivity {

    private static final Logger logger = Logger.forClass(BaseWebViewActivity.class);

    protected String url;
    private View progressLayout;
    private WebView webView;
    private CustomTextView titleView;

    /**
     * Extracts the title extra from the Activity's intent to be used as the Activity's title.
     */
    protected String getActivityTitle() {
        // Null when the intent lacks this extra.
        return getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE");
    }

    /**
     * Returns a reference to this Activity's {@link WebView}.
     */
    protected WebView getWebView() {
        return webView;
    }

    /**
     * Configures the Activity's WebView with the client from {@link #createWebViewClient()} and the JavaScript
     * setting from {@link #isJavaScriptEnabled()}.
     */
    @CallSuper
    protected void configureWebView(final WebView webView) {
        // Set WebViewClient
        this.webView.setWebViewClient(createWebViewClient());

        // Set WebSettings options
        this.webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
    }

    /**
     * Should return whether JavaScript is enabled on the Activity's {@link WebView}.
     */
    protected abstract boolean isJavaScriptEnabled();

    /**
     * Subclasses create and return the {@link WebViewClient} used by the Activity's {@link WebView}.
     */
    @NonNull
    protected abstract WebViewClient createWebViewClient();

    /**
     * Shows or hides the progress indicator view.
     */
    protected void setProgressVisible(final boolean visible) {
        // progressLayout is assigned in onCreate, so this must not be called before then.
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {

        // While back navigation is allowed, each call steps back one page in the WebView history.
        // The activity only closes once no history is left.
        if (allowsBackNavigation() && getWebView() != null && getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = findViewById(R.id.web_view_toolbar_title);
        titleView.setText(getActivityTitle());

        // Shared progress layout
        progressLayout = findViewById(R.id.progress_layout);

        webView = findViewById(R.id.webview);

        //get url passed
        url = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD");

        // A missing or empty user closes the screen before anything loads. The WebView has no
        // history yet, so finish() reaches super.finish().
        String user = AppSettings.getInstance(this).getUser();

        if (TextUtils.isEmpty(user)) {
            //no user
            finish();
        } else {
            // Shown before configuring and loading. Nothing in this class hides it again.
            setProgressVisible(true);
            // Called before loadUrl, so the client and JavaScript setting already apply to the
            // first page. Overrides must call super because of @CallSuper.
            configureWebView(webView);
            logger.log("Loading URL: " + url);
            webView.loadUrl(url);
        }
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.web_content;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * Whether {@link #finish()} first navigates back in the WebView's history when possible.
     */
    protected abstract boolean allowsBackNavigation();
}
