package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the payment provider's server (card tokenisation), which can't be had here.
 * POST /v1/tokenize {number, expiry_month, expiry_year, cvc} answers {nonce, last_four_digits}: the
 * nonce is "tok_" + the last four digits + "_" + a digest of the number, which the backend stand-in
 * accepts; a number failing the Luhn check, or an expiry in the past, is refused. The app's provider
 * client posts to the URL in the system property `payment.provider.url`; `start` sets it.
 */
public class PaymentProviderStandIn extends JsonServer {

    public static void main(String[] args) throws Exception {
        System.out.println(new PaymentProviderStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091));
    }

    @Override
    public synchronized String start(int port) throws java.io.IOException {
        String url = super.start(port);
        System.setProperty("payment.provider.url", url);
        return url;
    }

    @Override
    protected Map<String, Handler> routes() {
        Map<String, Handler> r = new LinkedHashMap<>();
        r.put("/v1/tokenize", (x, body, q) -> tokenize(body));
        return r;
    }

    private static JsonNode tokenize(JsonNode body) throws Failure {
        String number = body.path("number").asText("").replaceAll("[ -]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            throw new Failure(422, error("CardNumberInvalid", "The card number is not valid."));
        }
        int month = body.path("expiry_month").asInt(0), year = body.path("expiry_year").asInt(0);
        java.time.YearMonth now = java.time.YearMonth.now();
        if (month < 1 || month > 12 || java.time.YearMonth.of(year, month).isBefore(now)) {
            throw new Failure(422, error("CardExpired", "The card has expired."));
        }
        String last4 = number.substring(number.length() - 4);
        ObjectNode reply = Places.JSON.createObjectNode();
        reply.put("nonce", "tok_" + last4 + "_" + digest(number));
        reply.put("last_four_digits", last4);
        return reply;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }

    private static String digest(String number) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(number.getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", h[i]));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
