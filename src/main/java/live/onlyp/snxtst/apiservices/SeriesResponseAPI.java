/*
 * Gson reads the series info reply into a map from a season key to the list of episodes in that
 * season.
 */
package live.onlyp.snxtst.apiservices;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class SeriesResponseAPI {
    /**
     * The JSON key episodes holds an object whose keys are season strings, each mapping to an
     * array of episodes.
     */
    @SerializedName("episodes")
    private HashMap<String, List<SeriesEpisodeAPI>> seasons;

    public HashMap<String, List<SeriesEpisodeAPI>> getSeasons() {
        return seasons;
    }

    public void setSeasons(HashMap<String, List<SeriesEpisodeAPI>> seasons) {
        this.seasons = seasons;
    }
}
