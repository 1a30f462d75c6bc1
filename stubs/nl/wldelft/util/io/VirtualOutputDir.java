// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

import java.io.IOException;
import java.io.Writer;

/**
 * The place an export writes to, where files are named relative to the export's own file.
 */
public interface VirtualOutputDir
{
    void delete(String name) throws IOException;

    Writer getWriter(String name) throws IOException;
}
