package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.tool.sql.OrbitSQL;
import com.torvibex.tool.Strings;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents one table of a SpatialSQL database: one model, whose attributes are the
 * columns of the table that are neither object key nor spatial columns. The MODEL key of the
 * configuration holds:
 * MODEL_ID, MODEL_NAME, TABLE_NAME, OBJECT_ID_COLUMNS (comma separated key columns), SPATIAL_PLUGIN
 * and the plugin's own keys, UPDATE_MODE, COORDINATE_MODEL (class name of the coordinates),
 * SPATIAL_OBJECT_TYPE, SPATIAL_GEOMETRY, ATTRIBUTE_SET_NAME, FIXED_FIELDS ("name:value;...") and
 * FIXED_CONDITIONS (CONDITION children).
 */
public final class SpatialTable {
    /**
     * The object identifier column of the tables that Orbit creates.
     */
    private static final String OBJECT_ID_COLUMN = "OG_OBJ_ID";

    private SpatialDatabase database;
    private DataKey configuration;
    private long modelId;
    private String tableName;
    private String[] keyColumns;
    private int updateMode;
    private Column[] columns;
    private SpatialPlugin spatialPlugin;
    private ModelDefinition modelDefinition;
    private AttributeSetDefinition attributes;
    private ObjectKeyMap keyMap;
    private FixedFieldList fixedFields;
    private FixedConditionList fixedConditions;
    private Object insertLock = new Object();

    /**
     * Creates the table of a MODEL key of the configuration. The attributes are read from the
     * columns of the table in the database.
     * @param database SpatialDatabase
     * @param configuration DataKey
     */
    SpatialTable(SpatialDatabase database, DataKey configuration) throws Exception {
        this.database = database;
        this.configuration = configuration;
        modelId = configuration.getChildLongValue("MODEL_ID", 1);
        tableName = configuration.getChildValue("TABLE_NAME", "");
        Message.print("SpatialTable", "Creating spatial table '"+tableName+"' of model "+modelId);
        keyColumns = Strings.split(configuration.getChildValue("OBJECT_ID_COLUMNS", OBJECT_ID_COLUMN), ",");
        for(int i = 0; i < keyColumns.length; i++)
            keyColumns[i] = keyColumns[i].trim();
        updateMode = UpdateMode.parseUpdateMode(configuration.getChildValue("UPDATE_MODE", null));
        columns = database.getConnection().getColumns(null, null, tableName, null);
        if(columns.length == 0)
            throw new RuntimeException("SpatialTable : Table '"+tableName+"' not found in database '"+database.getConnection()+"'");

        //The plugin only needs the spatial part of the definition, the attributes need the plugin.
        modelDefinition = new ModelDefinition(modelId, configuration.getChildValue("MODEL_NAME", tableName),
            CoordinateModel.getInstanceForClass(configuration.getChildValue("COORDINATE_MODEL", "")),
            configuration.getChildIntValue("SPATIAL_OBJECT_TYPE", 0), configuration.getChildIntValue("SPATIAL_GEOMETRY", 0));
        spatialPlugin = SpatialPlugin.createPlugin(configuration.getChildValue("SPATIAL_PLUGIN", SpatialPlugin.TYPE_SPATIAL_BLOB), this, modelDefinition);
        attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
            configuration.getChildValue("ATTRIBUTE_SET_NAME", "Attributes"));
        for(Column column : columns) {
            if(containsName(Arrays.asList(keyColumns), column.getName()) || spatialPlugin.isSpatialColumn(column.getName()))
                continue;
            int type = OrbitSQL.getOrbitType(column);
            if(type > 0)
                attributes.add(new AttributeDefinition(column.getName(), null, type, OrbitSQL.getOrbitContentType(column)));
        }
        modelDefinition.addAttributeSet(attributes);

        keyMap = new ObjectKeyMap(tableName, keyColumns);
        fixedFields = FixedFieldList.parseFields(this, configuration.getChildValue("FIXED_FIELDS", "").trim());
        fixedConditions = FixedConditionList.parseConditions(configuration.getChild("FIXED_CONDITIONS"));
        Message.print("SpatialTable", "Table '"+tableName+"' has "+attributes.size()+" attributes, update mode "+UpdateMode.modeName(updateMode));
        spatialPlugin.doStartChecks();
    }

    /*
     * Fundamental access functions.
     */

    public final SpatialDatabase getDatabase() {
        return database;
    }

    /**
     * The MODEL key of the configuration of this table.
     * @return DataKey
     */
    public final DataKey getConfiguration() {
        return configuration;
    }

    public final long getModelId() {
        return modelId;
    }

    public final String getTableName() {
        return tableName;
    }

    public final ModelDefinition getModelDefinition() {
        return modelDefinition;
    }

    public final AttributeSetDefinition getAttributeDefinitions() {
        return attributes;
    }

    public final SpatialPlugin getSpatialPlugin() {
        return spatialPlugin;
    }

    /**
     * The update mode (see UpdateMode): 1 read-only up to 4 full control.
     * @return int
     */
    public final int getUpdateMode() {
        return updateMode;
    }

    /**
     * The column of the table with the name (ignoring case), or null.
     */
    public final Column findColumn(String name) {
        return Column.find(columns, name);
    }

    /**
     * The column of the table with the name (ignoring case); a missing column is an error.
     */
    public final Column getColumn(String name) {
        return Column.get(columns, name);
    }

    /*
     * Queries.
     */

    /**
     * Add the restrictions of the fixed fields and conditions, which limit the table to the
     * rows of this model.
     */
    public final void addFixedRestrictions(ArrayList<String> restrictions) throws Exception {
        fixedFields.addRestrictions(this, restrictions);
        fixedConditions.addRestrictions(restrictions);
    }

    /**
     * Append the restrictions to a query as its WHERE clause.
     */
    public static void addWhere(StringBuilder query, ArrayList<String> restrictions) {
        for(int i = 0; i < restrictions.size(); i++)
            query.append(i == 0 ? " WHERE " : " AND ").append(restrictions.get(i));
    }

    /**
     * Build the query of the objects: the key columns, the attributes of the mask and the
     * spatial columns, in the order ObjectReader reads them.
     */
    final String buildQuery(boolean readSpatial, boolean readAttributes, boolean[] attributeMask,
                            ArrayList<String> conditions) throws Exception {
        ArrayList<String> fields = new ArrayList<String>();
        keyMap.addColumnNames(fields);
        if(readAttributes)
            for(int i = 0; i < attributes.size(); i++)
                if(attributeMask[i])
                    fields.add(attributes.get(i).getName());
        if(readSpatial)
            spatialPlugin.addFieldsToObjectQuery(fields);
        StringBuilder query = new StringBuilder("SELECT ").append(String.join(",", fields)).append(" FROM ").append(tableName);
        ArrayList<String> restrictions = new ArrayList<String>();
        addFixedRestrictions(restrictions);
        if(conditions != null)
            restrictions.addAll(conditions);
        addWhere(query, restrictions);
        return query.toString();
    }

    /**
     * Run a query; close its result with closeQuery.
     * @param query String
     * @param fetchSize rows fetched at a time, 0 for the driver's default
     */
    public final ResultSet executeQuery(String query, int fetchSize) throws Exception {
        ResultSet result = database.getConnection().executeQuery(query, true);
        if(fetchSize > 0)
            result.setFetchSize(fetchSize);
        return result;
    }

    public final void closeQuery(ResultSet result) throws Exception {
        database.getConnection().closeQuery(result, false);
    }

    /**
     * The number of objects (rows) of this model.
     */
    final int getObjectCount() throws Exception {
        StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName);
        ArrayList<String> restrictions = new ArrayList<String>();
        addFixedRestrictions(restrictions);
        addWhere(query, restrictions);
        ResultSet result = executeQuery(query.toString(), 0);
        try {
            return result.next() ? result.getInt(1) : 0;
        } finally {
            closeQuery(result);
        }
    }

    /*
     * Object identifiers.
     */

    /**
     * Read the object id from the key columns of a row, starting at column p.
     */
    final long readObjectId(ResultSet result, MInteger p) throws Exception {
        return keyMap.readObjectId(result, p);
    }

    /**
     * The SQL condition selecting the row of an object.
     */
    final String getObjectIdRestriction(long objectId) throws Exception {
        return "(" + keyMap.buildKeyRestriction(this, objectId) + ")";
    }

    /**
     * Read an object, or null if it is not in the table.
     */
    final SpatialInformationObject getObject(long objectId, boolean readSpatial, boolean readAttributes) throws Exception {
        ArrayList<String> conditions = new ArrayList<String>();
        conditions.add(getObjectIdRestriction(objectId));
        boolean[] mask = AttributeNameList.getAttributeMask(attributes, null);
        ResultSet result = executeQuery(buildQuery(readSpatial, readAttributes, mask, conditions), 0);
        try {
            if(!result.next())
                return null;
            return ObjectReader.readObject(this, result, null, readSpatial, null, readAttributes, attributes, mask);
        } finally {
            closeQuery(result);
        }
    }

    /*
     * Changes.
     */

    /**
     * Set the value of a column in the lists of an insert or update: a column already in the
     * lists (ignoring case) gets the new value, else it is appended.
     */
    static void setValue(ArrayList<String> names, ArrayList<Object> values, String name, Object value) {
        for(int i = 0; i < names.size(); i++)
            if(names.get(i).equalsIgnoreCase(name)) {
                values.set(i, value);
                return;
            }
        names.add(name);
        values.add(value);
    }

    /**
     * Insert a row with the fixed fields of this model, and return the object id of the new row.
     * A single integer key column that the values leave out gets the next free number.
     */
    final long executeInsert(ArrayList<String> names, ArrayList<Object> values) throws Exception {
        synchronized(insertLock) {
            fixedFields.setInsertValues(names, values);
            if(keyColumns.length == 1 && getColumn(keyColumns[0]).isNumericInteger() && !containsName(names, keyColumns[0])) {
                ResultSet result = executeQuery("SELECT MAX(" + keyColumns[0] + ") FROM " + tableName, 0);
                long next = result.next() ? result.getLong(1) + 1 : 1;
                closeQuery(result);
                setValue(names, values, keyColumns[0], Long.valueOf(next));
            }
            ArrayList<Column> insertColumns = new ArrayList<Column>();
            for(String name : names)
                insertColumns.add(getColumn(name));
            database.getConnection().executeInsert(tableName, insertColumns, values, null, true);

            //The key is read back from the new row, so it is mapped with the types of the table.
            StringBuilder query = new StringBuilder("SELECT ").append(String.join(",", keyColumns)).append(" FROM ").append(tableName);
            ArrayList<String> restrictions = new ArrayList<String>();
            for(String key : keyColumns) {
                if(!containsName(names, key))
                    throw new RuntimeException("SpatialTable : No value for key column '"+key+"' of table '"+tableName+"'");
                restrictions.add("(" + key + "=?)");
            }
            addWhere(query, restrictions);
            DatabaseConnection connection = database.getConnection();
            Connection jdbc = connection.requestConnection();
            try(PreparedStatement statement = jdbc.prepareStatement(query.toString())) {
                for(int i = 0; i < keyColumns.length; i++)
                    for(int j = 0; j < names.size(); j++)
                        if(names.get(j).equalsIgnoreCase(keyColumns[i]))
                            statement.setObject(i + 1, values.get(j));
                try(ResultSet result = statement.executeQuery()) {
                    if(!result.next())
                        throw new RuntimeException("SpatialTable : Inserted row not found in table '"+tableName+"'");
                    return keyMap.readObjectId(result, new MInteger(1));
                }
            } finally {
                connection.releaseConnection(jdbc, false);
            }
        }
    }

    private static boolean containsName(List<String> names, String name) {
        for(String n : names)
            if(n.equalsIgnoreCase(name))
                return true;
        return false;
    }

    /**
     * Update the columns of the rows that the restriction selects.
     */
    final void executeUpdate(ArrayList<String> names, ArrayList<Object> values, String restriction) throws Exception {
        database.getConnection().executeUpdate(tableName, names, values, restriction, true);
    }

    final void executeDelete(String sql) throws Exception {
        database.getConnection().execute(sql, true);
    }

    /*
     * Create / drop.
     */

    /**
     * Create a table for a model in a spatial database and add it to the database. The table has
     * the object id column, a column per attribute and the spatial columns of the plugin.
     * @param database SpatialDatabase
     * @param createInDatabase true to create the table in the database, false if it exists
     * @param modelDefinition model, with the attributes of its first attribute set
     * @param attributeColumnLengths length of the column of each attribute (character columns)
     * @param tableName String
     * @param objectIdColumnName key column, or null for OG_OBJ_ID
     * @param primaryKey primary key columns (comma separated), or null for none
     * @param spatialPluginType plugin (see SpatialPlugin), or null for the default of the geometry
     * @param spatialColumnNames the plugin's columns (x, y, z or the geometry and its extents), or null for the defaults
     * @param updateMode see UpdateMode
     * @return SpatialTable
     */
    public static SpatialTable createTable(SpatialDatabase database, boolean createInDatabase, ModelDefinition modelDefinition,
                                           int[] attributeColumnLengths, String tableName, String objectIdColumnName, String primaryKey,
                                           String spatialPluginType, String[] spatialColumnNames, String updateMode) throws Exception {
        Message.print("SpatialTable", "Creating table '"+tableName+"' for model "+modelDefinition.getId());
        if(objectIdColumnName == null)
            objectIdColumnName = OBJECT_ID_COLUMN;
        //The default plugin stores points in x, y (and z) columns, lines and areas in a blob.
        boolean point = modelDefinition.getSpatialGeometry() == 0;
        boolean hasZ = modelDefinition.getCoordinateModel().hasComponentZ();
        if(spatialPluginType == null)
            spatialPluginType = point ? (hasZ ? SpatialPlugin.TYPE_POINT_XYZ : SpatialPlugin.TYPE_POINT_XY) : SpatialPlugin.TYPE_SPATIAL_BLOB;
        boolean points = spatialPluginType.equalsIgnoreCase(SpatialPlugin.TYPE_POINT_XY) || spatialPluginType.equalsIgnoreCase(SpatialPlugin.TYPE_POINT_XYZ);
        if(spatialColumnNames == null)
            spatialColumnNames = points ? OrbitSQL.getPointAttributes() :
                (modelDefinition.getSpatialGeometry() == 1 ? OrbitSQL.getLineAttributes() : OrbitSQL.getAreaAttributes());

        DataKey model = new DataKey("MODEL", "");
        model.addChild(new DataKey("MODEL_ID", "" + modelDefinition.getId()));
        model.addChild(new DataKey("MODEL_NAME", modelDefinition.getName()));
        model.addChild(new DataKey("TABLE_NAME", tableName));
        model.addChild(new DataKey("OBJECT_ID_COLUMNS", objectIdColumnName));
        model.addChild(new DataKey("SPATIAL_PLUGIN", spatialPluginType));
        model.addChild(new DataKey("UPDATE_MODE", updateMode));
        model.addChild(new DataKey("COORDINATE_MODEL", modelDefinition.getCoordinateModel().getCoordinateClassName()));
        model.addChild(new DataKey("SPATIAL_OBJECT_TYPE", "" + modelDefinition.getSpatialObjectType()));
        model.addChild(new DataKey("SPATIAL_GEOMETRY", "" + modelDefinition.getSpatialGeometry()));

        //Spatial columns and their SQL types.
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> types = new ArrayList<Integer>();
        if(points) {
            String[] axes = {"X", "Y", "Z"};
            int count = spatialPluginType.equalsIgnoreCase(SpatialPlugin.TYPE_POINT_XYZ) ? 3 : 2;
            for(int i = 0; i < count; i++) {
                model.addChild(new DataKey("SPATIAL_COLUMN_" + axes[i], spatialColumnNames[i]));
                names.add(spatialColumnNames[i]);
                types.add(Types.DOUBLE);
            }
        } else {
            String geometry = spatialColumnNames[0];
            model.addChild(new DataKey("SPATIAL_COLUMN", geometry));
            names.add(geometry);
            types.add(spatialPluginType.equalsIgnoreCase(SpatialPlugin.TYPE_SPATIAL_CLOB) ? Types.CLOB : Types.BLOB);
            String[] extents = spatialColumnNames.length == 5 ?
                new String[] {spatialColumnNames[1], spatialColumnNames[2], spatialColumnNames[3], spatialColumnNames[4]} :
                new String[] {geometry + "MinX", geometry + "MaxX", geometry + "MinY", geometry + "MaxY"};
            model.addChild(new DataKey("SPATIAL_EXTENT_COLUMNS", String.join(",", extents)));
            for(String extent : extents) {
                names.add(extent);
                types.add(Types.DOUBLE);
            }
        }

        if(createInDatabase) {
            DatabaseConnection connection = database.getConnection();
            ArrayList<String> columnNames = new ArrayList<String>();
            ArrayList<String> columnTypes = new ArrayList<String>();
            columnNames.add(objectIdColumnName);
            columnTypes.add(connection.getColumnTypeName(Types.BIGINT, 0));
            AttributeSetDefinition attributeSet = modelDefinition.getAttributeSetCount() == 0 ? null : modelDefinition.getAttributeSet(0);
            for(int i = 0; attributeSet != null && i < attributeSet.size(); i++) {
                int length = (attributeColumnLengths != null && i < attributeColumnLengths.length && attributeColumnLengths[i] > 0) ?
                    attributeColumnLengths[i] : 255;
                columnNames.add(attributeSet.get(i).getName());
                columnTypes.add(connection.getColumnTypeName(OrbitSQL.getSQLType(attributeSet.get(i)), length));
            }
            for(int i = 0; i < names.size(); i++) {
                columnNames.add(names.get(i));
                columnTypes.add(connection.getColumnTypeName(types.get(i), 4000));
            }
            ArrayList<String> primaryKeys = null;
            if(primaryKey != null) {
                primaryKeys = new ArrayList<String>();
                for(String key : Strings.split(primaryKey, ","))
                    primaryKeys.add(key.trim());
            }
            connection.execute(connection.getCreateTable(tableName, columnNames, columnTypes, null, primaryKeys), true);
        }

        SpatialTable table = new SpatialTable(database, model);
        database.addTable(table);
        return table;
    }

    /**
     * Create a table with the default object id column, spatial plugin and spatial columns.
     */
    public static SpatialTable createTable(SpatialDatabase database, ModelDefinition modelDefinition, int[] attributeColumnLengths,
                                           String tableName, String objectIdColumnName, String primaryKey) throws Exception {
        return createTable(database, true, modelDefinition, attributeColumnLengths, tableName, objectIdColumnName, primaryKey,
            null, null, "FULL_CONTROL");
    }

    public static void dropTable(SpatialDatabase database, String tableName) throws Exception {
        Message.print("SpatialTable", "Dropping table '"+tableName+"'");
        database.getConnection().execute("DROP TABLE " + tableName, true);
    }

    public static void dropColumnTable(SpatialDatabase database, String tableName, String columnName) throws Exception {
        Message.print("SpatialTable", "Dropping column '"+columnName+"' of table '"+tableName+"'");
        database.getConnection().execute("ALTER TABLE " + tableName + " DROP COLUMN " + columnName, true);
    }

    /**
     * Add a column per attribute to a table.
     * @param attributeColumnLengths length of the column of each attribute (character columns)
     */
    public static void addColumnsTable(SpatialDatabase database, String tableName, ArrayList<AttributeDefinition> attributes,
                                       int[] attributeColumnLengths) throws Exception {
        DatabaseConnection connection = database.getConnection();
        for(int i = 0; i < attributes.size(); i++) {
            int length = (i < attributeColumnLengths.length && attributeColumnLengths[i] > 0) ? attributeColumnLengths[i] : 255;
            Message.print("SpatialTable", "Adding column '"+attributes.get(i).getName()+"' to table '"+tableName+"'");
            connection.execute("ALTER TABLE " + tableName + " ADD " + attributes.get(i).getName() + " " +
                connection.getColumnTypeName(OrbitSQL.getSQLType(attributes.get(i)), length), true);
        }
    }

    public final String toString() {
        return "[SpatialTable:name='"+tableName+"',model="+modelId+"]";
    }
}
