package via.rider.repository;

import android.content.Context;

import via.rider.model.RecentExpenseCode;

/** The expense code used last, with the places it was used for. */
public class RecentExpenseCodeRepository extends BaseRepository {

    private static final String RECENT_EXPENSE_CODE = "via.rider.repository.RECENT_EXPENSE_CODE";

    public RecentExpenseCodeRepository(Context context) {
        super(context, "via.rider.repository.RECENT_EXPENSE_CODE_PREFS");
    }

    /** Null clears the stored code. */
    public void save(RecentExpenseCode code) {
        saveObject(RECENT_EXPENSE_CODE, code);
    }

    public RecentExpenseCode getRecentExpenseCode() {
        return getObject(RECENT_EXPENSE_CODE, RecentExpenseCode.class);
    }
}
