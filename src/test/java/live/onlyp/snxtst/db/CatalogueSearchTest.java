/*
 * Checks the search queries of the movie and series DAOs, and that updateAll replaces a table.
 * Helpers build movies in category 1 with stream id 500 plus num, and series in category 11 with
 * series id 800 plus num. The test fills both tables and searches by name fragments in other cases
 * and with SQL text. It then searches again after a second updateAll.
 */
package live.onlyp.snxtst.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueSearchTest {

    private static Movie movie(int num, String name) {
        Movie m = new Movie();
        m.setNum(num);
        m.setName(name);
        m.setStreamId(500 + num);
        m.setCategoryId(1);
        return m;
    }

    private static Series series(int num, String name) {
        Series s = new Series();
        s.setNum(num);
        s.setName(name);
        s.setSeriesId(800 + num);
        s.setCategoryId(11);
        return s;
    }

    @Test
    public void searchFindsMoviesAndSeriesByPartOfTheName() {
        AppDatabase db = DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase();
        db.movieDao().updateAll(Arrays.asList(movie(1, "O Último Trem (2019)"), movie(2, "Trem Noturno"), movie(3, "Planeta Azul")));
        db.seriesDao().updateAll(Arrays.asList(series(1, "Vale dos Ventos"), series(2, "Hospital Central")));

        // Any part of the name, any case of ASCII letters, newest (highest num) first.
        List<Movie> movies = db.movieDao().search("trem");
        assertEquals(2, movies.size());
        // Trem Noturno, num 2, comes before O Último Trem, num 1.
        assertEquals("Trem Noturno", movies.get(0).getName());
        assertEquals("O Último Trem (2019)", movies.get(1).getName());
        assertEquals("Vale dos Ventos", db.seriesDao().search("VENTO").get(0).getName());
        // Each DAO searches its own table, so a series name finds no movie.
        assertTrue(db.movieDao().search("Ventos").isEmpty());
        // A value with SQL in it is only text to match.
        assertTrue(db.movieDao().search("' OR '1'='1").isEmpty());

        // A new sync replaces the table instead of adding to it.
        db.movieDao().updateAll(Arrays.asList(movie(4, "Noite Fria")));
        assertTrue(db.movieDao().search("trem").isEmpty());
        assertEquals(1, db.movieDao().getAll().size());
    }
}
