/*
 * Holds the match count and the parsed result list; results is null when the reply lacks it.
 */
package live.onlyp.snxtst.apiservices;

import java.util.List;

/**
 * The reply of TMDB's search/movie.
 */
public class TMDBResponseAPI {

    private int total_results;

    private List<TMDBEntry> results;

    public int getTotal_results() {
        return total_results;
    }

    public List<TMDBEntry> getResults() {
        return results;
    }
}
