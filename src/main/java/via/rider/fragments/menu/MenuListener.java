package via.rider.fragments.menu;

/** Told when the help center is picked from the menu. */
public interface MenuListener {
    void onHelpCenterClicked();
}
