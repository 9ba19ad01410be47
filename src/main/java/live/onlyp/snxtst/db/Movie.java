/*
 * Serializable holder for one movie's identifiers, name, category, container extension, cover,
 * rating and added Date, with getClearName giving the name without trailing tags.
 */
package live.onlyp.snxtst.db;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class Movie implements Serializable {

    private int id;

    private int num;

    private String name;

    private int categoryId;

    private String containerExtension;

    private int streamId;

    private String cover;

    private float rating;

    private Date added;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    /**
     * Strips trailing tags with a fixed chain of end-anchored replacements, each applied once in
     * the order written, and throws NullPointerException if name is null. Because every pattern
     * needs the tag at the very end, order matters: "Matrix (1999) - 4K" loses " - 4K", then "
     * (1999)", giving "Matrix", but "Matrix 4K (1999)" only loses the year, because the 4K
     * patterns have already run by then, giving "Matrix 4K". Year patterns come last so a year
     * sitting behind a quality tag is still removed.
     */
    public String getClearName(){
        return name.replaceAll("\\ \\((\\ )?L(\\ )?\\)(\\ )?$","")
                .replaceAll("\\ \\((\\ )?DUB(\\ )?\\)(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?L(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?DUB(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?UHD 4k(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?UHD 4K(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?4K \\[HDR\\](\\ )?$","")
                .replaceAll("\\ \\-(\\ )?4K(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?4k(\\ )?$","")
                .replaceAll("(\\ )?UHD 4k(\\ )?$","")
                .replaceAll("(\\ )?4K \\[HDR\\](\\ )?$","")
                .replaceAll("(\\ )?4K(\\ )?$","")
                .replaceAll("(\\ )?4k(\\ )?$","")
                .replaceAll("(\\ )?Full HD(\\ )?$","")
                .replaceAll("(\\ )?FULL HD(\\ )?$","")
                .replaceAll("(\\ )?HD(\\ )?$","")
                .replaceAll("\\ \\(\\d{4}\\)(\\ )?$","")
                .replaceAll("\\ \\-(\\ )?\\d{4}(\\ )?$","");
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

}
