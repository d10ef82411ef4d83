/*
 * Row view for one entry of a server-driven navigation menu. bindMenuItem takes a menu entry and
 * its item type and sets the title, colour, view id, tag, fallback drawable and menu version.
 * loadIcon then fetches the entry's icon URL with Glide once the shared icon loader reports all
 * icons loaded; otherwise it shows the local drawable. IconLoadListener writes back iconLoaded,
 * and loadIconIfNeeded checks that flag to avoid reloading. Subclasses swap the layout through
 * getLayoutId, which initView uses from the constructor.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import via.rider.ViaRiderApplication;
import via.rider.fragments.DrawableImageTarget;
import via.rider.fragments.MenuIconLoader;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.model.MenuItemType;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.Logger;

import viavan.rider.R;

public class MenuItemView extends RelativeLayout {
	static final Logger LOG = Logger.getLogger(MenuItemView.class);
	private TextView badgeView;
	protected ImageView iconView;
	protected TextView titleView;
	protected MenuItemType navigationDrawerItem;
	protected MenuEntry menuItem;
	private int iconDrawableId;
	/**
	 * Set true by loadIcon's fallback branch and by a successful Glide load, and set false on a
	 * Glide failure. While false, loadIconIfNeeded requests the icon again.
	 */
	protected boolean iconLoaded;
	/**
	 * Holds the menu metadata version as text and is used as Glide's cache signature. It stays
	 * null when the repository has no metadata.
	 */
	private String menuVersion;

	public MenuItemView(Context context) {
		super(context);
		// Runs from the constructor, so subclass fields are not yet initialised when an overriding
		// initView or getLayoutId executes.
		initView();
	}

	protected void initView() {
		RelativeLayout.inflate(getContext(), getLayoutId(), this);
		iconView = findViewById(R.id.ivIcon);
		titleView = findViewById(R.id.tvTitle);
		badgeView = findViewById(R.id.tvBadge);
		setClickable(true);
	}

	public void loadIconIfNeeded() {
		if (!iconLoaded) {
			loadIcon(true);
		}
	}

	/**
	 * Shows the drawable last chosen by setIconDrawableId. Both loadIcon's fallback branch and
	 * IconLoadListener's failure path use it.
	 */
	public void updateIcon() {
		iconView.setImageResource(iconDrawableId);
	}

	public ImageView getIconImageView() {
		return iconView;
	}

	public MenuEntry getMenuItem() {
		return menuItem;
	}

	public MenuItemType getNavigationDrawerItem() {
		return navigationDrawerItem;
	}

	public void setBadgeText(Spannable text) {
		badgeView.setText(text);
	}

	public void setBadgeVisibility(int visibility) {
		badgeView.setVisibility(visibility);
	}

	public void setIconDrawableId(@DrawableRes int iconDrawableId) {
		this.iconDrawableId = iconDrawableId;
	}

	public void setTitleText(String titleText) {
		titleView.setText(titleText);
	}

	public void setTitleTextColor(@ColorInt int color) {
		titleView.setTextColor(color);
	}

    /**
     * Must run before loadIcon, which reads menuItem and menuVersion. For the icon, colour and
     * view id, a value of -1 from the item type keeps the current setting.
     */
    public void bindMenuItem(MenuEntry menuItem, MenuItemType navigationDrawerItem, Context context,
                             RiderConfigurationRepository configurationRepository) {
        this.menuItem = menuItem;
        titleView.setText(menuItem.getLabel());
        this.navigationDrawerItem = navigationDrawerItem;

		int drawableResId = navigationDrawerItem.getIconRes();
		if (drawableResId != -1) {
			setIconDrawableId(drawableResId);
		}

		int textColor = navigationDrawerItem.getTitleColorRes();
		if (textColor != -1) {
			setTitleTextColor(ContextCompat.getColor(context, textColor));
		}

		int id = navigationDrawerItem.getViewId();
		if (id != -1) {
			setId(id);
		}

		setTag(navigationDrawerItem.getTag());

        MenuMetadata menuMetadata = configurationRepository.getMenuMetadata();
        if (menuMetadata != null) {
            menuVersion = String.valueOf(menuMetadata.getVersion());
        }
	}

    public void loadIcon(final boolean retryOnFailure) {
    	String iconUrl = menuItem.getIconUrl();

	    // The remote icon is requested only when the URL is non-empty and the shared loader both
	    // has a status and reports every icon loaded. Otherwise the local drawable is shown at
	    // once.
	    if (!TextUtils.isEmpty(iconUrl) && MenuIconLoader.getInstance().hasIconsLoadingStatus()
			    && MenuIconLoader.getInstance().areAllIconsLoaded()) {
		    DrawableRequestBuilder<String> glide = Glide
				    .with(ViaRiderApplication.getInstance())
				    .load(iconUrl);

		    glide.signature(new com.bumptech.glide.signature.StringSignature(menuVersion)); // cached icon is keyed by the menu version
		    glide.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
		    glide.listener(new IconLoadListener(this, retryOnFailure, iconUrl)); // logs success/failure and retries on failure
		    glide.into(new DrawableImageTarget(getIconImageView(),
				    ContextCompat.getColor(ViaRiderApplication.getInstance(), R.color.colorNavigationDrawerIcons), menuItem.isTintable()));
	    }
	    else {
		    // The fallback counts as loaded, so loadIconIfNeeded skips this item afterwards.
		    updateIcon();
		    this.iconLoaded = true;
	    }
    }

	/**
	 * Subclasses override this to inflate a different row. The generic initView looks up ivIcon,
	 * tvTitle and tvBadge in the inflated layout.
	 */
	protected int getLayoutId() {
		return R.layout.view_menu_item;
	}
}
