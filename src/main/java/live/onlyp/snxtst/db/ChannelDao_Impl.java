/*
 * Stores and loads Channel objects in the channels table of a Room database. The constructor
 * builds an insert adapter, a delete adapter, an update adapter and one shared clear-table
 * statement. Each adapter binds Channel fields to positional parameters in the order its SQL names
 * the columns. Every write method wraps its adapter or statement in a transaction that is ended in
 * a finally block, so a thrown error rolls the write back. The three readers run a SELECT, find
 * each column index by name once, and copy every cursor row into a new Channel, turning
 * millisecond timestamps into Date and an integer flag into boolean.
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
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl extends ChannelDao {
  // Database shared by all adapters and queries below; every transaction and cursor in this class
  // is opened through it.
  private final RoomDatabase __db;

  // Writes one or many Channels with INSERT OR REPLACE; built once in the constructor and reused
  // by both insert methods.
  private final EntityInsertionAdapter<Channel> __insertionAdapterOfChannel;

  // Deletes by primary key only, so every Channel field except id is ignored when deleting.
  private final EntityDeletionOrUpdateAdapter<Channel> __deletionAdapterOfChannel;

  // Rewrites every column of the row whose id equals the Channel's id.
  private final EntityDeletionOrUpdateAdapter<Channel> __updateAdapterOfChannel;

  // Reusable DELETE of the whole table; callers must acquire it before use and release it
  // afterwards so it can be shared again.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a Channel whose id is still 0 does not
        // store 0 as its key. OR REPLACE deletes any existing row that clashes on a unique or
        // primary key and writes this one in its place, instead of failing.
        return "INSERT OR REPLACE INTO `channels`(`id`,`num`,`name`,`stream_id`,`logo_url`,`epg_id`,`category_id`,`current_program_title`,`current_program_description`,`current_program_start`,`current_program_stop`,`favorite`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Parameter indexes 1 to 12 must follow the column order in createQuery; changing one side
        // alone stores values in the wrong columns. Example: a Channel with id 0 and num 5 binds 0
        // here, which nullif turns into NULL, then 5 at index 2.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNum());
        // A null string is bound with bindNull because bindString rejects a null value; the same
        // check repeats for logo URL, EPG id, title and description.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getStreamId());
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEpgId());
        }
        stmt.bindLong(7, value.getCategoryId());
        if (value.getCurrentProgramTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurrentProgramTitle());
        }
        if (value.getCurrentProgramDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurrentProgramDescription());
        }
        final Long _tmp;
        // Dates are stored as epoch milliseconds through Converters: a null Date is bound as NULL,
        // and a start 60000 ms after the epoch is bound as 60000.
        _tmp = Converters.dateToTimestamp(value.getCurrentProgramStart());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getCurrentProgramStop());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        final int _tmp_2;
        // The boolean is stored as 1 or 0, which the readers turn back into a boolean with a != 0
        // test.
        _tmp_2 = value.isFavorite() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
      }
    };
    this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // A Channel whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `channels` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement and undo its changes. The id
        // is both set and used in the WHERE with the same value, so this update can never move a
        // row to a different id; zero matched rows is not an error.
        return "UPDATE OR ABORT `channels` SET `id` = ?,`num` = ?,`name` = ?,`stream_id` = ?,`logo_url` = ?,`epg_id` = ?,`category_id` = ?,`current_program_title` = ?,`current_program_description` = ?,`current_program_start` = ?,`current_program_stop` = ?,`favorite` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Indexes 1 to 12 mirror the insert binding exactly, including the null checks and the
        // Date and boolean conversions.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNum());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getStreamId());
        if (value.getLogoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLogoUrl());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEpgId());
        }
        stmt.bindLong(7, value.getCategoryId());
        if (value.getCurrentProgramTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCurrentProgramTitle());
        }
        if (value.getCurrentProgramDescription() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCurrentProgramDescription());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getCurrentProgramStart());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getCurrentProgramStop());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isFavorite() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // Same value as index 1, so the WHERE selects the very row being rewritten.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of channels is removed.
        final String _query = "DELETE FROM channels";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Channel channel) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back; the other write methods follow the same pattern.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannel.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<Channel> channels) {
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure on any element rolls back every
      // element of the list; an empty list writes nothing.
      __insertionAdapterOfChannel.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Channel channel) {
    __db.beginTransaction();
    try {
      // handle binds the Channel's id and runs the DELETE; the affected-row count it returns is
      // dropped.
      __deletionAdapterOfChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Channel channel) {
    __db.beginTransaction();
    try {
      // Same flow as delete but with the UPDATE statement; a Channel with no matching row changes
      // nothing.
      __updateAdapterOfChannel.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Channel> channels) {
    __db.beginTransaction();
    try {
      // Runs ChannelDao's own updateAll; the DAO calls it makes open transactions nested inside
      // this one, so they commit or roll back as one unit.
      super.updateAll(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // Acquired before the transaction and released last, after endTransaction, so the statement
    // goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // The number of removed rows is not used; an already empty table simply removes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<Channel> getAll() {
    // No ORDER BY, so list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM channels";
    // Zero bound arguments; the pooled query object is handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by name once before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing from the result.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo_url");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCurrentProgramTitle = _cursor.getColumnIndexOrThrow("current_program_title");
      final int _cursorIndexOfCurrentProgramDescription = _cursor.getColumnIndexOrThrow("current_program_description");
      final int _cursorIndexOfCurrentProgramStart = _cursor.getColumnIndexOrThrow("current_program_start");
      final int _cursorIndexOfCurrentProgramStop = _cursor.getColumnIndexOrThrow("current_program_stop");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      // getCount sizes the list up front; an empty table yields an empty list, never null.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        // getString returns null for a NULL column, so nullable text passes straight to the
        // setter.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _item.setStreamId(_tmpStreamId);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.setLogoUrl(_tmpLogoUrl);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        _item.setEpgId(_tmpEpgId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCurrentProgramTitle;
        _tmpCurrentProgramTitle = _cursor.getString(_cursorIndexOfCurrentProgramTitle);
        _item.setCurrentProgramTitle(_tmpCurrentProgramTitle);
        final String _tmpCurrentProgramDescription;
        _tmpCurrentProgramDescription = _cursor.getString(_cursorIndexOfCurrentProgramDescription);
        _item.setCurrentProgramDescription(_tmpCurrentProgramDescription);
        final Date _tmpCurrentProgramStart;
        final Long _tmp;
        // isNull is checked first because getLong reads NULL as 0, which would turn a missing time
        // into the epoch. Example: NULL gives a null Date, while 60000 gives a Date 60000 ms after
        // the epoch.
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCurrentProgramStart);
        }
        _tmpCurrentProgramStart = Converters.fromTimestamp(_tmp);
        _item.setCurrentProgramStart(_tmpCurrentProgramStart);
        final Date _tmpCurrentProgramStop;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStop)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCurrentProgramStop);
        }
        _tmpCurrentProgramStop = Converters.fromTimestamp(_tmp_1);
        _item.setCurrentProgramStop(_tmpCurrentProgramStop);
        final boolean _tmpFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
        // Any nonzero value counts as favorite: 1 or 2 gives true, 0 gives false.
        _tmpFavorite = _tmp_2 != 0;
        _item.setFavorite(_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor close and query release run even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Channel> getFavorites() {
    // INNER JOIN keeps only channels whose stream_id appears in favorite_channels, and favorite is
    // taken from that table rather than from channels. A stream_id with two rows in
    // favorite_channels returns its channel twice. Each column is aliased to its channels name so
    // the lookups below find it.
    final String _sql = "SELECT channels.id as id, channels.num as num, channels.category_id as category_id, channels.name as name, channels.stream_id as stream_id, channels.logo_url as logo_url, channels.epg_id as epg_id, channels.current_program_title as current_program_title, channels.current_program_description as current_program_description, channels.current_program_start as current_program_start, channels.current_program_stop as current_program_stop, favorite_channels.favorite as favorite FROM channels INNER JOIN favorite_channels ON channels.stream_id = favorite_channels.stream_id;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns come back in a different order than in getAll, with category_id third, which is
      // harmless because every index is found by name.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo_url");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfCurrentProgramTitle = _cursor.getColumnIndexOrThrow("current_program_title");
      final int _cursorIndexOfCurrentProgramDescription = _cursor.getColumnIndexOrThrow("current_program_description");
      final int _cursorIndexOfCurrentProgramStart = _cursor.getColumnIndexOrThrow("current_program_start");
      final int _cursorIndexOfCurrentProgramStop = _cursor.getColumnIndexOrThrow("current_program_stop");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _item.setStreamId(_tmpStreamId);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.setLogoUrl(_tmpLogoUrl);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        _item.setEpgId(_tmpEpgId);
        final String _tmpCurrentProgramTitle;
        _tmpCurrentProgramTitle = _cursor.getString(_cursorIndexOfCurrentProgramTitle);
        _item.setCurrentProgramTitle(_tmpCurrentProgramTitle);
        final String _tmpCurrentProgramDescription;
        _tmpCurrentProgramDescription = _cursor.getString(_cursorIndexOfCurrentProgramDescription);
        _item.setCurrentProgramDescription(_tmpCurrentProgramDescription);
        final Date _tmpCurrentProgramStart;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCurrentProgramStart);
        }
        _tmpCurrentProgramStart = Converters.fromTimestamp(_tmp);
        _item.setCurrentProgramStart(_tmpCurrentProgramStart);
        final Date _tmpCurrentProgramStop;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStop)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCurrentProgramStop);
        }
        _tmpCurrentProgramStop = Converters.fromTimestamp(_tmp_1);
        _item.setCurrentProgramStop(_tmpCurrentProgramStop);
        final boolean _tmpFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
        // The flag comes from favorite_channels here, so a joined row whose favorite is 0 still
        // yields false.
        _tmpFavorite = _tmp_2 != 0;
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
  public List<Channel> getFromCategory(final int categoryId) {
    // LEFT JOIN keeps every channel of the category; a channel with no matching favorite_channels
    // row gets NULL in the favorite column.
    final String _sql = "SELECT channels.id as id, channels.num as num, channels.category_id as category_id, channels.name as name, channels.stream_id as stream_id, channels.logo_url as logo_url, channels.epg_id as epg_id, channels.current_program_title as current_program_title, channels.current_program_description as current_program_description, channels.current_program_start as current_program_start, channels.current_program_stop as current_program_stop, favorite_channels.favorite as favorite FROM channels LEFT JOIN favorite_channels ON channels.stream_id = favorite_channels.stream_id WHERE category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds categoryId to the single placeholder, matching the argument count of 1 given to
    // acquire.
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logo_url");
      final int _cursorIndexOfEpgId = _cursor.getColumnIndexOrThrow("epg_id");
      final int _cursorIndexOfCurrentProgramTitle = _cursor.getColumnIndexOrThrow("current_program_title");
      final int _cursorIndexOfCurrentProgramDescription = _cursor.getColumnIndexOrThrow("current_program_description");
      final int _cursorIndexOfCurrentProgramStart = _cursor.getColumnIndexOrThrow("current_program_start");
      final int _cursorIndexOfCurrentProgramStop = _cursor.getColumnIndexOrThrow("current_program_stop");
      final int _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("favorite");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpStreamId;
        _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
        _item.setStreamId(_tmpStreamId);
        final String _tmpLogoUrl;
        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.setLogoUrl(_tmpLogoUrl);
        final String _tmpEpgId;
        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
        _item.setEpgId(_tmpEpgId);
        final String _tmpCurrentProgramTitle;
        _tmpCurrentProgramTitle = _cursor.getString(_cursorIndexOfCurrentProgramTitle);
        _item.setCurrentProgramTitle(_tmpCurrentProgramTitle);
        final String _tmpCurrentProgramDescription;
        _tmpCurrentProgramDescription = _cursor.getString(_cursorIndexOfCurrentProgramDescription);
        _item.setCurrentProgramDescription(_tmpCurrentProgramDescription);
        final Date _tmpCurrentProgramStart;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCurrentProgramStart);
        }
        _tmpCurrentProgramStart = Converters.fromTimestamp(_tmp);
        _item.setCurrentProgramStart(_tmpCurrentProgramStart);
        final Date _tmpCurrentProgramStop;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrentProgramStop)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCurrentProgramStop);
        }
        _tmpCurrentProgramStop = Converters.fromTimestamp(_tmp_1);
        _item.setCurrentProgramStop(_tmpCurrentProgramStop);
        final boolean _tmpFavorite;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
        // A non-favorite channel has NULL here; getInt reads that as 0, so it becomes false
        // without needing the isNull check used for the timestamps.
        _tmpFavorite = _tmp_2 != 0;
        _item.setFavorite(_tmpFavorite);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Released whether the loop finishes or throws, as in getAll.
      _cursor.close();
      _statement.release();
    }
  }
}
