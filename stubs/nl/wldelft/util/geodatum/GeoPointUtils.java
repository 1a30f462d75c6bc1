// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls. The conversion hands on to proj4j.
package nl.wldelft.util.geodatum;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public final class GeoPointUtils
{
    private static final CRSFactory CRS_FACTORY = new CRSFactory();
    private static final CoordinateTransformFactory TRANSFORM_FACTORY = new CoordinateTransformFactory();

    private GeoPointUtils()
    {
    }

    /**
     * Returns the point itself when it is already in the datum, and otherwise the point converted
     * to it. Both datums are horizontal, so the height is kept as it is.
     */
    public static GeoPoint ensureGeoDatum(GeoPoint point, GeoDatum geoDatum)
    {
        if (point.getGeoDatum() == geoDatum)
        {
            return point;
        }

        final CoordinateTransform transform = TRANSFORM_FACTORY.createTransform(
                CRS_FACTORY.createFromName(point.getGeoDatum().getCrsName()), CRS_FACTORY.createFromName(geoDatum.getCrsName()));
        final ProjCoordinate converted = transform.transform(new ProjCoordinate(point.getX(), point.getY()), new ProjCoordinate());

        return geoDatum.createXYZ(converted.x, converted.y, point.getZ());
    }
}
