/*
 * Renders the side drawer: a profile header with photo, name, phone and an email attention icon,
 * above a menu built from the menu metadata held by the rider configuration repository. buildMenu
 * turns each menu entry into a MenuItemView keyed by its MenuItemType in menuItemViews, and clicks
 * on those views are forwarded to the host activity through drawerListener. A LiveData observer on
 * the menu view state, together with the menuLoaded flag, decides whether to show the menu,
 * rebuild it, show a loading skeleton or show an error view. EventBus subscribers, registered from
 * onCreate to onDestroy, update account details, the inbox badge and the scheduled-rides badge. A
 * picked photo goes through onActivityResult and a crop step, is stored per user id in
 * UserPhotoRepository and is shown with Glide.
 */
package via.rider.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mparticle.MParticle;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.CircleImageView;
import via.rider.components.CustomTextView;
import via.rider.components.dynamicmenu.CompactHelpCenterItem;
import via.rider.components.dynamicmenu.HelpCenterMenuItem;
import via.rider.components.dynamicmenu.InboxMenuItem;
import via.rider.components.dynamicmenu.MenuItemView;
import via.rider.components.dynamicmenu.MenuSkeletonView;
import via.rider.eventbus.event.EmailVerifiedEvent;
import via.rider.eventbus.event.InboxUpdatedEvent;
import via.rider.eventbus.event.JourneyCountEvent;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.frontend.entity.subscription.SubscriptionPurchaseOption;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.rider.menu.MenuEntry;
import via.rider.frontend.entity.rider.menu.MenuMetadata;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.account.EmailVerificationStatus;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.config.FeatureFlags;
import via.rider.managers.RideApi;
import via.rider.model.MenuItemType;
import via.rider.model.UserPhoto;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.Analytics;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.CollectionUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.PhotoUtils;
import via.rider.util.ProfileNameFormatter;
import via.rider.util.SafeCall;
import via.rider.util.UiUtils;

import viavan.rider.R;

/**
 * One click handler serves the header, the error view's two buttons and every menu item view,
 * telling them apart by view id or by type.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(NavigationDrawerFragment.class);

    /**
     * Holds the whole menu content and is hidden while the skeleton or the error view shows. It is
     * also the parent that receives the help center or contact-us item.
     */
    private ViewGroup rootContainer;

    /**
     * Cleared and refilled on each menu build: the inbox item comes first, then the regular items
     * in entry order.
     */
    private LinearLayout buttonsContainer;
    private CircleImageView profilePhotoView;
    private CustomTextView usernameView;
    private CustomTextView phoneView;
    private ImageView attentionIcon;
    private MenuSkeletonView menuSkeleton;
    private View menuErrorView;

    /**
     * Carries the image URI from the picker result to the crop step and then to loading. It is
     * written to the saved state under "selected_image".
     */
    private Uri selectedImageUri;
    /**
     * Set in onAttach by casting the host context. Receives every navigation request from the
     * drawer.
     */
    private ApiRetrofitClient drawerListener;
    protected FeatureToggleRepository featureToggleRepository;

    private UserPhotoRepository userPhotoRepository;
    private CredentialsRepository credentialsRepository;
    private RiderConfigurationRepository riderConfigRepository;

    /**
     * Lets PhotoUtils start activities through this fragment, so the picker and crop results come
     * back to this fragment's onActivityResult.
     */
    private PhotoUtils.IntentLauncher photoResultCallback = this::startActivityForResult;

    /**
     * Becomes true only after a build created views from a non-empty entry list. refreshDrawer and
     * the state observer read it to skip needless rebuilds.
     */
    private boolean menuLoaded;

    /**
     * One view per type. If two entries share a type, the later one replaces the earlier in this
     * map, although both regular views are still added to the layout.
     */
    private HashMap<MenuItemType, MenuItemView> menuItemViews = new HashMap<>();
    /**
     * The previous state seen by the observer, kept so a late LOADED or FAILED after LOADING can
     * be reported to analytics.
     */
    private RiderConfigurationRepository.MenuViewState menuViewState;

    @Nullable
    private MenuItemView findMenuItemView(MenuItemType type) {
        return menuItemViews != null ? menuItemViews.get(type) : null;
    }

    /**
     * Uses the repository taken from the activity in onAttach, and falls back to the shared
     * instance before that.
     */
    @NonNull
    private RiderConfigurationRepository getConfigRepository() {
        return riderConfigRepository == null ? RiderConfigurationRepository.getInstance(getActivity()) : riderConfigRepository;
    }

    /**
     * Switches to the menu-ready state: the error view and skeleton are hidden and the menu
     * container is shown.
     */
    private void showMenuContent() {
        menuErrorView.setVisibility(View.GONE);
        menuSkeleton.hide();
        rootContainer.setVisibility(View.VISIBLE);
    }

    private boolean hasInboxItem() {
        return (findMenuItemView(MenuItemType.INBOX) != null);
    }

    /**
     * Builds the menu from cached metadata. Valid entries become views, regular ones go into the
     * buttons container, and the help-center-type item goes into the root container. With no
     * metadata it falls back to the loading or error state.
     */
    private void buildMenu() {
        // Get menu configuration
        @Nullable MenuMetadata menuMetadata = getConfigRepository().getMenuMetadata();

        // Create menu
        if (menuMetadata != null) {
            // Create items according to config or fallback
            List<MenuItemView> helpCenterItems = new ArrayList<>();
            // A fresh map on each build, so lookups no longer find views from an earlier build.
            menuItemViews = new HashMap<>();

            // Check if we have menu items
            List<MenuEntry> menuEntries = menuMetadata.getMenuItems();

            // A null or empty entry list leaves menuLoaded false, so a later refreshDrawer tries
            // the build again.
            if (!CollectionUtils.isCollectionEmpty(menuEntries)) {
                // Parse menu entries
                for (MenuEntry menuEntry : menuEntries) {
                    // Get menu type
                    String typeName= menuEntry.getType();
                    // Types unknown to MenuItemType come back null and are only logged, in the
                    // else branch below.
                    MenuItemType menuItemType = MenuItemType.fromType(typeName);

                    if (menuItemType != null) {
                        // Validate URL items
                        boolean isValidItem = true;

                        // A URL item without a non-empty url is skipped entirely, so it gets no
                        // view and no map entry.
                        if (MenuItemType.URL.equals(menuItemType)) {
                            String url = SafeCall.get(() -> menuEntry.getActionData().getUrl());

                            if (TextUtils.isEmpty(url)) {
                                logger.warning("Unsupported menu item: " + typeName + ", missing url");
                                isValidItem = false;
                            }
                        }

                        // Build item if valid
                        if (isValidItem) {
                            // Create view
                            MenuItemView menuItemView;
                            FragmentActivity activity = getActivity();
                            // The inbox, help center and contact-us views are placed separately
                            // below, not in the regular list.
                            boolean isSpecialItem = true;

                            if (MenuItemType.INBOX.equals(menuItemType)) {
                                menuItemView = new InboxMenuItem(activity);
                            } else if (MenuItemType.HELP_CENTER.equals(menuItemType)) {
                                menuItemView = new HelpCenterMenuItem(activity);
                            } else if (MenuItemType.CONTACT_US.equals(menuItemType)) {
                                menuItemView = new CompactHelpCenterItem(activity);
                            } else {
                                // Default view
                                isSpecialItem = false;
                                menuItemView = new MenuItemView(activity);
                            }

                            // Set view data
                            menuItemView.bindMenuItem(menuEntry, menuItemType, activity, getConfigRepository());
                            // Lets the repository record a toolbar title for each built item.
                            riderConfigRepository.setToolbarTitle(menuEntry, menuItemType);

                            // Set view event handlers
                            menuItemView.setOnClickListener(this);

                            // Add to menu views map
                            menuItemViews.put(menuItemType, menuItemView);

                            // Only regular items go to the buttons container
                            if (!isSpecialItem) {
                                // Collects only the regular items, in entry order, for the buttons
                                // container.
                                helpCenterItems.add(menuItemView);
                            }
                        }
                    } else {
                        logger.warning("Unsupported menu item: " + typeName);
                    }
                }

                // Add menu views
                buttonsContainer.removeAllViews();

                // The inbox view is added before the regular items so it sits at the top of the
                // buttons container. addMenuView does nothing when there is no inbox item.
                MenuItemView menuItemView = findMenuItemView(MenuItemType.INBOX);

                addMenuView(menuItemView, buttonsContainer);

                for (MenuItemView _menuItemView : helpCenterItems) {
                    buttonsContainer.addView(_menuItemView);
                    _menuItemView.loadIconIfNeeded();
                }

                // Views added by an earlier build are removed by their fixed view ids first, so a
                // rebuild does not stack duplicates in the root container.
                removeMenuView(rootContainer, MenuItemType.HELP_CENTER.getViewId());
                removeMenuView(rootContainer, MenuItemType.CONTACT_US.getViewId());
                menuItemView = findMenuItemView(MenuItemType.HELP_CENTER);

                // Help center is preferred, and contact-us is attached only when no help center
                // item exists. For example, with entries HELP_CENTER and CONTACT_US, only the help
                // center view is shown, and the contact-us view stays in the map with no parent.
                if (!addMenuView(menuItemView, rootContainer)) {
                    menuItemView = findMenuItemView(MenuItemType.CONTACT_US);
                    addMenuView(menuItemView, rootContainer);
                }

                menuLoaded = true;
            } else {
                logger.error("Missing menu items");
                menuLoaded = false;
            }

            // Runs even when the entry list was empty, so the content container is shown rather
            // than the skeleton or error view.
            showMenuContent();
        } else {
            // Handle case where menu is missing
            handleMenuUnavailable();
            menuLoaded = false;
        }
    }

    /**
     * Asks each existing view to load its icon if it still lacks one. Views are not recreated
     * here.
     */
    private void refreshMenuItems() {
        // Icons that failed to load are asked for again before the existing views are refreshed.
        MenuIconLoader.getInstance().reloadMissingIcons();

        // Refresh views
        if (menuItemViews != null && !menuItemViews.isEmpty()) {
            // Null values are skipped because the map can hold whatever put stored for a type.
            for (MenuItemView menuItemView : menuItemViews.values()) {
                if (menuItemView != null) {
                    menuItemView.loadIconIfNeeded();
                }
            }
        }
    }

    /**
     * Resolves the cropped image to a file path, saves it under the current user's id and shows it
     * in the header.
     */
    private void loadSelectedPhoto() {
        // Get file path from gallery or camera
        String filePath = PhotoUtils.getFilePath(getActivity(), selectedImageUri);

        // With no resolvable path, nothing is stored and the header keeps its current image.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Get user credentials
        CredentialsRepository credentialsRepository = getCredentialsRepository();

        // Without stored credentials there is no user id to save the photo under, so the step ends
        // quietly.
        if (credentialsRepository == null ||
                credentialsRepository.getCredentials() == null ||
                credentialsRepository.getCredentials().get() == null) {

            return;
        }

        long userId = getCredentialsRepository().getCredentials().get().getId();

        // Store selected photo
        userPhotoRepository.add(new UserPhoto(userId, filePath));

        // Loads from the local file path, showing the default user icon until it is ready, and
        // crops it to fill the circular view without animation.
        com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(ViaRiderApplication.getInstance()).load(filePath);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
        requestBuilder.placeholder(R.drawable.ic_default_user_icon);
        requestBuilder.dontAnimate();
        requestBuilder.centerCrop();
        requestBuilder.into(profilePhotoView);
    }

    /**
     * Error state: the error view with its retry and contact-support buttons replaces the menu.
     */
    private void showMenuError() {
        logger.error("Missing menu metadata and finished retries");
        menuErrorView.setVisibility(View.VISIBLE);
        menuSkeleton.hide();
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the error view only once the repository reports that configuration failed. Otherwise
     * it shows the skeleton while loading goes on.
     */
    private void handleMenuUnavailable() {
        if (getConfigRepository().isConfigurationFailed()) {
            showMenuError();
        } else {
            showMenuLoading();
        }
    }

    private void showMenuLoading() {
        logger.error("Missing menu metadata but keep retrying");
        menuErrorView.setVisibility(View.GONE);
        menuSkeleton.show();
        rootContainer.setVisibility(View.GONE);
    }

    /**
     * Only the scheduled-rides item is touched. It is hidden unless the feature toggle allows
     * prescheduling.
     */
    private void setScheduledRidesVisibility() {
        // Show prescheduled rides item if prescheduling is allowed
        MenuItemView scheduledRidesView = findMenuItemView(MenuItemType.SCHEDULED_RIDES);

        if (scheduledRidesView != null) {
            setViewVisibility(scheduledRidesView, featureToggleRepository.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on every resume. It refreshes the name and phone from the cached account response, then
     * shows the saved photo for the signed-in user or the default icon. The border color tells the
     * two apart.
     */
    private void loadProfilePhoto() {
        userPhotoRepository = new UserPhotoRepository(getActivity());

        updateAccountInfo(ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse());

        Optional<Credentials> credentials = getCredentialsRepository().getCredentials();

        if (credentials.isPresent()) {

            long userId = credentials.get().getId();

            UserPhoto allUserPhoto = userPhotoRepository.getUserPhotoById(userId);

            if (allUserPhoto != null && !TextUtils.isEmpty(allUserPhoto.getPath())) {
                com.bumptech.glide.DrawableTypeRequest<String> requestBuilder = Glide.with(ViaRiderApplication.getInstance()).load(allUserPhoto.getPath());
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESULT);
                requestBuilder.placeholder(R.drawable.ic_default_user_icon);
                requestBuilder.dontAnimate();
                requestBuilder.centerCrop();
                requestBuilder.into(profilePhotoView);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_selected_bg_color));
            } else {
                profilePhotoView.setImageResource(R.drawable.ic_default_user_icon);
                profilePhotoView.setBorderColor(ContextCompat.getColor(getActivity(), R.color.profile_photo_unselected_bg_color));
            }
        } else {
            // No credentials means no signed-in user, so the home flow is restarted instead of
            // showing a profile.
            UiUtils.restartHome(getActivity());
        }
    }

    /**
     * Tolerates null because menu items may be absent from the configured menu.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Observing with the view's lifecycle owner ties this observer to the current view, so it
        // stops when the view is destroyed.
        riderConfigRepository.getMenuViewState().observe(getViewLifecycleOwner(),
                menuViewState -> {
                    logger.debug("menuViewState: " + menuViewState);

                    // Compares the stored previous state before it is overwritten below. For
                    // example, LOADING followed by LOADED logs "success", and LOADING followed by
                    // FAILED logs "fail".
                    if (RiderConfigurationRepository.MenuViewState.LOADING.equals(this.menuViewState)) {
                        if (RiderConfigurationRepository.MenuViewState.LOADED.equals(menuViewState)) {
                            Analytics.logMessageEvent("menu_fallback_late_loading_result", MParticle.EventType.Other, "success");
                        } else if (RiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
                            Analytics.logMessageEvent("menu_fallback_late_loading_result", MParticle.EventType.Other, "fail");
                        }
                    }

                    this.menuViewState = menuViewState;

                    if (riderConfigRepository.isMenuExists()) {
                        // An already built menu is just shown, but the CHANGED state forces a full
                        // rebuild from the new metadata.
                        if (menuLoaded && !RiderConfigurationRepository.MenuViewState.CHANGED.equals(menuViewState)) {
                            showMenuContent();
                        } else {
                            buildMenu();
                        }
                    } else if (RiderConfigurationRepository.MenuViewState.FAILED.equals(menuViewState)) {
                        // Handle case where menu is missing
                        showMenuError();
                    } else if (RiderConfigurationRepository.MenuViewState.LOADING.equals(menuViewState)) {
                        showMenuLoading();
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Crop errors must get through this check, because their result code is not RESULT_OK, so
        // that handlePhotoResult can show the error message.
        if (resultCode == Activity.RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            // Request 11 crops the URI already stored in selectedImageUri, while request 10 takes
            // the URI from the result intent before cropping.
            if (requestCode == 11) {
                PhotoUtils.startCrop(getActivity(), selectedImageUri, photoResultCallback);
            } else if (requestCode == 10) {
                selectedImageUri = data.getData();
                PhotoUtils.startCrop(getActivity(), selectedImageUri, photoResultCallback);
            } else if (requestCode == Crop.REQUEST_CROP) {
                handlePhotoResult(resultCode, data);
            }
        }
    }

    /**
     * Runs before onViewCreated, so riderConfigRepository is set here before buildMenu uses it
     * directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not an ApiRetrofitClient fails right away on attach instead of later,
            // on the first click.
            this.drawerListener = (ApiRetrofitClient) context;
        } catch (ClassCastException e) {
            throw new IllegalAccessError("Activity MUST implement IDrawerItemSelectedListener");
        }

        this.riderConfigRepository = ((ViaRiderActivity) getActivity()).getRiderConfigurationRepository();
    }

    @Override
    public void onClick(View v) {
        logger.info("Click");

        if (v.getId() == R.id.menuTopLayout) {
            logger.info("Click on edit profile");
            navigateTo(MenuItemType.EDIT_PROFILE);
        } else if (v.getId() == R.id.tvContactSupport) {
            navigateTo(MenuItemType.FEEDBACK);
            Analytics.logEventOfType("menu_fallback_contact_support_click", MParticle.EventType.Navigation);
        } else if (v.getId() == R.id.btnTryAgain) {
            // Retry only works when the host is a ViaRiderActivity. The configuration fetch is
            // started and the view switches to the loading state at once.
            FragmentActivity activity = getActivity();

            if (activity instanceof ViaRiderActivity) {
                ((ViaRiderActivity) activity).fetchRiderConfiguration();

                Analytics.logEventOfType("menu_fallback_retry_click", MParticle.EventType.Navigation);

                // Show loading state
                getConfigRepository().onLoadingConfiguration();
            }
        } else if (v instanceof MenuItemView) {

            // Menu item views are matched by type rather than id, so any MenuItemView with this
            // listener lands here.
            MenuItemView menuItemView = (MenuItemView)v;

            MenuItemType itemType = menuItemView.getNavigationDrawerItem();

            logger.info("Click on " + itemType);

            // Forwards the entry as well, so the host can read its action data, such as a URL.
            notifyDrawerListener(itemType, menuItemView.getMenuItem());

            // Dispatch click event

            Map<String, String> eventData = new HashMap<>();

            eventData.put("item_name", itemType.getAnalyticsName());
            // Reports "Yes" only when the current ride status is BOARDED, and "No" for every other
            // status, including no ride.
            eventData.put("while_in_ride", RideStatus.BOARDED == RideApi.getInstance().getRideStatus() ? "Yes" : "No");

            Analytics.dispatchEvent("sidemenu_item_click", MParticle.EventType.Other, eventData);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so events can also arrive while no
        // view exists.
        ViaRiderApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    }

    @Override
    public void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * Ignores the event's contents and re-reads the cached account response to decide whether the
     * attention icon shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailVerifiedEvent(EmailVerifiedEvent event) {

        GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();

        // Only an explicit NOT_VERIFIED state shows the icon. A null response or a null
        // verification state hides it.
        if (accountResponse != null
                && accountResponse.getRiderAccount().getEmailVerificationState() != null
                && EmailVerificationStatus.NOT_VERIFIED
                .equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {

            attentionIcon.setVisibility(View.VISIBLE);
        } else {
            attentionIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Also called directly from onViewCreated with the cached response. A null response changes
     * nothing.
     */
    @Subscribe(priority = 0, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(final GetAccountResponse accountResponse) {
        logger.debug("DrawerOptions: onGetAccountResponse.");

        if (accountResponse != null) {
            updateAccountInfo(accountResponse);

            // Set up viaPass view
            MenuItemView viaPassView = findMenuItemView(MenuItemType.VIAPASS);

            // Check if a viaPass can be purchased or if a plan is already active
            List<SubscriptionPurchaseOption> purchaseOptions = accountResponse.getSubscriptionPurchaseOptions();
            // The viaPass item shows when there is at least one purchase option or an active
            // subscription. For example, zero options with an active plan still shows it.
            boolean canPurchaseNewPlan = purchaseOptions != null && !accountResponse.getSubscriptionPurchaseOptions().isEmpty();
            boolean hasActiveSubscription = (accountResponse.getRiderAccount().getActiveSubscription() != null);

            if (canPurchaseNewPlan || hasActiveSubscription) {
                setViewVisibility(viaPassView, View.VISIBLE);
                logger.debug("DrawerOptions: onGetAccountResponse, show viaPass menu");

                // Asynchronously prefetch purchase brand images
                AsyncTask.execute(() -> {
                     for (SubscriptionPurchaseOption purchaseOption : accountResponse.getSubscriptionPurchaseOptions()) {
                         if (!TextUtils.isEmpty(purchaseOption.getHeaderImageUrl())) {
                             Future futureTarget = Glide
                                     .with(getActivity())
                                     .load(purchaseOption.getHeaderImageUrl())
                                     .into(
                                             getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_width),
                                             getResources().getDimensionPixelSize(R.dimen.viapass_brand_icon_height));

                             try {
                                 futureTarget.get();
                             } catch ( InterruptedException | ExecutionException e) {
                                 logger.error(e.getMessage());
                                 e.printStackTrace();
                             }
                         }
                     }
                });
            } else {
                logger.debug("DrawerOptions: onGetAccountResponse, hide viaPass menu");
                setViewVisibility(viaPassView, View.GONE);
            }

            logger.debug("DrawerOptions: onGetAccountResponse, update billing menu");
            // Billing visibility depends only on the feature flag, not on the account data.
            setViewVisibility(findMenuItemView(MenuItemType.BILLING), FeatureFlags.BillingFlag.isEnabled()  ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Counts unread messages only when the current menu has an inbox item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxUpdatedEvent event) {
        // Refresh message count
        if (hasInboxItem()) {
            int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
            setInboxBadge(unreadCount);
            logger.debug("INBOX_CHECK, setInboxBadge2 = " + unreadCount);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(JourneyCountEvent event) {
        final int nextJourneysCount = event.getCount();

        logger.debug("Prescheduled rides badge count change. New value = " + nextJourneysCount);
        // A count of zero hides the badge, but the text is still updated.
        setScheduledRidesBadge(nextJourneysCount);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the header and refreshes the menu, rebuilding it if the last attempt
        // did not load.
        loadProfilePhoto();
        refreshDrawer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedImageUri != null) {
            outState.putString("selected_image", selectedImageUri.toString());
        }
    }

    /**
     * Order matters here: views are bound before buildMenu touches the containers, the menu is
     * built before the inbox and scheduled-ride lookups, and the cached account data is applied
     * last so it finds the built items.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userPhotoRepository = new UserPhotoRepository(getActivity());
        featureToggleRepository = new FeatureToggleRepository(getActivity());

        rootContainer = view.findViewById(R.id.rlRootDrawerContainer);
        buttonsContainer = view.findViewById(R.id.drawer_buttons_container);
        usernameView = view.findViewById(R.id.drawer_username);
        phoneView = view.findViewById(R.id.drawer_phone);

        RelativeLayout menuTopLayout = view.findViewById(R.id.menuTopLayout);
        menuTopLayout.setOnClickListener(this);

        profilePhotoView = view.findViewById(R.id.drawer_profile_photo);
        attentionIcon = view.findViewById(R.id.ivAttention);

        menuSkeleton = view.findViewById(R.id.menuSkeletonView);
        menuErrorView = view.findViewById(R.id.tvMenuError);
        menuErrorView.findViewById(R.id.tvContactSupport).setOnClickListener(this);
        menuErrorView.findViewById(R.id.btnTryAgain).setOnClickListener(this);

        // Build dynamic menu
        buildMenu();

        // Top padding equal to the status bar height keeps the header content below the status
        // bar.
        menuTopLayout.setPadding(0, UiUtils.getStatusBarHeight(getActivity()), 0, 0);
        ImageView background = view.findViewById(R.id.ivBackground);
        background.setImageResource(FeatureFlags.DrawerBackgroundFlag.getDrawableRes());

        // Show inbox view if needed

        RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();

        MenuItemView inboxItem = findMenuItemView(MenuItemType.INBOX);

        // With an inbox item the buttons container gets zero top margin. Without one it gets a
        // fixed top margin instead.
        if (hasInboxItem()) {
            setViewVisibility(inboxItem, View.VISIBLE);
            menuLayoutParams.setMargins(0, 0, 0, 0);
            int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
            setInboxBadge(unreadCount);
            logger.debug("INBOX_CHECK, setInboxBadge = " + unreadCount);
        } else {
            menuLayoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.menu_var_margin_top), 0, 0);
            setViewVisibility(inboxItem, View.GONE);
        }
        setScheduledRidesVisibility();

        onGetAccountResponse(ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse());
    }

    /**
     * Created lazily on first use and then reused.
     */
    @NonNull
    private CredentialsRepository getCredentialsRepository() {
        if (credentialsRepository == null) {
            credentialsRepository = new CredentialsRepository(getActivity());
        }
        return credentialsRepository;
    }

    /**
     * Public so the host can push fresh account data. A null response leaves the header untouched,
     * and the name and phone are skipped while their views are not bound yet.
     */
    public void updateAccountInfo(GetAccountResponse accountResponse) {
        if (accountResponse != null) {
            // Get profile
            PhoneUpdateRequest profile = accountResponse.getRiderAccount().getRiderProfile();

            // Set name
            if (usernameView != null) {
                String userName = ProfileNameFormatter.getDisplayName(getActivity(), getConfigRepository(), profile.getName());

                usernameView.setText(userName);
            }

            // Set phone number
            if (phoneView != null && profile.getContact().getPhoneDetails() != null) {
                // The phone is set only when phone details exist, and it is shown in E.164 format.
                phoneView.setText(profile.getContact().getPhoneDetails().getE164Format());
            }

            if (accountResponse.getRiderAccount().getEmailVerificationState() != null
                    && EmailVerificationStatus.NOT_VERIFIED
                    .equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                attentionIcon.setVisibility(View.VISIBLE);
            } else {
                attentionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Badge visibility follows the count, but the text is always rebuilt. The span colors
     * characters from index 1 through the count's length, so it expects the number to start at the
     * second character of the formatted string. For example, count 12 colors indices 1 to 2.
     */
    private void setScheduledRidesBadge(int count) {
        MenuItemView scheduledRidesView = findMenuItemView(MenuItemType.SCHEDULED_RIDES);

        if (scheduledRidesView != null && getActivity() != null) {

            String counterValue = String.valueOf(count);

            scheduledRidesView.setBadgeVisibility(count > 0 ? View.VISIBLE : View.GONE);

            Spannable wordtoSpan = new SpannableString(getString(R.string.menu_next_journeys_counter, counterValue));
            wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colorNotification)),
                    1, counterValue.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            scheduledRidesView.setBadgeText(wordtoSpan);
        }
    }

    /**
     * Looks the view up by id and removes it if present. A missing view is a no-op.
     */
    private void removeMenuView(ViewGroup container, int itemResourceId) {
        View view = container.findViewById(itemResourceId);
        if (view != null) {
            container.removeView(view);
        }
    }

    /**
     * Returns whether a view was attached, which lets buildMenu fall back from help center to
     * contact-us.
     */
    private boolean addMenuView(MenuItemView menuItemView, ViewGroup parent) {
        if (menuItemView != null) {
            parent.addView(menuItemView);
            menuItemView.loadIconIfNeeded();
            return true;
        }
        return false;
    }

    /**
     * Icons are refreshed first, then a menu that never loaded is built, then the scheduled-rides
     * visibility is re-applied to the current views.
     */
    public void refreshDrawer() {
        // Always refresh menu items
        refreshMenuItems();

        // Build the menu if it wasn't loaded yet
        if (!menuLoaded) {
            buildMenu();
        }

        setScheduledRidesVisibility();
    }

    /**
     * For fixed targets such as edit profile or feedback, which have no menu entry, so null is
     * passed.
     */
    protected void navigateTo(MenuItemType item) {
        notifyDrawerListener(item, null);
    }

    protected void notifyDrawerListener(MenuItemType item, MenuEntry menuEntry) {
        // Clicks are dropped when no listener was attached.
        if (drawerListener != null) {
            drawerListener.onMenuItemClick(item, menuEntry);
        }
    }

    /**
     * On success the stored URI is replaced with the crop output. loadSelectedPhoto runs after an
     * error too, still using the pre-crop URI.
     */
    private void handlePhotoResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            selectedImageUri = Crop.getOutput(data);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
        loadSelectedPhoto();
    }

    /**
     * Adds the unread count to the entry's label. For example, label "Inbox" and count 2 gives
     * "Inbox (2)", while count 0 shows the plain label and hides the badge.
     */
    private void setInboxBadge(int count) {
        MenuItemView inboxView = findMenuItemView(MenuItemType.INBOX);

        if (inboxView != null) {
            String title = inboxView.getMenuItem().getLabel();
            inboxView.setBadgeVisibility(count > 0 ? View.VISIBLE : View.GONE);

            if (count > 0) {
                inboxView.setTitleText(String.format("%s (%s)", title, count));
            } else {
                inboxView.setTitleText(title);
            }
        }
    }

}
