/*
 * Mutable category row holding a local id, the server's category id as an int (ChannelCategoryAPI
 * holds it as text) and a name; locked is false until set.
 */
package live.onlyp.snxtst.db;

/**
 * A row of channel_categories. getAllWithLockStatus fills locked from locked_channel_categories.
 */
public class ChannelCategory {

    private int id;

    private int categoryId;

    private String name;

    private boolean locked;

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

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
