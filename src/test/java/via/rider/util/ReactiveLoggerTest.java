/*
 * Checks ReactiveLogger.timeoutWithDefault: a Single that never emits gives the default once the
 * timeout passes, and a value in time is kept.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import org.junit.Test;

public class ReactiveLoggerTest {

    @Test
    public void silentSourceGivesTheDefaultAfterTheTimeout() {
        // blockingGet waits about 50 ms and then gets the default, false.
        assertEquals(Boolean.FALSE, ReactiveLogger.timeoutWithDefault(Single.<Boolean>never(), false, 50, TimeUnit.MILLISECONDS).blockingGet());
    }

    @Test
    public void answerInTimeIsKept() {
        assertEquals(Boolean.TRUE, ReactiveLogger.timeoutWithDefault(Single.just(true), false, 5, TimeUnit.SECONDS).blockingGet());
    }
}
