/*
 * Keeps only, or removes, the named attributes of one attribute table, in the model whose id
 * matches modelId. adjustModel must run before adjustObject. It replaces the table with a filtered
 * copy and records, for each remaining attribute, its position in the original table. adjustObject
 * then rebuilds matching attribute sets from those positions. No model or object is rejected.
 */
package com.torvibex.orbit.core.dataset.modify;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

/**
 * Keep or remove the listed attributes of one attribute table of the dataset
 */

public final class FilterAttributes implements Modification{
	private long modelId;
	private String attributeSetName;
	private String[] names;
	// true: keep only the listed attributes, false: remove the listed attributes
	private boolean keep;
	private AttributeSetDefinition originalSet;
	private AttributeSetDefinition filteredSet;
	private int[] indexMap;
	public FilterAttributes(long modelId,String attributeSetName,String[] names,boolean keep){
		this.modelId=modelId;
		this.attributeSetName=attributeSetName;
		this.names=names;
		this.keep=keep;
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
			Message.printError("FilterAttributes", "Attribute table '"+attributeSetName+"' not found");
			return;
		}
		this.originalSet=template.getAttributeSet(index);
		this.filteredSet=originalSet.copy();
		// Walking backwards keeps the indexes still to visit valid after removeAt shifts later
		// entries.
		for(int i=filteredSet.size()-1;i>=0;i--){
			AttributeDefinition ad=filteredSet.get(i);
			boolean found=Strings.listContains(names,ad.getName());
			if(keep?(!found):found){
				filteredSet.removeAt(i);
			}
		}
		template.setAttributeSet(index,filteredSet);
		// For example, an original table [a,b,c,d] with names {b,d} gives [b,d] and indexMap [1,3]
		// when keep is true, and [a,c] with [0,2] when keep is false.
		indexMap=new int[this.filteredSet.size()];
		for(int i=0;i<indexMap.length;i++){
			indexMap[i]=originalSet.indexOf(filteredSet.get(i).getName());
		}
	}
	public final boolean rejectObject(ModelDefinition template,SpatialInformationObject object){
		return false;
	}
	public final void adjustObject(ModelDefinition template,SpatialInformationObject object){
		// Without a prior successful adjustModel there is nothing to remap, so objects are left
		// unchanged.
		if(originalSet==null){
			return;
		}
		for(int i=0;i<object.getAttributeSetCount();i++){
			AttributeSet as=object.getAttributeSetAt(i);
			// Only attribute sets built on the original table's definition id are rebuilt; their
			// set id is kept and values are picked in indexMap order.
			if(as.getSetDefinitionId()==originalSet.getId()){
				Object[] original=as.getRawObjects();
				Object[] filtered=new Object[indexMap.length];
				for(int j=0;j<filtered.length;j++){
					filtered[j]=original[indexMap[j]];
				}
				object.setAttributeSet(i,new AttributeSet(as.getSetDefinitionId(),as.getSetId(),filtered));
			}
		}
	}
}
