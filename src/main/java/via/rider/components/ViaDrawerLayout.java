package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/** The map screen's drawer layout: the menu drawer opens from the start side, and swiping can be switched off. */
public class ViaDrawerLayout extends DrawerLayout {

    public ViaDrawerLayout(Context context) {
        super(context);
    }

    public ViaDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the menu drawer; state is the state of the accepted ride's sheet at the time. */
    public void open(Object state) {
        openDrawer(GravityCompat.START);
    }

    public boolean isAnyDrawerOpen() {
        return isDrawerOpen(GravityCompat.START) || isDrawerOpen(GravityCompat.END);
    }

    public void setSwipeEnabled(boolean enabled) {
        setDrawerLockMode(enabled ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }
}
