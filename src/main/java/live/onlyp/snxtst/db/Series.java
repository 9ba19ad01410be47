/*
 * Mutable series row with a setter for every field. Several fields differ in type or shape from
 * SeriesAPI, so a conversion step has to adapt them.
 */
package live.onlyp.snxtst.db;

import java.util.Date;

public class Series {

    private int id;

    private int num;

    private String name;

    /**
     * The server's series id, separate from the local id and from num.
     */
    private int seriesId;

    /**
     * An int, while SeriesAPI carries category_id as text.
     */
    private int categoryId;

    private String cover;

    /**
     * plot, cast, director and genre are plain Strings and may be null.
     */
    private String plot;

    private String cast;

    private String director;

    private String genre;

    /**
     * Kept as text, as in SeriesAPI; nothing here parses it.
     */
    private String releaseDate;

    /**
     * A Date, where SeriesAPI holds last_modified as text; null until set.
     */
    private Date lastModified;

    private float rating;

    /**
     * A single String, whereas SeriesAPI.backdrop_path is a list of URLs.
     */
    private String backdrop;

    /**
     * Counterpart of SeriesAPI's youtube_trailer; null until set.
     */
    private String trailer;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlot() {
        return plot;
    }

    public void setPlot(String plot) {
        this.plot = plot;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getBackdrop() {
        return backdrop;
    }

    public void setBackdrop(String backdrop) {
        this.backdrop = backdrop;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }
}
