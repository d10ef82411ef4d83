/*
 * Keeps the last LastProposalInfo as JSON under a single key. getLastProposalInfo returns null
 * before any save or when the stored JSON can no longer be read, and saving null removes the
 * entry.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.model.LastProposalInfo;

/** The origin and destination of the last proposal. */
public class LastProposalInfoRepository extends BaseRepository {

    private static final String LAST_PROPOSAL_INFO = "via.rider.repository.LAST_PROPOSAL_INFO";

    public LastProposalInfoRepository(Context context) {
        super(context, "via.rider.repository.LAST_PROPOSAL_INFO_PREFS");
    }

    public LastProposalInfo getLastProposalInfo() {
        return getObject(LAST_PROPOSAL_INFO, LastProposalInfo.class);
    }

    public void save(LastProposalInfo info) {
        saveObject(LAST_PROPOSAL_INFO, info);
    }
}
