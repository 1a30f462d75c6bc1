// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

/**
 * Implemented by a plug-in that writes the host's content of type T as a text file.
 */
public interface TextSerializer<T>
{
    void serialize(T content, LineWriter writer, String virtualFileName) throws Exception;
}
