package live.onlyp.snxtst.apiservices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One XMLTV programme element. start and stop are XMLTV times such as "20201010120000 +0000";
 * channel is the id that the channels' epg_channel_id names.
 */
@Root(name = "programme", strict = false)
public class EpgAPIEntry {
    @Attribute
    private String start;
    @Attribute
    private String stop;
    @Attribute
    private String channel;
    @Element
    private String title;
    @Element(required = false)
    private String desc;

    public String getChannelId() {
        return channel;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return desc;
    }

    public Date getStartAsDate() {
        return parseTime(start);
    }

    public Date getStopAsDate() {
        return parseTime(stop);
    }

    /**
     * Null when the text is not an XMLTV time.
     */
    private static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
