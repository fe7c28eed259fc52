package com.torvibex.app.ext.clearance_checker.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

/**
 * The Clearance Result class contains region id, range z, number of points of interest
 * and the coordinate of a clearance detector measurement. 
 */
public final class ClearanceResult {
    /**
     * Region id.
     */
    private String idLong;
    /**
     * Derived once from idLong in the constructor and never recomputed.
     */
    private String idShort;
    
    /**
     * Z range value.
     */
    private double zRange;
    
    /**
     * Number of points of interest (POI) contained on the region.
     */
    private int numPoi;
    
    /**
     * Coordinate of the region.
     */
    private CRSCoordinate coordinate;
    
    /**
     * Line that passes through the region.
     */
    private CRSSpatialObject spatialLine;

    public ClearanceResult(String idLong, double zRange, int numPoi, CRSCoordinate coordinate, CRSSpatialObject spatialLine) {
        this.idLong = idLong;
        // idLong must be non-null and non-empty, since shortenId reads its first character.
        this.idShort = shortenId(idLong);
        this.zRange = zRange;
        this.numPoi = numPoi;
        this.coordinate = coordinate;
        this.spatialLine = spatialLine;
    }

	public final String getIdLong() {
		return this.idLong;
    }
	
	public final String getIdShort() {
		return this.idShort;
    }
	
	public final double getZRange() {
		return this.zRange;
    }
	
	public final String getZ_Range() {
    	// Text form for the table. getZRange keeps the raw double.
    	String value = ""+ UnitManager.getUnitValue1(this.zRange, 3, false, false, null, null);
    	return value;
    }

	public final int getNumPoi() {
		return this.numPoi;
    }
	
	public final String getNum_Poi() {
    	return ""+ this.numPoi;
    }

	public final Coordinate getCoordinate(String crs) {
		return this.coordinate.transformTo(crs).getCoordinate();
    }
	
	public final CRSSpatialObject getSpatialPoint() {
		// The point is built in the stored CRS without any transformation. coordinate must not be
		// null.
		Coordinate coord = this.coordinate.getCoordinate();
		Coordinate[] coordinates = {coord};
		SpatialPoint spatialPoint = new SpatialPoint(CoordinateModel.CM_3D, coordinates);
		CRSSpatialObject crsSpatialPoint = new CRSSpatialObject(this.coordinate.getCRS(), spatialPoint);
		return crsSpatialPoint;
    }
	
	public final CRSSpatialObject getSpatialLine() {
		return this.spatialLine;
    }
	
	public final SpatialLine getSpatialLine(String crs) {
		// A result built without a line gives null here instead of throwing.
		if (this.spatialLine == null) return null;
		return (SpatialLine) this.spatialLine.transformTo(crs).getObject();
    }
	
	/**
	 * Remove the leading zeros of the id, keeping at least one character.
	 */
	private static String shortenId(String id) {
		String shortId = id;
		// Only a leading '0' digit is removed. For example, "00420" becomes "420" and "000"
		// becomes "0". A non-digit first character, such as the "A" left after "0A1", throws
		// NumberFormatException.
		while (shortId.length() != 1 && Integer.parseInt(shortId.substring(0, 1)) <= 0) {
			shortId = shortId.substring(1, shortId.length());
		}
		return shortId;
	}
}
