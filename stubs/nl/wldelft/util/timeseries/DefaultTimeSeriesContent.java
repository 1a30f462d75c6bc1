// Stand-in for the time-series host's library, which no registry serves: the host's in-memory
// store of time series, which it hands to parsers to fill and to serializers to read.
package nl.wldelft.util.timeseries;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class DefaultTimeSeriesContent implements TimeSeriesContentHandler, TimeSeriesContent
{
    private static final class Value
    {
        private final long time;
        private final float value;
        private final int flag;
        private final OutOfDetectionRangeFlag outOfDetectionRangeFlag;
        private final String comment;

        private Value(long time, float value, int flag, OutOfDetectionRangeFlag outOfDetectionRangeFlag, String comment)
        {
            this.time = time;
            this.value = value;
            this.flag = flag;
            this.outOfDetectionRangeFlag = outOfDetectionRangeFlag;
            this.comment = comment;
        }
    }

    // Series in first-seen order, and the values of each in applied order.
    private final ArrayList<TimeSeriesHeader> headers = new ArrayList<TimeSeriesHeader>();
    private final HashMap<TimeSeriesHeader, ArrayList<Value>> values = new HashMap<TimeSeriesHeader, ArrayList<Value>>();

    // The fields of the value being parsed.
    private TimeSeriesHeader currentHeader = null;
    private long time = Long.MIN_VALUE;
    private float value = Float.NaN;
    private int flag = 0;
    private OutOfDetectionRangeFlag outOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
    private String comment = null;

    // The value being serialized.
    private int timeSeriesIndex = -1;
    private int contentTimeIndex = -1;

    @Override
    public TimeZone getDefaultTimeZone()
    {
        return TimeZone.getTimeZone("GMT");
    }

    @Override
    public void setTime(long time)
    {
        this.time = time;
    }

    @Override
    public void setTimeSeriesHeader(TimeSeriesHeader header)
    {
        this.currentHeader = header;
    }

    /**
     * A series without a location id or parameter id cannot be stored.
     */
    @Override
    public boolean isCurrentTimeSeriesHeaderForCurrentTimeRejected()
    {
        return currentHeader == null || currentHeader.getLocationId() == null || currentHeader.getParameterId() == null;
    }

    @Override
    public void setValue(float value)
    {
        this.value = value;
    }

    @Override
    public void setValue(char decimalSeparator, String value)
    {
        this.value = Float.parseFloat(value.trim().replace(decimalSeparator, '.'));
    }

    @Override
    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    @Override
    public void setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag)
    {
        this.outOfDetectionRangeFlag = flag;
    }

    @Override
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Stores the current fields as one value of the current series, then clears them, so a field
     * that the next row does not set does not carry over.
     */
    @Override
    public void applyCurrentFields()
    {
        ArrayList<Value> seriesValues = values.get(currentHeader);
        if (seriesValues == null)
        {
            seriesValues = new ArrayList<Value>();
            values.put(currentHeader, seriesValues);
            headers.add(currentHeader);
        }
        seriesValues.add(new Value(time, value, flag, outOfDetectionRangeFlag, comment));

        value = Float.NaN;
        flag = 0;
        outOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        comment = null;
    }

    @Override
    public int getTimeSeriesCount()
    {
        return headers.size();
    }

    @Override
    public void setTimeSeriesIndex(int index)
    {
        this.timeSeriesIndex = index;
        this.contentTimeIndex = -1;
    }

    @Override
    public TimeSeriesHeader getTimeSeriesHeader()
    {
        return headers.get(timeSeriesIndex);
    }

    @Override
    public boolean isTimeSeriesEmpty()
    {
        return getContentTimeCount() == 0;
    }

    @Override
    public int getContentTimeCount()
    {
        return values.get(getTimeSeriesHeader()).size();
    }

    @Override
    public void setContentTimeIndex(int index)
    {
        this.contentTimeIndex = index;
    }

    private Value getCurrentValue()
    {
        return values.get(getTimeSeriesHeader()).get(contentTimeIndex);
    }

    @Override
    public long getTime()
    {
        return getCurrentValue().time;
    }

    @Override
    public float getValue()
    {
        return getCurrentValue().value;
    }

    /**
     * Written without an exponent, so 1.5E-4 gives 0.00015 with the given decimal separator.
     */
    @Override
    public String getValue(char decimalSeparator)
    {
        return new BigDecimal(Float.toString(getValue())).toPlainString().replace('.', decimalSeparator);
    }

    @Override
    public int getFlag()
    {
        return getCurrentValue().flag;
    }

    @Override
    public OutOfDetectionRangeFlag getOutOfDetectionRangeFlag()
    {
        return getCurrentValue().outOfDetectionRangeFlag;
    }

    @Override
    public String getComment()
    {
        return getCurrentValue().comment;
    }
}
