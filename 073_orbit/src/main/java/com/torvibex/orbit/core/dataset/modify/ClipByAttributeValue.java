/*
 * Keeps an object only when one of its values for a named attribute matches one value in a fixed
 * list. Model definitions and object contents are never changed.
 */
package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeValue;

/**
 * Keep only objects matching some attribute filter
 */

public final class ClipByAttributeValue implements Modification{
	private String setName;
	private String attributeName;
	private String operator;
	private Object[] values;
	public ClipByAttributeValue(String setName,String attributeName,String operator,Object[] values){
		this.setName=setName;
		this.attributeName=attributeName;
		this.operator=operator;
		this.values=values;
	}
	public final boolean rejectModel(ModelDefinition template){
		return false;
	}
	public final void adjustModel(ModelDefinition template){
	}
	public final boolean rejectObject(ModelDefinition template,SpatialInformationObject object){
		AttributeSetDefinition asd=template.findAttributeSet(setName);
		// If the template lacks the attribute table or the attribute, the filter does not apply
		// and the object is kept.
		if(asd==null){
			return false;
		}
		AttributeDefinition ad=asd.find(attributeName);
		if(ad==null){
			return false;
		}
		Object[] values=null;
		try{
			values=object.getNamedAttributeValues(null,template,setName,attributeName);
		}catch(Exception ex){
			// rejectObject declares no checked exception, so lookup failures are wrapped in a
			// RuntimeException.
			throw new RuntimeException("ClipByAttributeValue : Error while getting attribute value",ex);
		}
		if(values==null){
			// An object with no value for the attribute is rejected.
			return true;
		}
		// Null, "in" and "equals" all mean membership. For example, object values ["C","B"]
		// checked against filter values {"A","B"} match on "B", so the object is kept. Any other
		// operator rejects every object that reaches this point.
		if(operator==null || operator.equalsIgnoreCase("in") || operator.equalsIgnoreCase("equals")){
			boolean small=false;
			for(Object v:values){
				for(Object v0:this.values){
					if(AttributeValue.sameValue(v0,v)){
						small=true;
						break;
					}
				}
				if(small){
					break;
				}
			}
			if(!small){
				return true;
			}
			return false;
		}
		return true;
	}
	public final void adjustObject(ModelDefinition template,SpatialInformationObject object){
	}
}
