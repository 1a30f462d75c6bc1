/*
 * Serializes two headers that share a location id. It checks that the location file gets a single
 * row for that id, with the point's WGS 1984 longitude and latitude turned into Rijksdriehoek
 * metres and the height kept.
 */
package nl.alrovo.umaquo.timeseriesserializers;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import nl.wldelft.util.coverage.PointGeometry;
import nl.wldelft.util.geodatum.GeoDatum;
import nl.wldelft.util.io.LineWriter;
import nl.wldelft.util.timeseries.DefaultTimeSeriesHeader;
import nl.wldelft.util.timeseries.TimeSeriesHeader;

import org.junit.Test;

public class UmAquoCsvLocationsSerializerTest
{
    @Test
    public void writesEachLocationOnceInRijksdriehoek() throws Exception
    {
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId("MP1");
        header.setLocationName("De Bilt");
        // x is the longitude and y the latitude, in degrees. The asserts expect them to come out
        // near 155000 and 463000 metres, within 1 m. The height 2 must pass through unchanged.
        header.setGeometry(new PointGeometry(GeoDatum.WGS_1984.createXYZ(5.38720621, 52.15517440, 2)));
        final DefaultTimeSeriesHeader sameLocation = new DefaultTimeSeriesHeader();
        // This header has the same id but no name or geometry, and it must not add a second row.
        sameLocation.setLocationId("MP1");

        final StringWriter out = new StringWriter();
        new UmAquoCsvLocationsSerializer().serialize(new TimeSeriesHeader[] {header, sameLocation},
                new LineWriter(out, "loc.csv"), "loc.csv");

        final String[] lines = out.toString().split("\n");
        // The lines are a first line ahead of the column names, then the names, then one data row.
        // The serializer test shows that the first line is a coordinate-system comment.
        assertEquals(3, lines.length);
        assertEquals("Meetpunt.identificatie,Omschrijving,X,Y,Z", lines[1]);
        final String[] row = lines[2].split(",");
        assertEquals("MP1", row[0]);
        assertEquals("De Bilt", row[1]);
        assertEquals(155000, Double.parseDouble(row[2]), 1);
        assertEquals(463000, Double.parseDouble(row[3]), 1);
        // The height must be written as plain "2", without a decimal part.
        assertEquals("2", row[4]);
    }
}
