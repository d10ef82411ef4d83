package via.rider.fragments.support;

/** Implemented by the host of the support fragment; declares no calls of its own. */
public interface SupportFragmentListener {
}
