/*
 * Holds one category id and its locked flag, which LockedChannelCategoryDao_Impl stores in
 * locked_channel_categories, the flag as 1 or 0.
 */
package live.onlyp.snxtst.db;

public class LockedChannelCategory {

    private int categoryId;

    private boolean locked;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
