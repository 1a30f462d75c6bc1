// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util;

public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Drops the extension of the last path element, so out/a.csv gives out/a. A dot in a folder
     * name is not an extension.
     */
    public static String getPathWithoutExt(String path)
    {
        final int dot = path.lastIndexOf('.');
        final int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));

        return dot > separator ? path.substring(0, dot) : path;
    }
}
