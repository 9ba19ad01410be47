/*
 * Holds one series category as plain data: an id, a separate category id and a name, each read and
 * written through a getter and setter with no checks.
 */
package live.onlyp.snxtst.db;

public class SeriesCategory {

    private int id;

    private int categoryId;

    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
