// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.base.model.payments.response;

import org.json.JSONException;
import org.json.JSONObject;

/** A step the provider asks for after a payment, e.g. a redirect to its page (type, url, paymentData). */
public class Action {
    public static final Serializer SERIALIZER = new Serializer();

    private final String type, url, paymentData;

    Action(String type, String url, String paymentData) {
        this.type = type;
        this.url = url;
        this.paymentData = paymentData;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getPaymentData() {
        return paymentData;
    }

    public static class Serializer {
        public Action deserialize(JSONObject json) {
            try {
                return new Action(json.getString("type"), json.optString("url", null), json.optString("paymentData", null));
            } catch (JSONException e) {
                throw new IllegalArgumentException("Action without a type", e);
            }
        }
    }
}
