/*
 * Lists subscription options in a RecyclerView and forwards a tapped option to the host activity.
 * setOptions copies the options and event attributes, then refreshAdapter logs a list impression,
 * measures the widest formatted price and either creates the adapter or hands it a copy of the
 * list with that width. Options and attributes are saved to the instance state bundle and restored
 * when the view is rebuilt.
 */
package via.rider.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import via.rider.activities.ViaRiderActivity;
import via.rider.adapters.SubscriptionOptionsAdapter;
import via.rider.frontend.entity.subscription.SubscriptionOption;
import via.rider.listeners.SubscriptionsListListener;
import via.rider.util.Analytics;
import via.rider.util.FontUtils;
import via.rider.util.StringUtils;

import viavan.rider.R;

public class SubscriptionsListFragment extends Fragment {
    private SubscriptionOptionsAdapter adapter;

    /**
     * Starts empty so a refresh before setOptions builds an empty list; setOptions and restore
     * replace it rather than change it.
     */
    private ArrayList<SubscriptionOption> options = new ArrayList<>();

    private SubscriptionsListListener listener;

    private HashMap<String, String> eventInfo;

    private RecyclerView optionsList;

    /**
     * Forwards the adapter's tap to the host; the third argument is always false from here.
     */
    private void selectOption(SubscriptionOption option, int position) {
        listener.onOptionSelected(option, position, false);
    }

    private void refreshAdapter() {
        if (!isAdded()) {
            return;
        }

        // Logs even for an empty list, with a count of 0, once eventInfo is set.
        trackListImpression(options.size());

        TextPaint priceTextPaint = new TextPaint();
        priceTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
        priceTextPaint.setTypeface(FontUtils.getTypeface(getContext(), getResources().getString(R.string.typeface_light)));
        // Width of the widest formatted price in the list
        int widestPrice = 0;
        // With density 3 and prices measuring 120.4 and 122.0 px, the first sets widestPrice to
        // (int)(120.4 + 3) = 123 and the second, not above 123, leaves it. Null options or amounts
        // count as 0.
        for (SubscriptionOption option : options) {
            float price = 0;
            if (option != null && option.getAmountToPayInCents() != null) {
                price = priceTextPaint.measureText(StringUtils.formatCents(option.getAmountToPayInCents().intValue()));
            }
            if (widestPrice < price) {
                widestPrice = (int) (price + getResources().getDisplayMetrics().density);
            }
        }

        // A new adapter is built for each new view because onViewCreated resets adapter to null;
        // later refreshes pass a copy so the adapter's list stays separate from options.
        if (adapter == null) {
            adapter = new SubscriptionOptionsAdapter((ViaRiderActivity) getActivity(), options, this::selectOption, widestPrice);
            optionsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.updateOptions(new ArrayList<>(options), widestPrice);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement SubscriptionsListListener or this cast throws; selectOption
        // calls it without a null check.
        listener = (SubscriptionsListListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscriptions_list, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("event_info_map", eventInfo);
        // The fields are ArrayList and HashMap so they go into the bundle as Serializable; keys
        // must match those read in onViewCreated.
        outState.putSerializable("options", options);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            eventInfo = (HashMap<String, String>) savedInstanceState.getSerializable("event_info_map");
            options = (ArrayList<SubscriptionOption>) savedInstanceState.getSerializable("options");
        }


        optionsList = view.findViewById(R.id.subscription_options_list);

        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        optionsList.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        optionsList.setLayoutManager(layoutManager);

        adapter = null;
        refreshAdapter();
    }

    public void setOptions(Collection<SubscriptionOption> options, Map<String, String> eventInfo) {
        // Copies both arguments, so a null collection or map throws here. If the view does not
        // exist yet, refreshAdapter returns early and onViewCreated draws the stored options.
        this.options = new ArrayList<>(options);
        this.eventInfo = new HashMap<>(eventInfo);
        refreshAdapter();
    }

    /**
     * Logs nothing while this.eventInfo is unset; setOptions sets it and refreshes again.
     */
    private void trackListImpression(int loadedSubscriptionAmount) {
        if (this.eventInfo == null) {
            return;
        }
        // Works on a copy so the count key never lands in the stored attributes.
        Map<String, String> eventInfo = new HashMap<>(this.eventInfo);
        eventInfo.put("num_items_in_list", String.valueOf(loadedSubscriptionAmount));

        Analytics.logEventWithAttributes(
                "viapass_list_impression",
                MParticle.EventType.Other,
                eventInfo
        );
    }
}
