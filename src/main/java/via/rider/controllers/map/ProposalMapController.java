package via.rider.controllers.map;

/** The proposal's route on the map. */
public final class ProposalMapController {
    private ProposalMapController() {
    }

    /** Events of the proposal's route. */
    public static final class ProposalEvents {
        private ProposalEvents() {
        }

        /** Told when the proposal's route must be drawn again. */
        public interface Callback {
            void refreshProposalRoute();
        }
    }
}
