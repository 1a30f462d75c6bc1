// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.geodatum;

public final class GeoPoint
{
    private final GeoDatum geoDatum;
    private final double x;
    private final double y;
    private final double z;

    GeoPoint(GeoDatum geoDatum, double x, double y, double z)
    {
        this.geoDatum = geoDatum;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public GeoDatum getGeoDatum()
    {
        return geoDatum;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public double getZ()
    {
        return z;
    }
}
