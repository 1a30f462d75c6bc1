// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.timeseries;

import nl.wldelft.util.coverage.Geometry;

public interface TimeSeriesHeader
{
    String getLocationId();

    String getLocationName();

    String getLocationDescription();

    String getParameterId();

    String getUnit();

    int getQualifierCount();

    String getQualifierId(int index);

    Geometry getGeometry();
}
