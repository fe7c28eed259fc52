package com.torvibex.orbit.core.model;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.ObjectList;
import com.torvibex.orbit.core.object.SortedObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A spatial model.
 */
public final class Model implements I_DataObject
{

	/* I_DataObject support */

	//The ModelDefinition property
	private static final DataPropertyDefinition modelDefinitionProperty=new DataPropertyDefinition("ModelDefinition","md",ModelDefinition.class.getName(),false);

	//The Object property
	private static final DataPropertyDefinition objectProperty=new DataPropertyDefinition("Object","o",SpatialInformationObject.class.getName(),true);

	//The property definition array
	private static final DataPropertyDefinition[] propertyDefinitionArray={
		modelDefinitionProperty,objectProperty
	};

	/* I_DataObject methods */

	/**
	 * Gets the definitions of the properties for the data object.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0,propertyDefinitionArray,null,null);
	}

	/**
	 * Gets the value of a property.
	 * @param property The property definition
	 * @param value The value setter
	 */
	public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value) throws PropertyNotFoundException
	{
		// Properties are matched by identity, so only the static definitions returned by
		// getPropertyDefinitions are recognised; any other instance throws
		// PropertyNotFoundException.
		if (property==modelDefinitionProperty)
		{
			value.setObject(definition);
			return;
		}
		else if (property==objectProperty)
		{
			value.setObjects(objectList.getObjects());
			return;
		}

		throw new PropertyNotFoundException(property);
	}

	/**
	 * Sets the value of a property.
	 * @param property The property definition
	 * @param value The value getter
	 */
	public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value) throws PropertyNotFoundException,InvalidPropertyValueException
	{
		ArrayList<SpatialInformationObject> list;
		boolean isOrdered;

		if (property==modelDefinitionProperty)
		{
			// Unlike setDefinition, this path stores the value without a null check.
			definition=(ModelDefinition)value.getObject();
			return;
		}
		else if (property==objectProperty)
		{
			list=Types.getTypedList(value.getObjects(),new SpatialInformationObject[0]);

			isOrdered=true;
			// Strictly increasing ids choose SortedObjectList, and anything else keeps insertion
			// order. For example, ids 3,7,9 are sorted, but 3,3,9 or 9,3 use
			// InsertOrderObjectList. An empty or single-element list counts as ordered.
			for (int i=1;i<list.size();i++)
			{
				if (list.get(i-1).getObjectId()>=list.get(i).getObjectId())
				{
					isOrdered=false;
					break;
				}
			}

			if (isOrdered)
			{
				objectList=new SortedObjectList(list);
			}
			else
			{
				objectList=new InsertOrderObjectList(list);
			}

			return;
		}

		throw new PropertyNotFoundException(property);
	}

	//--Static Methods

	/**
	 * Create a new empty sorted model with a pre-allocation for n objects.
	 * @param definition The model definition
	 * @param objectCount The object count
	 */
	public static Model createWithSize(ModelDefinition definition,int objectCount)
	{
		// Zero is accepted and gives an empty pre-allocation; only negative counts are rejected.
		if (objectCount<0) throw new IllegalArgumentException("Model : Invalid object count "+objectCount);
		return (new Model(definition,SortedObjectList.create(objectCount),null));
	}
	/**
	 * Create a new empty sorted model.
	 * @param definition The model definition
	 */
	public static Model create(ModelDefinition definition)
	{
		// 256 is the default pre-allocation for a new empty model.
		return (createWithSize(definition,256));
	}

	/**
	 * Creates an instance from an initializer (used by I_DataObject.newDataObject).
	 * @param init The initializer
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer init)
	{
		ModelDefinition definition;
		SpatialInformationObject object;
		SpatialObject spatialObject;
		SpatialPath path;
		Model model;
		boolean isArea,isPath,isAreaObject,isLine;
		int curObject;
		int convertCount;

		// All fields start null and are filled through setPropertyValue. The initializer must set
		// ModelDefinition, because the definition is dereferenced right after.
		model=new Model(null,null,null);
		init.setPropertyValues(model);
		definition=model.getDefinition();

		//Converts legacy generic spatial paths into areas or lines

		if (definition.getSpatialObjectType()==2)
		{
			// Only type 2 definitions are migrated here. A spatial geometry of 2 turns legacy
			// paths into areas, and any other geometry turns them into lines.
			isArea=(definition.getSpatialGeometry()==2);
			convertCount=0;
			for (curObject=0;curObject<model.getObjectCount();curObject++)
			{
				object=model.getObject(curObject);
				spatialObject=object.getSpatialObject();
				isPath=(spatialObject instanceof SpatialPath);
				isAreaObject=(spatialObject instanceof SpatialArea);
				isLine=(spatialObject instanceof SpatialLine);

				// Only generic paths are converted; objects that are already areas or lines, or
				// are not paths, keep their spatial object.
				if (isPath && !isAreaObject && !isLine)
				{
					if (isArea)
					{
						path=new SpatialArea(spatialObject.getPath());
					}
					else
					{
						path=new SpatialLine(spatialObject.getPath());
					}

					// The spatial object is replaced inside the existing object, so the object
					// list itself is not rebuilt.
					object.setSpatialObject(path);
					convertCount++;
				}
			}

			if (convertCount>0)
			{
				Message.print("Model","Removed "+convertCount+" legacy spatial paths (area:"+isArea+")");
			}

			// The definition type is rewritten even when convertCount is 0, so a loaded definition
			// never keeps type 2.
			if (isArea)
			{
				if (definition.getSpatialObjectType()!=SpatialArea.TYPE) definition.setSpatialObjectType(SpatialArea.TYPE);
			}
			else
			{
				if (definition.getSpatialObjectType()!=SpatialLine.TYPE) definition.setSpatialObjectType(SpatialLine.TYPE);
			}
		}

		return model;
	}

	/* Model members */

	//The model definition
	private ModelDefinition definition;

	//The object list
	private ObjectList objectList;

	//The bounds of the spatial information
	private SpatialBounds bounds;

	/**
	 * No argument is checked here, unlike the setters. A null bounds value means getBounds
	 * computes them on first use.
	 */
	public Model(ModelDefinition definition,ObjectList objectList,SpatialBounds bounds)
	{
		this.definition=definition;
		this.objectList=objectList;
		this.bounds=bounds;
	}

	/**
	 * Gets the definition.
	 */
	public final ModelDefinition getDefinition()
	{
		return definition;
	}
	/**
	 * Sets the definition.
	 * @param definition The definition
	 */
	public final void setDefinition(ModelDefinition definition)
	{
		if (definition==null) throw new IllegalArgumentException("Model : The definition may not be null");

		this.definition=definition;
	}

	/**
	 * Gets the model id.
	 */
	public final long getId()
	{
		// Requires a non-null definition.
		return definition.getId();
	}

	/**
	 * Gets the object list.
	 */
	public final ObjectList getObjectList()
	{
		return objectList;
	}
	/**
	 * Sets the object list.
	 * @param objectList The object list
	 */
	public final void setObjectList(ObjectList objectList)
	{
		if (objectList==null) throw new IllegalArgumentException("Model : The object list may not be null");

		this.objectList=objectList;
	}

	/**
	 * Adds a spatial object.
	 * @param object The object to add
	 * @param checkConformance If true, check the model definition conformance
	 */
	public final void addNewObject(SpatialInformationObject object,boolean checkConformance)
	{
		String error;

		// A null object is ignored silently in both add methods.
		if (object==null) return;

		// The conformance check runs before insertion, so an object that fails it is never added
		// and the bounds stay cached.
		if (checkConformance)
		{
			error=definition.checkObject(object);
			if (error!=null) throw new RuntimeException("Model : Object "+object.getObjectId()+" does not comply to the definition of model "+getId()+" because '"+error+"'");
		}

		objectList.addNewObject(object);

		// Any change to the object set drops the cached bounds so that getBounds recomputes them.
		bounds=null;
	}

	/**
	 * Adds a spatial object.
	 * @param object The object to add
	 * @param checkConformance If true, check the model definition conformance
	 */
	public final void addObject(SpatialInformationObject object,boolean checkConformance)
	{
		String error;

		if (object==null) return;

		if (checkConformance)
		{
			error=definition.checkObject(object);
			if (error!=null) throw new RuntimeException("Model : Object "+object.getObjectId()+" does not comply to the definition of model "+getId()+" because '"+error+"'");
		}

		objectList.addObject(object);

		bounds=null;
	}

	/**
	 * Removes a spatial object.
	 */
	public final void removeObject(SpatialInformationObject object)
	{
		if (object==null) return;

		// The cached bounds are kept when the object was not in the list.
		if (objectList.removeObject(object))
		{
			bounds=null;
		}
	}

	/**
	 * Removes a spatial object by its index.
	 * @param index The object index
	 */
	public final void removeObjectAt(int index)
	{
		objectList.removeObjectAt(index);

		bounds=null;
	}

	/**
	 * Removes all the spatial objects.
	 */
	public final void clearObjects()
	{
		objectList.clearObjects();

		bounds=null;
	}

	/**
	 * Gets the object count.
	 */
	public final int getObjectCount()
	{
		return (objectList.getObjectCount());
	}
	/**
	 * Gets a spatial object.
	 * @param index The object index
	 */
	public final SpatialInformationObject getObject(int index)
	{
		return (objectList.getObject(index));
	}
	/**
	 * Gets an array of all the spatial objects.
	 */
	public final SpatialInformationObject[] getObjects()
	{
		return (objectList.getObjects());
	}
	/**
	 * List the spatial objects.
	 */
	public final List<SpatialInformationObject> listObjects()
	{
		return (objectList.listObjects());
	}

	/**
	 * Finds an object.
	 * @param objectId The object id
	 * @return The object index
	 */
	public final int findObjectIndex(long objectId)
	{
		return (objectList.findObjectIndex(objectId));
	}
	/**
	 * Finds an object.
	 * @param objectId The object id
	 * @return The object
	 */
	public final SpatialInformationObject findObject(long objectId)
	{
		return (objectList.findObject(objectId));
	}

	/**
	 * Clears the bounds.
	 */
	public final void clearBounds()
	{
		bounds=null;
	}

	/**
	 * Gets the bounds if they have been already computed or set.
	 */
	public final SpatialBounds peekBounds()
	{
		// Never computes anything; returns null until bounds are computed, set, or after a
		// mutation cleared them.
		return bounds;
	}
	/**
	 * Gets the bounds.
	 */
	public final SpatialBounds getBounds()
	{
		int objectCount;

		// Bounds are computed lazily and reused until an add, remove, clear or transform resets
		// them. Changes made directly on an object, such as setSpatialObject, do not reset the
		// cache; call clearBounds afterwards. An empty model yields an empty SpatialBounds, not
		// null.
		if (bounds==null)
		{
			bounds=new SpatialBounds();

			objectCount=getObjectCount();
			for (int curObject=0;curObject<objectCount;curObject++)
			{
				bounds.add(getObject(curObject).getSpatialObjectBounds());
			}
		}

		return bounds;
	}
	/**
	 * Sets the bounds.
	 * @param bounds The bounds
	 */
	public final void setBounds(SpatialBounds bounds)
	{
		// The given bounds are not checked against the objects. Passing null forces the next
		// getBounds to recompute them.
		this.bounds=bounds;
	}

	/**
	 * Transforms the model
	 * @param transform The transform
	 * @param inverse The inverse flag passed to each object transform
	 */
	public final void transform(CoordinateTransform transform,boolean inverse)
	{
		SpatialInformationObject object;
		int objectCount;

		objectCount=getObjectCount();
		for (int curObject=0;curObject<objectCount;curObject++)
		{
			object=getObject(curObject);
			object.transform(transform,inverse);
		}

		// Coordinates changed, so the cached bounds no longer apply.
		clearBounds();
	}

	/**
	 * Gets the minimum object id.
	 */
	public final long getMinObjectId()
	{
		return (objectList.getMinObjectId());
	}
	/**
	 * Gets the maximum object id.
	 */
	public final long getMaxObjectId()
	{
		return (objectList.getMaxObjectId());
	}

	/**
	 * Gets the minimum value of an attribute for all the objects.
	 * @param dataSet The data set
	 * @param attributeSetDefinition The attribute set definition
	 * @param attributeDefinition The attribute definition
	 * @param maxValue The maximum length of the string attribute values
	 * @param initialValue The initial value
	 */
	public final Object getMinAttribute(DataSet dataSet,AttributeSetDefinition attributeSetDefinition,AttributeDefinition attributeDefinition,int maxValue,Object initialValue) throws Exception
	{
		SpatialInformationObject object;
		Object[] values;
		Object value;
		int curObject,curValue;
		Object result;
		int objectCount;

		// initialValue seeds the fold and null attribute values are skipped. If no object yields a
		// non-null value, initialValue is returned unchanged, which may be null.
		result=initialValue;
		objectCount=getObjectCount();
		for (curObject=0;curObject<objectCount;curObject++)
		{
			object=getObject(curObject);

			values=object.getAttributeValuesAt(dataSet,definition,attributeSetDefinition,attributeDefinition,maxValue);
			for (curValue=0;curValue<values.length;curValue++)
			{
				value=values[curValue];
				if (value!=null)
				{
					if (result==null)
					{
						result=value;
					}
					else
					{
						result=AttributeValue.min(result,value);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Gets the maximum value of an attribute for all the objects.
	 * @param dataSet The data set
	 * @param attributeSetDefinition The attribute set definition
	 * @param attributeDefinition The attribute definition
	 * @param maxValue The maximum length of the string attribute values
	 * @param initialValue The initial value
	 */
	public final Object getMaxAttribute(DataSet dataSet,AttributeSetDefinition attributeSetDefinition,AttributeDefinition attributeDefinition,int maxValue,Object initialValue) throws Exception
	{
		SpatialInformationObject object;
		Object[] values;
		Object value;
		int curObject,curValue;
		Object result;
		int objectCount;

		// Same folding rules as getMinAttribute, using AttributeValue.max.
		result=initialValue;
		objectCount=getObjectCount();
		for (curObject=0;curObject<objectCount;curObject++)
		{
			object=getObject(curObject);

			values=object.getAttributeValuesAt(dataSet,definition,attributeSetDefinition,attributeDefinition,maxValue);
			for (curValue=0;curValue<values.length;curValue++)
			{
				value=values[curValue];
				if (value!=null)
				{
					if (result==null)
					{
						result=value;
					}
					else
					{
						result=AttributeValue.max(result,value);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Gets the maximum length of an attribute for all the objects.
	 * @param dataSet The data set
	 * @param attributeSetDefinition The attribute set definition
	 * @param attributeDefinition The attribute definition
	 * @param cut The maximum value length
	 */
	public final int getMaxStringLength(DataSet dataSet,AttributeSetDefinition attributeSetDefinition,AttributeDefinition attributeDefinition,int cut) throws Exception
	{
		SpatialInformationObject object;
		Object[] values;
		Object value;
		int curObject,curValue;
		int result,length;
		int objectCount;

		// Non-string values are ignored, so the result is 0 when there are no string values.
		result=0;
		objectCount=getObjectCount();
		for (curObject=0;curObject<objectCount;curObject++)
		{
			object=getObject(curObject);

			values=object.getAttributeValuesAt(dataSet,definition,attributeSetDefinition,attributeDefinition,cut);
			for (curValue=0;curValue<values.length;curValue++)
			{
				value=values[curValue];
				if (value instanceof String)
				{
					length=Strings.getLength((String)value);
					result=Numbers.maxInt(result,length);
				}
			}
		}

		return result;
	}

	/**
	 * Creates a copy of this model.
	 */
	public final Model copy()
	{
		Model copy;
		int objectCount;

		objectCount=getObjectCount();
		// The copy shares the definition with this model; only the list container and the bounds
		// are new.
		copy=new Model(definition,objectList.createEmptyCopy(objectCount),null);

		for (int curObject=0;curObject<objectCount;curObject++)
		{
			// The same object instances are added, so changing an object through one model is
			// visible in the other.
			copy.objectList.addNewObject(objectList.getObject(curObject));
		}

		// Bounds are duplicated so that later changes to either model's bounds stay independent.
		if (bounds!=null) copy.bounds=bounds.copy();

		return copy;
	}

	/**
	 * Gets the byte size of this model.
	 */
	public final long getByteSize()
	{
		long byteSize;
		List<SpatialInformationObject> objects;

		byteSize=0L;

		objects=listObjects();
		for (int i=0;i<objects.size();i++)
		{
			byteSize=Numbers.addLong(byteSize,objects.get(i).getByteSize());
		}

		return byteSize;
	}

	/**
	 * Gets the model definitions.
	 */
	public static ModelDefinition[] getDefinitions(Model[] models)
	{
		ModelDefinition[] definitions;
		Model model;

		// A null array gives null, but every element must be non-null.
		if (models==null) return null;

		definitions=new ModelDefinition[models.length];
		for (int i=0;i<definitions.length;i++)
		{
			model=models[i];
			definitions[i]=model.getDefinition();
		}

		return definitions;
	}

	/**
	 * Gets all the objects of a model.
	 */
	public static SpatialInformationObject[] getAllObjects(ModelIterator iterator) throws Exception
	{
		ArrayList<SpatialInformationObject> list;
		Model model;
		int objectCount,curObject;

		// 1000 is only the initial capacity; the list grows with the total object count.
		list=new ArrayList<SpatialInformationObject>(1000);

		// The iterator is read to its end and is neither rewound nor closed here; the caller owns
		// it.
		while ((model=iterator.nextBlock())!=null)
		{
			objectCount=model.getObjectCount();
			for (curObject=0;curObject<objectCount;curObject++)
			{
				list.add(model.getObject(curObject));
			}
		}

		return list.toArray(new SpatialInformationObject[0]);
	}

	/**
	 * Filters objects of a model.
	 * @param dataSet The data set
	 * @param iterator The iterator on the model
	 * @param objectIdRestriction The object id restriction
	 * @param spatialRestriction The spatial restriction
	 * @param attributeRestriction The attribute restriction
	 */
	public static SpatialInformationObject[] filterModelObjects(DataSet dataSet,ModelIterator iterator,ObjectIdRestriction objectIdRestriction,SpatialRestriction spatialRestriction,AttributeRestriction attributeRestriction) throws Exception
	{
		ArrayList<SpatialInformationObject> list;
		SpatialInformationObject object;
		Model model;
		DataSetDescription description;
		long[] objectIds;
		int curObject,objectCount;
		boolean matched;

		list=new ArrayList<SpatialInformationObject>(100);

		// Without a data set, the spatial restriction receives a null description.
		description=(dataSet==null ? null : dataSet.getDataSetDescription());

		while ((model=iterator.nextBlock())!=null)
		{
			//Only an id restriction of type TYPE_LIST: look the ids up directly
			if ((objectIdRestriction!=null && objectIdRestriction.getType()==ObjectIdRestriction.TYPE_LIST) &&
				spatialRestriction==null && attributeRestriction==null)
			{
				// Ids are looked up per block, so the result follows the objectIds order within
				// each block. Ids that are not found are skipped, and an id listed twice is
				// returned twice.
				objectIds=objectIdRestriction.getObjectIds();

				for (int curId=0;curId<objectIds.length;curId++)
				{
					if ((object=model.findObject(objectIds[curId]))!=null)
					{
						list.add(object);
					}
				}
			}
			else
			{
				objectCount=model.getObjectCount();
				for (curObject=0;curObject<objectCount;curObject++)
				{
					object=model.getObject(curObject);

					matched=true;

					// Checks run in the order id, spatial, attribute; a later restriction is
					// evaluated only for objects that passed the earlier ones. A null restriction
					// accepts every object.
					if (objectIdRestriction!=null && !objectIdRestriction.check(object))
					{
						matched=false;
					}
					if (matched && spatialRestriction!=null && !spatialRestriction.checkSpatialObject(description,model.getDefinition(),object))
					{
						matched=false;
					}
					if (matched && attributeRestriction!=null && !attributeRestriction.checkObject(dataSet,model.getDefinition(),object))
					{
						matched=false;
					}

					if (matched)
					{
						list.add(object);
					}
				}
			}
		}

		return list.toArray(new SpatialInformationObject[0]);
	}

	/**
	 * Filters objects of this model.
	 * @param dataSet The data set
	 * @param objectIdRestriction The object id restriction
	 * @param spatialRestriction The spatial restriction
	 * @param attributeRestriction The attribute restriction
	 */
	public final SpatialInformationObject[] filterObjects(DataSet dataSet,ObjectIdRestriction objectIdRestriction,SpatialRestriction spatialRestriction,AttributeRestriction attributeRestriction) throws Exception
	{
		// Wraps this model as a one-block iterator so the same filtering rules apply.
		return (filterModelObjects(dataSet,new SingleModelIterator(this),objectIdRestriction,spatialRestriction,attributeRestriction));
	}
}
