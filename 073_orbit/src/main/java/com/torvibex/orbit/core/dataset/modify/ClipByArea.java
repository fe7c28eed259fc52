/*
 * Rejects objects that have no spatial relation to one area, given directly or read as the first
 * object of the first model of a dataset file. The bounds and a java.awt.geom.Area of the area's
 * path are built once and reused for every object. Models and object contents are never altered.
 */
package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.tool.spatial.area.Areas;

import java.awt.geom.Area;

/**
 * Reject objects that have no spatial relation with the provided area
 */

public final class ClipByArea implements Modification{
	private SpatialArea area;
	private SpatialBounds bounds;
	private Area shape;
	public ClipByArea(SpatialArea area){
		this.area=area;
		// The bounds are computed once so rejectObject can drop objects whose bounding box misses
		// the area before any exact geometry test.
		bounds=this.area.getPath().addBounds(new SpatialBounds());
		shape=new Area(area.getPath());
	}
	public ClipByArea(String path) throws Exception{
		MemoryDataSet ds=MemoryDataSet.loadFile(path);
		area=(SpatialArea)ds.getModels()[0].getObject(0).getSpatialObject();
		ds.close();
		bounds=area.getPath().addBounds(new SpatialBounds());
		shape=new Area(area.getPath());
	}
	public final boolean rejectModel(ModelDefinition template){
		return false;
	}
	public final void adjustModel(ModelDefinition template){
	}
	public final boolean rejectObject(ModelDefinition template,SpatialInformationObject object){
		SpatialObject spo=object.getSpatialObject();
		// Objects without a geometry are always rejected.
		if(spo==null){
			return true;
		}
		if(!spo.hasBoundingBoxOverlap(bounds)){
			return true;
		}
		// Spatial object types: 1 = point, 5 = line, 6 = area
		if(template.getSpatialObjectType()==SpatialPoint.TYPE){
			// A point object is kept as soon as any one of its coordinates lies inside the area
			// shape.
			SpatialPoint p=(SpatialPoint)spo;
			for(int i=0;i<p.getCoordinateCount();i++){
				Coordinate p0=p.getCoordinate(i);
				if(shape.contains(p0.getX(),p0.getY())){
					return false;
				}
			}
			return true;
		}else if(template.getSpatialObjectType()==SpatialLine.TYPE){
			SpatialLine l=(SpatialLine)spo;
			// Lines are kept when Areas.intersect reports that their path meets the area's path;
			// areas are kept when Areas.overlap returns a non-null result.
			if(Areas.intersect(l.getPath(),area.getPath(),true)){
				return false;
			}
			return true;
		}else if(template.getSpatialObjectType()==SpatialArea.TYPE){
			SpatialArea a=(SpatialArea)spo;
			if(Areas.overlap(a.getPath(),area.getPath())!=null){
				return false;
			}
			return true;
		}
		// Any other spatial object type is rejected.
		return true;
	}
	public final void adjustObject(ModelDefinition template,SpatialInformationObject object){
	}
}
