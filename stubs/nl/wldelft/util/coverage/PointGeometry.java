// Stand-in for the time-series host's library, which no registry serves: the geometry of a location
// that is a single point, as the host creates it.
package nl.wldelft.util.coverage;

import nl.wldelft.util.geodatum.GeoDatum;
import nl.wldelft.util.geodatum.GeoPoint;

public class PointGeometry implements Geometry
{
    private final GeoPoint point;

    public PointGeometry(GeoPoint point)
    {
        this.point = point;
    }

    // A point has only index 0.

    @Override
    public double getX(int index)
    {
        return point.getX();
    }

    @Override
    public double getY(int index)
    {
        return point.getY();
    }

    @Override
    public double getZ(int index)
    {
        return point.getZ();
    }

    @Override
    public GeoDatum getGeoDatum()
    {
        return point.getGeoDatum();
    }
}
