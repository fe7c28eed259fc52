package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Spatial tools offering maintenance of objects inside a spatial table (i.e. updating
 * all object spatial bounds based on coordinates).
 */
public final class SpatialTools {

    private SpatialTools() {}

    /**
     * Checks spatial objects columns of table for given columns being used as spatial bounds of objects. We
     * need exactly 4 columns, 2 for north-west and 2 for south-east. Typical column naming is 'MinX', 'MaxX',
     * 'MinY' and 'MaxY'.
     * 
     * @param table Table to update
     * @param geometryColumn Name of the geometry column (i.e. 'IG_GEOMETRY')
     * @param boundColumns Bound columns {minX,maxX,minY,maxY} (i.e. {'X_LEFT','X_RIGHT','Y_DOWN','Y_UP'})
     * @throws Exception If table could not be checked/updated
     */
    public static void checkSpatialBoundsColumns(SpatialTable table,String geometryColumn,String[] boundColumns) throws Exception {
	Message.print("SpatialTools","Checking spatial bounds of table '"+table.getTableName()+"', column '"+geometryColumn+"'");
	// Exactly four columns are required. Values are written in the order minX, maxX, minY, maxY,
	// so boundColumns must be given in that order.
	if(boundColumns.length!=4) {
	    throw new IllegalArgumentException("SpatialTools : Need 4 spatial bound columns {minX,minY,maxX,maxY}, not "+boundColumns.length);
	}
	//find objects that does not have filled bound columns
	ArrayList<Long> ids=new ArrayList<Long>();
	ArrayList<SpatialBounds> bounds=new ArrayList<SpatialBounds>();
	ArrayList<String> restrictions=new ArrayList<String>();
	//geometry column must not be null
	restrictions.add("("+geometryColumn+" IS NOT NULL)");
	// Adds one restriction per bound column, each requiring that column to be null, next to the
	// non-null geometry restriction.
	for(String bound:boundColumns) restrictions.add("("+bound+" IS NULL)");
	//build object query and execute
	ResultSet result=table.executeQuery(table.buildQuery(true,false,null,restrictions),100);
	int potentialFails=0;
	MInteger indexer=new MInteger(0);
	while(result.next()) {
	    SpatialInformationObject object=ObjectReader.readObject(table,result,indexer,true,null,false,null,null);
	    //first get bounds
	    SpatialBounds objectBounds=object.getSpatialObjectBounds();
	    // Objects with invalid bounds are only counted as fails and are never written.
	    if(!objectBounds.isValid()) {
		potentialFails++;
		continue;
	    }
	    ids.add(object.getObjectId());
	    bounds.add(objectBounds);
	}
	table.closeQuery(result);
	Message.print("SpatialTools","Updating "+ids.size()+" object bounds ("+potentialFails+" fails)");
	// With no objects to update, column lookup and updates are skipped.
	if(ids.size()==0) return;
	//update bounds
	ArrayList<String> columns=new ArrayList<String>();
	for(String bound:boundColumns) columns.add(table.getColumn(bound).getName());
	// Reused for every row and cleared before each fill, so it never holds more than four values.
	ArrayList<Object> values=new ArrayList<Object>(columns.size());
	int last=ids.size()-1;
	for(int i=0;i<ids.size();i++) {
	    String restrict=table.getObjectIdRestriction(ids.get(i));
	    SpatialBounds bound=bounds.get(i);
	    values.clear();
	    //update bounds
	    values.add(new Double(bound.getMinX()));
	    values.add(new Double(bound.getMaxX()));
	    values.add(new Double(bound.getMinY()));
	    values.add(new Double(bound.getMaxY()));
	    //commit every 100 updates or on last
	    boolean commit=(i>0 && (i%100)==0)||i==last;
	    //update
	    table.getDatabase().getConnection().executeUpdate(table.getTableName(),columns,values,restrict,commit);
	    if(i>0 && (i%100)==0) {
		Message.print("SpatialTools","Updated "+i+" object bounds");
	    }
	}
	//done
	Message.print("SpatialTools","Updated "+ids.size()+" object bounds");
    }

}
