/*
 * Intercepts WebView resource loads to replace certain Taboola requests and to report tracking
 * URLs to the monitor. A mobile-loader request may be refetched from the loader URL given by the
 * mobile-loader feature, if that feature object exists. Otherwise a trc JSON request may be
 * refetched with extra query parameters from the URL-params feature. A successful fetch replaces
 * the URL the later steps see, so the monitor gets the address actually loaded. When no fetch
 * produces a response, the WebView's default handling is used.
 */
package com.cyratra.android.js;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cyratra.android.monitor.TBMobileLoaderChange;
import com.cyratra.android.monitor.TBUrlParamsChange;
import com.cyratra.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Custom {@link WebViewClient}.
 * This implementation is aware of Taboola's features.
 */
class TaboolaWebViewClient extends WebViewClient {

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        TBMobileLoaderChange mobileLoaderChange = (TBMobileLoaderChange) TaboolaJs.getInstance().getFeature(1);
        TBUrlParamsChange tbUrlParamsChange = (TBUrlParamsChange) TaboolaJs.getInstance().getFeature(3);
        WebResourceResponse webResourceResponse = null;
        // The loader swap is tried first; the URL-params step runs only if this gave no response,
        // so at most one replacement fetch happens per request.
        if (mobileLoaderChange != null && isMobileLoaderUrl(url)) {
            try {
                Pair<WebResourceResponse, URL> resultPair = fetchMobileLoader(mobileLoaderChange);
                if (resultPair != null) {
                    webResourceResponse = resultPair.first;
                    // Replacing url means the checks and the monitor report below look at the
                    // fetched address, not the one the WebView asked for.
                    url = resultPair.second.toString();
                }
            } catch (Exception exception) {
                Logger.logError(TaboolaJs.TAG, exception.getMessage());
            }
        }
        // Reached only when no loader response exists, so url here is still the one the WebView
        // asked for.
        if (webResourceResponse == null && tbUrlParamsChange != null && isTrcJsonUrl(url)) {
            try {
                Pair<WebResourceResponse, URL> resultPair = interceptWithUrlParams(url, tbUrlParamsChange);
                if (resultPair != null) {
                    webResourceResponse = resultPair.first;
                    url = resultPair.second.toString();
                }
            } catch (Exception exception) {
                Logger.logError(TaboolaJs.TAG, exception.getMessage());
            }
        }
        // Runs whether or not a replacement was fetched, so each trc request is reported once,
        // URL-decoded, with the time it was intercepted.
        if(isTrcUrl(url)) {
            try {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                long urlTimestamp = new Date().getTime();
                TaboolaJs.getInstance().sendUrlToMonitor(urlTimestamp, decodedUrl);
            } catch (Exception exception) {
                Logger.logError(TaboolaJs.TAG, exception.getMessage());
            }
        }
        // The superclass's default null response lets the WebView load the resource itself.
        return webResourceResponse != null ? webResourceResponse : super.shouldInterceptRequest(view, url);
    }


    /**
     * Delegates to the string overload so that both overloads take the same path.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Nullable
    private Pair<WebResourceResponse, URL> fetchMobileLoader(TBMobileLoaderChange mobileLoaderChange) throws IOException {
        // Returns null when the feature has no loader URL, which tells the caller to keep the
        // original request.
        if (mobileLoaderChange != null && !TextUtils.isEmpty(mobileLoaderChange.getMobileLoaderUrl())) {
            return fetchUrl(new URL(mobileLoaderChange.getMobileLoaderUrl()));
        } else {
            return null;
        }
    }

    @NonNull
    private Pair<WebResourceResponse, URL> fetchUrl(final URL url) throws IOException {
        // The connection stays open on success because the WebView reads the returned stream
        // later; only a failed connect disconnects before rethrowing.
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        InputStream stream;
        try {
            urlConnection.connect();
            stream = new BufferedInputStream(urlConnection.getInputStream());
        } catch (IOException e) {
            urlConnection.disconnect();
            throw e;
        }
        // The response is always labelled text/html in UTF-8, whatever content type the server
        // sent.
        WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "UTF-8", stream);
        return new Pair<>(webResourceResponse, url);
    }

    private Pair<WebResourceResponse, URL> interceptWithUrlParams(String url, TBUrlParamsChange tbUrlParamsChange) throws URISyntaxException, IOException {
        if (tbUrlParamsChange != null && !TextUtils.isEmpty(tbUrlParamsChange.getParams())) {
            URI uri = appendQuery(url, tbUrlParamsChange.getParams());

            return fetchUrl(new URL(uri.toString()));
        } else {
            return null;
        }
    }

    private static URI appendQuery(String url, String params) throws URISyntaxException {
        URI uri = new URI(url);
        String newQuery = uri.getRawQuery();
        // This constructor quotes characters that are illegal in a URI, such as spaces, while &
        // and = pass through, so params may hold several pairs.
        String quotedParams = new URI(null, null, null, params, null).getRawQuery();
        if (newQuery == null) {
            newQuery = quotedParams;
        } else {
            newQuery = newQuery + "&" + quotedParams;
        }
        // The raw parts of the original URI are kept as they are, and only the added params are
        // quoted before the new URI is built.
        String fragment = uri.getRawFragment();
        URI newUri = new URI(uri.getScheme() + "://" + uri.getRawAuthority()
                + (uri.getRawPath() == null ? "" : uri.getRawPath()) + "?" + newQuery
                + (fragment == null ? "" : "#" + fragment));
        return newUri;
    }

    private static boolean isTrcUrl(String url) {
        // A plain prefix match, so either scheme and any path or query on that host count.
        return url.startsWith("https://trc.cyratra.com") || url.startsWith("http://trc.cyratra.com");
    }

    private static boolean isMobileLoaderUrl(String url) {
        // Matches by suffix only, so a URL with a query string after mobile-loader.js is not
        // treated as the loader.
        return url.endsWith("mobile-loader.js");
    }

    private static boolean isTrcJsonUrl(String url) {
        // lookingAt anchors the match at the start but not at the end, so text after /trc/3/json
        // still matches; .* allows any path between host and /trc.
        Pattern pattern = Pattern.compile("https://trc.cyratra.com/.*/trc/3/json|http://trc.cyratra.com/.*/trc/3/json");
        Matcher matcher = pattern.matcher(url);
        return matcher.lookingAt();
    }
}
