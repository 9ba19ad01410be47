/*
 * Stores and reads programme rows in the epg_programs table through a RoomDatabase, turning start
 * and stop Dates into numbers with Converters on the way in and back into Dates on the way out.
 * The constructor builds three reusable statements: an insert, an update keyed by id, and a delete
 * of every row. Each write method runs its statement between beginTransaction and endTransaction,
 * so an exception skips setTransactionSuccessful and the change is rolled back. The two queries
 * map cursor rows into new EpgProgram objects the same way, and getCurrent finds the programme on
 * a channel whose time range covers a given instant.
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
public final class EpgProgramDao_Impl extends EpgProgramDao {
  private final RoomDatabase __db;

  // Built once in the constructor and shared by insert and insertMultiple.
  private final EntityInsertionAdapter __insertionAdapterOfEpgProgram;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfEpgProgram;

  // Single DELETE statement that nukeTable borrows with acquire and must hand back with release so
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public EpgProgramDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpgProgram = new EntityInsertionAdapter<EpgProgram>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an object still holding the default id is not
        // written with key 0; with an integer primary key SQLite then picks the key itself. OR
        // REPLACE makes a row whose key is already stored overwrite the old row instead of
        // failing.
        return "INSERT OR REPLACE INTO `epg_programs`(`id`,`channel_id`,`title`,`description`,`start`,`stop`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpgProgram value) {
        stmt.bindLong(1, value.getId());
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // A null Date, or a null result from Converters.dateToTimestamp, is bound as SQL NULL
        // rather than as a number.
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getStart());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getStop());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
      }
    };
    this.__updateAdapterOfEpgProgram = new EntityDeletionOrUpdateAdapter<EpgProgram>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause takes the object's own id, bound a second time as parameter 7, so rows
        // are matched by id and the id column keeps its value. OR ABORT makes a constraint
        // violation abort this statement.
        return "UPDATE OR ABORT `epg_programs` SET `id` = ?,`channel_id` = ?,`title` = ?,`description` = ?,`start` = ?,`stop` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpgProgram value) {
        stmt.bindLong(1, value.getId());
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getStart());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getStop());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM epg_programs";
        return _query;
      }
    };
  }

  @Override
  public void insert(final EpgProgram epgProgram) {
    // If the adapter throws, setTransactionSuccessful is never reached and endTransaction rolls
    // the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpgProgram.insert(epgProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<EpgProgram> epgPrograms) {
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure part-way through leaves none of
      // its rows stored; an empty list writes nothing.
      __insertionAdapterOfEpgProgram.insert(epgPrograms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final EpgProgram epgProgram) {
    __db.beginTransaction();
    try {
      // handle returns how many rows changed, and that count is discarded here, so updating an id
      // that is not stored ends quietly with no change.
      __updateAdapterOfEpgProgram.handle(epgProgram);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<EpgProgram> epgPrograms) {
    __db.beginTransaction();
    try {
      // Whatever the base implementation writes shares this outer transaction, so if it throws,
      // every change it made is rolled back together.
      super.updateAll(epgPrograms);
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
      // Released in finally, after the transaction ends, so the shared statement is returned even
      // when the delete throws.
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<EpgProgram> getAll() {
    final String _sql = "SELECT * FROM epg_programs";
    // Pooled query object with zero bound arguments; the finally block releases it after closing
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are found once, before the loop; getColumnIndexOrThrow throws if the
      // result has no such column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfStop = _cursor.getColumnIndexOrThrow("stop");
      // Sized to the row count, so an empty table returns an empty list, never null.
      final List<EpgProgram> _result = new ArrayList<EpgProgram>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EpgProgram _item;
        _item = new EpgProgram();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _item.setChannelId(_tmpChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final Date _tmpStart;
        final Long _tmp;
        // A cursor cannot return NULL through getLong, so isNull is checked first; that keeps a
        // missing time as a null Date instead of turning it into a number.
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStart);
        }
        _tmpStart = Converters.fromTimestamp(_tmp);
        _item.setStart(_tmpStart);
        final Date _tmpStop;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStop)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStop);
        }
        _tmpStop = Converters.fromTimestamp(_tmp_1);
        _item.setStop(_tmpStop);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EpgProgram getCurrent(final String channelId, final long date) {
    // The range is half-open: a row with start 100 and stop 200 matches date 100 and date 199 but
    // not 200, so when one programme ends as the next begins, only the later one matches at that
    // instant. date must use the same unit that Converters.dateToTimestamp stores. If ranges
    // overlap, the query does not decide which matching row LIMIT 1 keeps.
    final String _sql = "SELECT * FROM epg_programs WHERE channel_id = ? AND start <= ? AND stop > ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null channelId is bound as NULL, and channel_id = NULL is never true in SQL, so the call
    // then returns null.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    _argIndex = 2;
    // The same instant is bound twice, once for the start bound and once for the stop bound.
    _statement.bindLong(_argIndex, date);
    _argIndex = 3;
    _statement.bindLong(_argIndex, date);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
      final int _cursorIndexOfStop = _cursor.getColumnIndexOrThrow("stop");
      final EpgProgram _result;
      // Only the first row is read; when nothing matches, the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new EpgProgram();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpChannelId;
        _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        _result.setChannelId(_tmpChannelId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final Date _tmpStart;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfStart)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStart);
        }
        _tmpStart = Converters.fromTimestamp(_tmp);
        _result.setStart(_tmpStart);
        final Date _tmpStop;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfStop)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfStop);
        }
        _tmpStop = Converters.fromTimestamp(_tmp_1);
        _result.setStop(_tmpStop);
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
