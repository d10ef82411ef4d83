package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.request.body.AddPersonaRequestBody;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.util.AccountUtils;

/** Business profiles on the map (job 14): the rider switches the map to the work profile. */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileOnMapTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("standin.location");
    }

    @Test
    public void mapSwitchesToTheWorkProfile() throws Exception {
        MapActivity map = MapStart.open(backend).get();
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Long work = api.addPersonaRequest(new AddPersonaRequestBody(MapStart.ada, new PersonaInfo(null, "ada@work.example",
                null, PersonaType.SELF_BUSINESS, null, null), 2L, null)).execute().body().getNewPersonaId();
        map.loadProfilePaymentAccount();
        await(() -> AccountUtils.getPersonaById(work) != null);

        AccountUtils.setPendingPersona(AccountUtils.getPersonaById(work));
        map.refreshPersona();
        await(() -> work.equals(AccountUtils.getCurrentPersona().getPersonaId()));

        assertEquals(work, AccountUtils.getCurrentPersona().getPersonaId());
        assertEquals(work, api.getAccount(new CityScopedRequest(MapStart.ada, 2L, null)).execute().body().getPersonas().getSelectedPersonaId());
    }
}
