package live.onlyp.snxtst.db;

/**
 * One episode of a series as get_series_info gives it; not stored. The id is the episode's
 * stream id, kept as text as the server sends it.
 */
public class SeriesEpisode {

    private String id;

    private int episodeNum;

    private String title;

    private String containerExtension;

    private String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEpisodeNum(int episodeNum) {
        this.episodeNum = episodeNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContainerExtension() {
        return containerExtension;
    }

    public void setContainerExtension(String containerExtension) {
        this.containerExtension = containerExtension;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
