package via.rider.repository;

import via.rider.ViaRiderApplication;

/** The expense codes of the rider's profile. */
public class ExpenseCodesRepository extends BaseRepository {

    public ExpenseCodesRepository() {
        super(ViaRiderApplication.getInstance(), "via.rider.repository.EXPENSE_CODES_PREFS");
    }

    public void clear() {
        drop();
    }
}
