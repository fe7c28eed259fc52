/*
 * Pairs a spatial object that carries its CRS with an id, a code and a comment for export. Those
 * three text fields are written out under the keys id, code and comment, either as child DataKeys
 * or into a sorted map.
 */
package com.torvibex.orbitx.uif.viewer.measure2.model;

import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.datakey.DataKey;

import java.util.TreeMap;

/**
 * Measurement Spatial Object for the export
 */
public class ExportObject {
	
	private int id;
	private String code;
	private String comment;
	private CRSSpatialObject spatialObject;

	/**
	 * Only the constructor checks its inputs; setId accepts negative values, and setCode and
	 * setComment accept null.
	 */
	public ExportObject(int id,CRSSpatialObject spatialObject) {
		if (id < 0) {
			throw new RuntimeException("ExportObject : Id can't be less than 0!");
		}
		if (spatialObject == null) {
			throw new RuntimeException("ExportObject : SpatialObject can't be null!");
		}
		this.id = id;
		this.spatialObject = spatialObject;
		this.code = "";
		this.comment = "";
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * A null crs returns the stored geometry unchanged; any other value goes through transformTo
	 * first.
	 */
	public SpatialObject getSpatialObject(String crs){
		if (crs == null) {
			return spatialObject.getObject();
		}
		return this.spatialObject.transformTo(crs).getObject();
	}
	
	/**
	 * Null is ignored, so the stored object set by the constructor stays non-null.
	 */
	public void setSpatialObject(CRSSpatialObject spatialObject) {
		if (spatialObject ==null) return;
		this.spatialObject = spatialObject;
	}
	
	public void addToDataKey(DataKey dk){
		dk.addChild(new DataKey("id", ""+ id));
		dk.addChild(new DataKey("code", code));
		dk.addChild(new DataKey("comment", comment));
	}

	public void addToTreeMap(TreeMap<String, String> treeMap) {
		treeMap.put("id", ""+id);
		treeMap.put("code", code);
		treeMap.put("comment", comment);		
	}
	
}
