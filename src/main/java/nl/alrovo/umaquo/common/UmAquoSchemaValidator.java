/*
 * Loads the four domain code lists from XML schemas on the classpath and converts between codes
 * and their full enumeration values. The constructor walks every SCHEMA_NAME and takes the schema
 * file name and target simple type from UmAquoProperties. It parses each file with a fresh XSOM
 * parser whose entity resolver finds referenced files by bare name on the classpath, then copies
 * the enumeration values of that type into a list plus a map keyed by the text before the first
 * ';'. Code-to-value lookups go through the maps and value-to-code lookups through the lists.
 * Detection limit symbols are mapped to OutOfDetectionRangeFlag separately, without any schema.
 */
package nl.alrovo.umaquo.common;

import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.ValidationException;

import nl.wldelft.util.TextUtils;
import nl.wldelft.util.timeseries.OutOfDetectionRangeFlag;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class UmAquoSchemaValidator {

    private static final Logger log = Logger.getLogger(UmAquoSchemaValidator.class);
    private static UmAquoSchemaValidator instance;

    /**
     * Each list stays null until a schema declares its target type. The lookups test the list, not
     * the map, to report codes that were never loaded.
     */
    private ArrayList<String> kwaliteitsOordeelEnumeration;
    private ArrayList<String> eenheidEnumeration;
    private ArrayList<String> hoedanigHeidEnumeration;
    private ArrayList<String> compartimentEnumeration;


    private HashMap<Integer, String> kwaliteitsOordeelCodeMap = new HashMap<Integer, String>();
    private HashMap<String, String> eenheidCodeMap = new HashMap<String, String>();
    private HashMap<String, String> hoedanigheidCodeMap = new HashMap<String, String>();
    private HashMap<String, String> compartimentCodeMap = new HashMap<String, String>();

    /**
     * The first call fixes the instance and later arguments are ignored. A failing constructor
     * leaves instance null, so the next call parses everything again.
     */
    public static UmAquoSchemaValidator instance(UmAquoProperties umAquoProperties) throws SAXException, IOException {
        if (instance != null) {
            return instance;
        }

        instance = new UmAquoSchemaValidator(umAquoProperties);

        return instance;
    }

    public UmAquoSchemaValidator(UmAquoProperties umAquoProperties) throws IOException, SAXException {
        super();

        if (umAquoProperties == null) {
            throw new IllegalArgumentException("properties == null");
        }

        // Every schema must load: a missing name, a missing resource, a parse error or a
        // kwaliteitsoordeel code that is not a number aborts the whole constructor.
        for(UmAquoProperties.SCHEMA_NAME type: UmAquoProperties.SCHEMA_NAME.values()) {

            final String schemaFileName = umAquoProperties.getValidationSchemaName(type);
            final UmAquoProperties.SCHEMATYPE_NAME schemaTypeName = umAquoProperties.getValidationSchemaType(type);

            // A new parser per schema keeps each schema set apart from the previously parsed ones.
            final XSOMParser parser = new XSOMParser();
            parser.setEntityResolver(getEntityResolver());
            parser.setErrorHandler(getErrorHandler());


            // The leading slash looks the name up from the classpath root.
            final InputStream schemaFileInputStream = UmAquoSchemaValidator.class.getResourceAsStream("/" + schemaFileName);

            if (schemaFileInputStream == null) {
                throw new IllegalArgumentException("Root schema not available in UmAquo_schemas.jar " + schemaFileName);
            }
            try {
                parser.parse(schemaFileInputStream);
            }
            finally {
                schemaFileInputStream.close();
            }


            // The parser has no result once an error was reported to the error handler.
            final XSSchemaSet xsSchemas = parser.getResult();
            if (xsSchemas == null) {
                throw new SAXException("Schema " + schemaFileName + " has errors");
            }
            findEnumerationsInSchemas(xsSchemas, schemaTypeName);
        }
    }

    /**
     * Every problem is only logged and never rethrown from here, so warnings and errors do not
     * stop the parse. An error still leaves the parser without a result.
     */
    private ErrorHandler getErrorHandler() {
        return new ErrorHandler() {

            @Override
            public void warning(SAXParseException exception) throws SAXException {
                log.warn(exception.getMessage());
            }

            @Override
            public void error(SAXParseException exception) throws SAXException {
                log.error(exception.getMessage());
            }

            @Override
            public void fatalError(SAXParseException exception) throws SAXException {
                log.fatal(exception.getMessage());
            }
        };
    }

    private EntityResolver getEntityResolver() {
        return new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {

                // lastIndexOf gives -1 when there is no slash, so the substring then starts at 0
                // and keeps the whole systemId, while "dir/sub/a.xsd" becomes "a.xsd".
                final int lastIndex = systemId.lastIndexOf('/');
                // All schema files are included in the same UmAquo_schemas.jar, only
                // refer to the name of the file itself.
                final String schemaFileName = systemId.substring(lastIndex + 1, systemId.length());
                // The leading slash makes the name resolve from the classpath root, also for a
                // systemId without any slash. The empty systemId of an import without
                // schemaLocation names no file, and "/" alone would open the classpath root.
                final InputStream schemaFileInputStream = schemaFileName.isEmpty() ? null : UmAquoSchemaValidator.class.getResourceAsStream("/" + schemaFileName);

                // The resolver never returns null; a file that is not found yields an InputSource
                // without a stream.
                return schemaFileInputStream != null ? new InputSource(schemaFileInputStream) : new InputSource();
            }
        };
    }

    /**
     * For the first three types only the first schema in the set that declares the simple type is
     * used, because each branch returns. The compartiment branch has no return, so a later schema
     * declaring the same type replaces its values. When no schema declares the type, the list
     * stays null and the map stays empty.
     */
    private void findEnumerationsInSchemas(XSSchemaSet xsSchemas, UmAquoProperties.SCHEMATYPE_NAME typeName) {

        for (final XSSchema xsSchema: xsSchemas.getSchemas()) {
            final XSSimpleType xsSimpleType = xsSchema.getSimpleType(typeName.toString());

            if (xsSimpleType == null) {
                continue;
            }

            if (typeName == UmAquoProperties.SCHEMATYPE_NAME.TypeEenheidType) {
                eenheidEnumeration = getEnumerasionValues(xsSimpleType);
                eenheidCodeMap = getStringCodeMap(eenheidEnumeration);
                return;
            }

            if (typeName == UmAquoProperties.SCHEMATYPE_NAME.TypeKwaliteitsOordeelType) {
                kwaliteitsOordeelEnumeration = getEnumerasionValues(xsSimpleType);
                kwaliteitsOordeelCodeMap = getIntegerCodeMap(kwaliteitsOordeelEnumeration);
                return;
            }

            if (typeName == UmAquoProperties.SCHEMATYPE_NAME.TypeHoedanigheidType) {
                hoedanigHeidEnumeration = getEnumerasionValues(xsSimpleType);
                hoedanigheidCodeMap = getStringCodeMap(hoedanigHeidEnumeration);
                return;
            }

            if (typeName == UmAquoProperties.SCHEMATYPE_NAME.TypeCompartimentType) {
                compartimentEnumeration = getEnumerasionValues(xsSimpleType);
                compartimentCodeMap = getStringCodeMap(compartimentEnumeration);
            }
        }
    }


    /**
     * The key is the part before the first ';' and the value is the whole entry, so "ab;some text"
     * is stored under "ab". An entry without ';' is its own key, and a repeated key keeps the
     * later entry.
     */
    private HashMap<String, String> getStringCodeMap(ArrayList<String> codeList) {
        final HashMap<String, String> map = new HashMap<String, String>(codeList.size());
        for (final String codeText: codeList) {
            final String[] codeTokens = codeText.split(";");
            map.put(codeTokens[0], codeText);
        }

        return map;
    }

    /**
     * Same split with the key parsed as int, so "03;text" is stored under 3 and collides with
     * "3;text". A prefix that is not a number throws NumberFormatException, which escapes the
     * constructor.
     */
    private HashMap<Integer, String> getIntegerCodeMap(ArrayList<String> codeList) {
        final HashMap<Integer, String> map = new HashMap<Integer, String>(codeList.size());
        for (final String codeText: codeList) {
            final String[] codeTokens = codeText.split(";");
            map.put(Integer.parseInt(codeTokens[0]), codeText);
        }

        return map;
    }

    /**
     * Restriction types contribute their own enumeration facets and union types those of their
     * members, in schema order. Any other simple type, such as a list type, yields an empty list.
     */
    private ArrayList<String> getEnumerasionValues(XSSimpleType xsSimpleType) {
        final ArrayList<XSFacet> enumerationFacets = new ArrayList<XSFacet>();
        if (xsSimpleType.isRestriction()) {
            final XSRestrictionSimpleType xsRestrictionSimpleType = xsSimpleType.asRestriction();
            enumerationFacets.addAll(xsRestrictionSimpleType.getFacets(XSFacet.FACET_ENUMERATION));
        }
        else if (xsSimpleType.isUnion()) {
            // Collect the enumeration facets of every member type of the union
            final XSUnionSimpleType xsUnionSimpleType = xsSimpleType.asUnion();
            for(int i = 0; i < xsUnionSimpleType.getMemberSize(); i++) {
                final XSSimpleType xsSimpleTypeOfUnion = xsUnionSimpleType.getMember(i);
                enumerationFacets.addAll(xsSimpleTypeOfUnion.getFacets(XSFacet.FACET_ENUMERATION));
            }
        }

        final ArrayList<String> enumerationList = new ArrayList<String>();
        if (enumerationFacets.size() == 0) {
            return enumerationList;
        }

        for (final XSFacet facet: enumerationFacets) {
            enumerationList.add(facet.getValue().value);
        }

        return enumerationList;
    }

    /**
     * The int is autoboxed to Integer for the lookup, matching the keys built by
     * getIntegerCodeMap.
     */
    public String getKwaliteitsoordeelText(int code) throws ValidationException {
        if (kwaliteitsOordeelEnumeration == null) {
            throw new ValidationException("Kwaliteitsoordeel codes have not been loaded!");
        }
        final String text = kwaliteitsOordeelCodeMap.get(code);

        if (text == null) {
            throw new ValidationException(code + " is not a valid domain table Kwaliteitsoordelen code");
        }

        return text;
    }

    /**
     * The text must equal a full enumeration value exactly, prefix and ';' included, so passing
     * the result of getKwaliteitsoordeelText(3) returns 3, while a bare code throws. indexOf scans
     * the list from the start and stops at the first match.
     */
    public int getKwaliteitsoordeelCode(String text) throws ValidationException {
        if (kwaliteitsOordeelEnumeration == null) {
            throw new ValidationException("Kwaliteitsoordeel codes have not been loaded!");
        }

        final int index = kwaliteitsOordeelEnumeration.indexOf(text);
        if (index == -1) {
            throw new ValidationException(text + " does not validate against domain table Kwaliteitsoordelen");
        }

        final String codeText = kwaliteitsOordeelEnumeration.get(index);
        final String[] codeTokens = codeText.split(";");

        return Integer.parseInt(codeTokens[0]);
    }

    /**
     * Keys are case-sensitive and compared exactly as they appear before the first ';'.
     */
    public String getEenheidText(String code) throws ValidationException {
        if (eenheidEnumeration == null) {
            throw new ValidationException("Eenheid codes have not been loaded!");
        }

        final String text = eenheidCodeMap.get(code);
        if (text == null)
        {
            throw new ValidationException(code + " is not a valid domain table Eenheid code");
        }

        return text;
    }

    /**
     * Same exact full-value match as getKwaliteitsoordeelCode, but the prefix is returned as a
     * string without parsing, so leading zeros are kept.
     */
    public String getEenheidCode(String text) throws ValidationException {
        if (eenheidEnumeration == null) {
            throw new ValidationException("Eenheid codes have not been loaded!");
        }

        final int index = eenheidEnumeration.indexOf(text);
        if (index == -1) {
            throw new ValidationException(text + " does not validate against domain table Eenheden");
        }

        final String codeText = eenheidEnumeration.get(index);
        final String[] codeTokens = codeText.split(";");

        return codeTokens[0];
    }

    public String getHoedanigheidText(String code) throws ValidationException {
        if (hoedanigHeidEnumeration == null) {
            throw new ValidationException("Hoedanigheid codes have not been loaded!");
        }

        final String text = hoedanigheidCodeMap.get(code);

        if (text == null) {
            throw new ValidationException(code + " is not a valid domain table Hoedanigheid code");
        }

        return text;
    }

    /**
     * Returns the text before the first ';' of the matched entry; an entry without ';' returns
     * itself.
     */
    public String getHoedanigheidCode(String text) throws ValidationException {
        if (hoedanigHeidEnumeration == null) {
            throw new ValidationException("Hoedanigheid codes have not been loaded!");
        }

        final int index = hoedanigHeidEnumeration.indexOf(text);
        if (index == -1) {
            throw new ValidationException(text + " does not validate against domain table Hoedanigheid");
        }

        final String codeText = hoedanigHeidEnumeration.get(index);
        final String[] codeTokens = codeText.split(";");

        return codeTokens[0];
    }

    public String getCompartimentText(String code) throws ValidationException {
        if (compartimentEnumeration == null) {
            throw new ValidationException("Compartiement codes have not been loaded!");
        }

        final String text = compartimentCodeMap.get(code);

        if (text == null) {
            throw new ValidationException(code + " is not a valid domain table Compartiment code");
        }

        return text;
    }

    public String getCompartimentCode(String text) throws ValidationException {
        if (compartimentEnumeration == null) {
            throw new ValidationException("Compartiment codes have not been loaded!");
        }

        final int index = compartimentEnumeration.indexOf(text);

        if (index == -1) {
            throw new ValidationException(text + " does not validate against domain table Compartiment");
        }

        final String codeText = compartimentEnumeration.get(index);
        final String[] codeTokens = codeText.split(";");

        return codeTokens[0];
    }

    /**
     * A value that TextUtils.trimToNull turns into null counts as inside the range. Otherwise only
     * exactly "<" or ">" is accepted, so "<=" throws ValidationException.
     */
    public OutOfDetectionRangeFlag getLimietsymoolCode(String text) throws ValidationException {

        text = TextUtils.trimToNull(text);
        if (text == null) {
            return OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        }

        if (text.equals("<")) {
            return OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
        }

        if (text.equals(">")) {
            return OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
        }

        throw new ValidationException("Unsupported detection type code: " + text);
    }

    /**
     * Inverse of getLimietsymoolCode: INSIDE_DETECTION_RANGE gives null, which getLimietsymoolCode
     * reads back as INSIDE_DETECTION_RANGE, and any other flag than the three throws.
     */
    public String getLimietsymoolText(OutOfDetectionRangeFlag code) throws ValidationException {

        if (OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE == code) {
            return null;
        }

        if (OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE == code) {
            return "<";
        }

        if (OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE == code) {
            return ">";
        }

        throw new ValidationException("Unsupported detection type code: " + code.toString());

    }
}
