/*
 * Draws the objects of an object list as a highlight overlay on the view. renderSelection walks
 * every raw data set, builds one render manager per data set, prepares a highlight legend for each
 * model definition, and renders each object that is not hidden, followed by its vertex and
 * direction markers. The active object is recorded during that pass and drawn last in the active
 * color, and the highlight coordinates are then drawn as focused vertex handles. The helpers share
 * the two static handle images and must leave the Graphics2D transform as they found it.
 */
package com.torvibex.orbitx.uif.selection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ListCoordinateIterator;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.SymbolStyle;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.ParametricSegment;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.resource.Resources;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Renderer for object list objects, drawn on top of the map/scene.
 * 
 */
final class ObjectListRenderer {
	
	/**
	 * Both handle images are loaded once, when the class loads; if either is null,
	 * drawVertexIterator draws a filled 5x5 square for every vertex instead.
	 */
	private static final Image grayVertexHandler = Resources.getImage("vertex_handler_gray.png");
	private static final Image darkYellowVertexHandler = Resources.getImage("vertex_handler_dark_yellow.png");
	
	/**
	 * Utility to project the specified coordinate into the specified point.
	 * This method transform the coordinate, project it into system coordinate,
	 * and if the view is 3D project it again into the 2D view coordinate system.
	 * The returned value is a 2D point either way.
	 * @param crs
	 * @param worldCoordinate
	 * @param renderView
	 * @param projectedPoint
	 * @param zModel 
	 */
	private static void projectCoordinate(String crs, Coordinate worldCoordinate, ViewDefinition renderView, Point2D.Double projectedPoint, ZModel zModel) {
		
		// Z is set on the copy returned by copy(), and worldCoordinate is only read.
		Coordinate coord = worldCoordinate.copy();
		// Without a Z model the coordinate keeps its own Z; with one, Z comes from the model
		// evaluated at the original coordinate.
		if (zModel == null) {
			coord.setZ( worldCoordinate.getZ() );
		}
		else {
			coord.setZ( zModel.getCoordinateZ(worldCoordinate) );
		}
		
		// The CRS transform runs only when both CRS names are known and differ without regard to
		// case, so "epsg:4326" against "EPSG:4326" is not transformed.
		if (crs != null && renderView.getCRS() != null && !crs.equalsIgnoreCase(renderView.getCRS())) {
			coord = CRSTransform.transformCoordinate(coord, crs, renderView.getCRS());
		}
		
		// In 3D the projection yields pixel coordinates directly; in 2D, X/Y are system
		// coordinates mapped in place through the system-to-render transform.
		if (renderView.is3D()) {
			OPoint3D point = OPoint3D.create();
			renderView.getProjection().worldCoordinateToPixel(coord, point);
			projectedPoint.x = point.getX();
			projectedPoint.y = point.getY();
		}
		else {
			projectedPoint.x = coord.getX();
			projectedPoint.y = coord.getY();
			
			AffineTransform transform = renderView.getWorkSet().getSystemToRenderTransform();
			transform.transform(projectedPoint, projectedPoint);
		}
	}
	
	/**
	 * Draws the geometry vertices.
	 * @param crs
	 * @param coordinateIterator
	 * @param g graphics
	 * @param renderView
	 * @param focused 
	 * @param zModel 
	 */
	private static void drawVertexIterator(String crs, CoordinateIterator coordinateIterator, Graphics2D g, ViewDefinition renderView, boolean focused, ZModel zModel) {
		
		// One point is reused for the whole iteration, since projectCoordinate overwrites both x
		// and y on each call.
		Point2D.Double projectedPoint = new Point2D.Double();
		
		while (coordinateIterator.hasNext()) {
			Coordinate coordinate = coordinateIterator.next();
			
			projectCoordinate(crs, coordinate, renderView, projectedPoint, zModel);
			
			// The int cast truncates toward zero, so 10.9 becomes 10 and -0.5 becomes 0.
			int cx = (int)projectedPoint.getX();
			int cy = (int)projectedPoint.getY();
			
			if (grayVertexHandler == null || darkYellowVertexHandler == null) {
				g.fillRect(cx - 2, cy - 2, 5, 5);
				continue;
			}
			
			// Handles are centred on the vertex: a handle 9 pixels wide at cx = 100 starts at x =
			// 96, because 9 / 2 is 4 in integer division.
			if (focused) {
				int iw = darkYellowVertexHandler.getWidth(null);
				int ih = darkYellowVertexHandler.getHeight(null);
				g.drawImage(darkYellowVertexHandler, cx - iw / 2, cy - ih / 2, iw, ih, null);
			}
			else {
				int iw = grayVertexHandler.getWidth(null);
				int ih = grayVertexHandler.getHeight(null);
				g.drawImage(grayVertexHandler, cx - iw / 2, cy - ih / 2, iw, ih, null);
			}
		}
	}
	
	/**
	 * Draws the object vertices.
	 * @param crs
	 * @param object
	 * @param g graphics
	 * @param renderView
	 * @param zModel 
	 */
	private static void drawObjectVertices(String crs, SpatialInformationObject object, Graphics2D g, ViewDefinition renderView, ZModel zModel) {
	
		// An object without spatial geometry gets no vertex markers.
		if (object.getSpatialObject() == null) {
			return;
		}
		
		// Object vertices always use the unfocused gray handle; the focused handle is used only
		// for the highlight coordinates.
		drawVertexIterator(crs, object.getSpatialObject().getCoordinateIterator(), g, renderView, false, zModel);
	}
	
	/**
	 * Draws the object directions.
	 * @param crs
	 * @param object
	 * @param g graphics
	 * @param renderView
	 * @param zModel 
	 */
	private static void drawObjectDirections(String crs, SpatialInformationObject object, Graphics2D g, ViewDefinition renderView, ZModel zModel) {
		
		if (object.getSpatialObject() == null) {
			return;
		}
		
		SPath path = object.getSpatialObject().getPath();
		if (path == null) {
			return;
		}
		
		// These four scratch points are reused for every segment.
		Point2D.Double point1 = new Point2D.Double();
		Point2D.Double point2 = new Point2D.Double();
		Point2D.Double middle = new Point2D.Double();
		Point2D.Double p2 = new Point2D.Double();
		
		// The transform is captured once, so each arrow's translate and rotate starts from the
		// same base.
		AffineTransform savedTransform = g.getTransform();
		
		ParametricSegmentIterator it = new ParametricSegmentIterator(path.getSegmentIterator());
		while (it.hasNext()) {
			
			ParametricSegment segment = it.next();
			
			projectCoordinate(crs, segment.getPoint0(), renderView, point1, zModel);
			projectCoordinate(crs, segment.getPoint1(), renderView, point2, zModel);
			
			// Segments whose projected endpoints are less than 15 units apart in both x and y get
			// no arrow: endpoints (0,0) and (10,14) are skipped, while (0,0) and (16,0) get one.
			if (Math.abs(point1.x - point2.x) < 15.0 && Math.abs(point1.y - point2.y) < 15.0) {
				continue;
			}
			
			// The arrow sits at parameter 0.5, and its direction comes from the projected step
			// from 0.5 to 0.51, so the angle follows the curve as projected, including in 3D.
			Coordinate coordinate = segment.getPoint(0.5);
			
			projectCoordinate(crs, coordinate, renderView, middle, zModel);
			
			int cx = (int)middle.getX();
			int cy = (int)middle.getY();
			
			Coordinate p2coord = segment.getPoint(0.51);  
			projectCoordinate(crs, p2coord, renderView, p2, zModel);
						
			double dx = p2.getX() - middle.getX();
			double dy = p2.getY() - middle.getY();
			double angle = Math.atan2(dy, dx);
			
			// Resetting before each translate keeps the translations and rotations from
			// compounding across arrows.
			g.setTransform(savedTransform);
			
			g.translate(cx, cy);
			g.rotate(angle);
			
			// Two lines from the tip at (5,0) back to (-4,±3) form an arrowhead along +x, which
			// the rotation turns along the segment.
			g.drawLine(5, 0, -4, -3);
			g.drawLine(5, 0, -4, +3);
		}
		
		// Restoring after the loop undoes the last arrow's translate and rotate.
		g.setTransform(savedTransform);
	}
	
	/**
	 * Draws the object markers (vertices and directions).
	 * The object is first transformed into view coordinates and the markers
	 * are drawn with the device transform of the view.
	 * @param transform
	 * @param objectList
	 * @param object
	 * @param g
	 * @param objectColor
	 * @param renderView
	 * @param zModel 
	 */
	private static void drawObjectMarkers(CoordinateTransform transform, ObjectList objectList, SpatialInformationObject object, Graphics2D g, Color objectColor, ViewDefinition renderView, ZModel zModel) {
		
		// When neither markers nor directions are requested, the object is not transformed at all.
		if (objectList.isShowVertices() == false && objectList.isShowDirections() == false) {
			return;
		}
		
		// The object is converted into the view's CRS, and the view CRS is passed on as its crs,
		// so the CRS test in projectCoordinate finds nothing to transform.
		SpatialInformationObject objectVS = ViewTransform.dataSetToViewObject(object, transform, null);
		
		AffineTransform savedTransform = g.getTransform();
		
		// Points produced by projectCoordinate are drawn through the view's device transform, not
		// through the legend's rendering transform.
		g.setTransform(renderView.getDeviceTransform());
		
		// Markers use a darker shade of the given color, and the arrow lines use a 0.5 stroke.
		g.setColor(objectColor.darker());
		g.setStroke(new BasicStroke(0.5f));
			
		if (objectList.isShowVertices()) {
			drawObjectVertices(renderView.getCRS(), objectVS, g, renderView, zModel);
		}
		
		if (objectList.isShowDirections()) {
			drawObjectDirections(renderView.getCRS(), objectVS, g, renderView, zModel);
		}
		
		g.setTransform(savedTransform);
	}
	
	/**
	 * Returns the Z model in effect in the specified data set, considering
	 * the current layer list setup. If the view is 2D, null is returned.
	 * @param dataSet
	 * @param layerList
	 * @param renderView
	 * @return Z model or null if none's available.
	 */
	private static ZModel findLayerZModel(DataSet dataSet, LayerList layerList, ViewDefinition renderView) {
		
		// Null inputs and 2D views have no Z model. In 3D, the first layer whose data set name
		// matches supplies the Z model, and later matching layers are ignored.
		if (dataSet == null || layerList == null) {
			return null;
		}
		
		if (renderView.is2D()) {
			return null;
		}
		
		for (int i = 0; i < layerList.size(); i ++) {
			Layer layer = layerList.get(i);
			String layerName = layer.getDataSetName();
			if (dataSet.getDataSetName().equals(layerName)) {
				return layer.getZModel();
			}
		}
		return null;
	}
	
	/**
	 * Returns true if the specified object has a non-zero Z component.
	 * If the object has all it's coordinates with Z=0, false is returned.
	 * @param object
	 * @return true or false
	 * @throws Exception
	 */
	private static boolean hasVaryingZ(SpatialInformationObject object) throws Exception {
		
		if (object == null) {
			return false;
		}
		
		if (object.getSpatialObject() == null) {
			return false;
		}
		
		// An object lacking a Z component or valid bounds counts as flat.
		if (object.getSpatialObject().getCoordinateModel().hasComponentZ() == false) {
			return false;
		}
		
		SpatialBounds bounds = object.getSpatialObjectBounds();
		if (bounds.isValid() == false) {
			return false;
		}
		
		// The comparison is exact, so any other Z range counts as "varying", including a constant
		// Z of 3 (min = max = 3). Only bounds of exactly [0,0] return false.
		if (bounds.getMinZ() == 0.0 && bounds.getMaxZ() == 0.0) {
			return false;			
		}
		
		return true;
	}
	
	/**
	 * Renders a full list of objects.
	 * @param objectList
	 * @param g graphics
	 * @param renderView
	 * @param zModel Z model to use, or null if not used in the view.
	 * @throws Exception
	 */
	static void renderSelection(ObjectList objectList, Graphics2D g, ViewDefinition renderView, ZModel zModel) throws Exception {
		
		ObjectReference[] throwAwayObjects = new ObjectReference[0];
		
		// Function manager is needed to know which objects are hidden.
		ObjectReference[] hiddenObjects = objectList.getViewportComponent().getFunctionManager().getHiddenObjects();
		
		// The viewport's layer list is used only to look up Z models per data set, not to render
		// layers.
		LayerList renderLayerList = objectList.getViewportComponent().getViewport().getLayerList();
		
		// The copied view carries the graphics transform on entry as its device transform, so
		// markers and highlights use the same device mapping.
		ViewDefinition clippedRenderView = renderView.copy();
		clippedRenderView.setDeviceTransform( g.getTransform());
		
			AffineTransform savedTransform = g.getTransform();
			
			// Pixel-projected rendering draws through the device transform; otherwise the legends
			// draw in system coordinates through the system-to-device transform.
			if (RenderObject.hasObjectPixelProjection(clippedRenderView)) {
				g.setTransform(clippedRenderView.getDeviceTransform());
			}
			else {
				g.setTransform(clippedRenderView.getWorkSet().getSystemToDeviceTransform());
			}
			
			// The active object is read once and matched below by reference identity.
			ObjectWrapper ao = objectList.getActiveObject();
			
			RenderManager activeRenderManager = null;
			LegendSetup activeLegend = null;
			CoordinateTransform activeCoordinateTransform = null;
			
			DataSet[] dataSets = objectList.getRawDataSets();
			for (int k = 0; k < dataSets.length; k ++) {
				DataSet dataSet = dataSets[k];
				Legend legend = dataSet.getLegend();
				
				// A data set is treated as a point cloud only if it is an I_DataSet that
				// ResourceUtils recognises as one.
				boolean isPointCloud = dataSet instanceof I_DataSet && ResourceUtils.isPointCloudDataSet((I_DataSet) dataSet);
	
				// Each data set gets its own manager with an empty layer list. Its color property
				// starts as the object color and is overwritten with the active color only before
				// the active object is drawn.
				RenderManager renderManager = RenderManager.createForLayerList(
						StandardGroup.create(dataSet), 
						new LayerList(), 
						clippedRenderView, 
						null);
				renderManager.setCustomProperty( "SS_RB_V", Boolean.TRUE);
				renderManager.setCustomProperty( "SS_RB_C", objectList.getObjectColor());
					
				// This data-set-to-view transform serves both the legend rendering and the
				// markers, and is kept for the active object.
				CoordinateTransform ct = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), clippedRenderView.getCRS());
				renderManager.setCurrentCoordinateTransform(ct);
				
				// A non-null zModel argument overrides the Z model found on the layer.
				ZModel ztm = findLayerZModel(dataSet, renderLayerList, clippedRenderView);
				if (zModel != null) {
					ztm = zModel;
				}
				
				ModelDefinition[] modelDefinitions;
				
				modelDefinitions = objectList.getModelDefinitions(dataSet);
				
				for (int i = 0; i < modelDefinitions.length; i ++) {
					
					ModelDefinition modelDefinition = modelDefinitions[i];
					
					LegendSetup legendSetup;
					
					// With no legend, or no setup for this model id, a default legend is built
					// from the description and the model definition.
					if (legend == null) {
						legendSetup = LegendFactory.createDefaultModelLegend(
								dataSet.getDataSetDescription(), 
								modelDefinition);
					}
					else {
						legendSetup = legend.getForModel(modelDefinition.getId());
					}
					
					if (legendSetup == null) {
						legendSetup = LegendFactory.createDefaultModelLegend(
								dataSet.getDataSetDescription(), 
								modelDefinition);
					}
					
					// The legend is prepared for the manager first; a highlight modifier set is
					// then built, extended for point clouds and prepared.
					legendSetup.prepareForRendering(renderManager);
					
					ModifierSet legendModifierSet = legendSetup.createHighlightModifierSet(
							objectList.getObjectColor(), 
							objectList.getObjectLineWidth());
	
					// Point cloud points are drawn as full squares 2 mm in size, unscaled.
					if (isPointCloud) {
						legendModifierSet.add( 
								Modifier.create( SymbolStyle._NAME.addPrefix("Symbol."), "square_full"));
	
						legendModifierSet.add( 
								Modifier.createTyped( SymbolStyle._SIZE.addPrefix("Symbol."), 2.0, "UNSCALED", "MM"));
					}
					
					legendSetup.prepareForModifierSet(legendModifierSet, renderManager);
					
					SpatialInformationObject[] objects = objectList.getObjects(dataSet, modelDefinition);
					
					// The objects are copied into a temporary model inside a non-editable memory
					// data set, which is used only to build the dynamic range map for this model's
					// objects.
					Model model = Model.create(modelDefinition);
					for (SpatialInformationObject object : objects) {
						model.addObject(object, true);
					}
					
					MemoryDataSet memoryDataSet = new MemoryDataSet(
							dataSet.getDataSetDescription(), 
							DataSetPermissions.NO_EDITING, 
							new Model[]{ model }, 
							legend, 
							null, 
							null, 
							null);
					
					renderManager.setDynamicRangeMap(new DynamicRangeMap(legendSetup, memoryDataSet));
					
					for (int j = 0; j < objects.length; j ++) {
						
						SpatialInformationObject object = objects[j];
						
						// Hidden objects are found by data set name, model id and object id.
						ObjectReference or = new ObjectReference(dataSet.getDataSetName(), modelDefinition.getId(), object.getObjectId());
						if (ObjectReference.indexOf(hiddenObjects, or) >= 0) {
							
							// Skip hidden objects
							continue;
						}
						
						ZModel finalZModel = ztm;							
						// An object carrying non-zero Z keeps its own heights, so no Z model
						// applies to it.
						if (hasVaryingZ(object)) {
							
							// If object has definite (User Defined) Z, override any Z model
							finalZModel = null;
						}
	
						// Because the hidden check comes first, a hidden active object leaves
						// activeLegend null and is not drawn. If several entries match, the last
						// one wins.
						if (ao != null && ao.getObject() == object) {
							
							// Render active object after all others
							activeRenderManager = renderManager;
							activeLegend = legendSetup;
							activeCoordinateTransform = ct;
						}
						else {
							
							// Render regular objects
	
							legendSetup.renderZ(
									renderManager, 
									dataSet, 
									modelDefinition, 
									object, 
									finalZModel, 
									new ViewGraphics(g));
							
							drawObjectMarkers(
									ct,
									objectList,
									object, 
									g, 
									objectList.getObjectColor(), 
									clippedRenderView, 
									finalZModel);
						}
					}
				}
			}
			
			// Draw the active object
			
			if (ao != null && activeLegend != null) {
				
				// The active object gets a fresh highlight modifier set in the active color,
				// prepared on the render manager recorded for its data set.
				ModifierSet legendModifierSet = activeLegend.createHighlightModifierSet(
						objectList.getActiveObjectColor(),
						objectList.getObjectLineWidth());
				
				activeLegend.prepareForModifierSet(
						legendModifierSet, 
						activeRenderManager);
				
				activeRenderManager.setCustomProperty("SS_RB_C", objectList.getActiveObjectColor());
				
				// The Z model is looked up again from the active object's data set, with the same
				// override rules as in the main loop.
				ZModel finalZModel = findLayerZModel(ao.getDataSet(), renderLayerList, clippedRenderView);
				if (zModel != null) {
					finalZModel = zModel;
				}
				
				ao.getDataSet();
				if (hasVaryingZ(ao.getObject())) {
					
					// If object has definite (User Defined) Z, override any Z model
					finalZModel = null;
				}
				
				activeLegend.renderZ(
						activeRenderManager, 
						ao.getDataSet(), 
						ao.getModelDefinition(), 
						ao.getObject(), 
						finalZModel, 
						new ViewGraphics(g));
				
				drawObjectMarkers(
						activeCoordinateTransform,
						objectList,
						ao.getObject(), 
						g, 
						objectList.getActiveObjectColor(), 
						clippedRenderView, 
						finalZModel);
			}
			
			// The highlight coordinates are drawn as focused handles, or as fallback squares in a
			// brighter active color. With no active object and no zModel argument, they keep their
			// own Z.
			Coordinate[] highlightedCoords = objectList.getHighlightCoordinates();
			if (highlightedCoords != null) {

				ZModel finalZModel = null;
				
				if (ao != null) {
					finalZModel = findLayerZModel(ao.getDataSet(), renderLayerList, clippedRenderView);
				}
				if (zModel != null) {
					finalZModel = zModel;
				}
				
				if (ao != null) {
					ao.getDataSet();
					if (hasVaryingZ(ao.getObject())) {
						
						// If object has definite (User Defined) Z, override any Z model
						finalZModel = null;
					}
				}
				
				Color highlightColor = objectList.getActiveObjectColor().brighter();
				
				AffineTransform highlightSavedTransform = g.getTransform();
				g.setTransform(clippedRenderView.getDeviceTransform());
				g.setColor(highlightColor);
				
				// The iterator spans the whole array, from index 0 to its length.
				CoordinateIterator coordinateIterator = new ListCoordinateIterator(highlightedCoords, 0, highlightedCoords.length);
				
				drawVertexIterator(clippedRenderView.getCRS(), coordinateIterator, g, clippedRenderView, true, finalZModel);
				
				g.setTransform(highlightSavedTransform);
			}
			
			// The caller's transform is restored after all drawing.
			g.setTransform(savedTransform);
	}
	
	/**
	 * Only static methods are provided, so the class cannot be instantiated.
	 */
	private ObjectListRenderer() {}
}
