/*
 * Read-only holder of one series parsed from JSON; absent keys leave the numbers at 0 and
 * everything else null, including the backdrop list.
 */
package live.onlyp.snxtst.apiservices;

import java.util.List;

/**
 * One entry of get_series. Field names are the JSON keys; backdrop_path is a list of image URLs.
 */
public class SeriesAPI {

    private int num;

    private String name;

    private int series_id;

    private String category_id;

    private String cover;

    private String plot;

    private String cast;

    private String director;

    private String genre;

    /**
     * The only camelCase key here; since the field name is the key, renaming it to the snake_case
     * style would leave it unfilled.
     */
    private String releaseDate;

    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String last_modified;

    private float rating_5based;

    /**
     * Null, not empty, when the reply has no such key, so check it before reading entries.
     */
    private List<String> backdrop_path;

    private String youtube_trailer;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getSeries_id() {
        return series_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCover() {
        return cover;
    }

    public String getPlot() {
        return plot;
    }

    public String getCast() {
        return cast;
    }

    public String getDirector() {
        return director;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public float getRating_5based() {
        return rating_5based;
    }

    public List<String> getBackdrop_path() {
        return backdrop_path;
    }

    public String getYoutube_trailer() {
        return youtube_trailer;
    }
}
