/*
 * Declares the TMDB movie search call, and Retrofit appends the given title as the query parameter
 * after the fixed path and options.
 */
package live.onlyp.snxtst.apiservices;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TMDBService {
    @GET("3/search/movie?api_key=YOUR_TMDB_API_KEY&language=pt-BR&page=1&include_adult=false")
    Call<TMDBResponseAPI> getMediaInfo(@Query("query") String query);
}
