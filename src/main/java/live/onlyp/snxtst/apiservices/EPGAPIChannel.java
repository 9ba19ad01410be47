package live.onlyp.snxtst.apiservices;

import org.simpleframework.xml.Root;

/**
 * An XMLTV channel element. No code reads its content, so none of it is mapped.
 */
@Root(name = "channel", strict = false)
public class EPGAPIChannel {
}
