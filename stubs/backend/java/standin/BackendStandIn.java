/*
 * Answers the app's HTTP calls from in-memory state: routes() maps each path to a lambda given the
 * exchange, the JSON body and the query parameters, and most lambdas first pass the body to auth,
 * which rejects an unknown id or stale token with a 401 Failure and moves the account to any
 * listed city the body names. Accounts get ids from 1001 on; login, password change, logout and
 * the SSO form for an existing account each issue a new token, so the earlier one stops
 * authenticating. Proposals, prescheduled journeys and the booked ride's states live in Proposals,
 * Journeys and Rides. Public methods let a test set conditions first, such as refuseNextBooking,
 * whose refusal the next proposal request consumes, and read state back afterwards.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the rider backend, which can't be had here: answers the start-up paths of ViaApi
 * (city, account create/login/get, heartbeat, feature toggles, rider configuration) from the
 * request and the state it keeps: accounts and their tokens, toggles changed per city, heartbeats
 * per rider. Also the login paths: password forgot/change, logout, and a single sign-on identity
 * provider: its login page (/sso/login) logs in the account whose email is typed and redirects to
 * /sso/done, which hands the account over in the X-rider-account-data header. Ride history
 * (two past rides per account), price breakdown, support actions (list, view, execute), share
 * configuration, the contact address of the general configuration, the side menu of a rider's
 * configuration; legal and FAQ pages (terms, privacy, pass terms, FAQ) are plain HTML pages, which the
 * configuration's links name. And the payment paths (cards, commuter-benefit card prefixes per city,
 * promo codes, purchases, auto-refill, ride pass) with each rider's balance,
 * cards and pass; a card nonce must come from the payment provider stand-in. Run alone with `main`
 * (port argument, default 8080), or start it from a test.
 */
public class BackendStandIn extends JsonServer {

    static class Account {
        long id;
        String token, email, password, tempPassword, phone, phoneCode, firstName, lastName;
        int heartbeats;
        JsonNode lastWaypoints;
        String noDriverMessage;
        String accountMessage; // a message the account answer carries
        ObjectNode refusal;
        boolean wav, emailVerified;
        long cityId; // the rider's city: the last listed city the rider's requests named
        int verificationEmails;
        final List<ObjectNode> personas = new ArrayList<>();
        long selectedPersona;
        long balanceCents, nextCardId = 1;
        boolean autoRefill, autoRenew;
        Long passId;
        final List<ObjectNode> cards = new ArrayList<>();
        final Set<String> usedCodes = new HashSet<>();
        final List<String> purchases = new ArrayList<>();
    }

    private final Map<Long, Account> mAccounts = new HashMap<>();
    private final Map<Long, ObjectNode> mToggles = new HashMap<>();
    private final Map<String, JsonNode> mSsoTickets = new HashMap<>();
    private final List<String> mSentMessages = new ArrayList<>();
    private final Map<Long, List<ObjectNode>> mRides = new HashMap<>();
    private final List<String> mExecutedActions = new ArrayList<>();
    private long mNextId = 1001;
    /** Address the support actions and the share configuration name. */
    public static final String SUPPORT_EMAIL = "support@rider.example";
    public static final String CHAT_KEY = "rider-chat-key";

    /** Name of the identity provider the configuration offers. */
    public static final String SSO_INTEGRATION = "sso";

    public static void main(String[] args) throws Exception {
        System.out.println(new BackendStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    @Override
    protected Map<String, Handler> routes() {
        Map<String, Handler> r = new LinkedHashMap<>();
        r.put("/ops/rider/city/get", (x, body, q) -> city(body));
        r.put("/account/rider/create", (x, body, q) -> create(body));
        r.put("/account/rider/login", (x, body, q) -> login(body));
        r.put("/account/rider/get", (x, body, q) -> {
            Account a = auth(body);
            ObjectNode reply = (ObjectNode) account(a);
            return a.accountMessage == null ? reply : reply.put("message", a.accountMessage);
        });
        r.put("/account/rider/configuration", (x, body, q) -> configuration(x, body));
        r.put("/account/rider/password/forgot", (x, body, q) -> forgot(body));
        r.put("/account/rider/password/change", (x, body, q) -> change(auth(body), body));
        r.put("/account/rider/logout", (x, body, q) -> logout(auth(body)));
        r.put("/account/rider/sso_login_url/get", (x, body, q) -> ssoUrl(x, body));
        r.put("/sso/login", (x, body, q) -> ssoPage(x, q));
        r.put("/sso/submit", (x, body, q) -> ssoSubmit(x, q));
        r.put("/sso/done", (x, body, q) -> ssoDone(x, q));
        r.put("/ops/rider/heartbeat", (x, body, q) -> heartbeat(auth(body), body));
        r.put("/ops/rider/heartbeat/non_important", (x, body, q) -> heartbeat(auth(body), body));
        r.put("/ops/rider/feature_toggles/get", (x, body, q) -> toggles(body));
        r.put("/ops/scheduler/featuretoggle/state/change", (x, body, q) -> setToggle(body));
        r.put("/account/rider/credit_card/add", (x, body, q) -> addCard(auth(body), body));
        r.put("/account/rider/credit_card/edit", (x, body, q) -> editCard(auth(body), body));
        r.put("/account/rider/credit_card/remove", (x, body, q) -> removeCard(auth(body), body));
        r.put("/account/rider/promo_code/apply", (x, body, q) -> promo(auth(body), body));
        r.put("/account/rider/purchase/make", (x, body, q) -> purchase(auth(body), body));
        r.put("/account/rider/credit/autorefill", (x, body, q) -> autoRefill(auth(body), body));
        r.put("/account/rider/subscription/get", (x, body, q) -> pass(auth(body), body));
        r.put("/account/rider/subscription/auto_renew", (x, body, q) -> autoRenew(auth(body), body));
        r.put("/account/rider/check_availability", (x, body, q) -> checkAvailability(body));
        r.put("/account/rider/webview/details", (x, body, q) -> webVerificationDetails(x));
        r.put("/web_verification", (x, body, q) -> webPage(x, "<h1>Verification</h1><a href=\"/web_verification/done\">Continue</a>"));
        r.put("/web_verification/done", (x, body, q) -> webPage(x, "<h1>Verified</h1>"));
        r.put("/account/rider/phone/verification/start", (x, body, q) -> startVerification(body));
        r.put("/account/rider/phone/verification/check", (x, body, q) -> checkVerification(body));
        r.put("/account/rider/payment_method/available_methods", (x, body, q) -> availableMethods());
        r.put("/ops/rider/payment_method/client_token/get", (x, body, q) -> clientToken(body));
        r.put("/account/rider/payment_method/create_session", (x, body, q) -> paymentSession(body));
        r.put("/account/rider/credit_card/commuter_benefits", (x, body, q) -> commuterBenefits(body));
        r.put("/ops/rider/payment/history", (x, body, q) -> history(auth(body), body));
        r.put("/ops/rider/payment/breakdown", (x, body, q) -> breakdown(ride(auth(body), body)));
        r.put("/ops/rider/ride/details", (x, body, q) -> reply().set("ride", ride(auth(body), body)));
        r.put("/ops/rider/ride/summary", (x, body, q) -> reply().put("rides_count", rides(auth(body)).size()));
        r.put("/account/rider/live_support/action_list/get", (x, body, q) -> actions(auth(body)));
        r.put("/rider/trip/support/action_list", (x, body, q) -> tripActions(auth(body)));
        r.put("/account/rider/live_support/action_view/get", (x, body, q) -> actionView(auth(body), body));
        r.put("/account/rider/live_support/action/execute", (x, body, q) -> execute(auth(body), body));
        r.put("/account/rider/share/get", (x, body, q) -> share(auth(body)));
        r.put("/account/general/config/get", (x, body, q) -> { ObjectNode c = reply(); c.putObject("config_strings").put("contact_us_email_address", SUPPORT_EMAIL); return c; });
        r.put("/account/rider/legal/terms/get", (x, body, q) -> page(x, "Terms of Use"));
        r.put("/account/rider/legal/privacy/get", (x, body, q) -> page(x, "Privacy Policy"));
        r.put("/account/rider/legal/subscription/get", (x, body, q) -> page(x, "Pass Terms of Service"));
        r.put("/account/rider/faq/get", (x, body, q) -> page(x, "Frequently Asked Questions"));
        r.put("/account/rider/enjoy_ride/strings", (x, body, q) -> CityAreas.enjoyRide(auth(body).firstName, body, reply()));
        r.put("/rider/trip/poi/get", (x, body, q) -> pois(body));
        r.put("/ops/rider/city/polygon/get", (x, body, q) -> { auth(body); return CityAreas.polygon(body, reply()); });
        r.put("/account/rider/pricing_scheme/popup", (x, body, q) -> { auth(body); return CityAreas.popup(body, reply()); });
        r.put("/public_transit/timetable/get", (x, body, q) -> { auth(body); return timetable(body); });
        GoogleStandIn google = new GoogleStandIn();
        r.put("/rider/trip/google/api/get", (x, body, q) -> { auth(body); return google.forward(body.path("url").asText()); });
        accountRoutes(r);
        journeyRoutes(r);
        feedbackRoutes(r);
        rideRoutes(r);
        return r;
    }

    private static ObjectNode reply() {
        ObjectNode node = Places.JSON.createObjectNode();
        node.put("uuid", UUID.randomUUID().toString());
        return node;
    }

    private JsonNode city(JsonNode body) throws Failure {
        JsonNode latlng = body.path("location").path("latlng");
        if (!latlng.has("lat") || !latlng.has("lng")) {
            throw new Failure(400, error("OriginInvalid", "A location is needed to find the city."));
        }
        double lat = latlng.get("lat").asDouble(), lng = latlng.get("lng").asDouble();
        for (JsonNode c : Places.list("cities")) {
            if (Places.distance(c, lat, lng) <= c.get("radius_km").asDouble() * 1000) {
                ObjectNode reply = reply();
                ObjectNode info = reply.putObject("city_info");
                info.put("city_id", c.get("city_id").asLong());
                info.put("city_name", c.get("city_name").asText());
                info.putObject("city_center").put("lat", c.get("lat").asDouble()).put("lng", c.get("lng").asDouble());
                return reply;
            }
        }
        throw new Failure(400, error("ServiceInactiveError", "There is no service at this location yet."));
    }

    private synchronized JsonNode create(JsonNode body) throws Failure {
        String email = text(body, "email"), password = text(body, "password");
        if (email == null || password == null) {
            throw new Failure(400, error("ContactDataInvalid", "An email and a password are needed."));
        }
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                throw new Failure(409, error("AccountExistsError", "An account with this email already exists."));
            }
        }
        Account a = new Account();
        a.id = mNextId++;
        a.token = UUID.randomUUID().toString();
        a.email = email;
        a.password = password;
        a.phone = text(body, "phone");
        a.phoneCode = text(body, "country_phone_code");
        a.firstName = text(body, "first_name");
        a.lastName = text(body, "last_name");
        a.cityId = body.path("city_id").asLong(0);
        mAccounts.put(a.id, a);
        if (body.path("account").hasNonNull("payment_method")) {
            mPaymentMethods.put(a.id, body.path("account").get("payment_method"));
            if (body.path("account").path("payment_method").path("payment_nonce").asText("").startsWith("tok_")) {
                addCard(a, Places.JSON.createObjectNode().set("payment_nonce", body.path("account").get("payment_method")));
            }
        }
        ObjectNode reply = (ObjectNode) account(a);
        reply.put("message", "Welcome" + (a.firstName == null ? "" : ", " + a.firstName) + "!");
        whoAmI(reply, a);
        return reply;
    }

    private synchronized JsonNode login(JsonNode body) throws Failure {
        String email = text(body, "account_id"), password = text(body, "account_password");
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(String.valueOf(email)) && (a.password.equals(password) || password != null && password.equals(a.tempPassword))) {
                a.token = UUID.randomUUID().toString();
                ObjectNode reply = reply();
                whoAmI(reply, a);
                reply.put("message", "Welcome back" + (a.firstName == null ? "" : ", " + a.firstName) + "!");
                return reply;
            }
        }
        throw new Failure(401, error("AuthError", "The email or the password is wrong."));
    }

    private synchronized Account auth(JsonNode body) throws Failure {
        JsonNode who = body.path("whos_asking");
        Account a = mAccounts.get(who.path("id").asLong(-1));
        if (a == null || !a.token.equals(who.path("auth_token").asText())) {
            throw new Failure(401, error("AuthError", "Please log in again."));
        }
        if (Places.city(body.path("city_id").asLong(-1)) != null) {
            a.cityId = body.get("city_id").asLong();
        }
        return a;
    }

    /** The currency of the rider's city; before the rider names a city, of the first city listed. */
    private static String currency(Account a) {
        JsonNode c = Places.city(a.cityId);
        return (c != null ? c : Places.list("cities").get(0)).get("currency").asText();
    }

    /** The email's verification state; an unverified one carries the warning the map's banner shows. */
    private static ObjectNode emailState(Account a) {
        ObjectNode state = Places.JSON.createObjectNode().put("state", a.emailVerified ? "VERIFIED" : "NOT_VERIFIED");
        return a.emailVerified ? state : state.put("warning_title", "Please verify " + a.email);
    }

    private JsonNode account(Account a) {
        ObjectNode reply = reply();
        String currency = currency(a);
        ObjectNode account = reply.putObject("rider_account");
        ObjectNode profile = account.putObject("rider_profile");
        profile.putObject("name").put("first_name", a.firstName).put("last_name", a.lastName);
        profile.putObject("contact").put("email", a.email).put("phone", a.phone).putObject("phone_details")
                .put("phone_number", a.phone).put("country_phone_code", a.phoneCode == null ? "" : a.phoneCode);
        account.put("activated", true);
        profile.put("wav_required", a.wav);
        account.set("email_verification_state", emailState(a));
        reply.set("personas", personas(a));
        account.putObject("account_balance").put("balance_as_string", Places.money(a.balanceCents, currency))
                .put("balance_ride_credit", a.balanceCents).put("do_auto_refill", a.autoRefill);
        ArrayNode cards = account.putArray("payment_method_details");
        for (ObjectNode c : a.cards) {
            cards.addObject().put("id", c.get("id").asLong()).put("is_default", c.get("is_default").asBoolean())
                    .put("payment_method", "credit_card").put("payment_provider", "BRAINTREE")
                    .putObject("viewable_card_details").put("last_four_digits", c.get("last4").asText());
        }
        JsonNode pass = a.passId == null ? null : option(a.passId, currency);
        if (pass != null) {
            account.putObject("active_subscription").put("title", pass.get("title").asText())
                    .put("info", "Rides included").put("expiration_term", "Renews in 30 days")
                    .put("terms_str", "Pass terms").put("terms_link", "https://help.example/pass-terms")
                    .put("auto_renew", a.autoRenew);
        }
        reply.putObject("buy_rides_info").put("autorefill_header", "Auto-refill")
                .put("autorefill_sub_header", "Add " + Places.money(options(currency).get(0).get("amount_granted_in_cents").asLong(), currency) + " when the balance runs low")
                .put("autorefill_confirmation_text", "Turn on auto-refill with the card on file?");
        reply.putObject("buy_subscription_info").put("auto_renew_header", "Auto-renew")
                .put("auto_renew_header_internal", "Renew my pass").put("auto_renew_subheader", "The pass renews with the card on file")
                .put("auto_renew_confirmation_text", "Renew the pass automatically?");
        ArrayNode credit = reply.putArray("credit_purchase_options");
        ArrayNode passes = reply.putArray("subscription_purchase_options");
        for (JsonNode o : options(currency)) {
            (o.has("amount_granted_in_cents") ? credit : passes).add(o);
        }
        return reply;
    }

    // Ride credit options (pay, get) and pass options, by id, in the rider's currency; each is bought with a card.
    static List<ObjectNode> options(String currency) {
        return List.of(credit(1, 2000, 2200, currency), credit(2, 5000, 5700, currency), pass(11, "Weekly pass", 2500, currency), pass(12, "Monthly pass", 8900, currency));
    }
    // Promo codes the stand-in holds, worth this many cents of credit once per rider.
    static final Map<String, Long> PROMO_CODES = Map.of("WELCOME10", 1000L, "RIDE5", 500L);

    private static ObjectNode credit(long id, long pay, long get, String currency) {
        return Places.JSON.createObjectNode().put("id", id).put("amount_to_pay_in_cents", pay)
                .put("amount_granted_in_cents", get).put("currency", currency)
                .put("option_confirmation", "Buy " + Places.money(get, currency) + " of credit for " + Places.money(pay, currency) + "?");
    }

    private static ObjectNode pass(long id, String title, long pay, String currency) {
        return Places.JSON.createObjectNode().put("id", id).put("title", title).put("amount_to_pay_in_cents", pay)
                .put("currency", currency).put("header_image_url", "https://img.example/pass.png");
    }

    private static JsonNode option(long id, String currency) {
        return options(currency).stream().filter(o -> o.get("id").asLong() == id).findFirst().orElse(null);
    }

    // A nonce from the payment provider stand-in: "tok_" + last four digits + "_" + digest.
    private static String last4(JsonNode body) throws Failure {
        JsonNode n = body.path("payment_nonce");
        String nonce = n.isObject() ? n.path("payment_nonce").asText(n.path("credit_card_details").path("encrypted_card_details").path("encrypted_number").asText(""))
                : n.asText("");
        if (!nonce.matches("tok_\\d{4}_[0-9a-f]+")) {
            throw new Failure(400, error("CreditCardInvalid", "The card could not be verified."));
        }
        return nonce.substring(4, 8);
    }

    private synchronized JsonNode addCard(Account a, JsonNode body) throws Failure {
        ObjectNode card = Places.JSON.createObjectNode().put("id", a.nextCardId++).put("last4", last4(body))
                .put("is_default", a.cards.isEmpty());
        a.cards.add(card);
        return cardReply(card);
    }

    private ObjectNode cardReply(ObjectNode card) {
        ObjectNode reply = reply();
        reply.putObject("payment_method_details").put("id", card.get("id").asLong())
                .put("is_default", card.get("is_default").asBoolean()).put("payment_method", "credit_card")
                .putObject("viewable_card_details").put("last_four_digits", card.get("last4").asText());
        return reply;
    }

    private ObjectNode card(Account a, long id) throws Failure {
        for (ObjectNode c : a.cards) {
            if (c.get("id").asLong() == id) {
                return c;
            }
        }
        throw new Failure(404, error("CardDoesNotBelongToRiderError", "This card is not on the account."));
    }

    private synchronized JsonNode editCard(Account a, JsonNode body) throws Failure {
        ObjectNode card = card(a, body.path("card_id").asLong(-1));
        card.put("last4", last4(body));
        return cardReply(card);
    }

    private synchronized JsonNode removeCard(Account a, JsonNode body) throws Failure {
        ObjectNode card = card(a, body.path("card_id").asLong(-1));
        if (card.get("is_default").asBoolean() && a.cards.size() > 1) {
            throw new Failure(400, error("NoAlternativeCreditCardError", "Choose another default card first."));
        }
        a.cards.remove(card);
        return reply();
    }

    private synchronized JsonNode setDefault(Account a, JsonNode body) throws Failure {
        JsonNode persona = body.path("persona");
        if (persona.has("default_payment_method_id")) {
            ObjectNode chosen = card(a, persona.get("default_payment_method_id").asLong());
            a.cards.forEach(c -> c.put("is_default", c == chosen));
        }
        if (persona.has("autorefill")) {
            a.autoRefill = persona.get("autorefill").asBoolean();
        }
        if (persona.has("autorenew") && a.passId != null) {
            a.autoRenew = persona.get("autorenew").asBoolean();
        }
        ObjectNode reply = reply();
        reply.set("persona", persona);
        return reply;
    }

    private synchronized JsonNode promo(Account a, JsonNode body) throws Failure {
        String code = String.valueOf(text(body, "promo_code")).trim().toUpperCase(java.util.Locale.US);
        Long cents = PROMO_CODES.get(code);
        if (cents == null || !a.usedCodes.add(code)) {
            throw new Failure(400, error("InvalidPromoCode",
                    cents == null ? "This promo code is not valid." : "You have already used this promo code."));
        }
        a.balanceCents += cents;
        return accountUpdate(a, Places.money(cents, currency(a)) + " was added to your ride credit.");
    }

    private JsonNode accountUpdate(Account a, String message) {
        ObjectNode reply = reply();
        reply.set("rider_account", account(a).get("rider_account"));
        reply.put("message", message);
        return reply;
    }

    private ObjectNode defaultCard(Account a) throws Failure {
        for (ObjectNode c : a.cards) {
            if (c.get("is_default").asBoolean()) {
                return c;
            }
        }
        throw new Failure(400, error("PaymentError", "Add a card first."));
    }

    // The option id comes in "quantity"; a nonce in payment_info pays, else the default card.
    private synchronized JsonNode purchase(Account a, JsonNode body) throws Failure {
        JsonNode o = option(body.path("quantity").asLong(-1), currency(a));
        if (o == null) {
            throw new Failure(400, error("PaymentError", "This option can't be bought."));
        }
        String nonce = body.path("payment_info").path("nonce").asText("");
        String paidWith = nonce.isEmpty() ? defaultCard(a).get("last4").asText() : last4(Places.JSON.createObjectNode().put("payment_nonce", nonce));
        if (o.has("amount_granted_in_cents")) {
            a.balanceCents += o.get("amount_granted_in_cents").asLong();
        } else {
            a.passId = o.get("id").asLong();
            a.autoRenew = true;
        }
        a.purchases.add(o.get("id").asLong() + ":" + o.get("amount_to_pay_in_cents").asLong() + ":" + paidWith);
        ObjectNode reply = reply();
        reply.set("account", account(a).get("rider_account"));
        reply.put("message", "Thank you for your purchase.");
        return reply;
    }

    private synchronized JsonNode autoRefill(Account a, JsonNode body) throws Failure {
        boolean on = body.path("auto_refill").asBoolean();
        if (on) {
            defaultCard(a);
        }
        a.autoRefill = on;
        return accountUpdate(a, on ? "Auto-refill is on." : "Auto-refill is off.");
    }

    // The product card of the asked pass option, else of the rider's pass or the first on sale.
    private synchronized JsonNode pass(Account a, JsonNode body) throws Failure {
        JsonNode o = option(body.path("subscription_id").asLong(a.passId != null ? a.passId : 11), currency(a));
        if (o == null || o.has("amount_granted_in_cents")) {
            throw new Failure(400, error("BadRequest", "There is no such pass."));
        }
        ObjectNode reply = reply();
        reply.put("id", o.get("id").asLong()).put("header", o.get("title").asText())
                .put("formatted_price", Places.money(o.get("amount_to_pay_in_cents").asLong(), o.get("currency").asText())).put("includes_tax", true)
                .put("main_details", "Unlimited shared rides").put("secondary_details", "Cancel any time")
                .put("terms_string", "Pass terms").put("terms_url", "https://help.example/pass-terms")
                .put("image_url", o.get("header_image_url").asText());
        return reply;
    }

    private synchronized JsonNode autoRenew(Account a, JsonNode body) throws Failure {
        if (a.passId == null) {
            throw new Failure(400, error("SubscriptionRequiredError", "There is no active pass."));
        }
        a.autoRenew = body.path("auto_renew").asBoolean();
        return accountUpdate(a, a.autoRenew ? "Your pass renews automatically." : "Your pass will not renew.");
    }

    /** With credentials the account's configuration; without (logged out) the links and login options only. */
    private JsonNode configuration(HttpExchange x, JsonNode body) throws Failure {
        ObjectNode reply = body.path("whos_asking").isObject() ? (ObjectNode) account(auth(body)) : reply();
        String base = self(x) + "account/rider/", city = "?city_id=" + body.path("city_id").asLong(-1); // its own pages, for the asked city
        reply.putObject("links").put("faq_link", base + "faq/get" + city).put("privacy_policy_link", base + "legal/privacy/get" + city)
                .put("terms_of_use_link", base + "legal/terms/get" + city).put("subscription_terms_of_use_link", base + "legal/subscription/get" + city);
        if (body.path("whos_asking").isObject()) {
            ArrayNode menu = reply.putObject("menu_metadata").put("city_id", body.path("city_id").asLong(-1)).put("version", 1).putArray("menu_items");
            for (String[] e : MENU) {
                menu.addObject().put("type", e[0]).put("label", e[1]);
            }
        }
        String self = self(x);
        reply.putObject("integrations").putObject(SSO_INTEGRATION).put("integration_type", "OAUTH")
                .put("login_url", self + "sso/login?redirect_uri=" + enc(self + "sso/done"))
                .put("redirect_url", self + "sso/done");
        return reply;
    }

    /** The side menu the configuration offers (type, label); icons are the app's own. */
    private static final String[][] MENU = {{"inbox", "Inbox"}, {"scheduled_rides", "My next journeys"}, {"history", "Ride history"},
            {"billing", "Payment"}, {"ride_credit", "Ride credit"}, {"viapass", "Ride pass"},
            {"promo_codes", "Promo codes"}, {"favorites", "Favorites"}, {"share", "Refer friends"},
            {"free_rides", "Free rides"}, {"feedback", "Feedback"}, {"help_center", "Help center"}};

    /** Sends a temporary password to the account's phone (kept in sentMessages()). */
    private synchronized JsonNode forgot(JsonNode body) throws Failure {
        String email = text(body, "email"), phone = text(body, "phone");
        for (Account a : mAccounts.values()) {
            if (email != null && a.email.equalsIgnoreCase(email) || phone != null && phone.equals(a.phone)) {
                a.tempPassword = UUID.randomUUID().toString().substring(0, 8);
                mSentMessages.add(a.phone + ": Your temporary password is " + a.tempPassword);
                return reply();
            }
        }
        throw new Failure(400, error("ContactDataInvalid", "No account has this email or phone number."));
    }

    private synchronized JsonNode change(Account a, JsonNode body) throws Failure {
        String current = text(body, "current_password"), next = text(body, "new_password");
        if (current == null || !current.equals(a.password) && !current.equals(a.tempPassword)) {
            throw new Failure(400, error("ContactDataInvalid", "The current password is wrong."));
        }
        if (next == null || next.isEmpty()) {
            throw new Failure(400, error("ContactDataInvalid", "A new password is needed."));
        }
        a.password = next;
        a.tempPassword = null;
        a.token = UUID.randomUUID().toString();
        ObjectNode reply = reply();
        reply.putObject("new_identity").put("id", a.id).put("auth_token", a.token);
        reply.put("message", "Your password has been changed.");
        return reply;
    }

    private synchronized JsonNode logout(Account a) {
        a.token = UUID.randomUUID().toString();
        return reply();
    }

    private JsonNode ssoUrl(HttpExchange x, JsonNode body) throws Failure {
        String redirect = text(body, "redirect_uri");
        if (redirect == null || !redirect.contains("://")) { // an integration's name: back to this provider's page
            redirect = self(x) + "sso/done";
        }
        ObjectNode reply = reply();
        reply.put("url", self(x) + "sso/login?redirect_uri=" + enc(redirect));
        return reply;
    }

    /** The account's past rides, newest first; two are made with the account, in its city's currency. */
    private synchronized List<ObjectNode> rides(Account a) {
        return mRides.computeIfAbsent(a.id, id -> {
            List<ObjectNode> list = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            String currency = currency(a);
            String[][] trips = {{"King's Cross", "Soho Square", "4.50"}, {"Oxford Circus", "Tower Bridge", "6.25"}};
            for (int i = 0; i < trips.length; i++) {
                ObjectNode ride = Places.JSON.createObjectNode().put("ride_id", id * 100 + i + 1)
                        .put("timestamp", now - 86400L * (i + 1)).put("origin", trips[i][0]).put("destination", trips[i][1])
                        .put("amount_charged", Double.parseDouble(trips[i][2])).put("currency", currency)
                        .put("amount_charged_str", Places.money(Math.round(Double.parseDouble(trips[i][2]) * 100), currency));
                list.add(ride);
            }
            return list;
        });
    }

    private ObjectNode ride(Account a, JsonNode body) throws Failure {
        long rideId = body.path("ride_id").asLong(-1);
        for (ObjectNode ride : rides(a)) {
            if (ride.path("ride_id").asLong() == rideId) {
                return ride;
            }
        }
        throw new Failure(404, error("RideNotFound", "No ride " + rideId));
    }

    /**
     * Payment events of the rides, newest first: those older than the time in tolerance_percent
     * (seconds; 0 for the newest), as many as page_number says (30 when 0), with the oldest
     * event's time.
     */
    private JsonNode history(Account a, JsonNode body) {
        double before = body.path("tolerance_percent").asDouble(0);
        int size = body.path("page_number").asInt(0) > 0 ? body.path("page_number").asInt() : 30;
        List<ObjectNode> page = new ArrayList<>();
        for (ObjectNode ride : rides(a)) {
            if ((before <= 0 || ride.path("timestamp").asLong() < before) && page.size() < size) {
                page.add(ride);
            }
        }
        ObjectNode reply = reply();
        reply.putArray("payment_events").addAll(page);
        if (!page.isEmpty()) {
            reply.put("last_event_ts", page.get(page.size() - 1).path("timestamp").asLong());
        }
        return reply;
    }

    /** Base fare 80 % and booking fee 20 % of the amount charged, in the ride's currency. */
    private static JsonNode breakdown(ObjectNode ride) {
        double total = ride.path("amount_charged").asDouble() * 100;
        String currency = ride.path("currency").asText();
        ObjectNode reply = reply();
        ObjectNode b = reply.putObject("price_breakdown");
        b.putArray("items").add(item("Base fare", total * 0.8, currency)).add(item("Booking fee", total * 0.2, currency));
        b.put("total", Places.money(Math.round(total), currency));
        return reply;
    }

    private static ObjectNode item(String title, double cents, String currency) {
        return Places.JSON.createObjectNode().put("title", title).put("value", Places.money(Math.round(cents), currency));
    }

    /** Support actions on the latest ride: a mail to support and a fare review the server runs. */
    private JsonNode actions(Account a) {
        Long rideId = rides(a).get(0).path("ride_id").asLong();
        ObjectNode reply = reply();
        com.fasterxml.jackson.databind.node.ArrayNode list = reply.putArray("support_actions");
        list.addObject().put("action_id", "lost_item").put("title", "I lost an item").put("ride_id", rideId)
                .putObject("action_info").put("action_type", "ActionTypeEmail").put("title", "Email us")
                .putObject("action_parameters").put("support_email", SUPPORT_EMAIL);
        list.addObject().put("action_id", "fare_review").put("title", "Review my fare").put("ride_id", rideId)
                .putObject("action_info").put("title", "Request review");
        return reply;
    }

    /** The in-ride support menu: call the driver (masked number), the help center and the live chat. */
    private JsonNode tripActions(Account a) {
        ObjectNode reply = reply();
        com.fasterxml.jackson.databind.node.ArrayNode list = reply.putArray("support_actions_list");
        list.addObject().put("action_id", "CallDriver").put("item_title", "Call the driver")
                .putObject("action").putObject("trip_action_parameters").put("masked_phone", "+442070000000");
        list.addObject().put("action_id", "OpenHelpCenter").put("item_title", "Help center")
                .putObject("action").putObject("trip_action_parameters").put("help_center_url", "https://help.example/rider");
        list.addObject().put("action_id", "OpenChat").put("item_title", "Chat with us")
                .putObject("action").putObject("trip_action_parameters").put("chat_account_key", CHAT_KEY);
        return reply;
    }

    private JsonNode actionView(Account a, JsonNode body) throws Failure {
        ObjectNode reply = reply();
        ObjectNode ride = rides(a).get(0).deepCopy();
        ride.putObject("ride_occurrence_description").put("timestamp", ride.path("timestamp").asLong());
        reply.put("action_id", text(body, "action_id")).put("header", "Review my fare").put("sub_header", "We will check the fare of this ride.")
                .put("action_button_title", "Request review").set("ride_summary", ride);
        reply.putObject("execute_action").put("action_details_type", "ActionDetailsServer");
        return reply;
    }

    /** Runs an action: counts it and answers the confirmation the app shows. */
    private synchronized JsonNode execute(Account a, JsonNode body) throws Failure {
        mExecutedActions.add(text(body, "action_id"));
        ObjectNode reply = reply().put("title", "Thanks").put("body", "We are looking into it.");
        reply.putArray("buttons").addObject().put("text", "OK");
        return reply;
    }

    /** The rider's invite code. */
    private JsonNode share(Account a) {
        return reply().put("promo_code", ("RIDE" + a.id).toUpperCase());
    }

    /** Action ids the app had run, in order. */
    public synchronized List<String> executedActions() {
        return new ArrayList<>(mExecutedActions);
    }

    /** A legal or FAQ page: its title as heading. */
    private static JsonNode page(HttpExchange x, String title) throws IOException {
        send(x, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        return null;
    }

    private JsonNode ssoPage(HttpExchange x, Map<String, String> q) throws IOException {
        String redirect = String.valueOf(q.get("redirect_uri")).replace("\"", "&quot;");
        send(x, 200, "text/html", "<html><body><h1>Sign in</h1><form action=\"/sso/submit\" method=\"get\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirect + "\">"
                + "<input type=\"email\" name=\"email\"><button type=\"submit\">Sign in</button></form></body></html>");
        return null;
    }

    /** Logs in the account the page names (a new one is offered for sign-up) and redirects with a ticket. */
    private synchronized JsonNode ssoSubmit(HttpExchange x, Map<String, String> q) throws IOException, Failure {
        String email = q.get("email"), redirect = q.get("redirect_uri");
        if (email == null || redirect == null) {
            throw new Failure(400, error("BadRequest", "email and redirect_uri are needed."));
        }
        ObjectNode data = Places.JSON.createObjectNode();
        Account found = null;
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                found = a;
            }
        }
        if (found != null) {
            found.token = UUID.randomUUID().toString();
            data.putObject("existing_rider_account").putObject("whos_asking").put("id", found.id).put("auth_token", found.token);
        } else {
            data.putObject("new_rider_account").put("email", email).put("override_block_signup", false);
        }
        String ticket = UUID.randomUUID().toString();
        mSsoTickets.put(ticket, data);
        x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "ticket=" + ticket);
        send(x, 302, "text/html", "");
        return null;
    }

    private synchronized JsonNode ssoDone(HttpExchange x, Map<String, String> q) throws IOException {
        JsonNode data = mSsoTickets.remove(String.valueOf(q.get("ticket")));
        if (data == null) {
            ObjectNode expired = Places.JSON.createObjectNode();
            expired.putObject("error").putNull("announcement");
            data = expired;
        }
        String json = Places.JSON.writeValueAsString(data);
        x.getResponseHeaders().set("X-rider-account-data", json);
        send(x, 200, "text/html", "<html><body><pre>" + json.replace("&", "&amp;").replace("<", "&lt;") + "</pre></body></html>");
        return null;
    }

    /** Messages sent to riders' phones, oldest first. */
    public synchronized List<String> sentMessages() {
        return new ArrayList<>(mSentMessages);
    }

    private static String self(HttpExchange x) {
        return "http://" + x.getRequestHeaders().getFirst("Host") + "/";
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private synchronized JsonNode heartbeat(Account a, JsonNode body) {
        a.heartbeats++;
        if (body.has("waypoints")) {
            a.lastWaypoints = body.get("waypoints");
        }
        ObjectNode reply = reply();
        mInRide.heartbeat(a.id, reply);
        if (a.noDriverMessage != null) {
            reply.put("pending_ride_status", "NO_AVAILABLE_DRIVER");
            reply.put("no_available_driver_message", a.noDriverMessage);
        }
        reply.put("prescheduled_rides_count", 0);
        reply.put("heartbeat_count", a.heartbeats);
        return reply;
    }

    private synchronized ObjectNode cityToggles(long cityId) {
        return mToggles.computeIfAbsent(cityId, id -> {
            for (JsonNode c : Places.list("cities")) {
                if (c.get("city_id").asLong() == id) {
                    return c.get("feature_toggles").deepCopy();
                }
            }
            return Places.JSON.createObjectNode();
        });
    }

    /** Sets a feature toggle of the city, as the toggle state path does (e.g. before the app starts). */
    public synchronized void setToggle(long cityId, String name, boolean state) {
        cityToggles(cityId).put(name, state);
    }

    private synchronized JsonNode toggles(JsonNode body) {
        ObjectNode reply = reply();
        reply.set("feature_toggles", cityToggles(body.path("city_id").asLong(-1)).deepCopy());
        return reply;
    }

    private synchronized JsonNode setToggle(JsonNode body) throws Failure {
        String name = text(body, "feature_name");
        if (name == null) {
            throw new Failure(400, error("BadRequest", "feature_name is missing."));
        }
        setToggle(body.path("city_id").asLong(-1), name, body.path("feature_state").asBoolean());
        return reply();
    }

    // Sign-up: phone codes sent (phone -> code), phones verified, payment method per account.
    private final Map<String, String> mCodes = new HashMap<>();
    private final java.util.Set<String> mVerifiedPhones = new java.util.HashSet<>();
    private final Map<Long, JsonNode> mPaymentMethods = new HashMap<>();
    private final java.util.Random mRandom = new java.util.Random();

    private synchronized boolean emailTaken(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /** Sign-up's first step: a free email asks for phone verification and a payment method. */
    private JsonNode checkAvailability(JsonNode body) throws Failure {
        String email = text(body.path("contact"), "email");
        if (email == null || text(body, "password") == null) {
            throw new Failure(400, error("ContactDataInvalid", "An email and a password are needed."));
        }
        if (emailTaken(email)) {
            throw new Failure(409, error("AccountExistsError", "An account with this email already exists."));
        }
        ObjectNode reply = reply();
        reply.put("billing_type", "REQUIRED");
        reply.put("should_verify_phone", text(body.path("contact"), "phone") != null);
        reply.put("braintree_public_key", "standin-public-key");
        return reply;
    }

    /** The web check's page and the address it goes to when the check passes. */
    private JsonNode webVerificationDetails(HttpExchange x) {
        String base = self(x) + "web_verification";
        return reply().put("url", base).put("success_redirect_url", base + "/done").put("title", "Verification");
    }

    /** The web check's pages: the check, whose link goes to the success address, and that address. */
    private JsonNode webPage(HttpExchange x, String body) throws IOException {
        send(x, 200, "text/html", "<html><body>" + body + "</body></html>");
        return null;
    }

    /** Sends (keeps) a new four-digit code for the phone; {@link #sentCode} reads it. */
    private synchronized JsonNode startVerification(JsonNode body) throws Failure {
        String phone = text(body, "phone");
        if (phone == null || !phone.matches("\\+?[0-9]{6,15}")) {
            throw new Failure(400, error("PhoneVerificationUserError", "This phone number can't be used.")
                    .put("illegal_phone", true));
        }
        mCodes.put(phone, String.format("%04d", mRandom.nextInt(10000)));
        return reply().put("success", true);
    }

    private synchronized JsonNode checkVerification(JsonNode body) throws Failure {
        String phone = text(body, "phone"), code = mCodes.get(String.valueOf(phone));
        if (code == null) {
            throw new Failure(400, error("PhoneVerificationUserError", "Ask for a code first."));
        }
        if (!code.equals(text(body, "code"))) {
            throw new Failure(400, error("PhoneVerificationUserError", "The code is wrong. Please try again.")
                    .put("illegal_phone", false));
        }
        mCodes.remove(phone);
        mVerifiedPhones.add(phone);
        return reply().put("success", true);
    }

    private JsonNode availableMethods() {
        ObjectNode reply = reply();
        reply.putArray("available_payment_methods_details").addObject()
                .put("payment_method", "credit_card").put("name", "Credit card").put("is_default", true)
                .put("payment_provider", "ADYEN");
        return reply;
    }

    /** A provider session for the reason asked: a token and the key the card is encrypted with. */
    private JsonNode paymentSession(JsonNode body) {
        ObjectNode reply = reply();
        reply.putObject("payment_client_data_result").put("client_token", "standin_session_" + UUID.randomUUID())
                .put("client_encryption_key", "standin_key_" + body.path("provider_type").asText("")
                        + "_" + body.path("request_reason").asText(""));
        return reply;
    }

    /** The card number prefixes of the asked city's commuter-benefit cards (`commuter_benefit_bins` in places.json). */
    private static JsonNode commuterBenefits(JsonNode body) {
        ObjectNode reply = reply();
        ArrayNode bins = reply.putArray("cb_bins");
        for (JsonNode c : Places.list("cities")) {
            if (c.get("city_id").asLong() == body.path("city_id").asLong(-1)) {
                c.path("commuter_benefit_bins").forEach(bins::add);
            }
        }
        return reply;
    }

    private JsonNode clientToken(JsonNode body) {
        return reply().put("client_token", "standin_" + body.path("city_id").asLong(0) + "_" + UUID.randomUUID());
    }

    /** The code last sent to this phone, or null once it was used. */
    public synchronized String sentCode(String phone) {
        return mCodes.get(phone);
    }

    public synchronized boolean isPhoneVerified(String phone) {
        return mVerifiedPhones.contains(phone);
    }

    /** The payment method the account was created with, or null. */
    public synchronized JsonNode paymentMethodOf(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return mPaymentMethods.get(a.id);
            }
        }
        return null;
    }

    private static void whoAmI(ObjectNode reply, Account a) {
        reply.putObject("who_am_i").put("id", a.id).put("auth_token", a.token);
    }

    private static String text(JsonNode body, String key) {
        JsonNode node = body.findValue(key);
        return node == null || node.isNull() ? null : node.asText();
    }
    // Profile and business profiles (personas) of the account the request's credentials name.

    private void accountRoutes(Map<String, Handler> r) {
        r.put("/account/rider/profile/update", (x, body, q) -> updateProfile(auth(body), body.path("rider_profile")));
        r.put("/account/rider/email/verification/resend", (x, body, q) -> resendVerification(auth(body)));
        r.put("/account/rider/persona/validate_email", (x, body, q) -> validateWorkEmail(auth(body), text(body, "email")));
        r.put("/account/rider/persona/add", (x, body, q) -> addPersona(auth(body), body.path("persona_details")));
        r.put("/account/rider/persona/update", (x, body, q) -> updatePersona(auth(body), body));
        r.put("/account/rider/persona/choose", (x, body, q) -> choosePersona(auth(body), body.path("persona_id").asLong(-1)));
        r.put("/account/rider/persona/delete", (x, body, q) -> deletePersona(auth(body), body.path("persona_id").asLong(-1)));
        r.put("/rider/trip/travelreasons/get", (x, body, q) -> travelReasons(auth(body)));
    }

    /** Number of verification emails sent to the account. */
    public synchronized int verificationEmails(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a.verificationEmails;
            }
        }
        return 0;
    }

    private synchronized JsonNode updateProfile(Account a, JsonNode profile) throws Failure {
        String first = text(profile.path("name"), "first_name"), last = text(profile.path("name"), "last_name");
        String email = text(profile.path("contact"), "email");
        if (profile.has("name") && (first == null || first.trim().isEmpty())) {
            throw new Failure(400, error("NameInvalidError", "Please enter your first name."));
        }
        if (email != null && !email.equalsIgnoreCase(a.email)) {
            if (!validEmail(email) || emailTaken(email)) {
                throw new Failure(400, error("ContactDataInvalid", "This email can't be used."));
            }
            a.email = email;
            a.emailVerified = false;
        }
        if (profile.has("name")) {
            a.firstName = first;
            a.lastName = last;
        }
        String phone = text(profile.path("contact"), "phone");
        a.phone = phone == null ? a.phone : phone;
        String code = text(profile.path("contact"), "country_phone_code");
        a.phoneCode = code == null ? a.phoneCode : code;
        a.wav = profile.path("wav_required").isBoolean() ? profile.get("wav_required").asBoolean() : a.wav;
        ObjectNode reply = reply();
        if (profile.path("wav_required").isBoolean()) {
            reply.put("message", a.wav ? "Your rides will come in wheelchair-accessible vans." : "Your rides will come in any van.");
        }
        reply.set("rider_profile", account(a).path("rider_account").path("rider_profile"));
        return reply;
    }

    private synchronized JsonNode resendVerification(Account a) throws Failure {
        if (a.emailVerified) {
            throw new Failure(400, error("EmailVerificationError", "Your email is already verified."));
        }
        a.verificationEmails++;
        mSentMessages.add("verify:" + a.email);
        return reply().set("email_verification_state", emailState(a));
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private synchronized JsonNode validateWorkEmail(Account a, String email) throws Failure {
        if (!validEmail(email) || email.equalsIgnoreCase(a.email)) {
            throw new Failure(400, error("ContactDataInvalid", "Please enter your work email."));
        }
        for (ObjectNode p : a.personas) {
            if (email.equalsIgnoreCase(p.path("email").asText())) {
                throw new Failure(400, error("ContactDataInvalid", "A profile with this email already exists."));
            }
        }
        return reply();
    }

    private synchronized ObjectNode personas(Account a) {
        if (a.personas.isEmpty()) {
            a.selectedPersona = a.id * 100;
            a.personas.add(persona(a.selectedPersona, a.email, "PERSONAL"));
        }
        ObjectNode node = Places.JSON.createObjectNode();
        node.putArray("personas").addAll(new ArrayList<>(a.personas));
        node.put("selected_persona_id", a.selectedPersona);
        return node;
    }

    private static ObjectNode persona(long id, String email, String type) {
        ObjectNode p = Places.JSON.createObjectNode();
        p.put("persona_id", id).put("email", email).put("persona_type", type);
        return p;
    }

    private ObjectNode personasReply(Account a) {
        ObjectNode reply = reply();
        reply.set("personas", personas(a));
        return reply;
    }

    private synchronized ObjectNode findPersona(Account a, long id) throws Failure {
        personas(a);
        for (ObjectNode p : a.personas) {
            if (p.path("persona_id").asLong() == id) {
                return p;
            }
        }
        throw new Failure(400, error("ContactDataInvalid", "There is no such profile."));
    }

    private synchronized JsonNode addPersona(Account a, JsonNode details) throws Failure {
        validateWorkEmail(a, text(details, "email"));
        personas(a);
        long id = a.id * 100 + a.personas.size();
        ObjectNode p = persona(id, text(details, "email"), "SELF_BUSINESS");
        if (details.hasNonNull("default_payment_method_id")) {
            p.put("default_payment_method_id", card(a, details.get("default_payment_method_id").asLong()).get("id").asLong());
        }
        a.personas.add(p);
        ObjectNode reply = personasReply(a);
        reply.put("new_persona_id", id);
        return reply;
    }

    /** The payment settings as setDefault sets them, and the profile's email and default method; a profile sent with only its id is chosen. */
    private synchronized JsonNode updatePersona(Account a, JsonNode body) throws Failure {
        if (!body.path("persona").hasNonNull("email") && !body.path("persona").hasNonNull("persona_type")) {
            return choosePersona(a, body.path("persona").path("persona_id").asLong(-1)); // only the id: the map's profile switch
        }
        ObjectNode reply = (ObjectNode) setDefault(a, body);
        JsonNode persona = body.path("persona");
        personas(a);
        ObjectNode p = findPersona(a, persona.path("persona_id").asLong(a.selectedPersona));
        String email = text(persona, "email");
        if (email != null && !email.equalsIgnoreCase(p.path("email").asText())) {
            validateWorkEmail(a, email);
            p.put("email", email);
        }
        if (persona.hasNonNull("default_payment_method_id")) {
            p.put("default_payment_method_id", persona.get("default_payment_method_id").asLong());
        }
        reply.set("personas", personas(a));
        return reply;
    }

    private synchronized JsonNode choosePersona(Account a, long id) throws Failure {
        a.selectedPersona = findPersona(a, id).path("persona_id").asLong();
        return personasReply(a);
    }

    private synchronized JsonNode deletePersona(Account a, long id) throws Failure {
        ObjectNode p = findPersona(a, id);
        if ("PERSONAL".equals(p.path("persona_type").asText())) {
            throw new Failure(400, error("ContactDataInvalid", "The personal profile can't be deleted."));
        }
        a.personas.remove(p);
        if (a.selectedPersona == id) {
            a.selectedPersona = a.personas.get(0).path("persona_id").asLong();
        }
        return personasReply(a);
    }

    private JsonNode travelReasons(Account a) {
        ObjectNode reply = reply();
        reply.put("dialog_title", "What is this ride for?");
        com.fasterxml.jackson.databind.node.ArrayNode list = reply.putArray("travel_reasons");
        String[] names = {"Client meeting", "Office commute", "Business travel"};
        for (int i = 0; i < names.length; i++) {
            list.addObject().put("id", i + 1).put("name", names[i]);
        }
        return reply;
    }

    /** The points of interest of the asked city: the shipped places within its radius, as landmarks, and its stops. */
    private JsonNode pois(JsonNode body) {
        ObjectNode reply = reply();
        com.fasterxml.jackson.databind.node.ArrayNode list = reply.putArray("points_of_interest");
        for (JsonNode c : Places.list("cities")) {
            if (c.get("city_id").asLong() != body.path("city_id").asLong(-1)) {
                continue;
            }
            java.util.function.Predicate<JsonNode> inCity = p -> Places.distance(p, c.get("lat").asDouble(), c.get("lng").asDouble()) <= c.get("radius_km").asDouble() * 1000;
            for (JsonNode p : Places.list("places")) {
                if (inCity.test(p)) {
                    ObjectNode poi = list.addObject().put("id", p.get("place_id").asText()).put("title", p.get("name").asText())
                            .put("description", p.get("address").asText()).put("short_description", p.get("name").asText())
                            .put("main_color", "#3F51B5").put("secondary_color", "#FFFFFF");
                    poi.putObject("latlng").put("lat", p.get("lat").asDouble()).put("lng", p.get("lng").asDouble());
                    poi.putObject("poi_type").put("name", "landmark").put("icon_width", 24).put("icon_height", 24);
                }
            }
            for (JsonNode p : Places.list("stops")) { // public transport stops: choosing one as the dropoff opens its timetable
                if (!inCity.test(p)) {
                    continue;
                }
                ObjectNode poi = list.addObject().put("id", p.get("place_id").asText()).put("title", p.get("name").asText())
                        .put("description", p.get("address").asText()).put("short_description", p.get("name").asText())
                        .put("main_color", "#E53935").put("secondary_color", "#FFFFFF")
                        .put("action_on_dropoff_tap", "public_transit_timetable").put("walking_time_to_wlp", 120);
                poi.putObject("latlng").put("lat", p.get("lat").asDouble()).put("lng", p.get("lng").asDouble());
                poi.putObject("poi_type").put("name", "bus_stop").put("icon_width", 24).put("icon_height", 24);
            }
        }
        return reply;
    }

    /** A stop's next three departures, ten minutes apart, from the asked time plus the walk to the stop. */
    private JsonNode timetable(JsonNode body) throws Failure {
        ObjectNode reply = reply();
        ArrayNode items = reply.put("source_api", "standin").putArray("items");
        long from = body.path("from_timestamp").asLong() + body.path("walking_time_to_wlp").asLong() * 1000;
        for (int i = 0; i < 3; i++) {
            items.addObject().put("from_timestamp", from + i * 600_000L).put("to_timestamp", from + i * 600_000L + 900_000L)
                    .put("footer", "Bus 24 to Hampstead Heath").put("show_select_button", true);
        }
        return reply;
    }

    // Ratings and tips: the feedback per ride id, the post-ride tips per rider id.
    private final Map<Long, JsonNode> mFeedback = new HashMap<>();
    private final Map<Long, List<JsonNode>> mTips = new HashMap<>();

    /**
     * Rating a finished ride: what the rating dialog offers (a rating option per star, three tips
     * with the second preselected), the feedback (a rating of three or less asks what it was
     * about), the follow-up on the option picked, and the tip.
     */
    private void feedbackRoutes(Map<String, Handler> r) {
        r.put("/ops/rider/ride/post_ride_data/get", (x, body, q) -> postRideData(auth(body)));
        r.put("/ops/rider/ride/feedbackparams", (x, body, q) -> postRideData(auth(body)));
        r.put("/ops/rider/ride/feedback", (x, body, q) -> feedback(auth(body), body));
        r.put("/ops/rider/ride/feedbackdetails", (x, body, q) -> reply().put("feedback_text",
                "Thanks, we will look into " + feedbackOption(auth(body), body) + "."));
        r.put("/ops/rider/ride/tipping/post_ride", (x, body, q) -> tip(auth(body), body));
    }

    private JsonNode postRideData(Account a) {
        ObjectNode reply = reply();
        com.fasterxml.jackson.databind.node.ArrayNode options = reply.putArray("rating_options");
        for (int stars = 1; stars <= 5; stars++) {
            ObjectNode option = options.addObject().put("title", stars <= 3 ? "What went wrong?" : "What went well?")
                    .put("free_text_title", "Tell us more").put("free_text_prompt", "Add a comment").put("free_text_placeholder", "Your comment");
            option.putArray("labels").add(stars <= 3 ? "Late pickup" : "Friendly driver").add(stars <= 3 ? "Van not clean" : "Clean van");
        }
        String currency = currency(a);
        ObjectNode tipping = reply.putObject("tipping_params").put("chosen_index", 1).put("currency", currency);
        tipping.putArray("tipping_objects")
                .add(Places.JSON.createObjectNode().put("title", "No tip").put("subtext", "").put("amount", 0))
                .add(Places.JSON.createObjectNode().put("title", Places.symbol(currency) + 1).put("subtext", "Thank you!").put("amount", 100))
                .add(Places.JSON.createObjectNode().put("title", Places.symbol(currency) + 2).put("subtext", "Very kind!").put("amount", 200));
        return reply;
    }

    private synchronized JsonNode feedback(Account a, JsonNode body) {
        JsonNode ride = body.path("ride_context");
        mFeedback.put(ride.path("ride_id").asLong(), body.deepCopy());
        mInRide.rated(a.id, ride.path("ride_id").asLong());
        ObjectNode reply = reply().put("feedback_response_text", "Thanks for your feedback!");
        if (body.path("rating").asInt(0) > 0 && body.path("rating").asInt() <= 3) {
            reply.putObject("rider_feedback_details_options").putArray("options")
                    .add(Places.JSON.createObjectNode().put("title", "The driving"))
                    .add(Places.JSON.createObjectNode().put("title", "The van"));
        }
        return reply;
    }

    private synchronized Account account(String email) {
        for (Account a : mAccounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        throw new IllegalArgumentException("no account " + email);
    }

    /** The waypoints of the account's last heartbeat that carried any; null before. */
    public synchronized JsonNode lastWaypoints(String email) {
        return account(email).lastWaypoints;
    }

    /** The account's answers carry this message from now on (null: none). */
    public synchronized void messageWithAccount(String email, String message) {
        account(email).accountMessage = message;
    }

    /** The account's requested ride finds no driver: its heartbeats say so with this message. */
    public synchronized void noDriverAvailable(String email, String message) {
        account(email).noDriverMessage = message;
    }

    /**
     * The account's next ride request (its proposal request) is refused with this error. An
     * e-mail verification or subscription error carries its announcement with the buttons to act on it.
     */
    public synchronized void refuseNextBooking(String email, String errorType, String message) {
        ObjectNode error = error(errorType, message);
        String[][] buttons = "EmailVerificationError".equals(errorType) ? new String[][]{{"Open mail", "OPEN_MAIL"}, {"Resend email", "RESEND_EMAIL"}}
                : "SubscriptionRequiredError".equals(errorType) ? new String[][]{{"Get a pass", "OPEN_SUBSCRIPTION_FORM"}, {"Not now", "DISMISS"}} : null;
        if (buttons != null) {
            ArrayNode list = error.putObject("announcement").put("body", message).putArray("buttons");
            for (String[] b : buttons) {
                list.addObject().put("label", b[0]).put("action", b[1]);
            }
        }
        account(email).refusal = error;
    }

    private synchronized JsonNode proposals(Account a, JsonNode body) throws Failure {
        ObjectNode refusal = a.refusal;
        a.refusal = null;
        if (refusal != null) {
            throw new Failure(400, refusal);
        }
        return mProposals.get(a.id, body, reply());
    }

    // Prescheduled rides (jobs 21, 22): timeslots, book, list, edit and cancel, kept per rider.
    private final Journeys mJourneys = new Journeys();
    // Ride proposals and their acceptance (job 20).
    private final Proposals mProposals = new Proposals();

    private void journeyRoutes(Map<String, Handler> r) {
        r.put("/ops/rider/proposal/prescheduled/timeslots", (x, body, q) -> mJourneys.timeslots(reply()));
        r.put("/ops/rider/proposal/prescheduled/recurring/book", (x, body, q) -> mJourneys.book(auth(body).id, body, reply()));
        r.put("/ops/rider/ride/prescheduled/recurring/get", (x, body, q) -> mJourneys.list(auth(body).id, reply()));
        r.put("/ops/rider/proposal/prescheduled/recurring/edit", (x, body, q) -> mJourneys.edit(auth(body).id, body, reply()));
        r.put("/ops/rider/proposal/prescheduled/recurring/cancel", (x, body, q) -> mJourneys.cancel(auth(body).id, body, reply()));
        r.put("/ops/rider/proposal/get", (x, body, q) -> proposals(auth(body), body));
        r.put("/ops/rider/proposal/accept", (x, body, q) -> mProposals.accept(auth(body).id, body, reply(), mInRide));
        r.put("/ops/rider/proposal/cancel", (x, body, q) -> mProposals.cancel(auth(body).id, reply()));
    }

    /** The option picked for a rated ride; kept with the ride's feedback. */
    private synchronized String feedbackOption(Account a, JsonNode body) {
        String option = text(body, "selected_option");
        JsonNode feedback = mFeedback.get(body.path("ride_id").asLong());
        if (feedback instanceof ObjectNode) {
            ((ObjectNode) feedback).put("selected_option", option);
        }
        return option;
    }

    private synchronized JsonNode tip(Account a, JsonNode body) {
        mTips.computeIfAbsent(a.id, id -> new ArrayList<>()).add(body.deepCopy());
        return reply();
    }

    /** The feedback sent for a ride (rating, feedback_text, answers); null for none. */
    public synchronized JsonNode feedbackOf(long rideId) {
        return mFeedback.get(rideId);
    }

    /** The post-ride tips a rider sent (selected_path, tip_value, payment_info), in order. */
    public synchronized List<JsonNode> tipsOf(long riderId) {
        return new ArrayList<>(mTips.getOrDefault(riderId, new ArrayList<>()));
    }

    // A booked ride moved through its states by the heartbeat (jobs 23-29; the time rule is in Rides).
    private final Rides mInRide = new Rides();

    private void rideRoutes(Map<String, Handler> r) {
        r.put("/rider/trip/ride/board", (x, body, q) -> mInRide.board(auth(body).id, reply()));
        r.put("/rider/trip/passengercountchange/estimate", (x, body, q) -> mInRide.estimate(auth(body).id, body, reply()));
        r.put("/rider/trip/passengercountchange/update", (x, body, q) -> mInRide.update(auth(body).id, body, reply()));
        r.put("/rider/trip/passengercountchange/confirmed", (x, body, q) -> mInRide.confirm(auth(body).id, reply()));
        r.put("/rider/trip/passengercountchange/dismissed", (x, body, q) -> mInRide.dismiss(auth(body).id, reply()));
        r.put("/rider/trip/passengercountchange/rebook", (x, body, q) -> mInRide.rebook(auth(body).id, reply()));
        r.put("/ops/rider/ride/request_driver_call", (x, body, q) -> mInRide.driverCall(auth(body).id, reply()));
        r.put("/ops/rider/maskedphone", (x, body, q) -> mInRide.maskedPhone(auth(body).id, reply()));
        r.put("/ops/rider/ride/cancel/fee", (x, body, q) -> mInRide.cancelFee(auth(body).id, reply()));
        r.put("/ops/rider/ride/cancel", (x, body, q) -> mInRide.cancel(auth(body).id, reply()));
        r.put("/ops/rider/ride/tipping", (x, body, q) -> inRideTip(auth(body), body));
    }

    private final Map<Long, Integer> mInRideTipChosen = new HashMap<>();

    /** The in-ride tip options; a chosen one (its index in selected_path, or a tip_value) is kept with the rider's tips and stays chosen. */
    private synchronized JsonNode inRideTip(Account a, JsonNode body) {
        ObjectNode reply = reply().put("title", "Tip your driver").put("pre_selected", true).setAll((ObjectNode) postRideData(a).get("tipping_params"));
        if (body.hasNonNull("selected_path") || body.hasNonNull("tip_value")) {
            int chosen = body.path("selected_path").asInt(0);
            tip(a, ((ObjectNode) body.deepCopy()).put("tip_value", body.path("tip_value").asInt(reply.path("tipping_objects").path(chosen).path("amount").asInt())));
            mInRideTipChosen.put(a.id, chosen);
        }
        return reply.put("chosen_index", mInRideTipChosen.getOrDefault(a.id, 1));
    }

    /** Moves the stand-in's ride clock on. */
    public void shiftClock(double minutes) {
        mInRide.shift(minutes);
    }

    /** Turns the in-ride newsfeed in the account's rider settings on or off. */
    public void setNewsfeed(String email, boolean on) {
        mInRide.setNewsfeed(account(email).id, on);
    }

    /** The account's ride: its status ("ACCEPTED", "BOARDED"), passengers, or null without one. */
    public synchronized String rideState(String email) {
        Rides.Ride r = mInRide.rideOf(account(email).id);
        return r == null ? null : (r.boardedAt >= 0 ? "BOARDED" : "ACCEPTED") + ", " + r.passengers + " passengers";
    }

    /** Whether the account was offered the ride proposal and may still accept it. */
    public boolean isOffered(String email, long proposalId) {
        return mProposals.offered(account(email).id, proposalId);
    }

    /** The fee charged for a cancelled ride in cents; -1 when it was not cancelled. */
    public long cancelFeeOf(long rideId) {
        return mInRide.cancelFeeOf(rideId);
    }
}
