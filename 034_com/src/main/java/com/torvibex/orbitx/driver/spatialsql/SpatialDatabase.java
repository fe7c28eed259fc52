/*
 * Holds the live state of a SpatialSQL store: one shared database connection, a SpatialTable per
 * configured model, and the configuration and resource descriptor they came from. The constructor
 * trims the descriptor to the supported operation kinds, opens the named connection, then builds
 * the tables in configuration order, passing itself so each table can reach the connection.
 * Dataset-level answers such as model definitions, object counts, bounds and the properties map
 * come from looping over that table array. formatValue turns attribute values into SQL literal
 * text, and the static open, close and save helpers build or persist the DATABASE/MODELS
 * configuration tree.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.orbit.system.dataset.descriptor.contenttype.ContentType;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.descriptor.username.AttributeSetUserNames;
import com.torvibex.orbit.system.dataset.descriptor.username.AttributeUserNames;
import com.torvibex.orbit.system.dataset.descriptor.username.DataSetUserName;
import com.torvibex.orbit.system.dataset.descriptor.username.ModelUserNames;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * This class represents a SpatialSQL database.
 */
public final class SpatialDatabase {
    private String configurationFileName; //null if the configuration is stored inline.
    /**
     * Root key whose DATABASE and MODELS children are read by the constructor; openDatabase builds
     * the same shape in memory.
     */
    private DataKey configuration;
    /**
     * Null when created through openDatabase or the inline-configuration dataset constructor;
     * otherwise it is trimmed in place by filterOperations during construction.
     */
    private ResourceDescriptor resourceDescriptor;
    private String connectionName;
    /**
     * Order follows the MODEL children of the configuration, then any tables appended by addTable;
     * lookups by model id return the first match in this order.
     */
    private SpatialTable[] tables;
    private DatabaseConnection connection;

    private Object lock = new Object();

    //The constructor builds the connection and the tables. It also filters
    //the resource-descriptor to fit with this dataset implementation.
    SpatialDatabase(String configurationFileName, DataKey configuration,
                    ResourceDescriptor resourceDescriptor) throws Exception {
        this.configurationFileName = configurationFileName;
        this.configuration = configuration;
        this.resourceDescriptor = resourceDescriptor;

        // The descriptor is trimmed in place, so the caller's own object loses the unsupported
        // operations too.
        filterOperations(this.resourceDescriptor);

        Message.print("SpatialDatabase", "Creating spatial database");
        connectionName = configuration.getChild("DATABASE").getChild("CONNECTION").getValue();
        Message.print("SpatialDatabase", "Opening database connection '"+connectionName+"'");
        connection = ConnectionManager.openShared(connectionName);
        // A name unknown to ConnectionManager yields null here and aborts construction before any
        // table is built.
        if(connection == null)
            throw new RuntimeException("SpatialDatabase : Database connection '"+connectionName+"' not found");
        DataKey[] models = configuration.getChild("MODELS").getChildren("MODEL");
        Message.print("SpatialDatabase", "Creating "+models.length+" models");
        // The connection field is already set when this loop runs, so each SpatialTable, which
        // receives this reference, can reach getConnection(); while table i is being built,
        // entries i and later in this array are still null.
        tables = new SpatialTable[models.length];
        for(int i = 0; i < tables.length; i++)
            tables[i] = new SpatialTable(this, models[i]);
    }

    /*
     *  Fundamental access functions.
     */

    /**
     * Get the name of the configuration-file if the configuration is
     * stored externally, <code>null</code> otherwise.
     * @return String
     */
    public final String getConfigurationFileName() {
        return configurationFileName;
    }

    /**
     * Get the SpatialSQL configuration. If the SpatialSQL database is
     * an external configuration file, the content of that file is
     * available here.
     * @return DataKey
     */
    public final DataKey getConfiguration() {
        return configuration;
    }

    /**
     * Get the resource-descriptor associated with this spatial-database.
     * The content of this descriptor is filtered to fit with the dataset implementation.
     * @return ResourceDescriptor
     */
    public final ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    /**
     * Get a reference to the JDBC connection opened by this spatial database.
     * @return DatabaseConnection
     */
    public final DatabaseConnection getConnection() {
        return connection;
    }

    /**
     * Filter a resource-descriptor for a spatial-database dataset.
     * A resource-descriptor can contain a lot of operations, but
     * a spatial-database dataset only supports a few operations.
     * This function filters the list of operations in a resource-descriptor
     * so that only the operations supported by this spatial-database dataset
     * remain.
     * @param descriptor ResourceDescriptor
     */
    private static void filterOperations(ResourceDescriptor descriptor) {
        // A null descriptor is left alone, which is the case for openDatabase and for inline
        // configurations.
        if(descriptor == null)
            return;
        ArrayList<ResourceOperation> filteredOps = new ArrayList<ResourceOperation>();
        // An operation is kept when it is an instance of any of the six listed kinds, subclasses
        // included; everything else is dropped. For example, ten operations of which three are
        // content types or CRS entries log 'Filtered 3/10' and leave three in the descriptor.
        for(ResourceOperation operation : descriptor.getOperations()) {
            boolean include = false;
            if(operation instanceof ContentType)
                include = true;
            if(operation instanceof DataSetCRS)
                include = true;
            if(operation instanceof AttributeSetUserNames)
                include = true;
            if(operation instanceof AttributeUserNames)
                include = true;
            if(operation instanceof DataSetUserName)
                include = true;
            if(operation instanceof ModelUserNames)
                include = true;

            if(include)
                filteredOps.add(operation);
        }
        Message.print("SpatialDatabase", "Filtered "+filteredOps.size()+"/"+descriptor.getOperations().length+" operations from the resource descriptor");
        // Replaces the descriptor's operation array, so the dropped operations cannot be recovered
        // from this object.
        descriptor.setOperations(filteredOps.toArray(new ResourceOperation[0]));
    }

    /**
     * Build a set of properties for this database.
     * @return Properties
     */
    final Properties buildProperties() {
        Properties props = new Properties();
        // Produces one entry for the connection plus one 'TableName.<modelId>' entry per table;
        // for model 7 stored in table ROADS that is TableName.7=ROADS. Two tables with the same
        // model id leave only the later table name.
        props.setProperty("DatabaseConnectionName", connectionName);
        for(int i = 0; i < tables.length; i++)
            props.setProperty("TableName."+tables[i].getModelId(), tables[i].getTableName());
        return props;
    }

    final SpatialTable[] getTables() {
        return tables;
    }

    final void addTable(SpatialTable table) {
        // Copies into an array one slot longer and appends the new table last, so findTable
        // reaches it only when no earlier table has the same model id.
        SpatialTable[] orig = tables;
        tables = new SpatialTable[orig.length+1];
        for(int i = 0; i < orig.length; i++)
            tables[i] = orig[i];
        tables[orig.length] = table;
    }

    /**
     * Try to find the table for the specified model-id. If there is no
     * such table, this function will return <code>null</code>.
     * @param modelId long
     * @return SpatialTable
     */
    public final SpatialTable findTable(long modelId) {
        // Linear scan in table order, returning the first match; with no matching table, or an
        // empty array, the result is null.
        for(SpatialTable table : tables)
            if(Numbers.equalsLong(table.getModelId(), modelId))
                return table;
        return null;
    }

    /**
     * This function calls <p>findTable</p> to get the spatial-table. If this
     * fails, an exception is thrown.
     * @param modelId long
     * @return SpatialTable
     */
    public final SpatialTable getTable(long modelId) {
        SpatialTable table = findTable(modelId);
        if(table == null)
            throw new RuntimeException("SpatialDatabase : Table "+modelId+" not found");
        return table;
    }

    /**
     * Format the value <p>value</p> to something that can be used in a SQL
     * statement. If the field is a number type, the value is just converted
     * to a string, if not, however, it is enclosed in "'" and the special
     * characters ' inside the string is replaced with escaped ' : ''
     * @param value Object
     * @param column Column
     * @return String
     */
    static String formatValue(Object value, Column column) throws Exception {
        //First of all, if this is a date, just convert it to a
        //date-literal and return.
        if(column.getSQLType() == Types.DATE) {
            // Date, time and timestamp columns map null, an empty string or the text 'null' in any
            // case to a Java null, which differs from the SQL text NULL returned for other column
            // types further down.
            if(value == null)
                return null;
            String strVal = value.toString();
            if(strVal.length() == 0)
                return null;
            if(strVal.equalsIgnoreCase("null"))
                return null;

            //Parse the date and convert it into the ODBC Date-literal format
            //{d 'yyyy-mm-dd'}
            Date strDate = AttributeContentTypes.getDateFormat().parse(strVal);
            // The value is parsed from its string form with the shared date format, so text in
            // another layout makes parse throw; java.sql.Date then prints the instant as
            // yyyy-mm-dd inside the literal.
            return "{d '"+new java.sql.Date(strDate.getTime())+"'}";
        }
        if(column.getSQLType() == Types.TIME) {
            if(value == null)
                return null;
            String strVal = value.toString();
            if(strVal.length() == 0)
                return null;
            if(strVal.equalsIgnoreCase("null"))
                return null;

            //Parse the time and convert it into the ODBC Time-literal format
            //{t 'hh:mm:ss'}
            Date strDate = AttributeContentTypes.getTimeFormat().parse(strVal);
            // java.sql.Time prints hh:mm:ss, so any milliseconds in the parsed value do not appear
            // in the literal.
            return "{t '"+new Time(strDate.getTime())+"'}";
        }
        if(column.getSQLType() == Types.TIMESTAMP) {
            if(value == null)
                return null;
            String strVal = value.toString();
            if(strVal.length() == 0)
                return null;
            if(strVal.equalsIgnoreCase("null"))
                return null;

            //Parse the date-time and convert it into the ODBC Timestamp-literal format
            //{ts 'yyyy-mm-dd hh:mm:ss'}
            Date strDate = AttributeContentTypes.getDateTimeFormat().parse(strVal);
            // Timestamp's toString adds a fractional part, so a parsed time of 12:30:00 appears as
            // 12:30:00.0 after the date inside the literal.
            return "{ts '"+new Timestamp(strDate.getTime())+"'}";
        }

        //Not a specially handled field type, now check if it is a character-sequence
        //type, in that case, enclose the content in ''
        if(value == null)
            return "NULL";
        // Character columns get every quote doubled and the whole value quoted: O'Brien becomes
        // 'O''Brien', while a number such as 42 in a numeric column falls through and is returned
        // as 42.
        if(column.isCharacter()) {
            String strValue = value.toString();
            //Escape the '-characters to ''-characters
            strValue = MetaMappings.replace(strValue, "'", "''");
            return "'"+strValue+"'";
        }

        //In all other cases, just convert the value to a string.
        return value.toString();
    }

    /*
     * Model-definition.
     */

    /**
     * Get the list of all model-definitions stored in this database.
     * @return ModelDefinition[]
     */
    public final ModelDefinition[] getModelDefinitions() throws Exception {
        // One definition per table, in table order; every call asks each table again rather than
        // keeping a result.
        ModelDefinition[] models = new ModelDefinition[tables.length];
        for(int i = 0; i < models.length; i++)
            models[i] = tables[i].getModelDefinition();
        return models;
    }

    /**
     * Get the model-definition for the model specified by its id.
     * @param modelId long
     * @return ModelDefinition
     */
    public final ModelDefinition getModelDefinition(long modelId) throws Exception {
        // Builds the full definition list on each call and then searches it, so the cost grows
        // with the number of tables.
        return ModelDefinition.find(getModelDefinitions(), modelId);
    }

    /*
     * Size.
     */

    /**
     * Get the total object-count for all models in this database.
     * @return int
     */
    public final int getObjectCount() throws Exception {
        // A negative count from any table means the total is unknown, so the sum is abandoned and
        // -1 returned: counts 10 and 5 give 15, while 10 and -1 give -1. With no tables the result
        // is 0.
        int count = 0;
        for(int i = 0; i < tables.length; i++) {
            int objectCount = tables[i].getObjectCount();
            if(objectCount < 0)
                return -1;
            count += objectCount;
        }
        return count;
    }

    /*
     * Bounds.
     */

    /**
     * Get the spatial-bounds for all objects in all models part of this
     * spatial-database dataset.
     * @return SpatialBounds
     */
    public final SpatialBounds getBounds() throws Exception {
        // Starts from a fresh bounds object and merges in each table's bounds from its spatial
        // plugin; with no tables that empty starting bounds is returned.
        SpatialBounds bounds = new SpatialBounds();
        for(int i = 0; i < tables.length; i++)
            bounds.add(tables[i].getSpatialPlugin().getSpatialBounds());
        return bounds;
    }

    /*
     * Create / delete.
     */

    /**
     * Open a connection to the database specified by <p>connectionName</p>.
     * To be able to do this, the database must exist.
     * @param connectionName String
     * @return SpatialDatabase
     * @throws Exception
     */
    public static SpatialDatabase openDatabase(String connectionName) throws Exception {
        // Builds the minimal tree the constructor expects: a root with DATABASE/CONNECTION set to
        // the name and an empty MODELS key, so the database opens with zero tables, no file name
        // and no descriptor.
        DataKey databaseKey = new DataKey("", "");
        DataKey key = databaseKey.addChild(new DataKey("DATABASE", ""));
        key.addChild(new DataKey("CONNECTION", connectionName));
        databaseKey.addChild(new DataKey("MODELS", ""));
        return new SpatialDatabase(null, databaseKey, null);
    }

    /**
     * Close a connection to a database.
     * @param database SpatialDatabase
     */
    public static void closeDatabase(SpatialDatabase database) throws Exception {
        //no-op
    }

    /**
     * Save the database configuration-data for the specified database to the
     * configuration-file <p>configurationFileName</p>.
     * @param database SpatialDatabase
     * @param configurationFileName String
     */
    public static void saveDatabaseConfiguration(SpatialDatabase database, String configurationFileName) throws Exception {
        // Writes DATABASE and MODELS as two top-level keys, the same children the constructor
        // reads, with each table contributing its own configuration key in table order.
        DataKey databaseKey = new DataKey("DATABASE", "");
        databaseKey.addChild(new DataKey("CONNECTION", database.connectionName));
        DataKey modelsKey = new DataKey("MODELS", "");
        for(int i = 0; i < database.tables.length; i++)
            modelsKey.addChild(database.tables[i].getConfiguration());
        ConfigurationStore.writeConfiguration(new DataKey[] {databaseKey, modelsKey}, configurationFileName);
    }
}
