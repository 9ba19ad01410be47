/*
 * Checks MainActivity's home screen after a catalogue sync. syncedMain, which the movie, series
 * and TV tests also use, signs in and waits on the moviesLoaded and seriesLoaded flags and an
 * enabled live TV button. The tests then count the home rows, click each home button and match the
 * screen it opens. Another test points the account at a NanoHTTPD server on port 8081 to check
 * that the loading overlay goes away when the catalogue is empty or failing.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Signs in to the Xtream stand-in and lets MainActivity sync the catalogue until every row and button is in. */
    static MainActivity syncedMain() throws Exception {
        XtreamSyncTest.signIn(RuntimeEnvironment.getApplication(), "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button is awaited along with both flags, so callers can click it as soon as this
        // returns.
        XtreamSyncTest.await(() -> main.moviesLoaded && main.seriesLoaded && main.liveTVButton.isEnabled());
        return main;
    }

    @Test
    public void anEmptyOrFailingCatalogueStillEndsTheLoading() throws Exception {
        XtreamSyncTest.signIn(RuntimeEnvironment.getApplication(), "", "http://localhost:8081/");
        // A one-element array lets the anonymous server read the status that the loop changes,
        // since a captured local variable must be effectively final.
        Response.Status[] status = {Response.Status.OK};
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 8081) {
            @Override
            public Response serve(IHTTPSession session) {
                // Every path gets the same empty JSON array. With OK, the account holds nothing;
                // with INTERNAL_ERROR, every call fails.
                return newFixedLengthResponse(status[0], "application/json", "[]");
            }
        };
        server.start();
        try {
            // An account with no channels, movies or series, then a server that answers every call with an error.
            for (Response.Status answer : new Response.Status[]{Response.Status.OK, Response.Status.INTERNAL_ERROR}) {
                status[0] = answer;
                MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
                // Loading counts as ended once the overlay is gone and live TV is enabled, even
                // though nothing was loaded; recentMovies stays empty in both rounds.
                XtreamSyncTest.await(() -> main.loadingOverlay.getVisibility() == View.GONE && main.liveTVButton.isEnabled());
                assertEquals(0, main.recentMovies.size());
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void homeFillsTheRowsEnablesTheButtonsAndTheyOpenTheirScreens() throws Exception {
        MainActivity main = syncedMain();
        // Five movies and three series are the row counts this test expects from the synced
        // catalogue.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.moviesList)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.seriesList)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.loadingOverlay.getVisibility());
        assertTrue(main.findViewById(R.id.watchFeaturedMovieButton).isEnabled());
        // Request code 1 must be the last permission request MainActivity made during setup.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);

        int[] buttons = {R.id.liveTVButton, R.id.moviesButton, R.id.seriesButton, R.id.settingsButton, R.id.watchFeaturedMovieButton};
        Class<?>[] screens = {TVPlayerActivity.class, MovieCategoriesActivity.class, SeriesCategoriesActivity.class,
                SettingsActivity.class, MovieActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = main.findViewById(buttons[i]);
            assertTrue(button.isEnabled());
            button.performClick();
            Intent intent = LoginActivityTest.next(main, screens[i]);
            // Index 4 is the featured movie button. Its intent must carry the featured movie's
            // number under ARG_MOVIE_NUM, and 0 is read if the extra is absent.
            if (i == 4) {
                assertEquals(main.featuredMovie.getNum(), intent.getIntExtra(MovieActivity.ARG_MOVIE_NUM, 0));
            }
        }
    }
}
