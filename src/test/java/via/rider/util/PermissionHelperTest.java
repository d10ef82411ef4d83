/*
 * Checks areNoneDeniedPermanently: with no status set it is true, status 1 does not make it false,
 * and status 2 on any listed permission does.
 */
package via.rider.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void onlyAPermanentDenialCounts() {
        PermissionHelper helper = new PermissionHelper();
        assertTrue(helper.areNoneDeniedPermanently(Manifest.permission.CAMERA));
        helper.setPermissionStatus(Manifest.permission.CAMERA, 1);
        // ACCESS_FINE_LOCATION has no status, so it does not count as denied.
        assertTrue(helper.areNoneDeniedPermanently(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION));
        helper.setPermissionStatus(Manifest.permission.CAMERA, 2);
        assertFalse(helper.areNoneDeniedPermanently(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
