package via.rider.controllers;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.model.RecentExpenseCode;

/**
 * The expense code step of a proposal: shown when the booking needs an expense code, it holds the
 * code and reason the rider gives (or the recent ones for the same trip).
 */
public class RideStateController extends BasePresenter<ExpenseCodeMandatoryView> {
    private final Activity activity;
    private String expenseCode;
    private String expenseReason;

    public RideStateController(Activity activity, ExpenseCodeMandatoryView view) {
        super(view);
        this.activity = activity;
    }

    /** Pre-fills the step with a recent code; null clears it. */
    public void setExpenseCode(RecentExpenseCode recent) {
        expenseCode = recent != null ? recent.getValue() : null;
        expenseReason = recent != null ? recent.getName() : null;
    }

    public String getExpenseCode() {
        return expenseCode;
    }

    public String getExpenseReason() {
        return expenseReason;
    }

    /** The step is open and still waits for a code. */
    public boolean isExpenseCodeRequired() {
        return isVisible() && TextUtils.isEmpty(expenseCode);
    }

    public boolean isVisible() {
        return getView().getVisibility() == View.VISIBLE;
    }

    /** A proposal waits in the expense code step. */
    public boolean isProposalPending() {
        return isVisible();
    }

    /** Leaving would drop a code the rider gave, so it is confirmed first. */
    public boolean requiresCancelConfirmation() {
        return isProposalPending() && !TextUtils.isEmpty(expenseCode);
    }

    public boolean isCancellable() {
        return isProposalPending() && TextUtils.isEmpty(expenseCode);
    }

    public void cancelProposal() {
        reset();
    }

    public void hideExpenseCodes() {
        hide();
    }

    public void hide() {
        getView().setVisibility(View.GONE);
    }

    public void reset() {
        hide();
        expenseCode = null;
        expenseReason = null;
    }

    /** The proposal is booked: the expense code step is over, its code goes with the ride. */
    public void setAcceptProposalResponse(AcceptProposalResponse response) {
        hide();
    }
}
