package via.rider.listeners;

/** Implemented by the map screen for permission results; declares no calls of its own. */
public interface PermissionListener {
}
