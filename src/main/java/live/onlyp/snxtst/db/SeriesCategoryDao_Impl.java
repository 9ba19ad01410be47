/*
 * Implements SeriesCategoryDao on Room for the series_categories table. The constructor builds
 * insert, delete and update adapters and a shared delete-all statement, all bound to the one
 * RoomDatabase. Each write method runs its adapter or statement inside a transaction that is
 * marked successful only after the work returns, so an exception lets endTransaction roll it back.
 * getAll reads every row through a cursor into new SeriesCategory objects.
 */
package live.onlyp.snxtst.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SeriesCategoryDao_Impl extends SeriesCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SeriesCategory> __insertionAdapterOfSeriesCategory;

  private final EntityDeletionOrUpdateAdapter<SeriesCategory> __deletionAdapterOfSeriesCategory;

  private final EntityDeletionOrUpdateAdapter<SeriesCategory> __updateAdapterOfSeriesCategory;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public SeriesCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif turns an id of 0 into NULL before it reaches the id column. OR REPLACE makes a row
    // whose key clashes with an existing one overwrite that row instead of failing.
    this.__insertionAdapterOfSeriesCategory = new EntityInsertionAdapter<SeriesCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `series_categories`(`id`,`category_id`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeriesCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        // A null name is bound explicitly as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    // Rows are matched on id alone, so the other fields of the passed object play no part in the
    // delete.
    this.__deletionAdapterOfSeriesCategory = new EntityDeletionOrUpdateAdapter<SeriesCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `series_categories` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeriesCategory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The id is bound twice: position 1 sets the value and position 4 selects the row, so this
    // statement never moves a row to a different id. OR ABORT cancels the statement on a
    // constraint conflict.
    this.__updateAdapterOfSeriesCategory = new EntityDeletionOrUpdateAdapter<SeriesCategory>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `series_categories` SET `id` = ?,`category_id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SeriesCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series_categories";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SeriesCategory category) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeriesCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<SeriesCategory> categories) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeriesCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SeriesCategory category) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfSeriesCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SeriesCategory category) {
    __db.beginTransaction();
    try {
      __updateAdapterOfSeriesCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<SeriesCategory> categories) {
    __db.beginTransaction();
    try {
      // Runs the base class's updateAll inside this transaction, so all its steps commit together
      // or not at all.
      super.updateAll(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // The shared statement is acquired before the transaction and released in finally, after
    // endTransaction, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<SeriesCategory> getAll() {
    final String _sql = "SELECT * FROM series_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      // The list is presized to the row count. getColumnIndexOrThrow throws if any of the three
      // columns is missing from the result.
      final List<SeriesCategory> _result = new ArrayList<SeriesCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SeriesCategory _item;
        _item = new SeriesCategory();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the query are freed even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
