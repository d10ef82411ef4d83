package via.rider.interfaces;

/** Asked to open the pending navigation once the drawer closes. */
public interface MapStateListener {
    void setNavigationPending();
}
