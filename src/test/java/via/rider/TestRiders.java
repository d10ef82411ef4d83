package via.rider;

import java.io.IOException;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.request2.CreateAccountRequest;

/** The rider most tests sign up in the backend stand-in: Ada, ada@example.com, password "pw", city 2. */
public final class TestRiders {

    private TestRiders() {
    }

    public static Credentials createAda(ViaApi api, String phone) throws IOException {
        return api.createAccount(new CreateAccountRequest(null, 2L, null, new AccountCreationRequest(new AddressInfo("Ada", "L", null),
                new SignupRequest("ada@example.com", phone, null, null, false), "pw", null, null, null, null, null), null))
                .execute().body().getWhoAmI();
    }
}
