package live.onlyp.snxtst.db;

import java.util.List;

/**
 * One season of a series with its episodes; not stored. Seasons sort by number, lowest first.
 */
public class SeriesSeason implements Comparable<SeriesSeason> {

    private int number;

    private List<SeriesEpisode> episodes;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<SeriesEpisode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<SeriesEpisode> episodes) {
        this.episodes = episodes;
    }

    @Override
    public int compareTo(SeriesSeason other) {
        return Integer.compare(number, other.number);
    }
}
