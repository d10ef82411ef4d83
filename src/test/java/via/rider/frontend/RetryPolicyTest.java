/*
 * Checks how RetryPolicy counts tries and grows its delay; each increaseTry moves the policy to
 * the next attempt.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RetryPolicyTest {

    @Test
    public void delaysGrowByTheMultiplierUntilTheRetriesAreUsedUp() {
        // With these values the first try's delay is 3000 ms and the second's 6000 ms. The third
        // try exceeds the 2 retries allowed, so shouldRetry becomes false.
        RetryPolicy policy = RetryPolicy.newBuilder().withInitialDelay(3).withMaxRetries(2).withRetryMultiplier(2).build();

        policy.increaseTry();
        assertTrue(policy.shouldRetry());
        assertEquals(3000, policy.getDelay());
        policy.increaseTry();
        assertTrue(policy.shouldRetry());
        assertEquals(6000, policy.getDelay());
        policy.increaseTry();
        assertFalse(policy.shouldRetry());
    }
}
