/*
 * Parses a small XMLTV document with Simple XML into EpgAPI entries and checks the channel, title,
 * description and times. The first programme shows that zone offsets are applied: 12:00 at +0300
 * is 09:00 UTC, and 13:30 at -0000 stays 13:30 UTC. The second shows that a start with no time
 * gives a null date and a missing desc gives a null description.
 */
package live.onlyp.snxtst.apiservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Instant;
import java.util.List;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class EpgAPITest {

    @Test
    public void readsXmltvProgrammesWithTheirZoneOffsets() throws Exception {
        String xml = "<tv><channel id=\"a.br\"><display-name>A</display-name></channel>"
                + "<programme start=\"20201010120000 +0300\" stop=\"20201010133000 -0000\" channel=\"a.br\">"
                + "<title lang=\"pt\">Jornal</title><desc lang=\"pt\">Notícias</desc></programme>"
                + "<programme start=\"2020-10-10\" stop=\"20201010140000 +0000\" channel=\"a.br\"><title>Sem hora</title></programme></tv>";
        List<EpgAPIEntry> programmes = new Persister().read(EpgAPI.class, xml).getProgramme();

        EpgAPIEntry first = programmes.get(0);
        assertEquals("a.br", first.getChannelId());
        assertEquals("Jornal", first.getTitle());
        assertEquals("Notícias", first.getDescription());
        assertEquals(Instant.parse("2020-10-10T09:00:00Z").toEpochMilli(), first.getStartAsDate().getTime());
        assertEquals(Instant.parse("2020-10-10T13:30:00Z").toEpochMilli(), first.getStopAsDate().getTime());

        EpgAPIEntry second = programmes.get(1);
        assertNull(second.getDescription());
        assertNull(second.getStartAsDate());
    }
}
