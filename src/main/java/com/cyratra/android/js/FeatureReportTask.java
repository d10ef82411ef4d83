/*
 * Runnable that, when run, reports its captured feature name through the SDK monitor manager of
 * the TaboolaJs singleton instance.
 */
package com.cyratra.android.js;

class FeatureReportTask implements Runnable {
        final JsWebViewBridge owner;
        final String feature;
        FeatureReportTask(JsWebViewBridge owner, String feature) {
            this.owner = owner;
            this.feature = feature;
        }

        @Override
        public void run() {
            TaboolaJs.getInstance().getSdkMonitorManager().reportFeature(feature);
        }
    }
