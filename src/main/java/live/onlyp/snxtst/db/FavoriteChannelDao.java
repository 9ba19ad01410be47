/*
 * Declares the favourite-channel operations; FavoriteChannelDao_Impl runs them against the
 * favorite_channels table, keyed by stream id.
 */
package live.onlyp.snxtst.db;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class FavoriteChannelDao {

    public abstract List<FavoriteChannel> getAll();

    public abstract FavoriteChannel getOne(int id);

    public abstract void insert(FavoriteChannel channel);

    public abstract void delete(FavoriteChannel channel);

    public abstract void update(FavoriteChannel channel);

}
