/*
 * Shows a passenger count with add and remove buttons, inflated from bubble_passengers through the
 * ProposalBaseView base. initViews wires the background so that a press on its left half clicks
 * the remove icon and one on its right half clicks the add icon. Both paths reach whatever
 * listeners callers set on the icons. setPassengersCountText is the only method that changes
 * passengersCount, and it writes both the pickup text and the ST zone text; setStZoneTextVisible
 * picks which of the two is shown. Hiding the add button through setAddPassengerButtonVisibility
 * or setPassengerIconsState also hides the animation container.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import via.rider.components.CustomTextView;
import via.rider.RiderConstants;
import via.rider.util.FadeUtils;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * View that represents Passengers bubble
 */
public class PassengersBubble extends ProposalBaseView {
    private static final Logger logger = Logger.getLogger(PassengersBubble.class);
    private CustomTextView stZoneCountText;
    protected CustomTextView pickupCountText;
    private LinearLayout mainBackground;
    private ImageView addPassengerIcon;
    private ImageView removePassengerIcon;
    private FrameLayout animationContainer;

    /**
     * Starts at 1 and is changed only by setPassengersCountText; setText changes the pickup text
     * without touching it.
     */
    int passengersCount = 1;

    public PassengersBubble(Context context) {
        super(context);
    }

    public PassengersBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassengersBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PassengersBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Setup functionality to remove / add passengers when user touches the left / right half of a view
     */
    @Override
    protected void initViews() {
        super.initViews();
        mainBackground = findViewById(R.id.passengersBubbleMainBg);
        pickupCountText = findViewById(R.id.tvPickupPassengersCount);
        stZoneCountText = findViewById(R.id.tvStZonePassengersCount);
        addPassengerIcon = findViewById(R.id.ivAddPassenger);
        removePassengerIcon = findViewById(R.id.ivRemovePassenger);
        animationContainer = findViewById(R.id.flPassengersBubbleAnimationContainer);
        mainBackground.setOnTouchListener((view, event) -> {
            // Only ACTION_DOWN acts, so a press clicks once rather than on every move or release
            // event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Coordinates are relative to the background view that received the event.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                // rect is the currently visible part of this bubble, in its own coordinates;
                // presses outside it do nothing.
                getLocalVisibleRect(rect);
                if (rect.contains(x, y)) {
                    // Midpoint split: with rect left 0 and right 200 the midpoint is 100, so x =
                    // 40 clicks remove and x = 150 clicks add.
                    boolean isLeftHalfClicked = x < rect.left + (rect.right - rect.left) / 2;
                    if (isLeftHalfClicked) {
                        removePassengerIcon.performClick();
                    } else {
                        addPassengerIcon.performClick();
                    }
                }
            }
            // Returning false does not consume the event, so the background's own touch handling
            // still receives it.
            return false;
        });

        ViewCompat.setAccessibilityDelegate(addPassengerIcon, new AddPassengerAccessibilityDelegate(this));
        ViewCompat.setAccessibilityDelegate(removePassengerIcon, new RemovePassengerAccessibilityDelegate(this));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.bubble_passengers;
    }

    public void setPassengerButtonsVisible(boolean visible) {
        // The transition must begin before the visibility and alpha changes below, so they animate
        // together over 150 ms rather than apply at once.
        TransitionSet set = new AutoTransition();
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.setDuration(150);
        TransitionManager.beginDelayedTransition(this, set);

        removePassengerIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Shown icons get alpha unitScale and hidden ones minScale. Unlike setPassengerIconsState,
        // this never hides the animation container.
        removePassengerIcon.setAlpha(visible ? RiderConstants.unitScale : RiderConstants.minScale);
        addPassengerIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        addPassengerIcon.setAlpha(visible ? RiderConstants.unitScale : RiderConstants.minScale);

    }

    public void setStZoneTextVisible(boolean showStZone) {
        // shows either the ST zone text or the pickup text
        stZoneCountText.setVisibility(showStZone ? View.VISIBLE : View.GONE);
        // The two texts are always set opposite, so exactly one is visible.
        pickupCountText.setVisibility(showStZone ? View.GONE : View.VISIBLE);
    }

    public int getAddPassengerIconVisibility() {
        return addPassengerIcon.getVisibility();
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public int getRemovePassengerIconVisibility() {
        return removePassengerIcon.getVisibility();
    }

    public String getSTPassengersCountText() {
        return stZoneCountText.getText().toString();
    }

    public void setAddPassengerButtonVisibility(int visibility) {
        addPassengerIcon.setVisibility(visibility);
        // Any non-VISIBLE value, INVISIBLE or GONE, also hides the animation container; alpha is
        // only reset when showing.
        if (visibility == View.VISIBLE) {
            addPassengerIcon.setAlpha(RiderConstants.unitScale);
        } else {
            hideContainer();
        }
    }

    public void setPassengerIconsState(boolean shouldRemoveBeVisible, boolean shouldAddBeVisible) {
        TransitionSet set = new AutoTransition();
        set.setOrdering(TransitionSet.ORDERING_TOGETHER);
        set.setDuration(150);
        TransitionManager.beginDelayedTransition(this, set);

        // Each icon is set independently; for example, (true, false) shows remove at unitScale and
        // hides add at minScale.
        removePassengerIcon.setVisibility(shouldRemoveBeVisible ? View.VISIBLE : View.GONE);
        removePassengerIcon.setAlpha(shouldRemoveBeVisible ? RiderConstants.unitScale : RiderConstants.minScale);
        addPassengerIcon.setVisibility(shouldAddBeVisible ? View.VISIBLE : View.GONE);
        addPassengerIcon.setAlpha(shouldAddBeVisible ? RiderConstants.unitScale : RiderConstants.minScale);

        // The animation container is hidden whenever shouldAddBeVisible is false.
        if (!shouldAddBeVisible){
            hideContainer();
        }

    }

    public void setAddPassengerIcon(@DrawableRes int imageResourceId) {
        addPassengerIcon.setImageResource(imageResourceId);
    }

    public void setAddPassengersClicklListener(@NonNull View.OnClickListener listener) {
        addPassengerIcon.setOnClickListener(listener);
    }

    public void setPassengersBubbleAnimatedVisibility(int visibility) {
        // Only VISIBLE fades in, over 700 ms; INVISIBLE and GONE apply at once.
        if (visibility == View.VISIBLE) {
            FadeUtils.fadeInWithDuration(this, 700);
        } else {
            setVisibility(visibility);
        }
    }

    public void setPassengersCountText(int count) {
        passengersCount = count;
        // Example: count 3 selects the multiple-passengers string formatted with 3, while counts
        // of 1 or less, including 0 and negatives, select the one-passenger string.
        String textToSet = (count > 1) ? getResources().getString(R.string.history_details_multiple_passengers, count) :
                getResources().getString(R.string.history_details_one_passenger);
        pickupCountText.setText(textToSet);
        // The ST zone text wraps the same count text, so both stay in step.
        stZoneCountText.setText(getResources().getString(R.string.bubble_st_zone, textToSet));
    }


    public void setRemovePassengerButtonVisibility(int visibility) {
        removePassengerIcon.setVisibility(visibility);
        // Unlike the add setter, hiding remove leaves the animation container and alpha as they
        // were.
        if (visibility == View.VISIBLE) {
            removePassengerIcon.setAlpha(RiderConstants.unitScale);
        }
    }

    public void setRemovePassengerIcon(@DrawableRes int imageResourceId) {
        removePassengerIcon.setImageResource(imageResourceId);
    }

    public void setRemovePassengersClicklListener(@NonNull View.OnClickListener listener) {
        removePassengerIcon.setOnClickListener(listener);
    }

    public void setText(String text) {
        // Overwrites the pickup text only; passengersCount and the ST zone text are not updated.
        pickupCountText.setText(text);
    }

    public void showContainer() {
        animationContainer.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        animationContainer.setVisibility(View.GONE);
    }

}
