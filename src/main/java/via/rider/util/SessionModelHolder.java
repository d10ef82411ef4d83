package via.rider.util;

import via.rider.model.AddressType;

/**
 * Holds one AddressType for the process, plus how many times it was set since the last clear.
 */
public class SessionModelHolder {
    private static SessionModelHolder instance;
    private AddressType model;
    private int updateCount = 0;

    private SessionModelHolder() {
        clear();
    }

    public static SessionModelHolder getInstance() {
        if (instance == null)
            instance = new SessionModelHolder();

        return instance;
    }

    public void setModel(AddressType inModel) {
        model = inModel;
        // Setting null still counts as an update.
        updateCount++;
    }

    public AddressType getModel() {
        return model;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void clear() {
        // This also resets the counter, so getUpdateCount is relative to the last clear.
        model = null;
        updateCount = 0;
    }
}
