// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util.io;

import java.io.IOException;
import java.io.Writer;

public class LineWriter
{
    private final Writer writer;

    /**
     * The name labels the stream for the host; the stand-in does not need it.
     */
    public LineWriter(Writer writer, String name)
    {
        this.writer = writer;
    }

    public void writeLine(String line) throws IOException
    {
        writer.write(line);
        writer.write('\n');
    }

    /**
     * Null is written as an empty cell. A value holding the separator or the quote is quoted, with
     * the quotes inside it doubled, so LineReader reads it back as it was.
     */
    public void writeLine(String[] values, char separator, char quote) throws IOException
    {
        final String quoteText = String.valueOf(quote);
        final StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                line.append(separator);
            }

            final String value = values[i];
            if (value == null)
            {
                continue;
            }

            if (value.indexOf(separator) >= 0 || value.indexOf(quote) >= 0)
            {
                line.append(quote).append(value.replace(quoteText, quoteText + quoteText)).append(quote);
            }
            else
            {
                line.append(value);
            }
        }
        writeLine(line.toString());
    }

    public void flush() throws IOException
    {
        writer.flush();
    }

    public void close() throws IOException
    {
        writer.close();
    }
}
