/*
 * Declares the locked-category operations; LockedChannelCategoryDao_Impl runs them against the
 * locked_channel_categories table, keyed by category id.
 */
package live.onlyp.snxtst.db;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class LockedChannelCategoryDao {

    public abstract List<LockedChannelCategory> getAll();

    public abstract LockedChannelCategory getOne(int id);

    public abstract void insert(LockedChannelCategory category);

    public abstract void delete(LockedChannelCategory category);

    public abstract void update(LockedChannelCategory category);

}
