/*
 * Adds nothing to DrawerToggle: the activity, the drawer layout and the two description ids pass
 * straight to its constructor.
 */
package via.rider.components;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

/** The map screen's drawer toggle. */
public class ViaDrawerToggle extends DrawerToggle {

    public ViaDrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }
}
