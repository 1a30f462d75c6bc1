/*
 * Reads a key/value configuration once from UmAquo.properties and answers column layout, text
 * format and schema questions from it. The first successful call to instance() loads the file and
 * builds the single shared object. The constructor turns the presence of keys into ordered arrays
 * of configured timeseries and location columns, and the index lookups report positions in those
 * arrays. Other getters read keys directly with fixed defaults, and each schema name constant is
 * paired with a schema type constant by declaration position.
 */
package nl.alrovo.umaquo.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class UmAquoProperties {

    public enum TIMESERIES_DATA_COLUMN {
        meetpunt,
        grootheid,
        parameter,
        eenheid,
        hoedanigheid,
        compartiment,
        begindatum,
        begintijd,
        limietsymbool,
        numeriek,
        kwaliteit,
        comment
    }

    public enum LOCATION_DATA_COLUMN {
        loc_meetpunt,
        loc_omschrijving,
        loc_x,
        loc_y,
        loc_z
    }

    public enum SCHEMA_NAME {
        kwaliteitsoordeelschema,
        eenheidschema,
        compartimentschema,
        hoedanigheidschema
    }

    public enum SCHEMATYPE_NAME {
        TypeKwaliteitsOordeelType,
        TypeEenheidType,
        TypeCompartimentType,
        TypeHoedanigheidType
    }

    private static UmAquoProperties instance;
    private Properties properties;
    private TIMESERIES_DATA_COLUMN[] configuredTimeseriesDataTypes;
    private LOCATION_DATA_COLUMN[] configuredLocationDataTypes;

    private UmAquoProperties(Properties properties) {
        super();
        if (properties == null) {
            throw new IllegalArgumentException("properties == null");
        }
        this.properties = properties;

        // A column counts as configured when a key equal to its constant name exists, whatever its
        // value. The order follows the enum declaration, not the file, so configuring only
        // numeriek, begindatum and meetpunt yields meetpunt, begindatum, numeriek.
        final ArrayList<TIMESERIES_DATA_COLUMN> list = new ArrayList<TIMESERIES_DATA_COLUMN>();
        for (final TIMESERIES_DATA_COLUMN dataColumnType: TIMESERIES_DATA_COLUMN.values()) {
            final String columnName = properties.getProperty(dataColumnType.toString());
            if (columnName != null) {
                list.add(dataColumnType);
            }
        }

        this.configuredTimeseriesDataTypes = list.toArray(new TIMESERIES_DATA_COLUMN[list.size()]);

        final ArrayList<LOCATION_DATA_COLUMN> loclist = new ArrayList<LOCATION_DATA_COLUMN>();
        for (final LOCATION_DATA_COLUMN dataColumnType: LOCATION_DATA_COLUMN.values()) {
            final String columnName = properties.getProperty(dataColumnType.toString());
            if (columnName != null) {
                loclist.add(dataColumnType);
            }
        }

        this.configuredLocationDataTypes = loclist.toArray(new LOCATION_DATA_COLUMN[loclist.size()]);
    }

    /**
     * The file is resolved against the working directory. If opening or loading fails, the
     * exception propagates, instance stays null and the next call tries again.
     */
    public static UmAquoProperties instance() throws IOException {
        if (instance != null) {
            return instance;
        }

        final File file = new File("UmAquo.properties");
        final FileInputStream propertiesStream = new FileInputStream(file);
        final Properties properties = new Properties();
        try {
            properties.load(propertiesStream);
        }
        finally {
            propertiesStream.close();
        }

        instance = new UmAquoProperties(properties);

        return instance;
    }

    public TIMESERIES_DATA_COLUMN[] getConfiguredTimeseriesDataColumns() {
        return configuredTimeseriesDataTypes;
    }

    public LOCATION_DATA_COLUMN[] getConfiguredLocationDataColumns() {
        return configuredLocationDataTypes;
    }

    /**
     * Returns the position among configured columns, not the enum ordinal. With meetpunt,
     * begindatum and numeriek configured, numeriek gives 2 although its ordinal is 9; a column
     * that is not configured gives -1.
     */
    public int getIndexOfDataColumn(TIMESERIES_DATA_COLUMN dataColumnType) {
        for (int index=0;index < configuredTimeseriesDataTypes.length; index ++) {
            if (configuredTimeseriesDataTypes[index] == dataColumnType) {
                return index;
            }
        }

        return -1;
    }

    public int getIndexOfDataColumn(LOCATION_DATA_COLUMN dataColumnType) {
        for (int index=0;index < configuredLocationDataTypes.length; index ++) {
            if (configuredLocationDataTypes[index] == dataColumnType) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Plain lookup of any key, giving null when the key is absent.
     */
    public String getColumnName(String dataColumn) {
        return properties.getProperty(dataColumn);
    }

    public String getTimePattern() {
        return properties.getProperty("timeFormat", "HH:mm:ss");
    }

    public String getDatePattern()  {
        return properties.getProperty("dateFormat", "yyyyMMdd");
    }

    /**
     * This and the next two getters use only the first character, so a value of "//" gives '/'. A
     * key present with an empty value makes charAt(0) throw StringIndexOutOfBoundsException
     * instead of falling back to the default.
     */
    public char getCommentLinePrefix() {
        return properties.getProperty("commentLinePrefix", "#").charAt(0);
    }

    public char getColumnSeparator() {
        return properties.getProperty("columnSeparator", ",").charAt(0);
    }

    public char getDecimalSeparator() {
        return properties.getProperty("decimalSeparator", ".").charAt(0);
    }

    /**
     * An absent key surfaces as IOException, which aborts the validator constructor.
     */
    public String getValidationSchemaName(SCHEMA_NAME schemaType) throws IOException {
        final String schemaName = properties.getProperty(schemaType.toString());

        if (schemaName == null) {
            throw new IOException("Could not find schema name in properties file for type " + schemaType);
        }

        return schemaName;
    }

    /**
     * Pairs the two enums by position, so they must stay declared in matching order: eenheidschema
     * at index 1 maps to TypeEenheidType at index 1. A null argument matches nothing and ends in
     * the IOException.
     */
    public SCHEMATYPE_NAME getValidationSchemaType(SCHEMA_NAME schemaName) throws IOException {
        SCHEMA_NAME[] schemaNames =  SCHEMA_NAME.values();
        for (int i = 0; i < schemaNames.length; i++) {
            if(schemaNames[i] == schemaName)
            {
                return SCHEMATYPE_NAME.values()[i];
            }
        }
        throw new IOException("Could not find enumeration type type schema " + schemaName);
    }

    public boolean writeLocationsInfo() {
        // Boolean.parseBoolean accepts "true" in any letter case; any other value, or a missing
        // key, gives false.
        return Boolean.parseBoolean(properties.getProperty("writeLocationInfo", "false"));
    }
}
