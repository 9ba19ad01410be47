package live.onlyp.snxtst.db;

import java.util.List;

public abstract class SeriesCategoryDao {

    public abstract List<SeriesCategory> getAll();

    public abstract void insert(SeriesCategory category);

    public abstract void insertMultiple(List<SeriesCategory> categories);

    public abstract void delete(SeriesCategory category);

    public abstract void update(SeriesCategory category);

    public abstract void nukeTable();

    /**
     * Clears the table, then inserts the given list, so it holds only these categories.
     */
    public void updateAll(List<SeriesCategory> categories) {
        nukeTable();
        insertMultiple(categories);
    }
}
