package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import via.rider.components.CustomTextView;
import via.rider.components.RoundedOutlineProvider;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.frontend.response.PassengerCountResponse;
import via.rider.interfaces.BottomSheetContent;
import via.rider.interfaces.BottomSheetSlideHelper;
import via.rider.interfaces.BottomSheetStateCallback;
import via.rider.listeners.ResultCallback;
import via.rider.util.BitmapUtils;
import via.rider.util.CollectionUtils;
import via.rider.util.Logger;

import viavan.rider.R;

/**
 * Bottom-sheet content with one PassengerElementView per passenger type, a title and an arrow
 * toggle. Its confirmation footer is created in code and is not added as a child here.
 */
public class ChangePassengersView extends ConstraintLayout implements BottomSheetContent, BottomSheetStateCallback {
    final static Logger LOG = Logger.create(ChangePassengersView.class);
    /**
     * Instance of the callback which should be notified while passengers count is changed
     */
    private ResultCallback<PlusOneType> passengerChangeCallback = new ChangePassengersResultCallback(this);

    /**
     * Button for arrow action which show/ collapse
     */
    private View arrowButton;

    private AppCompatImageView arrowImage;
    /**
     * Passenger types shown in the view
     */
    List<PlusOneType> passengers;

    /**
     * Initial change passengers view response
     */
    PassengerCountResponse response;

    /**
     * Title view of current window
     */
    private CustomTextView titleView;

    /**
     * Container of the passenger element views
     */
    private LinearLayout passengersList;

    private ChangePassengersBottomView bottomView;

    public ChangePassengersView(Context context) {
        this(context, null);
    }

    /**
     * Setups view
     *
     * @param context - context of the view
     */
    private void setupView(@NonNull Context context) {
        // Must inflate before init looks up the children by id.
        inflate(context, R.layout.change_passengers_view, this);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.button_padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setPadding(padding, 0, padding, 0);
        // Clipping to this outline rounds only the top corners.
        setOutlineProvider(new RoundedOutlineProvider(RoundedOutlineProvider.Side.TOP));
        setClipToOutline(true);
        // Start and end margins equal the horizontal padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(padding);
        params.setMarginEnd(padding);
        setLayoutParams(params);
        // Being clickable makes the sheet consume touches instead of passing them to views beneath
        // it.
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Changes passengers enabling status
     *
     * @param enabled - passengers enabling status
     */
    final void setAddPassengersEnabled(boolean enabled) {
        // Each row also checks its own maximum, so passing true does not enable a row that is
        // already at its limit.
        forEachPassengerView(passengerElementView -> passengerElementView.setAddPassengersBtnEnabled(enabled));
    }

    /**
     * Changes passengers enabling status
     *
     * @param enabled - passengers enabling status
     */
    final void setRemovePassengersEnabled(boolean enabled) {
        forEachPassengerView(passengerElementView -> passengerElementView.setRemovePassengersBtnEnabled(enabled));
    }

    /**
     * Returns list of {@link PlusOneType} for current state of change passengers view
     *
     * @return current state of change passengers view
     */
    public List<PlusOneType> getPassengers() {
        return passengers;
    }

    /**
     * Returns height of view in collapsed mode
     *
     * @return height of view in collapsed mode
     */
    public int getPeekHeight() {
        // With five or more rows, the peek height is arrow, title and footer plus four row
        // heights. For example, 40 + 50 + 70 + 4 × 60 = 400. With fewer rows this returns 0.
        if (passengersList.getChildCount() >= 5) {
            return measureHeight(arrowButton) + measureHeight(titleView) +
                    measureHeight(bottomView) + getResources().
                    getDimensionPixelSize(R.dimen.passenger_plus_one_type_height) * 4;
        } else {
            return 0;
        }
    }

    /**
     * Returns view that should be always visible
     *
     * @return the confirmation bottom view
     */
    @Override
    public View getStickyFooterView() {
        // The footer is never added to this layout, so whoever shows the sheet has to attach it.
        return bottomView;
    }

    public ChangePassengersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangePassengersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inits changePassengers view
     *
     * @param context - Context to init the component
     */
    private void init(@NonNull Context context) {
        setupView(context);
        arrowButton = findViewById(R.id.flChangePassengersArrowButton);
        arrowImage = findViewById(R.id.ivChangePassengersStateArrow);
        titleView = findViewById(R.id.tvChangePassengersTitle);
        passengersList = findViewById(R.id.llChangePassengersList);
        // Built in code rather than inflated. It gets FrameLayout params and is not placed inside
        // this view.
        bottomView = createBottomView(context);
    }

    private ChangePassengersBottomView createBottomView(Context context) {
        ChangePassengersBottomView bottomView = new ChangePassengersBottomView(context);
        bottomView.setBackground(BitmapUtils.createBackground(getContext(), R.color.generic_bottom_sheet_transparent_bg, R.color.white));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(getContext().getResources().getDimensionPixelSize(R.dimen.button_padding));
        params.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.button_padding));
        bottomView.setLayoutParams(params);
        return bottomView;
    }

    /**
     * Sets listener which should be called when user arrow button is tapped
     *
     * @param listener - listener which should be called when arrow button is tapped
     * @return this instance of {@link ChangePassengersView}
     */
    public ChangePassengersView setArrowClickListener(@NonNull OnClickListener listener) {
        arrowButton.setOnClickListener(listener);
        return this;
    }

    /**
     * For each {@link PassengerElementView} which is contained in passengers list method will be called
     *
     * @param action - action which should be called for each passenger element
     */
    private void forEachPassengerView(@NonNull ResultCallback<PassengerElementView> action) {
        // Children that are not PassengerElementView are skipped.
        if (passengersList.getChildCount() > 0) {
            for (int i = 0; i < passengersList.getChildCount(); i++) {
                if (passengersList.getChildAt(i) instanceof PassengerElementView) {
                    action.onResult(((PassengerElementView) passengersList.getChildAt(i)));
                }
            }
        }
    }

    /**
     * Sets button listener which should be performed while user tapped on it
     *
     * @param callback - listener which should be called while user tapped confirmation button
     * @return this instance of {@link ChangePassengersView}
     */
    public ChangePassengersView setConfirmListener(@NonNull ResultCallback<List<PlusOneType>> callback) {
        // The listener sits on the whole footer view, not on the inner text view. It hands over
        // the live passengers list, not a copy.
        bottomView.setOnClickListener(view -> callback.onResult(getPassengers()));
        return this;
    }

    /**
     * Sets passengers types to view
     *
     * @param response          - response with the passenger types to show
     * @param currentPassengers - current passengers whose counts should be applied
     * @return this instance of {@link ChangePassengersView}
     */
    public ChangePassengersView setPassengersTypes(@NonNull PassengerCountResponse response, @Nullable List<PlusOneType> currentPassengers) {
        LOG.log("ChangePassengersView: setPassengersTypes");
        // Rows are appended to any existing ones; nothing is removed first.
        this.response = response;
        this.passengers = response.getPlusOneType();
        titleView.setText(response.getTitle());
        if (bottomView != null) {
            bottomView.setConfirmPassengersText(response.getConfirmationButtonTitle());
        }
        for (PlusOneType plusOneType : response.getPlusOneType()) {
            this.passengersList.addView(createPassengerView(applyCurrentPassengers(plusOneType, currentPassengers)));
        }
        return this;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int state) {
        // Exactly one of the three arrow states is set. Any other state, such as settling, leaves
        // the arrow unchanged.
        switch (state) {
            case BottomSheetBehavior.STATE_COLLAPSED:
                arrowImage.setImageState(new int[]{R.attr.state_collapsed, -R.attr.state_dragging, -R.attr.state_expanded}, true);
                return;
            case BottomSheetBehavior.STATE_EXPANDED:
                arrowImage.setImageState(new int[]{-R.attr.state_collapsed, -R.attr.state_dragging, R.attr.state_expanded}, true);
                return;
            case BottomSheetBehavior.STATE_DRAGGING:
                arrowImage.setImageState(new int[]{-R.attr.state_collapsed, R.attr.state_dragging, -R.attr.state_expanded}, true);
                return;
        }

    }

    /**
     * Creates and prepare for usage instance of {@link PassengerElementView}
     *
     * @param plusOneType - instance of {@link PlusOneType} which should be shown in passenger type
     * @return instance of {@link PassengerElementView}
     */
    private PassengerElementView createPassengerView(@NonNull PlusOneType plusOneType) {
        // Row height is the same dimension that getPeekHeight multiplies by four.
        LOG.log("ChangePassengersView: getPassengerOption");
        PassengerElementView plusOneTypeElementView = new PassengerElementView(getContext());
        plusOneTypeElementView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.passenger_plus_one_type_height)));
        // setPlusOneType reports the initial count through passengerChangeCallback while the rows
        // are still being added.
        return plusOneTypeElementView.setPlusOneType(plusOneType, passengerChangeCallback);
    }

    /**
     * Applies current passengers values into plusOneType
     *
     * @param plusOneType       - plus one type of which should be applied passengers count
     * @param currentPassengers - list of current passengers count
     * @return plusOneType with valid passengers count
     */
    @NonNull
    private PlusOneType applyCurrentPassengers(@NonNull PlusOneType plusOneType, @Nullable List<PlusOneType> currentPassengers) {
        // Matches by id and copies only the count from the first match. A null or empty list
        // leaves the type as the response gave it. The type is changed in place and returned.
        if (!CollectionUtils.isCollectionEmpty(currentPassengers)) {
            for (PlusOneType mine : currentPassengers) {
                if (plusOneType.getId() == mine.getId()) {
                    plusOneType.setCurrentPassengersCount(mine.getCurrentPassengersCount());
                    break;
                }
            }
        }
        return plusOneType;
    }

    /**
     * Measure height of the view
     *
     * @param view - view which height should be measured one instance of {@link View}
     * @return height of the view
     */
    private int measureHeight(@NonNull View view) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so this gives the natural height, not
        // the laid-out one.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        BottomSheetSlideHelper.handleSlide(this, bottomSheet, slideOffset);
    }

    @Override
    public int getStateToPerformCloseAction() {
        // The hidden state is the one that counts as closing the sheet.
        return BottomSheetBehavior.STATE_HIDDEN;
    }
}
