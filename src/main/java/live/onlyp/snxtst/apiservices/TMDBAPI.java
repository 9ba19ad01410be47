/*
 * Looks up a title through the TMDB movie search by running a blocking Retrofit call, and returns
 * the parsed reply.
 */
package live.onlyp.snxtst.apiservices;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMDBAPI {

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://api.themoviedb.org/")
            .addConverterFactory(GsonConverterFactory.create()).build();

    TMDBService tmdbService = retrofit.create(TMDBService.class);

    public TMDBResponseAPI getMediaInfo(String mediaName) {
        Call<TMDBResponseAPI> getMediaInfoCall = tmdbService.getMediaInfo(mediaName);
        // This empty object is returned only when execute throws.
        TMDBResponseAPI mediaInfo = new TMDBResponseAPI();
        try {
            // execute runs synchronously on the calling thread, and body is null for a non-success
            // HTTP status.
            mediaInfo = getMediaInfoCall.execute().body();
        } catch (Exception e) {
            Log.d("IPTVsnxtst", "Error loading info from TMDB.");
        }
        return mediaInfo;
    }
}
