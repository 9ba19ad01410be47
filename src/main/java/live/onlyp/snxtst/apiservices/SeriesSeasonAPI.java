/*
 * Holds the list of SeriesEpisodeAPI entries for one season, with a plain getter and setter.
 */
package live.onlyp.snxtst.apiservices;

import java.util.List;

public class SeriesSeasonAPI {
    private List<SeriesEpisodeAPI> episodes;

    public List<SeriesEpisodeAPI> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<SeriesEpisodeAPI> episodes) {
        this.episodes = episodes;
    }
}
