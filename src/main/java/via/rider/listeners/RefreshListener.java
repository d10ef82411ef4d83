package via.rider.listeners;

/** Asked to redraw the map state. */
public interface RefreshListener {
    void refreshMapState();
}
