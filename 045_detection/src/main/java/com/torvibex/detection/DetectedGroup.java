/*
 * Collects the spatial information objects that belong to one detection group, identified by an
 * integer ID and created date and tied to one model definition. Objects are appended with
 * addObject and kept in insertion order, and getObjects hands out the live internal list.
 * getSpatialInformationObject merges every member into one line, area or point object in the 3D
 * coordinate model, choosing the case from the model's spatial object type. getAttributeNames
 * reads detector attribute names through DetectionAttributes, and an imagery directory can be
 * attached separately, staying null until set.
 */
package com.torvibex.detection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;

import java.io.File;
import java.util.ArrayList;

public final class DetectedGroup {
	private int groupId;
	private String createdDate;
	private ModelDefinition modelDefinition;
	private ArrayList<SpatialInformationObject> objects;
	private File imageryDir;
	
	public DetectedGroup(int groupId,String createdDate,ModelDefinition modelDefinition) {
		this.groupId=groupId;
		this.createdDate=createdDate;
		this.modelDefinition=modelDefinition;
		this.objects=new ArrayList<SpatialInformationObject>();
	}
	
	public final int getGroupId() { return this.groupId; }
	public final String getCreatedDate() { 
		// A null created date is reported as an empty string, so this getter never returns null.
		if(this.createdDate==null) return ""; else return this.createdDate; }
	public final ModelDefinition getModelDefinition() { return this.modelDefinition; }
	public final boolean isPointModel() {
		if(getModelDefinition().getSpatialObjectType()==SpatialPoint.TYPE) return true; // point type
		return false;
	}

	/**
	 * Ignores the member objects and always returns the fixed DETECTION_CRS constant from
	 * DetectionAttributes.
	 */
	public final String getCRS() { return DetectionAttributes.DETECTION_CRS; }
	
	public final void addObject(SpatialInformationObject object) {
		this.objects.add(object);
	}
	
	public final int getNumber() { return this.objects.size(); }
	public final ArrayList<SpatialInformationObject> getObjects() { return this.objects; }

	/**
	 * Only the first object is read: its detector XML attribute is parsed and the tag names of the
	 * root's child elements are returned. An empty group gives an empty array without touching the
	 * model definition.
	 */
	public final String[] getAttributeNames() {
		if(objects.size()==0) return new String[0];
		SpatialInformationObject obj=objects.get(0);
		ModelDefinition md=getModelDefinition();
		return DetectionAttributes.getDetectorXMLParameters(md,obj);
	}
	
	/**
	 * Merges all objects of the group into one object, depending on the spatial object type
	 * (5: lines, 6: areas, 1: points). Returns null for other types.
	 */
	public final SpatialInformationObject getSpatialInformationObject() {
		ModelDefinition md=getModelDefinition();
		if(md.getSpatialObjectType()==SpatialLine.TYPE) {
			SPath path=new SPath(CoordinateModel.CM_3D);
			for(int i=0;i<objects.size();i++) {
				SpatialInformationObject object=objects.get(i);
				SpatialObject spatialObject=object.getSpatialObject();
				SPath path2=spatialObject.getPath();
				// The conversion to 3D is applied to the path returned by copy(true), and each
				// member then adds its parts to the merged path in list order.
				path2=path2.copy(true);
				path2.changeCoordinateModel(CoordinateModel.CM_3D);
				path.addParts(path2);
			}
			// The merged object always gets ID 1L and null as the third argument; an empty group
			// still yields a line, built from a path with no parts added.
			return SpatialInformationObject.create(1L,new SpatialLine(path),null);
		} else if(md.getSpatialObjectType()==SpatialArea.TYPE) {
			SPath path=new SPath(CoordinateModel.CM_3D);
			for(int i=0;i<objects.size();i++) {
				SpatialInformationObject object=objects.get(i);
				SpatialObject spatialObject=object.getSpatialObject();
				SPath path2=spatialObject.getPath();
				path2=path2.copy(true);
				path2.changeCoordinateModel(CoordinateModel.CM_3D);
				path.addParts(path2);
			}
			return SpatialInformationObject.create(1L,new SpatialArea(path),null);
		} else if(md.getSpatialObjectType()==SpatialPoint.TYPE) {
			ArrayList<Coordinate> list=new ArrayList<Coordinate>();
			for(int i=0;i<objects.size();i++) {
				SpatialInformationObject object=objects.get(i);
				// Each point is copied and converted to 3D, then all its coordinates are flattened
				// into one list; for example, two members with one and two coordinates give a
				// single point object with three coordinates.
				SpatialPoint p=(SpatialPoint)object.getSpatialObject().copy();
				p.changeCoordinateModel(CoordinateModel.CM_3D);
				for(int j=0;j<p.getCoordinateCount();j++) {
					Coordinate coordinate=p.getCoordinate(j);
					list.add(coordinate);
				}
			}
			return SpatialInformationObject.create(1L,new SpatialPoint(CoordinateModel.CM_3D,list.toArray(new Coordinate[0])),null);
		} else {
			// Any other spatial object type gives null, so callers must check the result.
			return null;
		}
	}
	
	
	public final void setImageryDir(File imageryDir) { this.imageryDir=imageryDir; }
	public final File getImageryDir() { return this.imageryDir; }
}
