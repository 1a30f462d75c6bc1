// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls. It hands on to java.text.SimpleDateFormat.
package nl.wldelft.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class FastDateFormat
{
    private final SimpleDateFormat format;

    private FastDateFormat(SimpleDateFormat format)
    {
        this.format = format;
    }

    /**
     * The plug-in passes null as the last argument, and the stand-in does not use it.
     */
    public static FastDateFormat getInstance(String pattern, TimeZone timeZone, Locale locale, Object unused)
    {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        // Not lenient, so a date such as 20101332 is refused rather than rolled over.
        format.setLenient(false);
        return new FastDateFormat(format);
    }

    /**
     * The whole text must match the pattern; trailing text that the pattern does not cover fails too.
     */
    public long parseToMillis(String text) throws ParseException
    {
        final ParsePosition position = new ParsePosition(0);
        final Date date = format.parse(text, position);
        if (date == null || position.getIndex() != text.length())
        {
            throw new ParseException(text + " does not match " + format.toPattern(), position.getIndex());
        }
        return date.getTime();
    }

    public String format(long time)
    {
        return format.format(new Date(time));
    }

    public String toPattern()
    {
        return format.toPattern();
    }
}
