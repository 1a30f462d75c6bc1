// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls, and the setters with which the host fills a header from its location set.
package nl.wldelft.util.timeseries;

import java.util.Arrays;
import java.util.Objects;

import nl.wldelft.util.coverage.Geometry;

public class DefaultTimeSeriesHeader implements TimeSeriesHeader
{
    private String locationId = null;
    private String locationName = null;
    private String locationDescription = null;
    private String parameterId = null;
    private String unit = null;
    // Positions are kept, and a null entry stays null.
    private String[] qualifierIds = new String[0];
    private Geometry geometry = null;

    @Override
    public String getLocationId()
    {
        return locationId;
    }

    public void setLocationId(String locationId)
    {
        this.locationId = locationId;
    }

    @Override
    public String getLocationName()
    {
        return locationName;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    @Override
    public String getLocationDescription()
    {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription)
    {
        this.locationDescription = locationDescription;
    }

    @Override
    public String getParameterId()
    {
        return parameterId;
    }

    public void setParameterId(String parameterId)
    {
        this.parameterId = parameterId;
    }

    @Override
    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    @Override
    public int getQualifierCount()
    {
        return qualifierIds.length;
    }

    @Override
    public String getQualifierId(int index)
    {
        return qualifierIds[index];
    }

    public void setQualifierIds(String[] qualifierIds)
    {
        this.qualifierIds = qualifierIds;
    }

    @Override
    public Geometry getGeometry()
    {
        return geometry;
    }

    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }

    /**
     * Headers with the same fields are the same series, so the rows of one series come together.
     */
    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof DefaultTimeSeriesHeader))
        {
            return false;
        }

        final DefaultTimeSeriesHeader other = (DefaultTimeSeriesHeader) object;
        return Objects.equals(locationId, other.locationId)
                && Objects.equals(locationName, other.locationName)
                && Objects.equals(locationDescription, other.locationDescription)
                && Objects.equals(parameterId, other.parameterId)
                && Objects.equals(unit, other.unit)
                && Arrays.equals(qualifierIds, other.qualifierIds)
                && Objects.equals(geometry, other.geometry);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(locationId, locationName, locationDescription, parameterId, unit,
                Arrays.hashCode(qualifierIds), geometry);
    }

    /**
     * One line, because the serializer writes it into a comment line.
     */
    @Override
    public String toString()
    {
        return "location=" + locationId + " parameter=" + parameterId + " unit=" + unit
                + " qualifiers=" + Arrays.toString(qualifierIds);
    }
}
