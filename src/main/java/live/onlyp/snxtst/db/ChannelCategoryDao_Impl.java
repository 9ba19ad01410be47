/*
 * Implements ChannelCategoryDao with Room over the channel_categories table, turning
 * ChannelCategory objects into bound SQL arguments and cursor rows back into objects. The
 * constructor builds one adapter or shared statement per kind of write, and each public write
 * method runs it inside its own transaction on the shared RoomDatabase. Reads acquire a pooled
 * RoomSQLiteQuery, map columns by name, and release both the cursor and the query in finally
 * blocks. getAllWithLockStatus is the only read that joins locked_channel_categories, and it takes
 * the lock flag from that table instead of the stored column.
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

public final class ChannelCategoryDao_Impl extends ChannelCategoryDao {
  /**
   * Database shared by every method; its transaction calls bracket all writes, and its query
   * method runs all reads.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChannelCategory> __insertionAdapterOfChannelCategory;

  private final EntityDeletionOrUpdateAdapter<ChannelCategory> __deletionAdapterOfChannelCategory;

  private final EntityDeletionOrUpdateAdapter<ChannelCategory> __updateAdapterOfChannelCategory;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public ChannelCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelCategory = new EntityInsertionAdapter<ChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL before the insert, so an entity with id 0 is never
        // stored with id 0, while any other id is kept; OR REPLACE swaps out an existing row that
        // conflicts on a key.
        return "INSERT OR REPLACE INTO `channel_categories`(`id`,`category_id`,`name`,`locked`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        // Name is the only nullable field bound here, and a null name is bound explicitly as SQL
        // NULL.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // SQLite has no boolean type, so locked is stored as 1 or 0, and the readers below map any
        // nonzero value back to true.
        final int _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__deletionAdapterOfChannelCategory = new EntityDeletionOrUpdateAdapter<ChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on id alone, so the other fields of the passed object do not affect
        // what is deleted.
        return "DELETE FROM `channel_categories` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelCategory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChannelCategory = new EntityDeletionOrUpdateAdapter<ChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, with the fifth argument repeating the id to pick the row; OR
        // ABORT stops the statement if it breaks a constraint, and an id matching no row changes
        // nothing.
        return "UPDATE OR ABORT `channel_categories` SET `id` = ?,`category_id` = ?,`name` = ?,`locked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelCategory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getId());
      }
    };
    // Shared so the compiled DELETE can be reused across calls; nukeTable releases what it
    // acquires.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel_categories";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChannelCategory channelCategory) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelCategory.insert(channelCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<ChannelCategory> channelCategories) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelCategory.insert(channelCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChannelCategory channelCategory) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfChannelCategory.handle(channelCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChannelCategory channelCategory) {
    __db.beginTransaction();
    try {
      __updateAdapterOfChannelCategory.handle(channelCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<ChannelCategory> channelCategories) {
    __db.beginTransaction();
    try {
      // The superclass clears the table and then inserts the list; running both inside this outer
      // transaction means a failure in the insert rolls back the clear as well.
      super.updateAll(channelCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // The statement is acquired before the transaction and released after it ends in the finally
    // block, so it is returned even when the delete throws.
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
  public List<ChannelCategory> getAll() {
    final String _sql = "SELECT * FROM channel_categories";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name, so the method throws if the result lacks any of the four,
      // whatever the column order.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      // getCount presizes the list; an empty table yields an empty list, never null.
      final List<ChannelCategory> _result = new ArrayList<ChannelCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelCategory _item;
        _item = new ChannelCategory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocked);
        _tmpLocked = _tmp != 0;
        _item.setLocked(_tmpLocked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release returns the query to Room's pool for reuse, and doing it in finally covers the
      // throw paths too.
      _statement.release();
    }
  }

  @Override
  public List<ChannelCategory> getAllWithLockStatus() {
    // The LEFT JOIN keeps every category even without a row in locked_channel_categories, in which
    // case locked is NULL; a category with several matching lock rows appears once per match. Only
    // locked comes from the joined table, so the table's own locked column is ignored here.
    final String _sql = "SELECT channel_categories.id as id, channel_categories.category_id as category_id, channel_categories.name as name, locked_channel_categories.locked as locked FROM channel_categories LEFT JOIN locked_channel_categories ON channel_categories.category_id = locked_channel_categories.category_id;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final List<ChannelCategory> _result = new ArrayList<ChannelCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChannelCategory _item;
        _item = new ChannelCategory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final boolean _tmpLocked;
        final int _tmp;
        // Reads the joined lock flag; for categories without a lock row this column is NULL.
        _tmp = _cursor.getInt(_cursorIndexOfLocked);
        _tmpLocked = _tmp != 0;
        _item.setLocked(_tmpLocked);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelCategory getOne(final int id) {
    // Looks up by primary id and returns null when no row matches, so callers must handle a
    // missing category.
    final String _sql = "SELECT * FROM channel_categories WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final ChannelCategory _result;
      // moveToFirst is false on an empty result, which selects the null branch.
      if(_cursor.moveToFirst()) {
        _result = new ChannelCategory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final boolean _tmpLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocked);
        _tmpLocked = _tmp != 0;
        _result.setLocked(_tmpLocked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChannelCategory getOneByCategoryId(final int categoryId) {
    // Matches on category_id rather than id; with no ORDER BY, which row comes back when several
    // share a category_id is left to SQLite.
    final String _sql = "SELECT * FROM channel_categories WHERE category_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final ChannelCategory _result;
      if(_cursor.moveToFirst()) {
        _result = new ChannelCategory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final boolean _tmpLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocked);
        _tmpLocked = _tmp != 0;
        _result.setLocked(_tmpLocked);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
