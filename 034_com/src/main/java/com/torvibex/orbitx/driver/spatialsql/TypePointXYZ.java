/*
 * Stores each feature as one point held in plain numeric columns: x and y, plus z when the plugin
 * is built with hasZ. initialize must run first, because it reads the column names from the table
 * configuration and every later method builds SQL or reads results from them.
 * addFieldsToObjectQuery and readSpatialObject depend on the same column order, x then y then
 * optional z, so the result indexer stays aligned. Bounds filters become inclusive range
 * conditions on x and y, and writes fill parallel key and value lists.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * TypePointXYZ SpatialSQL plugin.
 */
final class TypePointXYZ extends SpatialPlugin {

    /**
     * TRUE if a z coordinate is used
     */
    private boolean hasZ;
    //x column
    private String xColumn;
    //y column
    private String yColumn;
    //z column (optional)
    private String zColumn;

    /**
     * Creates the plugin
     *
     * @param hasZ Whether or not a z coordinate is available for points
     */
    TypePointXYZ(boolean hasZ) {
	// zColumn is only set in initialize, and only when this flag is true; elsewhere a null zColumn
	// means 2D points.
	this.hasZ=hasZ;
    }

    @Override
    public final void initialize() throws Exception {
	DataKey config=table.getConfiguration();
	xColumn=config.getChild("SPATIAL_COLUMN_X").getValue();
	yColumn=config.getChild("SPATIAL_COLUMN_Y").getValue();
	if(hasZ) zColumn=config.getChild("SPATIAL_COLUMN_Z").getValue();
    }

    @Override
    public final boolean isSpatialColumn(String column) throws Exception {
	if(column.equalsIgnoreCase(xColumn)) return true;
	if(column.equalsIgnoreCase(yColumn)) return true;
	// The null check covers 2D tables, where no z column was configured.
	if(zColumn!=null && column.equalsIgnoreCase(zColumn)) return true;
	return false;
    }

    @Override
    public final String getCRS() throws Exception {
	return null;
    }

    @Override
    public final SpatialBounds getSpatialBounds() throws Exception {
	Message.print("TypePointXYZ","Finding spatial bounds of model "+table.getModelId());
	//basic query
	SpatialBounds bounds=new SpatialBounds();
	// Lets the database compute the extent in one row, for example SELECT
	// MIN(X),MAX(X),MIN(Y),MAX(Y) FROM T, limited by the table's fixed restrictions.
	StringBuilder sb=new StringBuilder("SELECT");
	sb.append(" MIN("+xColumn+"),MAX("+xColumn+")");
	sb.append(",MIN("+yColumn+"),MAX("+yColumn+")");
	if(zColumn!=null) sb.append(",MIN("+zColumn+"),MAX("+zColumn+")");
	sb.append(" FROM "+table.getTableName());
	ArrayList<String> restrictions=new ArrayList<String>();
	table.addFixedRestrictions(restrictions);
	SpatialTable.addWhere(sb,restrictions);
	ResultSet result=table.executeQuery(sb.toString(),0);
	if(result.next()) {
	    double minX=result.getDouble(1);
	    // MIN over no rows, or over only null x values, gives SQL NULL, so the bounds stay empty
	    // instead of collapsing to the point (0,0).
	    boolean valid=!result.wasNull();
	    double maxX=result.getDouble(2);
	    double minY=result.getDouble(3);
	    double maxY=result.getDouble(4);
	    double minZ=zColumn==null ? 0 : result.getDouble(5);
	    double maxZ=zColumn==null ? 0 : result.getDouble(6);
	    if(valid) {
		if(zColumn==null) {
		    // Adding the two corners gives the full extent; for rows with x 1 and 5 and y 2 and 7
		    // the bounds span (1,2) to (5,7).
		    bounds.addXY(minX,minY);
		    bounds.addXY(maxX,maxY);
		} else {
		    bounds.addXYZ(minX,minY,minZ);
		    bounds.addXYZ(maxX,maxY,maxZ);
		}
	    }
	}
	table.closeQuery(result);
	Message.print("TypePointXYZ","Got bounds "+bounds);
	return bounds;
    }

    @Override
    public final void addSpatialRestriction(SpatialBounds bounds,ArrayList<String> restrictions) throws Exception {
	if(bounds==null) return;
	if(!bounds.isValid()) return;
	// Inclusive on both ends, so points lying on the box edge are kept; z is never filtered.
	restrictions.add("("+xColumn+">="+bounds.getMinX()+")");
	restrictions.add("("+xColumn+"<="+bounds.getMaxX()+")");
	restrictions.add("("+yColumn+">="+bounds.getMinY()+")");
	restrictions.add("("+yColumn+"<="+bounds.getMaxY()+")");
    }

    @Override
    public final boolean addSpatialRestriction(SpatialRestriction restriction,ArrayList<String> restrictions) throws Exception {
	// A missing restriction needs no SQL and counts as handled.
	if(restriction==null) return true;
	if(restriction instanceof ViewRestriction) {
	    ViewDefinition viewDefinition=((ViewRestriction)restriction).getView();
	    // Only a 2D-compatible view with a system area is turned into a box; other views still
	    // return true while adding no condition.
	    if(viewDefinition!=null && viewDefinition.hasSystemArea() && viewDefinition.is2DCompatible()) {
		SpatialBounds clip=viewDefinition.getClip();
		// Falls back to the bounds of the view's work set when the view has no clip.
		if(clip==null) clip=viewDefinition.getWorkSet().getSpatialBounds();
		addSpatialRestriction(clip,restrictions);
	    }
	    return true;
	}
	// False for any other restriction type, so no SQL condition is built for it here.
	return false;
    }

    @Override
    public final void addFieldsToObjectQuery(ArrayList<String> fields) throws Exception {
	// Order must match readSpatialObject: x, y, then z when present.
	fields.add(xColumn);
	fields.add(yColumn);
	if(zColumn!=null)   fields.add(zColumn);
    }

    @Override
    public final SpatialObject readSpatialObject(ResultSet result,MInteger indexer) throws Exception {
	//read coordinate
	double x=result.getDouble(indexer.get());
	// The indexer moves past every column even when values are null, so later fields of the row
	// are still read from the right positions.
	indexer.increase();
	// Only the x value decides validity; a null y is read as 0.
	boolean valid=!result.wasNull();
	double y=result.getDouble(indexer.get());
	indexer.increase();
	// 2D points get z equal to 0.
	double z=0;
	if(zColumn!=null) {
	    z=result.getDouble(indexer.get());
	    indexer.increase();
	}
	//create object
	if(!valid) return null;
	else return SpatialPoint.create(coordinateModel,coordinateModel.createXYZ(x,y,z));
    }

    @Override
    public final void writeSpatialObject(SpatialObject object,ArrayList<String> updateKeys,ArrayList<Object> updateValues) throws Exception {
	// No object means all coordinate columns are set to null.
	if(object==null) {
	    updateKeys.add(xColumn);
	    updateValues.add(null);
	    updateKeys.add(yColumn);
	    updateValues.add(null);
	    if(zColumn!=null) {
		updateKeys.add(zColumn);
		updateValues.add(null);
	    }
	    return;
	}
	if(!(object instanceof SpatialPoint)) throw new RuntimeException("TypePointXYZ : This spatial plugin only stores spatial points, not "+object);
	SpatialPoint point=(SpatialPoint)object;
	// Only the first coordinate is stored; a point with none is rejected.
	if(point.getCoordinateCount()<=0) throw new RuntimeException("TypePointXYZ : This spatial plugin only stores points with 1 coordinate, not "+point.getCoordinateCount());
	Coordinate coordinate=point.getCoordinate(0);
	updateKeys.add(xColumn);
	// Keys and values are added in pairs, so both lists keep the same length and order.
	updateValues.add(new Double(coordinate.getX()));
	updateKeys.add(yColumn);
	updateValues.add(new Double(coordinate.getY()));
	if(zColumn!=null) {
	    updateKeys.add(zColumn);
	    updateValues.add(new Double(coordinate.getZ()));
	}
    }

}
