/*
 * Checks UrlValidator.isValid on web addresses with and without a scheme, a mailto address and
 * null.
 */
package via.rider.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlValidatorTest {

    @Test
    public void onlyWebAddressesWithAHostAreValid() {
        assertTrue(UrlValidator.isValid("https://example.com/terms"));
        // Leading and trailing spaces do not make an address invalid.
        assertTrue(UrlValidator.isValid(" http://example.com "));
        assertFalse(UrlValidator.isValid("example.com"));
        // A mailto address has a scheme but is still rejected.
        assertFalse(UrlValidator.isValid("mailto:help@example.com"));
        // null gives false instead of an exception.
        assertFalse(UrlValidator.isValid(null));
    }
}
