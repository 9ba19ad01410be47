/*
 * Read-only holder of one parsed episode, with a nested Info object for its picture.
 */
package live.onlyp.snxtst.apiservices;

/**
 * One episode in get_series_info's "episodes". The id is the episode's stream id.
 */
public class SeriesEpisodeAPI {

    /**
     * Kept as text although it is a stream id, unlike the int stream ids of movies and channels.
     */
    private String id;

    private int episode_num;

    private String title;

    private String container_extension;

    /**
     * Null when the episode has no info object, so check it before calling getMovie_image.
     */
    private Info info;

    public String getId() {
        return id;
    }

    public int getEpisode_num() {
        return episode_num;
    }

    public String getTitle() {
        return title;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {

        private String movie_image;

        public String getMovie_image() {
            return movie_image;
        }
    }
}
