/*
 * Read-only holder of one movie parsed from JSON, which only a reflective parser can fill since it
 * has no setters. Absent keys leave num, stream_id and rating_5based at 0 and the text fields
 * null; added stays text, so callers convert it before use.
 */
package live.onlyp.snxtst.apiservices;

/**
 * One entry of get_vod_streams. Field names are the JSON keys; added is a Unix time as text.
 */
public class MovieAPI {

    private int num;

    private String name;

    private int stream_id;

    private String stream_icon;

    private String container_extension;

    private String category_id;

    private float rating_5based;

    private String added;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getContainer_extension() {
        return container_extension;
    }

    public String getCategory_id() {
        return category_id;
    }

    public float getRating_5based() {
        return rating_5based;
    }

    public String getAdded() {
        return added;
    }
}
