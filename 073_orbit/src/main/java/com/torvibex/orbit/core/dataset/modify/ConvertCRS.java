/*
 * Reprojects each object's geometry from a source CRS to a target CRS. The CRSTransform is built
 * once in the constructor and reused for every object. No model or object is rejected, and model
 * definitions are left unchanged.
 */
package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;

/**
 * Transform spatial objects from a CRS into another
 */

public final class ConvertCRS implements Modification{
	private String sourceCrs;
	private String targetCrs;
	private CRSTransform transform;
	public ConvertCRS(String sourceCrs,String targetCrs){
		this.sourceCrs=sourceCrs;
		this.targetCrs=targetCrs;
		this.transform=new CRSTransform(this.sourceCrs,this.targetCrs);
	}
	public final boolean rejectModel(ModelDefinition template){
		return false;
	}
	public final void adjustModel(ModelDefinition template){
	}
	public final boolean rejectObject(ModelDefinition template,SpatialInformationObject object){
		return false;
	}
	public final void adjustObject(ModelDefinition template,SpatialInformationObject object){
		SpatialObject spo=object.getSpatialObject();
		if(spo==null){
			return;
		}
		// A copy is transformed and then set on the object, so the spatial object instance it held
		// before is not modified.
		spo=spo.copy();
		spo.transform(transform,false);
		object.setSpatialObject(spo);
	}
}
