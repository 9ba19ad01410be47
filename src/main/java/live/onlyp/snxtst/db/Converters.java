/*
 * Converts between nullable Date and epoch-millisecond Long, mapping null to null both ways.
 */
package live.onlyp.snxtst.db;

import java.util.Date;

public class Converters {
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
