package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Returns the coordinates of spatial objects in one model, or in every model, of a named data set,
 * optionally limited to a bounding box. Points and path segments contribute every coordinate they
 * hold; images contribute none.
 */
public final class GetCoordinatesOperation
	implements DataSetOperation
	{
	/**	The data set name property definition.
	*/
	private static final DataPropertyDefinition dataSetNameProperty =
		new DataPropertyDefinition("DataSetName","d","9",
			false);
	
	/**	The all models property definition.
	*/
	private static final DataPropertyDefinition allModelsProperty =
		new DataPropertyDefinition("AllModels","a","1",
			false);
	
	/**	The model id property definition.
	*/
	private static final DataPropertyDefinition modelIdProperty =
		new DataPropertyDefinition("ModelId","m","5",false);
	
	/**	The bounds property definition.
	*/
	private static final DataPropertyDefinition boundsProperty =
		new DataPropertyDefinition("Bounds","b","7",true);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions =
		{ GetCoordinatesOperation.dataSetNameProperty,
			GetCoordinatesOperation.allModelsProperty,
			GetCoordinatesOperation.modelIdProperty,
			GetCoordinatesOperation.boundsProperty };
	
	/**	The name of the data set to query.
	*/
	private String dataSetName;
	
	/**	If true, all models in the data set will be queried.
	*/
	private boolean allModels;
	
	/**	The model id.
	*/
	private long modelId;
	
	/**	The optional queried bounds/envelope.
	*/
	private double[] bounds;
	
	/**	Initializes an instance of <code>GetCoordinatesOperation</code>.
	*	@param	dataSetName			The name of the data set to query.
	*	@param	allModels			If true, all models in the data set
	*								will be queried.
	*	@param	modelId				The model id.
	*	@param	bounds				The optional queried bounds/envelope.
	*/
	public GetCoordinatesOperation(String dataSetName, boolean allModels,
		long modelId, double[] bounds)
		{
		// modelId is read only when allModels is false. bounds holds two opposite corners as x1,
		// y1, x2, y2 in either order, or null for no spatial limit.
		this.dataSetName = dataSetName;
		this.allModels = allModels;
		this.modelId = modelId;
		this.bounds = bounds;
		}
	
	/**	Initializes an instance of <code>GetCoordinatesOperation</code>.
	*	@param	initializer			Contains the property values that specify
	*								the parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetCoordinatesOperation(I_DataObjectInitializer initializer)
		throws Exception
		{
		// Fields start at their Java defaults (null name, allModels false, modelId 0, no bounds);
		// any property the initializer does not set keeps that default.
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetCoordinatesOperation.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		// Properties are matched by identity against the static definitions, so any other
		// definition instance, even one with the same name, throws PropertyNotFoundException.
		if(property == GetCoordinatesOperation.dataSetNameProperty)
			{
			setter.setString(this.dataSetName);
			}
		else
		if(property == GetCoordinatesOperation.allModelsProperty)
			{
			setter.setBoolean(this.allModels);
			}
		else
		if(property == GetCoordinatesOperation.modelIdProperty)
			{
			setter.setLong(this.modelId);
			}
		else
		if(property == GetCoordinatesOperation.boundsProperty)
			{
			setter.setDoubles(this.bounds);
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
	
	public final void setPropertyValue(DataPropertyDefinition property,
		I_PropertyValueGetter getter) throws PropertyNotFoundException,
			InvalidPropertyValueException
		{
		if(property == GetCoordinatesOperation.dataSetNameProperty)
			{
			this.dataSetName = getter.getString();
			}
		else
		if(property == GetCoordinatesOperation.allModelsProperty)
			{
			this.allModels = getter.getBoolean();
			}
		else
		if(property == GetCoordinatesOperation.modelIdProperty)
			{
			this.modelId = getter.getLong();
			}
		else
		if(property == GetCoordinatesOperation.boundsProperty)
			{
			this.bounds = getter.getDoubles();
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	@Override
	public final String[] getDataSetNames()
		{
		// Names the only data set that runOperation reads from the group.
		String[] dataSetNames = { this.dataSetName };
		return dataSetNames;
		}
	
	/**	Collects a coordinate into an array if the coordinate falls within
	*	bounds.
	*	@param	coordinate			The coordinate to test.
	*	@param	bounds				The optional bounding box.
	*	@param	array				The array.
	*/
	private static void collectCoordinateInBounds(Coordinate coordinate,
		double[] bounds, ArrayList<Coordinate> array)
		{
		// bounds, when given, must be ordered minX, minY, maxX, maxY. The test is inclusive, so a
		// coordinate lying on an edge is kept, and a NaN coordinate fails every comparison and is
		// dropped.
		double x = coordinate.getX();
		double y = coordinate.getY();
		
		if(bounds != null)
			{
			if(!(x >= bounds[0] && x <= bounds[2] && y >= bounds[1] &&
					y <= bounds[3]))
				{
				// Ignore.
				return;
				}
			}
		
		// Append.
		array.add(coordinate);
		}
	
	/**	Collects the spatial coordinates for a given spatial object.
	*	@param	object				The spatial object.
	*	@param	queriedBounds		The optional queried bounds/envelope array.
	*	@param	coordinateArray		The array to collect the coordinates (must
	*								not be null).
	*/
	private void collectObjectCoordinates(SpatialObject object,
		double[] queriedBounds, ArrayList<Coordinate> coordinateArray)
		{
		// Only points, paths and images are recognised. Any other type is logged and skipped, so
		// one unknown object does not abort the query.
		if(object instanceof SpatialPoint)
			{
			SpatialPoint spatialPoint = (SpatialPoint)object;
			
			int coordinateCount = spatialPoint.getCoordinateCount();
			for(int c = 0; c < coordinateCount; c++)
				{
				Coordinate coordinate = spatialPoint.getCoordinate(c);
				
				GetCoordinatesOperation.collectCoordinateInBounds(coordinate,
					queriedBounds,coordinateArray);
				}
			}
		else
		if(object instanceof SpatialPath)
			{
			SpatialPath spatialPath = (SpatialPath)object;
			
			SPath path = spatialPath.getPath();
			
			SegmentIterator segmentIterator = path.getSegmentIterator();
			
			while(segmentIterator.hasNext())
				{
				Segment segment = segmentIterator.next();
				
				int coordinateCount = segment.getCoordinateCount();
				for(int c = 0; c < coordinateCount; c++)
					{
					Coordinate coordinate = segment.getCoordinate(c);
					
					GetCoordinatesOperation.collectCoordinateInBounds(
						coordinate,queriedBounds,coordinateArray);
					}
				}
			}
		else
		if(object instanceof SpatialImage)
			{
			//	Images contribute no coordinates.
			}
		else
			{
			Message.printError("GetCoordinatesOperation","Unsupported spatial "
				+ "object class " + object.getClass().getName());
			}
		}
		
	/**	Collects spatial coordinates for a given model.
	*	@param	model				The model.
	*	@param	minCorner			The queried bounds (minimum corner coordinate).
	*	@param	maxCorner			The queried bounds (maximum corner coordinate).
	*	@param	queriedBounds		The optional queried bounds/envelope array.
	*	@param	coordinateArray		The array to collect the coordinates (must
	*								not be null).
	*/
	private void collectModelCoordinates(Model model, Coord2dDouble minCorner,
		Coord2dDouble maxCorner, double[] queriedBounds, ArrayList<Coordinate>
		coordinateArray)
		{
		//	Gather the coordinates for the objects in the model.
		int objectCount = model.getObjectCount();
		
		// runOperation sets both corners or neither. With corners, an object is examined only if
		// its bounds overlap the box. Each coordinate is still tested, because an overlapping
		// object can extend past the box.
		if(minCorner != null && maxCorner != null)
			{
			for(int i = 0; i < objectCount; i++)
				{
				SpatialInformationObject spatialObject = model.getObject(i);
				SpatialBounds objectBounds = spatialObject.getSpatialObjectBounds();
				
				// Test for overlap.
				if(objectBounds.hasOverlapMinMax2D(minCorner,maxCorner))
					{
					// Collect coordinates.
					this.collectObjectCoordinates(spatialObject.getSpatialObject(),
						queriedBounds,coordinateArray);
					}
				}
			}
		else
			{
			// No box: every coordinate of every object is kept, since null bounds make the
			// per-coordinate test accept all.
			for(int i = 0; i < objectCount; i++)
				{
				SpatialInformationObject spatialObject = model.getObject(i);
				
				// Collect coordinates.
				this.collectObjectCoordinates(spatialObject.getSpatialObject(),
					null,coordinateArray);
				}
			}
		}
		
	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
		throws Exception
		{
		DataSet dataSet = dataSetGroup.getDataSet(this.dataSetName);
		
		// An array list to collect the coordinates.
		ArrayList<Coordinate> coordinateArray = new ArrayList<Coordinate>(512);
		
		// Stays null when no bounds were given, which turns off every spatial filter below.
		double[] queriedBounds = null;
		
		// Optional bounds/envelope.
		Coord2dDouble minCoord = null;
		Coord2dDouble maxCoord = null;
		
		// The data set view definition to use.
		ViewDefinition viewDefinition = null;
		
		// Corners are normalised so the containment test can assume min before max. Example:
		// bounds {10, 5, 2, 8} gives minX 2, maxX 10, minY 5, maxY 8 and queriedBounds {2, 5, 10,
		// 8}. The array needs at least four values.
		if(this.bounds != null)
			{
			// Manage the corner coordinate assignments.
			double minX = Math.min(this.bounds[0],this.bounds[2]);
			double maxX = Math.max(this.bounds[0],this.bounds[2]);
			double minY = Math.min(this.bounds[1],this.bounds[3]);
			double maxY = Math.max(this.bounds[1],this.bounds[3]);
			
			queriedBounds = new double[]{ minX, minY, maxX, maxY };
			
			minCoord = new Coord2dDouble(minX,minY);
			maxCoord = new Coord2dDouble(maxX,maxY);
			
			SpatialBounds spatialBounds = SpatialBounds.fromCoordinates(minCoord,maxCoord);
			
			// Built only when bounds were given; otherwise getModel receives a null view
			// definition.
			viewDefinition = ViewDefinition.createForBounds(spatialBounds,null);
			}
		
		if(this.allModels)
			{
			// Get all the models.
			ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
			
			for(int i = 0, length = modelDefinitions.length; i < length; i++)
				{
				ModelDefinition modelDefinition = modelDefinitions[i];
					
				// Query the model.
				ModelIterator modelIterator = dataSet.getModel(modelDefinition.getId(),viewDefinition,true,false,null);
				
				// Handle the models for each block partition.
				Model currentModel = null;
				
				// A model arrives in blocks. Coordinates from all blocks, and from all models, are
				// appended to one list in block and object order.
				while((currentModel = modelIterator.nextBlock()) != null)
					{
					this.collectModelCoordinates(currentModel,minCoord,maxCoord,queriedBounds,coordinateArray);
					}
				
				// Each model's iterator is closed before the next model is queried.
				modelIterator.close();
				}
			}
		else
			{
			// Query the model.
			ModelIterator modelIterator = dataSet.getModel(this.modelId,viewDefinition,true,false,null);
			
			// Handle the models for each block partition.
			Model currentModel = null;
			
			while((currentModel = modelIterator.nextBlock()) != null)
				{
				this.collectModelCoordinates(currentModel,minCoord,maxCoord,queriedBounds,coordinateArray);
				}
			
			modelIterator.close();
			}
		
		// A query that matches nothing yields a zero-length array, never null.
		GetCoordinatesResult result = new GetCoordinatesResult(coordinateArray.toArray(new Coordinate[0]));
		return result;
		}
		
	}
/* end of class GetCoordinatesOperation */
