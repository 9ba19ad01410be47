/*
 * Declares the channel data operations; the only concrete one, updateAll, replaces all stored
 * channels by calling nukeTable and then insertMultiple.
 */
package live.onlyp.snxtst.db;

import java.util.List;

public abstract class ChannelDao {

    public abstract void insert(Channel channel);

    public abstract void insertMultiple(List<Channel> channels);

    public abstract void delete(Channel channel);

    public abstract void update(Channel channel);

    /**
     * An empty list leaves the table empty.
     */
    public void updateAll(List<Channel> channels){
        nukeTable();
        insertMultiple(channels);
    }

    public abstract void nukeTable();

    public abstract List<Channel> getFromCategory(int category);

    public abstract List<Channel> getFavorites();

    public abstract List<Channel> getAll();

}
