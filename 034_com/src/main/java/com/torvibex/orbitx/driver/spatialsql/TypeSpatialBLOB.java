/*
 * Stores the spatial objects of a SQL table in one binary column, optionally next to four numeric
 * extent columns that hold each object's bounding box. initialize reads the column names from the
 * table configuration and must run first, because every other method reads the two fields it sets.
 * Writes encode objects as Well-Known Binary and fill the extent columns. Reads accept a 20-byte
 * point layout, the FormatBLOB layout or Well-Known Binary. With extent columns, bounds and
 * spatial filters are handled in SQL; without them, bounds come from decoding every stored object
 * and no spatial filter is added.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.format.FormatBLOB;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.tool.ogc.WellKnownBinary;
import com.torvibex.tool.Bits;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The Type Spatial BLOB plugin manages objects written in BLOB.
 */
public final class TypeSpatialBLOB extends SpatialPlugin {
    /**
     * Name of the column holding the encoded object, trimmed from the SPATIAL_COLUMN configuration
     * value.
     */
    private String spatialColumn;
    /**
     * Extent column names in the order MinX, MaxX, MinY, MaxY, which every query and write below
     * indexes by position; null when the configuration says "none".
     */
    private String[] extentColumns;

    TypeSpatialBLOB() {
    }

    @Override
    public final void initialize() throws Exception {
        DataKey configuration = this.table.getConfiguration();
        this.spatialColumn = configuration.getChild("SPATIAL_COLUMN").getValue().trim();
        String extent = configuration.getChildValue("SPATIAL_EXTENT_COLUMNS", "").trim();
        // With no SPATIAL_EXTENT_COLUMNS value, the extent names derive from the spatial column:
        // GEOM gives GEOMMinX, GEOMMaxX, GEOMMinY and GEOMMaxY.
        if (extent.length() == 0)
            this.extentColumns = new String[]{this.spatialColumn + "MinX", this.spatialColumn + "MaxX", this.spatialColumn + "MinY", this.spatialColumn + "MaxY"};
        else if (extent.equalsIgnoreCase("none")) {
            this.extentColumns = null;
            Message.print("TypeSpatialBLOB", "Not using spatial extent columns");
        } else {
            // A configured list must give exactly four names, in the same MinX, MaxX, MinY, MaxY
            // order as the defaults; any other count aborts initialization.
            this.extentColumns = Strings.split(extent, ",");
            if (this.extentColumns.length != 4)
                throw new RuntimeException("TypeSpatialBLOB : 4 column names are needed for the extents, not " + this.extentColumns.length + " from '" + extent + "'");
            Message.print("TypeSpatialBLOB", "The spatial extent columns are '" + this.extentColumns[0] + "', '" + this.extentColumns[1] + "', '" + this.extentColumns[2] + "' and '" + this.extentColumns[3] + "'");
        }
    }

    @Override
    public final void doStartChecks() throws Exception {
        // Checks are skipped when there are no extent columns or when the table's update mode does
        // not allow writes.
        if (this.extentColumns == null)
            return;
        if (!UpdateMode.allowsUpdates(this.table.getUpdateMode()))
            return;
        // A failed check is logged rather than rethrown, so start-up continues.
        try {
            SpatialTools.checkSpatialBoundsColumns(this.table, this.spatialColumn, this.extentColumns);
        } catch (Exception e) {
            Message.printError("TypeSpatialBLOB", e, "Error while checking spatial bounds");
        }
    }

    @Override
    public final boolean isSpatialColumn(String columnName) throws Exception {
        // Matching ignores case and covers the object column plus, when configured, all four
        // extent columns.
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
        // No coordinate reference system is reported for this column type.
        return null;
    }

    /**
     * Fallback for tables without extent columns: it selects every non-null object under the
     * table's fixed restrictions, decodes each one and unions the bounds, so the cost grows with
     * row count and object size.
     */
    private SpatialBounds queryBounds() throws Exception {
        Message.print("TypeSpatialBLOB", "Finding spatial bounds of model " + this.table.getModelId());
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
            byte[] buffer = set.getBytes(1);
            // wasNull is consulted after getBytes, as JDBC requires, and null rows are skipped.
            if (buffer != null && !set.wasNull()) {
                SpatialObject object = null;
                // Decoding tries the fixed 20-byte point layout first, then the FormatBLOB layout,
                // and only then Well-Known Binary; readSpatialObject uses the same order.
                if (TypeSpatialBLOB.isPointBlob(buffer))
                    object = TypeSpatialBLOB.readPointBlob(buffer);
                else if (FormatBLOB.canRead(buffer))
                    object = FormatBLOB.read(buffer, this.coordinateModel);
                else {
                    ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
                    object = WellKnownBinary.readObject(bais);
                }
                // Objects that decode to null add nothing to the bounds.
                if (object != null)
                    bounds.add(object.getBounds());
            }
        }
        this.table.closeQuery(set);
        Message.print("TypeSpatialBLOB", "Got bounds " + bounds);
        return bounds;
    }

    @Override
    public final SpatialBounds getSpatialBounds() throws Exception {
        // With extent columns, one aggregate query gives the minimum of MinX and MinY and the
        // maximum of MaxX and MaxY over non-null rows. For example, rows with X ranges 2..5 and
        // 4..9 give 2..9.
        if (this.extentColumns != null) {
            Message.print("TypeSpatialBLOB", "Finding spatial bounds of model " + this.table.getModelId());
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
            // The aggregate returns a single row, and its two corners are added to an initially
            // empty bounds object.
            if ((set = this.table.executeQuery(query.toString(), 0)).next()) {
                double minX = set.getDouble(1);
                double maxX = set.getDouble(2);
                double minY = set.getDouble(3);
                double maxY = set.getDouble(4);
                bounds.addXY(minX, minY);
                bounds.addXY(maxX, maxY);
            }
            this.table.closeQuery(set);
            Message.print("TypeSpatialBLOB", "Got bounds " + bounds);
            return bounds;
        }
        return this.queryBounds();
    }

    @Override
    public final void addSpatialRestriction(SpatialBounds bounds, ArrayList<String> where) throws Exception {
        // Null or invalid bounds add no condition, leaving the query without a spatial filter.
        if (bounds == null)
            return;
        if (!bounds.isValid())
            return;
        // Adds an overlap test, so a row passes when its box meets the requested one on both axes.
        // For example, a row with MinX 5 and MaxX 10 passes a request from X 8 to 20, since 5<=20
        // and 10>=8. Without extent columns nothing is added.
        if (this.extentColumns != null) {
            where.add("(" + this.extentColumns[0] + "<=" + bounds.getMaxX() + ")");
            where.add("(" + this.extentColumns[1] + ">=" + bounds.getMinX() + ")");
            where.add("(" + this.extentColumns[2] + "<=" + bounds.getMaxY() + ")");
            where.add("(" + this.extentColumns[3] + ">=" + bounds.getMinY() + ")");
        }
    }

    /**
     * Returns true when the restriction is handled here, which covers null and view restrictions
     * even when no condition results; other restriction types return false.
     */
    @Override
    public final boolean addSpatialRestriction(SpatialRestriction restriction, ArrayList<String> where) throws Exception {
        if (restriction == null)
            return true;
        if (restriction instanceof ViewRestriction) {
            ViewDefinition view = ((ViewRestriction) restriction).getView();
            // Only a view that has a system area and is 2D compatible produces a filter: its clip
            // is used, or the bounds of its work set when the clip is null.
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
        // Exactly one column is selected, matching the single column that readSpatialObject
        // consumes.
        fields.add(this.spatialColumn);
    }

    /**
     * Recognises a buffer of exactly 20 bytes whose leading int, read by Bits.readInt with its
     * false flag, equals 1; any other length or value is not treated as a point.
     */
    private static boolean isPointBlob(byte[] data) throws Exception {
        if (data.length == 20) {
            int type = Bits.readInt(data, 0, false);
            if (type == 1)
                return true;
        }
        return false;
    }

    private static SpatialObject readPointBlob(byte[] data) throws Exception {
        if (data.length == 20) {
            // The layout is a 4-byte type at offset 0, X at offset 4 and Y at offset 12, with each
            // double taking 8 bytes, so the buffer ends at byte 20. The result is a 2D point.
            double x = Bits.readDouble(data, 4, false);
            double y = Bits.readDouble(data, 12, false);
            return SpatialPoint.create(CoordinateModel.CM_2D, new Coord2dDouble(x, y));
        } else
            return null;
    }

    @Override
    public final SpatialObject readSpatialObject(ResultSet set, MInteger index) throws Exception {
        // Reads at the shared cursor position and advances it by one even for null values, so
        // several plugins reading one row stay aligned with the fields each added in
        // addFieldsToObjectQuery.
        byte[] data = set.getBytes(index.get());
        index.increase();
        SpatialObject object = null;
        if (!set.wasNull())
            if (TypeSpatialBLOB.isPointBlob(data))
                object = TypeSpatialBLOB.readPointBlob(data);
            else if (FormatBLOB.canRead(data))
                object = FormatBLOB.read(data, this.coordinateModel);
            else {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                object = WellKnownBinary.readObject(bais);
            }
        // Decoded objects are switched to the plugin's coordinate model before being returned.
        if (object != null)
            object.changeCoordinateModel(this.coordinateModel);
        return object;
    }

    @Override
    public final void writeSpatialObject(SpatialObject object, ArrayList<String> fields, ArrayList<Object> values) throws Exception {
        // A null object writes nulls to the object column and to every extent column, so an
        // earlier geometry and its box are cleared together.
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
        // The object is encoded as Well-Known Binary into an output over an initial 1024-byte
        // array, with Z and M written only when its coordinate model has those components.
        ByteArrayOutput boutput = new ByteArrayOutput(new byte[1024], "BLOB spatial-object buffer");
        boolean hasZ = object.getCoordinateModel().hasComponent("Z"), hasM = object.getCoordinateModel().hasComponent("M");
        WellKnownBinary.writeObject(boutput, object.getType(), object, hasZ, hasM);
        byte[] data = boutput.copyBuffer();
        fields.add(this.spatialColumn);
        values.add(data);
        SpatialBounds bounds = object.getBounds();
        // An object whose bounds are invalid gets a zero-size box at the origin, so the extent
        // columns still receive numbers.
        if (bounds.isInvalid())
            bounds = SpatialBounds.fromXY(0, 0, 0, 0);
        // Fields and values are appended in pairs so their indexes stay aligned; the extent order
        // here is MinX, MinY, MaxX, MaxY.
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
