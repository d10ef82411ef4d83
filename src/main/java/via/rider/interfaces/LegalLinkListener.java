package via.rider.interfaces;

/** Told when the screen is left for a legal link. */
public interface LegalLinkListener {
    void onLeaveScreen();
}
