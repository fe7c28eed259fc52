/*
 * Binds a spatial object to the dataset and model definition it belongs to, so it can be
 * identified, compared and grouped by the triple of dataset name, model id and object id. The
 * constructors resolve that triple from direct parts, from a holder, or from a reference looked up
 * in a dataset group. Identity methods (same, equals, hashCode, compareTo) look only at the
 * triple, never at object content. Static helpers batch-load objects from references, pick out
 * distinct datasets, models and objects from an array, and apply a coordinate transform to a whole
 * array.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Objects;

public final class DataSetObject implements Comparable<DataSetObject> {
	private DataSet dataSet;
	private ModelDefinition model;
	private SpatialInformationObject spatialObject;
	
	/**
	 * Model and object must be non-null; all three parts are stored as given.
	 */
	public DataSetObject(DataSet dataSet,ModelDefinition model, SpatialInformationObject spatialObject) {
		if(model == null) throw new IllegalArgumentException("DataSetObject : Model definition is null");
		if(spatialObject == null) throw new IllegalArgumentException("DataSetObject : Object is null");
		this.dataSet = dataSet;
		this.model = model;
		this.spatialObject = spatialObject;
	}
	
	public DataSetObject(DataSet dataSet,ObjectHolder holder) throws Exception {
		if(dataSet == null) throw new IllegalArgumentException("DataSetObject : Dataset is null");
		if(holder == null) throw new IllegalArgumentException("DataSetObject : Holder is null");
		
		this.dataSet = dataSet;
		// The holder must name the same dataset as the one passed in, so the model id it carries
		// is looked up in the right dataset.
		if(!Strings.equals(this.dataSet.getDataSetName(),holder.getDataSetName()))
			throw new IllegalArgumentException("DataSetObject : Different dataset names '"+this.dataSet.getDataSetName()+"' and '"+holder.getDataSetName()+"'");
		
		this.model = this.dataSet.getModelDefinition(holder.getModelId());
		if(model == null) throw new IllegalArgumentException("DataSetObject : Model not found in "+holder.getReference());
		
		// The spatial object is taken from the holder as is; it is not reloaded from the dataset.
		this.spatialObject = holder.getObject();
	}
	
	public DataSetObject(DataSetGroup dataSetGroup,ObjectReference reference) throws Exception {
		if(dataSetGroup == null) throw new IllegalArgumentException("DataSetObject : Dataset group is null");
		if(reference == null) throw new IllegalArgumentException("DataSetObject : Reference is null");

		// Get dataset
		dataSet = dataSetGroup.findDataSet(reference.getDataSetName());
		if(dataSet == null) throw new IllegalArgumentException("DataSetObject : Dataset not found in "+reference);
		// Get model
		model = dataSet.getModelDefinition(reference.getModelId());
		if(model == null) throw new IllegalArgumentException("DataSetObject : Model not found in "+reference);
		// Get object
		SpatialInformationObject[] objects = dataSet.getObjects(reference.getModelId(),new long[] { reference.getObjectId() },null);
		if(objects.length != 1) throw new IllegalArgumentException("DataSetObject : Object not found in "+reference);
		spatialObject = objects[0];
	}
	
	public DataSetObject(DataSetGroup dataSetGroup,ObjectHolder holder) throws Exception {
		// If findDataSet returns null for the holder's dataset name, the delegated constructor
		// rejects it with its null-dataset check.
		this(dataSetGroup.findDataSet(holder.getDataSetName()),holder);
	}
	
	public final DataSet getDataSet() {
		return dataSet;
	}
	
	public final String getDataSetName() {
		return getDataSet().getDataSetName();
	}
	
	public final ModelDefinition getModel() {
		return model;
	}
	
	public final long getModelId() {
		return getModel().getId();
	}
	
	public final SpatialInformationObject getObject() {
		return spatialObject;
	}
	
	public final long getObjectId() {
		return getObject().getObjectId();
	}
	
	public final ObjectHolder getHolder() {
		// Builds a new holder on each call from the current dataset name, model id and object.
		return new ObjectHolder(getDataSetName(),getModelId(),getObject());
	}
	
	public final ObjectReference getReference() {
		return new ObjectReference(getDataSetName(),getModelId(),getObjectId());
	}
	
	/**
	 * All three keys must match; the object id is checked first, then the model id, then the
	 * dataset name.
	 */
	public final boolean same(DataSetObject other) {
		if(Numbers.compareLong(other.getObjectId(),getObjectId()) != 0) return false;
		if(Numbers.compareLong(other.getModelId(),getModelId()) != 0) return false;
		if(Strings.compareTo(other.getDataSetName(),getDataSetName()) != 0) return false;
		return true;
	}
	
	public final boolean same(ObjectHolder holder) {
		return holder.getReference().same(getReference());
	}
	
	public final boolean same(ObjectReference reference) {
		return reference.same(getReference());
	}
	
	@Override
	public final boolean equals(Object other) {
		if(other instanceof DataSetObject) {
			// Equality uses the same triple as hashCode, so two wrappers of different object
			// instances with the same ids are equal.
			if(same((DataSetObject)other)) return true;
		}
		return false;
	}
	
	@Override
	public final int hashCode() {
		return Objects.hash(getDataSetName(),getModelId(),getObjectId());
	}
	
	@Override
	public final int compareTo(DataSetObject other) {
		int result;
		// Dataset
		if((result = Strings.compareTo(other.dataSet.getDataSetName(),dataSet.getDataSetName())) != 0) return result;
		// Model
		if((result = Numbers.compareLong(other.model.getId(),model.getId())) != 0) return result;
		// Object
		if((result = Numbers.compareLong(other.spatialObject.getObjectId(),spatialObject.getObjectId())) != 0) return result;
		return 0;
	}

	@Override
	public final String toString() {
		return "[DataSetObject:dataset='"+getDataSetName()+"',model="+getModelId()+",objectid="+getObjectId()+"]";
	}
	
	// Static
	
	public static DataSetObject[] create(DataSetGroup dataSetGroup,ObjectReference[] references) throws Exception {
		// Null input gives null and an empty array gives an empty array, before the group is
		// touched.
		if(references == null) return null;
		if(references.length == 0) return new DataSetObject[] {};
		
		// The result runs parallel to the input: slot j gets the object for references[j],
		// whatever order the objects are loaded in.
		DataSetObject[] objects = new DataSetObject[references.length];
		
		// Work is grouped by dataset and then by model, so each model's objects are fetched with
		// one getObjects call.
		for(String dataSetName : ObjectReference.getDataSets(references)) {
			// Load dataset
			DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
			// For each model
			for(long modelId : ObjectReference.getModels(references,dataSetName)) {
				// Get model definition
				ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
				// Get and load objects
				long[] objectIds = ObjectReference.getObjects(references,dataSetName,modelId);
				SpatialInformationObject[] spatialObjects = dataSet.getObjects(modelId,objectIds,null);
				// Any object that did not load makes the whole call fail rather than leaving gaps.
				if(spatialObjects.length != objectIds.length) throw new RuntimeException("DataSetObject : Failed to get all objects from model "+modelId+" of '"+dataSetName+"'");
					
				for(SpatialInformationObject spatialObject : spatialObjects) {
					DataSetObject dataSetObject = new DataSetObject(dataSet,modelDefinition,spatialObject);
					ObjectReference reference = new ObjectReference(dataSetName,modelId,spatialObject.getObjectId());
					// Each loaded object goes into every slot whose reference matches; with
					// references [r0, r1, r2] where r0 and r2 name the same object, slots 0 and 2
					// receive the same instance.
					for(int j=0; j < references.length; j++)
						if(reference.same(references[j])) objects[j] = dataSetObject;
				}
			}
		}
		
		// Check
		for(int i=0; i < objects.length; i++) {
			// A slot still null here had no loaded object matching its reference.
			if(objects[i] == null) throw new RuntimeException("DataSetObject : Object "+references[i]+" not found");
		}
		
		return objects;
	}
	
	public static DataSetObject[] create(DataSetGroup dataSetGroup,ObjectHolder[] holders) throws Exception {
		if(holders == null) return null;
		if(holders.length == 0) return new DataSetObject[] {};
		
		DataSetObject[] objects = new DataSetObject[holders.length];
		// Each holder is resolved on its own through the group constructor, with no batching, and
		// keeps the object it already holds.
		for(int i=0; i < objects.length; i++)
			objects[i] = new DataSetObject(dataSetGroup,holders[i]);
		return objects;
	}
	
	public static DataSet[] getDataSets(DataSetObject[] objects) {
		ArrayList<DataSet> list = new ArrayList<DataSet>();
		
		for(DataSetObject object : objects) {
			DataSet dataSet = object.getDataSet();
			// Distinct datasets are kept in the order they first appear, with duplicates dropped
			// via List.contains, which uses equals.
			if(list.contains(dataSet) == false)
				list.add(dataSet);
		}
		
		return list.toArray(new DataSet[] {});
	}
	
	public static ModelDefinition[] getModels(DataSetObject[] objects,DataSet dataSet) {
		ArrayList<ModelDefinition> list = new ArrayList<ModelDefinition>();
		
		for(DataSetObject object : objects) {
			// Dataset and model are matched by reference (==) while duplicates are dropped via
			// equals, so callers should pass instances taken from these same objects.
			if(object.getDataSet() == dataSet) {
				ModelDefinition model = object.getModel();
				if(list.contains(model) == false)
					list.add(model);
			}
		}
		
		return list.toArray(new ModelDefinition[] {});
	}
	
	public static SpatialInformationObject[] getObjects(DataSetObject[] objects,DataSet dataSet,ModelDefinition model) {
		ArrayList<SpatialInformationObject> list = new ArrayList<SpatialInformationObject>();
		
		for(DataSetObject object : objects) {
			if(object.getDataSet() == dataSet) {
				if(object.getModel() == model) {
					SpatialInformationObject spatialObject = object.getObject();
					if(list.contains(spatialObject) == false)
						list.add(spatialObject);
				}
			}
		}
		
		return list.toArray(new SpatialInformationObject[] {});
	}
	
	public static DataSetObject[] transform(DataSetObject[] objects,CoordinateTransform transform) {
		// A null transform returns the input array itself, not a copy.
		if(transform == null) return objects;
		DataSetObject[] transformedObjects = new DataSetObject[objects.length];
		for(int i=0; i < objects.length; i++) {
			DataSetObject object = objects[i];
			SpatialInformationObject transformedObject = ViewTransform.dataSetToViewObject(object.getObject(),transform,null);
			// Each result is a new wrapper around the transformed object, keeping the original
			// dataset and model.
			transformedObjects[i] = new DataSetObject(object.getDataSet(),object.getModel(),transformedObject);
		}
		return transformedObjects;
	}
}
