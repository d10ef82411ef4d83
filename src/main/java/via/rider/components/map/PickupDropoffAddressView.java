/*
 * Inflates its layout once and keeps each child it drives in a final field; callers change rows,
 * text and buttons through small setters. Opening a row for search hides the other row, focuses
 * the field and raises the keyboard; closing shows both rows, drops focus, hides the keyboard and,
 * through animateClose, fades the suggestions list. Three flags are shared state: expanded gates
 * the text listeners, animating follows the shared transition's start and end, and inProgress is
 * only stored for callers. Key events from both fields pass through onKey, so Back goes to the
 * back listener before any row listener sees it, and typed text is remembered per address type.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import java.util.EnumMap;
import java.util.Map;

import via.rider.adapters.SuggestionsAdapter;
import via.rider.components.TextChangeListener;
import via.rider.interfaces.SearchView;
import via.rider.model.AddressType;
import via.rider.util.KeyboardUtils;
import viavan.rider.R;

/**
 * The map's address bar: a pickup row and a drop-off row (icon, title, editable address and a
 * clear button), buttons to describe either place, an email verification warning with a refresh
 * button, and an address details line. A row opens for typing while its address is searched; it is
 * then the screen's search bar, with the suggestions list below it.
 */
public class PickupDropoffAddressView extends LinearLayout implements SearchView {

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
    private final TextView dropoffEta;
    private final View searchProgress;
    private final View emptyState;
    private final RecyclerView suggestions;
    /**
     * One transition for every open and close; its own listener keeps animating in step, and
     * listeners added through addTransitionListener hear the same opens and closes.
     */
    private final AutoTransition transition = new AutoTransition();
    /**
     * Filled only by the text listeners while a row is open and focused; a type with no entry
     * reads as "" in getSearchQuery.
     */
    private final Map<AddressType, String> searchQueries = new EnumMap<>(AddressType.class);
    /**
     * Either may be null, in which case onKey returns false and the field handles the key itself.
     */
    private OnKeyListener pickupKeyListener, dropoffKeyListener;
    private Runnable keyBackListener;
    /**
     * expanded is true from showAddressSearch until hideAddressSearch; animating is set only by
     * the transition listener; inProgress is set only by callers.
     */
    private boolean expanded, animating, inProgress;
    /**
     * The fade started by animateClose, kept so showSearch can cancel it before showing the list
     * again.
     */
    private ObjectAnimator closeFade;

    public PickupDropoffAddressView(Context context) {
        this(context, null);
    }

    public PickupDropoffAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view puts the layout's children under it, so the lookups below find
        // them; each id must exist in that layout.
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
        dropoffEta = findViewById(R.id.tvDropoffEta);
        searchProgress = findViewById(R.id.pbSearchAddress);
        emptyState = findViewById(R.id.tvSuggestionsEmpty);
        suggestions = findViewById(R.id.rvAddressSuggestions);
        // A RecyclerView shows no items until it has a layout manager.
        suggestions.setLayoutManager(new LinearLayoutManager(context));
        // Emptying the text is an ordinary text change, so while the row is open and focused it
        // also reaches the text listener and updates the row's search query.
        clearPickup.setOnClickListener(v -> pickupAddress.setText(""));
        clearDropoff.setOnClickListener(v -> dropoffAddress.setText(""));
        // The row listener is read when a key arrives, not here, so setting it later still takes
        // effect.
        pickupAddress.setOnKeyListener((v, keyCode, event) -> onKey(pickupKeyListener, v, keyCode, event));
        dropoffAddress.setOnKeyListener((v, keyCode, event) -> onKey(dropoffKeyListener, v, keyCode, event));
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(@NonNull Transition t) {
                animating = true;
            }

            @Override
            public void onTransitionEnd(@NonNull Transition t) {
                animating = false;
            }
        });
    }

    /** Back closes the search (when a back listener is set); other keys go to the row's listener. */
    private boolean onKey(OnKeyListener listener, View v, int keyCode, KeyEvent event) {
        // With a back listener set, Back is consumed on both down and up but the listener runs
        // only on ACTION_UP, so one press runs it once and the field never handles Back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                keyBackListener.run();
            }
            return true;
        }
        // Without a row listener, false lets the EditText handle the key as usual.
        return listener != null && listener.onKey(v, keyCode, event);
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
        // Any visibility other than VISIBLE allows booking, whether the warning was hidden by
        // empty text or by setEmailVerificationWarningVisible(false).
        return emailWarning.getVisibility() != VISIBLE;
    }

    /** Closes any open row and drops focus. */
    public void clearState() {
        // Only the first call can start a transition; it clears expanded, so the second only drops
        // the drop-off field's focus and hides the keyboard again.
        hideAddressSearch(AddressType.PICKUP);
        hideAddressSearch(AddressType.DROPOFF);
    }

    /** Opens the row of type for typing, with the keyboard. */
    public void showAddressSearch(AddressType type) {
        EditText field = field(type);
        // The transition must begin before the changes below so it captures the start state; it
        // covers the whole window, not just this bar.
        TransitionManager.beginDelayedTransition((ViewGroup) getRootView(), transition);
        expanded = true;
        (type == AddressType.PICKUP ? dropoffRow : pickupRow).setVisibility(GONE);
        // Set here so requestFocus works even after setPickupEditable(false) turned focus off for
        // the pickup field.
        field.setFocusableInTouchMode(true);
        field.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, 0);
    }

    /**
     * Animates only when a row was open; either way both rows end up VISIBLE, which also undoes an
     * earlier setDropoffVisibility(GONE).
     */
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

    /**
     * Listeners stay on the shared transition, so they hear every later open and close, not just
     * the next one.
     */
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
        pickupKeyListener = listener;
    }

    public void setDropoffEtKeyListener(OnKeyListener listener) {
        dropoffKeyListener = listener;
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
        // A disabled icon is drawn at 40% opacity as well as ignoring taps.
        categoryIcon.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Shows or hides the details line under the row of type. */
    public void setAddressDetailsVisible(boolean visible, AddressType type) {
        // Hiding leaves the details line wherever it was; it moves only when shown.
        addressDetails.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            // The one details view is moved rather than duplicated: it is taken out and put back
            // just after the chosen row. The index is read after removal, so with pickup at 0,
            // details at 1 and drop-off at 2, choosing drop-off finds it at 1 and inserts at 2.
            ViewGroup parent = (ViewGroup) addressDetails.getParent();
            parent.removeView(addressDetails);
            View row = type == AddressType.PICKUP ? pickupRow : dropoffRow;
            parent.addView(addressDetails, parent.indexOfChild(row) + 1);
        }
    }

    public int getPickupViewHeight() {
        // Reads 0 until the bar has been laid out.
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
        // The clear buttons and category icon are not in this list, so disableClicks leaves them
        // working.
        for (View view : new View[]{pickupRow, dropoffRow, pickupAddress, dropoffAddress, describePickup, describeDropoff}) {
            view.setEnabled(enabled);
        }
    }

    private EditText field(AddressType type) {
        return type == AddressType.PICKUP ? pickupAddress : dropoffAddress;
    }

    /** Takes the focus from the address fields and closes the keyboard. */
    public void clearFocus(Activity activity) {
        // Clears focus within this bar, then hides the keyboard through the activity.
        clearFocus();
        KeyboardUtils.hideKeyboard(activity);
    }

    /** A request for the bar's addresses is running: taps on the rows wait. */
    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /** A row opens or closes with a transition that has not ended yet. */
    public boolean isAnimating() {
        return animating;
    }

    public void setEmailVerificationWarningVisible(boolean visible) {
        emailWarning.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDropoffVisibility(int visibility) {
        dropoffRow.setVisibility(visibility);
    }

    public boolean isDropoffShown() {
        return dropoffRow.getVisibility() == VISIBLE;
    }

    public void setDropoffEnabled(boolean enabled) {
        // Only the row and its field; the drop-off's clear and describe buttons keep their state.
        dropoffRow.setEnabled(enabled);
        dropoffAddress.setEnabled(enabled);
    }

    public void setPickupEditable(boolean editable) {
        pickupAddress.setFocusable(editable);
        pickupAddress.setFocusableInTouchMode(editable);
        // The clear button shows only when the field is editable and holds text.
        clearPickup.setVisibility(editable && pickupAddress.length() > 0 ? VISIBLE : GONE);
    }

    /** The drop-off's arrival in minutes; 0 hides it. */
    public void setDropoffEta(int minutes) {
        // The text is formatted even when hidden; 5 shows the string built with 5, while 0 or less
        // hides the line.
        dropoffEta.setText(getResources().getString(R.string.address_dropoff_eta, minutes));
        dropoffEta.setVisibility(minutes > 0 ? VISIBLE : GONE);
    }

    // SearchView

    @Override
    public void showSearch(AddressType type) {
        // Cancelling an Animator also runs its end callbacks, so the list is hidden and the
        // earlier caller's listener is told it ended; the lines below then show the list again.
        if (closeFade != null) {
            closeFade.cancel();
            closeFade = null;
        }
        showAddressSearch(type);
        // A cancelled or finished fade leaves alpha at or near 0, so it is restored before
        // showing.
        suggestions.setAlpha(1f);
        suggestions.setVisibility(VISIBLE);
    }

    /** The suggestions fade out, the row closes and the listener hears the fade's end. */
    @Override
    public void animateClose(AddressType type, Animator.AnimatorListener listener) {
        // The row closes first; the fade then starts from the list's current alpha, so a list that
        // is already half faded continues from there instead of jumping back to full.
        hideAddressSearch(type);
        ObjectAnimator fade = ObjectAnimator.ofFloat(suggestions, View.ALPHA, suggestions.getAlpha(), 0f);
        fade.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                suggestions.setVisibility(GONE);
                emptyState.setVisibility(GONE);
            }
        });
        if (listener != null) {
            fade.addListener(listener);
        }
        // Kept so the next showSearch can cancel it; it is not cleared when the fade ends.
        closeFade = fade;
        fade.start();
    }

    @Override
    public String getSearchText(AddressType type) {
        return field(type).getText().toString();
    }

    @Override
    public void setSearchText(AddressType type, String text) {
        EditText field = field(type);
        field.setText(text);
        // Puts the cursor after the new text so typing continues at the end.
        field.setSelection(field.length());
    }

    @Override
    public String getSearchQuery(AddressType type) {
        // Any type other than PICKUP reads the drop-off's query.
        String query = searchQueries.get(type == AddressType.PICKUP ? AddressType.PICKUP : AddressType.DROPOFF);
        return query == null ? "" : query;
    }

    /** The listener hears both rows while one is open for typing; what was typed is kept as the row's search query. */
    @Override
    public void setTextChangeListener(TextChangeListener listener) {
        // Each call adds one wrapper to each field; wrappers from earlier calls stay attached.
        for (AddressType type : new AddressType[]{AddressType.PICKUP, AddressType.DROPOFF}) {
            field(type).addTextChangedListener(new TextChangeListener() {
                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // Text set while no row is open, or while this field lacks focus, as by
                    // setPickupAddress, neither reaches the listener nor changes the stored query.
                    if (expanded && field(type).hasFocus()) {
                        searchQueries.put(type, text.toString());
                        listener.onTextChanged(text, start, before, count);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (expanded && field(type).hasFocus()) {
                        listener.afterTextChanged(editable);
                    }
                }
            });
        }
    }

    @Override
    public void setKeyBackListener(Runnable listener) {
        keyBackListener = listener;
    }

    @Override
    public void setInputFlags(int flags) {
        // TYPE_CLASS_TEXT is always kept and the caller's flags are added to it, on both fields
        // alike.
        pickupAddress.setInputType(InputType.TYPE_CLASS_TEXT | flags);
        dropoffAddress.setInputType(InputType.TYPE_CLASS_TEXT | flags);
    }

    @Override
    public void setAddressSuggestionsAdapter(SuggestionsAdapter adapter) {
        suggestions.setAdapter(adapter);
    }

    @Override
    public void showEmptyState(boolean empty) {
        // The empty text and the list are never shown together.
        emptyState.setVisibility(empty ? VISIBLE : GONE);
        suggestions.setVisibility(empty ? GONE : VISIBLE);
    }

    /** The text of the row open for typing (the drop-off's when none is). */
    @Override
    public String getAddressInput() {
        // When the pickup field lacks focus, the drop-off's text is returned even if no row is
        // open.
        return (pickupAddress.hasFocus() ? pickupAddress : dropoffAddress).getText().toString();
    }

    @Override
    public void setSearchAddressProgressVisibility(int visibility) {
        searchProgress.setVisibility(visibility);
    }
}
