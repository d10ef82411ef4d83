package via.rider.interfaces;

import android.widget.ImageView;
import via.rider.model.AddressType;

/** A ride screen: the address type being chosen and the logo in its toolbar. */
public interface RideScreen {
    AddressType getActiveAddressType();

    ImageView getToolbarLogo();
}
