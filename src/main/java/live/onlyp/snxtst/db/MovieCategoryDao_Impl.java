/*
 * Reads and writes the movie_categories table through a Room database. The constructor builds one
 * adapter each for insert, delete and update; each adapter holds its SQL and binds a
 * MovieCategory's fields to it. Each write method wraps its adapter call in a transaction that
 * commits only when the call returns without throwing. updateAll runs the base class's
 * wipe-then-insert inside one transaction, so the delete and the reinsert commit or roll back
 * together. getAll maps every row back into new MovieCategory objects.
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

public final class MovieCategoryDao_Impl extends MovieCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MovieCategory> __insertionAdapterOfMovieCategory;

  private final EntityDeletionOrUpdateAdapter<MovieCategory> __deletionAdapterOfMovieCategory;

  private final EntityDeletionOrUpdateAdapter<MovieCategory> __updateAdapterOfMovieCategory;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public MovieCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovieCategory = new EntityInsertionAdapter<MovieCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0: an id of 5 binds 5, but an id of 0 binds
        // NULL. OR REPLACE makes a clash on an existing key replace that row instead of failing.
        return "INSERT OR REPLACE INTO `movie_categories`(`id`,`category_id`,`name`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        // bindString cannot take null, so a missing name is bound as SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__deletionAdapterOfMovieCategory = new EntityDeletionOrUpdateAdapter<MovieCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `movie_categories` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieCategory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMovieCategory = new EntityDeletionOrUpdateAdapter<MovieCategory>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its current id and the id is written back unchanged; OR ABORT makes
        // a constraint clash throw, which rolls back the surrounding transaction.
        return "UPDATE OR ABORT `movie_categories` SET `id` = ?,`category_id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MovieCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // The fourth placeholder is the WHERE id, bound to the same value as the first.
        stmt.bindLong(4, value.getId());
      }
    };
    // One compiled DELETE is shared: each call acquires it and must release it afterwards.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM movie_categories";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MovieCategory movieCategory) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMovieCategory.insert(movieCategory);
      // This line runs only if the insert did not throw; endTransaction then commits, and
      // otherwise it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<MovieCategory> categories) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so one failing row undoes every row in the
      // list.
      __insertionAdapterOfMovieCategory.insert(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MovieCategory movieCategory) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMovieCategory.handle(movieCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final MovieCategory movieCategory) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMovieCategory.handle(movieCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<MovieCategory> categories) {
    __db.beginTransaction();
    try {
      // The base method calls nukeTable and then insertMultiple; their own transactions nest
      // inside this one, so a failed insert also restores the deleted rows.
      super.updateAll(categories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so the next caller can reuse
      // it.
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<MovieCategory> getAll() {
    final String _sql = "SELECT * FROM movie_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      // The list is sized up front to the cursor's row count.
      final List<MovieCategory> _result = new ArrayList<MovieCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MovieCategory _item;
        _item = new MovieCategory();
        final int _tmpId;
        // The id is read as an int, matching the setter.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
