// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import nl.wldelft.util.TextUtils;

public class LineReader
{
    private final BufferedReader reader;
    private String commentLinePrefix = null;
    private boolean skipEmptyLines = false;

    /**
     * The name labels the stream for the host; the stand-in does not need it.
     */
    public LineReader(Reader reader, String name)
    {
        this.reader = new BufferedReader(reader);
    }

    public void setCommentLinePrefix(char commentLinePrefix)
    {
        this.commentLinePrefix = String.valueOf(commentLinePrefix);
    }

    public void setSkipEmptyLines(boolean skipEmptyLines)
    {
        this.skipEmptyLines = skipEmptyLines;
    }

    /**
     * Returns the next line that is neither a comment nor, when skipping, blank; null at the end.
     */
    public String readLine() throws IOException
    {
        String line;
        while ((line = reader.readLine()) != null)
        {
            final boolean comment = commentLinePrefix != null && line.startsWith(commentLinePrefix);
            if (!comment && !(skipEmptyLines && line.trim().isEmpty()))
            {
                return line;
            }
        }
        return null;
    }

    /**
     * Splits the next line as TextUtils.split does into the given array. Cells past the line's
     * fields are null, and fields past the array's end are dropped. Returns the number of fields in
     * the line, or -1 at the end.
     */
    public int readLine(char separator, char quote, String[] line) throws IOException
    {
        final String text = readLine();
        if (text == null)
        {
            return -1;
        }

        final String[] fields = TextUtils.split(text, separator, quote);
        Arrays.fill(line, null);
        System.arraycopy(fields, 0, line, 0, Math.min(fields.length, line.length));
        return fields.length;
    }
}
