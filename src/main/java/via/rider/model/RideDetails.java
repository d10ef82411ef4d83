package via.rider.model;

/** Posted when the rider taps the proposal's zoom button: which zoom, and whether it is a proposal zoom. */
public class RideDetails {
    private final ZoomType origin;
    private final boolean proposalZoom;

    public RideDetails(ZoomType origin, boolean proposalZoom) {
        this.origin = origin;
        this.proposalZoom = proposalZoom;
    }

    public ZoomType getOrigin() {
        return origin;
    }

    public boolean isProposalZoom() {
        return proposalZoom;
    }
}
