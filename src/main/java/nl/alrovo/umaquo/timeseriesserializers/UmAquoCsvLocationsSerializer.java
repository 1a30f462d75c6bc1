/*
 * Writes a delimited location list from an array of time series headers. The output is a comment
 * line, then a row of configured column names, then one row per distinct location id. Each row
 * holds the id, the description and, when X and Y columns are configured, the first geometry point
 * converted to the Rijksdriehoek datum. The constructor loads the shared properties and prepares a
 * number format with the configured decimal separator. Each serialize call reloads the column
 * indices through loadDataColumnIndices before it writes anything.
 */
package nl.alrovo.umaquo.timeseriesserializers;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

import nl.alrovo.umaquo.common.UmAquoProperties;
import nl.alrovo.umaquo.common.UmAquoProperties.LOCATION_DATA_COLUMN;
import nl.wldelft.util.coverage.Geometry;
import nl.wldelft.util.geodatum.GeoDatum;
import nl.wldelft.util.geodatum.GeoPoint;
import nl.wldelft.util.geodatum.GeoPointUtils;
import nl.wldelft.util.io.LineWriter;
import nl.wldelft.util.io.TextSerializer;
import nl.wldelft.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class UmAquoCsvLocationsSerializer implements TextSerializer<TimeSeriesHeader[]>
{
    private static final Logger log = Logger.getLogger(UmAquoCsvLocationsSerializer.class);

    private UmAquoProperties properties;

    /**
     * Positions of each location value within a row, set from the properties by
     * loadDataColumnIndices at the start of every serialize call; after loading, only X, Y and Z
     * can be -1, meaning not configured.
     */
    private int indexOfLocation;
    private int indexOfOmschrijving;
    private int indexOfX;
    private int indexOfY;
    private int indexOfZ;
    /**
     * Shared number format for coordinates, with at most five decimals, the configured decimal
     * separator and no grouping; for example, 155000.123456 prints as 155000.12346 when the
     * separator is a dot.
     */
    private DecimalFormat format;

    public UmAquoCsvLocationsSerializer()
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

        this.format = new DecimalFormat();

        format.setMaximumFractionDigits(5);
        // Starts from the default locale's symbols and overrides only the decimal separator, so
        // the other symbols still follow that locale.
        DecimalFormatSymbols instance = DecimalFormatSymbols.getInstance();
        instance.setDecimalSeparator(properties.getDecimalSeparator());
        format.setDecimalFormatSymbols(instance);
        format.setGroupingUsed(false);
    }

    @Override
    public void serialize(final TimeSeriesHeader[] content, final LineWriter writer,
                          final String virtualFileName) throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("UmAquoCsvLocationsSerializer serializing started for file " + virtualFileName);
        }

        // Null or empty input writes nothing at all, not even the comment or column-name rows.
        if (content == null || content.length == 0)
        {
            log.warn("No locations to serialize.");
            return;
        }

        final char columnSeparator = properties.getColumnSeparator();

        // The indices are loaded before any output, so a configuration error raises IOException
        // before the first line is written.
        loadDataColumnIndices();

        char commentLinePrefix = properties.getCommentLinePrefix();

        // The note names the coordinate system that the X, Y and Z values are converted to below.
        writer.writeLine(commentLinePrefix + " Coordinates are in Rijksdriehoeks coordinate system");

        writeColumnNames(writer);

        // Ids already written are kept in a list, so each location appears once with the data of
        // its first header. Later headers with the same id are ignored, even when their names or
        // geometry differ.
        ArrayList<String> writtenLocationIds = new ArrayList<String>();
        for (TimeSeriesHeader header : content)
        {
            final LOCATION_DATA_COLUMN[] locationColumns = LOCATION_DATA_COLUMN.values();

            // Cells not filled below stay null, for example the coordinates when a header has no
            // geometry or X and Y are not configured.
            final String[] locationInfo = new String[locationColumns.length];

            String locationId = header.getLocationId();

            if (writtenLocationIds.indexOf(locationId) > -1)
            {
                continue;
            }
            writtenLocationIds.add(locationId);

            locationInfo[indexOfLocation] = locationId;

            // The description column falls back to the location name when no description is set.
            locationInfo[indexOfOmschrijving] =
                    header.getLocationDescription() == null ? header.getLocationName() : header.getLocationDescription();

            final Geometry geometry = header.getGeometry();

            // Only the first point of the geometry is written. Testing X alone is enough, because
            // loadDataColumnIndices allows only both X and Y or neither.
            if (indexOfX > -1 && geometry != null)
            {
                final double x = geometry.getX(0);
                final double y = geometry.getY(0);
                final double z = geometry.getZ(0);

                // The point is first built in its own datum, then ensureGeoDatum gives it in the
                // Rijksdriehoek datum before formatting.
                final GeoPoint geoPoint = geometry.getGeoDatum().createXYZ(x, y, z);

                final GeoPoint rdPoint = GeoPointUtils.ensureGeoDatum(geoPoint, GeoDatum.RIJKS_DRIEHOEKSTELSEL);

                locationInfo[indexOfX] = format.format(rdPoint.getX());
                locationInfo[indexOfY] = format.format(rdPoint.getY());
                if (indexOfZ > -1)
                {
                    locationInfo[indexOfZ] = format.format(rdPoint.getZ());
                }
            }
            writer.writeLine(locationInfo, columnSeparator, '\"');
        }

        if (log.isDebugEnabled())
        {
            log.debug("UmAquoCsvLocationsSerializer serializing finished for file " + virtualFileName);
        }
    }

    private void loadDataColumnIndices() throws IOException
    {
        this.indexOfLocation = properties.getIndexOfDataColumn(LOCATION_DATA_COLUMN.loc_meetpunt);
        if (indexOfLocation == -1)
        {
            throw new IOException(LOCATION_DATA_COLUMN.loc_meetpunt + " location column not configured in UmAquo.properties!");
        }

        this.indexOfOmschrijving = properties.getIndexOfDataColumn(LOCATION_DATA_COLUMN.loc_omschrijving);
        if (indexOfOmschrijving == -1)
        {
            throw new IOException(LOCATION_DATA_COLUMN.loc_omschrijving+ " location column not configured in UmAquo.properties!");
        }

        this.indexOfX = properties.getIndexOfDataColumn(LOCATION_DATA_COLUMN.loc_x);

        this.indexOfY = properties.getIndexOfDataColumn(LOCATION_DATA_COLUMN.loc_y);

        // Throws when exactly one of X and Y is configured: X=2 with Y=-1 differ and one is -1, so
        // that fails, while both -1 are equal and pass, leaving coordinates out.
        if ((indexOfX != indexOfY) && (indexOfX == -1 || indexOfY == -1))
        {
            throw new IOException("If X-colmn is configured then Y-column must also be configured and visa versa in UmAquo.properties!");
        }

        // Z is optional on its own and is written only together with X and Y.
        this.indexOfZ = properties.getIndexOfDataColumn(LOCATION_DATA_COLUMN.loc_z);
    }

    /**
     * Writes one header cell for each LOCATION_DATA_COLUMN value, in declaration order, so the
     * header has as many cells as each data row array.
     */
    private void writeColumnNames(LineWriter writer) throws IOException
    {
        final LOCATION_DATA_COLUMN[] dataTypes = LOCATION_DATA_COLUMN.values();
        final String[] columnNames = new String[dataTypes.length];
        for (int i = 0; i < dataTypes.length; i++)
        {
            columnNames[i] = properties.getColumnName(dataTypes[i].toString());
        }

        writer.writeLine(columnNames, properties.getColumnSeparator(), '\"');
    }
}
