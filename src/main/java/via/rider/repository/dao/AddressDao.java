package via.rider.repository.dao;

import java.util.List;

import io.reactivex.Single;
import via.rider.repository.entities.AddressEntity;
import via.rider.repository.entities.AutoCompleteSearchTermEntity;

/**
 * The searched addresses and the last search term of each address type; AddressDao_Impl is its
 * implementation.
 */
public interface AddressDao {

    /** Read on subscription. */
    Single<List<AddressEntity>> getPickupList();

    Single<List<AddressEntity>> getDropoffList();

    AutoCompleteSearchTermEntity getPickupSavedSearchTerm();

    AutoCompleteSearchTermEntity getDropoffSavedSearchTerm();

    void insertAll(List<AddressEntity> addresses);

    /** Replaces the term stored for the same type. */
    void saveAndReplaceSearchTerm(AutoCompleteSearchTermEntity searchTerm);

    void deleteAll();

    void deleteAllSearchTerms();

    void deleteAllPickupList();

    void deleteAllDopoffList();

    void deletePickupSearchTerm();

    void deleteDropoffSearchTerm();
}
