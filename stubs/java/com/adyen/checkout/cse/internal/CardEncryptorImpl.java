// Stand-in for the card payment provider's checkout library (served only on the old support library); see README "Stand-ins".
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.core.exception.CheckoutException;
import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Tokenises a card at the provider's server, whose URL is the system property
 * `payment.provider.url` (default http://127.0.0.1:8091/). A refused card throws CheckoutException.
 */
public class CardEncryptorImpl {

    /**
     * Unlike the provider's library, which encrypts each card field on the device with the public
     * key, this stub posts the card and key to a server. It then builds all four encrypted fields
     * from the single nonce that server returns.
     */
    public EncryptedCard encryptFields(Card card, String publicKey) {
        try {
            JSONObject body = new JSONObject().put("number", card.getNumber()).put("public_key", publicKey);
            body.put("expiry_month", card.getExpiryMonth()).put("expiry_year", card.getExpiryYear())
                    .put("cvc", card.getSecurityCode());
            URL url = new URL(System.getProperty("payment.provider.url", "http://127.0.0.1:8091/") + "v1/tokenize");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            JSONObject reply = new JSONObject(read(status < 400 ? c.getInputStream() : c.getErrorStream()));
            if (status >= 400) {
                throw new CheckoutException(reply.optString("message", "Card refused"));
            }
            String nonce = reply.getString("nonce");
            return new EncryptedCard(nonce, nonce + ":cvc", nonce + ":month", nonce + ":year");
        } catch (CheckoutException e) {
            throw e;
        } catch (Exception e) {
            throw new CheckoutException("Card could not be tokenised", e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
