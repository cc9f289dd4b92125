/*
 * Formats a Date with Joda's ISO date-time printer, giving milliseconds and the zone offset.
 */
package org.veltelix.glk.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes dates as ISO 8601 text, e.g. "2011-03-04T13:05:00.000-05:00".
 */
public final class ISODate
{
    private ISODate()
    {
    }

    public static String forDate(Date date)
    {
        // The DateTime is built without a zone, so the offset written is that of the JVM's default
        // zone.
        return ISODateTimeFormat.dateTime().print(new DateTime(date));
    }
}
