/*
 * Checks that the validator, built from the shipped properties, turns a domain-table code into its
 * "code;description" text and back, and that it maps limit symbols to detection-range flags and
 * back.
 */
package nl.alrovo.umaquo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import javax.xml.bind.ValidationException;

import nl.wldelft.util.timeseries.OutOfDetectionRangeFlag;

import org.junit.Test;

public class UmAquoSchemaValidatorTest
{
    @Test
    public void translatesDomainTableCodes() throws Exception
    {
        final UmAquoSchemaValidator validator = UmAquoSchemaValidator.instance(UmAquoProperties.instance());

        assertEquals("ug/l;microgram per liter", validator.getEenheidText("ug/l"));
        assertEquals("ug/l", validator.getEenheidCode("ug/l;microgram per liter"));
        assertEquals("P;uitgedrukt in fosfor", validator.getHoedanigheidText("P"));
        assertEquals("P", validator.getHoedanigheidCode("P;uitgedrukt in fosfor"));
        assertEquals("BS;Bodem/Sediment", validator.getCompartimentText("BS"));
        assertEquals("BS", validator.getCompartimentCode("BS;Bodem/Sediment"));
        // Kwaliteitsoordeel codes are ints: 99 gives its text, and the text "50;Twijfelachtige
        // waarde" gives back the int 50.
        assertEquals("99;Ontbrekende waarde", validator.getKwaliteitsoordeelText(99));
        assertEquals(50, validator.getKwaliteitsoordeelCode("50;Twijfelachtige waarde"));
        // A code that the unit table does not hold throws ValidationException instead of returning
        // null.
        assertThrows(ValidationException.class, () -> validator.getEenheidText("kg"));

        // A single space stands for a value inside the detection range, yet that flag maps back to
        // null rather than to a space, so a round trip does not restore the space.
        assertEquals(OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE, validator.getLimietsymoolCode(" "));
        assertEquals(OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE, validator.getLimietsymoolCode("<"));
        assertEquals(OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE, validator.getLimietsymoolCode(">"));
        assertNull(validator.getLimietsymoolText(OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE));
        assertEquals("<", validator.getLimietsymoolText(OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE));
        assertEquals(">", validator.getLimietsymoolText(OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE));
    }
}
