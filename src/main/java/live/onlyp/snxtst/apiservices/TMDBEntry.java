package live.onlyp.snxtst.apiservices;

/**
 * One result of TMDB's search/movie; the paths are relative to the image host.
 */
public class TMDBEntry {

    private String overview;

    private String poster_path;

    private String backdrop_path;

    public String getOverview() {
        return overview;
    }

    public String getPoster_path() {
        return poster_path;
    }

    public String getBackdrop_path() {
        return backdrop_path;
    }
}
