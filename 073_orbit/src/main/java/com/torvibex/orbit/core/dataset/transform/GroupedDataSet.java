package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.RestrictedModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

// Data set contanant un seul model qui résulte de la regroupement de plusieurs objets utilisant un attribut commun
public final class GroupedDataSet extends AbstractDataSet {
	
	/**
	 * This is a read-only view with one model. Its id equals the source model's id, and its
	 * objects are one per distinct value of groupAttribute.
	 */
	private DataSet dataSet;
	private ModelDefinition sourceDefinition;
	private AttributeSetDefinition attributeSetDefinition;
	private String groupAttribute;	
	private ModelDefinition groupedDefinition;

	/** 
	 * Constructeur
	 * @param dataSet Le dataset
	 * @param sourceDefinition Le modele de definition
	 * @param setDef l'ensemble de definitions d'attributs
	 * @param groupAtt Nom de l'attribut commun
	 * @param groupId la clé de groupement
	 * @param groupName le nom du groupement
	 * @param groupAttNames les noms des attributs
	 * @param valueId la clé de valeur
	 * @param valueName le nom de la valeur
	 * @param valueAttNames les noms d'attributs de valeur
	 */
	// Le constructeur de notre classe
	public GroupedDataSet(
			DataSet dataSet,ModelDefinition sourceDefinition,AttributeSetDefinition setDef,String groupAtt,
			long groupId,String groupName,String[] groupAttNames,
			long valueId,String valueName,String[] valueAttNames) {
		
		// Initialisation des attributs de notre classe
		this.dataSet=dataSet;
		this.sourceDefinition=sourceDefinition;
		this.attributeSetDefinition=setDef;
		this.groupAttribute=groupAtt;
		
		// Création du modèle groupé
		// Par copie du modèle d'origine
		ModelDefinition groupedDef;
		// Same id, name and geometry settings as the source model, but with none of its attribute
		// sets.
		groupedDef=new ModelDefinition(sourceDefinition.getId(),sourceDefinition.getName(),
			sourceDefinition.getCoordinateModel(),sourceDefinition.getSpatialObjectType(),sourceDefinition.getSpatialGeometry());
		
		// Ajout du groupe
		
		// Nous créons la liste dans laquelle nous allons stocker 
		// les attributs définis par l'ensemble de clé groupId
		List<AttributeDefinition> list=new ArrayList<AttributeDefinition>();
		// Nous les récupérons grâce à la méthode "find" définit dans "attributeSetDefinition"
		for (int i=0;i<groupAttNames.length;i++) {
			// Each named attribute must exist in setDef.
			list.add(attributeSetDefinition.find(groupAttNames[i]).copy());
		}
		// Grace à la liste d'attributs de clé "groupID" nous créons un ensemble de clefs
		groupedDef.addAttributeSet(AttributeSetDefinition.create(groupId,groupName,"",list));
		
		// Ajout de l'ensemble de valeurs
		list=new ArrayList<AttributeDefinition>();

		// Grace à la liste d'attributs de clé "valueId" nous créons un ensemble de valeurs
		for (int i=0;i<valueAttNames.length;i++) {
			list.add(attributeSetDefinition.find(valueAttNames[i]).copy());
		}
		groupedDef.addAttributeSet(AttributeSetDefinition.create(valueId,valueName,"",list));
		
		groupedDefinition=groupedDef;
	}

	// Pour chaque "get" définit dans la classe DataSet, nous appelons la méthode
	// correspondante dans "dataSet"
	@Override
	public final String getDataSetName() {
		return dataSet.getDataSetName();
	}

	@Override
	public final DataSetDescription getDataSetDescription() throws Exception {
		return dataSet.getDataSetDescription();
	}

	@Override
	public final void setDataSetDescription(DataSetDescription dsdesc) throws Exception {
		dataSet.setDataSetDescription(dsdesc);
	}

	@Override
	public final DataSetPermissions getDataSetPermissions() throws Exception {
		return dataSet.getDataSetPermissions();
	}

	// Dans le cas particulier de "getModelDefinitions" nous allons retourner
	// le modèle unique de notre dataset
	@Override
	public final ModelDefinition[] getModelDefinitions() throws Exception {
		// Exactly one model, whatever the source holds.
		return new ModelDefinition[]{groupedDefinition};
	}

	// Dans le cas particulier de "getModelDefinition" nous allons nous 
	// assurer que l'identifiant du modèle est bien celui de notre modèle unique
	// (Notre modèle unique est un modèle groupé)
	@Override
	public final ModelDefinition getModelDefinition(long id) throws Exception {
		// Any other id gives null.
		if (Numbers.equalsLong(id,groupedDefinition.getId())) {
			return groupedDefinition;
		}
		return null;
	}

	// Les cas particuliers de "getObjectCount" et "getModelObjectCount"
	// du à la possible fusion d'objets de notre source
	@Override
	public final long getObjectCount() throws Exception {
		// the objects are merged by the model to dataset, the object count cannot be retrieved
		return -1;
	}

	@Override
	public final long getModelObjectCount(long id) throws Exception {
		// the objects are merged by the model to dataset, the object count cannot be retrieved
		return -1;
	}

	@Override
	public final SpatialBounds getBounds() throws Exception {
		// The grouped model shares the source model's id, so these are the bounds of the source
		// model's objects.
		return dataSet.getModelBounds(groupedDefinition.getId());
	}

	@Override
	public final SpatialBounds getModelBounds(long id) throws Exception {
		if (Numbers.equalsLong(id,groupedDefinition.getId())) {
			return dataSet.getModelBounds(id);
		}
		// An unknown id gives empty bounds, not null.
		return new SpatialBounds();
	}

	@Override
	public final ModelIterator getModel(long id,ViewDefinition viewdef,boolean spatial,boolean attributes,AttributeNameList attridlist) throws Exception {
		if (id!=groupedDefinition.getId()) {
			// View, spatial and attribute flags and the attribute list are not used. Every call
			// builds a new GroupedModel, whose constructor reads the whole source model once to
			// collect the group values.
			return null;
		}
		// Return the model
		return new GroupedModel(dataSet,sourceDefinition,attributeSetDefinition,groupAttribute,5000,groupedDefinition);
	}

	// De la même façon que pour la méthode "getModel" du DataSet,
	// nous nous assurons que les filtres définis par les classes
	// de restriction sont bien appliqués à notre modèle
	@Override
	public final ModelIterator getModel(long id,ObjectIdRestriction oidrest,SpatialRestriction sprest,AttributeRestriction attrest,boolean spatial,boolean attributes,AttributeNameList attridlist) throws Exception {
		// Get the view definition from the spatial restriction
		ViewDefinition viewdef=null;
		if (sprest instanceof ViewRestriction) {
			// The view is extracted only to build the direct model; the restrictions themselves
			// are applied by RestrictedModel.
			viewdef=((ViewRestriction)sprest).getView();
		}
		// This is the direct model
		ModelIterator modit;
		if ((modit=getModel(id,viewdef,spatial,attributes,attridlist))==null) {
			return null;
		}
		// If there isn't any restriction to apply
		// just return the model without adding a filter on it
		if ((oidrest==null)&&(sprest==null)&&(attrest==null)) {
			// With no restriction, the extra wrapper is skipped.
			return modit;
		}
		// Return the restricted model
		return new RestrictedModel(this,modit,oidrest,sprest,attrest);
	}

	// Les méthodes de récupération d'objets passent par
	// la méthode "getModel" précédente.
	@Override
	public final SpatialInformationObject[] getObjects(long id,long[] ids,ViewDefinition viewdef) throws Exception {
		ModelIterator modit;
		// Each getObjects call builds and then scans a complete grouped model, then closes the
		// iterator it opened.
		SpatialInformationObject[] objlist=ObjectReference.getModelIteratorObjects(
				modit=getModel(id,viewdef,true,true,null),ids);
		modit.close();
		return objlist;
	}

	@Override
	public final SpatialInformationObject[] getObjects(long id,AttributeRestriction attrest,ViewDefinition viewdef) throws Exception {
		// Return the matching objects
		ModelIterator modit=getModel(id,viewdef,true,true,null);
		SpatialInformationObject[] objlist=attrest.getModelIteratorObjects(this,modit,false);
		modit.close();
		return objlist;
	}

	@Override
	public final SpatialInformationObject[] getObjects(long id,ObjectIdRestriction oidrest,SpatialRestriction sprest,AttributeRestriction attrest) throws Exception {
		ModelIterator modit;
		SpatialInformationObject[] objlist=Model.filterModelObjects(
		this,
		modit=getModel(id,null,true,true,null),
		oidrest,sprest,attrest);
		modit.close();
		return objlist;
	}

	// Le contenu d'un data set groupé ne peut pas être modifié
	@Override
	public final boolean canApplyChanges() throws Exception {
		// Grouped objects are built from the source on each read, so there is nothing to write
		// back to.
		return false;
	}

	@Override
	public final DataSetChangeList applyChanges(DataSetChangeList changes,boolean undoSupported,StatusList status) throws Exception {
		// Callers are expected to check canApplyChanges first.
		throw new RuntimeException("GroupedDataSet : The content of a grouped dataset cannot be changed");
	}

	@Override
	public final boolean canSetContent() throws Exception {
		return false;
	}

	@Override
	public final void setContent(DataSet src,boolean expectfixedids,StatusList status) throws Exception {
		// Callers are expected to check canSetContent first.
		throw new RuntimeException("GroupedDataSet : The content of a grouped dataset cannot be set");
	}

	// Idem que pour les "get" du DataSet
	@Override
	public final Legend getLegend() throws Exception {
		return dataSet.getLegend();
	}

	@Override
	public final void setLegend(Legend rfleg) throws Exception {
		dataSet.setLegend(rfleg);
	}

	@Override
	public final String getResourceName() throws Exception {
		return dataSet.getResourceName();
	}

	@Override
	public final Properties getResourceInfo() throws Exception {
		return dataSet.getResourceInfo();
	}

	@Override
	public final ResourceDescriptor getResourceDescriptor() throws Exception {
		return dataSet.getResourceDescriptor();
	}

	@Override
	public final AttributeTableManager getAttributeTableManager() throws Exception {
		return dataSet.getAttributeTableManager();
	}

	@Override
	public final void close() throws Exception {
		// Closing the grouped view also closes the source data set.
		dataSet.close();
	}

	@Override
	public final boolean isClosed() {
		return dataSet.isClosed();
	}

}
