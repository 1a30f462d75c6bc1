// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

/**
 * Implemented by a serializer that writes files beside its own; the host hands it the output dir.
 */
public interface VirtualOutputDirConsumer
{
    void setVirtualOutputDir(VirtualOutputDir outputDir);
}
