// Stand-in for the time-series host's library, which no registry serves: only the members that the
// UM Aquo plug-in calls.
package nl.wldelft.util;

import java.util.ArrayList;

public final class TextUtils
{
    private TextUtils()
    {
    }

    public static String trimToNull(String text)
    {
        if (text == null)
        {
            return null;
        }

        final String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    public static boolean containsDigit(String text)
    {
        if (text == null)
        {
            return false;
        }

        for (int i = 0; i < text.length(); i++)
        {
            if (Character.isDigit(text.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A quoted field may hold the separator, and a doubled quote inside quotes stands for one quote.
     * The enclosing quotes are removed, so a,"b,""c""" gives a and b,"c".
     */
    public static String[] split(String line, char separator, char quote)
    {
        final ArrayList<String> fields = new ArrayList<String>();
        final StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            final char c = line.charAt(i);
            if (quoted && c == quote && i + 1 < line.length() && line.charAt(i + 1) == quote)
            {
                field.append(quote);
                i++;
            }
            else if (c == quote)
            {
                quoted = !quoted;
            }
            else if (c == separator && !quoted)
            {
                fields.add(field.toString());
                field.setLength(0);
            }
            else
            {
                field.append(c);
            }
        }
        fields.add(field.toString());

        return fields.toArray(new String[fields.size()]);
    }
}
