package via.rider.components.map;

import android.view.Gravity;
import android.widget.ProgressBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.transition.Scene;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The sheet of an accepted ride: first the proposal that was accepted, then (after a scene
 * transition) the trip card with the trip's progress above it. An arrow shows whether the sheet
 * can be pulled up or down, and a popup can point at the QR scan.
 */
public class AcceptedProposalView extends FrameLayout {

    static final Logger logger = Logger.getLogger(AcceptedProposalView.class);

    /** The scene of the proposal layout in its container, for transitions back to it. */
    static final class SceneHolder {
        private final ViewGroup root;
        private final View layout;

        SceneHolder(ViewGroup root, View layout) {
            this.root = root;
            this.layout = layout;
        }

        Scene getScene() {
            return new Scene(root, layout);
        }
    }

    View proposalLayout;
    View tripProgressLayout;
    TripCardView tripCard;
    SceneHolder sceneHolder;
    private View bottomSheetArrow;
    private View scanPopup;
    private int sheetState = BottomSheetBehavior.STATE_COLLAPSED;

    public AcceptedProposalView(Context context) {
        this(context, null);
    }

    public AcceptedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.accepted_proposal_view, this, true);
        proposalLayout = findViewById(R.id.llAcceptedProposalContent);
        tripProgressLayout = findViewById(R.id.llAcceptedTripProgress);
        tripCard = findViewById(R.id.acceptedTripCard);
        bottomSheetArrow = findViewById(R.id.ivAcceptedSheetArrow);
        scanPopup = findViewById(R.id.llAcceptedScanPopup);
        sceneHolder = new SceneHolder(findViewById(R.id.flAcceptedProposalScene), proposalLayout);
    }

    /** The arrow points down while the sheet is expanded and up otherwise. */
    void setBottomSheetArrowState(int state) {
        bottomSheetArrow.setRotation(state == BottomSheetBehavior.STATE_EXPANDED ? 180 : 0);
    }

    /** Keeps the scan popup just above whichever part leads the sheet in this state. */
    void updateConstraintsAnchor(int state) {
        sheetState = state;
        refreshLayout();
    }

    void setShowScanPopup(boolean show) {
        scanPopup.setVisibility(show ? VISIBLE : GONE);
    }

    /** Keeps the progress layout's content clear of the trip card below it. */
    void updateTripProgress(View progressLayout, TripCardView card) {
        card.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        progressLayout.setPadding(progressLayout.getPaddingLeft(), progressLayout.getPaddingTop(),
                progressLayout.getPaddingRight(), card.getMeasuredHeight());
    }

    void refreshLayout() {
        View anchor = tripCard.getVisibility() == VISIBLE && sheetState != BottomSheetBehavior.STATE_EXPANDED ? tripCard : proposalLayout;
        scanPopup.setTranslationY(anchor.getTop() - scanPopup.getHeight() - scanPopup.getTop());
        requestLayout();
    }

    private ProgressBar requestProgress;

    /** A spinner over the sheet while a request about the ride (e.g. boarding) runs. */
    public void setProgressVisible(boolean visible) {
        if (requestProgress == null) {
            if (!visible) {
                return;
            }
            requestProgress = new ProgressBar(getContext());
            addView(requestProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        requestProgress.setVisibility(visible ? VISIBLE : GONE);
    }
}
