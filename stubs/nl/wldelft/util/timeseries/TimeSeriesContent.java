// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.timeseries;

/**
 * What a serializer reads: a series is chosen by index, then each of its values by time index.
 */
public interface TimeSeriesContent
{
    int getTimeSeriesCount();

    void setTimeSeriesIndex(int index);

    TimeSeriesHeader getTimeSeriesHeader();

    boolean isTimeSeriesEmpty();

    int getContentTimeCount();

    void setContentTimeIndex(int index);

    long getTime();

    float getValue();

    String getValue(char decimalSeparator);

    int getFlag();

    OutOfDetectionRangeFlag getOutOfDetectionRangeFlag();

    String getComment();
}
