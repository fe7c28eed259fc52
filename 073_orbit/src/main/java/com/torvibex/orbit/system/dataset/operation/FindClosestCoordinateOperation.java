/*
 * Finds the coordinate nearest a center point across one or several data sets, within a square XY
 * window and, optionally, a Z tolerance. findClosest takes one data set directly, while
 * runOperation looks data sets up by name in a group. Both reset the working fields bounds,
 * center2D, closest and closestDistanceSquared, then call searchDataSet. searchDataSet walks every
 * model block and passes each candidate point to considerCandidate, which keeps the running best.
 * The seven settings are read and written through getPropertyValue and setPropertyValue, so an
 * I_DataObjectInitializer can also build the operation. Because the working fields live on the
 * instance, two searches must not run on one object at the same time.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public final class FindClosestCoordinateOperation
		implements DataSetOperation
{

	/**
	 * searchDataSet compares mode against these values. MODE_COORDINATES tests every vertex of an
	 * object, and MODE_LINES tests only the point on the object's path nearest the center. Any
	 * other value considers no candidate, so the result holds null.
	 */
	public static final int MODE_COORDINATES = 0;
	public static final int MODE_LINES = 1;

	private static final DataPropertyDefinition dataSetNamesProperty =
		new DataPropertyDefinition("DataSetNames", "d", "9", true);
	
	private static final DataPropertyDefinition coordinateProperty =
		new DataPropertyDefinition("Coordinate", "c", Coordinate.class.getName(), false);
	
	private static final DataPropertyDefinition ignoreProperty =
		new DataPropertyDefinition("Ignore", "i", Coordinate.class.getName(), false);
	
	private static final DataPropertyDefinition maximumDistanceXYProperty =
		new DataPropertyDefinition("MaximumDistanceXY", "mxy", "7", false);

	private static final DataPropertyDefinition search3DProperty =
		new DataPropertyDefinition("Search3D", "z", "1", false);

	private static final DataPropertyDefinition maximumDistanceZProperty =
		new DataPropertyDefinition("MaximumDistanceZ", "mz", "7", false);

	private static final DataPropertyDefinition modeProperty =
		new DataPropertyDefinition("Mode", "sm", "4", false);

	/**
	 * getPropertyDefinitions reports properties in this array's order. The get and set methods
	 * match entries by reference, not by name.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			dataSetNamesProperty,
			coordinateProperty,
			ignoreProperty,
			maximumDistanceXYProperty,
			search3DProperty,
			maximumDistanceZProperty,
			modeProperty,
		};

	private String[] dataSetNames;
	private Coordinate center;
	private Coordinate ignore;
	private double maximumDistanceXY;
	private boolean search3D;
	private double maximumDistanceZ;
	private int mode;

	/**
	 * Working fields, rebuilt at the start of every findClosest or runOperation call and read by
	 * searchDataSet and considerCandidate during that call.
	 */
	private OPoint2D center2D;
	private SpatialBounds bounds;
	private Coordinate closest;
	/**
	 * Meaningful only while closest is non-null. The reset to 0 has no effect on the outcome,
	 * because the first candidate is always taken through the closest == null test.
	 */
	private double closestDistanceSquared;

	public FindClosestCoordinateOperation(
		String[] dataSetNames, Coordinate center,
		Coordinate ignore, double maximumDistanceXY,
		boolean search3D, double maximumDistanceZ,
		int mode)
	{
		this.dataSetNames = dataSetNames;
		this.center = center;
		this.ignore = ignore;
		this.maximumDistanceXY = maximumDistanceXY;
		this.search3D = search3D;
		this.maximumDistanceZ = maximumDistanceZ;
		this.mode = mode;
	}

	/**
	 * Fields keep their Java defaults until the initializer sets them. center must be set before a
	 * search, since both search methods read it at once.
	 */
	public FindClosestCoordinateOperation(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	/**
	 * Maps each definition to its field by identity. A definition not in propertyDefinitions, even
	 * one with an equal name, raises PropertyNotFoundException.
	 */
	public final void getPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		if (definition == dataSetNamesProperty)
		{
			setter.setStrings(this.dataSetNames);
		}
		else if (definition == coordinateProperty)
		{
			setter.setObject(this.center);
		}
		else if (definition == ignoreProperty)
		{
			setter.setObject(this.ignore);
		}
		else if (definition == maximumDistanceXYProperty)
		{
			setter.setDouble(this.maximumDistanceXY);
		}
		else if (definition == search3DProperty)
		{
			setter.setBoolean(this.search3D);
		}
		else if (definition == maximumDistanceZProperty)
		{
			setter.setDouble(this.maximumDistanceZ);
		}
		else if (definition == modeProperty)
		{
			setter.setInt(this.mode);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	/**
	 * Mirror of getPropertyValue. For both coordinate properties the casts need the getter to
	 * yield a Coordinate or null, otherwise a ClassCastException escapes.
	 */
	public final void setPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == dataSetNamesProperty)
		{
			this.dataSetNames = getter.getStrings();
		}
		else if (definition == coordinateProperty)
		{
			this.center = (Coordinate) getter.getObject();
		}
		else if (definition == ignoreProperty)
		{
			this.ignore = (Coordinate) getter.getObject();
		}
		else if (definition == maximumDistanceXYProperty)
		{
			this.maximumDistanceXY = getter.getDouble();
		}
		else if (definition == search3DProperty)
		{
			this.search3D = getter.getBoolean();
		}
		else if (definition == maximumDistanceZProperty)
		{
			this.maximumDistanceZ = getter.getDouble();
		}
		else if (definition == modeProperty)
		{
			this.mode = getter.getInt();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final String[] getDataSetNames()
	{
		return dataSetNames;
	}

	/**
	 * A candidate replaces closest only if it passes, in order, the null check, the square bounds
	 * test, the ignore test and, in 3D, the Z tolerance. Distances stay squared, so no square root
	 * is taken. The bounds are a square, so a corner point can lie beyond maximumDistanceXY. With
	 * center (10,10) and maximum 5, the point (14,14) is inside and kept at squared distance 32,
	 * about 5.66 away. The comparison is strict, so on a tie the earlier candidate stays.
	 */
	private void considerCandidate(Coordinate candidate)
	{
		if (candidate == null)
		{
			return;
		}

		if (!this.bounds.contains2D(candidate))
		{
			return;
		}

		// The ignore comparison follows search3D. In 2D any candidate with ignore's X and Y is
		// skipped, whatever its Z.
		if (this.ignore != null)
		{
			if (this.search3D)
			{
				if (candidate.isEqual3D(this.ignore))
				{
					return;
				}
			}
			else
			{
				if (candidate.isEqual2D(this.ignore))
				{
					return;
				}
			}
		}

		double dx = candidate.getX() - this.center.getX();
		double dy = candidate.getY() - this.center.getY();
		double distanceSquared = (dx * dx) + (dy * dy);

		if (this.search3D)
		{
			double dz = candidate.getZ() - this.center.getZ();
			// A Z gap exactly equal to maximumDistanceZ is still accepted. Z then adds to the
			// score, so dx 3, dy 0, dz 4 gives a squared distance of 25.
			if (Math.abs(dz) > this.maximumDistanceZ)
			{
				return;
			}
			distanceSquared += (dz * dz);
		}

		if ((this.closest == null) || (distanceSquared < this.closestDistanceSquared))
		{
			this.closest = candidate;
			this.closestDistanceSquared = distanceSquared;
		}
	}

	/**
	 * Loops over every model of the data set, reading it block by block through an iterator built
	 * for view. Objects whose stored bounds miss the search square are skipped before their
	 * geometry is loaded.
	 */
	private void searchDataSet(DataSet dataSet, ViewDefinition view) throws Exception
	{
		ModelDefinition[] definitions = dataSet.getModelDefinitions();
		for (ModelDefinition definition : definitions)
		{
			ModelIterator it = dataSet.getModel(
				definition.getId(), view, true, false, null);
			try
			{
				Model block;
				while ((block = it.nextBlock()) != null)
				{
					int count = block.getObjectCount();
					for (int i = 0; i < count; i++)
					{
						SpatialInformationObject information = block.getObject(i);
						// Cheap rejection on the object's bounds. considerCandidate still tests
						// each point against the same square.
						if (information.getSpatialObjectBounds().hasOverlap2D(this.bounds))
						{
							SpatialObject object = information.getSpatialObject();
							if (object != null)
							{
								if (mode == MODE_COORDINATES)
								{
									CoordinateIterator ci = object.getCoordinateIterator();
									while (ci.hasNext())
									{
										considerCandidate(ci.next());
									}
								}
								else if (mode == MODE_LINES)
								{
									SPath path = object.getPath();
									if (path != null)
									{
										// Projects the 2D center onto the path. The returned point
										// goes through the same filters as a vertex, and a null
										// return is dropped in considerCandidate.
										considerCandidate(
											Lines.getPointProjectionOnPath(this.center2D, path));
									}
								}
							}
						}
					}
				}
			}
			catch (Exception exception)
			{
				// A failure inside one model is logged and the loop moves to the next model,
				// keeping any closest already found.
				Message.printError("FindClosestCoordinateOperation", exception,
					"Error while checking model");
			}
			// Reached on both the normal and the failing path, because the catch swallows the
			// exception, so each model's iterator is closed before the next opens.
			it.close();
		}
	}

	/**
	 * Searches the one data set passed in and ignores dataSetNames. For example, center (100,50)
	 * with maximumDistanceXY 10 gives the square from (90,40) to (110,60).
	 */
	public final FindClosestCoordinateResult findClosest(DataSet dataSet) throws Exception
	{
		this.bounds = SpatialBounds.fromXY(
			this.center.getX() - this.maximumDistanceXY,
			this.center.getY() - this.maximumDistanceXY,
			this.center.getX() + this.maximumDistanceXY,
			this.center.getY() + this.maximumDistanceXY);
		ViewDefinition view = ViewDefinition.createForBounds(this.bounds, null);
		this.center2D = OPoint2D.fromCoordinate(this.center, false);
		this.closest = null;
		this.closestDistanceSquared = 0;

		searchDataSet(dataSet, view);

		return new FindClosestCoordinateResult(this.closest);
	}

	/**
	 * Same setup as findClosest, then every named data set is searched in array order against one
	 * shared best. The result is the nearest point across all of them, and an earlier data set
	 * wins a tie.
	 */
	public final DataSetOperationResult runOperation(DataSetGroup group) throws Exception
	{
		this.bounds = SpatialBounds.fromXY(
			this.center.getX() - this.maximumDistanceXY,
			this.center.getY() - this.maximumDistanceXY,
			this.center.getX() + this.maximumDistanceXY,
			this.center.getY() + this.maximumDistanceXY);
		ViewDefinition view = ViewDefinition.createForBounds(this.bounds, null);
		this.center2D = OPoint2D.fromCoordinate(this.center, false);
		this.closest = null;
		this.closestDistanceSquared = 0;

		// dataSetNames must be non-null here. An empty array yields a result holding null.
		for (int i = 0; i < dataSetNames.length; i++)
		{
			DataSet dataSet = group.getDataSet(dataSetNames[i]);
			searchDataSet(dataSet, view);
		}

		return new FindClosestCoordinateResult(this.closest);
	}

}
