/*
 * Analytics attribute map holding a proposal's ride cost and currency, plus its original price
 * when SafeCall returns a value.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.util.SafeCall;
import via.rider.util.Optional;

class ProposalCostParams extends HashMap<String, String> {
    final MapActivity mapActivity;
    final ProposalEntry proposal;

    ProposalCostParams(MapActivity mapActivity, ProposalEntry proposal) {
        this.mapActivity = mapActivity;
        this.proposal = proposal;

        // The original price is truncated to int and then divided by 100.0, so 1250 becomes 12.5.
        // The entry is added only when the Optional is present.
        Optional<Double> originalPrice = SafeCall.of(() -> this.proposal.getProposal().getRideInfo().getOriginalPrice().intValue() / 100.0);
        if (originalPrice.isPresent()) {
            put("original_ride_cost", String.valueOf(originalPrice.get()));
        }
        // ride_cost is written as returned, without the divide-by-100 applied to the original
        // price.
        put("ride_cost", String.valueOf(this.proposal.getProposal().getRideInfo().getRideCost()));
        put("ride_cost_currency", this.proposal.getCurrency());
    }
}
