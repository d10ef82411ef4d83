/*
 * Stores and reads point-of-interest rows in the PoiEntity SQLite table through Room, mapping each
 * PoiEntity field to one column and back. Writes go through three reusable helpers built once in
 * the constructor: an insert-or-replace adapter, a delete-by-poiId adapter and a shared delete-all
 * statement, each run inside a database transaction. Reads come in two forms over the same three
 * filters (on map, favorite, all rows): a blocking form that queries once and returns a list, and
 * a LiveData form that re-runs its query on the database's query executor whenever the PoiEntity
 * table is reported changed. A single-row lookup by poiId returns one entity or null.
 */
package via.rider.repository.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import via.rider.repository.convertors.StationTypeConverter;
import via.rider.repository.entities.PoiEntity;

public final class PoiDao_Impl implements PoiDao {
  /**
   * Database every statement, transaction, query and invalidation observer in this class goes
   * through; all other fields are built from it.
   */
  private final RoomDatabase __db;

  /**
   * Reusable insert helper; its query and bind order below define how a PoiEntity becomes one row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPoiEntity;

  /**
   * Reusable delete helper that removes rows matching an entity's poiId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPoiEntity;

  /**
   * Shared statement for wiping the table; it must be acquired before use and released afterwards
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds all three write helpers up front so that insert, delete and deleteAll only bind values
   * and execute; nothing here touches the database yet.
   */
  public PoiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPoiEntity = new EntityInsertionAdapter<PoiEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the seventeen placeholders must stay in the same order as the bind
        // calls below: placeholder 1 is title, 8 is the converted type, 17 is actionOnDropoffTap.
        // OR REPLACE means a new row that conflicts with a unique or primary-key constraint
        // replaces the old one instead of failing.
        return "INSERT OR REPLACE INTO `PoiEntity`(`title`,`latitude`,`longitude`,`description`,`shortDescription`,`poiId`,`detailedIdentifier`,`mPoiType`,`isFavorite`,`isOnMap`,`isManuallySelected`,`mainColor`,`secondaryColor`,`linkTitle`,`linkUrl`,`walkingTimeToWlp`,`actionOnDropoffTap`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiEntity value) {
        // Each nullable string is bound as SQL NULL when absent, because bindString does not
        // accept null; for example a null title puts NULL into column 1.
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        // Coordinates are primitives, so they are always bound and never NULL.
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getShortDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getShortDescription());
        }
        if (value.getPoiId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPoiId());
        }
        if (value.getDetailedIdentifier() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDetailedIdentifier());
        }
        // The type value is stored as an int produced by the converter; reads turn it back with
        // the matching toStation call, so both directions must agree.
        stmt.bindLong(8, StationTypeConverter.toInt(value.getPoiType()));
        final int _tmp;
        // SQLite has no boolean type, so each flag is written as 1 or 0; a favorite POI that is
        // not on the map binds 1 at position 9 and 0 at position 10. The reads and the "is 1"
        // filters depend on this encoding.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isOnMap() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isManuallySelected() ? 1 : 0;
        stmt.bindLong(11, _tmp_2);
        if (value.getMainColor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMainColor());
        }
        if (value.getSecondaryColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSecondaryColor());
        }
        if (value.getLinkTitle() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLinkTitle());
        }
        if (value.getLinkUrl() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLinkUrl());
        }
        // Walking time is a primitive long and is always bound.
        stmt.bindLong(16, value.getWalkingTimeToWlp());
        if (value.getActionOnDropoffTap() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getActionOnDropoffTap());
        }
      }
    };
    this.__deletionAdapterOfPoiEntity = new EntityDeletionOrUpdateAdapter<PoiEntity>(__db) {
      @Override
      public String createQuery() {
        // Only poiId decides which row is removed; the other fields of the passed entity are
        // ignored.
        return "DELETE FROM `PoiEntity` WHERE `poiId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PoiEntity value) {
        // With "=" in the query, a bound NULL matches no row, so deleting an entity whose poiId is
        // null removes nothing.
        if (value.getPoiId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPoiId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row in the table is removed.
        final String _query = "DELETE FROM PoiEntity";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PoiEntity item) {
    // The single insert runs in its own transaction; a failure inside the insert skips
    // setTransactionSuccessful, so endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPoiEntity.insert(item);
      // Marks the transaction for commit; it must come after the insert and before endTransaction
      // in the finally block.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only if it was marked successful, so the database
      // is not left inside an open transaction after an exception.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<PoiEntity> items) {
    // All items share one transaction, so if any insert throws, none of the list is kept; an empty
    // list commits an empty transaction.
    __db.beginTransaction();
    try {
      // Each element is bound and executed in turn with the same reusable statement; later
      // duplicates replace earlier ones because of OR REPLACE.
      __insertionAdapterOfPoiEntity.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PoiEntity item) {
    // Deletion runs in a transaction like the inserts, rolling back if handle throws.
    __db.beginTransaction();
    try {
      // Binds the item's poiId and executes the delete; the count of removed rows is discarded.
      __deletionAdapterOfPoiEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction starts, so the finally block must
    // release it in every path, including failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes all rows; the returned count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned after the transaction ends so another call can reuse the compiled statement;
      // skipping this would leave it marked as in use.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<PoiEntity> getMapPoiList() {
    // "is 1" keeps only rows whose isOnMap was written as 1; a row holding 0 or NULL is left out.
    final String _sql = "SELECT * from PoiEntity WHERE isOnMap is 1";
    // The query object comes from a pool and takes zero arguments; it is released in the finally
    // block once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the calling thread and blocks until the cursor is available.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per query instead of per row; a missing column
      // throws immediately rather than yielding wrong data.
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
      final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
      final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
      final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
      final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
      final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
      final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
      final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
      final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
      final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
      final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
      final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
      // Pre-sizing with the row count only sets capacity; an empty result still returns an empty
      // list, never null.
      final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
      // One new PoiEntity per row, filled through setters in the same field set used by the insert
      // binding.
      while(_cursor.moveToNext()) {
        final PoiEntity _item;
        _item = new PoiEntity();
        final String _tmpTitle;
        // A NULL column comes back as a null string, so the entity round-trips nulls written by
        // the insert.
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        _item.setShortDescription(_tmpShortDescription);
        final String _tmpPoiId;
        _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
        _item.setPoiId(_tmpPoiId);
        final String _tmpDetailedIdentifier;
        _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
        _item.setDetailedIdentifier(_tmpDetailedIdentifier);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
        // Reverses the int encoding used when binding position 8.
        _item.setPoiType(StationTypeConverter.toStation(_tmp));
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // Any non-zero value reads as true, so a stored 1 becomes true and 0 or NULL becomes
        // false.
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        final boolean _tmpIsOnMap;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
        _tmpIsOnMap = _tmp_2 != 0;
        _item.setOnMap(_tmpIsOnMap);
        final boolean _tmpIsManuallySelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
        _tmpIsManuallySelected = _tmp_3 != 0;
        _item.setManuallySelected(_tmpIsManuallySelected);
        final String _tmpMainColor;
        _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
        _item.setMainColor(_tmpMainColor);
        final String _tmpSecondaryColor;
        _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
        _item.setSecondaryColor(_tmpSecondaryColor);
        final String _tmpLinkTitle;
        _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
        _item.setLinkTitle(_tmpLinkTitle);
        final String _tmpLinkUrl;
        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        _item.setLinkUrl(_tmpLinkUrl);
        final long _tmpWalkingTimeToWlp;
        // Read as a long to match the long bound at insert time.
        _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
        _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
        final String _tmpActionOnDropoffTap;
        _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
        _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even if a column lookup or setter throws, so it does not stay open
      // after an error.
      _cursor.close();
      // Returns the pooled query object; it must happen after the cursor is closed because the
      // query is no longer needed by then.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PoiEntity>> getMapPoiListAsync() {
    // Same filter as the blocking map query, but the statement is kept alive for the lifetime of
    // the returned LiveData because it is re-run on every invalidation.
    final String _sql = "SELECT * FROM PoiEntity WHERE isOnMap is 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database's query executor rather than the caller's thread, and its
    // result is posted to the returned LiveData.
    return new ComputableLiveData<List<PoiEntity>>(__db.getQueryExecutor()) {
      // Created lazily on the first compute and held here; the tracker keeps only a weak
      // reference, so this field is what keeps the observer alive while the LiveData exists.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PoiEntity> compute() {
        // The null check registers the observer only once, even though compute runs again on every
        // invalidation.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("PoiEntity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the PoiEntity table marks the data stale, which triggers another
              // compute and a new list for observers.
              invalidate();
            }
          };
          // Weak registration lets the observer be dropped once this LiveData wrapper is no longer
          // referenced, without an explicit removal call.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recompute re-executes the same bound statement, so it must not be released until
        // the object is finalized.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
          final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
          final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
          final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
          final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
          final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
          final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
          final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
          final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
          // Every compute builds a fresh list, so observers receive a new list object after each
          // table change.
          final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiEntity _item;
            _item = new PoiEntity();
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item.setShortDescription(_tmpShortDescription);
            final String _tmpPoiId;
            _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
            _item.setPoiId(_tmpPoiId);
            final String _tmpDetailedIdentifier;
            _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
            _item.setDetailedIdentifier(_tmpDetailedIdentifier);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
            _item.setPoiType(StationTypeConverter.toStation(_tmp));
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsOnMap;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
            _tmpIsOnMap = _tmp_2 != 0;
            _item.setOnMap(_tmpIsOnMap);
            final boolean _tmpIsManuallySelected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
            _tmpIsManuallySelected = _tmp_3 != 0;
            _item.setManuallySelected(_tmpIsManuallySelected);
            final String _tmpMainColor;
            _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
            _item.setMainColor(_tmpMainColor);
            final String _tmpSecondaryColor;
            _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
            _item.setSecondaryColor(_tmpSecondaryColor);
            final String _tmpLinkTitle;
            _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
            _item.setLinkTitle(_tmpLinkTitle);
            final String _tmpLinkUrl;
            _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
            _item.setLinkUrl(_tmpLinkUrl);
            final long _tmpWalkingTimeToWlp;
            _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
            _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
            final String _tmpActionOnDropoffTap;
            _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
            _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays alive for the next recompute.
          _cursor.close();
        }
      }

      // Runs when the LiveData wrapper is garbage-collected, returning the held statement to the
      // pool; timing depends on the collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<PoiEntity> getFavoritePoiList() {
    // Only rows with isFavorite stored as 1; with no ORDER BY, the row order is whatever SQLite
    // returns.
    final String _sql = "SELECT * from PoiEntity WHERE isFavorite is 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
      final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
      final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
      final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
      final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
      final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
      final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
      final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
      final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
      final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
      final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
      final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
      // Same row-to-entity mapping as the map query; only the WHERE filter differs.
      final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiEntity _item;
        _item = new PoiEntity();
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        _item.setShortDescription(_tmpShortDescription);
        final String _tmpPoiId;
        _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
        _item.setPoiId(_tmpPoiId);
        final String _tmpDetailedIdentifier;
        _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
        _item.setDetailedIdentifier(_tmpDetailedIdentifier);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
        _item.setPoiType(StationTypeConverter.toStation(_tmp));
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        final boolean _tmpIsOnMap;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
        _tmpIsOnMap = _tmp_2 != 0;
        _item.setOnMap(_tmpIsOnMap);
        final boolean _tmpIsManuallySelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
        _tmpIsManuallySelected = _tmp_3 != 0;
        _item.setManuallySelected(_tmpIsManuallySelected);
        final String _tmpMainColor;
        _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
        _item.setMainColor(_tmpMainColor);
        final String _tmpSecondaryColor;
        _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
        _item.setSecondaryColor(_tmpSecondaryColor);
        final String _tmpLinkTitle;
        _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
        _item.setLinkTitle(_tmpLinkTitle);
        final String _tmpLinkUrl;
        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        _item.setLinkUrl(_tmpLinkUrl);
        final long _tmpWalkingTimeToWlp;
        _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
        _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
        final String _tmpActionOnDropoffTap;
        _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
        _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
    // Unlike the blocking favorites query, this one sorts by shortDescription ascending; in
    // SQLite, NULL values sort first in ascending order.
    final String _sql = "SELECT * FROM PoiEntity WHERE isFavorite is 1 ORDER BY shortDescription ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Recomputes on the query executor each time the PoiEntity table changes, using the same lazy
    // single-observer setup as the map LiveData.
    return new ComputableLiveData<List<PoiEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PoiEntity> compute() {
        // Registers the table observer once; later computes reuse it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("PoiEntity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Weakly registered, so the _observer field must keep the observer reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Re-executes the sorted query each time, so observers see the ordering applied to the
        // latest data.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
          final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
          final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
          final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
          final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
          final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
          final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
          final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
          final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
          final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiEntity _item;
            _item = new PoiEntity();
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item.setShortDescription(_tmpShortDescription);
            final String _tmpPoiId;
            _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
            _item.setPoiId(_tmpPoiId);
            final String _tmpDetailedIdentifier;
            _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
            _item.setDetailedIdentifier(_tmpDetailedIdentifier);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
            _item.setPoiType(StationTypeConverter.toStation(_tmp));
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsOnMap;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
            _tmpIsOnMap = _tmp_2 != 0;
            _item.setOnMap(_tmpIsOnMap);
            final boolean _tmpIsManuallySelected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
            _tmpIsManuallySelected = _tmp_3 != 0;
            _item.setManuallySelected(_tmpIsManuallySelected);
            final String _tmpMainColor;
            _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
            _item.setMainColor(_tmpMainColor);
            final String _tmpSecondaryColor;
            _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
            _item.setSecondaryColor(_tmpSecondaryColor);
            final String _tmpLinkTitle;
            _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
            _item.setLinkTitle(_tmpLinkTitle);
            final String _tmpLinkUrl;
            _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
            _item.setLinkUrl(_tmpLinkUrl);
            final long _tmpWalkingTimeToWlp;
            _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
            _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
            final String _tmpActionOnDropoffTap;
            _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
            _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is not released here, since it is reused on the next invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled statement only when the wrapper itself is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<PoiEntity> getPoiList() {
    // No filter: every stored POI, in unspecified order.
    final String _sql = "SELECT * from PoiEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
      final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
      final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
      final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
      final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
      final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
      final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
      final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
      final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
      final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
      final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
      final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
      // An empty table gives an empty list rather than null.
      final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PoiEntity _item;
        _item = new PoiEntity();
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        _item.setShortDescription(_tmpShortDescription);
        final String _tmpPoiId;
        _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
        _item.setPoiId(_tmpPoiId);
        final String _tmpDetailedIdentifier;
        _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
        _item.setDetailedIdentifier(_tmpDetailedIdentifier);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
        _item.setPoiType(StationTypeConverter.toStation(_tmp));
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        final boolean _tmpIsOnMap;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
        _tmpIsOnMap = _tmp_2 != 0;
        _item.setOnMap(_tmpIsOnMap);
        final boolean _tmpIsManuallySelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
        _tmpIsManuallySelected = _tmp_3 != 0;
        _item.setManuallySelected(_tmpIsManuallySelected);
        final String _tmpMainColor;
        _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
        _item.setMainColor(_tmpMainColor);
        final String _tmpSecondaryColor;
        _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
        _item.setSecondaryColor(_tmpSecondaryColor);
        final String _tmpLinkTitle;
        _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
        _item.setLinkTitle(_tmpLinkTitle);
        final String _tmpLinkUrl;
        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        _item.setLinkUrl(_tmpLinkUrl);
        final long _tmpWalkingTimeToWlp;
        _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
        _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
        final String _tmpActionOnDropoffTap;
        _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
        _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PoiEntity>> getPoiListAsync() {
    // Unfiltered query kept alive for the LiveData; any insert, delete or deleteAll on the table
    // causes a recompute.
    final String _sql = "SELECT * from PoiEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Work runs on the query executor, so results reach observers asynchronously after the first
    // observer becomes active.
    return new ComputableLiveData<List<PoiEntity>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PoiEntity> compute() {
        if (_observer == null) {
          // Watches the whole PoiEntity table, so a change to any row triggers a reload of every
          // row.
          _observer = new InvalidationTracker.Observer("PoiEntity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Same statement object on every run; it has no arguments to rebind.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
          final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
          final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
          final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
          final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
          final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
          final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
          final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
          final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
          final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
          final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
          final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
          final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
          final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
          final List<PoiEntity> _result = new ArrayList<PoiEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PoiEntity _item;
            _item = new PoiEntity();
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final double _tmpLatitude;
            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item.setLatitude(_tmpLatitude);
            final double _tmpLongitude;
            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            _item.setLongitude(_tmpLongitude);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            _item.setShortDescription(_tmpShortDescription);
            final String _tmpPoiId;
            _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
            _item.setPoiId(_tmpPoiId);
            final String _tmpDetailedIdentifier;
            _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
            _item.setDetailedIdentifier(_tmpDetailedIdentifier);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
            _item.setPoiType(StationTypeConverter.toStation(_tmp));
            final boolean _tmpIsFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
            _tmpIsFavorite = _tmp_1 != 0;
            _item.setFavorite(_tmpIsFavorite);
            final boolean _tmpIsOnMap;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
            _tmpIsOnMap = _tmp_2 != 0;
            _item.setOnMap(_tmpIsOnMap);
            final boolean _tmpIsManuallySelected;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
            _tmpIsManuallySelected = _tmp_3 != 0;
            _item.setManuallySelected(_tmpIsManuallySelected);
            final String _tmpMainColor;
            _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
            _item.setMainColor(_tmpMainColor);
            final String _tmpSecondaryColor;
            _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
            _item.setSecondaryColor(_tmpSecondaryColor);
            final String _tmpLinkTitle;
            _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
            _item.setLinkTitle(_tmpLinkTitle);
            final String _tmpLinkUrl;
            _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
            _item.setLinkUrl(_tmpLinkUrl);
            final long _tmpWalkingTimeToWlp;
            _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
            _item.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
            final String _tmpActionOnDropoffTap;
            _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
            _item.setActionOnDropoffTap(_tmpActionOnDropoffTap);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cursor closed per run, statement kept for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The last point where this LiveData's pooled statement is returned.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PoiEntity getPoiById(final String id) {
    // "is ?" differs from "= ?": when id is null, the NULL binding matches rows whose poiId is
    // NULL, whereas the delete query would match none.
    final String _sql = "SELECT * from PoiEntity WHERE poiId is ?";
    // One argument slot, filled by the branch below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindString does not accept null, so a null id is bound as SQL NULL instead.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs synchronously on the calling thread, like the other blocking reads.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfShortDescription = _cursor.getColumnIndexOrThrow("shortDescription");
      final int _cursorIndexOfPoiId = _cursor.getColumnIndexOrThrow("poiId");
      final int _cursorIndexOfDetailedIdentifier = _cursor.getColumnIndexOrThrow("detailedIdentifier");
      final int _cursorIndexOfMPoiType = _cursor.getColumnIndexOrThrow("mPoiType");
      final int _cursorIndexOfIsFavorite = _cursor.getColumnIndexOrThrow("isFavorite");
      final int _cursorIndexOfIsOnMap = _cursor.getColumnIndexOrThrow("isOnMap");
      final int _cursorIndexOfIsManuallySelected = _cursor.getColumnIndexOrThrow("isManuallySelected");
      final int _cursorIndexOfMainColor = _cursor.getColumnIndexOrThrow("mainColor");
      final int _cursorIndexOfSecondaryColor = _cursor.getColumnIndexOrThrow("secondaryColor");
      final int _cursorIndexOfLinkTitle = _cursor.getColumnIndexOrThrow("linkTitle");
      final int _cursorIndexOfLinkUrl = _cursor.getColumnIndexOrThrow("linkUrl");
      final int _cursorIndexOfWalkingTimeToWlp = _cursor.getColumnIndexOrThrow("walkingTimeToWlp");
      final int _cursorIndexOfActionOnDropoffTap = _cursor.getColumnIndexOrThrow("actionOnDropoffTap");
      final PoiEntity _result;
      // Only the first matching row is read; if several rows share the id, the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new PoiEntity();
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.setLongitude(_tmpLongitude);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        _result.setShortDescription(_tmpShortDescription);
        final String _tmpPoiId;
        _tmpPoiId = _cursor.getString(_cursorIndexOfPoiId);
        _result.setPoiId(_tmpPoiId);
        final String _tmpDetailedIdentifier;
        _tmpDetailedIdentifier = _cursor.getString(_cursorIndexOfDetailedIdentifier);
        _result.setDetailedIdentifier(_tmpDetailedIdentifier);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMPoiType);
        _result.setPoiType(StationTypeConverter.toStation(_tmp));
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _result.setFavorite(_tmpIsFavorite);
        final boolean _tmpIsOnMap;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsOnMap);
        _tmpIsOnMap = _tmp_2 != 0;
        _result.setOnMap(_tmpIsOnMap);
        final boolean _tmpIsManuallySelected;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsManuallySelected);
        _tmpIsManuallySelected = _tmp_3 != 0;
        _result.setManuallySelected(_tmpIsManuallySelected);
        final String _tmpMainColor;
        _tmpMainColor = _cursor.getString(_cursorIndexOfMainColor);
        _result.setMainColor(_tmpMainColor);
        final String _tmpSecondaryColor;
        _tmpSecondaryColor = _cursor.getString(_cursorIndexOfSecondaryColor);
        _result.setSecondaryColor(_tmpSecondaryColor);
        final String _tmpLinkTitle;
        _tmpLinkTitle = _cursor.getString(_cursorIndexOfLinkTitle);
        _result.setLinkTitle(_tmpLinkTitle);
        final String _tmpLinkUrl;
        _tmpLinkUrl = _cursor.getString(_cursorIndexOfLinkUrl);
        _result.setLinkUrl(_tmpLinkUrl);
        final long _tmpWalkingTimeToWlp;
        _tmpWalkingTimeToWlp = _cursor.getLong(_cursorIndexOfWalkingTimeToWlp);
        _result.setWalkingTimeToWlp(_tmpWalkingTimeToWlp);
        final String _tmpActionOnDropoffTap;
        _tmpActionOnDropoffTap = _cursor.getString(_cursorIndexOfActionOnDropoffTap);
        _result.setActionOnDropoffTap(_tmpActionOnDropoffTap);
      } else {
        // No matching row yields null, so callers must handle a missing POI.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query whether a row was found, none was found, or
      // mapping threw.
      _cursor.close();
      _statement.release();
    }
  }
}
