/*
 * Abstract base for the database-specific part of a SpatialTable: reading and writing the spatial
 * columns, computing bounds, reporting the CRS and turning spatial restrictions into SQL
 * conditions. Instances are made by createPlugin, which picks a built-in implementation or loads a
 * class by name, fills in the table and the model-derived fields, and only then calls initialize.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.tool.Classes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * This class represents a piece of database-dependent functionality
 * stored in the spatial-table. For each new spatial-data-type (new database)
 * a subclass of this base-class must be written.
 */
public abstract class SpatialPlugin {
    public static final String TYPE_POINT_XY = "PointXY";
    public static final String TYPE_POINT_XYZ = "PointXYZ";
    public static final String TYPE_SPATIAL_BLOB = "SpatialBLOB";
    public static final String TYPE_SPATIAL_CLOB = "SpatialCLOB";

    /**
     * Assigned by createPlugin before initialize runs; package-private so the factory can set it
     * directly.
     */
    SpatialTable table;
    private int spatialGeometry;
    private int spatialObjectType;
    CoordinateModel coordinateModel;

    public final SpatialTable getSpatialTable() {
        return table;
    }

    public final int getSpatialGeometry() {
        return spatialGeometry;
    }

    public final int getSpatialObjectType() {
        return spatialObjectType;
    }

    public final CoordinateModel getCoordinateModel() {
        return coordinateModel;
    }

    /**
     * Called once by createPlugin after the table, geometry, object type and coordinate model are
     * set, so implementations can read all of them here.
     */
    public abstract void initialize() throws Exception;
    public void doStartChecks() throws Exception {
    }

    public abstract boolean isSpatialColumn(String columnName) throws Exception;
    public abstract String getCRS() throws Exception;

    public abstract SpatialBounds getSpatialBounds() throws Exception;
    public abstract void addSpatialRestriction(SpatialBounds bounds, ArrayList<String> conditions) throws Exception;
    /**
     * Returns true when the restriction was fully expressed as conditions;
     * SpatialSQLDataSet.getModel then drops it, otherwise the rows are filtered afterwards by a
     * RestrictedModel.
     */
    public abstract boolean addSpatialRestriction(SpatialRestriction relation, ArrayList<String> conditions) throws Exception;

    public abstract void addFieldsToObjectQuery(ArrayList<String> q) throws Exception;
    public abstract SpatialObject readSpatialObject(ResultSet result, MInteger column) throws Exception;
    public abstract void writeSpatialObject(SpatialObject object, ArrayList<String> columns, ArrayList<Object> values) throws Exception;

    static SpatialPlugin createPlugin(String plugin, SpatialTable table, ModelDefinition definition) throws Exception {
        Message.print("SpatialPlugin", "Creating spatial plugin '"+plugin+"'");
        SpatialPlugin spatialPlugin;
        // Built-in names match case-insensitively; PointXY and PointXYZ share one class and differ
        // only in the boolean passed. Any other string is treated as a class name and instantiated
        // reflectively, so it must name a SpatialPlugin subclass with an accessible no-argument
        // constructor, or this throws.
        if(plugin.equalsIgnoreCase(TYPE_POINT_XY))
            spatialPlugin = new TypePointXYZ(false);
        else if(plugin.equalsIgnoreCase(TYPE_POINT_XYZ))
            spatialPlugin = new TypePointXYZ(true);
        else if(plugin.equalsIgnoreCase(TYPE_SPATIAL_BLOB))
            spatialPlugin = new TypeSpatialBLOB();
        else if(plugin.equalsIgnoreCase(TYPE_SPATIAL_CLOB))
            spatialPlugin = new TypeSpatialCLOB();
        else
            spatialPlugin = (SpatialPlugin)Class.forName(Classes.checkClassName(plugin)).newInstance();
        spatialPlugin.table = table;
        spatialPlugin.spatialGeometry = definition.getSpatialGeometry();
        spatialPlugin.spatialObjectType = definition.getSpatialObjectType();
        spatialPlugin.coordinateModel = definition.getCoordinateModel();
        spatialPlugin.initialize();
        return spatialPlugin;
    }
}
