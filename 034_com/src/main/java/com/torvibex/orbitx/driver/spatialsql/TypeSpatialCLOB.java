/*
 * Stores the spatial objects of a SQL table as text in one column, optionally next to four numeric
 * extent columns that hold each object's bounding box. initialize sets the column names from the
 * table configuration and must run before the rest, since every other method reads those fields.
 * Writes produce Well-Known Text and fill the extent columns. Reads accept the FormatCLOB layout
 * or Well-Known Text, with the text fetched through the database connection's getString. Extent
 * columns let bounds and spatial filters run as SQL; without them, bounds are found by parsing
 * every stored object.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.format.FormatCLOB;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.tool.ogc.WellKnownText;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The Type SpatialCLOB plugin manages objects written in CLOB.
 */
public final class TypeSpatialCLOB extends SpatialPlugin {
    /**
     * Name of the text column holding each object, taken from SPATIAL_COLUMN as given.
     */
    private String spatialColumn;
    /**
     * Extent column names in MinX, MaxX, MinY, MaxY order, indexed by position throughout; null
     * when the configuration says "none".
     */
    private String[] extentColumns;

    TypeSpatialCLOB() {
    }

    @Override
    public final void initialize() throws Exception {
        DataKey configuration = this.table.getConfiguration();
        this.spatialColumn = configuration.getChild("SPATIAL_COLUMN").getValue();
        String extent = configuration.getChildValue("SPATIAL_EXTENT_COLUMNS", "").trim();
        // An empty SPATIAL_EXTENT_COLUMNS value derives the names by suffixing the spatial column,
        // so SHAPE gives SHAPEMinX, SHAPEMaxX, SHAPEMinY and SHAPEMaxY.
        if (extent.length() == 0)
            this.extentColumns = new String[]{this.spatialColumn + "MinX", this.spatialColumn + "MaxX", this.spatialColumn + "MinY", this.spatialColumn + "MaxY"};
        else if (extent.equalsIgnoreCase("none")) {
            this.extentColumns = null;
            Message.print("TypeSpatialCLOB", "Not using spatial extent columns");
        } else {
            // An explicit comma-separated list must give exactly four names in MinX, MaxX, MinY,
            // MaxY order; any other count throws.
            this.extentColumns = Strings.split(extent, ",");
            if (this.extentColumns.length != 4)
                throw new RuntimeException("TypeSpatialCLOB : 4 column names are needed for the extents, not " + this.extentColumns.length + " from '" + extent + "'");
            Message.print("TypeSpatialCLOB", "The spatial extent columns are '" + this.extentColumns[0] + "', '" + this.extentColumns[1] + "', '" + this.extentColumns[2] + "' and '" + this.extentColumns[3] + "'");
        }
    }

    @Override
    public final void doStartChecks() throws Exception {
        // No checks are made without extent columns or when the update mode does not allow writes.
        if (this.extentColumns == null)
            return;
        if (!UpdateMode.allowsUpdates(this.table.getUpdateMode()))
            return;
        // Check failures are only logged, so the table still starts.
        try {
            SpatialTools.checkSpatialBoundsColumns(this.table, this.spatialColumn, this.extentColumns);
        } catch (Exception e) {
            Message.printError("TypeSpatialCLOB", e, "Error while checking spatial bounds");
        }
    }

    @Override
    public final boolean isSpatialColumn(String columnName) throws Exception {
        // Case-insensitive match against the object column and, if present, each extent column.
        if (columnName.equalsIgnoreCase(this.spatialColumn))
            return true;
        if (this.extentColumns != null)
            if (columnName.equalsIgnoreCase(this.extentColumns[0]))
                return true;
            else if (columnName.equalsIgnoreCase(this.extentColumns[1]))
                return true;
            else if (columnName.equalsIgnoreCase(this.extentColumns[2]))
                return true;
            else if (columnName.equalsIgnoreCase(this.extentColumns[3]))
                return true;
        return false;
    }

    @Override
    public final String getCRS() throws Exception {
        // This column type reports no coordinate reference system.
        return null;
    }

    /**
     * Used when there are no extent columns: it reads every non-null object row that passes the
     * fixed restrictions, parses the text and unions each object's bounds.
     */
    private SpatialBounds queryBounds() throws Exception {
        Message.print("TypeSpatialCLOB", "Finding spatial bounds of model " + this.table.getModelId());
        SpatialBounds bounds = new SpatialBounds();
        StringBuilder query = new StringBuilder("SELECT");
        query.append(" " + this.spatialColumn);
        query.append(" FROM " + this.table.getTableName());
        ArrayList<String> where = new ArrayList<String>();
        where.add("(" + this.spatialColumn + " IS NOT NULL)");
        this.table.addFixedRestrictions(where);
        SpatialTable.addWhere(query, where);
        ResultSet set = this.table.executeQuery(query.toString(), 0);
        while (set.next()) {
            String text = this.getSpatialTable().getDatabase().getConnection().getString(set, 1);
            // Null rows are skipped, using wasNull after the read.
            if (text != null && !set.wasNull()) {
                SpatialObject object = null;
                // FormatCLOB text is tried first, and anything else is parsed as Well-Known Text;
                // readSpatialObject follows the same order.
                if (FormatCLOB.canRead(text))
                    object = FormatCLOB.read(text, this.coordinateModel);
                else
                    object = WellKnownText.readObject(text);
                if (object != null)
                    bounds.add(object.getBounds());
            }
        }
        this.table.closeQuery(set);
        Message.print("TypeSpatialCLOB", "Got bounds " + bounds);
        return bounds;
    }

    @Override
    public final SpatialBounds getSpatialBounds() throws Exception {
        // A single aggregate query takes the minimum of MinX and MinY and the maximum of MaxX and
        // MaxY; for example, Y ranges 1..3 and -2..0 give -2..3.
        if (this.extentColumns != null) {
            Message.print("TypeSpatialCLOB", "Finding spatial bounds of model " + this.table.getModelId());
            SpatialBounds bounds = new SpatialBounds();
            StringBuilder query = new StringBuilder("SELECT");
            query.append(" MIN(" + this.extentColumns[0] + "),MAX(" + this.extentColumns[1] + ")");
            query.append(",MIN(" + this.extentColumns[2] + "),MAX(" + this.extentColumns[3] + ")");
            query.append(" FROM " + this.table.getTableName());
            ArrayList<String> where = new ArrayList<String>();
            where.add("(" + this.spatialColumn + " IS NOT NULL)");
            this.table.addFixedRestrictions(where);
            SpatialTable.addWhere(query, where);
            ResultSet set;
            // The aggregate row's lower and upper corners are added to an empty bounds object.
            if ((set = this.table.executeQuery(query.toString(), 0)).next()) {
                double minX = set.getDouble(1);
                double maxX = set.getDouble(2);
                double minY = set.getDouble(3);
                double maxY = set.getDouble(4);
                bounds.addXY(minX, minY);
                bounds.addXY(maxX, maxY);
            }
            this.table.closeQuery(set);
            Message.print("TypeSpatialCLOB", "Got bounds " + bounds);
            return bounds;
        }
        return this.queryBounds();
    }

    @Override
    public final void addSpatialRestriction(SpatialBounds bounds, ArrayList<String> where) throws Exception {
        // Nothing is added for null or invalid bounds.
        if (bounds == null)
            return;
        if (!bounds.isValid())
            return;
        // Builds an overlap test on both axes. For example, a row with MinY 0 and MaxY 4 matches a
        // request from Y 3 to 7, since 0<=7 and 4>=3. Without extent columns there is no filter.
        if (this.extentColumns != null) {
            where.add("(" + this.extentColumns[0] + "<=" + bounds.getMaxX() + ")");
            where.add("(" + this.extentColumns[1] + ">=" + bounds.getMinX() + ")");
            where.add("(" + this.extentColumns[2] + "<=" + bounds.getMaxY() + ")");
            where.add("(" + this.extentColumns[3] + ">=" + bounds.getMinY() + ")");
        }
    }

    /**
     * A null restriction or a view restriction counts as handled and returns true even if no
     * condition is added; other types return false.
     */
    @Override
    public final boolean addSpatialRestriction(SpatialRestriction restriction, ArrayList<String> where) throws Exception {
        if (restriction == null)
            return true;
        if (restriction instanceof ViewRestriction) {
            ViewDefinition view = ((ViewRestriction) restriction).getView();
            // Filtering applies only to views with a system area that are 2D compatible, using the
            // clip or, when that is null, the work set's bounds.
            if (view != null)
                if (view.hasSystemArea())
                    if (view.is2DCompatible()) {
                        SpatialBounds clip = view.getClip();
                        if (clip == null)
                            clip = view.getWorkSet().getSpatialBounds();
                        this.addSpatialRestriction(clip, where);
                    }
            return true;
        }
        return false;
    }

    @Override
    public final void addFieldsToObjectQuery(ArrayList<String> fields) throws Exception {
        // One column is selected, the same single column readSpatialObject consumes.
        fields.add(this.spatialColumn);
    }

    @Override
    public final SpatialObject readSpatialObject(ResultSet set, MInteger index) throws Exception {
        // The cursor advances by one whether or not the value is null, keeping later readers on
        // the right column.
        String text = this.getSpatialTable().getDatabase().getConnection().getString(set, index.get());
        index.increase();
        SpatialObject object = null;
        // A null column value yields a null object.
        if (!set.wasNull())
            if (FormatCLOB.canRead(text))
                object = FormatCLOB.read(text, this.coordinateModel);
            else
                object = WellKnownText.readObject(text);
        return object;
    }

    @Override
    public final void writeSpatialObject(SpatialObject object, ArrayList<String> fields, ArrayList<Object> values) throws Exception {
        // Null objects write null to the text column and to all four extent columns.
        if (object == null) {
            fields.add(this.spatialColumn);
            values.add(null);
            if (this.extentColumns != null) {
                fields.add(this.extentColumns[0]);
                values.add(null);
                fields.add(this.extentColumns[2]);
                values.add(null);
                fields.add(this.extentColumns[1]);
                values.add(null);
                fields.add(this.extentColumns[3]);
                values.add(null);
            }
            return;
        }
        // Z and M are written only when the object's coordinate model has them.
        boolean hasZ = object.getCoordinateModel().hasComponent("Z"), hasM = object.getCoordinateModel().hasComponent("M");
        String text = WellKnownText.writeObject(object.getType(), object, hasZ, hasM);
        fields.add(this.spatialColumn);
        values.add(text);
        SpatialBounds bounds = object.getBounds();
        // Invalid bounds are replaced by a zero-size box at the origin, so the extent columns get
        // numbers.
        if (bounds.isInvalid())
            bounds = SpatialBounds.fromXY(0, 0, 0, 0);
        // Names and values are added in matching pairs; extents go in MinX, MinY, MaxX, MaxY
        // order.
        if (this.extentColumns != null) {
            fields.add(this.extentColumns[0]);
            values.add(new Double(bounds.getMinX()));
            fields.add(this.extentColumns[2]);
            values.add(new Double(bounds.getMinY()));
            fields.add(this.extentColumns[1]);
            values.add(new Double(bounds.getMaxX()));
            fields.add(this.extentColumns[3]);
            values.add(new Double(bounds.getMaxY()));
        }
    }
}
