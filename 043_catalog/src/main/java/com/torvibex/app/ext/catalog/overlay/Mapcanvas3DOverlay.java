/*
 * Draws the catalog's overlay objects over the 3D viewer and turns clicks in that viewer into
 * table selections kept by the ControlCenter. The constructor registers this instance as an
 * overlay on the 3D viewer component and builds a point-placing function that reports clicks back
 * to pointPlaced. Each render first clears every object's pixel outline, then redraws it;
 * drawOverlayObject stores a fresh outline with setPixelOverlay. pointPlaced later hit-tests
 * clicks against those outlines with insideArea, so what can be clicked always reflects the most
 * recent render.
 */
package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.mapping.model.ObjectTrajectoryList;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

public final class Mapcanvas3DOverlay implements I_ViewportOverlay, PlacePointFunction3DListener
{
	private ControlCenter controlCenter;
	/**
	 * Built in the constructor and used as the identity checked by stopSelecting and
	 * isThisFunctionActivated.
	 */
	private PlacePointFunction3D placePointFunction;

	public Mapcanvas3DOverlay(ControlCenter controlCenter)
	{
		this.controlCenter = controlCenter;

        // Initialize action
        ViewerComponent viewerComponent3d = controlCenter.getDesktop().getViewerComponent3D();
        // Registering with the 3D viewer component is what gets renderViewportOverlay called for
        // that viewer.
        viewerComponent3d.addOverlay(this);
        Viewer viewer3d = viewerComponent3d.getViewer();
        // The new function joins the same function group as the viewer's default function.
        ViewportFunctionGroup functionGroup = viewer3d.getDefaultFunction().getGroup();
        // Passing this as listener routes placed points to pointPlaced and finishedPointPlacement.
        placePointFunction = new PlacePointFunction3D(viewer3d, functionGroup, this);
        placePointFunction.setDisplayName(Settings.getLanguage("catalog.select.resources.display_name","Select Resources"));
        placePointFunction.setActiveCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public final void startSelecting()
	{
		placePointFunction.doStart();
	}

	/**
	 * Only switches away when the place-point function is the active one; any other active
	 * function is left untouched.
	 */
	public final void stopSelecting()
	{
		// Switch to the pan function
        ViewportFunctionManager functionManager = controlCenter.getDesktop().getViewportFunctionManager();
        
        if(functionManager.isActiveFunction(placePointFunction))
		{	
			// findFunction looks the function up by class, and the result is cast to the pan type
			// before it is activated.
			PanFunction3D panFunction3d = (PanFunction3D)functionManager.findFunction(PanFunction3D.class);
			functionManager.setActiveFunction(panFunction3d);
		}
	}

	public final boolean isThisFunctionActivated()
	{
        // Check function
        ViewportFunctionManager functionManager = controlCenter.getDesktop().getViewportFunctionManager();

        // True only while the place-point function is the manager's active function.
        if(functionManager.isActiveFunction(placePointFunction))
		{	return true;
		}
		else
		{	return false;
		}
	}

	/**
	 * Filters the ControlCenter's current overlay objects down to those matching the given mapping
	 * runs; the matching itself is done by MapcanvasOverlayUtil.
	 */
	public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunData(ArrayList<MappingRunData> list)
	{
		// Return value
		ArrayList<MapOverlayObject> rval
          = MapcanvasOverlayUtil.getOverlayObjectsWithMappingRunData(controlCenter.getOverlayObjects(),list);
		return rval;
	}

	public final ArrayList<MapOverlayObject> getOverlayObjectsWithMappingRunGroupData(ArrayList<MappingRunGroupData> list)
	{
		// Return value
		ArrayList<MapOverlayObject> rval
          = MapcanvasOverlayUtil.getOverlayObjectsWithMappingRunGroupData(controlCenter.getOverlayObjects(),list);
		return rval;
	}

	public final ArrayList<MapOverlayObject> getOverlayObjectsWithResourceData(ArrayList<ResourceData> list)
	{
		// Return value
		ArrayList<MapOverlayObject> rval
          = MapcanvasOverlayUtil.getOverlayObjectsWithResourceData(controlCenter.getOverlayObjects(),list);
		return rval;
	}

	// Methods in I_ViewportOverlay Interface
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition,
      TreeMap<String, Object> renderingHints)
	{
		// Every drawing step projects into the view, so nothing is drawn without a system area or
		// a CRS.
		if(!viewDefinition.hasSystemArea())
        {   return;
        }

        if(viewDefinition.getCRS() == null)
        {   return;
        }

        // Returning here also skips clearing pixel outlines, so the outlines from the last drawn
        // frame stay in place.
        if(controlCenter.showNoneResources())
        {
        	return;
        }

        ArrayList<MapOverlayObject> resArr = controlCenter.getOverlayObjects();

        if(resArr.size() == 0)
        {
        	return;
        }

        ViewDefinition active = viewDefinition;
        Graphics2D g2d = g2;
        
        // drawOverlayObject changes composite and stroke on the shared Graphics2D, so both are
        // saved here and restored after all objects are drawn.
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();

        // In selected-only mode the first loop still clears every outline but draws nothing, so
        // unselected objects cannot be hit by a click.
        boolean showOnlySelected = controlCenter.showSelectedResources();

        ArrayList<MapOverlayObject> overlayObjects = controlCenter.getOverlayObjects();
        
        for(int i=0; i<overlayObjects.size(); i++)
        {
        	MapOverlayObject ovObj = overlayObjects.get(i);
        	// Clearing before drawing matters because drawOverlayObject can return early without
        	// registering a new outline; such an object then cannot be hit.
        	ovObj.clearPixelOverlay();
        	
        	// Selected objects are drawn afterwards, on top
        	if(!showOnlySelected && !controlCenter.isSelectedOverlayObject(ovObj))
        	{
        		Mapcanvas3DOverlay.drawOverlayObject(g2d,active,controlCenter,ovObj,false);
        	}
        }

        // A null selection list means there is nothing to draw on top.
        ArrayList<MapOverlayObject> selections = controlCenter.getSelectedOverlayObjects();

        if(selections != null)
        {
            for(int i=0; i<selections.size(); i++)
            {
            	MapOverlayObject ovObj = selections.get(i);
        		// Selected objects are drawn last with selected=true, so their colour and outline
        		// come out on top of the rest.
        		ovObj.clearPixelOverlay();
        		Mapcanvas3DOverlay.drawOverlayObject(g2d,active,controlCenter,ovObj,true);
            }
        }

        // Restored only on this path; the early returns above never changed the graphics state.
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);

        return;
	}

	public final void finishedPointPlacement(PlacePointFunction3D function)
	{}

	/**
	 * Handles one click from the place-point function by replacing or toggling the table selection
	 * based on which outlines contain the click.
	 */
	public final void pointPlaced(PlacePointFunction3D function, OPoint3D point)
	{
		// Ignore clicks while busy
		if(controlCenter.busyWithProcessOrAction())
		{	return;
		}

		// Get view projection
		ViewerComponent viewerComponent3d = controlCenter.getDesktop().getViewerComponent3D();
		// The clicked world point goes through the current 3D projection to x/y pixel values, the
		// form insideArea is given here.
		ViewDefinition viewDefinition3d = viewerComponent3d.getViewDefinition();
		ViewProjection viewProjection = viewDefinition3d.getProjection();
		OPoint3D localPoint = MapcanvasOverlayUtil.getPixelCoordinate(viewProjection, point);
		Point2D.Double pixelPoint = new Point2D.Double(localPoint.getX(), localPoint.getY());

		ArrayList<MapOverlayObject> clickedObjects = new ArrayList<MapOverlayObject>();

		ArrayList<MapOverlayObject> overlayObjects = controlCenter.getOverlayObjects();

		// Every object whose outline contains the point is collected, so overlapping objects are
		// all hit by one click.
		for(int i=0; i<overlayObjects.size(); i++)
		{
			MapOverlayObject ovObj = overlayObjects.get(i);
			if(ovObj.insideArea(pixelPoint))
			{
				Message.print("Mapcanvas3DOverlay", "Overlay object is clicked");
				clickedObjects.add(ovObj);
			}
		}

		boolean ctrlDown = controlCenter.getDesktop().getKeyboardManager().getCtrlStatus();

		Message.print("Mapcanvas3DOverlay", "Overlay objects : " + clickedObjects.size() + " (ctrl : " + ctrlDown + ")");

		// A plain click replaces the selection with the hit objects; clicking where nothing is hit
		// clears the selection.
		if(!ctrlDown)
		{
			if(clickedObjects.size() > 0)
			{
				// Do select (and scroll) those items/objects
				controlCenter.selectRowsInTable(clickedObjects, true);
			}
			else
			{
				controlCenter.selectRowsInTable(null, false);
			}
		}
		else
		{
			// With ctrl held, each hit object is toggled in a copy of the current selection.
			ArrayList<MapOverlayObject> selectedObjs = controlCenter.getSelectedOverlayObjects();

			ArrayList<MapOverlayObject> selectArray = new ArrayList<MapOverlayObject>();

			if(selectedObjs != null)
			{
				for(int i=0; i<selectedObjs.size(); i++)
				{
					selectArray.add(selectedObjs.get(i));
				}
			}

			// Remove / add objects
			for(int i=0; i<clickedObjects.size(); i++)
			{
				MapOverlayObject ovObj = clickedObjects.get(i);
				if(selectedObjs != null)
				{
					// With an empty current selection every hit object is simply added.
					if(selectedObjs.size() == 0)
					{
						selectArray.add(ovObj);
					}
					else
					{
						boolean alreadySelected = false;
						for(int j=0; j<selectedObjs.size(); j++)
						{
							MapOverlayObject selectedObj = selectedObjs.get(j);
							// Objects are matched by getNumber. Example: selection {A#1, B#2} and
							// a click hitting B#2 and C#3 gives {A#1, C#3}.
							if(ovObj.getNumber() == selectedObj.getNumber())
							{
								// Removes the instance held in the selection list, which is the
								// one the copy contains.
								selectArray.remove(selectedObj);
								alreadySelected = true;
								break;
							}
						}
						if(!alreadySelected)
						{
							selectArray.add(ovObj);
						}
					}
				}
				else
				{
					selectArray.add(ovObj);
				}
			}

			// When toggling empties the selection, it is cleared rather than passed as an empty
			// list.
			if(selectArray.size() > 0)
			{
				// Do select (and scroll) those items/objects
				controlCenter.selectRowsInTable(selectArray, true);
			}
			else
			{
				controlCenter.selectRowsInTable(null, false);
			}
		}

		// Placed points are cleared after each click so they do not pile up in the function.
		function.clearPoints();
	}

	/**
	 * Draws one overlay object in a colour based on its selection state, collects label points,
	 * and builds a single outline path for it. With content run objects, each is drawn either as
	 * its trajectories or as its bounds and area. Without them, the object's own bounds, area and
	 * bounds polygon are used. An early return skips both the label and outline registration.
	 */
	static void drawOverlayObject(Graphics2D g2d, ViewDefinition viewDefinition3d,
	  ControlCenter controlCenter,MapOverlayObject ovObj, boolean selected)
	{
		ViewDefinition active = viewDefinition3d;

		// Get color for this resource
		Color markColor = MapcanvasOverlayUtil.getColor(controlCenter, ovObj, selected);
		g2d.setColor(markColor);

		// Filled by addCoordinateLabels3D and createLine3D, then used as the anchor points of the
		// name label.
		ArrayList<Coordinate> labelPoints = new ArrayList<Coordinate>();

		// Outline registered as the pixel overlay of this object
		SPath overlayPath = new SPath(CoordinateModel.CM_3D);

		ArrayList<ContentMappingRunObject> contentArr = ovObj.getListContentRunObject();

		if(contentArr != null)
		{
			for(int j=0; j<contentArr.size(); j++)
			{
				boolean trajectory = false;

				ContentMappingRunObject contentObject = contentArr.get(j);

				// Get object trajectory list
				ObjectTrajectoryList objectTrajectoryList = contentObject.getObjectTrajectoryList();
				// A content object with a trajectory list is drawn as lines with a 6-pixel stroke;
				// otherwise its bounds and area are used with a 3-pixel stroke.
				if(objectTrajectoryList != null)
				{
					trajectory = true;
				}

				if(!trajectory)
				{
           			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
           			g2d.setStroke(new BasicStroke(3.0f));

					// Get bounds
					CRSSpatialBounds boundsIn = contentObject.getBoundsEnvelope();
					if(boundsIn != null)
					{
						// Project to the CRS of the current view
						CRSSpatialBounds bounds = boundsIn.transformTo(active.getCRS());

						SpatialBounds spatialBounds = bounds.getBounds();

						// continue skips only this content object, including its area; the
						// remaining content objects are still drawn.
						if(!MapcanvasOverlayUtil.validSpatialBounds3D(active,spatialBounds))
						{
							continue;
						}

						MapcanvasOverlayUtil.addCoordinateLabels3D(active,labelPoints,spatialBounds);
					}

					// Only overlay the area when the simplified trajectory may be shown
					if(MapcanvasOverlayUtil.canOverlaySimplifiedTrajectory(controlCenter,
					  ovObj))
					{
						// Area
						CRSSpatialObject areaIn = contentObject.getAreaEnvelope();
						if(areaIn != null)
						{
							CRSSpatialObject area = areaIn.transformTo(active.getCRS());
							SpatialArea spatialArea = (SpatialArea) area.getObject();
							SPath areaPath = spatialArea.getPath();
							SPath simplifiedPath = new SPath(CoordinateModel.CM_3D);

							// Simplify
							LineSegmentIterator lineIterator = LineSegmentIterator.fromPath(areaPath, 0.0);
							boolean inViewOverlay = false;
							SPart lastLoopLine = null;

							while(lineIterator.hasNext())
							{
								LineSegment geom = lineIterator.next();

								// createLine3D may return null; such segments are left out of both
								// the drawn path and the outline.
								SPart loopLine = MapcanvasOverlayUtil.createLine3D(geom,active,
								  labelPoints);
								// Set even when null, so a null last segment means no end point is
								// appended when the outline is completed.
								lastLoopLine = loopLine;

								if(loopLine != null)
								{
                                    boolean inView = MapcanvasOverlayUtil.isSegmentVisible(geom, active);
									if(inView)
									{
										inViewOverlay = true;
									}

                                    simplifiedPath.addPart(loopLine);

									// The outline starts with moveTo at the first kept segment and
									// adds a lineTo at each later segment's start.
									if(overlayPath.isEmpty())
									{
										// Must include first point of first LineString
										overlayPath.moveTo(loopLine.getStartCoordinate());
									}
									else
									{
										overlayPath.lineTo(loopLine.getStartCoordinate());
									}
								}
							}

							// Complete
							if(!overlayPath.isEmpty())
							{
								// Example: kept segments P0-P1, P1-P2, P2-P3 give moveTo P0,
								// lineTo P1, lineTo P2, lineTo P3, then close.
								if(lastLoopLine != null)
								{
									overlayPath.lineTo(lastLoopLine.getEndCoordinate());
								}
								overlayPath.close();
							}

							// Drawn only if at least one segment is visible, but the outline is
							// built either way, so a hidden area can still be clicked.
							if(inViewOverlay)
							{
								// Overlay path
								g2d.draw(simplifiedPath);
							}
						}
					}
				}
				else
				{
					// Each trajectory is transformed into the view CRS and handled as a line;
					// every line is added to the same outline.
					CRSSpatialObject[] trajectories = objectTrajectoryList.getCrsSpatialObjects();
					for(int k=0; k<trajectories.length; k++)
					{
						CRSSpatialObject objectIn = trajectories[k];

           				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
           				g2d.setStroke(new BasicStroke(6.0f));

						CRSSpatialObject object = objectIn.transformTo(active.getCRS());
						SpatialLine spatialLine = (SpatialLine) object.getObject();
						SPath linePath = spatialLine.getPath();

						// Simplify
						SPath simplifiedPath = new SPath(CoordinateModel.CM_3D);
						LineSegmentIterator lineIterator = LineSegmentIterator.fromPath(linePath, 0.0);
						boolean inViewOverlay = false;
						SPart lastLoopLine = null;

						while(lineIterator.hasNext())
						{
							LineSegment geom = lineIterator.next();

							SPart loopLine = MapcanvasOverlayUtil.createLine3D(geom,active, labelPoints);
							lastLoopLine = loopLine;

							if(loopLine != null)
							{
								boolean inView = MapcanvasOverlayUtil.isSegmentVisible(geom, active);
								if(inView)
								{
									inViewOverlay = true;
								}

                                simplifiedPath.addPart(loopLine);

								if(overlayPath.isEmpty())
								{
									// Must include first point of first LineString
									overlayPath.moveTo(loopLine.getStartCoordinate());
								}
								else
								{
									overlayPath.lineTo(loopLine.getStartCoordinate());
								}
							}
						}

						// Complete
						if(!overlayPath.isEmpty())
						{
							if(lastLoopLine != null)
							{
								overlayPath.lineTo(lastLoopLine.getEndCoordinate());
							}
							overlayPath.close();
						}

						// Drawing needs both a visible segment and canOverlaySimplifiedTrajectory;
						// the outline is extended regardless.
						if(inViewOverlay && MapcanvasOverlayUtil.canOverlaySimplifiedTrajectory(controlCenter, ovObj))
						{
							// Overlay path
							g2d.draw(simplifiedPath);
						}
					}
				}
			}
		}
		else
		{
   			// Without content run objects the object's own geometry is used, starting with its
   			// bounds envelope.
   			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
   			g2d.setStroke(new BasicStroke(3.0f));

			// Get bounds
			CRSSpatialBounds boundsIn = ovObj.getBoundsEnvelope();
			if(boundsIn != null)
			{
				// Project to the CRS of the current view
				CRSSpatialBounds bounds = boundsIn.transformTo(active.getCRS());

				SpatialBounds spatialBounds = bounds.getBounds();

				// Returning here leaves the object with the outline cleared at render time, so it
				// can't be clicked.
				if(!MapcanvasOverlayUtil.validSpatialBounds3D(active,spatialBounds))
				{	return;
				}

				MapcanvasOverlayUtil.addCoordinateLabels3D(active,labelPoints,spatialBounds);
			}

			// Area
			CRSSpatialObject areaIn = ovObj.getAreaEnvelope();
			if(areaIn != null)
			{
				CRSSpatialObject area = areaIn.transformTo(active.getCRS());
				SpatialArea spatialArea = (SpatialArea) area.getObject();
				SPath areaPath = spatialArea.getPath();
				SPath simplifiedPath = new SPath(CoordinateModel.CM_3D);

				// Simplify
				LineSegmentIterator lineIterator = LineSegmentIterator.fromPath(areaPath, 0.0);
				boolean inViewOverlay = false;
				SPart lastLoopLine = null;

				while(lineIterator.hasNext())
				{
					LineSegment geom = lineIterator.next();

					SPart loopLine = MapcanvasOverlayUtil.createLine3D(geom,active,
					  labelPoints);
					lastLoopLine = loopLine;

					if(loopLine != null)
					{
						boolean inView = MapcanvasOverlayUtil.isSegmentVisible(geom, active);
						if(inView)
						{
							inViewOverlay = true;
						}

                        simplifiedPath.addPart(loopLine);

						if(overlayPath.isEmpty())
						{
							// Must include first point of first LineString
							overlayPath.moveTo(loopLine.getStartCoordinate());
						}
						else
						{
							overlayPath.lineTo(loopLine.getStartCoordinate());
						}
					}
				}

				// Complete
				if(!overlayPath.isEmpty())
				{
					if(lastLoopLine != null)
					{
						overlayPath.lineTo(lastLoopLine.getEndCoordinate());
					}
					overlayPath.close();
				}

				// If no area segment is visible, the method returns, skipping the bounds polygon,
				// the label and outline registration.
				if(inViewOverlay)
				{
					// Overlay path
					g2d.draw(simplifiedPath);
				}
				else
				{
					return;
				}
			}

			// Bounds
			CRSSpatialObject boundsEnvelopeIn = ovObj.getBounds();
			if(boundsEnvelopeIn != null)
			{
				// Project to the CRS of the current view
				CRSSpatialObject boundsEnvelope = boundsEnvelopeIn.transformTo(active.getCRS());

				// Geometry
				SpatialArea spatialArea = (SpatialArea) boundsEnvelope.getObject();
				SPath areaPath = spatialArea.getPath();
				SPath simplifiedPath = new SPath(CoordinateModel.CM_3D);

				// Simplify
				LineSegmentIterator lineIterator = LineSegmentIterator.fromPath(areaPath, 0.0);
				boolean inViewOverlay = false;
				SPart lastLoopLine = null;

				while(lineIterator.hasNext())
				{
					LineSegment geom = lineIterator.next();

					SPart loopLine = MapcanvasOverlayUtil.createLine3D(geom,active, labelPoints);
					lastLoopLine = loopLine;

					if(loopLine != null)
					{
						boolean inView = MapcanvasOverlayUtil.isSegmentVisible(geom, active);
						if(inView)
						{
							inViewOverlay = true;
						}

                        simplifiedPath.addPart(loopLine);

						if(overlayPath.isEmpty())
						{
							// Must include first point of first LineString
							overlayPath.moveTo(loopLine.getStartCoordinate());
						}
						else
						{
							overlayPath.lineTo(loopLine.getStartCoordinate());
						}
					}
				}

				// Complete
				if(!overlayPath.isEmpty())
				{
					if(lastLoopLine != null)
					{
						overlayPath.lineTo(lastLoopLine.getEndCoordinate());
					}
					overlayPath.close();
				}

				if(inViewOverlay)
				{
					// Overlay path
					g2d.draw(simplifiedPath);
				}
				else
				{
					return;
				}
			}
		}

		// 	Draw label
		if(labelPoints.size() > 0)
		{
			if(controlCenter.showNameLabels())
			{
				Coordinate[] coords
				  = labelPoints.toArray(new Coordinate[0]);
        		CoordinateModel cm = CoordinateModel.CM_3D;
				MapcanvasOverlayUtil.drawNameLabel3D(g2d,active,ovObj,
              	  new SpatialPoint(cm, coords));
			}
		}

		// Register pixel overlay
		ovObj.setPixelOverlay(overlayPath);

		return;
	}
}
