/*
 * Clears the stored address history through the database's AddressDao, which it takes from the
 * database manager singleton when it is constructed.
 */
package via.rider.repository;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import via.rider.repository.dao.AddressDao;
import via.rider.util.Logger;

/** The addresses and search terms of past address searches. */
public class AddressHistoryRepository {

    private static final Logger logger = Logger.forClass(AddressHistoryRepository.class);

    private final AddressDao addressDao;

    public AddressHistoryRepository(Context context) {
        addressDao = ViaRiderDatabaseManager.getInstance().getDatabase().getAddressDao();
    }

    /** Deletes them all, off the calling thread. */
    public void clearDB() {
        // Both deletions run in one action on the io scheduler, so clearDB returns before they
        // finish. If the first deletion throws, the second is skipped and the error is only
        // logged.
        Completable.fromAction(() -> {
            addressDao.deleteAll();
            addressDao.deleteAllSearchTerms();
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, error -> logger.error("Can't clear the address history", error));
    }
}
