/*
 * Runs integration checks for the host app and records the results. verify reads the check data
 * from the request's Bundle: SDK version, permissions, publisher configuration params and the page
 * URL. It collects failure messages, logs each one to the StatusReport and IntegrationVerifierLog,
 * then gives every check id of the request's callback one shared Passed or Failed status. A nested
 * CallTracker records the SDK methods called for each integration type, and PublisherDetails holds
 * the publisher id. There is one process-wide instance from getInstance, whose state persists
 * until clear or release.
 */
package com.cyratra.android.verification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.cyratra.android.integration_verifier.utility.IntegrationVerifierLog;
import com.cyratra.android.integration_verifier.utility.StatusReport;
import com.cyratra.android.integration_verifier.utility.VerificationStatus;
import com.cyratra.android.verification.checks.IntegrationCheckCallback;
import com.cyratra.android.verification.checks.tests.configuration.PublisherConfigurationParams;
import com.cyratra.android.verification.request.IntegrationVerifierRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks how a host app uses the SDK (permissions, configuration, page url, calls made) and logs
 * the results. It runs only when the host sets {@link #isEnabled} before using the SDK.
 */
public class IntegrationVerifier {
    /**
     * Public and mutable, read without locking. The host sets it before the SDK uses the verifier.
     */
    public static boolean isEnabled = false;
    private static IntegrationVerifier sInstance;

    private final CallTracker calls = new CallTracker();
    private final PublisherDetails publisher = new PublisherDetails();
    private final SparseArray<VerificationStatus> statuses = new SparseArray<>();
    private final StatusReport report = new StatusReport();

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static boolean isVerifierEnabled() {
        return isEnabled;
    }

    public static boolean isRunning() {
        // Stays false until getInstance has been called once, even when enabled.
        return isEnabled && sInstance != null;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized IntegrationVerifier getInstance() {
        if (sInstance == null) {
            sInstance = new IntegrationVerifier();
        }
        return sInstance;
    }

    /**
     * Runs the checks the request's bundle holds data for and records one status for each check
     * id of its callback: "Passed" when every check passed, else "Failed".
     */
    public void verify(IntegrationVerifierRequest request) {
        Bundle b = request.getParameters();
        List<String> failures = new ArrayList<>();
        String version = b.getString("Sdk_version_verification_key");
        if (version != null) {
            // getInt returns 0 when the integration type key is absent.
            line("SDK version " + version + ", integration type " + b.getInt("integration_verifier_key_integrationType"));
        }
        List<String> permissions = b.getStringArrayList("permissionsVerification_key_permissions_list");
        Context context = request.getContext();
        // Permission checks need a context, so a request built without one skips them.
        if (permissions != null && context != null) {
            for (String p : permissions) {
                if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    failures.add("missing permission " + p);
                }
            }
        }
        // getSerializable gives null when the key is absent, and null fails instanceof, so the
        // configuration check is skipped.
        Object params = b.getSerializable("publisherConfigurationTest_key_configuration_params");
        if (params instanceof PublisherConfigurationParams) {
            for (String name : ((PublisherConfigurationParams) params).getMissing()) {
                failures.add("missing " + name);
            }
        }
        // containsKey is used so that a key present with a null value still fails: null is not a
        // String, and the message ends in "null". isNetworkUrl accepts only http and https URLs.
        if (b.containsKey("crawlingUrlTest_key_crawling_url")) {
            Object url = b.get("crawlingUrlTest_key_crawling_url");
            if (!(url instanceof String) || !URLUtil.isNetworkUrl((String) url)) {
                failures.add("page url is not a web url: " + url);
            }
        }
        for (String f : failures) {
            line(f);
        }
        IntegrationCheckCallback callback = request.getCallback();
        // A null callback records no statuses, though failures are still logged.
        for (int id : callback == null ? new int[0] : callback.getCheckIds()) {
            VerificationStatus status = new VerificationStatus();
            // Every id gets the same outcome. Example: ids {3, 7} with one missing permission both
            // become "Failed".
            status.setStatus(failures.isEmpty() ? "Passed" : "Failed");
            // Replaces any status that an earlier verify recorded for the same id.
            statuses.put(id, status);
            line("check " + id + ": " + status.getStatus());
        }
    }

    /** The status of a check, null when it never ran. */
    public VerificationStatus getStatus(int checkId) {
        return statuses.get(checkId);
    }

    /**
     * Each line goes both to the report and to the log.
     */
    private void line(String text) {
        report.appendLine(text);
        IntegrationVerifierLog.log(text);
    }

    public void release() {
        clear();
    }

    public void clear() {
        // Clears the recorded calls of every integration type at once, through the tracker's
        // package field.
        calls.calls.clear();
        statuses.clear();
        report.reset();
    }

    /**
     * These four getters return the same tracker, so calls recorded through any of them are
     * shared.
     */
    public CallTracker getReportManager() {
        return calls;
    }

    public CallTracker getReporter() {
        return calls;
    }

    public CallTracker getTestsManager() {
        return calls;
    }

    public CallTracker getEventManager() {
        return calls;
    }

    /**
     * These three getters return the same PublisherDetails.
     */
    public PublisherDetails getPublisherConfig() {
        return publisher;
    }

    public PublisherDetails getPublisherDetails() {
        return publisher;
    }

    public PublisherDetails getPublisherData() {
        return publisher;
    }

    /** The SDK calls and events seen, per integration type (1 widget, 2 JS, 3 native API). */
    public static class CallTracker {
        /**
         * Maps integration type to method names in call order. Each list is created on the first
         * call for its type.
         */
        final SparseArray<List<String>> calls = new SparseArray<>();

        /**
         * These four getters all return this tracker itself.
         */
        public CallTracker getMethodCallTracker() {
            return this;
        }

        public CallTracker getMethodCallsReporter() {
            return this;
        }

        public CallTracker getCallsTracker() {
            return this;
        }

        public CallTracker getSender() {
            return this;
        }

        public void trackCall(int integrationType, String method) {
            List<String> list = calls.get(integrationType);
            if (list == null) {
                // The new list is stored before use, so later calls of this type append to it.
                // Repeated method names are kept.
                calls.put(integrationType, list = new ArrayList<>());
            }
            list.add(method);
            IntegrationVerifierLog.log("call " + integrationType + " " + method);
        }

        public void addCall(int integrationType, String method) {
            trackCall(integrationType, method);
        }

        public void reportMethodCall(int integrationType, String method) {
            trackCall(integrationType, method);
        }

        public void sendEvent(int event) {
            // Events are only logged, never stored in calls.
            IntegrationVerifierLog.log("event " + event);
        }

        public void clear(int integrationType) {
            // Removing a type that has no calls does nothing.
            calls.remove(integrationType);
        }

        public void clearCalls(int integrationType) {
            clear(integrationType);
        }

        /** The methods called for that integration type, in order. */
        public List<String> getCalls(int integrationType) {
            List<String> list = calls.get(integrationType);
            // Returns the tracker's own list when there is one, so changes a caller makes to it
            // show up later. Otherwise it returns a fresh empty list that is not stored.
            return list == null ? new ArrayList<>() : list;
        }
    }

    public static class PublisherDetails {
        private String publisherId;

        public void setPublisherId(String publisherId) {
            this.publisherId = publisherId;
        }

        public void setPublisher(String publisher) {
            // A null or empty value keeps the previous id, while setPublisherId accepts anything,
            // null included.
            if (!TextUtils.isEmpty(publisher)) {
                setPublisherId(publisher);
            }
        }

        public String getPublisherId() {
            return publisherId;
        }
    }
}
