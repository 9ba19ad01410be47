/*
 * Implements the Room database for channels, categories, movies, series and program-guide entries.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates nine tables
 * plus room_master_table, and passes it to the configured SQLite open-helper factory. When the
 * database opens, onOpen stores the handle and starts the invalidation tracker, and
 * createInvalidationTracker must list the same nine tables. clearAllTables empties every table in
 * one transaction, then checkpoints and vacuums. Each DAO getter builds its implementation on
 * first call, passing this database, and caches it in a volatile field shared across threads.
 */
package live.onlyp.snxtst.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once while holding the lock on this object;
  // volatile lets the getter's unlocked fast-path read see a fully constructed instance.
  private volatile ChannelCategoryDao _channelCategoryDao;

  private volatile LockedChannelCategoryDao _lockedChannelCategoryDao;

  private volatile ChannelDao _channelDao;

  private volatile FavoriteChannelDao _favoriteChannelDao;

  private volatile MovieCategoryDao _movieCategoryDao;

  private volatile MovieDao _movieDao;

  private volatile SeriesCategoryDao _seriesCategoryDao;

  private volatile SeriesDao _seriesDao;

  private volatile EpgProgramDao _epgProgramDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is given schema version 1. The first hash passed after the delegate must equal
    // the identity hash that createAllTables writes into room_master_table, because RoomOpenHelper
    // compares the stored value with it when opening an existing file and refuses to open if they
    // differ.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table uses an autoincrementing integer id except favorite_channels and
        // locked_channel_categories, which are keyed directly by stream_id and category_id.
        // Columns left nullable here must also be nullable in validateMigration's expectations, or
        // opening after a migration throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `num` INTEGER NOT NULL, `name` TEXT, `stream_id` INTEGER NOT NULL, `logo_url` TEXT, `epg_id` TEXT, `category_id` INTEGER NOT NULL, `current_program_title` TEXT, `current_program_description` TEXT, `current_program_start` INTEGER, `current_program_stop` INTEGER, `favorite` INTEGER NOT NULL)");
        // With stream_id as the primary key, a second row for the same stream violates the key, so
        // each stream holds at most one favorite flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favorite_channels` (`stream_id` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, PRIMARY KEY(`stream_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `channel_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `name` TEXT, `locked` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `locked_channel_categories` (`category_id` INTEGER NOT NULL, `locked` INTEGER NOT NULL, PRIMARY KEY(`category_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `movie_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `movies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `num` INTEGER NOT NULL, `name` TEXT, `stream_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `container_extension` TEXT, `cover` TEXT, `rating` REAL NOT NULL, `added` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `series_categories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `series` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `num` INTEGER NOT NULL, `name` TEXT, `series_id` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `cover` TEXT, `plot` TEXT, `cast` TEXT, `director` TEXT, `genre` TEXT, `release_date` TEXT, `last_modified` INTEGER, `rating` REAL NOT NULL, `backdrop` TEXT, `trailer` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `epg_programs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel_id` TEXT, `title` TEXT, `description` TEXT, `start` INTEGER, `stop` INTEGER)");
        // room_master_table holds one row, at fixed id 42, carrying the schema identity hash;
        // INSERT OR REPLACE overwrites that row instead of adding another if the statement runs
        // again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ea651cef310a5a4956d826cec6b2d324\")");
      }

      // Drops the nine entity tables but not room_master_table. It is used when the database is
      // rebuilt instead of migrated; createAllTables then runs again and rewrites the master row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `channels`");
        _db.execSQL("DROP TABLE IF EXISTS `favorite_channels`");
        _db.execSQL("DROP TABLE IF EXISTS `channel_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `locked_channel_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `movie_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `movies`");
        _db.execSQL("DROP TABLE IF EXISTS `series_categories`");
        _db.execSQL("DROP TABLE IF EXISTS `series`");
        _db.execSQL("DROP TABLE IF EXISTS `epg_programs`");
      }

      // Runs after the tables are created for a new file and forwards the event to any callbacks
      // registered on the database, in list order; a null list means none were added.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here. mDatabase is assigned first, the invalidation tracker is then set up
      // on this handle, and only after that do registered callbacks receive onOpen, so they see a
      // fully initialised database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, checks that each table on disk matches the schema this class expects.
      // For each of the nine tables it builds a TableInfo from hard-coded columns, reads the
      // actual one with TableInfo.read, and throws IllegalStateException with both descriptions on
      // the first mismatch, so later tables are not checked once one fails.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsChannels = new HashMap<String, TableInfo.Column>(12);
        // Column arguments are name, declared type, not-null flag and primary-key position; id has
        // position 1 as the only key column, and 0 marks every other column as outside the key.
        _columnsChannels.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChannels.put("num", new TableInfo.Column("num", "INTEGER", true, 0));
        _columnsChannels.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsChannels.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 0));
        _columnsChannels.put("logo_url", new TableInfo.Column("logo_url", "TEXT", false, 0));
        _columnsChannels.put("epg_id", new TableInfo.Column("epg_id", "TEXT", false, 0));
        _columnsChannels.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsChannels.put("current_program_title", new TableInfo.Column("current_program_title", "TEXT", false, 0));
        _columnsChannels.put("current_program_description", new TableInfo.Column("current_program_description", "TEXT", false, 0));
        _columnsChannels.put("current_program_start", new TableInfo.Column("current_program_start", "INTEGER", false, 0));
        _columnsChannels.put("current_program_stop", new TableInfo.Column("current_program_stop", "INTEGER", false, 0));
        _columnsChannels.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        // Empty foreign-key and index sets mean the expected table has none, so a migration that
        // adds an index or foreign key to channels makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannels = new TableInfo("channels", _columnsChannels, _foreignKeysChannels, _indicesChannels);
        // TableInfo.read inspects the live table's schema through _db; for a missing table it
        // yields a description with no columns, which then fails the equals check.
        final TableInfo _existingChannels = TableInfo.read(_db, "channels");
        if (!_infoChannels.equals(_existingChannels)) {
          throw new IllegalStateException("Migration didn't properly handle channels(live.onlyp.snxtst.db.Channel).\n"
                  + " Expected:\n" + _infoChannels + "\n"
                  + " Found:\n" + _existingChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsFavoriteChannels = new HashMap<String, TableInfo.Column>(2);
        // stream_id is both not-null and primary-key position 1 here, matching the PRIMARY KEY
        // clause in createAllTables even though the column does not autoincrement.
        _columnsFavoriteChannels.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 1));
        _columnsFavoriteChannels.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteChannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteChannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteChannels = new TableInfo("favorite_channels", _columnsFavoriteChannels, _foreignKeysFavoriteChannels, _indicesFavoriteChannels);
        final TableInfo _existingFavoriteChannels = TableInfo.read(_db, "favorite_channels");
        if (!_infoFavoriteChannels.equals(_existingFavoriteChannels)) {
          throw new IllegalStateException("Migration didn't properly handle favorite_channels(live.onlyp.snxtst.db.FavoriteChannel).\n"
                  + " Expected:\n" + _infoFavoriteChannels + "\n"
                  + " Found:\n" + _existingFavoriteChannels);
        }
        final HashMap<String, TableInfo.Column> _columnsChannelCategories = new HashMap<String, TableInfo.Column>(4);
        _columnsChannelCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChannelCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsChannelCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        // locked must be declared INTEGER NOT NULL on disk; a migration that leaves it nullable
        // fails here.
        _columnsChannelCategories.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChannelCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChannelCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChannelCategories = new TableInfo("channel_categories", _columnsChannelCategories, _foreignKeysChannelCategories, _indicesChannelCategories);
        final TableInfo _existingChannelCategories = TableInfo.read(_db, "channel_categories");
        if (!_infoChannelCategories.equals(_existingChannelCategories)) {
          throw new IllegalStateException("Migration didn't properly handle channel_categories(live.onlyp.snxtst.db.ChannelCategory).\n"
                  + " Expected:\n" + _infoChannelCategories + "\n"
                  + " Found:\n" + _existingChannelCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsLockedChannelCategories = new HashMap<String, TableInfo.Column>(2);
        // This table has the same key shape as favorite_channels: category_id is the only key
        // column, at position 1.
        _columnsLockedChannelCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 1));
        _columnsLockedChannelCategories.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLockedChannelCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLockedChannelCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLockedChannelCategories = new TableInfo("locked_channel_categories", _columnsLockedChannelCategories, _foreignKeysLockedChannelCategories, _indicesLockedChannelCategories);
        final TableInfo _existingLockedChannelCategories = TableInfo.read(_db, "locked_channel_categories");
        if (!_infoLockedChannelCategories.equals(_existingLockedChannelCategories)) {
          throw new IllegalStateException("Migration didn't properly handle locked_channel_categories(live.onlyp.snxtst.db.LockedChannelCategory).\n"
                  + " Expected:\n" + _infoLockedChannelCategories + "\n"
                  + " Found:\n" + _existingLockedChannelCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsMovieCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsMovieCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMovieCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsMovieCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMovieCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMovieCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMovieCategories = new TableInfo("movie_categories", _columnsMovieCategories, _foreignKeysMovieCategories, _indicesMovieCategories);
        final TableInfo _existingMovieCategories = TableInfo.read(_db, "movie_categories");
        if (!_infoMovieCategories.equals(_existingMovieCategories)) {
          throw new IllegalStateException("Migration didn't properly handle movie_categories(live.onlyp.snxtst.db.MovieCategory).\n"
                  + " Expected:\n" + _infoMovieCategories + "\n"
                  + " Found:\n" + _existingMovieCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsMovies = new HashMap<String, TableInfo.Column>(9);
        _columnsMovies.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMovies.put("num", new TableInfo.Column("num", "INTEGER", true, 0));
        _columnsMovies.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsMovies.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 0));
        _columnsMovies.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsMovies.put("container_extension", new TableInfo.Column("container_extension", "TEXT", false, 0));
        _columnsMovies.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        // rating is the only REAL column in movies and is not-null, while added is a nullable
        // INTEGER; a migration must reproduce both exactly.
        _columnsMovies.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsMovies.put("added", new TableInfo.Column("added", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMovies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMovies = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMovies = new TableInfo("movies", _columnsMovies, _foreignKeysMovies, _indicesMovies);
        final TableInfo _existingMovies = TableInfo.read(_db, "movies");
        if (!_infoMovies.equals(_existingMovies)) {
          throw new IllegalStateException("Migration didn't properly handle movies(live.onlyp.snxtst.db.Movie).\n"
                  + " Expected:\n" + _infoMovies + "\n"
                  + " Found:\n" + _existingMovies);
        }
        final HashMap<String, TableInfo.Column> _columnsSeriesCategories = new HashMap<String, TableInfo.Column>(3);
        _columnsSeriesCategories.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSeriesCategories.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsSeriesCategories.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeriesCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeriesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeriesCategories = new TableInfo("series_categories", _columnsSeriesCategories, _foreignKeysSeriesCategories, _indicesSeriesCategories);
        final TableInfo _existingSeriesCategories = TableInfo.read(_db, "series_categories");
        if (!_infoSeriesCategories.equals(_existingSeriesCategories)) {
          throw new IllegalStateException("Migration didn't properly handle series_categories(live.onlyp.snxtst.db.SeriesCategory).\n"
                  + " Expected:\n" + _infoSeriesCategories + "\n"
                  + " Found:\n" + _existingSeriesCategories);
        }
        // Of the fifteen series columns, only id, num, series_id, category_id and rating are
        // not-null; the rest must stay nullable after any migration.
        final HashMap<String, TableInfo.Column> _columnsSeries = new HashMap<String, TableInfo.Column>(15);
        _columnsSeries.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSeries.put("num", new TableInfo.Column("num", "INTEGER", true, 0));
        _columnsSeries.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSeries.put("series_id", new TableInfo.Column("series_id", "INTEGER", true, 0));
        _columnsSeries.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsSeries.put("cover", new TableInfo.Column("cover", "TEXT", false, 0));
        _columnsSeries.put("plot", new TableInfo.Column("plot", "TEXT", false, 0));
        _columnsSeries.put("cast", new TableInfo.Column("cast", "TEXT", false, 0));
        _columnsSeries.put("director", new TableInfo.Column("director", "TEXT", false, 0));
        _columnsSeries.put("genre", new TableInfo.Column("genre", "TEXT", false, 0));
        _columnsSeries.put("release_date", new TableInfo.Column("release_date", "TEXT", false, 0));
        _columnsSeries.put("last_modified", new TableInfo.Column("last_modified", "INTEGER", false, 0));
        _columnsSeries.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsSeries.put("backdrop", new TableInfo.Column("backdrop", "TEXT", false, 0));
        _columnsSeries.put("trailer", new TableInfo.Column("trailer", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSeries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSeries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeries = new TableInfo("series", _columnsSeries, _foreignKeysSeries, _indicesSeries);
        final TableInfo _existingSeries = TableInfo.read(_db, "series");
        if (!_infoSeries.equals(_existingSeries)) {
          throw new IllegalStateException("Migration didn't properly handle series(live.onlyp.snxtst.db.Series).\n"
                  + " Expected:\n" + _infoSeries + "\n"
                  + " Found:\n" + _existingSeries);
        }
        // In epg_programs every column except id is nullable, including start and stop, so rows
        // may lack times.
        final HashMap<String, TableInfo.Column> _columnsEpgPrograms = new HashMap<String, TableInfo.Column>(6);
        _columnsEpgPrograms.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEpgPrograms.put("channel_id", new TableInfo.Column("channel_id", "TEXT", false, 0));
        _columnsEpgPrograms.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsEpgPrograms.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsEpgPrograms.put("start", new TableInfo.Column("start", "INTEGER", false, 0));
        _columnsEpgPrograms.put("stop", new TableInfo.Column("stop", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpgPrograms = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpgPrograms = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpgPrograms = new TableInfo("epg_programs", _columnsEpgPrograms, _foreignKeysEpgPrograms, _indicesEpgPrograms);
        // epg_programs is checked last; reaching the end of the method without an exception means
        // all nine tables matched.
        final TableInfo _existingEpgPrograms = TableInfo.read(_db, "epg_programs");
        if (!_infoEpgPrograms.equals(_existingEpgPrograms)) {
          throw new IllegalStateException("Migration didn't properly handle epg_programs(live.onlyp.snxtst.db.EpgProgram).\n"
                  + " Expected:\n" + _infoEpgPrograms + "\n"
                  + " Found:\n" + _existingEpgPrograms);
        }
      }
    }, "ea651cef310a5a4956d826cec6b2d324", "b883d4cffb6af831a17f7e3390a5fe2c");
    // The database file name and context come from the configuration, and the RoomOpenHelper built
    // above becomes the callback that SQLite invokes for create, upgrade and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the concrete open helper. The helper is returned
    // without opening the database, which happens on first access.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose changes the tracker watches. The names must match the created tables
  // exactly, and a table left out here would not notify observers when written.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "channels","favorite_channels","channel_categories","locked_channel_categories","movie_categories","movies","series_categories","series","epg_programs");
  }

  // Deletes every row from all nine tables but keeps their schemas and the master row. It must be
  // called off the main thread, and either all deletions commit or none do.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // beginTransaction goes through this database rather than _db directly, so the invalidation
      // tracker can record the changed tables when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `channels`");
      _db.execSQL("DELETE FROM `favorite_channels`");
      _db.execSQL("DELETE FROM `channel_categories`");
      _db.execSQL("DELETE FROM `locked_channel_categories`");
      _db.execSQL("DELETE FROM `movie_categories`");
      _db.execSQL("DELETE FROM `movies`");
      _db.execSQL("DELETE FROM `series_categories`");
      _db.execSQL("DELETE FROM `series`");
      _db.execSQL("DELETE FROM `epg_programs`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if a DELETE throws; if setTransactionSuccessful was not reached,
      // it rolls the deletions back.
      super.endTransaction();
      // A full write-ahead-log checkpoint copies logged pages into the main file so the following
      // VACUUM can shrink it; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside an open transaction, so it is skipped while an outer
      // transaction is still active on this connection, such as when clearAllTables is called from
      // within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Uses double-checked lazy creation: the unlocked read returns an existing instance cheaply, and
  // the second null test under the lock ensures that two racing threads still create only one
  // ChannelCategoryDao_Impl.
  @Override
  public ChannelCategoryDao channelCategoryDao() {
    if (_channelCategoryDao != null) {
      return _channelCategoryDao;
    } else {
      synchronized(this) {
        if(_channelCategoryDao == null) {
          _channelCategoryDao = new ChannelCategoryDao_Impl(this);
        }
        return _channelCategoryDao;
      }
    }
  }

  // Same lazy pattern as channelCategoryDao. The lock is this database object, shared by all nine
  // getters, so first calls to different getters briefly wait on each other.
  @Override
  public LockedChannelCategoryDao lockedChannelCategoryDao() {
    if (_lockedChannelCategoryDao != null) {
      return _lockedChannelCategoryDao;
    } else {
      synchronized(this) {
        if(_lockedChannelCategoryDao == null) {
          _lockedChannelCategoryDao = new LockedChannelCategoryDao_Impl(this);
        }
        return _lockedChannelCategoryDao;
      }
    }
  }

  // Like the other getters, returns the same ChannelDao_Impl on every call after the first, built
  // with this database as its argument.
  @Override
  public ChannelDao channelDao() {
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          _channelDao = new ChannelDao_Impl(this);
        }
        return _channelDao;
      }
    }
  }

  // The cached favorite DAO is never reset here, so it lives as long as this database object.
  @Override
  public FavoriteChannelDao favoriteChannelDao() {
    if (_favoriteChannelDao != null) {
      return _favoriteChannelDao;
    } else {
      synchronized(this) {
        if(_favoriteChannelDao == null) {
          _favoriteChannelDao = new FavoriteChannelDao_Impl(this);
        }
        return _favoriteChannelDao;
      }
    }
  }

  // Returns the single MovieCategoryDao_Impl, creating it under the lock only when the field is
  // still null.
  @Override
  public MovieCategoryDao movieCategoryDao() {
    if (_movieCategoryDao != null) {
      return _movieCategoryDao;
    } else {
      synchronized(this) {
        if(_movieCategoryDao == null) {
          _movieCategoryDao = new MovieCategoryDao_Impl(this);
        }
        return _movieCategoryDao;
      }
    }
  }

  // Same once-only creation for the movie DAO.
  @Override
  public MovieDao movieDao() {
    if (_movieDao != null) {
      return _movieDao;
    } else {
      synchronized(this) {
        if(_movieDao == null) {
          _movieDao = new MovieDao_Impl(this);
        }
        return _movieDao;
      }
    }
  }

  // Same once-only creation for the series-category DAO.
  @Override
  public SeriesCategoryDao seriesCategoryDao() {
    if (_seriesCategoryDao != null) {
      return _seriesCategoryDao;
    } else {
      synchronized(this) {
        if(_seriesCategoryDao == null) {
          _seriesCategoryDao = new SeriesCategoryDao_Impl(this);
        }
        return _seriesCategoryDao;
      }
    }
  }

  // Same pattern; the null check outside the lock avoids synchronizing on every call once the DAO
  // exists.
  @Override
  public SeriesDao seriesDao() {
    if (_seriesDao != null) {
      return _seriesDao;
    } else {
      synchronized(this) {
        if(_seriesDao == null) {
          _seriesDao = new SeriesDao_Impl(this);
        }
        return _seriesDao;
      }
    }
  }

  // Last of the nine getters; it follows the same lazy, lock-guarded creation as the rest.
  @Override
  public EpgProgramDao epgProgramDao() {
    if (_epgProgramDao != null) {
      return _epgProgramDao;
    } else {
      synchronized(this) {
        if(_epgProgramDao == null) {
          _epgProgramDao = new EpgProgramDao_Impl(this);
        }
        return _epgProgramDao;
      }
    }
  }
}
