/*
 * Drives an inflated in-ride sheet layout from outside: callers set texts, visibilities, click
 * listeners and the sheet state. The view reports back through two listeners, one for the sheet
 * closing and one for tip choices. Tip options become a row of buttons kept in step with two
 * parallel lists, and the chosen index is held apart so it survives a rebuild of the row. The
 * driver's photo is fetched on a background thread. An optional feed of recommendations is fetched
 * once through the recommendation SDK and drawn from the posted response.
 */
package via.rider.components.map;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratra.android.api.TBPlacement;
import com.cyratra.android.api.TBPlacementRequest;
import com.cyratra.android.api.TBRecommendationItem;
import com.cyratra.android.api.TBRecommendationRequestCallback;
import com.cyratra.android.api.TBRecommendationsRequest;
import com.cyratra.android.api.TBRecommendationsResponse;
import com.cyratra.android.api.TaboolaApi;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import via.rider.components.support.TripSupportButton;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.entity.sharing.SharingOption;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.error.APIError;
import via.rider.listeners.InRideSheetListener;
import via.rider.listeners.TippingCallback;
import viavan.rider.R;

/**
 * The sheet shown during a ride: the driver's photo, the personal fare meter, the tipping options,
 * the "spread the love" box and the support, trip support, fare info and zoom buttons.
 */
public class InRideView extends FrameLayout {

    private final View topView;
    private final View bottomView;
    private final ImageView driverPhoto;
    private final View personalMeter;
    private final TextView meterValue;
    private final TextView meterCurrency;
    private final View tipping;
    private final TextView tippingHeader;
    private final TextView tippingSubHeader;
    private final TextView tippingError;
    private final LinearLayout tippingOptions;
    private final TextView spreadHeader;
    private final TextView spreadSubHeader;
    private final View supportButton;
    private final TripSupportButton tripSupportButton;
    private final View zoomModeButton;
    /**
     * Button i here and option i in tipOptions always come from the same options list;
     * setTippingOptions and resetTipping clear both together.
     */
    private final List<View> optionViews = new ArrayList<>();
    private final List<TippingObject> tipOptions = new ArrayList<>();
    private TippingCallback tippingListener;
    private InRideSheetListener sheetListener;
    private String tippingCurrency = "";
    /**
     * Null means no tip is chosen; it is kept across setTippingOptions, which marks it again on
     * the new buttons.
     */
    private Integer selectedTipIndex;
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    private static final String FEED_PLACEMENT = "In ride feed";
    /**
     * How many items the one feed placement asks for.
     */
    private static final int FEED_ITEMS = 4;
    /**
     * True from the moment a fetch starts while the feed is wanted. It blocks repeat fetches, and
     * showFeed discards a response that arrives after it has gone false.
     */
    private boolean feedRequested;

    public InRideView(Context context) {
        this(context, null);
    }

    public InRideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this view; every findViewById below needs its id in that layout.
        LayoutInflater.from(context).inflate(R.layout.in_ride_view, this, true);
        topView = findViewById(R.id.llInRideTop);
        bottomView = findViewById(R.id.llInRideBottom);
        driverPhoto = findViewById(R.id.ivInRideDriverPhoto);
        personalMeter = findViewById(R.id.llInRidePersonalMeter);
        meterValue = findViewById(R.id.tvInRideMeter);
        meterCurrency = findViewById(R.id.tvInRideMeterCurrency);
        tipping = findViewById(R.id.llInRideTipping);
        tippingHeader = findViewById(R.id.tvInRideTippingHeader);
        tippingSubHeader = findViewById(R.id.tvInRideTippingSubHeader);
        tippingError = findViewById(R.id.tvInRideTippingError);
        tippingOptions = findViewById(R.id.llInRideTippingOptions);
        spreadHeader = findViewById(R.id.tvSpreadTheLoveHeader);
        spreadSubHeader = findViewById(R.id.tvSpreadTheLoveSubHeader);
        supportButton = findViewById(R.id.btnInRideSupport);
        tripSupportButton = findViewById(R.id.btnInRideTripSupport);
        zoomModeButton = findViewById(R.id.btnInRideZoomMode);
    }

    public void setBottomSheetStateLitener(InRideSheetListener listener) {
        sheetListener = listener;
    }

    public int getBottomSheetState() {
        return bottomSheetState;
    }

    /** A hidden sheet tells the sheet listener that the in-ride view closed. */
    public void setBottomSheetState(int state) {
        bottomSheetState = state;
        // The listener is told on every call with the hidden state, even when the sheet was
        // already hidden.
        if (state == BottomSheetBehavior.STATE_HIDDEN && sheetListener != null) {
            sheetListener.onInRideClosed();
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Drops the listeners; the view is done with. */
    public void release() {
        // After this, tapping a tip button still marks it but reaches no one, and hiding the sheet
        // no longer reports closing.
        tippingListener = null;
        sheetListener = null;
    }

    public int getTopViewHeight() {
        return topView.getHeight();
    }

    public int getBottomViewHeight() {
        return bottomView.getHeight();
    }

    public int getPersonalMeterHeight() {
        // Anything but VISIBLE, INVISIBLE included, counts as 0.
        return personalMeter.getVisibility() == VISIBLE ? personalMeter.getHeight() : 0;
    }

    public int getSupportButtonHeight() {
        return supportButton.getVisibility() == VISIBLE ? supportButton.getHeight() : 0;
    }

    public void setFareInfoButtonClickListener(OnClickListener listener) {
        personalMeter.setOnClickListener(listener);
    }

    public void setInRideSupportButtonClickListener(OnClickListener listener) {
        supportButton.setOnClickListener(listener);
    }

    public void setInRideSupportButtonVisibility(int visibility) {
        supportButton.setVisibility(visibility);
    }

    public void setTripSupportButtonClickListener(OnClickListener listener) {
        tripSupportButton.setOnClickListener(listener);
    }

    public void setTripSupportButtonVisibility(int visibility) {
        tripSupportButton.setVisibility(visibility);
    }

    public void setTripSupportButtonConfig(TripSupport tripSupport) {
        tripSupportButton.setTripSupport(tripSupport, null);
    }

    public void setInRideZoomModeButtonVisibility(int visibility) {
        zoomModeButton.setVisibility(visibility);
    }

    public void setSpreadTheLoveBox(String header, String subHeader) {
        spreadHeader.setText(header);
        spreadSubHeader.setText(subHeader);
        // The box is hidden only when both texts are null or empty.
        findViewById(R.id.llSpreadTheLove).setVisibility(TextUtils.isEmpty(header) && TextUtils.isEmpty(subHeader) ? GONE : VISIBLE);
    }

    /** Loads the photo off the main thread; a photo that can't be loaded leaves the old one. */
    public void setDriverPhoto(String url) {
        // Each call starts a new thread, so when calls overlap, the one that finishes last sets
        // the photo.
        new Thread(() -> {
            // A URL that can't be parsed, null included, throws MalformedURLException, which is an
            // IOException, so it also lands in the catch.
            try (InputStream in = new URL(url).openStream()) {
                Bitmap photo = BitmapFactory.decodeStream(in);
                if (photo != null) {
                    // The bitmap is set through post because views may only be changed on the main
                    // thread; an undecodable stream gives null and leaves the old photo.
                    driverPhoto.post(() -> driverPhoto.setImageBitmap(photo));
                }
            } catch (IOException e) {
                // no photo
            }
        }).start();
    }

    public void setDriverPhotoVisibility(int visibility) {
        driverPhoto.setVisibility(visibility);
    }

    public void setRideSupplier(RideSupplier rideSupplier) {
        TextView supplier = findViewById(R.id.tvInRideSupplier);
        // The supplier's toString is shown, and null clears the text.
        supplier.setText(rideSupplier != null ? rideSupplier.toString() : null);
    }

    /** Shows the ways to share the ride, one per line. */
    public void setSharingOptions(List<SharingOption> sharingOptions) {
        // Only the container's visibility depends on the list: null or empty hides it.
        findViewById(R.id.llInRideSharing).setVisibility(sharingOptions == null || sharingOptions.isEmpty() ? GONE : VISIBLE);
    }

    /** The drop-off header and, when the config says so, the news feed of recommendations shown during the ride. */
    public void setTaboolaConfig(TaboolaNewsfeedConfig config) {
        TextView header = findViewById(R.id.tvInRideFeedHeader);
        header.setText(config != null ? config.getDropoffHeader() : null);
        // A null config hides the header and clears the feed.
        boolean show = config != null && config.isShowTaboolaNewsfeed();
        header.setVisibility(show ? VISIBLE : GONE);
        if (!show) {
            // Switching the feed off resets the flag, so switching it on again fetches anew.
            feedRequested = false;
            ((LinearLayout) findViewById(R.id.llInRideFeed)).removeAllViews();
        } else if (!feedRequested) {
            feedRequested = true;
            loadFeed();
        }
    }

    /** Fetches the feed placement from the recommendation SDK (set up for the app's publisher on first use). */
    private void loadFeed() {
        Context context = getContext();
        TaboolaApi api = TaboolaApi.getInstance();
        // The SDK is a process-wide singleton, set up once with the publisher id and key from
        // resources.
        if (!api.isInitialized()) {
            api.init(context.getApplicationContext(), context.getString(R.string.newsfeed_publisher_id), context.getString(R.string.newsfeed_api_key));
        }
        api.fetchRecommendations(new TBRecommendationsRequest(context.getString(R.string.newsfeed_page_url), "text")
                .addPlacementRequest(new TBPlacementRequest(FEED_PLACEMENT, FEED_ITEMS)), new TBRecommendationRequestCallback() {
            @Override
            public void onRecommendationsFetched(TBRecommendationsResponse response) {
                // The callback may arrive off the main thread, so the views are built in a posted
                // task.
                post(() -> showFeed(response.getPlacementsMap().get(FEED_PLACEMENT)));
            }

            @Override
            public void onRecommendationsFailed(Throwable error) {
                // Lets the next setTaboolaConfig call that asks for the feed try again.
                feedRequested = false;
            }
        });
    }

    private void showFeed(TBPlacement placement) {
        LinearLayout feed = findViewById(R.id.llInRideFeed);
        feed.removeAllViews();
        // A missing placement, or a feed switched off while the request ran, leaves the feed
        // empty.
        if (placement == null || !feedRequested) {
            return;
        }
        // Each item adds three views, in order: thumbnail, title, branding.
        for (TBRecommendationItem item : placement.getItems()) {
            feed.addView(item.getThumbnailView(getContext()));
            feed.addView(item.getTitleView(getContext()));
            feed.addView(item.getBrandingView(getContext()));
        }
        placement.notifyAvailable();
    }

    public boolean isPersonalMeterVisible() {
        return personalMeter.getVisibility() == VISIBLE;
    }

    public void showPersonalMeter() {
        personalMeter.setVisibility(VISIBLE);
    }

    public void hidePersonalMeter() {
        personalMeter.setVisibility(GONE);
    }

    public void setPersonalMeter(String meter) {
        meterValue.setText(meter);
    }

    public void setCurrency(String currency) {
        meterCurrency.setText(currency);
    }

    /** Pulses the meter once, so a new fare catches the eye. */
    public void highlightPersonalMeter() {
        // Keyframes are spread evenly, so alpha dips to 0.3 at 300 ms and is back to 1 at 600 ms.
        ObjectAnimator pulse = ObjectAnimator.ofFloat(personalMeter, "alpha", 1f, 0.3f, 1f).setDuration(600);
        pulse.start();
    }

    public void setTippingListener(TippingCallback listener) {
        tippingListener = listener;
    }

    public boolean isTippingVisible() {
        return tipping.getVisibility() == VISIBLE;
    }

    public void setTippingVisible(boolean visible) {
        tipping.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTippingHeader(String header) {
        tippingHeader.setText(header);
    }

    public void setTippingSubHeader(String subHeader) {
        tippingSubHeader.setText(subHeader);
    }

    public void setTippingCurrency(String currency) {
        tippingCurrency = currency;
    }

    /** One button per option, labelled with the option's title, which carries its currency ("£1"). */
    public void setTippingOptions(List<TippingObject> options) {
        tippingOptions.removeAllViews();
        optionViews.clear();
        tipOptions.clear();
        // The items are copied in, so later changes to the caller's list don't shift the indices.
        tipOptions.addAll(options);
        for (int i = 0; i < options.size(); i++) {
            TippingObject option = options.get(i);
            Button button = new Button(getContext());
            button.setText(option.getTitle());
            int index = i;
            button.setOnClickListener(v -> selectTip(index, true));
            // Zero width with weight 1 splits the row evenly among the buttons.
            tippingOptions.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            optionViews.add(button);
        }
        // An index past the new list, for example 2 with two options, marks no button but stays
        // stored.
        if (selectedTipIndex != null) {
            markSelected(selectedTipIndex);
        }
    }

    public void setSelectedTipIndex(Integer index) {
        // Only stored; the buttons are marked on the next setTippingOptions, not now.
        selectedTipIndex = index;
    }

    /** Marks the option at index; notify tells the tipping listener, as a tap does. */
    public void selectTip(int index, boolean notify) {
        selectedTipIndex = index;
        markSelected(index);
        // A new choice hides any earlier payment error.
        tippingError.setVisibility(GONE);
        if (notify && tippingListener != null) {
            // An index beyond the current options sends a null option rather than throwing.
            tippingListener.onTippingOptionSelected(index, null, index < tipOptions.size() ? tipOptions.get(index) : null);
        }
    }

    public void clearTippingSelection() {
        selectedTipIndex = null;
        // No button has index -1, so every button is unmarked.
        markSelected(-1);
    }

    /**
     * Only the options, the choice and the error are cleared; the headers and the section's
     * visibility stay as they are.
     */
    public void resetTipping() {
        clearTippingSelection();
        tippingOptions.removeAllViews();
        optionViews.clear();
        tipOptions.clear();
        tippingError.setVisibility(GONE);
    }

    public void showTippingError(APIError error) {
        // The server's frontend message is used when present; otherwise the generic tipping error
        // string is shown. The choice is left as it was.
        tippingError.setText(error != null && !TextUtils.isEmpty(error.getFrontendError()) ? error.getFrontendError()
                : getContext().getString(R.string.in_ride_tipping_error));
        tippingError.setVisibility(VISIBLE);
    }

    private void markSelected(int index) {
        for (int i = 0; i < optionViews.size(); i++) {
            // At most one button ends up selected.
            optionViews.get(i).setSelected(i == index);
        }
    }
}
