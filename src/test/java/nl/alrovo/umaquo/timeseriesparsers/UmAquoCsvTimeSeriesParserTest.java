/*
 * Feeds CSV text through the parser into a fresh in-memory store, then reads the store back to
 * check how rows become series and values. A row's location, parameter, unit code and two
 * qualifier codes pick its series, and its date, time, limit symbol, value, quality code and
 * remark become one value of that series. Rows with no date, a date in another layout or no
 * location are dropped. An unknown code, a blank unit or a header that is short of a column stops
 * the whole parse with an exception.
 */
package nl.alrovo.umaquo.timeseriesparsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.bind.ValidationException;

import nl.wldelft.util.io.LineReader;
import nl.wldelft.util.timeseries.DefaultTimeSeriesContent;
import nl.wldelft.util.timeseries.OutOfDetectionRangeFlag;
import nl.wldelft.util.timeseries.TimeSeriesHeader;

import org.junit.Test;

/**
 * Parses through the shipped UmAquo.properties and schemas into the host's in-memory store.
 */
public class UmAquoCsvTimeSeriesParserTest
{
    /**
     * The twelve column names, in the order that every data row in these tests follows.
     */
    private static final String HEADER = "Meetpunt.identificatie,Grootheid.code,Parameter.code,Eenheid.code,"
            + "Hoedanigheid.code,Compartiment.code,Begindatum,Begintijd,Limietsymbool,Numeriekewaarde,"
            + "Kwaliteitsoordeel.code,Opmerking\n";
    /**
     * The first six cells of an Ntot row at MP1, up to Compartiment. It ends in a comma so that a
     * test can append the cells from Begindatum on.
     */
    private static final String NTOT = "MP1,C,Ntot,mg/l;milligram per liter,N;uitgedrukt in stikstof,OW;Oppervlaktewater,";

    /**
     * A new store for each call, so no test sees values from another test.
     */
    private static DefaultTimeSeriesContent parse(String csv) throws Exception
    {
        final DefaultTimeSeriesContent store = new DefaultTimeSeriesContent();
        new UmAquoCsvTimeSeriesParser().parse(new LineReader(new StringReader(csv), "test.csv"), "test.csv", store);
        return store;
    }

    @Test
    public void importsTwoSeries() throws Exception
    {
        // The comment line and the blank line must not become rows. The MP1 rows on both sides of
        // the MP2 row must still make one series of two values, because the store files its values
        // under their header.
        final DefaultTimeSeriesContent store = parse("# comment\n" + HEADER
                + NTOT + "20100131,12:00:00,<,0.05,25;Onbetrouwbare waarde,low\n"
                + "MP2,T,T,oC;graad Celsius,NVT;Niet van toepassing,NT;Niet van toepassing,20100201,08:30:00,,4.5,,\n"
                + "\n"
                + NTOT + "20100228,12:00:00,,1.25,,\n");

        assertEquals(2, store.getTimeSeriesCount());
        store.setTimeSeriesIndex(0);
        TimeSeriesHeader header = store.getTimeSeriesHeader();
        assertEquals("MP1", header.getLocationId());
        assertEquals("Ntot", header.getParameterId());
        // Only the code before the semicolon is kept as the unit, and the Hoedanigheid and
        // Compartiment codes become qualifiers 0 and 1.
        assertEquals("mg/l", header.getUnit());
        assertEquals("N", header.getQualifierId(0));
        assertEquals("OW", header.getQualifierId(1));
        assertEquals(2, store.getContentTimeCount());
        store.setContentTimeIndex(0);
        // The row's date and time read as UTC, with no offset, at 12:00 of that day.
        assertEquals(1264939200000L, store.getTime());
        assertEquals(0.05f, store.getValue(), 0f);
        // 25 is the code part of "25;Onbetrouwbare waarde", and "<" marks a value below the
        // detection range.
        assertEquals(25, store.getFlag());
        assertEquals(OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE, store.getOutOfDetectionRangeFlag());
        assertEquals("low", store.getComment());
        store.setContentTimeIndex(1);
        // 2419200000 ms, exactly 28 days, after the first value, so this 12:00 time also lands
        // without an offset.
        assertEquals(1267358400000L, store.getTime());
        assertEquals(1.25f, store.getValue(), 0f);
        // Empty quality and limit cells give 0 and inside-the-range. The store resets both to
        // these values after each applied value, so they hold even if the parser sets neither.
        assertEquals(0, store.getFlag());
        assertEquals(OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE, store.getOutOfDetectionRangeFlag());

        store.setTimeSeriesIndex(1);
        header = store.getTimeSeriesHeader();
        assertEquals("MP2", header.getLocationId());
        assertEquals("oC", header.getUnit());
        assertEquals(2, header.getQualifierCount());
        // The NVT and NT codes map to null qualifiers, but the header still counts two qualifiers.
        assertNull(header.getQualifierId(0));
        assertNull(header.getQualifierId(1));
        store.setContentTimeIndex(0);
        // 73800000 ms, or 20.5 hours, after the first MP1 value: from 12:00 to 08:30 on the next
        // day.
        assertEquals(1265013000000L, store.getTime());
        assertEquals(4.5f, store.getValue(), 0f);
    }

    @Test
    public void valueWithoutDigitIsMissingWithFlag99() throws Exception
    {
        final DefaultTimeSeriesContent store = parse(HEADER + NTOT + "20100131,12:00:00,,n.b.,,\n");

        store.setTimeSeriesIndex(0);
        store.setContentTimeIndex(0);
        // "n.b." holds no digit, so it is read as a missing value instead of failing the parse.
        // JUnit's float assertEquals counts NaN as equal to NaN.
        assertEquals(Float.NaN, store.getValue(), 0f);
        assertEquals(99, store.getFlag());
    }

    @Test
    public void rowWithoutTimeIsReadAtMidnight() throws Exception
    {
        final DefaultTimeSeriesContent store = parse(HEADER + NTOT + "20100131,,,1,,\n");

        store.setTimeSeriesIndex(0);
        assertEquals(1, store.getContentTimeCount());
        store.setContentTimeIndex(0);
        // 43200000 ms, or 12 hours, before the 12:00 value of the same date in importsTwoSeries,
        // so an empty Begintijd counts as 00:00.
        assertEquals(1264896000000L, store.getTime());
    }

    @Test
    public void rowsWithoutDateOrWithRejectedHeaderAreSkipped() throws Exception
    {
        // Three rows are skipped without throwing: one with an empty Begindatum, one with a dashed
        // date unlike the digits-only dates elsewhere, and one with an empty Meetpunt, which the
        // store rejects as a header without a location. Only the last row, value 4, is kept.
        final DefaultTimeSeriesContent store = parse(HEADER
                + NTOT + ",12:00:00,,1,,\n"
                + NTOT + "2010-01-31,12:00:00,,2,,\n"
                + ",C,Ntot,mg/l;milligram per liter,,,20100131,12:00:00,,3,,\n"
                + NTOT + "20100131,12:00:00,,4,,\n");

        assertEquals(1, store.getTimeSeriesCount());
        store.setTimeSeriesIndex(0);
        assertEquals(1, store.getContentTimeCount());
        store.setContentTimeIndex(0);
        assertEquals(4f, store.getValue(), 0f);
    }

    @Test
    public void invalidFileStopsTheImport()
    {
        // A blank unit cell throws IllegalArgumentException. The other bad cells are codes that
        // the domain tables lack, and they throw ValidationException.
        assertThrows(IllegalArgumentException.class,
                () -> parse(HEADER + "MP1,C,Ntot, ,,,20100131,12:00:00,,1,,\n"));
        assertThrows(ValidationException.class,
                () -> parse(HEADER + "MP1,C,Ntot,kg;kilogram,,,20100131,12:00:00,,1,,\n"));
        assertThrows(ValidationException.class,
                () -> parse(HEADER + NTOT + "20100131,12:00:00,,1,7;onbekend,\n"));
        assertThrows(ValidationException.class,
                () -> parse(HEADER + NTOT + "20100131,12:00:00,~,1,,\n"));
        // The header lacks Opmerking, and the row is cut to the same eleven cells, yet the parse
        // still throws IOException.
        assertThrows(IOException.class,
                () -> parse(HEADER.replace(",Opmerking", "") + NTOT + "20100131,12:00:00,,1,\n"));
    }
}
