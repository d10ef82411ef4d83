package via.rider.components.passengers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import via.rider.components.CustomTextView;
import via.rider.frontend.model.passengers.PlusOneType;
import via.rider.listeners.ResultCallback;
import via.rider.util.Logger;
import via.rider.util.SafeCall;

import viavan.rider.R;

/**
 * One row for a passenger type: title, optional subtitle, and minus/count/plus controls bounded by
 * the type's min and max. It also handles a not-editable switch by id.
 */
public class PassengerElementView extends ConstraintLayout implements CompoundButton.OnCheckedChangeListener {
    private static final Logger LOG = Logger.create(PassengerElementView.class);
    private CustomTextView titleView;
    private CustomTextView subtitleView;
    private Group editableGroup;
    private FrameLayout removeButton;
    private CustomTextView countView;
    private FrameLayout addButton;
    private CustomTextView notEditableLogo;
    private PlusOneType plusOneType;
    private ResultCallback<PlusOneType> callback;

    public PassengerElementView(Context context) {
        this(context, null);
    }

    public PassengerElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassengerElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Init of view
     *
     * @param context - context of view
     */
    private void init(@NonNull Context context) {
        inflateLayout(context);
        titleView = findViewById(R.id.tvPassengerTitle);
        subtitleView = findViewById(R.id.tvPassengerSubTitle);
        editableGroup = findViewById(R.id.editablePassengersGroup);
        removeButton = findViewById(R.id.flRemovePassengerBtn);
        countView = findViewById(R.id.tvPassengersCount);
        addButton = findViewById(R.id.flAddPassengerBtn);
        notEditableLogo = findViewById(R.id.tvNotEditablePassengerLogo);
        bindClickListeners();
    }

    /**
     * Inflates layout
     *
     * @param context - context of view
     */
    private void inflateLayout(@NonNull Context context) {
        inflate(context, R.layout.passenger_element_view, this);
        setPadding(getResources().getDimensionPixelSize(R.dimen.pu_do_margin_right), 0, getResources().getDimensionPixelSize(R.dimen.pu_do_margin_right), 0);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Binds click listeners to view
     */
    private void bindClickListeners() {
        // Bound once in init. setPlusOneType must run before any tap, since both handlers read
        // plusOneType.
        setAddPassengerBtnClickListener(v -> addPassenger());
        setRemovePassengerBtnClickListener(v -> removePassenger());
    }

    /**
     * Sets listener which should be checked while user tapped on add passengers button
     *
     * @param listener - {@link View.OnClickListener} which should be notified
     */
    private void setAddPassengerBtnClickListener(@NonNull View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    /**
     * Changes passengers count text in UI
     *
     * @param newText - new text that should be shown instead of old one
     */
    private void setEditablePassengersCountText(@NonNull String newText) {
        countView.setText(newText);
    }

    /**
     * Changes visibility of the group that controls passengers count
     *
     * @param visibility - new visibility status
     */
    private void setEditablePassengersGroupVisibility(int visibility) {
        editableGroup.setVisibility(visibility);
    }

    /**
     * Changes currentPassengersCount for PlusOneType
     *
     * @param count - new passengers count
     */
    private void setPassengersCount(@IntRange(from = 0) int count) {
        // Every count change goes through here: store the count, refresh the text, re-derive both
        // buttons, then notify the callback.
        LOG.log("PassengerElementView: setPassengersCount = " + count);
        plusOneType.setCurrentPassengersCount(count);
        setEditablePassengersCountText(String.valueOf(plusOneType.getCurrentPassengersCount()));
        setAddPassengersBtnEnabled(plusOneType.getCurrentPassengersCount() < SafeCall.getOrDefault(() -> plusOneType.getMaxPassengersCount(), 0));
        setRemovePassengersBtnEnabled(plusOneType.getCurrentPassengersCount() > SafeCall.getOrDefault(() -> plusOneType.getMinPassengersCount(), 0));
        // The callback also fires for the initial count applied in setPlusOneType.
        notifyCallback(plusOneType);
    }

    /**
     * Sets listener which should be checked while user tapped on remove passenger button
     *
     * @param listener - {@link View.OnClickListener} which should be notified
     */
    private void setRemovePassengerBtnClickListener(@NonNull View.OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }

    /**
     * Sets subtitle to {@link PassengerElementView}. If @param subtitle is null or empty subtitle view will be {@link View#GONE}
     *
     * @param subtitle - new subtitle text
     * @return {@link PassengerElementView} instance
     */
    public PassengerElementView setSubtitle(@Nullable String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        }
        return this;
    }

    /**
     * Sets title to {@link PassengerElementView}.
     *
     * @param title - new title text
     * @return {@link PassengerElementView} instance
     */
    public PassengerElementView setTitle(@NonNull String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Action which should be called by ui while user tapped on remove passenger button
     */
    public void removePassenger() {
        // Decrements only above the minimum. For example, with min 1 and count 1 nothing happens.
        if (plusOneType.getCurrentPassengersCount() > plusOneType.getMinPassengersCount()) {
            setPassengersCount(plusOneType.getCurrentPassengersCount() - 1);
        }
    }

    /**
     * Returns current passengers count of plus one type
     *
     * @return plus one type current passengers count
     */
    public int getCurrentPassengersCount() {
        return plusOneType.getCurrentPassengersCount();
    }

    public PlusOneType getPlusOneType() {
        return plusOneType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.notEditablePassengerSwitch:
                if (buttonView.isEnabled()) {
                    // When the switch is enabled, checked means one passenger and unchecked means
                    // none.
                    setPassengersCount(isChecked ? 1 : 0);
                } else {
                    // When it is disabled, the toggle is undone with the listener detached, so
                    // undoing it does not re-enter this method.
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!buttonView.isChecked());
                    buttonView.setOnCheckedChangeListener(PassengerElementView.this);
                }
                break;
        }
    }

    /**
     * Changes add passenger button enabled state
     *
     * @param isEnabled - new enabling status
     */
    public void setAddPassengersBtnEnabled(boolean isEnabled) {
        // Enabled only if the caller allows it and the row is below its max. For example, max 3
        // and count 3 stay disabled even when true is passed. Clickable follows the same value.
        addButton.setEnabled(isEnabled && getCurrentPassengersCount() < plusOneType.getMaxPassengersCount());
        addButton.setClickable(isEnabled && getCurrentPassengersCount() < plusOneType.getMaxPassengersCount());
    }

    /**
     * Changes remove passenger button enabled state
     *
     * @param isEnabled - new enabling status
     */
    public void setRemovePassengersBtnEnabled(boolean isEnabled) {
        // Same rule against the minimum. For example, min 0 and count 0 stay disabled whatever is
        // passed.
        removeButton.setEnabled(isEnabled && getCurrentPassengersCount() > plusOneType.getMinPassengersCount());
        removeButton.setClickable(isEnabled && getCurrentPassengersCount() > plusOneType.getMinPassengersCount());
    }

    public PassengerElementView setNotEditableLogo(@NonNull String text) {
        notEditableLogo.setText(text);
        return this;
    }

    /**
     * Action which should be called by ui while user tapped on add passenger button
     */
    public void addPassenger() {
        // Increments only below the maximum.
        if (plusOneType.getCurrentPassengersCount() < plusOneType.getMaxPassengersCount()) {
            setPassengersCount(plusOneType.getCurrentPassengersCount() + 1);
        }
    }

    /**
     * Sets callback to the view
     *
     * @param callback - callback which should be set
     * @return this instance of {@link PassengerElementView}
     */
    public PassengerElementView setCallback(@NonNull ResultCallback<PlusOneType> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sets plus one type which should be represented by this view
     *
     * @param plusOneType - instance of {@link PlusOneType} which represent base data that is required to fill
     * @param callback    - callback which should be called in case of passengers change
     * @return this instance of {@link PassengerElementView}
     */
    public PassengerElementView setPlusOneType(@NonNull PlusOneType plusOneType, @NonNull ResultCallback<PlusOneType> callback) {
        LOG.log("PassengerElementView: setPlusOneType");
        this.plusOneType = plusOneType;
        // The callback is stored before setPassengersCount so the initial count is reported too.
        setEditablePassengersGroupVisibility(VISIBLE);
        setTitle(plusOneType.getTitle());
        setSubtitle(plusOneType.getSubtitle());
        setCallback(callback);
        // Raises a count below the minimum up to it. For example, count 0 with min 1 shows 1.
        setPassengersCount(Math.max(plusOneType.getCurrentPassengersCount(), plusOneType.getMinPassengersCount()));
        // The logo text is set only when the icon is non-empty. Otherwise it keeps whatever text
        // it already had.
        if (!TextUtils.isEmpty(plusOneType.getIcon())) {
            setNotEditableLogo(plusOneType.getIcon());
        }
        return this;
    }

    /**
     * Notifies method that passengers changes
     *
     * @param plusOneType - plus one type which always should be sent to the callback
     */
    private void notifyCallback(@NonNull PlusOneType plusOneType) {
        // Does nothing until a callback has been set.
        if (callback != null) {
            callback.onResult(plusOneType);
        }
    }
}
