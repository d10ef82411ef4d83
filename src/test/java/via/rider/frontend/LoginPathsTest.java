/*
 * Checks the login-related API calls against a BackendStandIn whose base URL is committed to
 * preferences before the API is fetched. Each test starts with one rider created by
 * TestRiders.createAda. Failures are turned into typed errors by ApiErrorParser.parseNetworkError
 * from the call and its response, and the tests assert the error class rather than status codes.
 * The tests change the rider's password, token or login state, so the backend is started in
 * @Before and stopped in @After, and no test depends on another.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.login.RiderAccountData;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.body.LoginRequest;
import via.rider.frontend.request2.ChangePasswordRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.ContactRequest;
import via.rider.frontend.request2.SSOLoginRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.settings.AppSettings;

/** The login paths of the API (jobs 3, 4, 5, 15, 16) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPathsTest {

    private final BackendStandIn backend = new BackendStandIn();
    private ViaApi api;

    @Before
    public void startWithOneRider() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        api = ApiProvider.getInstance().getViaAPI();
        TestRiders.createAda(api, "+4420");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Every login uses the lower-case email, the same 2L as the other requests, and the given
     * password. "pw" is the password the tests expect the created rider to have.
     */
    private Call<LoginResponse> login(String password) {
        return api.login(new LoginRequest("ada@example.com", password, 2L, null, null));
    }

    @Test
    public void forgotPasswordSendsATemporaryPasswordThatLogsIn() throws Exception {
        // The email is sent in upper case while logins use lower case, so success here shows the
        // lookup ignores case.
        assertTrue(api.forgotPassword(new ContactRequest("ADA@example.com", null, null, 2L)).execute().isSuccessful());
        String sms = backend.sentMessages().get(0);

        // The message starts with the rider's phone number and ends with the temporary password
        // after its last space. For a message "+4420: text abc1", the substring after the last
        // space is "abc1".
        assertTrue(sms.startsWith("+4420: "));
        assertTrue(login(sms.substring(sms.lastIndexOf(' ') + 1)).execute().isSuccessful());
        // An email that belongs to no rider must be refused with ContactDataInvalid rather than
        // succeed silently.
        Call<?> unknown = api.forgotPassword(new ContactRequest("bob@example.com", null, null, 2L));
        assertTrue(ApiErrorParser.parseNetworkError(unknown, unknown.execute()) instanceof ContactDataInvalid);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        Credentials me = login("pw").execute().body().getWhoAmI();
        // A wrong current password is refused with the same ContactDataInvalid error as an unknown
        // contact, and no change is made.
        Call<ChangePasswordResponse> wrong = api.changePassword(new ChangePasswordRequest(me, 2L, null, "nope", "pw2"));
        assertTrue(ApiErrorParser.parseNetworkError(wrong, wrong.execute()) instanceof ContactDataInvalid);

        ChangePasswordResponse changed = api.changePassword(new ChangePasswordRequest(me, 2L, null, "pw", "pw2")).execute().body();

        // The new identity keeps the rider id. Afterwards only pw2 logs in and the old password is
        // refused.
        assertEquals(me.getId(), changed.getNewIdentity().getId());
        assertFalse(changed.getMessage().isEmpty());
        assertFalse(login("pw").execute().isSuccessful());
        assertTrue(login("pw2").execute().isSuccessful());
    }

    @Test
    public void loggedOutTokenIsRefused() throws Exception {
        Credentials me = login("pw").execute().body().getWhoAmI();
        // Logging out must invalidate the token from login, so the next authenticated call with
        // the same credentials is parsed as AuthError.
        assertTrue(api.logOut(new CityScopedRequest(me, 2L, null)).execute().isSuccessful());

        Call<?> after = api.getAccount(new CityScopedRequest(me, 2L, null));
        assertTrue(ApiErrorParser.parseNetworkError(after, after.execute()) instanceof AuthError);
    }

    @Test
    public void ssoPageLogsInTheAccountItNames() throws Exception {
        // The SSO integration is found by the key BackendStandIn.SSO_INTEGRATION in the
        // configuration, which is fetched without credentials.
        Integration idp = api.getRiderConfigurations(new CityScopedRequest(null, 2L, null)).execute().body()
                .getIntegrations().get(BackendStandIn.SSO_INTEGRATION);
        String url = api.getSSOLoginUrl(new SSOLoginRequest(null, 2L, null, idp.getRedirectUrl())).execute().body().getUrl();
        OkHttpClient http = new OkHttpClient();
        // The login page is fetched with a plain OkHttpClient, outside the app's API, and must
        // contain an HTML form.
        assertTrue(http.newCall(new Request.Builder().url(url).build()).execute().body().string().contains("<form"));

        // The form submission is simulated by replacing the login path with the submit path and
        // putting the email in front. %40 is the encoded @, and the rest of the original query
        // string is kept after the ampersand.
        okhttp3.Response done = http.newCall(new Request.Builder()
                .url(url.replace("/sso/login?", "/sso/submit?email=ada%40example.com&")).build()).execute();

        // OkHttp follows redirects by default, so done.request() is the last request made. Its URL
        // starting with the redirect URL shows the backend redirected there.
        assertTrue(done.request().url().toString().startsWith(idp.getRedirectUrl()));
        // The account data arrives as JSON in a response header. It is parsed with
        // FAIL_ON_UNKNOWN_PROPERTIES, so any field that RiderAccountData does not map makes the
        // test fail.
        RiderAccountData data = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(done.header("X-rider-account-data"), RiderAccountData.class);
        // getWhosAsking holds credentials for the account named in the submit URL. Fetching the
        // account with them shows the SSO login produced a usable token.
        Credentials me = data.getExistingRiderAccount().getWhosAsking();
        assertNotNull(api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body());
    }
}
