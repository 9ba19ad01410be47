/*
 * Saves, removes and reads category lock flags in the locked_channel_categories table through a
 * RoomDatabase, where each row holds a category id and a locked flag. The constructor prepares an
 * insert-or-replace, a delete by category id and an update by category id, and each write method
 * runs its statement inside its own transaction, so an exception rolls it back. getAll and getOne
 * rebuild LockedChannelCategory objects, reading the stored integer flag back as a boolean.
 */
package live.onlyp.snxtst.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LockedChannelCategoryDao_Impl extends LockedChannelCategoryDao {
  private final RoomDatabase __db;

  // Shared by every insert call; its OR REPLACE clause makes insert overwrite an existing category
  // row.
  private final EntityInsertionAdapter __insertionAdapterOfLockedChannelCategory;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLockedChannelCategory;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfLockedChannelCategory;

  public LockedChannelCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLockedChannelCategory = new EntityInsertionAdapter<LockedChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // Inserting a category id that is already stored replaces that row's locked value instead
        // of failing, so insert also serves to change a lock.
        return "INSERT OR REPLACE INTO `locked_channel_categories`(`category_id`,`locked`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedChannelCategory value) {
        stmt.bindLong(1, value.getCategoryId());
        final int _tmp;
        // The flag is written as 1 for locked and 0 for unlocked.
        _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__deletionAdapterOfLockedChannelCategory = new EntityDeletionOrUpdateAdapter<LockedChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // Only the category id is bound, so the object's locked flag is ignored; an id with no row
        // deletes nothing.
        return "DELETE FROM `locked_channel_categories` WHERE `category_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedChannelCategory value) {
        stmt.bindLong(1, value.getCategoryId());
      }
    };
    this.__updateAdapterOfLockedChannelCategory = new EntityDeletionOrUpdateAdapter<LockedChannelCategory>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 and 3 are both the object's own category id, so the key never changes and
        // the update only rewrites locked; an id with no stored row changes nothing.
        return "UPDATE OR ABORT `locked_channel_categories` SET `category_id` = ?,`locked` = ? WHERE `category_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LockedChannelCategory value) {
        stmt.bindLong(1, value.getCategoryId());
        final int _tmp;
        _tmp = value.isLocked() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getCategoryId());
      }
    };
  }

  @Override
  public void insert(final LockedChannelCategory category) {
    __db.beginTransaction();
    try {
      // A throw from the adapter skips setTransactionSuccessful, so endTransaction rolls the
      // insert back.
      __insertionAdapterOfLockedChannelCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LockedChannelCategory category) {
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so removing a missing category
      // ends silently.
      __deletionAdapterOfLockedChannelCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LockedChannelCategory category) {
    __db.beginTransaction();
    try {
      // The count of changed rows is dropped, so nothing reports an update that matched no stored
      // category.
      __updateAdapterOfLockedChannelCategory.handle(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LockedChannelCategory> getAll() {
    final String _sql = "SELECT * FROM locked_channel_categories";
    // Pooled query with no arguments; the finally block closes the cursor and releases it even if
    // mapping a row throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow throws if a
      // column is absent from the result.
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<LockedChannelCategory> _result = new ArrayList<LockedChannelCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LockedChannelCategory _item;
        _item = new LockedChannelCategory();
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final boolean _tmpLocked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLocked);
        // Any non-zero value reads as locked, so a stored 1 gives true and 0 gives false.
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
  public LockedChannelCategory getOne(final int id) {
    // LIMIT 1 stops at the first row for this category id.
    final String _sql = "SELECT * FROM locked_channel_categories WHERE category_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final LockedChannelCategory _result;
      // No matching row returns null, which callers must handle before reading the flag.
      if(_cursor.moveToFirst()) {
        _result = new LockedChannelCategory();
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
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
