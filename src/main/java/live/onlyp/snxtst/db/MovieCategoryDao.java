/*
 * Declares the movie-category operations, plus an updateAll that replaces the stored set by
 * emptying the table and inserting the new list.
 */
package live.onlyp.snxtst.db;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class MovieCategoryDao {

    public abstract List<MovieCategory> getAll();

    public abstract void insert(MovieCategory movieCategory);

    public abstract void delete(MovieCategory movieCategory);

    public abstract void update(MovieCategory movieCategory);

    public abstract void nukeTable();

    public abstract void insertMultiple(List<MovieCategory> categories);

    /**
     * Runs nukeTable before insertMultiple, so the table ends up holding exactly the given list;
     * an empty list leaves it empty.
     */
    public void updateAll(List<MovieCategory> categories) {
        nukeTable();
        insertMultiple(categories);
    }
}
