/*
 * Checks SocialNetworkMapper.fromOption: a known name maps to its Kind regardless of case and a
 * leading space, and the URL is kept. An unknown name or an empty URL gives null.
 */
package via.rider.util.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import via.rider.frontend.entity.social.FollowUsOption;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocialNetworkMapperTest {

    @Test
    public void knownNetworksInAnyCaseMapAndOthersAreSkipped() {
        // " Instagram" has both a leading space and a capital letter.
        SocialNetwork network = SocialNetworkMapper.fromOption(new FollowUsOption(" Instagram", "https://instagram.com/x"));
        assertEquals(SocialNetwork.Kind.INSTAGRAM, network.getKind());
        assertEquals("https://instagram.com/x", network.getUrl());
        assertNull(SocialNetworkMapper.fromOption(new FollowUsOption("myspace", "https://myspace.com/x")));
        // A known name with an empty URL still gives null.
        assertNull(SocialNetworkMapper.fromOption(new FollowUsOption("facebook", "")));
    }
}
