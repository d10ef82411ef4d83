/*
 * Turns the init data a web view hands back as a JSON string into integration-verification work.
 * It reads the placements array, stores the first placement's publisher, checks each placement's
 * configuration through TaboolaJs, and then starts one verifier request for the page URL. A JSON
 * parse failure is logged and ends the run, so no verify request is sent.
 */
package com.cyratra.android.js;

import android.os.Bundle;
import android.webkit.WebView;

import com.cyratra.android.integration_verifier.utility.IntegrationVerifierLog;
import com.cyratra.android.verification.checks.IntegrationCheckCallback;
import com.cyratra.android.verification.request.IntegrationVerifierRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InitDataReceiver implements JsDataCallback {
        final TaboolaJs js;
        final WebView view;
        InitDataReceiver(TaboolaJs js, WebView view) {
            this.js = js;
            this.view = view;
        }

        @Override
        public void onDataAvailable(String dataJsonString) {
            IntegrationVerifierLog.log("TaboolaJs | getInitDataFromWebView | onJsInitDataAvailable | dataJsonString = " + dataJsonString);
            try {
                JSONObject jsonObject = new JSONObject(dataJsonString);
                // getJSONArray throws when placements is missing or is not an array, which lands
                // in the catch and skips every check and the verifier request.
                JSONArray placements = jsonObject.getJSONArray("placements");
                int placementNum = placements.length();
                // With no placements, one check still runs with fixed stub values and a null
                // placement, so verification is attempted even for a page without placements.
                if (placementNum == 0) {
                    js.verifyPublisherConfiguration("Stub", "Stub", null, "Stub", "Stub", "Stub");
                } else {
                    // Only the first placement's publisher is stored on the verifier's publisher
                    // data, even when later placements name a different one.
                    String configPublisher = placements.getJSONObject(0).optString("config_publisher");
                    js.integrationVerifier.getPublisherData().setPublisher(configPublisher);
                    for (int i = 0; i < placementNum; i++) {
                        JSONObject placement = placements.getJSONObject(i);
                        // optString returns "" for missing keys. Publisher comes from the placement
                        // when present; page type comes from the top level.
                        js.verifyPublisherConfiguration(
                                placement.optString("config_mode"),
                                placement.optString("config_container"),
                                placement.optString("config_placement"),
                                placement.optString("config_target_type"),
                                placement.optString("config_publisher", jsonObject.optString("config_publisher")),
                                jsonObject.optString("config_page_type")
                        );
                    }
                }

                // Built only after every placement check has been issued, so the verifier request
                // always follows the per-placement checks.
                Bundle bundle = new Bundle();
                bundle.putString("crawlingUrlTest_key_crawling_url", jsonObject.optString("config_pageurl"));
                bundle.putInt("integration_verifier_key_integrationType", 2);
                IntegrationVerifierRequest integrationVerifierRequest = new IntegrationVerifierRequest(view.getContext(), bundle, new IntegrationCheckCallback(8));
                js.integrationVerifier.verify(integrationVerifierRequest);
            } catch (JSONException jsonException) {
                IntegrationVerifierLog.log("TaboolaJs | getInitDataFromWebView | JSONException = " + jsonException.getLocalizedMessage());
            }
        }
    }
