/*
 * Builds a one-value store by hand and exports it to an in-memory writer, with a temporary folder
 * as the output dir. It then checks the CSV row and the location file written beside it. The row
 * must carry the codes expanded to their "code;description" text, a placeholder Grootheid, and the
 * time back in the date and time columns. A NaN value is written as an empty cell, with its flag
 * turned into 99.
 */
package nl.alrovo.umaquo.timeseriesserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import nl.wldelft.util.io.FileVirtualOutputDir;
import nl.wldelft.util.io.LineWriter;
import nl.wldelft.util.timeseries.DefaultTimeSeriesContent;
import nl.wldelft.util.timeseries.DefaultTimeSeriesHeader;
import nl.wldelft.util.timeseries.OutOfDetectionRangeFlag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Serializes the host's in-memory store through the shipped UmAquo.properties and schemas.
 */
public class UmAquoCsvTimeSeriesSerializerTest
{
    /**
     * A fresh folder for each test, so the export_loc.csv read back is the one this export wrote.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private static DefaultTimeSeriesContent storeOneValue(float value, int flag)
    {
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId("MP1");
        header.setParameterId("Ntot");
        header.setUnit("mg/l");
        // Only the Hoedanigheid qualifier is set here. The null Compartiment must still come out
        // as "NT;Niet van toepassing".
        header.setQualifierIds(new String[] {"N", null});

        final DefaultTimeSeriesContent store = new DefaultTimeSeriesContent();
        store.setTimeSeriesHeader(header);
        store.setTime(1264939200000L);
        store.setValue(value);
        store.setFlag(flag);
        store.setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE);
        store.setComment("x");
        // This call must follow the setters. The store copies the current fields into one value at
        // this call and then clears them.
        store.applyCurrentFields();
        return store;
    }

    private List<String> export(DefaultTimeSeriesContent store) throws Exception
    {
        final UmAquoCsvTimeSeriesSerializer serializer = new UmAquoCsvTimeSeriesSerializer();
        // The location file is written through this output dir, not through the LineWriter passed
        // to serialize.
        serializer.setVirtualOutputDir(new FileVirtualOutputDir(folder.getRoot()));
        final StringWriter out = new StringWriter();
        serializer.serialize(store, new LineWriter(out, "export.csv"), "export.csv");
        return Arrays.asList(out.toString().split("\n"));
    }

    @Test
    public void exportsRowsAndLocationFile() throws Exception
    {
        final List<String> lines = export(storeOneValue(1.25f, 25));

        assertTrue(lines.contains("Meetpunt.identificatie,Grootheid.code,Parameter.code,Eenheid.code,"
                + "Hoedanigheid.code,Compartiment.code,Begindatum,Begintijd,Limietsymbool,Numeriekewaarde,"
                + "Kwaliteitsoordeel.code,Opmerking"));
        // 1264939200000 comes back as the same Begindatum and 12:00:00 that the parser test reads
        // into that number, so the time round-trips as UTC. DUMMY fills Grootheid, which the
        // header does not carry.
        assertTrue(lines.contains("MP1,DUMMY,Ntot,mg/l;milligram per liter,N;uitgedrukt in stikstof,"
                + "NT;Niet van toepassing,20100131,12:00:00,>,1.25,25;Onbetrouwbare waarde,x"));
        // The header has no location name or geometry, so every cell after the id is empty.
        assertEquals(Arrays.asList("# Coordinates are in Rijksdriehoeks coordinate system",
                "Meetpunt.identificatie,Omschrijving,X,Y,Z", "MP1,,,,"),
                Files.readAllLines(new File(folder.getRoot(), "export_loc.csv").toPath()));
    }

    @Test
    public void missingValueIsWrittenEmptyWithFlag99() throws Exception
    {
        // A NaN value leaves Numeriekewaarde empty and turns flag 0 into 99, while the ">" and the
        // comment are still written.
        assertTrue(export(storeOneValue(Float.NaN, 0)).contains("MP1,DUMMY,Ntot,mg/l;milligram per liter,"
                + "N;uitgedrukt in stikstof,NT;Niet van toepassing,20100131,12:00:00,>,,99;Ontbrekende waarde,x"));
    }
}
