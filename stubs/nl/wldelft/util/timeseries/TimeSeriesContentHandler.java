// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.timeseries;

import java.util.TimeZone;

/**
 * What a parser fills: it sets the time, header and fields of one value, then applies them.
 */
public interface TimeSeriesContentHandler
{
    TimeZone getDefaultTimeZone();

    void setTime(long time);

    void setTimeSeriesHeader(TimeSeriesHeader header);

    boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected();

    void setValue(float value);

    void setValue(char decimalSeparator, String value);

    void setFlag(int flag);

    void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag);

    void setComment(String comment);

    void applyCurrentFields();
}
