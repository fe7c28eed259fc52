package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A 3D viewer function to adjust an area following an arbitrary line.
 */
class FunctionAdjustArea {
	/** The UIF desktop. */
	private UIFDesktop desktop;
	
	/** The side bar. */
	private FloorplanBuilderSideBar sideBar;

	/**
	 * Instantiates a new area adjustement function.
	 * 
	 * @param desktop
	 *            the UIF desktop
	 * @param sideBar
	 *            the side bar
	 */
	FunctionAdjustArea(UIFDesktop desktop, FloorplanBuilderSideBar sideBar) {
		super();
		this.desktop = desktop;
		this.sideBar = sideBar;
	}

	/**
	 * Activate the adjust function.
	 */
	final void startAdjustArea() {
		Viewer viewer3D = sideBar.getViewer3D();
		if (viewer3D == null) {
			Message.printWarning(getClass().getSimpleName(), "Not in 3D mode");
			return;
		}
		if (!sideBar.isTopView()) {
			Message.print(getClass().getSimpleName(), "Not in top view");
			return;
		}

		ObjectList objectList = desktop.getSelectedObjectList();
		if (objectList.size() != 1) {
			Message.printWarning(getClass().getSimpleName(), "Need a single selected object");
			return;
		}
		ObjectWrapper objectWrapper = objectList.get(0);
		// 6 is the area spatial object type
		if (objectWrapper.getModelDefinition().getSpatialObjectType() != SpatialArea.TYPE) {
			Message.printWarning(getClass().getSimpleName(), "The selected object is not an area");
			return;
		}

		sideBar.activateViewer(viewer3D);
		Message.print(getClass().getSimpleName(), "Adjusting area");
		// startAdjustArea only starts point placement. adjustArea later consumes the first two
		// placed points.
		PlacePointFunction3D placePointFunction = sideBar.createPlacePointFunction(22, true);
		placePointFunction.setMode(1);
		placePointFunction.setDrawPoints(true);
		placePointFunction.doStart();
	}

	/**
	 * Compute the distance between two points and a part of the path
	 * 
	 * @param part
	 *            the part
	 * @param point0
	 *            the first point
	 * @param point1
	 *            the second point
	 * @return the distance
	 */
	private static double partDistance(SPart part, OPoint2D point0, OPoint2D point1) {
		// Uses the smaller of the two distances, so a part lying close to either placed point
		// counts as close.
		return Math.min(Lines.getPointDistanceToPart(point0, part).doubleValue(), Lines.getPointDistanceToPart(point1, part).doubleValue());
	}

	/**
	 * Compute the distance between two points and a segment of the path
	 * 
	 * @param coordinateList
	 *            the coordinate list
	 * @param index
	 *            the index
	 * @param point0
	 *            the first point
	 * @param point1
	 *            the second point
	 * @return the distance
	 */
	private static double segmentDistance(ArrayList<Coordinate> coordinateList, int index, OPoint2D point0, OPoint2D point1) {
		OLine2D segment = new OLine2D(OPoint2D.fromCoordinate(coordinateList.get(index), false), OPoint2D.fromCoordinate(coordinateList.get(index + 1), false), false);

		// The projection parameter is clamped to [0, 1], so the distance is to the segment and not
		// to its infinite line. For example, 1.5 becomes 1.0 and the distance is taken to the
		// segment's end point.
		double proj0 = segment.getProjection(point0);
		if (proj0 < 0.0)
			proj0 = 0.0;
		else if (proj0 > 1.0)
			proj0 = 1.0;

		double proj1 = segment.getProjection(point1);
		if (proj1 < 0.0)
			proj1 = 0.0;
		else if (proj1 > 1.0)
			proj1 = 1.0;

		return Math.min(point0.getDistance(segment.getPoint(proj0)), point1.getDistance(segment.getPoint(proj1)));
	}

	/**
	 * Adjust the selected area with the two placed points.
	 * 
	 * @param placePointFunction
	 *            the point placement function
	 */
	final void adjustArea(PlacePointFunction3D placePointFunction) {
		// With fewer than two points nothing happens, and the placed points are kept for further
		// placement.
		if (placePointFunction.getPointCount() >= 2) {
			/* Prepare */
			Viewer viewer3D = sideBar.getViewer3D();
			// Every inserted vertex takes the viewer ground height, not the Z of the placed
			// points.
			double adjustHeight = viewer3D.getGroundHeight();
			DataSetEditor dataSetEditor = sideBar.getDataSetEditor();

			try {
				/* Get the line */
				OPoint3D point0 = placePointFunction.getPoint(0);
				OPoint3D point1 = placePointFunction.getPoint(1);
				Message.print(getClass().getSimpleName(), "Adjusting area with " + point0 + " and " + point1);
				// The points are cleared before the checks below, so an early return still
				// discards them.
				placePointFunction.clearPoints();

				/* Find the object to update */
				ObjectList selectedObjects = dataSetEditor.getSelectedObjects();
				// The selection is checked again, because it may have changed since
				// startAdjustArea.
				if (selectedObjects.size() != 1) {
					Message.printWarning(getClass().getSimpleName(), "Need a single selected object");
					return;
				}
				ObjectWrapper objectWrapper = selectedObjects.get(0);
				// 6 is the area spatial object type
				if (objectWrapper.getModelDefinition().getSpatialObjectType() != SpatialArea.TYPE) {
					Message.printWarning(getClass().getSimpleName(), "The selected object is not an area");
					return;
				}
				I_DataSet dataSet = objectWrapper.getDataSet();
				DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
				// Without a dataset description, the points stay in the view CRS.
				if (dataSetDescription != null) {
					String viewCRS = placePointFunction.getViewer().getViewCRS();
					String CRS = dataSetDescription.getCRS();
					point0 = CRSTransform.transformPoint(point0, viewCRS, CRS);
					point1 = CRSTransform.transformPoint(point1, viewCRS, CRS);
				}

				/* Get the part to convert */
				SPath path = objectWrapper.getObject().getSpatialObject().getPath();
				SPart part = path.getPart(0);
				OPoint2D p0 = point0.to2D();
				OPoint2D p1 = point1.to2D();
				// The part nearest to either point is chosen. On a tie, the earlier part is kept.
				double dist = partDistance(part, p0, p1);
				for (int iPart = 1; iPart < path.getPartCount(); iPart++) {
					SPart part2 = path.getPart(iPart);
					double dist2 = partDistance(part2, p0, p1);
					if (dist2 < dist) {
						dist = dist2;
						part = part2;
					}
				}
				ArrayList<Coordinate> coordinateList = new ArrayList<Coordinate>();
				// The segment search below pairs each coordinate with the next one, so it needs at
				// least two coordinates.
				for (Coordinate coordinate : part.toLinePart(0.0).listCoordinates())
					coordinateList.add(coordinate);
				int picked = 0;
				dist = segmentDistance(coordinateList, picked, p0, p1);
				for (int iSegment = 1; iSegment < coordinateList.size() - 1; iSegment++) {
					double dist2 = segmentDistance(coordinateList, iSegment, p0, p1);
					if (dist2 < dist) {
						dist = dist2;
						picked = iSegment;
					}
				}
				OLine2D pickedSegment = new OLine2D(OPoint2D.fromCoordinate(coordinateList.get(picked), false), OPoint2D.fromCoordinate(coordinateList.get(picked + 1), false), false);

				/* See if the points must be reversed */
				if (pickedSegment.getProjection(p0) > pickedSegment.getProjection(p1)) {
					OPoint3D tmp3 = point0;
					OPoint2D tmp2 = p0;
					point0 = point1;
					p0 = p1;
					point1 = tmp3;
					p1 = tmp2;
				}

				/* Make the 4 new points */
				OPoint3D proj0 = OPoint3D.fromPoint2D(pickedSegment.getProjectionPoint(p0), 0.0, true);
				OPoint3D proj1 = OPoint3D.fromPoint2D(pickedSegment.getProjectionPoint(p1), 0.0, true);
				proj0.setZ(adjustHeight);
				proj1.setZ(adjustHeight);
				OPoint3D point0a = OPoint3D.fromPoint(point0, true);
				point0a.setZ(adjustHeight);
				OPoint3D point1a = OPoint3D.fromPoint(point1, true);
				point1a.setZ(adjustHeight);

				/* Insert the new points */
				coordinateList.add(picked + 1, path.getCoordinateModel().convert(proj1.getCoordinate()));
				coordinateList.add(picked + 1, path.getCoordinateModel().convert(point1a.getCoordinate()));
				coordinateList.add(picked + 1, path.getCoordinateModel().convert(point0a.getCoordinate()));
				coordinateList.add(picked + 1, path.getCoordinateModel().convert(proj0.getCoordinate()));

				/* Remove the duplicate point */
				coordinateList.remove(coordinateList.size() - 1);

				/* Create the new part */
				SPart newPart = SPart.fromCoordinates(coordinateList.toArray(new Coordinate[0]), true);

				/* Create the new path */
				SPath newPath = new SPath(path.getCoordinateModel());
				// Parts are matched by identity: the chosen part is replaced, and all other parts
				// are copied unchanged.
				for (int iPart = 0; iPart < path.getPartCount(); iPart++)
					if (path.getPart(iPart) == part)
						newPath.addPart(newPart);
					else
						newPath.addPart(path.getPart(iPart).copy(true));

				/* Update */
				Message.print(getClass().getSimpleName(), "Calculated the adjusted area");
				// The transaction holds only this wrapper, so update index 0 is the adjusted
				// object.
				Transaction transaction = new Transaction(dataSetEditor, "Adjust area", new ObjectWrapper[] { objectWrapper });
				transaction.getUpdateList().get(0).getUpdateableObject().setSpatialObject(new SpatialArea(newPath));
				transaction.getUpdateList().get(0).setUpdated();
				transaction.commit();
				Message.print(getClass().getSimpleName(), "Committed the adjusted area");
			} catch (Exception e) {
				Message.printError(getClass().getSimpleName(), e, "Error while adjusting area");
			}
		}
	}
}
