/*
 * Caches the last pickup and dropoff address suggestions, and the search term behind each, through
 * the AddressDao from ViaRiderDatabaseManager. Writes run asynchronously on the computation
 * scheduler and replace one type's list and term as a whole. List reads run on a new thread and
 * report to an OnAddressFetched callback on the main thread. The search term getters call the DAO
 * directly on the caller's thread.
 */
package via.rider.repository;

import android.location.Address;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.AddressType;
import via.rider.repository.dao.AddressDao;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

public class SearchedAddressRepository {

    /**
     * Taken once from the shared database manager in the constructor, so the database must be
     * reachable when the repository is created.
     */
    private AddressDao mAddressDao;

    public SearchedAddressRepository() {
        mAddressDao = ViaRiderDatabaseManager.getInstance().getDatabase().getAddressDao();
    }

    /**
     * Converts stored rows back to Address objects in the order the DAO returned them.
     */
    private ArrayList<Address> addressListFromSerializable(List<AddressEntity> addressEntityList) {
        ArrayList<Address> addressList = new ArrayList<>();
        for (AddressEntity entity : addressEntityList) {
            addressList.add(entity.toAddress());
        }

        return addressList;
    }

    /**
     * Tags every address with the given type so the type-specific delete and query calls can tell
     * pickup rows from dropoff rows.
     */
    private List<AddressEntity> addressListToSerializable(List<Address> addressList, AddressType type) {
        List<AddressEntity> addressEntityList = new ArrayList<>();
        for (Address address : addressList) {
            addressEntityList.add(new AddressEntity(address, type));
        }

        return addressEntityList;
    }

    /**
     * Deletes every address and every search term off the main thread; callers get no completion
     * signal.
     */
    public void clear() {
        Maybe.create(emitter -> {
            mAddressDao.deleteAll();
            mAddressDao.deleteAllSearchTerms();
        })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void getDropoffAddress(final OnAddressFetched fetched) {
        // A read error is reported as onFetched(null), so the callback must handle null as well as
        // a list.
        mAddressDao.getDropoffList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(addressEntityListList -> fetched.onFetched(addressListFromSerializable(addressEntityListList)), throwable -> fetched.onFetched(null));
    }

    /**
     * Getting last chosen dropoff search term from database.
     *
     * @return dropoff search term as string local or null.
     */
    public String getDropoffSearchTerm() {
        // Queries on the caller's thread; returns null when no dropoff term is stored.
        AutoCompleteSearchTermEntity term = mAddressDao.getDropoffSavedSearchTerm();
        if (term != null) {
            return term.getSearchTerm();
        }
        return null;
    }

    public void getPickupAddress(final OnAddressFetched fetched) {
        mAddressDao.getPickupList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(addressEntityListList -> fetched.onFetched(addressListFromSerializable(addressEntityListList)), throwable -> fetched.onFetched(null));
    }

    /**
     * Getting last chosen pickup search term from database.
     *
     * @return pickup search term as string local or null.
     */
    @Nullable
    public String getPickupSearchTerm() {
        AutoCompleteSearchTermEntity term = mAddressDao.getPickupSavedSearchTerm();
        if (term != null) {
            return term.getSearchTerm();
        }
        return null;
    }

    public void updateDropoffAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {
            // Deleting first makes the new list replace the old one rather than add to it; a null
            // list leaves dropoff empty, and a null or empty term leaves no term stored.
            mAddressDao.deleteAllDopoffList();
            mAddressDao.deleteDropoffSearchTerm();

            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, AddressType.DROPOFF));
            }
            if (!TextUtils.isEmpty(searchTerm)) {
                // The type is stored as its enum ordinal, so reordering AddressType would change
                // which stored terms map to which type.
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, AddressType.DROPOFF.ordinal()));
            }
        })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Same replace sequence as updateDropoffAddress, applied to the pickup rows and term.
     */
    public void updatePickupAddress(String searchTerm, List<Address> addressList) {
        Maybe.create(emitter -> {
            mAddressDao.deleteAllPickupList();
            mAddressDao.deletePickupSearchTerm();

            if (addressList != null) {
                mAddressDao.insertAll(addressListToSerializable(addressList, AddressType.PICKUP));
            }
            if (!TextUtils.isEmpty(searchTerm)) {
                mAddressDao.saveAndReplaceSearchTerm(new AutoCompleteSearchTermEntity(searchTerm, AddressType.PICKUP.ordinal()));
            }
        })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Receives the converted list, or null after a read error.
     */
    public interface OnAddressFetched {
        void onFetched(List<Address> address);
    }
}
