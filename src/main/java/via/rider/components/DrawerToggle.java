/*
 * Wraps ActionBarDrawerToggle with one switch that decides whether a tap on the home button
 * reaches the drawer.
 */
package via.rider.components;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/** The action bar's drawer toggle, which can be switched off (then it ignores taps). */
public class DrawerToggle extends ActionBarDrawerToggle {

    private boolean toggleEnabled = true;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int openDescription, int closeDescription) {
        super(activity, drawerLayout, openDescription, closeDescription);
    }

    public void setToggleEnabled(boolean enabled) {
        toggleEnabled = enabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Short-circuit: while disabled, super is never called and false is returned, so the item
        // is left unhandled and the drawer does not move.
        return toggleEnabled && super.onOptionsItemSelected(item);
    }
}
