/*
 * Checks that movie overviews come from the TMDB movie search once StandIns.start has run. The
 * helper overview queries that search directly over HTTP and returns the first result's overview.
 * The home-screen test compares that overview with what MainActivity shows for its featured movie.
 * The movie-screen test inserts a movie with a suffixed name and expects an overview while the
 * title keeps the full name.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Movie;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TmdbOverviewTest {

    private Context context;

    @Before
    public void setUp() {
        StandIns.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** The overview of the first result the TMDB stand-in gives for the name. */
    private static String overview(String name) throws Exception {
        // The name is URL-encoded, so spaces and accented letters reach the query intact, and the
        // key is the fixed value k.
        URL url = new URL("http://api.themoviedb.org/3/search/movie?api_key=k&query=" + URLEncoder.encode(name, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("results").getJSONObject(0).getString("overview");
        }
    }

    @Test
    public void featuredMovieOfTheHomeCategoryShowsItsOverview() throws Exception {
        // Home category "1", to which the featured movie must belong.
        XtreamSyncTest.signIn(context, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        XtreamSyncTest.await(() -> main.featuredMovieDescription.getText().length() > 0);

        assertEquals(1, main.featuredMovie.getCategoryId());
        // The expected text is searched by the featured movie's clear name, not its full name.
        assertEquals(overview(main.featuredMovie.getClearName()), main.featuredMovieDescription.getText().toString());
    }

    @Test
    public void movieScreenLooksUpTheClearName() throws Exception {
        Movie movie = new Movie();
        movie.setNum(3);
        // A name with a suffix, so the shown title and the clear name can differ.
        movie.setName("Noite Fria - DUB");
        movie.setStreamId(503);
        movie.setCategoryId(1);
        DatabaseClient.getInstance(context).getAppDatabase().movieDao().insert(movie);

        // The screen finds the movie by its num, 3, passed as an intent extra.
        MovieActivity screen = Robolectric.buildActivity(MovieActivity.class,
                new Intent(context, MovieActivity.class).putExtra(MovieActivity.ARG_MOVIE_NUM, 3)).setup().get();
        XtreamSyncTest.await(() -> screen.movieOverview.getText().length() > 0);

        assertEquals("Noite Fria - DUB", screen.movieTitle.getText().toString());
        assertEquals("Um detetive investiga um desaparecimento durante a pior nevasca do século.", screen.movieOverview.getText().toString());
    }
}
