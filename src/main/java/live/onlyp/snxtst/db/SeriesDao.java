/*
 * Declares the operations on stored Series records. The database layer supplies the abstract ones,
 * and updateAll is built from two of them.
 */
package live.onlyp.snxtst.db;

import java.util.List;

public abstract class SeriesDao {
    public abstract void insert(Series series);

    public abstract void insertMultiple(List<Series> series);

    public abstract void delete(Series series);

    public abstract void update(Series series);

    // Replaces the whole table content with the given list.
    public void updateAll(final List<Series> series) {
        // Clearing first means the freshly inserted rows are not wiped. An empty list leaves the
        // table empty.
        nukeTable();
        insertMultiple(series);
    }

    public abstract void nukeTable();

    public abstract List<Series> getAll();

    public abstract List<Series> getFromCategory(int categoryId);

    public abstract List<Series> getLasts(int limit);

    public abstract Series getOne(int id);

    public abstract Series getOneByNum(int num);

    public abstract List<Series> search(String name);
}
