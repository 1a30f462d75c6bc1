// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util;

public final class StringArrayUtils
{
    private StringArrayUtils()
    {
    }

    /**
     * Returns the first index whose element equals the value ignoring case, or -1.
     */
    public static int indexOfIgnoreCase(String[] array, String value)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (value.equalsIgnoreCase(array[i]))
            {
                return i;
            }
        }
        return -1;
    }
}
