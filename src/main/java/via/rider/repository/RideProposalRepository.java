package via.rider.repository;

import android.content.Context;

/** The proposal the rider accepted last and when it was stored. */
public class RideProposalRepository extends BaseRepository {

    private static final String PROPOSAL_ID = "via.rider.repository.RIDE_PROPOSAL_ID";
    private static final String PROPOSAL_TIMESTAMP = "via.rider.repository.RIDE_PROPOSAL_TIMESTAMP";

    public RideProposalRepository(Context context) {
        super(context, "via.rider.repository.RIDE_PROPOSAL_PREFS");
    }

    /**
     * A proposal id is stored, with the time, and returned; a null id returns the stored one
     * (null when none).
     */
    public Long updateProposalId(Long proposalId) {
        if (proposalId == null) {
            return getRideProposalId();
        }
        preferences.edit().putLong(PROPOSAL_ID, proposalId).putLong(PROPOSAL_TIMESTAMP, System.currentTimeMillis()).apply();
        return proposalId;
    }

    public Long getRideProposalId() {
        return preferences.contains(PROPOSAL_ID) ? getLong(PROPOSAL_ID, 0) : null;
    }

    /** 0 when no proposal is stored. */
    public Long getRideProposalTimestamp() {
        return getLong(PROPOSAL_TIMESTAMP, 0);
    }
}
