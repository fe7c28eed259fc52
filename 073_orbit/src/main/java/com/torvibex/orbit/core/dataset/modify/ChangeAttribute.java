/*
 * Renames and/or retypes one attribute of one attribute table, only in the model whose id matches
 * modelId. As ModifiedDataSet uses it, adjustModel edits a copy of the model definition.
 * adjustObject is called with the source definition, so attributeName is looked up there under its
 * old name, and stored values are converted to the new type. No model or object is ever rejected.
 */
package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.message.Message;

/**
 * Change the name and/or the type of one attribute of the dataset
 */

public final class ChangeAttribute implements Modification{
	private long modelId;
	private String attributeSetName;
	private String attributeName;
	private String newName;
	private String newType;
	public ChangeAttribute(long modelId,String attributeSetName,String attributeName,String newName,String newType){
		this.modelId=modelId;
		this.attributeSetName=attributeSetName;
		this.attributeName=attributeName;
		this.newName=newName;
		this.newType=newType;
	}
	public final boolean rejectModel(ModelDefinition template){
		return false;
	}
	public final void adjustModel(ModelDefinition template){
		if(template.getId()!=modelId){
			return;
		}
		int index=template.indexOfAttributeSet(attributeSetName);
		if(index<0){
			Message.printError("ChangeAttribute", "Attribute table '"+attributeSetName+"' not found");
			return;
		}
		AttributeSetDefinition asd=template.getAttributeSet(index);
		index=asd.indexOf(attributeName);
		if(index<0){
			Message.printError("ChangeAttribute", "Attribute '"+attributeName+"' not found");
			return;
		}
		// The found definition is not edited in place; a copy gets the new name or type and
		// replaces it at the same index.
		AttributeDefinition ad0=asd.get(index);
		AttributeDefinition ad=ad0.copy();
		if(newName!=null){
			ad.setName(newName);
		}
		if(newType!=null){
			ad.setType(AttributeTypes.parseTypeDescription(newType));
		}
		asd.set(index, ad);
	}
	public final boolean rejectObject(ModelDefinition template,SpatialInformationObject object){
		return false;
	}
	public final void adjustObject(ModelDefinition template,SpatialInformationObject object){
		int type=0;
		// A rename alone needs no change to object values, so only a new type leads to per-object
		// work.
		if(newType==null){
			return;
		}
		type=AttributeTypes.parseTypeDescription(newType);
		if(template.getId()!=modelId){
			return;
		}
		int index=template.indexOfAttributeSet(attributeSetName);
		if(index<0){
			return;
		}
		AttributeSetDefinition asd=template.getAttributeSet(index);
		index=asd.indexOf(attributeName);
		if(index<0){
			return;
		}
		// Only attribute sets built on the matched table's definition id are touched; other sets
		// of the object are skipped.
		for(int i=0;i<object.getAttributeSetCount();i++){
			AttributeSet as=object.getAttributeSetAt(i);
			if(as.getSetDefinitionId()==asd.getId()){
				AttributeDefinition ad=asd.get(index);
				Object value=as.getObjectAt(object,asd,ad,index,null);
				if(value!=null){
					// Each non-null value is written as text with the old type and then parsed
					// with the new type; null values are left as they are.
					as.setObject(asd, index, AttributeTypes.valueFromString(type,AttributeTypes.valueToString(ad.getType(),value)));
				}
			}
		}
	}
}
