/*
 * Web screen that runs a verification flow in a locked-down WebView with JavaScript on.
 * configureWebView blocks file and content access, clears cookies and resets the result to "fail".
 * The VerificationWebViewClient calls onVerificationSuccess, which records success, sets RESULT_OK
 * and either finishes at once or first broadcasts the result locally. Each finish reports the
 * current result as an analytics event, and an impression event is logged on create when phone
 * details were supplied.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.WebviewImpressionEvent;
import via.rider.analytics.event.signup.WebviewResultEvent;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.util.Logger;
import via.rider.util.UiUtils;

public class WebVerificationActivity extends BaseWebViewActivity {

	static final Logger LOG = Logger.forClass(WebVerificationActivity.class);

	/**
	 * Value reported by finish: "fail" until onVerificationSuccess sets "success".
	 */
	private String result = "fail";

	/**
	 * Boolean extra - optional (default false).
	 * Return result to the caller and also broadcast it to registered receivers
	 */
	public static final String EXTRA_BROADCAST_RESULTS =
			"via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";

	/**
	 * Broadcast receiver action: {@value}.
	 */
	public static final String ACTION_WEB_VERIFICATION_RESULT =
			"via.rider.activities.WebVerificationActivity.ACTION_WEB_VERIFICATION_RESULT";


	@Nullable
	private PhoneDetails getPhoneDetails() {
		return getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS") ?
				(PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS") : null;
	}

	/**
	 * Sets the result before finishing so that finish reports "success". When broadcasting is
	 * requested, the local broadcast copies the launching intent's extras and the activity
	 * finishes 400 ms later.
	 */
	final void onVerificationSuccess() {
		LOG.info("shouldOverrideUrlLoading: success, finishing");
		result = "success";
		setResult(RESULT_OK, this.getIntent());
		if (shouldBroadcastResults()) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_WEB_VERIFICATION_RESULT) {{ putExtras(WebVerificationActivity.this.getIntent()); }});
			UiUtils.postDelayed2(WebVerificationActivity.this::finish, 400L);
		} else {
			finish();
		}
	}

	/**
	 * False unless the caller set EXTRA_BROADCAST_RESULTS to true.
	 */
	private boolean shouldBroadcastResults() {
		return getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false);
	}

	/**
	 * Counterpart of registerResultReceiver; callers unregister with the same activity and
	 * receiver.
	 */
	public static void unregisterResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}

	@NonNull
	@Override
	protected WebViewClient createWebViewClient() {
		return new VerificationWebViewClient(WebVerificationActivity.this);
	}

	@Nullable
	public String getScreenSource() {
		return getIntent().hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE") ? getIntent().getStringExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE") : null;
	}

	@Override
	public void finish() {
		// Runs on every finish, success or not, before the activity actually finishes.
		EventTracker.track(new WebviewResultEvent(getScreenSource(), result, getActivityTitle()));
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The impression event is only sent when the intent carries phone details, because it
		// needs their country phone code.
		if (getPhoneDetails() != null) {
			EventTracker.track(new WebviewImpressionEvent(getScreenSource(), getPhoneDetails().getCountryPhoneCode(),
					getActivityTitle()));
		}
	}

	@Override
	protected boolean allowsBackNavigation() {
		// Back navigation is turned off, so leaving the page does not go through the web history.
		return false;
	}

	@Override
	protected void configureWebView(WebView webView) {
		super.configureWebView(webView);

		WebSettings settings = getWebView().getSettings();

		// Pages may not read content providers or local files, including through file URLs.
		settings.setAllowContentAccess(false);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);

		// Remove all stored cookies
		CookieManager.getInstance().removeAllCookies(null);
		// Writes the cookie store to persistent storage after the removal, so earlier sessions are
		// not carried into this flow.
		CookieManager.getInstance().flush();

		// Each configuration starts over as a failure until success is reported again.
		result = "fail";
	}

	boolean isRedirectUrl(String url) {
		String redirectUrl = getIntent().getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL");
		return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl) && url.startsWith(redirectUrl);
	}

	/**
	 * Listens only for ACTION_WEB_VERIFICATION_RESULT broadcasts, which are sent when
	 * EXTRA_BROADCAST_RESULTS was set.
	 */
	public static void registerResultReceiver(@NonNull Activity activity, @NonNull BroadcastReceiver receiver) {
		LocalBroadcastManager.getInstance(activity)
				.registerReceiver(receiver, new IntentFilter(ACTION_WEB_VERIFICATION_RESULT));
	}

    @Override
    protected boolean isJavaScriptEnabled() {
        // The verification pages run scripts.
        return true;
    }

    protected boolean shouldShowTitle() {
        return true;
    }
}
