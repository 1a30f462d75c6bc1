/*
 * Reads a delimited text file of measurements and hands each usable row to a
 * TimeSeriesContentHandler as a time, a series header and a value with its flags. The constructor
 * loads the shared UmAquoProperties and the schema validator built from them. parse reads the
 * header line, maps every configured data column to its position in that line, and then walks the
 * remaining rows. The get helpers translate unit, quality and qualifier text into the validator's
 * codes, and parseDateTime turns the date cell and the optional time cell into milliseconds. Rows
 * with no usable time, or whose header the handler rejects, are skipped without affecting later
 * rows.
 */
package nl.alrovo.umaquo.timeseriesparsers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.ValidationException;

import nl.alrovo.umaquo.common.UmAquoProperties;
import nl.alrovo.umaquo.common.UmAquoProperties.TIMESERIES_DATA_COLUMN;
import nl.alrovo.umaquo.common.UmAquoSchemaValidator;
import nl.wldelft.util.FastDateFormat;
import nl.wldelft.util.StringArrayUtils;
import nl.wldelft.util.TextUtils;
import nl.wldelft.util.io.LineReader;
import nl.wldelft.util.io.TextParser;
import nl.wldelft.util.timeseries.DefaultTimeSeriesHeader;
import nl.wldelft.util.timeseries.OutOfDetectionRangeFlag;
import nl.wldelft.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Holds no per-file state: the properties and validator are fixed at construction, and everything
 * else lives in locals of parse.
 */
public class UmAquoCsvTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
    private static final Logger log = Logger.getLogger(UmAquoCsvTimeSeriesParser.class);

    private UmAquoProperties properties;
    private UmAquoSchemaValidator validator;

    /**
     * If either the properties or the schemas fail to load, construction fails with an unchecked
     * RuntimeException that carries only the message, so callers see no checked exception.
     */
    public UmAquoCsvTimeSeriesParser()
    {
        try
        {
            this.properties = UmAquoProperties.instance();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error reading UmAquo properties: " + e.getMessage());
        }
        if(log.isDebugEnabled())
        {
            log.debug("Finished reading UmAquoCsvProperties");
        }

        try
        {
            this.validator = UmAquoSchemaValidator.instance(properties);
        }
        catch (SAXException e)
        {
            throw new RuntimeException("Error reading UmAquo schemas: " + e.getMessage());
        }
        catch (FileNotFoundException e)
        {
            throw new RuntimeException("Can not fine UmAquo_schemas.jar!");
        }
        catch (IOException e)
        {
            throw new RuntimeException("Error reading UmAquo schemas: " + e.getMessage());
        }
    }

    @Override
    public void parse(final LineReader reader, final String virtualFileName,
                      final TimeSeriesContentHandler contentHandler)
            throws Exception
    {
        // Both arguments are checked up front; virtualFileName is used only in the log message for
        // an empty file.
        if (reader == null)
        {
            throw new IllegalArgumentException("reader == null");
        }
        else if (contentHandler == null)
        {
            throw new IllegalArgumentException("contentHandler == null");
        }

        // Both formats built below read every date in the handler's default time zone.
        final TimeZone defaultTimeZone = contentHandler.getDefaultTimeZone();

        // The reader drops comment lines and blank lines itself, so the first line it returns is
        // taken as the header even when the file starts with comments.
        reader.setCommentLinePrefix(properties.getCommentLinePrefix());
        reader.setSkipEmptyLines(true);

        final String headerLine = reader.readLine();

        // A file with nothing but comments or blanks is logged and yields no data rather than an
        // error.
        if (headerLine == null)
        {
            log.info(virtualFileName + " is empty");
            return;
        }

        final String datePattern = properties.getDatePattern();
        final String timePattern = properties.getTimePattern();

        // The combined pattern matches the date and time cells joined by one space, as
        // parseDateTime builds them; for example, patterns dd-MM-yyyy and HH:mm give dd-MM-yyyy
        // HH:mm.
        String dateTimePattern = datePattern + ' ' + timePattern;

        FastDateFormat dateTimeFormat = FastDateFormat.getInstance(dateTimePattern,defaultTimeZone, Locale.US,null);

        // Rows without a time cell are parsed with the date pattern alone.
        FastDateFormat dateFormat = FastDateFormat.getInstance(datePattern,defaultTimeZone, Locale.US,null);

        final char columnSeparatorChar = properties.getColumnSeparator();

        final char decimalSeparatorChar = properties.getDecimalSeparator();

        // Header cells are split on the configured separator, and double quotes keep a separator
        // inside a name.
        final String[] columnNames = TextUtils.split(headerLine, columnSeparatorChar, '"');

        final int[] dataTypeColumnIndex = getColumnIndexMap(columnNames);       //Get file column index for each configured DATA_TYPE

        // Required columns
        final int indexOfLocation = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.meetpunt);
        // Each index from getIndexOfDataColumn is used as a position in dataTypeColumnIndex, not
        // in the file line. A -1 means the column is not configured, which is fatal for the
        // required columns checked here.
        if (indexOfLocation == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.meetpunt + " column not configured in UmAquo.properties!");
        }

        final int indexOfParameter = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.parameter);
        if (indexOfParameter == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.parameter + " column not configured in UmAquo.properties!");
        }

        final int indexOfUnit = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.eenheid);
        if (indexOfUnit == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.eenheid + " column not configured in UmAquo.properties!");
        }

        final int indexOfQualifier0 = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.hoedanigheid);
        if (indexOfQualifier0 == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.hoedanigheid + " column not configured in UmAquo.properties!");
        }

        final int indexOfQualifier1 = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.compartiment);
        if (indexOfQualifier1 == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.compartiment + " column not configured in UmAquo.properties!");
        }

        final int indexOfDate = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.begindatum);
        if (indexOfDate == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.begindatum + " column not configured in UmAquo.properties!");
        }

        // Optional columns
        final int indexOfTime = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.begintijd);
        final int indexOfDetectionFlag = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.limietsymbool);

        // Required column
        final int indexOfValue = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.numeriek);

        if (indexOfValue == -1)
        {
            throw new IOException(TIMESERIES_DATA_COLUMN.numeriek + " column not configured in UmAquo.properties!");
        }

        // Optional columns
        final int indexOfFlag = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.kwaliteit);

        final int indexOfComment = properties.getIndexOfDataColumn(TIMESERIES_DATA_COLUMN.comment);

        // One buffer sized to the header's column count is passed to every readLine call, so each
        // row's cells are read out of it before the loop reads the next row.
        final String[] line = new String[columnNames.length];

        while (reader.readLine(columnSeparatorChar, '\"', line) != -1)
        {
            String timeString = null;
            if (indexOfTime > -1)
            {
                // Without a configured time column the time text stays null, and parseDateTime
                // parses the row with the date format alone.
                timeString = line[dataTypeColumnIndex[indexOfTime]];
            }

            final String dateString = line[dataTypeColumnIndex[indexOfDate]];

            final long time = parseDateTime(dateString, timeString, dateTimeFormat, dateFormat);

            // Long.MIN_VALUE is parseDateTime's marker for a blank or unparsable date. Such rows
            // are dropped before anything reaches the handler.
            if (time == Long.MIN_VALUE)
            {
                continue;
            }

            // The time is set before the header, ahead of the rejection check that, by its name,
            // depends on the current time.
            contentHandler.setTime(time);

            // A new header object is built for every row, even when consecutive rows belong to the
            // same series.
            final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

            header.setLocationId(TextUtils.trimToNull(line[dataTypeColumnIndex[indexOfLocation]]));
            header.setParameterId(TextUtils.trimToNull(line[dataTypeColumnIndex[indexOfParameter]]));
            // getUnit throws IllegalArgumentException on a blank unit cell, which ends the whole
            // parse rather than skipping the row.
            header.setUnit(getUnit(line[dataTypeColumnIndex[indexOfUnit]]));

            // Slot 0 holds the hoedanigheid code and slot 1 the compartiment code. Either slot
            // stays null when its cell is blank or its code is one the helpers discard.
            String[] qualifiers = new String[2];
            if (indexOfQualifier0 > -1)
            {
                qualifiers[0] = getQualifier0(line[dataTypeColumnIndex[indexOfQualifier0]]); //Hoedanigheid
            }

            if (indexOfQualifier1 > -1)
            {
                qualifiers[1] = getQualifier1(line[dataTypeColumnIndex[indexOfQualifier1]]); //Compartiment
            }
            header.setQualifierIds(qualifiers);

            contentHandler.setTimeSeriesHeader(header);

            // A rejected header skips only this row's value, flags and comment; the loop goes on
            // with the next row.
            if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
            {
                continue;
            }

            final String value = line[dataTypeColumnIndex[indexOfValue]];

            int defaultFlag;

            // A cell without any digit, such as an empty cell or "-", is stored as NaN with
            // default flag 99. Any digit sends the text to the handler's own decimal parsing, with
            // default flag 0.
            if (!TextUtils.containsDigit(value))
            {
                contentHandler.setValue(Float.NaN);
                defaultFlag = 99;
            }
            else
            {
                defaultFlag = 0;
                contentHandler.setValue(decimalSeparatorChar, value);
            }

            // A non-blank quality cell replaces the default flag with the validator's code; a
            // blank one keeps the 99 or 0 chosen above.
            if (indexOfFlag > -1)
            {
                int flag = getFlag(line[dataTypeColumnIndex[indexOfFlag]],defaultFlag);
                contentHandler.setFlag(flag);
            }
            else
            {
                contentHandler.setFlag(defaultFlag);
            }

            if (indexOfDetectionFlag > -1)
            {
               // Unlike the other code cells, this one is passed to the validator untrimmed.
               final OutOfDetectionRangeFlag detectionFlag = validator.getLimietsymoolCode(line[dataTypeColumnIndex[indexOfDetectionFlag]]);
               contentHandler.setOutOfDetectionRangeFlag(detectionFlag);
            }

            if (indexOfComment > -1)
            {
                contentHandler.setComment(TextUtils.trimToNull(line[dataTypeColumnIndex[indexOfComment]]));
            }

            // Called once per accepted row, after every field for that row has been set on the
            // handler.
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Trims the cell and maps it to the validator's unit code; a blank cell is an error, not an
     * empty unit.
     */
    private String getUnit(String unitText) throws ValidationException
    {
        unitText = TextUtils.trimToNull(unitText);
        if(unitText == null)
        {
            throw new IllegalArgumentException("No unit value available!");
        }

        return validator.getEenheidCode(unitText);
    }

    /**
     * Blank quality text falls back to the caller's default (0 or 99); otherwise the validator's
     * code for the trimmed text is returned.
     */
    private int getFlag(String flagText, int defaultFlag) throws ValidationException
    {
       flagText = TextUtils.trimToNull(flagText);
        if (flagText == null)
        {
           return defaultFlag;
        }

        return validator.getKwaliteitsoordeelCode(flagText);
    }

    /**
     * Trims and translates the hoedanigheid text. A blank cell, or a resulting code of NVT,
     * becomes null, which leaves the first qualifier empty.
     */
    private String getQualifier0(String text) throws ValidationException
    {
       text = TextUtils.trimToNull(text);
        if (text == null)
        {
           return null;
        }

        String hoedanigheidCode = validator.getHoedanigheidCode(text);

        if(hoedanigheidCode.equals("NVT"))
        {
            return null;
        }

        return hoedanigheidCode;
    }

    /**
     * Trims and translates the compartiment text. A blank cell, or a resulting code of NT, becomes
     * null, which leaves the second qualifier empty.
     */
    private String getQualifier1(String text) throws ValidationException
    {
       text = TextUtils.trimToNull(text);
        if (text == null)
        {
           return null;
        }

        String compartimentCode = validator.getCompartimentCode(text);

        if(compartimentCode.equals("NT"))
        {
            return null;
        }

        return compartimentCode;
    }

    /**
     * Builds an array parallel to the configured data columns that holds where each one sits in
     * the header line, matching names without regard to case. For example, configured columns
     * meetpunt then parameter, with a header listing their names as parameter then meetpunt, give
     * {1, 0}. A configured column that has no name in the properties, or whose name is absent from
     * the header, raises IOException, so every configured column must appear in the file, optional
     * ones such as comment included.
     */
    private int[] getColumnIndexMap(final String[] columnNames)
            throws IOException
    {
        TIMESERIES_DATA_COLUMN[] values = properties.getConfiguredTimeseriesDataColumns();

        int[] dataTypeColumnIndexMap = new int[values.length];

        for (int i = 0; i < values.length; i++)
        {
            TIMESERIES_DATA_COLUMN value = values[i];

            final String columnName = properties.getColumnName(value.toString());

            if(columnName == null)
            {
               throw new IOException("Can not find column name for DATA_TYPE " + value);
            }

            final int columnIndex = StringArrayUtils.indexOfIgnoreCase(columnNames, columnName);

            if (columnIndex == -1)
            {
                throw new IOException(columnName + " column header is missing from file!");
            }

            dataTypeColumnIndexMap[i] = columnIndex;
        }
        return dataTypeColumnIndexMap;
    }

    /**
     * Returns Long.MIN_VALUE when there is no usable time. A blank date returns it silently, and a
     * parse failure logs a warning first. For example, " 31-01-2010 " and "12:00" are trimmed and
     * joined as "31-01-2010 12:00", and " 31-01-2010 " alone is parsed with the date format.
     */
    private long parseDateTime(final String dateText, final String timeText, final FastDateFormat dateTimeFormat, final FastDateFormat dateFormat)
    {
        String dateTimeText;
        FastDateFormat format = dateTimeFormat;

        // A blank date rejects the row even when a time cell is present.
        String dateString = TextUtils.trimToNull(dateText);

        if (dateString == null)
        {
            return Long.MIN_VALUE;
        }

        String timeString = TextUtils.trimToNull(timeText);

        // With no time text, only the trimmed date is handed to the date format.
        if (timeString == null)
        {
            dateTimeText = dateString;
            format = dateFormat;
        }
        else
        {
            dateTimeText = dateString + ' ' + timeString;
        }

        try
        {
            return format.parseToMillis(dateTimeText);
        }
        catch (ParseException e)
        {
            log.warn("Can not parse :" + dateString + " with format " + format.toPattern());
        }

        return Long.MIN_VALUE;
    }
}
