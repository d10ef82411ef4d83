package via.rider.components.map;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import via.rider.model.AddressType;
import via.rider.util.KeyboardUtils;
import viavan.rider.R;

/**
 * The map's address bar: a pickup row and a drop-off row (icon, title, editable address and a
 * clear button), buttons to describe either place, an email verification warning with a refresh
 * button, and an address details line. A row opens for typing while its address is searched.
 */
public class PickupDropoffAddressView extends LinearLayout {

    /** Hears the bar being put back to its start. */
    public interface AddressViewListener {
        void onViewReset();
    }

    private final View pickupRow;
    private final View dropoffRow;
    private final ImageView pickupLeftImage;
    private final ImageView dropoffLeftImage;
    private final TextView pickupTitle;
    private final EditText pickupAddress;
    private final EditText dropoffAddress;
    private final View clearPickup;
    private final View clearDropoff;
    private final View describePickup;
    private final View describeDropoff;
    private final View categoryIcon;
    private final View emailWarning;
    private final TextView emailWarningText;
    private final View refreshEmail;
    private final TextView addressDetails;
    private final AutoTransition transition = new AutoTransition();
    private boolean expanded;

    public PickupDropoffAddressView(Context context) {
        this(context, null);
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pickup_dropoff_address, this, true);
        pickupRow = findViewById(R.id.llPickupAddressRow);
        dropoffRow = findViewById(R.id.llDropoffAddressRow);
        pickupLeftImage = findViewById(R.id.ivPickupLeftImage);
        dropoffLeftImage = findViewById(R.id.ivDropoffLeftImage);
        pickupTitle = findViewById(R.id.tvPickupAddressTitle);
        pickupAddress = findViewById(R.id.etPickupAddress);
        dropoffAddress = findViewById(R.id.etDropoffAddress);
        clearPickup = findViewById(R.id.ivClearPickup);
        clearDropoff = findViewById(R.id.ivClearDropoff);
        describePickup = findViewById(R.id.tvDescribePickup);
        describeDropoff = findViewById(R.id.tvDescribeDropoff);
        categoryIcon = findViewById(R.id.ivAddressCategory);
        emailWarning = findViewById(R.id.llEmailVerificationWarning);
        emailWarningText = findViewById(R.id.tvEmailVerificationWarning);
        refreshEmail = findViewById(R.id.btnRefreshEmailVerification);
        addressDetails = findViewById(R.id.tvAddressDetails);
        clearPickup.setOnClickListener(v -> pickupAddress.setText(""));
        clearDropoff.setOnClickListener(v -> dropoffAddress.setText(""));
    }

    /** Laid out and ready to show addresses. */
    public boolean isReady() {
        return isLaidOut();
    }

    /** A row is open for typing. */
    public boolean isExpanded() {
        return expanded;
    }

    /** No email verification is pending in the bar. */
    public boolean isBookingAllowed() {
        return emailWarning.getVisibility() != VISIBLE;
    }

    /** Closes any open row and drops focus. */
    public void clearState() {
        hideAddressSearch(AddressType.PICKUP);
        hideAddressSearch(AddressType.DROPOFF);
    }

    /** Opens the row of type for typing, with the keyboard. */
    public void showAddressSearch(AddressType type) {
        EditText field = field(type);
        TransitionManager.beginDelayedTransition((ViewGroup) getRootView(), transition);
        expanded = true;
        (type == AddressType.PICKUP ? dropoffRow : pickupRow).setVisibility(GONE);
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, 0);
    }

    public void hideAddressSearch(AddressType type) {
        EditText field = field(type);
        if (expanded) {
            TransitionManager.beginDelayedTransition((ViewGroup) getRootView(), transition);
        }
        expanded = false;
        pickupRow.setVisibility(VISIBLE);
        dropoffRow.setVisibility(VISIBLE);
        field.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    public void addTransitionListener(TransitionListenerAdapter listener) {
        transition.addListener(listener);
    }

    public void setOnDescribePickupClickListener(OnClickListener listener) {
        describePickup.setOnClickListener(listener);
    }

    public void setOnDescribeDropoffClickListener(OnClickListener listener) {
        describeDropoff.setOnClickListener(listener);
    }

    public void setDescribeDropoffVisibility(int visibility) {
        describeDropoff.setVisibility(visibility);
    }

    public void setPickupEtKeyListener(OnKeyListener listener) {
        pickupAddress.setOnKeyListener(listener);
    }

    public void setDropoffEtKeyListener(OnKeyListener listener) {
        dropoffAddress.setOnKeyListener(listener);
    }

    public void setRefreshEmailClickListener(OnClickListener listener) {
        refreshEmail.setOnClickListener(listener);
    }

    public void setRefreshEmailVerificationButtonEnabled(boolean enabled) {
        refreshEmail.setEnabled(enabled);
    }

    /** Shows the warning with text; null or empty hides it. */
    public void setEmailVerificationWarningText(String text) {
        emailWarningText.setText(text);
        emailWarning.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void clearAddresses() {
        pickupAddress.setText("");
        dropoffAddress.setText("");
    }

    public void setPickupAddress(String address) {
        pickupAddress.setText(address);
    }

    public void setDropoffAddress(String address) {
        dropoffAddress.setText(address);
    }

    public String getPickupAddress() {
        return pickupAddress.getText().toString();
    }

    public String getDropoffAddress() {
        return dropoffAddress.getText().toString();
    }

    public void setPickupAddressTitle(int resId) {
        pickupTitle.setText(resId);
    }

    public void setPickupLeftImage(int resId) {
        pickupLeftImage.setImageResource(resId);
    }

    public void setDropoffLeftImage(int resId) {
        dropoffLeftImage.setImageResource(resId);
    }

    public void setClearPickupVisibility(int visibility) {
        clearPickup.setVisibility(visibility);
    }

    public void setClearDropoffVisibility(int visibility) {
        clearDropoff.setVisibility(visibility);
    }

    public void setCategoryIconEnabled(boolean enabled) {
        categoryIcon.setEnabled(enabled);
        categoryIcon.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Shows or hides the details line under the row of type. */
    public void setAddressDetailsVisible(boolean visible, AddressType type) {
        addressDetails.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            ViewGroup parent = (ViewGroup) addressDetails.getParent();
            parent.removeView(addressDetails);
            View row = type == AddressType.PICKUP ? pickupRow : dropoffRow;
            parent.addView(addressDetails, parent.indexOfChild(row) + 1);
        }
    }

    public int getPickupViewHeight() {
        return pickupRow.getHeight();
    }

    public int getDropoffViewHeight() {
        return dropoffRow.getHeight();
    }

    /** Taps on the rows do nothing until {@link #enableClicks()}. */
    public void disableClicks() {
        setRowsEnabled(false);
    }

    public void enableClicks() {
        setRowsEnabled(true);
    }

    private void setRowsEnabled(boolean enabled) {
        for (View view : new View[]{pickupRow, dropoffRow, pickupAddress, dropoffAddress, describePickup, describeDropoff}) {
            view.setEnabled(enabled);
        }
    }

    private EditText field(AddressType type) {
        return type == AddressType.PICKUP ? pickupAddress : dropoffAddress;
    }

    /** Takes the focus from the address fields and closes the keyboard. */
    public void clearFocus(Activity activity) {
        clearFocus();
        KeyboardUtils.hideKeyboard(activity);
    }
}
