/*
 * Shows the rider's payment history in a RecyclerView, with a pull-to-refresh layout and an empty
 * view. reload clears the list and asks for the first 30 events. The response goes to
 * PaymentEventsResponseHandler, which reaches back through the static helpers and the package
 * fields adapter and hasMorePages. prepareLoadMore then registers a listener for later pages. A
 * row click asks for the ride's price breakdown and shows it as a text receipt in a dialog.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import via.rider.adapters.PaymentEventsAdapter;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentHistoryEvent;
import via.rider.frontend.request.PaymentHistoryRequest;
import via.rider.frontend.request.PriceBreakdownRequest;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The rider's past rides, 30 a page (the next page asked for from the last event's time when the
 * list's end shows); pull to reload; a ride's row opens its receipt (the price breakdown).
 */
public class HistoryActivity extends BaseToolbarActivity implements PaymentEventsAdapter.OnEventClickListener {
    static final Logger LOG = Logger.create(HistoryActivity.class);

    RecyclerView eventsList;
    /**
     * Null between a reload and the first answer, so the error path checks it before use.
     */
    PaymentEventsAdapter adapter;
    boolean hasMorePages;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_history;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getTitleText() {
        return RiderConfigurationRepository.HISTORY_TOOLBAR_TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventsList = findViewById(R.id.rvHistoryEvents);
        eventsList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.tvHistoryEmpty);
        refreshLayout = findViewById(R.id.srlHistory);
        refreshLayout.setOnRefreshListener(this::reload);
        reload();
    }

    /** Drops the rides shown and asks for the first page again. */
    private void reload() {
        // Detaching the old adapter clears the rows at once, and the null field marks the list as
        // not yet loaded.
        adapter = null;
        eventsList.setAdapter(null);
        hasMorePages = false;
        setRefreshing(this, true);
        loadEventsPage(this, 0, 30);
    }

    /** The next pages are asked for when the list's end shows. */
    void prepareLoadMore() {
        // Needs adapter to be set already; calling it before the first page has built one would
        // throw.
        adapter.setLoadMoreListener(new HistoryLoadMoreListener(this));
    }

    /** Asks for count events older than lastEventTs (seconds; 0 for the newest). */
    static void loadEventsPage(HistoryActivity activity, double lastEventTs, int count) {
        // With no credentials nothing is sent and no callback runs.
        Credentials credentials = activity.getCredentials();
        if (credentials == null) {
            return;
        }
        new PaymentHistoryRequest(credentials, lastEventTs, count, null, activity.getClientDetails(),
                new PaymentEventsResponseHandler(activity),
                error -> {
                    LOG.error("History: payment history error", error);
                    setRefreshing(activity, false);
                    // A reload sets adapter to null, so a failure on the first page finds no
                    // adapter to update.
                    if (activity.adapter != null) {
                        activity.adapter.setLoading(false);
                    }
                    activity.showErrorDialog(error, null);
                }).send();
    }

    /**
     * Static and package-visible so the response handler can reach the private views through the
     * activity.
     */
    static void updateEmptyState(HistoryActivity activity, boolean empty) {
        activity.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    static void setRefreshing(HistoryActivity activity, boolean refreshing) {
        activity.refreshLayout.setRefreshing(refreshing);
    }

    /** The receipt: each priced item on a line, then the total. */
    @Override
    public void onEventClick(PaymentHistoryEvent event) {
        Credentials credentials = getCredentials();
        if (credentials == null) {
            return;
        }
        new PriceBreakdownRequest(credentials, getCityId(), getClientDetails(), event.getRideId(), response -> {
            PriceBreakdownResponse.PriceBreakdown breakdown = response.getPriceBreakdown();
            StringBuilder receipt = new StringBuilder();
            // The items are optional: with no breakdown or no item list the receipt is just the
            // total line. For the items Base fare 5.00 and Discount -1.00, the text is "Base fare:
            // 5.00\nDiscount: -1.00\n" followed by the total line.
            if (breakdown != null && breakdown.getItems() != null) {
                for (PriceBreakdownResponse.Item item : breakdown.getItems()) {
                    receipt.append(item.getTitle()).append(": ").append(item.getValue()).append('\n');
                }
            }
            // Without a breakdown, the total falls back to the amount charged shown on the event.
            receipt.append(getString(R.string.history_receipt_total, breakdown != null ? breakdown.getTotal() : event.getAmountChargedStr()));
            DialogUtils.showMessageDialog(this, getString(R.string.history_receipt_title), receipt.toString(), getString(R.string.ok), null);
        }, error -> showErrorDialog(error, null)).send();
    }
}
