/*
 * Draws the feature detector's intermediate results in green over the map: detected features,
 * detected objects, points, lines and areas held by an IntermediateResultsUpdater. On each render
 * the overlay reads the updater's lists and CRS and passes them to the static draw method. That
 * method moves every geometry from the results CRS into the projection's CRS, projects it to
 * screen space and strokes or fills it. Color, composite and stroke are saved first and restored
 * at the end.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Paint the intermediate results of the features detection on the viewer map.
 * 
 */
public final class IntermediateResultsOverlay implements I_ViewportOverlay
{
	private final static Color highlightColor = Color.GREEN;
	private IntermediateResultsUpdater updater;
	
	/**
	 * Constructor.
	 */
	public IntermediateResultsOverlay(IntermediateResultsUpdater updater)
	{
		this.updater = updater;
	}

	/**
	 * The updater's CRS is null before its first timer update and after stop, and a null CRS makes
	 * draw return without drawing.
	 */
	@Override
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition view, TreeMap<String,Object> renderAttributes)
	{
		// Only draw on views with a system area
		if (!view.hasSystemArea()) return;
		
		// Draw intermediate results
		draw(g2, view.getProjection(), updater.getCRS(), updater.getFeatureList(), updater.getObjectList(), 
				updater.getPointList(), updater.getLineList(), updater.getAreaList());
	}
	
	/**
	 * Every list must be non-null because size() is called on each; an empty list draws nothing
	 * and prints no log line. The geometries are expressed in viewCRS, the CRS of the results,
	 * which may differ from the projection's CRS.
	 */
	public static void draw(Graphics2D g2, ViewProjection projection, String viewCRS, 
								ArrayList<DetectedFeature> featureList,
								ArrayList<SpatialInformationObject> detectedObjectList,
								ArrayList<SpatialPoint> pointList,
								ArrayList<SpatialLine> lineList,
								ArrayList<SpatialArea> areaList)
	{

		// With no projection or no results CRS there is no way to place the geometry, so nothing
		// is drawn and the graphics state is left untouched.
		if (projection == null || viewCRS == null) return;
		
		Color oldColor = g2.getColor();
		Composite oldComposite = g2.getComposite();
		Stroke oldStroke = g2.getStroke();
		
		String projectionCRS = projection.getCRS();
		
		// Select paint color
		g2.setColor(highlightColor);
		// Full opacity and a 2-pixel stroke are set whatever composite and stroke earlier painting
		// left behind.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));
		g2.setStroke(new BasicStroke(2.0F)); // default size is 1
		
		if (featureList.size() > 0)
		{
			// This log line is printed on every render while the list is non-empty, not once per
			// update.
			Message.print("IntermediateResultsOverlay", "Draw feature list : " + featureList.size() + " (CRS is " + viewCRS + ")");
			SpatialInformationObject ifo;
			DetectedFeature detectedFeature;
			SpatialObject projectedObject;
			SpatialObject spatialObject;
			for (int i = 0; i < featureList.size(); i++)
			{
				detectedFeature = featureList.get(i);
				if (detectedFeature == null) continue;
				
				ifo = detectedFeature.getObject();
				spatialObject = ifo.getSpatialObject();
				// Transform and projection work on the object returned by copy(), so the transform
				// is never applied to the list entry itself.
				spatialObject = spatialObject.copy();
				spatialObject.transform(new CRSTransform(viewCRS, projectionCRS), false);
				
				// A null result from projectSpatialObject is skipped, and the remaining items are
				// still drawn.
				projectedObject = ObjectProjection.projectSpatialObject(spatialObject, null, projection);
				if (projectedObject == null) continue;
				
				g2.draw(projectedObject.getPath());
			}
		}
		
		// Detected objects go through the same copy, transform, project and stroke steps as
		// features, but they come straight from the list rather than through getObject().
		if (detectedObjectList.size() > 0)
		{
			Message.print("IntermediateResultsOverlay", "Draw object list : " + detectedObjectList.size() + " (CRS is " + viewCRS + ")");
			SpatialObject spatialObject;
			SpatialObject projectedObject;
			SpatialInformationObject ifo;
			
			for (int i = 0; i < detectedObjectList.size(); i++)
			{
				ifo = detectedObjectList.get(i);
				if (ifo == null) continue;
				spatialObject = ifo.getSpatialObject();
				spatialObject = spatialObject.copy();
				spatialObject.transform(new CRSTransform(viewCRS, projectionCRS), false);
				
				projectedObject = ObjectProjection.projectSpatialObject(spatialObject, null, projection);
				if (projectedObject == null) continue;
				
				g2.draw(projectedObject.getPath());
			}
		}
		
		if (pointList.size() > 0)
		{
			Message.print("IntermediateResultsOverlay", "Draw point list : " + pointList.size() + " (CRS is " + viewCRS + ")");
			SpatialObject projectedObject;
			SpatialPoint spatialPoint;
			SpatialPoint projectedPoint;
			
			for (int i = 0; i < pointList.size(); i++)
			{
				spatialPoint = pointList.get(i);
				if (spatialPoint == null) continue;
				
				spatialPoint = (SpatialPoint)spatialPoint.copy();
				spatialPoint.transform(new CRSTransform(viewCRS, projectionCRS), false);
				
				projectedObject = ObjectProjection.projectSpatialObject(spatialPoint, null, projection);
				if (projectedObject == null) continue;
				projectedPoint = (SpatialPoint)projectedObject;
				
				Coordinate coord = projectedPoint.getCoordinate(0);
				// Each point becomes a 2x2 filled square offset one pixel up and left. Coordinates
				// are truncated, so (10.7, 20.2) fills columns 9 to 10 and rows 19 to 20.
				g2.fillRect((int)coord.getX() - 1, (int)coord.getY() - 1, 2, 2);
			}
		}
		
		if (lineList.size() > 0)
		{
			Message.print("IntermediateResultsOverlay", "Draw line list : " + lineList.size() + " (CRS is " + viewCRS + ")");
			SpatialObject projectedObject;
			SpatialLine spatialLine;
			SpatialLine projectedLine;
			
			for (int i = 0; i < lineList.size(); i++)
			{
				spatialLine = lineList.get(i);
				if (spatialLine == null) continue;
				
				spatialLine = (SpatialLine)spatialLine.copy();
				spatialLine.transform(new CRSTransform(viewCRS, projectionCRS), false);
				
				projectedObject = ObjectProjection.projectSpatialObject(spatialLine, null, projection);
				if (projectedObject == null) continue;
				projectedLine = (SpatialLine)projectedObject;
				
				// Lines are stroked along their projected path using the 2-pixel stroke set above.
				g2.draw(projectedLine.getPath());
			}
		}
		
		if (areaList.size() > 0)
		{
			Message.print("IntermediateResultsOverlay", "Draw area list : " + areaList.size() + " (CRS is " + viewCRS + ")");
			SpatialObject projectedObject;
			SpatialArea spatialArea;
			SpatialArea projectedArea;
			
			for (int i = 0; i < areaList.size(); i++)
			{
				spatialArea = areaList.get(i);
				if (spatialArea == null) continue;
				
				spatialArea = (SpatialArea)spatialArea.copy();
				spatialArea.transform(new CRSTransform(viewCRS, projectionCRS), false);
				
				projectedObject = ObjectProjection.projectSpatialObject(spatialArea, null, projection);
				if (projectedObject == null) continue;
				projectedArea = (SpatialArea)projectedObject;
				
				// Areas are only outlined, because draw strokes just the boundary path.
				g2.draw(projectedArea.getPath());
			}
		}
		
		g2.setColor(oldColor);
		g2.setComposite(oldComposite);
		g2.setStroke(oldStroke);
	}

}
