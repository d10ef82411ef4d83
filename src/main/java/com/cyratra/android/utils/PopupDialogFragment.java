/*
 * Shows a web page in a full-screen dialog. showPopup replaces any dialog already shown under the
 * same tag and passes the url in the arguments. onCreate reads the url back, onCreateView keeps
 * the progress bar, and onViewCreated posts a WebViewLoadRunnable that calls configureWebView and
 * loads the url. PopupWebViewClient hides the progress bar when the page finishes, and
 * DismissClickListener closes the dialog.
 */
package com.cyratra.android.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cyratra.android.R;

public class PopupDialogFragment extends DialogFragment {

    /**
     * Shared with PopupWebViewClient. It is set in onCreateView and cleared in onDetach, so a late
     * page-finished event does not touch a detached view.
     */
    ContentLoadingProgressBar progressBar;
    /**
     * Read by WebViewLoadRunnable; stays null when the fragment has no arguments.
     */
    String url;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so data is
     * passed through arguments instead.
     */
    public PopupDialogFragment() {
        // empty constructor needed for restoring a DialogFragment
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from arguments means the url is restored when the framework recreates the
        // fragment.
        if (getArguments() != null) {
            this.url = getArguments().getString("PopupDialogFragment.url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_web, container, false);
        // Kept in a field so PopupWebViewClient can hide it once loading ends.
        progressBar = view.findViewById(R.id.web_dialog_progress_bar);
        return view;
    }

    @Override
    public void onDetach() {
        this.progressBar = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // Both checks guard against a fragment with no dialog or window. The dialog then fills the
        // screen and closes on outside taps.
        if (d != null && d.getWindow() != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.web_dialog_web_view);
        // Posting defers configuring and loading until after onViewCreated returns.
        webView.post(new WebViewLoadRunnable(this, webView));
        View dismissButton = view.findViewById(R.id.web_dialog_dismiss_button);
        // The listener holds this fragment, not the dialog, so it dismisses through the fragment
        // manager.
        dismissButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * Always returns true. The "PopupDialogFragment" tag used here is how the next call finds this
     * instance.
     */
    static boolean showPopup(FragmentActivity activity, String url) {
        FragmentManager fm = activity.getSupportFragmentManager();

        // get the old instance of the dialog from FragmentManager and remove it
        Fragment old = fm.findFragmentByTag("PopupDialogFragment");

        // Removing the old instance first keeps at most one popup under this tag.
        // commitAllowingStateLoss permits the removal even after the activity saved its state.
        if (old != null) {
            fm
                    .beginTransaction()
                    .remove(old)
                    .commitAllowingStateLoss();
        }

        PopupDialogFragment webDialog = new PopupDialogFragment();
        Bundle args = new Bundle();
        args.putString("PopupDialogFragment.url", url);
        // Arguments are set before show, while the fragment is not yet added.
        webDialog.setArguments(args);
        webDialog.show(fm, "PopupDialogFragment");
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    final void configureWebView(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setLoadsImagesAutomatically(true);
        s.setLoadWithOverviewMode(true);
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAppCacheEnabled(true);
        s.setUseWideViewPort(true);

        // setAcceptThirdPartyCookies exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Cached content is used when present, even if stale, and the network only otherwise.
        s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        CookieManager.getInstance().setAcceptCookie(true);
        // The client links page completion back to this fragment's progress bar.
        webView.setWebViewClient(new PopupWebViewClient(this));
    }
}
