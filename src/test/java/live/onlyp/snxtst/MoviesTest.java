/*
 * Follows the movie screens from the category list to playback. grid waits until the moviesList
 * view holds a given number of items and has laid-out children, and rows waits for any
 * RecyclerView to lay out; SeriesTest and SettingsTest reuse both helpers. The main test goes from
 * category to grid to MovieActivity to ExoPlayerActivity, then plays again with externalPlayer set
 * and expects an ACTION_VIEW intent. Other tests cover the cover placeholder in recycled rows,
 * title search, and the player opened with no account.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Arrays;

import live.onlyp.snxtst.db.DatabaseClient;
import live.onlyp.snxtst.db.Movie;
import live.onlyp.snxtst.db.Series;
import live.onlyp.snxtst.db.SeriesEpisode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /** The grid (or search result list) shown in the detail pane, once it has rows. */
    static RecyclerView grid(android.app.Activity activity, int rows) throws Exception {
        XtreamSyncTest.await(() -> {
            RecyclerView list = activity.findViewById(R.id.moviesList);
            // Both the count and a laid-out child are required, because an adapter can report the
            // right count before any row view exists, and callers click getChildAt(0) straight
            // after.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        });
        // The view is looked up again rather than kept from the lambda, so the returned list is
        // whichever one is shown when the wait ends.
        return activity.findViewById(R.id.moviesList);
    }

    static RecyclerView rows(RecyclerView list) throws Exception {
        XtreamSyncTest.await(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void categoryOpensItsGridAMovieItsDetailAndPlayStartsThePlayer() throws Exception {
        MainActivity main = MainActivityTest.syncedMain();
        MovieCategoriesActivity categories = Robolectric.buildActivity(MovieCategoriesActivity.class).setup().get();
        // The first grid holds 3 items. Clicking category row 1 must replace it with a 2-item grid
        // titled Aventura.
        grid(categories, 3);
        rows(categories.findViewById(R.id.movie_list)).getChildAt(1).performClick();
        RecyclerView grid = grid(categories, 2);
        assertEquals("Aventura", ((TextView) categories.findViewById(R.id.movie_detail_container).findViewById(R.id.categoryName)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent detail = LoginActivityTest.next(categories, MovieActivity.class);
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, detail).setup().get();
        // Category 2 is the Aventura category picked above.
        assertEquals(2, movie.movie.getCategoryId());
        assertEquals(movie.movie.getName(), movie.movieTitle.getText().toString());
        // The URL is built before the click so the same value can be compared for both the in-app
        // player and the external player intent.
        String url = "http://localhost:8080/movie/test/test/" + movie.movie.getStreamId() + ".mp4";
        movie.playButton.performClick();
        Intent play = LoginActivityTest.next(movie, ExoPlayerActivity.class);
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
        assertEquals(url, ((PlayerView) player.findViewById(R.id.player_view))
                .getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(movie.movie.getName(), ((TextView) player.findViewById(R.id.player_overlay_title)).getText().toString());

        // commit() writes synchronously, so the flag is stored before the activity is rebuilt
        // below.
        main.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).edit().putBoolean("externalPlayer", true).commit();
        // The activity is rebuilt from the same detail intent, so only the preference differs from
        // the first play.
        movie = Robolectric.buildActivity(MovieActivity.class, detail).setup().get();
        movie.playButton.performClick();
        // null is passed because the external-player intent has no component, only an action, a
        // MIME type and the stream URL.
        Intent outside = LoginActivityTest.next(movie, null);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("video/*", outside.getType());
        assertEquals(url, outside.getDataString());

        // A number the catalogue doesn't hold leaves nothing to play.
        movie = Robolectric.buildActivity(MovieActivity.class, new Intent(detail).putExtra(MovieActivity.ARG_MOVIE_NUM, 999)).setup().get();
        assertFalse(movie.playButton.isEnabled());
    }

    /** Binds row 0, which has no cover, into a new holder whose image still shows another row's picture. */
    private static <H extends RecyclerView.ViewHolder> ImageView boundWithoutCover(RecyclerView.Adapter<H> adapter, int cover) {
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        H holder = adapter.createViewHolder(parent, 0);
        ImageView image = holder.itemView.findViewById(cover);
        // Seeding the image with backdrop_placeholder imitates a recycled holder. A bind that left
        // the image untouched would then fail the cover_placeholder check.
        image.setImageResource(R.drawable.backdrop_placeholder);
        adapter.bindViewHolder(holder, 0);
        return image;
    }

    @Test
    public void aRecycledRowWithoutACoverShowsThePlaceholder() {
        LinearLayoutManager layout = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        // The test builds one adapter of each kind over a single freshly constructed model, and
        // all three share one layout manager.
        ImageView[] covers = {
                boundWithoutCover(new MoviesAdapter(Arrays.asList(new Movie()), layout, null, true), R.id.movieCover),
                boundWithoutCover(new SeriesAdapter(Arrays.asList(new Series()), layout, null, true), R.id.movieCover),
                boundWithoutCover(new EpisodesAdapter(Arrays.asList(new SeriesEpisode()), null), R.id.episodeCover)};
        for (ImageView cover : covers) {
            // getCreatedFromResId reports which resource the drawable came from, which tells
            // cover_placeholder apart from the seeded backdrop.
            assertEquals(R.drawable.cover_placeholder, shadowOf(cover.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void searchListsTheMoviesWhoseNameHoldsTheWords() throws Exception {
        MainActivityTest.syncedMain();
        MovieCategoriesActivity categories = Robolectric.buildActivity(MovieCategoriesActivity.class).setup().get();
        // The search field exists only after the side button is pressed, so the test waits for it
        // before typing.
        categories.findViewById(R.id.search_side_button).performClick();
        XtreamSyncTest.await(() -> categories.findViewById(R.id.edittext_search) != null);
        ((TextView) categories.findViewById(R.id.edittext_search)).setText("trem");
        categories.findViewById(R.id.button_search).performClick();
        // The lowercase term "trem" must find the title holding "Trem", so the search ignores
        // case, and exactly one grid item is expected.
        grid(categories, 1).getChildAt(0).performClick();
        int num = LoginActivityTest.next(categories, MovieActivity.class).getIntExtra(MovieActivity.ARG_MOVIE_NUM, 0);
        // The number from the intent is looked up in the database to prove that the clicked row is
        // that movie.
        assertEquals("O Último Trem (2019)", DatabaseClient.getInstance(categories).getAppDatabase().movieDao().getOneByNum(num).getName());
    }

    @Test
    public void playerOpenedWithNoAccountStoredSendsToLoginWithoutAPlayer() {
        // The player is built with no extras and no account signed in, and the only expectation is
        // a hand-off to LoginActivity.
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class).setup().get();
        LoginActivityTest.next(player, LoginActivity.class);
    }
}
