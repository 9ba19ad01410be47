/*
 * Declares the read and write operations on stored Movie rows, which a subclass implements. The
 * only concrete method, updateAll, builds a full replace from nukeTable and insertMultiple.
 */
package live.onlyp.snxtst.db;

import java.util.List;

public abstract class MovieDao {

    public abstract List<Movie> getAll();

    public abstract List<Movie> getLasts(final int limit);

    public abstract List<Movie> getLasts(final int limit, final int categoryId);

    public abstract Movie getOne(final int itemId);

    public abstract Movie getOneByNum(final int itemNum);

    public abstract List<Movie> getFromCategory(final int categoryId);

    public abstract List<Movie> search(final String query);

    public abstract void insert(final Movie movie);

    public abstract void insertMultiple(final List<Movie> movies);

    public abstract void delete(final Movie movie);

    public abstract void update(final Movie movie);

    public abstract void nukeTable();

    // Replaces the whole table with the given movies.
    public void updateAll(final List<Movie> movies) {
        // The wipe comes first; unless an override wraps both calls in one transaction, a throwing
        // insertMultiple leaves the table empty.
        nukeTable();
        insertMultiple(movies);
    }

}
