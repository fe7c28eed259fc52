/*
 * Builds floorplan areas from borders drawn in a top-down 3D view. Each pair of placed points is
 * one border line, and the corners of the area are where consecutive border lines cross.
 * createArea checks the viewer and the recordable dataset, then starts a point placement function
 * from the side bar. drawPreview draws the open outline in pixel space, with the cursor as a
 * pending end point. finishArea closes the outline at the viewer's ground height, converts it to
 * the dataset's coordinate model and CRS, commits it as a new object, and selects it.
 */
package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.support.part.add.AddPart;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;

/**
 * A 3D viewer function to add new area with borders.
 */
class FunctionCreateNewArea2 {
	/** The UIF desktop. */
	private UIFDesktop desktop;
	
	/** The side bar. */
	private FloorplanBuilderSideBar sideBar;

	/**
	 * Instantiates a new create new area function.
	 * 
	 * @param desktop
	 *            the UIF desktop
	 * @param sideBar
	 *            the side bar
	 */
	FunctionCreateNewArea2(UIFDesktop desktop, FloorplanBuilderSideBar sideBar) {
		super();
		this.desktop = desktop;
		this.sideBar = sideBar;
	}

	/**
	 * Activate the creation function.
	 */
	final void createArea() {
		// Each check only prints a message and returns, so the function starts only when the
		// viewer is 3D and in top view and the recordable dataset holds areas.
		Viewer viewer3D = sideBar.getViewer3D();
		if (viewer3D == null) {
			Message.printWarning(getClass().getSimpleName(), "Not in 3D mode");
			return;
		}
		if (!sideBar.isTopView()) {
			Message.print(getClass().getSimpleName(), "Not in top view");
			return;
		}

		ModelItem modelItem = desktop.getDataSetList().getRecordable();
		if (modelItem == null) {
			Message.printWarning(getClass().getSimpleName(), "No recordable dataset");
			return;
		}
		// 6 is the area spatial object type
		if (modelItem.getModel().getSpatialObjectType() != SpatialArea.TYPE) {
			Message.printWarning(getClass().getSimpleName(), "No recordable area model");
			return;
		}

		// The viewer is activated before the placement function is created, and the function is
		// configured before doStart so it starts with point drawing on and move lines off.
		sideBar.activateViewer(viewer3D);
		Message.print(getClass().getSimpleName(), "Drawing area");
		PlacePointFunction3D placePointFunction = sideBar.createPlacePointFunction(23, true);
		placePointFunction.setMode(4);
		placePointFunction.setDrawPoints(true);
		placePointFunction.setDrawMoveLines(false);
		placePointFunction.doStart();
	}

	/**
	 * Build the area part.
	 * 
	 * @param displayViewDefinition
	 *            the display view definition
	 * @param placePointFunction
	 *            the place point function
	 * @param point
	 *            the point
	 * @param close
	 *            true if the area should be closed
	 * @param superposeMode
	 *            true to convert the placed points to pixel coordinates
	 * @param height
	 *            the height for 3D
	 * @return the path part
	 */
	private static SPart buildAreaPart(ViewDefinition displayViewDefinition, PlacePointFunction3D placePointFunction, Point point, boolean close, boolean superposeMode, Double height) {
		// With no placed points nothing is built, even when a cursor point is given.
		int count = placePointFunction.getPointCount();
		if (count == 0)
			return null;
		ArrayList<OPoint3D> points = new ArrayList<OPoint3D>(count + 1);
		for (int iPoint = 0; iPoint < count; iPoint++) {
			// Each placed point is copied, so projecting it to pixels in place leaves the
			// function's stored points unchanged.
			OPoint3D pixel = placePointFunction.getPoint(iPoint).copy(true);
			if (superposeMode)
				displayViewDefinition.getProjection().worldToPixel(pixel, pixel);
			points.add(pixel);
		}
		// When an odd number of points is placed, the cursor point completes the pending line. It
		// is skipped when it sits on the last point, so no zero-length line is made.
		if (point != null) {
			OPoint2D newPoint = new OPoint2D(point.getX(), point.getY(), false);
			OPoint2D lastPoint = points.get(points.size() - 1).to2D();
			if (!lastPoint.isEqual(newPoint))
				points.add(newPoint.to3D(0.0));
		}
		// Closing needs at least three border lines, which is six points. A trailing unpaired
		// point is dropped and the first line is appended again, so the last line is also
		// intersected with the first. Example: six points give lines s0, s1, s2, s0 and corners
		// s0∩s1, s1∩s2 and s2∩s0, which form a triangle.
		if (close) {
			if (count < 6)
				return null;
			if (count % 2 != 0)
				points.remove(points.size() - 1);
				
			points.add(points.get(0).copy(true));
			points.add(points.get(1).copy(true));
		}
		// Integer division pairs points 2i and 2i+1, so an odd leftover point makes no line.
		OLine2D[] segments = new OLine2D[points.size() / 2];
		for (int iSegment = 0; iSegment < segments.length; iSegment++)
			segments[iSegment] = new OLine2D(points.get(2 * iSegment).to2D(), points.get(2 * iSegment + 1).to2D(), false);
		if (segments.length == 0)
			return null;
		// n lines give n-1 corners. A null intersection, such as from parallel lines, is left out
		// of the part.
		OPoint2D[] intersections = new OPoint2D[segments.length - 1];
		for (int iIntersection = 0; iIntersection < intersections.length; iIntersection++)
			intersections[iIntersection] = segments[iIntersection].getIntersectionPoint(segments[iIntersection + 1]);
		// Without a height the part is 2D, as the pixel-space preview needs. An open part starts
		// at the first line's start and ends at the last line's end, so the unfinished outline
		// stays visible.
		if (height == null) {
			SPart part = new SPart(CoordinateModel.CM_2D);
			if (!close)
				part.moveTo(segments[0].getPoint0().getCoordinate());
			for (int iIntersection = 0; iIntersection < intersections.length; iIntersection++) {
				OPoint2D pt = intersections[iIntersection];
				if (pt != null) {
					Coord2dDouble coordinate = pt.getCoordinate();
					if (coordinate != null)
						part.lineTo(coordinate);
				}
			}
			if (!close)
				part.lineTo(segments[segments.length - 1].getPoint1().getCoordinate());
			if (close)
				part.close();
			return part;
		}
		// The 3D branch repeats the 2D steps and gives every vertex the same height.
		double heightBis = height.doubleValue();
		SPart part = new SPart(CoordinateModel.CM_3D);
		if (!close) {
			Coord2dDouble coordinate = segments[0].getPoint0().getCoordinate();
			part.moveTo(new Coord3dDouble(coordinate.getX(), coordinate.getY(), heightBis));
		}
		for (int iIntersection = 0; iIntersection < intersections.length; iIntersection++) {
			OPoint2D pt = intersections[iIntersection];
			if (pt == null)
				continue;
			Coord2dDouble coordinate = pt.getCoordinate();
			if (coordinate != null)
				part.lineTo(new Coord3dDouble(coordinate.getX(), coordinate.getY(), heightBis));
		}
		if (!close) {
			Coord2dDouble coordinate = segments[segments.length - 1].getPoint1().getCoordinate();
			part.lineTo(new Coord3dDouble(coordinate.getX(), coordinate.getY(), heightBis));
		}
		if (close)
			part.close();
		return part;
	}

	/**
	 * Draw the preview.
	 * 
	 * @param g2
	 *            the graphics object
	 * @param displayViewDefinition
	 *            the display view definition
	 * @param functionPlacer3D
	 *            the function placer 3D
	 * @param point
	 *            the point
	 */
	static void drawPreview(Graphics2D g2, ViewDefinition displayViewDefinition, PlacePointFunction3D functionPlacer3D, Point point) {
		// The preview is built open, in pixel space and without a height, so a null result only
		// means there is not yet anything to draw.
		SPart path = buildAreaPart(displayViewDefinition, functionPlacer3D, point, false, true, null);
		if (path == null)
			return;
		g2.setColor(AddPart.color);
		g2.setStroke(new BasicStroke(1.0f));
		g2.draw(SPath.fromPart(path));
	}

	/**
	 * Add the area.
	 * 
	 * @param functionPlacer3D
	 *            the function placer 3D
	 */
	final void finishArea(PlacePointFunction3D functionPlacer3D) {
		Viewer viewer3D = sideBar.getViewer3D();
		if (viewer3D == null) {
			Message.printWarning(getClass().getSimpleName(), "Not in 3D mode");
			return;
		}
		Double height = viewer3D.getGroundHeight();
		// Here no cursor point is passed, and the part is closed in world coordinates at the
		// ground height.
		SPart areaPart = buildAreaPart(viewer3D.getViewComponent().getDisplayViewDefinition(), functionPlacer3D, null, true, false, height);
		// Points are cleared before the null check, so a failed outline (fewer than six points or
		// no corners) is discarded and drawing starts over.
		functionPlacer3D.clearPoints();
		if (areaPart == null)
			return;

		// The recordable dataset is read again here rather than kept from createArea, and the same
		// area checks apply.
		ModelItem modelItem = desktop.getDataSetList().getRecordable();
		if (modelItem == null) {
			Message.printWarning(getClass().getSimpleName(), "No recordable dataset");
			return;
		}
		// 6 is the area spatial object type
		if (modelItem.getModel().getSpatialObjectType() != SpatialArea.TYPE) {
			Message.printWarning(getClass().getSimpleName(), "No recordable area model");
			return;
		}

		// Any failure in conversion or commit is only reported as an error message and nothing is
		// rethrown.
		try {
			String viewerCRS = viewer3D.getViewCRS();
			DataSetEditor dataSetEditor = sideBar.getDataSetEditor();
			ModelDefinition modelDefinition = modelItem.getModel();
			I_DataSet dataSet = modelItem.getDataSet();
			// The part is first switched to the model's coordinate model, then moved from the
			// viewer's CRS to the dataset's CRS. Without a dataset description the viewer
			// coordinates are kept.
			areaPart.changeCoordinateModel(modelDefinition.getCoordinateModel());
			DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
			if (dataSetDescription != null)
				areaPart.transform(new CRSTransform(viewerCRS, dataSetDescription.getCRS()), false);
			AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);
			// The new object gets id 0 and default values from the model's first attribute set.
			SpatialInformationObject spatialInformationObject = SpatialInformationObject.create(0L, new SpatialArea(SPath.fromPart(areaPart)), AttributeSet.createDefault(attributeSetDefinition, 0L));
			// The transaction wraps no existing objects and adds only the one new object. After
			// the commit the selection is replaced with the committed new objects, so the new area
			// becomes selected.
			Transaction transaction = new Transaction(dataSetEditor, "Add Area", new ObjectWrapper[0]);
			transaction.getNewList().add(new NewObject(new ObjectWrapper(dataSet, modelDefinition, spatialInformationObject)));
			CommitResult commitResult = transaction.commit();
			dataSetEditor.getSelectedObjects().replace(commitResult.getNewObjects());
		} catch (Exception e) {
			Message.printError(getClass().getSimpleName(), e, "Error while adding area");
		}
	}
}
