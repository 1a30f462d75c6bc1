// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.timeseries;

public enum OutOfDetectionRangeFlag
{
    INSIDE_DETECTION_RANGE,
    BELOW_DETECTION_RANGE,
    ABOVE_DETECTION_RANGE
}
