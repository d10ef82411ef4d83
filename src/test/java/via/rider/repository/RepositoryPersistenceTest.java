/*
 * Checks that a proposal id written through one RideProposalRepository is read by new instances
 * built on the same Context, that updateProposalId with null returns the stored id without
 * clearing it, and that drop removes it.
 */
package via.rider.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RepositoryPersistenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void proposalIdOutlivesTheRepositoryAndANullIdReadsItBack() {
        // Nothing is stored yet, so a null update returns null.
        assertNull(new RideProposalRepository(context).updateProposalId(null));
        assertEquals(Long.valueOf(7L), new RideProposalRepository(context).updateProposalId(7L));
        RideProposalRepository restarted = new RideProposalRepository(context);
        // A fresh instance passed null returns the 7 written by an earlier instance, and a
        // timestamp above zero shows the write time was recorded.
        assertEquals(Long.valueOf(7L), restarted.updateProposalId(null));
        assertTrue(restarted.getRideProposalTimestamp() > 0);
        restarted.drop();
        assertNull(new RideProposalRepository(context).getRideProposalId());
    }
}
