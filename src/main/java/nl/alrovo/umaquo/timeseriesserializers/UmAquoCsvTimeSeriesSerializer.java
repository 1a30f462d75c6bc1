/*
 * Writes time series content as delimited CSV text: a GMT note line, a row of column names, then
 * for each series a block of comment lines with its header followed by one row per time step.
 * Column positions come from the properties singleton and are loaded into index fields at the
 * start of each serialize call; writeTimeSeriesContent then uses those fields to place cells.
 * Unit, qualifier, flag and detection-range codes are turned into text by the schema validator.
 * Headers of non-empty series are collected and, when location output is enabled and an output
 * directory has been set, written to a companion "_loc.csv" file.
 */
package nl.alrovo.umaquo.timeseriesserializers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.bind.ValidationException;

import nl.alrovo.umaquo.common.UmAquoProperties;
import nl.alrovo.umaquo.common.UmAquoProperties.TIMESERIES_DATA_COLUMN;
import nl.alrovo.umaquo.common.UmAquoSchemaValidator;
import nl.wldelft.util.FastDateFormat;
import nl.wldelft.util.FileUtils;
import nl.wldelft.util.io.LineWriter;
import nl.wldelft.util.io.TextSerializer;
import nl.wldelft.util.io.VirtualOutputDir;
import nl.wldelft.util.io.VirtualOutputDirConsumer;
import nl.wldelft.util.timeseries.TimeSeriesContent;
import nl.wldelft.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Each serialize call overwrites the date formats and index fields, so all calls on one instance
 * share that state.
 */
public class UmAquoCsvTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>, VirtualOutputDirConsumer
{
	private static final Logger log = Logger.getLogger(UmAquoCsvTimeSeriesSerializer.class);

	private UmAquoProperties properties;
	private FastDateFormat dateFormat;
	private FastDateFormat timeFormat;

	/**
	 * Each index is a position in the configured column array, or -1 when that column is not
	 * configured; only flag, detection flag and comment may stay -1.
	 */
	private int indexOfTime;
	private int indexOfDate;
	private int indexOfFlag;
	private int indexOfLocation;
	private int indexOfParameter;
	private int indexOfUnit;
	private int indexOfQualifier0;
	private int indexOfQualifier1;
	private int indexOfValue;
	private int indexOfDetectionFlag;
	private int indexOfComment;

	private UmAquoSchemaValidator validator;

	private int indexOfGrootHeid;

	/**
	 * A failure to read the properties or schemas is rethrown as a RuntimeException that carries
	 * only the message, so construction fails instead of leaving null fields.
	 */
	public UmAquoCsvTimeSeriesSerializer()
	{
		try
		{
			properties = UmAquoProperties.instance();
		}
		catch (IOException e)
		{
			throw new RuntimeException("Error reading UmAquo properties: " + e.getMessage());
		}
		if (log.isDebugEnabled())
			log.debug("Finished reading UmAquoCsvProperties");
		
		try
		{
			validator = UmAquoSchemaValidator.instance(properties);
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

	/**
	 * @see nl.wldelft.util.io.TextSerializer#serialize(java.lang.Object, nl.wldelft.util.io.LineWriter, java.lang.String)
	 */
	public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception
	{
		if (log.isDebugEnabled())
			log.debug("UmAquoCsvTimeSeries serializing started for file " + virtualFileName);

		// Returning here writes nothing at all, not even the GMT note or the column names.
		if (content.getTimeSeriesCount() == 0)
		{
			log.warn("No timeseries to serialize.");
			return;
		}

		String datePattern = properties.getDatePattern();
		String timePattern = properties.getTimePattern();
		// Both formats use GMT, which matches the note written below; they are rebuilt on each
		// call because the patterns come from the properties.
		this.dateFormat = FastDateFormat.getInstance(datePattern, TimeZone.getTimeZone("GMT"), Locale.US, null);
		this.timeFormat = FastDateFormat.getInstance(timePattern, TimeZone.getTimeZone("GMT"), Locale.US, null);

		// Must run before writeTimeSeriesContent, which indexes into its cell array with these
		// fields; a missing required column throws before any line is written.
		loadDataColumnIndices();

		char commentLinePrefix = properties.getCommentLinePrefix();
		writer.writeLine(commentLinePrefix + " All times are in GMT");
		writeColumnNames(writer);
		
		ArrayList<TimeSeriesHeader> headers = new ArrayList<TimeSeriesHeader>();

		// The content acts as a cursor: setTimeSeriesIndex selects the series that the following
		// getters read.
		for (int i = 0; i < content.getTimeSeriesCount(); i++)
		{
			content.setTimeSeriesIndex(i);
			TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();

			writeHeaderInfo(writer, timeSeriesHeader);

			// Empty series get a comment line instead of rows and are not added to headers, so the
			// location file lists only series that have data.
			if (content.isTimeSeriesEmpty())
				writer.writeLine(commentLinePrefix + " Timeseries is empty.");
			else
			{
				writeTimeSeriesContent(writer, content);
				headers.add(timeSeriesHeader);
			}
		}

		// virtualOutputDir stays null unless setVirtualOutputDir was called, and in that case no
		// location file is written.
		if (properties.writeLocationsInfo() && virtualOutputDir != null)
			writeLocationInfo(virtualFileName, headers);
		
		if (log.isDebugEnabled())
			log.debug("UmAquoCsvTimeSeries serializing finished for file " + virtualFileName);
	}

	private void writeLocationInfo(String virtualFileName, ArrayList<TimeSeriesHeader> headers) throws Exception
	{
		// The location file is named after the data file's path without its extension, with
		// "_loc.csv" appended.
		String locFileName = FileUtils.getPathWithoutExt(virtualFileName) + "_loc.csv";
		// Deleting first means the new file replaces any file left by an earlier export.
		virtualOutputDir.delete(locFileName);
		Writer writer = virtualOutputDir.getWriter(locFileName);
		LineWriter lineWriter = new LineWriter(writer, locFileName);
		UmAquoCsvLocationsSerializer locationsSerializer = new UmAquoCsvLocationsSerializer();
		// The finally block closes the writer even when the locations serializer throws.
		try
		{
			locationsSerializer.serialize(headers.toArray(new TimeSeriesHeader[headers.size()]), lineWriter, locFileName);
		}
		finally
		{
			lineWriter.close();
		}
	}

	private void loadDataColumnIndices() throws IOException
	{
		indexOfLocation = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.meetpunt);
		if (indexOfLocation == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.meetpunt + " column not configured in UmAquo.properties!");

		indexOfGrootHeid = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.grootheid);
		if (indexOfGrootHeid == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.grootheid + " column not configured in UmAquo.properties!");

		indexOfParameter = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.parameter);
		if (indexOfParameter == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.parameter + " column not configured in UmAquo.properties!");

		indexOfUnit = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.eenheid);
		if (indexOfUnit == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.eenheid + " column not configured in UmAquo.properties!");

		indexOfQualifier0 = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.hoedanigheid);
		if (indexOfQualifier0 == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.hoedanigheid + " column not configured in UmAquo.properties!");

		indexOfQualifier1 = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.compartiment);
		if (indexOfQualifier1 == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.compartiment + " column not configured in UmAquo.properties!");

		indexOfDate = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.begindatum);
		if (indexOfDate == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.begindatum + " column not configured in UmAquo.properties!");

		indexOfTime = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.begintijd);
		if (indexOfTime == -1)
			throw new IOException(TIMESERIES_DATA_COLUMN.begintijd + " column not configured in UmAquo.properties!");

		// The limietsymbool column is optional, so -1 is kept and later makes the row loop skip
		// that cell.
		indexOfDetectionFlag = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.limietsymbool);

		indexOfValue = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.numeriek);
		if (indexOfValue == -1)
			throw new IOException("Value column not configured in UmAquo.properties!");

		// kwaliteit and comment are optional in the same way and are not checked.
		indexOfFlag = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.kwaliteit);

		indexOfComment = properties.getIndexOfDataColumn(UmAquoProperties.TIMESERIES_DATA_COLUMN.comment);
	}

	private void writeTimeSeriesContent(LineWriter writer, TimeSeriesContent content) throws IOException, ValidationException
	{
		char columnSeparator = properties.getColumnSeparator();
		char decimalSeparator = properties.getDecimalSeparator();

		int timeCount = content.getContentTimeCount();

		TIMESERIES_DATA_COLUMN[] dataTypes = properties.getConfiguredTimeseriesDataColumns();
		// One cell per configured column; cells that nothing fills stay null. The array is reused:
		// per-series cells are set once, and per-row cells are overwritten on each iteration.
		String[] values = new String[dataTypes.length];

		TimeSeriesHeader timeSeriesHeader = content.getTimeSeriesHeader();
		values[indexOfLocation] = timeSeriesHeader.getLocationId();
		// The grootheid column always gets this literal text, whatever the series holds.
		values[indexOfGrootHeid] = "DUMMY";
		values[indexOfParameter] = timeSeriesHeader.getParameterId();
		// The header's unit code is written as the text the validator maps it to.
		values[indexOfUnit] = validator.getEenheidText(timeSeriesHeader.getUnit());

		// When a qualifier is missing or null, as the parser leaves it for a blank cell or a
		// placeholder, "NVT" is used for the first and "NT" for the second before they are
		// translated to text.
		if (timeSeriesHeader.getQualifierCount() > 0 && timeSeriesHeader.getQualifierId(0) != null)
			values[indexOfQualifier0] = validator.getHoedanigheidText(timeSeriesHeader.getQualifierId(0));
		else
			values[indexOfQualifier0] = validator.getHoedanigheidText("NVT");

		if (timeSeriesHeader.getQualifierCount() > 1 && timeSeriesHeader.getQualifierId(1) != null)
			values[indexOfQualifier1] = validator.getCompartimentText(timeSeriesHeader.getQualifierId(1));
		else
			values[indexOfQualifier1] = validator.getCompartimentText("NT");

		// Each time step gives one output row that shares the per-series cells set above.
		for (int i = 0; i < timeCount; i++)
		{
			content.setContentTimeIndex(i);
			long time = content.getTime();
			values[indexOfDate] = dateFormat.format(time);
			values[indexOfTime] = timeFormat.format(time);

			// A NaN value leaves the value cell null; on the flag cell below it also replaces the
			// content's flag with code 99.
			if (Float.isNaN(content.getValue()))
				values[indexOfValue] = null;
			else
				values[indexOfValue] = content.getValue(decimalSeparator);

			if (indexOfFlag > -1)
			{
				if (Float.isNaN(content.getValue()))
					values[indexOfFlag] = validator.getKwaliteitsoordeelText(99);
				else
					values[indexOfFlag] = validator.getKwaliteitsoordeelText(content.getFlag());
			}

			// The out-of-detection-range flag is translated to its limit symbol text only when
			// that column is configured.
			if (indexOfDetectionFlag > -1)
				values[indexOfDetectionFlag] = validator.getLimietsymoolText(content.getOutOfDetectionRangeFlag());

			if (indexOfComment > -1)
				values[indexOfComment] = content.getComment();

			// Cells are joined with the configured column separator, using '"' as the quote
			// character.
			writer.writeLine(values, columnSeparator, '"');
		}
	}

	private void writeColumnNames(LineWriter writer) throws IOException
	{
		// Names are built from the same configured column array that sizes the data rows, so
		// header and data columns line up by position.
		TIMESERIES_DATA_COLUMN[] dataTypes = properties.getConfiguredTimeseriesDataColumns();
		String[] columnNames = new String[dataTypes.length];
		for (int i = 0; i < dataTypes.length; i++)
			columnNames[i] = properties.getColumnName(dataTypes[i].toString());

		writer.writeLine(columnNames, properties.getColumnSeparator(), '"');
	}

	private void writeHeaderInfo(LineWriter writer, TimeSeriesHeader timeSeriesHeader) throws IOException
	{
		char commentLinePrefix = properties.getCommentLinePrefix();
		writer.writeLine(commentLinePrefix + " Exporting timeseries with header:");
		// The header text follows the comment prefix directly, with no space.
		writer.writeLine(commentLinePrefix + timeSeriesHeader.toString());
		writer.writeLine(commentLinePrefix + "");
		// Flushing after each header block pushes the comment lines out before that series' rows
		// are written.
		writer.flush();
	}
	
	/**
	 * Set only through setVirtualOutputDir; while it is null, serialize skips the location file.
	 */
	private VirtualOutputDir virtualOutputDir = null;

	/**
	 * @see nl.wldelft.util.io.VirtualOutputDirConsumer#setVirtualOutputDir(nl.wldelft.util.io.VirtualOutputDir)
	 */
	public void setVirtualOutputDir(VirtualOutputDir outputDir)
	{
		this.virtualOutputDir = outputDir;
	}
}
