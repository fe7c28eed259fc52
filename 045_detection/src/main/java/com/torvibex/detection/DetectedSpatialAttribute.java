/*
 * Describes one spatial attribute found by detection: an ID, a type string, a geometry carrying
 * its own CRS, the FD attribute names linked to it and an optional display color.
 */
package com.torvibex.detection;

import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.Colors;

import java.awt.Color;
import java.util.ArrayList;

public final class DetectedSpatialAttribute {
	private int id;
	private String type;
	private CRSSpatialObject crsObject;
	private ArrayList<String> fdAttributeNames;
	private Color color;

	public DetectedSpatialAttribute(int id,String type,CRSSpatialObject crsObject,String fdAttributeName,Color color) {
		this.id=id;
		this.type=type;
		this.crsObject=crsObject;
		
		// The list holds at most one name, because the constructor adds only a non-null argument
		// and no other method adds to it.
		this.fdAttributeNames=new ArrayList<String>();
		if(fdAttributeName!=null) {
			this.fdAttributeNames.add(fdAttributeName);
		}
		
		this.color=color;		
	}
	
	public final int getId() { return this.id; }
	public final String getType() { return this.type; }
	
	public final SpatialObject getSpatialObject(String crs) {
		// Transforms the stored geometry into the requested CRS on every call rather than caching
		// it.
		return crsObject.transformTo(crs).getObject();
	}
	
	/**
	 * Joins the names with ';', so ["A","B"] gives "A;B", and an empty list gives "".
	 */
	public final String getFDAttributeNames() {
		String names="";
		for(int i=0;i<fdAttributeNames.size();i++) {
			if(names.length()==0) names=fdAttributeNames.get(i);
			else names=names+";"+fdAttributeNames.get(i);
		}
		return names;
	}
	
	public final Color getColor() { return this.color; }
	public final String getColorString() {
		// A missing color yields an empty string instead of calling Colors.toString with null.
		if(this.color==null) return "";
		return Colors.toString(this.color);
	}
}
