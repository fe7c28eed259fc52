package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.util.ArrayList;

/**
 * Utility class to create models from models iterators.
 */
public final class ModelMerger
{
	private ModelMerger()
	{
	}

	/**
	 * Merges all the blocks of the model iterator to create a single merged block.
	 * @param modelIterator The model iterator
	 * @param objectCount The object count or '-1' if this parameter is unknown
	 */
	public static Model mergeModelIterator(ModelIterator modelIterator,int objectCount) throws Exception
	{
		ArrayList<SpatialInformationObject> objectList;
		Model model;
		int curObject,objectBlockCount;

		if (modelIterator==null) return null;

		// A single-model iterator's block is returned as is, without being copied into a new
		// object list, and objectCount is ignored.
		if (modelIterator instanceof SingleModelIterator)
		{
			return modelIterator.nextBlock();
		}
		else
		{
			// Zero or negative counts, including -1 for unknown, fall back to an initial capacity
			// of 1000.
			if (objectCount<=0) objectCount=1000;
			objectList=new ArrayList<SpatialInformationObject>(objectCount); //Estimation of the object count

			while ((model=modelIterator.nextBlock())!=null)
			{
				objectBlockCount=model.getObjectCount();
				for (curObject=0;curObject<objectBlockCount;curObject++)
				{
					objectList.add(model.getObject(curObject));
				}
			}

			// InsertOrderObjectList keeps objects in block order, since ids across blocks need not
			// be ascending. The definition is read only after iteration is finished.
			return new Model(modelIterator.getModelDefinition(),new InsertOrderObjectList(objectList),null);
		}
	}

	/**
	 * Creates a model for a view.
	 * @param dataSet The data set
	 * @param modelId The model id
	 * @param viewDefinition The view definition
	 */
	public static Model createModelForView(DataSet dataSet,long modelId,ViewDefinition viewDefinition) throws Exception
	{
		ModelIterator modelIterator;
		Model model;

		if (dataSet==null) return null;

		modelIterator=dataSet.getModel(modelId,viewDefinition,true,true,null);
		// A null model is returned when the data set gives no iterator for this id.
		if (modelIterator==null) return null;

		model=mergeModelIterator(modelIterator,-1);
		modelIterator.close();

		return model;
	}

	/**
	 * Creates a model.
	 * @param dataSet The data set
	 * @param modelId The model id
	 */
	public static Model createModel(DataSet dataSet,long modelId) throws Exception
	{
		return (createModelForView(dataSet,modelId,null));
	}

	/**
	 * Gets all the models for a view.
	 * @param dataSet The data set
	 * @param viewDefinition The view definition
	 */
	public static Model[] createModelsForView(DataSet dataSet,ViewDefinition viewDefinition) throws Exception
	{
		ModelDefinition[] modelDefinitions;
		Model[] models;

		// Unlike createModelForView, this requires a non-null data set. An entry is null when no
		// iterator is returned for that model id.
		modelDefinitions=dataSet.getModelDefinitions();

		models=new Model[modelDefinitions.length];
		for (int i=0;i<models.length;i++)
		{
			models[i]=createModelForView(dataSet,modelDefinitions[i].getId(),viewDefinition);
		}

		return models;
	}

	/**
	 * Creates all the models.
	 * @param dataSet The data set
	 */
	public static Model[] createModels(DataSet dataSet) throws Exception
	{
		return (createModelsForView(dataSet,null));
	}
}
