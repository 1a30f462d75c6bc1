// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.coverage;

import nl.wldelft.util.geodatum.GeoDatum;

/**
 * The points of a location's shape, in one datum.
 */
public interface Geometry
{
    double getX(int index);

    double getY(int index);

    double getZ(int index);

    GeoDatum getGeoDatum();
}
