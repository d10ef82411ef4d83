/*
 * Handles taps on proposal rows and their info buttons for a PrebookedController. A row tap marks
 * a proposal as visited, logs a navigation event with the old and new proposal ids, then shows the
 * proposal and flips the proposal views to that position. An info tap either posts a sticky
 * SdkMonitorPlacementTask when touch exploration is on, or logs proposal traits and opens the
 * proposal info text.
 */
package via.rider.controllers;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.adapters.ProposalAdapter;
import via.rider.eventbus.event.SdkMonitorPlacementTask;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.util.SafeCall;

class ProposalClickListener implements ProposalAdapter.OnProposalClickListener {

    final PrebookedController bookingController;

    ProposalClickListener(PrebookedController bookingController) {
        this.bookingController = bookingController;
    }

    @Override
    public void onProposalClick(final ProposalEntry event, final int position) {
        bookingController.proposalVisited = true;

        final HashMap<String, String> here = new HashMap<>();
        here.put("from_proposal_id",
                bookingController.selectedProposalId != null ? String.valueOf(bookingController.selectedProposalId) : null);
        here.put("to_proposal_id", String.valueOf(event.getProposal().getProposalId()));
        bookingController.logEvent("VisitProposal", MParticle.EventType.Navigation, here);

        // Passes false as the third argument, then syncs the displayed child to the tapped
        // position so the shown view matches the row.
        bookingController.showProposal(event, position, false);
        bookingController.getPrebookingViews().setProposalDisplayedChild(position);
    }

    @Override
    public void onProposalInfoClick(final ProposalEntry event, final int position) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // With touch exploration enabled, no analytics event is logged and the info text is not
        // shown from here; only the sticky task is posted.
        if (accessibilityManager.isTouchExplorationEnabled()) {
            ViaRiderApplication.getInstance().getEventBus().postSticky(new SdkMonitorPlacementTask());
        } else {
            if (event != null && event.getProposal() != null) {
                final Map<String, String> traits = new HashMap<>();
                traits.put("proposal_id", String.valueOf(event.getProposal().getProposalId()));
                traits.put("is_low_emission", event.getProposal().isLowEmission() ? "Yes" : "No");
                // Yes only when SafeCall reports a present QR code for the proposal's van.
                traits.put("is_qr", !SafeCall.of(() -> event.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent() ? "No" : "Yes");

                // Suppliers map to lowercase labels; VIA and any supplier not listed both log as
                // via.
                switch (event.getRideSupplier()) {
                    case VIA:
                        traits.put("ride_supplier", "via");
                        break;
                    case SHARED_TAXI:
                        traits.put("ride_supplier", "taxi");
                        break;
                    case FLEX:
                        traits.put("ride_supplier", "flex");
                        break;
                    case VIA_EXPRESS:
                        traits.put("ride_supplier", "via_express");
                        break;
                    default:
                        traits.put("ride_supplier", "via");
                        break;
                }
                bookingController.logEvent("proposal_extra_info_click", MParticle.EventType.Other, traits);
            }

            if (event != null && event.getProposal() != null) {
                bookingController.showProposalInfo(event.getProposalInfoText(), event.getProposal().getRideInfo().getShouldShowBookingConfirmation());
            }
        }
    }
}
