// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

/**
 * Implemented by a plug-in that reads a text file into the host's content of type T.
 */
public interface TextParser<T>
{
    void parse(LineReader reader, String virtualFileName, T content) throws Exception;
}
