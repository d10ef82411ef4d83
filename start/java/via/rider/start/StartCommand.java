package via.rider.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the program as Android would, under Robolectric (see StartRun), and
 * prints what the screen shows. Options are system properties, see README ("Start the program").
 */
public final class StartCommand {

    private StartCommand() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("Start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
