/*
 * Room data access for the movies table. The constructor builds three row adapters and one shared
 * delete-all statement once, and every call reuses them. Reads build a RoomSQLiteQuery and bind
 * its arguments in placeholder order before the shared mapper runs. __bindColumns keeps the INSERT
 * and UPDATE column bindings identical.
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

/**
 * Reads and writes the movies table. Every write runs inside a transaction on __db; every read
 * maps its rows through __query, which closes the cursor and releases the query.
 */
public final class MovieDao_Impl extends MovieDao {
  /**
   * The database on which every adapter, statement and query of this class runs.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Movie> __insertionAdapterOfMovie;

  /**
   * Deletes by id alone; rows are matched on nothing else.
   */
  private final EntityDeletionOrUpdateAdapter<Movie> __deletionAdapterOfMovie;

  /**
   * OR ABORT makes a constraint conflict fail the statement and throw, so the surrounding
   * transaction is not marked successful.
   */
  private final EntityDeletionOrUpdateAdapter<Movie> __updateAdapterOfMovie;

  /**
   * One compiled statement, borrowed with acquire and returned with release on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public MovieDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovie = new EntityInsertionAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is written as NULL so SQLite assigns the key; OR REPLACE overwrites a row
        // that already holds the id.
        return "INSERT OR REPLACE INTO `movies`(`id`,`num`,`name`,`stream_id`,`category_id`,`container_extension`,`cover`,`rating`,`added`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        __bindColumns(stmt, value);
      }
    };
    this.__deletionAdapterOfMovie = new EntityDeletionOrUpdateAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `movies` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        // Only the key is bound, so the other fields of the passed movie have no effect.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMovie = new EntityDeletionOrUpdateAdapter<Movie>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `movies` SET `id` = ?,`num` = ?,`name` = ?,`stream_id` = ?,`category_id` = ?,`container_extension` = ?,`cover` = ?,`rating` = ?,`added` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Movie value) {
        __bindColumns(stmt, value);
        // Position 10 feeds WHERE id; with the same id at position 1, the row keeps its key. A
        // movie with id 0 matches no stored row, since this class's insert turns id 0 into a new
        // key, so its update changes nothing.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM movies";
        return _query;
      }
    };
  }

  // Positions 1 to 9 follow the column order of the INSERT and of the UPDATE's SET list.
  private static void __bindColumns(SupportSQLiteStatement stmt, Movie value) {
    // An id of 0 here becomes NULL in the INSERT through nullif but stays 0 in the UPDATE.
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getNum());
    if (value.getName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getName());
    }
    stmt.bindLong(4, value.getStreamId());
    stmt.bindLong(5, value.getCategoryId());
    if (value.getContainerExtension() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getContainerExtension());
    }
    if (value.getCover() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getCover());
    }
    // The float rating is widened to double for binding.
    stmt.bindDouble(8, value.getRating());
    final Long _tmp = Converters.dateToTimestamp(value.getAdded());
    // A null from the converter is bound as NULL, so the column stays empty.
    if (_tmp == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindLong(9, _tmp);
    }
  }

  @Override
  public void insert(final Movie movie) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMovie.insert(movie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<Movie> movies) {
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction: an error on any row rolls back every row of
      // this call.
      __insertionAdapterOfMovie.insert(movies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Movie movie) {
    __db.beginTransaction();
    try {
      // The count of deleted rows is dropped; a movie whose id is not stored deletes nothing and
      // raises no error.
      __deletionAdapterOfMovie.handle(movie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Movie movie) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMovie.handle(movie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Movie> movies) {
    __db.beginTransaction();
    try {
      // The parent's clear-then-insert commits as one step, so a failed insert keeps the old rows.
      super.updateAll(movies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // Acquired before the transaction and released in finally only after it ends, so the statement
    // returns to the pool even when the delete throws.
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
  public List<Movie> getAll() {
    // Highest num first; e.g. nums 12, 5 and 9 come back as 12, 9, 5.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM movies ORDER BY num DESC", 0));
  }

  @Override
  public List<Movie> getLasts(final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies ORDER BY num DESC LIMIT ?", 1);
    // A limit of 0 yields an empty list; SQLite treats a negative limit as no limit.
    _statement.bindLong(1, limit);
    return __query(_statement);
  }

  @Override
  public List<Movie> getLasts(final int limit, final int categoryId) {
    // The second argument is a category id: the newest movies of that category only.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies WHERE category_id = ? ORDER BY num DESC LIMIT ?", 2);
    // Bound in placeholder order, category first and then limit; swapping them would filter by the
    // limit value.
    _statement.bindLong(1, categoryId);
    _statement.bindLong(2, limit);
    return __query(_statement);
  }

  @Override
  public Movie getOne(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    final List<Movie> _result = __query(_statement);
    // Null, not an exception, when no row has this id.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public Movie getOneByNum(final int num) {
    // Nothing here makes num unique; with duplicates, LIMIT 1 without ORDER BY returns whichever
    // row SQLite reads first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies WHERE num = ? LIMIT 1", 1);
    _statement.bindLong(1, num);
    final List<Movie> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Movie> getFromCategory(final int categoryId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies WHERE category_id = ? ORDER BY num DESC", 1);
    _statement.bindLong(1, categoryId);
    return __query(_statement);
  }

  @Override
  public List<Movie> search(final String query) {
    // A substring of the name, as SeriesDao_Impl.search matches it; a null query matches nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM movies WHERE name LIKE '%' || ? || '%' ORDER BY num DESC", 1);
    if (query == null) {
      _statement.bindNull(1);
    } else {
      // The text is not escaped, so % and _ in it act as wildcards, and SQLite's LIKE ignores case
      // only for ASCII letters.
      _statement.bindString(1, query);
    }
    return __query(_statement);
  }

  private List<Movie> __query(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once per query; a missing column throws before any row is
      // read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStreamId = _cursor.getColumnIndexOrThrow("stream_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfContainerExtension = _cursor.getColumnIndexOrThrow("container_extension");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfAdded = _cursor.getColumnIndexOrThrow("added");
      // Capacity is sized from the row count so the list does not grow while filling.
      final List<Movie> _result = new ArrayList<Movie>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext both advances and ends the loop
      // after the last row.
      while(_cursor.moveToNext()) {
        final Movie _item = new Movie();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setNum(_cursor.getInt(_cursorIndexOfNum));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setStreamId(_cursor.getInt(_cursorIndexOfStreamId));
        _item.setCategoryId(_cursor.getInt(_cursorIndexOfCategoryId));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setCover(_cursor.getString(_cursorIndexOfCover));
        _item.setRating(_cursor.getFloat(_cursorIndexOfRating));
        // NULL is checked first so a missing date stays null instead of becoming the epoch.
        final Long _tmp = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getLong(_cursorIndexOfAdded);
        _item.setAdded(Converters.fromTimestamp(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally also covers the error path; the released query must not
      // be used again by the caller.
      _cursor.close();
      _statement.release();
    }
  }
}
