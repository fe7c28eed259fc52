package com.torvibex.app.ext.mapping.util.pointcloud;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;

/**
 * Estimate the ground height below the given point.<br>
 * The result is obtained by finding the minimum <code>Z</code> coordinate of
 * all points found in the <code>point cloud</code> within a given distance.<br>
 * <br>
 */
public final class GroundHeight
{
	private GroundHeight()
	{}
	
	/**
	 * Get the ground height at given point.<br>
	 * The rectangle will have a size of twice the given distance.<br>
	 * <br>
	 * @param dataSet
	 * 		Point cloud dataset.
	 * @param crs
	 * 		Coordinate reference system in which the position is defined.
	 * @param x
	 * 		Position X coordinate.
	 * @param y
	 * 		Position Y coordinate.
	 * @param distance
	 * 		Distance in which ground height is searched.
	 * @return
	 * 		Ground height or <code>null</code> if no height could be found.
	 * @throws Exception
	 * 		Exception if an error occurred.
	 */
	public static Double calculateGroundHeight(I_DataSet dataSet,
			String crs, double x, double y, double distance) throws Exception
	{
		Double height = null;
		
		ViewDefinition view2D;
		// The last argument is 100 divided by twice the distance, so the 100-pixel view spans the
		// whole search rectangle; a distance of 5 gives 10.
		view2D = new ViewDefinition(100, 100, 0, 100. / (distance * 2.));
		view2D.setPointSystemArea(x, y, 1., 0.);
		view2D.setCRS(crs);
		Message.print("GroundHeight", "Finding ground height, view2D is " + view2D);
		
		double zMinimum = 0.;
		// The flag lets the first point found set the minimum, so the initial 0 is never returned
		// as a height.
		boolean hasZ = false;
		long POINTCOUNT = 0;
		
		for (ModelDefinition modelDefinition : dataSet.getModelDefinitions())
		{
			ModelIterator modelIterator;
			modelIterator = dataSet.getModel(modelDefinition.getId(), null,
					new ViewRestriction(view2D), null, true, false, null);
			
			if (modelIterator != null)
			{
				Model model;
				while ((model = modelIterator.nextBlock()) != null)
				{
					for (int i = 0; i < model.getObjectCount(); i++)
					{
						SpatialPoint point;
						// Every object in a block is cast to a point, so any other spatial type
						// throws here.
						point = (SpatialPoint) model.getObject(i).getSpatialObject();
						Coordinate coordinate;
						coordinate = point.getCoordinate(0);
						++POINTCOUNT;
						if (!hasZ || coordinate.getZ() < zMinimum)
						{
							zMinimum = coordinate.getZ();
							hasZ = true;
						}
					}
				}
				// Each iterator is closed once all its blocks have been read.
				modelIterator.close();
			}
		}
		
		Message.print("GroundHeight", "Found " + POINTCOUNT + " points");
		if (hasZ)
			Message.print("GroundHeight", "Minimum Z is " + zMinimum);
		// Null is returned when no model gave any point.
		if (hasZ)
			height = Double.valueOf(zMinimum);
		
		return height;
	}
}
