/*
 * Maps Series objects to rows of the series table and back, through the one RoomDatabase passed to
 * the constructor. The constructor builds three statement adapters and one shared statement once.
 * The write methods reuse them between beginTransaction and endTransaction, so a thrown exception
 * leaves the table as it was. The read methods run a SELECT, look up each column index by name,
 * copy each row field by field into a new Series, and close the cursor and release the pooled
 * query in a finally block. The column order in the INSERT and UPDATE strings must match the bind
 * positions, and lastModified passes through Converters in both directions.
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

/**
 * Concrete SeriesDao that keeps no state besides the database and the statement helpers built in
 * the constructor, so every row lives in the database rather than in this object.
 */
public final class SeriesDao_Impl extends SeriesDao {
  /**
   * Database that every query and transaction here runs against; the adapters below are built on
   * this same instance, so a transaction begun on it covers their statements.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and its bind code, shared by insert and insertMultiple.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSeries;

  /**
   * Holds the DELETE keyed on id; only the id of the Series passed in affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSeries;

  /**
   * Holds the UPDATE OR ABORT used by update, matching the row by id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSeries;

  /**
   * DELETE with no parameters, handed out by acquire and returned by release in nukeTable so the
   * compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  /**
   * Each helper is created once here; the SQL text is fixed in createQuery, and the bind code must
   * agree with it position by position, counting from 1.
   */
  public SeriesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter reuses its statement between calls; inserting one Series or a list runs this
    // same bind once per object.
    this.__insertionAdapterOfSeries = new EntityInsertionAdapter<Series>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a Series whose id was never set is not
        // stored under 0; if id is the table's integer primary key, SQLite then picks a new value.
        // OR REPLACE makes a row that clashes with an existing row on a unique or primary key
        // replace it instead of failing, so inserting a Series with an id already present
        // overwrites that row.
        return "INSERT OR REPLACE INTO `series`(`id`,`num`,`name`,`series_id`,`category_id`,`cover`,`plot`,`cast`,`director`,`genre`,`release_date`,`last_modified`,`rating`,`backdrop`,`trailer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Series value) {
        // Positions 1 to 15 follow the column list in createQuery; reordering one side alone would
        // write values into the wrong columns. id, num, seriesId and categoryId go through
        // bindLong and are never bound as NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNum());
        // Each text field takes bindNull when its getter gives null, so a missing value is stored
        // as SQL NULL instead of a string.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getSeriesId());
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCover() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCover());
        }
        if (value.getPlot() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlot());
        }
        if (value.getCast() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCast());
        }
        if (value.getDirector() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDirector());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGenre());
        }
        if (value.getReleaseDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReleaseDate());
        }
        final Long _tmp;
        // The Date becomes a Long through Converters; a null result is stored as NULL in
        // last_modified, which the isNull check in the queries turns back into null.
        _tmp = Converters.dateToTimestamp(value.getLastModified());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        // rating is written with bindDouble but read back with getFloat, so a value returns with
        // float precision.
        stmt.bindDouble(13, value.getRating());
        if (value.getBackdrop() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBackdrop());
        }
        if (value.getTrailer() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTrailer());
        }
      }
    };
    // Only the id is bound, so an object carrying just the right id is enough to remove its row; a
    // Series whose id matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfSeries = new EntityDeletionOrUpdateAdapter<Series>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `series` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Series value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSeries = new EntityDeletionOrUpdateAdapter<Series>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint failure and undoes its own changes;
        // the exception then reaches update, whose transaction ends without being marked
        // successful and is rolled back. A Series whose id has no row changes nothing and raises
        // no error.
        return "UPDATE OR ABORT `series` SET `id` = ?,`num` = ?,`name` = ?,`series_id` = ?,`category_id` = ?,`cover` = ?,`plot` = ?,`cast` = ?,`director` = ?,`genre` = ?,`release_date` = ?,`last_modified` = ?,`rating` = ?,`backdrop` = ?,`trailer` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Series value) {
        // Positions 1 to 15 repeat the insert bindings, so a column added or moved must be changed
        // in both adapters to keep them aligned.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNum());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getSeriesId());
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCover() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCover());
        }
        if (value.getPlot() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlot());
        }
        if (value.getCast() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCast());
        }
        if (value.getDirector() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDirector());
        }
        if (value.getGenre() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGenre());
        }
        if (value.getReleaseDate() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getReleaseDate());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getLastModified());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
        stmt.bindDouble(13, value.getRating());
        if (value.getBackdrop() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBackdrop());
        }
        if (value.getTrailer() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTrailer());
        }
        // Position 16 feeds the WHERE clause; since position 1 binds the same id, this update
        // never changes a row's key.
        stmt.bindLong(16, value.getId());
      }
    };
    // DELETE without a WHERE clause removes every row of series; the statement is compiled once
    // and shared across calls.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM series";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Series series) {
    // The insert counts only if setTransactionSuccessful is reached; if the adapter throws,
    // endTransaction in the finally block rolls the transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeries.insert(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<Series> series) {
    // All elements go in within one transaction, so one failing element undoes every row already
    // written from the list. Two elements with the same non-zero id end with the later one, since
    // each insert replaces the earlier row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSeries.insert(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Series series) {
    // Same begin, mark, end pattern as insert, so the delete is kept only when handle returns
    // normally.
    __db.beginTransaction();
    try {
      __deletionAdapterOfSeries.handle(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Series series) {
    // Even a single statement is wrapped, so that work counts only after setTransactionSuccessful
    // and endTransaction in finally closes the transaction on every path.
    __db.beginTransaction();
    try {
      __updateAdapterOfSeries.handle(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAll(final List<Series> newSeries) {
    __db.beginTransaction();
    try {
      // super.updateAll is the base class's own implementation; running it between
      // beginTransaction and endTransaction makes its writes commit together or not at all.
      // Android SQLite transactions nest, so if it calls insert, delete or update on this object,
      // their inner transactions join this outer one and nothing is kept until this one is marked
      // successful.
      super.updateAll(newSeries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    // The shared statement is acquired before the transaction starts and released after it ends,
    // inside finally, so it is handed back even when the delete throws and a later call can reuse
    // it.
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
  public List<Series> getAll() {
    // Returns every row, highest num first; rows that share a num come back in no order the query
    // fixes, and an empty table gives an empty list, never null.
    final String _sql = "SELECT * FROM series ORDER BY num DESC";
    // acquire takes a pooled query object sized for zero arguments; the release in finally hands
    // it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are resolved by name once before the loop rather than per row;
      // getColumnIndexOrThrow throws if a column is absent from the result, for example when the
      // table and this mapping disagree.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      // getCount presizes the list to the number of rows, so adding them needs no regrowth.
      final List<Series> _result = new ArrayList<Series>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while(_cursor.moveToNext()) {
        final Series _item;
        _item = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        // getString gives null for a NULL column, and that null passes to the setter unchanged.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _item.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _item.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _item.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _item.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _item.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        // last_modified is tested with isNull first because getLong alone cannot tell a NULL from
        // a stored 0; the boxed Long, null or not, then goes to Converters to become a Date.
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _item.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _item.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _item.setTrailer(_tmpTrailer);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws, so neither stays
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Series getOne(final int id) {
    // Returns the row whose id matches, or null when there is none, so callers must handle a null
    // result.
    final String _sql = "SELECT * FROM series WHERE id = ? LIMIT 1";
    // acquire sizes the argument slots for the single placeholder in the SQL, and the bind index
    // below starts at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final Series _result;
      // moveToFirst returns false on an empty result, which leads to the null return; LIMIT 1
      // leaves at most one row to map.
      if(_cursor.moveToFirst()) {
        _result = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _result.setNum(_tmpNum);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _result.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _result.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _result.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _result.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _result.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _result.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _result.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _result.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _result.setTrailer(_tmpTrailer);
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
  public Series getOneByNum(final int num) {
    // Looks up by num instead of id. With LIMIT 1 and no ORDER BY, if several rows share a num,
    // which of them is returned is not fixed by the query.
    final String _sql = "SELECT * FROM series WHERE num = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, num);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final Series _result;
      // Same mapping as getOne; no matching num yields null instead of an exception.
      if(_cursor.moveToFirst()) {
        _result = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _result.setNum(_tmpNum);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _result.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _result.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _result.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _result.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _result.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _result.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _result.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _result.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _result.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _result.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _result.setTrailer(_tmpTrailer);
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
  public List<Series> search(final String query) {
    // Matches rows whose name contains query anywhere, highest num first: for query "ab" the
    // pattern becomes %ab%, which matches a name such as "Fab". SQLite's default LIKE ignores case
    // for ASCII letters, so "AB" matches too. A % or _ inside query keeps its wildcard meaning
    // because no ESCAPE clause is given. An empty query gives %% and matches every non-null name,
    // while rows whose name is NULL never match.
    final String _sql = "SELECT * FROM series WHERE name LIKE '%' || ? || '%' ORDER BY num DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query is bound as NULL; concatenating with NULL yields NULL and LIKE NULL is never
    // true, so the result is an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      // The list holds only matching rows; with no match it is empty rather than null.
      final List<Series> _result = new ArrayList<Series>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Series _item;
        _item = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _item.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _item.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _item.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _item.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _item.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _item.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _item.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _item.setTrailer(_tmpTrailer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Series> getLasts(final int limit) {
    // The rows come back highest num first, capped at limit. A limit of 0 returns an empty list, and
    // SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM series ORDER BY num DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // limit goes into the LIMIT placeholder, so SQLite applies the cap before any row reaches the
    // cursor.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      // For a positive limit, getCount and so the list size are at most limit.
      final List<Series> _result = new ArrayList<Series>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Series _item;
        _item = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _item.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _item.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _item.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _item.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _item.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _item.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _item.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _item.setTrailer(_tmpTrailer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Series> getFromCategory(final int categoryId) {
    // Returns rows whose category_id equals categoryId exactly, highest num first; a category with
    // no rows gives an empty list.
    final String _sql = "SELECT * FROM series WHERE category_id = ? ORDER BY num DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // categoryId is bound as a number, so it is compared with category_id as an integer.
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNum = _cursor.getColumnIndexOrThrow("num");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("series_id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("cover");
      final int _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("plot");
      final int _cursorIndexOfCast = _cursor.getColumnIndexOrThrow("cast");
      final int _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("director");
      final int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
      final int _cursorIndexOfReleaseDate = _cursor.getColumnIndexOrThrow("release_date");
      final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("last_modified");
      final int _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("rating");
      final int _cursorIndexOfBackdrop = _cursor.getColumnIndexOrThrow("backdrop");
      final int _cursorIndexOfTrailer = _cursor.getColumnIndexOrThrow("trailer");
      final List<Series> _result = new ArrayList<Series>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Series _item;
        _item = new Series();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpNum;
        _tmpNum = _cursor.getInt(_cursorIndexOfNum);
        _item.setNum(_tmpNum);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final int _tmpSeriesId;
        _tmpSeriesId = _cursor.getInt(_cursorIndexOfSeriesId);
        _item.setSeriesId(_tmpSeriesId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpCover;
        _tmpCover = _cursor.getString(_cursorIndexOfCover);
        _item.setCover(_tmpCover);
        final String _tmpPlot;
        _tmpPlot = _cursor.getString(_cursorIndexOfPlot);
        _item.setPlot(_tmpPlot);
        final String _tmpCast;
        _tmpCast = _cursor.getString(_cursorIndexOfCast);
        _item.setCast(_tmpCast);
        final String _tmpDirector;
        _tmpDirector = _cursor.getString(_cursorIndexOfDirector);
        _item.setDirector(_tmpDirector);
        final String _tmpGenre;
        _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        _item.setGenre(_tmpGenre);
        final String _tmpReleaseDate;
        _tmpReleaseDate = _cursor.getString(_cursorIndexOfReleaseDate);
        _item.setReleaseDate(_tmpReleaseDate);
        final Date _tmpLastModified;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _tmpLastModified = Converters.fromTimestamp(_tmp);
        _item.setLastModified(_tmpLastModified);
        final float _tmpRating;
        _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
        _item.setRating(_tmpRating);
        final String _tmpBackdrop;
        _tmpBackdrop = _cursor.getString(_cursorIndexOfBackdrop);
        _item.setBackdrop(_tmpBackdrop);
        final String _tmpTrailer;
        _tmpTrailer = _cursor.getString(_cursorIndexOfTrailer);
        _item.setTrailer(_tmpTrailer);
        // Each row becomes a new Series holding copied values, so the list stays usable after the
        // cursor is closed below.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
