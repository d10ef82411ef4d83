package via.rider.managers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The screen controllers alive in the app; a controller is held only while its screen keeps it. */
public final class ControllerRegistry {
    private static final ControllerRegistry INSTANCE = new ControllerRegistry();
    private final List<WeakReference<Object>> controllers = new ArrayList<>();

    private ControllerRegistry() {
    }

    public static ControllerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object controller) {
        controllers.removeIf(ref -> ref.get() == null || ref.get() == controller);
        controllers.add(new WeakReference<>(controller));
    }
}
