/*
 * Declares the Room queries for channel_categories: reads of all rows or of one by id or
 * category_id, inserts, updates, deletes, and a bulk replace.
 */
package live.onlyp.snxtst.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public abstract class ChannelCategoryDao {

    @Query("SELECT * from channel_categories")
    public abstract List<ChannelCategory> getAll();

    @Query("SELECT * from channel_categories")
    public abstract List<ChannelCategory> getAllWithLockStatus();

    /**
     * Returns a single row; with no match, Room yields null.
     */
    @Query("SELECT * from channel_categories where id=:id")
    public abstract ChannelCategory getOne(int id);

    @Query("SELECT * from channel_categories where category_id=:categoryId")
    public abstract ChannelCategory getOneByCategoryId(int categoryId);

    @Insert
    public abstract void insert(ChannelCategory channelCategory);

    @Insert
    public abstract void insertMultiple(List<ChannelCategory> channelsCategories);

    @Update
    public abstract void update(ChannelCategory channelCategory);

    /**
     * Replaces the table's contents: nukeTable runs first, so afterwards only the given categories
     * remain, and an empty list leaves the table empty.
     */
    public void updateAll(List<ChannelCategory> channelsCategories) {
        nukeTable();
        insertMultiple(channelsCategories);
    }

    @Delete
    public abstract void delete(ChannelCategory channelCategory);

    @Query("DELETE FROM channel_categories")
    public abstract void nukeTable();
}
