package via.rider.interfaces;

/** Implemented by the map screen as its activity contract; declares no calls of its own. */
public interface ActivityListener {
}
