/*
 * Abstract Room database that hands out one DAO for each kind of stored data: channels, channel
 * categories, locked categories, favorites, EPG programs, movies, series and their categories.
 */
package live.onlyp.snxtst.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    // Specify the DAO for each table
    public abstract ChannelDao channelDao();
    public abstract ChannelCategoryDao channelCategoryDao();
    public abstract LockedChannelCategoryDao lockedChannelCategoryDao();
    public abstract FavoriteChannelDao favoriteChannelDao();
    public abstract EpgProgramDao epgProgramDao();
    public abstract MovieDao movieDao();
    public abstract MovieCategoryDao movieCategoryDao();
    public abstract SeriesDao seriesDao();
    public abstract SeriesCategoryDao seriesCategoryDao();
}
