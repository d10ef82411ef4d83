package via.rider.util;

/** Notes why the map screen went back to its start state. */
public final class StateReporter {

    private static final Logger logger = Logger.forClass(StateReporter.class);

    private StateReporter() {
    }

    public static void report(String stateMessage) {
        logger.info("Reset state: " + stateMessage);
    }
}
