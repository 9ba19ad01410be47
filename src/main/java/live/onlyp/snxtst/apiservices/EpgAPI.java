/*
 * Simple XML binds an XML guide with a tv root into one list of channel elements and one list of
 * programme elements. Because strict is false, elements and attributes that have no matching field
 * are skipped instead of failing the parse.
 */
package live.onlyp.snxtst.apiservices;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "tv", strict = false)
public class EpgAPI {
    /**
     * Because inline is true, the channel entries sit directly under tv and are not wrapped in a
     * list element.
     */
    @ElementList(entry = "channel", inline = true)
    private List<EPGAPIChannel> channels;
    @ElementList(entry = "programme", inline = true)
    private List<EpgAPIEntry> programmes;

    public List<EPGAPIChannel> getChannel() {
        return channels;
    }

    public void setChannel(List<EPGAPIChannel> channel) {
        this.channels = channel;
    }

    public List<EpgAPIEntry> getProgramme() {
        return programmes;
    }

    public void setProgramme(List<EpgAPIEntry> programmes) {
        this.programmes = programmes;
    }
}
