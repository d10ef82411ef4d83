// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.base;

import org.json.JSONException;
import org.json.JSONObject;

/** What an action returned: the payment data of the action and the details the provider's page sent back. */
public class ActionComponentData {
    public static final Serializer SERIALIZER = new Serializer();

    private final String paymentData;
    private final JSONObject details;

    public ActionComponentData(String paymentData, JSONObject details) {
        this.paymentData = paymentData;
        this.details = details;
    }

    public static class Serializer {
        public JSONObject serialize(ActionComponentData data) {
            try {
                return new JSONObject().put("paymentData", data.paymentData).put("details", data.details);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
