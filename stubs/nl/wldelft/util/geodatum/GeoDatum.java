// Stand-in for the time-series host's library, which no registry serves: only the datums that the
// UM Aquo plug-in and its tests use, each named by its EPSG code for proj4j.
package nl.wldelft.util.geodatum;

public enum GeoDatum
{
    // x is the longitude and y the latitude, in degrees.
    WGS_1984("EPSG:4326"),
    // x and y in metres.
    RIJKS_DRIEHOEKSTELSEL("EPSG:28992");

    private final String crsName;

    GeoDatum(String crsName)
    {
        this.crsName = crsName;
    }

    String getCrsName()
    {
        return crsName;
    }

    public GeoPoint createXYZ(double x, double y, double z)
    {
        return new GeoPoint(this, x, y, z);
    }
}
