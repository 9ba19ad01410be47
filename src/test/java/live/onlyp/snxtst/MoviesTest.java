package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import live.onlyp.snxtst.db.DatabaseClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /** The grid (or search result list) shown in the detail pane, once it has rows. */
    static RecyclerView grid(android.app.Activity activity, int rows) throws Exception {
        XtreamSyncTest.await(() -> {
            RecyclerView list = activity.findViewById(R.id.moviesList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        });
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
        grid(categories, 3);
        rows(categories.findViewById(R.id.movie_list)).getChildAt(1).performClick();
        RecyclerView grid = grid(categories, 2);
        assertEquals("Aventura", ((TextView) categories.findViewById(R.id.movie_detail_container).findViewById(R.id.categoryName)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent detail = LoginActivityTest.next(categories, MovieActivity.class);
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, detail).setup().get();
        assertEquals(2, movie.movie.getCategoryId());
        assertEquals(movie.movie.getName(), movie.movieTitle.getText().toString());
        String url = "http://localhost:8080/movie/test/test/" + movie.movie.getStreamId() + ".mp4";
        movie.playButton.performClick();
        Intent play = LoginActivityTest.next(movie, ExoPlayerActivity.class);
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
        assertEquals(url, ((PlayerView) player.findViewById(R.id.player_view))
                .getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(movie.movie.getName(), ((TextView) player.findViewById(R.id.player_overlay_title)).getText().toString());

        main.getSharedPreferences("IPTVsnxtstData", Context.MODE_PRIVATE).edit().putBoolean("externalPlayer", true).commit();
        movie = Robolectric.buildActivity(MovieActivity.class, detail).setup().get();
        movie.playButton.performClick();
        Intent outside = LoginActivityTest.next(movie, null);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("video/*", outside.getType());
        assertEquals(url, outside.getDataString());
    }

    @Test
    public void searchListsTheMoviesWhoseNameHoldsTheWords() throws Exception {
        MainActivityTest.syncedMain();
        MovieCategoriesActivity categories = Robolectric.buildActivity(MovieCategoriesActivity.class).setup().get();
        categories.findViewById(R.id.search_side_button).performClick();
        XtreamSyncTest.await(() -> categories.findViewById(R.id.edittext_search) != null);
        ((TextView) categories.findViewById(R.id.edittext_search)).setText("trem");
        categories.findViewById(R.id.button_search).performClick();
        grid(categories, 1).getChildAt(0).performClick();
        int num = LoginActivityTest.next(categories, MovieActivity.class).getIntExtra(MovieActivity.ARG_MOVIE_NUM, 0);
        assertEquals("O Último Trem (2019)", DatabaseClient.getInstance(categories).getAppDatabase().movieDao().getOneByNum(num).getName());
    }
}
