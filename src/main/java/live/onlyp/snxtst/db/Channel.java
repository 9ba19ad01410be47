/*
 * Mutable channel row with a setter for every field. id, num and streamId are three separate
 * numbers, and epgId is the text that EpgProgram.channelId matches.
 */
package live.onlyp.snxtst.db;

import java.util.Date;

/**
 * A row of the channels table. The current_program_* fields hold the programme on now, copied
 * from epg_programs; favorite is read from favorite_channels by the joined queries.
 */
public class Channel {

    private int id;

    private int num;

    private String name;

    private int streamId;

    private String logoUrl;

    private String epgId;

    /**
     * An int, while ChannelAPI carries category_id as text.
     */
    private int categoryId;

    /**
     * The four current-program fields stay null until filled, so a channel with no programme set
     * has a null title, description and times.
     */
    private String currentProgramTitle;

    private String currentProgramDescription;

    /**
     * Date values, unlike the XMLTV text of EpgAPIEntry's start and stop.
     */
    private Date currentProgramStart;

    private Date currentProgramStop;

    /**
     * False by default; it is true only once a query or caller sets it.
     */
    private boolean favorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCurrentProgramTitle() {
        return currentProgramTitle;
    }

    public void setCurrentProgramTitle(String currentProgramTitle) {
        this.currentProgramTitle = currentProgramTitle;
    }

    public String getCurrentProgramDescription() {
        return currentProgramDescription;
    }

    public void setCurrentProgramDescription(String currentProgramDescription) {
        this.currentProgramDescription = currentProgramDescription;
    }

    public Date getCurrentProgramStart() {
        return currentProgramStart;
    }

    public void setCurrentProgramStart(Date currentProgramStart) {
        this.currentProgramStart = currentProgramStart;
    }

    public Date getCurrentProgramStop() {
        return currentProgramStop;
    }

    public void setCurrentProgramStop(Date currentProgramStop) {
        this.currentProgramStop = currentProgramStop;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
