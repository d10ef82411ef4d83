package via.rider.listeners;

import androidx.annotation.Nullable;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.model.MenuItemType;

/** The host of the navigation drawer, told which menu item was picked (menuEntry is null for a fixed item). */
public interface ApiRetrofitClient {
    void onMenuItemClick(MenuItemType type, @Nullable MenuEntry menuEntry);
}
