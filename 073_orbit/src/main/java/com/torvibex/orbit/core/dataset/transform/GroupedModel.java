package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;

import java.util.Arrays;
import java.util.TreeSet;

// Cette classe va nous permettre d'itérer sur le modèle "groupé"
final class GroupedModel implements ModelIterator {
	
	private DataSet dataSet;
	// Definition du modele
	private ModelDefinition modelDefinition;
	// Definition du modele groupé
	private ModelDefinition groupedDefinition;
	// Ensemble des attributs de ce modèle notamment l'attribut de groupage
	private AttributeSetDefinition attributeSetDefinition;
	// Attribut de regroupement
	private String groupAttribute;
	// Le nombre de valeurs à grouper par bloc
	private int blockSize;
	// Ensemble d'attributs du géométrie groupé, c'est à dire, la valeur
	// qui a servi à grouper les objets.
	private AttributeSetDefinition groupSetDefinition;
	// Ensemble d'attributs des données sources en plus de l'attribut de groupage
	private AttributeSetDefinition valueSetDefinition;
	// Tableau des valeurs à grouper
	private Object[] groupValues;
	// Le nombre de blocs dans lesquels doit être répartie la liste des valeurs à grouper
	private int blockCount;
	// Le numéro du bloc courant
	private int blockIndex;

	/**
	 * Group values are collected eagerly, so construction already costs one full pass over the
	 * source model.
	 */
	GroupedModel(DataSet dataSet,ModelDefinition moddef,AttributeSetDefinition attrsetdef,String groupAtt,int blockSize,ModelDefinition groupedDef) throws Exception {
		this.dataSet=dataSet;
		this.modelDefinition=moddef;
		this.groupedDefinition=groupedDef;
		this.attributeSetDefinition=attrsetdef;
		this.groupAttribute=groupAtt;
		this.groupSetDefinition=groupSetDefinition;
		this.valueSetDefinition=valueSetDefinition;
		this.blockSize=5000;
		// Nous créons la liste de définition des attributs de groupAttributes
		this.groupSetDefinition=this.getModelDefinition().getAttributeSet(0);
		this.valueSetDefinition=this.getModelDefinition().getAttributeSet(1);
		// Récupère la liste des valeurs à grouper
		groupValues=collectGroupValues(dataSet,moddef,attrsetdef,groupAtt);
		// Nous calculons le nombre de blocs nécessaires en fonction du nombre de valeurs à grouper
		blockCount=((groupValues.length-1)/this.blockSize)+1;
	}

	/**
	 * The TreeSet sorts and deduplicates the values with AttributeComparator. nextBlock relies on
	 * this order when it binary-searches with the same comparator.
	 */
	private static Object[] collectGroupValues(DataSet dataSet,ModelDefinition moddef,AttributeSetDefinition attrsetdef,String groupAtt) throws Exception {
		// Create the ordered set of group values
		TreeSet<Object> groupset=new TreeSet<Object>(new AttributeComparator());
		// Get the group attribute
		int setpos;
		AttributeDefinition groupAttribute=attrsetdef.get(setpos=attrsetdef.indexOf(groupAtt));
		// Create the attribute name list of the group attribute
		AttributeNameList names=new AttributeNameList();
		// Only the group attribute is read and geometry is skipped, to keep this pass light.
		names.add(attrsetdef.getName(),groupAtt);
		// Create the model iterator
		ModelIterator modit=dataSet.getModel(moddef.getId(),null,false,true,names);
		// For each model
		Model block;
		while ((block=modit.nextBlock())!=null) {
			// For each object of the block
			for (int i=0;i<block.getObjectCount();i++) {
				// Add the attribute values in the tree set
				SpatialInformationObject objdesc=block.getObject(i);
				// An object may yield several values, and each one becomes its own group.
				for (Object value : objdesc.getAttributeValuesAt(dataSet,moddef,attrsetdef,groupAttribute,setpos)) {
					groupset.add(value);
				}
			}
		}
		modit.close();
		// Return the list of group attribute values
		return groupset.toArray();
	}

	// La définition du modèle groupé est retournée
	@Override
	public final ModelDefinition getModelDefinition() throws Exception {
		return groupedDefinition;
	}

	@Override
	public final int getBlockCount() throws Exception {
		return blockCount;
	}

	/**
	 * Attributes are matched by name, so every destination attribute must also exist in the origin
	 * set.
	 */
	private static void copyAttributes(AttributeSetDefinition destAttrSetDef,AttributeSet destAttrSet,SpatialInformationObject objdesc,AttributeSetDefinition originAttrSetDef,AttributeSet originAttrSet) {
		// For each attribute of the destination attribute set
		for (int i=0;i<destAttrSetDef.size();i++) {
			// Get the value at the proper attribute of the origin attribute set
			int setpos;
			destAttrSet.setObject(destAttrSetDef,i,originAttrSet.getObjectAt(
				objdesc,
				originAttrSetDef,originAttrSetDef.get(setpos=originAttrSetDef.indexOf(destAttrSetDef.get(i).getName())),setpos,
				null));
		}
	}

	// Cette méthode applique le regroupement sur tous les éléments de notre modèle source
	// pour les valeurs à grouper du bloc courant, puis incrémente le numéro de bloc
	@Override
	public final Model nextBlock() throws Exception {
		// Past the last block, the iterator returns null until rewind.
		if (blockIndex>=blockCount) {
			return null;
		}
		// Compute the first and the last group values of the current block
		int startAt;
		// For example, with block index 2, 5000 per block and 12001 values: startAt=10000,
		// endAt=12001, giving 2001 slots.
		int endAt=Math.min(groupValues.length,(startAt=blockIndex++*blockSize)+blockSize);
		// Create the attribute comparator used for comparing the group values
		AttributeComparator comparator=new AttributeComparator();
		// Create the object array used to group the objects
		SpatialInformationObject[] objlist=new SpatialInformationObject[endAt-startAt];
		// Get the group attribute
		int setpos;
		AttributeDefinition groupAttrDef=attributeSetDefinition.get(setpos=attributeSetDefinition.indexOf(groupAttribute));
		// Create the model iterator
		ModelIterator modit=dataSet.getModel(modelDefinition.getId(),null,true,true,null);
		// For each model block
		Model block;
		while ((block=modit.nextBlock())!=null) {
			// For each object of the block
			for (int i=0;i<block.getObjectCount();i++) {
				SpatialInformationObject objdesc=block.getObject(i);
				// For each attribute set of the object
				AttributeSet[] attrsets=objdesc.getAttributeSets(dataSet,modelDefinition,attributeSetDefinition);
				for (AttributeSet attrset : attrsets) {
					// Get the value of the group attribute
					Object value=attrset.getObjectAt(objdesc,attributeSetDefinition,groupAttrDef,setpos,null);
					int groupid;
					// If the group value match an object of the output list
 					if (((groupid=Arrays.binarySearch(groupValues,value,comparator))-startAt>=0)&&(groupid-startAt<objlist.length)) {
						// Get the grouped object
						SpatialInformationObject groupobjdesc;
						if ((groupobjdesc=objlist[groupid-startAt])==null) {
							// There isn't a grouped object for the current group value
							// We create it using the current object as the model
							SpatialObject spobj=objdesc.getSpatialObject();
							AttributeSetDefinition groupsetdef=groupSetDefinition;
							// Copy the group value in the group attribute set
							AttributeSet groupattrset=AttributeSet.createDefault(groupsetdef,0);
							copyAttributes(groupsetdef,groupattrset,objdesc,attributeSetDefinition,attrset);
							// Create the new object and add it into the object list
							groupobjdesc=new SpatialInformationObject(groupid+1,spobj,new AttributeSet[]{groupattrset});
							objlist[groupid-startAt]=groupobjdesc;
						}
						// Copy the value related with the current group value into a new attribute set
						AttributeSetDefinition valuesetdef=valueSetDefinition;
						// One value set is appended for each matching attribute set, so a group
						// holds as many value sets as source rows with that value.
						AttributeSet valueattrset=AttributeSet.createDefault(valuesetdef,0);
						copyAttributes(valuesetdef,valueattrset,objdesc,attributeSetDefinition,attrset);
						// Add the attribute set into the grouped object
						groupobjdesc.addAttributeSet(valueattrset);
					}
				}
			}
		}
		modit.close();
		// Create an insert order object list
		InsertOrderObjectList outobjlist=InsertOrderObjectList.create(objlist.length);
		// Slots with no matching object stay null and are skipped, keeping the output in sorted
		// group value order.
		for (SpatialInformationObject objdesc : objlist) {
			if (objdesc!=null) {
				outobjlist.addNewObject(objdesc);
			}
		}
		return new Model(groupedDefinition,outobjlist,null);
	}

	@Override
	public final void rewind() {
		// Only the position is reset. The collected values are reused, not read again.
		blockIndex=0;
	}

	// Libère les valeurs à grouper
	@Override
	public final void close() {
		// rewind does not restore the values, so the iterator cannot be read again after close.
		groupValues=null;
	}

}
