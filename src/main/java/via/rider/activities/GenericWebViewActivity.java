/*
 * Shows a web page in the base web view with JavaScript on and back steps going through the page
 * history. Its page client hides the progress indicator each time a page finishes loading.
 */
package via.rider.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * A titled web page from the intent's URL, with JavaScript, stepping back through its pages.
 */
public class GenericWebViewActivity extends BaseWebViewActivity {

    /**
     * A hook for subclasses: back navigation follows whatever this returns.
     */
    protected boolean isHistoryEnabled() {
        return true;
    }

    @Override
    protected boolean allowsBackNavigation() {
        return isHistoryEnabled();
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @NonNull
    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setProgressVisible(false);
            }
        };
    }
}
