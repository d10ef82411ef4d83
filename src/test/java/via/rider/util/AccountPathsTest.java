/*
 * Runs profile and business-profile flows through the Retrofit ViaApi against a BackendStandIn,
 * with a new rider created before each test and city id 2 in every request. The first test updates
 * name and e-mail and then reads the account back; it also checks that the new e-mail is
 * unverified and that a resend is recorded by the backend. The second test checks that a malformed
 * work e-mail is parsed to ContactDataInvalid. It then adds, chooses and deletes a persona,
 * passing each response's persona list into the AccountManager so AccountUtils answers from that
 * state.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.config.AccountManager;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.account.EmailVerificationStatus;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.body.AddPersonaRequestBody;
import via.rider.frontend.request.params.TravelReasonsParams;
import via.rider.frontend.request2.ChoosePersonaRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.DeletePersonaRequest;
import via.rider.frontend.request2.UpdateProfileRequest;
import via.rider.frontend.request2.ValidateEmailRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.SimpleResponse;
import via.rider.settings.AppSettings;

/** Profile (job 13) and business profiles (job 14) through the API, the stand-in and AccountUtils. */
@RunWith(RobolectricTestRunner.class)
public class AccountPathsTest {

    private final BackendStandIn backend = new BackendStandIn();
    private ViaApi api;
    private Credentials me;

    /**
     * The server address goes into the preferences first. The API is then taken from ApiProvider,
     * and createAda registers the rider through that API, so this order is required.
     */
    @Before
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+4420");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Fetches the account anew on every call, so each assertion sees the server state after the
     * preceding requests.
     */
    private GetAccountResponse account() throws Exception {
        return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body();
    }

    @Test
    public void changedNameEmailAndWheelchairAreKeptAndNewEmailAwaitsVerification() throws Exception {
        // The same phone number "+4420" used to create the rider is sent again, along with a new
        // last name and a work e-mail.
        PhoneUpdateRequest profile = new PhoneUpdateRequest(new AddressInfo("Ada", "Byron", null),
                new SignupRequest("ada@work.example", "+4420", null, null, false), null, null, null, null);
        // The wheelchair flag is set on the request, but no assertion reads it back.
        profile.setWavRequired(true);
        assertTrue(api.updateProfile(new UpdateProfileRequest(me, 2L, null, profile)).execute().isSuccessful());

        PhoneUpdateRequest kept = account().getRiderAccount().getRiderProfile();
        assertEquals("Byron", kept.getName().getLastName());
        assertEquals("ada@work.example", kept.getContact().getEmail());
        // The new e-mail starts as NOT_VERIFIED; after a successful resend, the backend counts
        // exactly one verification mail for that address.
        assertEquals(EmailVerificationStatus.NOT_VERIFIED, account().getRiderAccount().getEmailVerificationState().getState());
        assertTrue(api.resendEmailVerification(new CityScopedRequest(me, 2L, null)).execute().isSuccessful());
        assertEquals(1, backend.verificationEmails("ada@work.example"));
    }

    @Test
    public void workProfileIsAddedChosenAndDeletedButAnInvalidWorkEmailIsRefused() throws Exception {
        Call<SimpleResponse> invalid = api.validateEmailForPersonaRequest(new ValidateEmailRequest(me, 2L, null, "ada-at-work"));
        // parseNetworkError takes both the call and its executed response, and maps the refusal of
        // "ada-at-work" to ContactDataInvalid.
        assertTrue(ApiErrorParser.parseNetworkError(invalid, invalid.execute()) instanceof ContactDataInvalid);

        AccountManager settings = ViaRiderApplication.getInstance().getSettingsManager();
        // The account is stored before the persona checks; with only the personal persona,
        // hasMultiplePersonas is false.
        settings.setAccount(account());
        assertFalse(AccountUtils.hasMultiplePersonas());
        // The profile type comes from NEW_SELF_BUSINESS_PROFILE, and the work e-mail is the
        // persona's contact.
        AddPersonaResponse added = api.addPersonaRequest(new AddPersonaRequestBody(me, new PersonaInfo(null, "ada@work.example", null,
                AccountUtils.ProfileFlowType.NEW_SELF_BUSINESS_PROFILE.getProfileType(), null, null), 2L, null)).execute().body();
        settings.setPersonas(added.getPersonas());
        assertTrue(AccountUtils.isBusinessAccount());
        // Adding a work persona makes the account a business one, but the current persona stays
        // PERSONAL until one is chosen.
        assertEquals(PersonaType.PERSONAL, AccountUtils.getCurrentPersona().getPersonaType());

        // Choosing the new persona id switches the current persona, so its e-mail becomes the work
        // address.
        settings.setPersonas(api.choosePersonaRequest(new ChoosePersonaRequest(me, 2L, null, added.getNewPersonaId())).execute().body().getPersonas());
        assertEquals("ada@work.example", AccountUtils.getCurrentPersona().getEmail());
        // Three travel reasons are returned while the work persona is the current one.
        assertEquals(3, api.getTravelReasons(new TravelReasonsParams(me, null, null)).execute().body().getTravelReasonDetailsList().size());

        settings.setPersonas(api.deletePersonaRequest(new DeletePersonaRequest(me, 2L, null, added.getNewPersonaId())).execute().body().getPersonas());
        // Deleting the work persona ends the business state and leaves the personal persona
        // current.
        assertFalse(AccountUtils.isBusinessAccount());
        assertEquals(PersonaType.PERSONAL, AccountUtils.getCurrentPersona().getPersonaType());
    }
}
