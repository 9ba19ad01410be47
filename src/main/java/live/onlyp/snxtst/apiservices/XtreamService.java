/*
 * Declares Retrofit calls to the player_api.php endpoint. Each call sends the username and
 * password as query parameters, and the fixed action value in the path picks which list the server
 * returns. doAuth sends no action, and its reply is read as AuthResponseAPI.
 */
package live.onlyp.snxtst.apiservices;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface XtreamService {

    /**
     * Without an action parameter the reply is read as account details wrapped under user_info.
     */
    @GET("player_api.php")
    Call<AuthResponseAPI> doAuth(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_categories")
    Call<List<ChannelCategoryAPI>> getChannelCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_live_streams")
    Call<List<ChannelAPI>> getChannels(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_categories")
    Call<List<MovieCategoryAPI>> getMovieCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_vod_streams")
    Call<List<MovieAPI>> getMovies(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series_categories")
    Call<List<SeriesCategoryAPI>> getSeriesCategories(@Query("username") String username, @Query("password") String password);

    @GET("player_api.php?action=get_series")
    Call<List<SeriesAPI>> getSeries(@Query("username") String username, @Query("password") String password);

    /**
     * series_id selects a single series, and the reply is parsed into a map from season key to
     * episodes.
     */
    @GET("player_api.php?action=get_series_info")
    Call<SeriesResponseAPI> getSeriesInfo(@Query("username") String username, @Query("password") String password, @Query("series_id") String seriesId);
}
