/*
 * Saves, removes and reads favourite-channel flags in the favorite_channels table through a
 * RoomDatabase, where each row holds a stream id and a favourite flag. The constructor prepares an
 * insert-or-replace, a delete by stream id and an update by stream id. Each write runs inside its
 * own transaction, so a thrown exception rolls it back. The two queries rebuild FavoriteChannel
 * objects, reading the flag column back as a boolean.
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
public final class FavoriteChannelDao_Impl extends FavoriteChannelDao {
  private final RoomDatabase __db;

  // Shared by every insert call; its OR REPLACE clause lets insert overwrite an existing row.
  private final EntityInsertionAdapter __insertionAdapterOfFavoriteChannel;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavoriteChannel;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFavoriteChannel;

  public FavoriteChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteChannel = new EntityInsertionAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a stream id that is already stored replaces that row's flag
        // instead of failing, so insert also works as an upsert.
        return "INSERT OR REPLACE INTO `favorite_channels`(`stream_id`,`favorite`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteChannel value) {
        stmt.bindLong(1, value.getStreamId());
        final int _tmp;
        // The boolean is stored as 1 or 0; readers map any non-zero value back to true.
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__deletionAdapterOfFavoriteChannel = new EntityDeletionOrUpdateAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        // Only the stream id from the passed object is used, so its favourite flag does not
        // matter; a stream id with no row deletes nothing.
        return "DELETE FROM `favorite_channels` WHERE `stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteChannel value) {
        stmt.bindLong(1, value.getStreamId());
      }
    };
    this.__updateAdapterOfFavoriteChannel = new EntityDeletionOrUpdateAdapter<FavoriteChannel>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 and 3 both come from getStreamId, so the key stays the same and only the
        // favourite column really changes; a stream id with no row updates nothing.
        return "UPDATE OR ABORT `favorite_channels` SET `stream_id` = ?,`favorite` = ? WHERE `stream_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteChannel value) {
        stmt.bindLong(1, value.getStreamId());
        final int _tmp;
        _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getStreamId());
      }
    };
  }

  @Override
  public void insert(final FavoriteChannel channel) {
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfFavoriteChannel.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FavoriteChannel channel) {
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is ignored, so deleting a missing row ends
      // silently.
      __deletionAdapterOfFavoriteChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FavoriteChannel channel) {
    __db.beginTransaction();
    try {
      // handle's count of changed rows is dropped, so nothing signals an update that matched no
      // row.
      __updateAdapterOfFavoriteChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavoriteChannel> getAll() {
    final String _sql = "SELECT * FROM favorite_channels";
    // Pooled query with no arguments; it is released, and the cursor closed, in the finally block
    // even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      // Sized to the row count; an empty table gives an empty list, never null.
      final List<FavoriteChannel> _result = new ArrayList<FavoriteChannel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteChannel _item;
        _item = new FavoriteChannel();
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _item.setStreamId(_tmpStreamId);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        // Any non-zero stored value counts as a favourite, for example 1 gives true and 0 gives
        // false.
        _tmpFavorite = _tmp != 0;
        _item.setFavorite(_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteChannel getOne(final int id) {
    // LIMIT 1 stops at the first matching row.
    final String _sql = "SELECT * FROM favorite_channels WHERE stream_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final FavoriteChannel _result;
      // Returns null when no row has this stream id, so callers must check for null before using
      // the result.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteChannel();
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _result.setStreamId(_tmpStreamId);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        _result.setFavorite(_tmpFavorite);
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
