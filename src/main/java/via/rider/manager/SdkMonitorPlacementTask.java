package via.rider.manager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

/** Waits for a set of named start-up actions; once each is performed, its observers are told once. */
public class SdkMonitorPlacementTask extends Observable {

    private final List<String> actions = new ArrayList<>();
    private final Set<String> performed = new HashSet<>();
    private boolean notified;

    public synchronized void setRequestActions(List<String> requestActions) {
        actions.clear();
        actions.addAll(requestActions);
    }

    /** Adds one more action to wait for. */
    public synchronized void prepareAction(String action) {
        if (!actions.contains(action)) {
            actions.add(action);
        }
    }

    public synchronized boolean isActionPerformed(String action) {
        return performed.contains(action);
    }

    public void performAction(String action) {
        synchronized (this) {
            performed.add(action);
            if (notified || !performed.containsAll(actions)) {
                return;
            }
            notified = true;
            setChanged();
        }
        notifyObservers();
    }
}
