/*
 * Read-only holder of one live channel parsed from JSON; with no setters, only a reflective parser
 * fills it, and keys absent from the reply leave num and stream_id at 0 and the text fields null.
 */
package live.onlyp.snxtst.apiservices;

/**
 * One entry of get_live_streams. Field names are the JSON keys.
 */
public class ChannelAPI {

    private int num;

    private String name;

    private int stream_id;

    private String stream_icon;

    private String epg_channel_id;

    private String category_id;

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

    public String getEpg_channel_id() {
        return epg_channel_id;
    }

    public String getCategory_id() {
        return category_id;
    }
}
