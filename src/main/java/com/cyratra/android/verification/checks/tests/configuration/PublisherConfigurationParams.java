package com.cyratra.android.verification.checks.tests.configuration;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration a host gave the SDK, by name, for the configuration check.
 */
public class PublisherConfigurationParams implements Serializable {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    /** Widget: publisher, mode, placement, page type, target type. */
    public PublisherConfigurationParams(String publisher, String mode, String placement, String pageType, String targetType) {
        put("publisher", publisher, "mode", mode, "placement", placement, "pageType", pageType, "targetType", targetType);
    }

    /** Native API: one placement request. */
    public PublisherConfigurationParams(String publisher, String apiKey, String placement, int recCount, String sourceType) {
        put("publisher", publisher, "apiKey", apiKey, "placement", placement, "recCount", recCount > 0 ? String.valueOf(recCount) : null, "sourceType", sourceType);
    }

    /** JS integration. */
    public PublisherConfigurationParams(String publisher, String apiKey, String appName, String appType, String sourceType, String apiEndPoint) {
        put("publisher", publisher, "apiKey", apiKey, "appName", appName, "appType", appType, "sourceType", sourceType, "apiEndPoint", apiEndPoint);
    }

    private void put(String... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            values.put(nameValues[i], nameValues[i + 1]);
        }
    }

    /** The names whose value is null or empty, in order. */
    public List<String> getMissing() {
        List<String> missing = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (TextUtils.isEmpty(e.getValue())) {
                missing.add(e.getKey());
            }
        }
        return missing;
    }
}
