/*
 * Mutable programme row; channelId is text matching Channel.epgId, and the fields stay null until
 * set, so a programme can hold a null time.
 */
package live.onlyp.snxtst.db;

import java.util.Date;

/**
 * One XMLTV programme of one channel (channelId is the channel's epg id), stored in epg_programs.
 */
public class EpgProgram {

    private int id;

    private String channelId;

    private String title;

    private String description;

    /**
     * start and stop bound the programme's airtime as Date values, not as XMLTV text.
     */
    private Date start;

    private Date stop;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStop() {
        return stop;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }
}
