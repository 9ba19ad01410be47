/*
 * Follows the series screens: the SeriesCategoriesActivity grid, SeriesActivity with its seasons
 * and episodes, and ExoPlayerActivity playing an episode. Both tests start from
 * MainActivityTest.syncedMain and reuse MoviesTest.grid and rows, because this categories screen
 * shows its items in the same moviesList view. The second test types a search term and checks that
 * the single result opens the named series.
 */
package live.onlyp.snxtst;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    @Test
    public void seriesOpensItsSeasonsAndAnEpisodePlays() throws Exception {
        MainActivityTest.syncedMain();
        SeriesCategoriesActivity categories = Robolectric.buildActivity(SeriesCategoriesActivity.class).setup().get();
        // The first grid must hold two series, and the first of them is opened.
        MoviesTest.grid(categories, 2).getChildAt(0).performClick();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class,
                LoginActivityTest.next(categories, SeriesActivity.class)).setup().get();
        assertEquals(series.series.getName(), ((TextView) series.findViewById(R.id.seriesTitle)).getText().toString());
        // Seasons arrive after setup, so the title is checked first and the season list is
        // awaited.
        XtreamSyncTest.await(() -> series.seriesSeasons != null);

        RecyclerView seasons = MoviesTest.rows(series.findViewById(R.id.seasonsRecyclerView));
        // Which series comes first is not fixed here. The named series has two seasons, and any
        // other series has one.
        assertEquals(series.series.getName().equals("Vale dos Ventos") ? 2 : 1, seasons.getAdapter().getItemCount());
        assertEquals("Temporada 1", ((TextView) seasons.getChildAt(0).findViewById(R.id.seasonTitle)).getText().toString());
        // Episodes sit in a RecyclerView nested inside each season row, which lays out separately
        // and so is awaited on its own.
        RecyclerView episodes = MoviesTest.rows(seasons.getChildAt(0).findViewById(R.id.episodesRecyclerView));
        episodes.getChildAt(0).performClick();

        Intent play = LoginActivityTest.next(series, ExoPlayerActivity.class);
        // The expected series URL is formed from the episode id, not from a stream id.
        String episode = series.seriesSeasons.get(0).getEpisodes().get(0).getId();
        ExoPlayerActivity player = Robolectric.buildActivity(ExoPlayerActivity.class, play).setup().get();
        assertEquals("http://localhost:8080/series/test/test/" + episode + ".mp4", ((PlayerView) player.findViewById(R.id.player_view))
                .getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void searchListsTheSeriesWhoseNameHoldsTheWords() throws Exception {
        MainActivityTest.syncedMain();
        SeriesCategoriesActivity categories = Robolectric.buildActivity(SeriesCategoriesActivity.class).setup().get();
        categories.findViewById(R.id.search_side_button).performClick();
        XtreamSyncTest.await(() -> categories.findViewById(R.id.edittext_search) != null);
        ((TextView) categories.findViewById(R.id.edittext_search)).setText("vizinhos");
        categories.findViewById(R.id.button_search).performClick();
        MoviesTest.grid(categories, 1).getChildAt(0).performClick();
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class,
                LoginActivityTest.next(categories, SeriesActivity.class)).create().get();
        assertEquals("Vizinhos Sem Noção", series.series.getName());
    }
}
