package com.torvibex.orbitx.uif.sliceview;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.cursor.CalculatorPlane3D;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.orbitx.uif.viewer.functions.PanFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.PanFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class SliceViewUtils {
	public static final String SHOW_MEASUREMENTS="show_measurements";

	/**
	 * True if the Tilt_Angle is 0° when creating a view with the corresponding type
	 */
	public static boolean canClipByHeight(int type)
	{
		if (type == 10) return false;
		if (type == 11) return false;
		if (type == 16) return false;
		if (type == 13) return false;
		if (type == 14) return false;
		return true;
	}

	/**
	 * Checks if the tilt angle of a direction is 0
	 */
	public static boolean canClipByHeightWithDirection(OPoint3D viewDirection)
	{
		//Make sure the direction is not null
		if (viewDirection == null) return false;

		//We define an horizontal view as having a tilt angle of 0°
		double angle = ViewProjection.getTiltAngle(viewDirection);

		//canClipByHeight = true if the angle is 0° so horizontal
		return (angle == 0);
	}

	public static void setShowMeasurements(MapViewer parent, boolean show)
	{
		// The flag is stored as the string "true" or "false". getShowMeasurements compares against
		// "true".
		parent.setProperty(SHOW_MEASUREMENTS,""+show);
		parent.getViewComponent().render(false);
	}

	public static boolean getShowMeasurements(MapViewer viewer)
	{
		Object isMeasuring=viewer.getProperty(SHOW_MEASUREMENTS);
		// An unset property means measurements are shown. A stored value must be a String, or the
		// cast fails.
		if(isMeasuring==null)
			return true;
		String isMeasuringString = (String)isMeasuring;
		return isMeasuringString.equals("true");
	}

	private static OPoint3D placeSliceView(String crs,MapViewer viewer, OPoint3D from,
										   OPoint3D direction, double stepDistance) {
		//Begin creation
		if (crs == null) return null;
		// The camera sits 10 units from the target along direction, and dir points back at the
		// target. For from (0,0,0) and UNIT_Z, pos is (0,0,10) and dir is (0,0,-10), looking
		// straight down.
		double extraDistance = 10.0;
		OPoint3D pos = from.add(direction.scale(extraDistance));
		OPoint3D dir = from.subtract(pos);
		double pan = ViewProjection.getPanAngle(dir);
		double tilt = ViewProjection.getTiltAngle(dir);

		//The SliceView will be a parallel projection
		viewer.setParallelProjection();
		viewer.setViewPositionAndAngles(crs, pos, pan, tilt,0.0,stepDistance,true);
		// Returns the target point, not the camera position. Null is returned only when crs is
		// null.
		return from;
	}

	private static OPoint3D placeSliceViewWithOffset(String crs,MapViewer viewer, OPoint3D from,
												   OPoint3D direction, double stepDistance,double offset) {
		//Begin creation
		if (crs == null) return null;
		double extraDistance = 10.0;
		OPoint3D pos = from.add(direction.scale(extraDistance));
		OPoint3D dir = from.subtract(pos);
		double pan = ViewProjection.getPanAngle(dir);
		double tilt = ViewProjection.getTiltAngle(dir);

		//The SliceView will be a parallel projection
		viewer.setParallelProjection();
		viewer.setViewPositionAndAngles(crs, pos, pan, tilt,offset,stepDistance,true);
		return from;
	}


	public static OPoint3D createHorizontalSlice1Click(MapViewer origView, MapViewer mapView, String spatialCRS,
													   int widthWin, int heightWin, OPoint3D point) {
		//Place the slice view at the point, dir = top
		point = point.asImmutable();
		OPoint3D dirViewer = OPoint3D.UNIT_Z;
		//Pan offset taken from the Y axis
		OPoint3D n=OPoint3D.UNIT_Y;
		double pan=ViewProjection.getPanAngle(n);
		// This always yields the negated pan: a pan of -30 gives 30, and a pan of 30 gives -30.
		double panOffset=pan<0?Math.abs(pan):-pan;
		// Example: 5.0 over 500 pixels gives 0.01. A zero width gives Infinity because the
		// division is in double.
		return placeSliceViewWithOffset(spatialCRS,mapView, point, dirViewer,5.0/widthWin,panOffset);
	}

	public static OPoint3D createVerticalSlice2Clicks(MapViewer origView, MapViewer mapView, String spatialCRS,
													  int widthWin, int heightWin, OPoint3D point1, OPoint3D point2,double factor) {
		//Place the slice view at the midpoint, dir = point1-point2 cross top
		OPoint3D viewPoint = OPoint3D.getAverage2(point1, point2);

		OPoint3D crossProd = point2.subtract(point1);
		// Crossing with UNIT_Z gives a horizontal direction perpendicular to the clicked segment
		// in XY.
		OPoint3D dir = crossProd.crossProduct(OPoint3D.UNIT_Z);
		dir = dir.setLength(1.0);

		//compute the requested step

		//first compute the length of the needed step in the horizontal direction
		double l = point1.to2D().getDistance(point2.to2D());
		double distHoriz = 0.02;
		// Example: factor 1.5, a 200-unit horizontal span and a 600-pixel width give 0.5 per
		// pixel. A zero width falls back to 0.02.
		if (widthWin != 0) distHoriz = (factor * l) / widthWin;

		//compute the length of the needed step in the vertical direction also
		l = Math.abs(point1.getZ() - point2.getZ());
		double distVert = 0.02 ;
		if (heightWin != 0) distVert = (factor * l) / heightWin;

		//Take the maximum step dist for the displacement
		double stepDist = Math.max(distHoriz, distVert);
		MapViewer mv=mapView;
		return placeSliceView(spatialCRS,mv, viewPoint, dir, stepDist);
	}

	public static OPoint3D createSlice3Clicks(MapViewer origView, MapViewer mapView, String spatialCRS,
			int widthWin, int heightWin, OPoint3D point1, OPoint3D point2, OPoint3D point3) {
		////Place the slice view at the center, dir = norm of triangle
				OPoint3D center = OPoint3D.getArrayAverage(new OPoint3D[] {
					point1, point2, point3 });

				OPlane3D plane = new OPlane3D(point1, point2, point3);
				OPoint3D norm = plane.getNormal();
				// The normal is forced upward, so the camera, placed along it, ends up above the
				// plane looking down.
				if (norm.getZ() < 0) {
					norm = norm.scale(-1.0);
				}

				//Compute a satisfying step
				double radius=center.getDistance(point1);
				radius=Math.max(radius,center.getDistance(point2));
				radius=Math.max(radius,center.getDistance(point3));
				// Uses the farthest vertex from the centroid with a 1.5 margin. A radius of 100
				// over 600 pixels gives a step of 0.25.
				double len = radius*1.5;

				return placeSliceView(spatialCRS,mapView, center, norm, len/widthWin);
		}



	public static OPoint3D createSliceViewCursor1Click(MapViewer origView, MapViewer mapView, String spatialCRS,
			int widthWin, int heightWin, OPoint3D point) {
		////Place the slice view at the point, dir = normal of the view-cursor plane
				point=point.copy(true);
				ViewCursorPosition curPos = null;
				if (origView != null) {
					curPos = origView.getViewCursor().getCurrentPosition();
				}
				// Without an origView or a cursor position, the horizontal plane through the point
				// is used. Null is only possible from the cursor's object plane.
				OPlane3D plane = (curPos != null ? curPos.getObjectPlane() : OPlane3D
						.createHorizontal(point));
				if (plane == null) {
					Message.printError("SliceViewUtils", null,
							"No view-cursor plane available!");
					return null;
				}

				OPoint3D norm = plane.getNormal();
				// Same upward flip as for the triangle normal, so the view looks down onto the
				// cursor plane.
				if (norm.getZ() < 0) {
					norm = norm.scale(-1.0);
				}
				return placeSliceView(spatialCRS,mapView, point, norm, 5.0/widthWin);
	}

	public static OPoint3D createSlicePerpendicular3Clicks(MapViewer origView, MapViewer mapView, String spatialCRS,
			int widthWin, int heightWin, OPoint3D point1, OPoint3D point2, OPoint3D point3,double factor) {
		OPoint3D p1p2Proj=PlacePointFunction3D.getProjectionPoint(point1,point2,point3);
		//Place the slice view at the third point
		point3=point3.copy(true);
		OPoint3D viewPoint = point3;

		// The direction is horizontal and perpendicular to the line from p1p2Proj to point3. The
		// step is sized from that same span.
		OPoint3D crossProd = point3.subtract(p1p2Proj);
		OPoint3D dir = crossProd.crossProduct(OPoint3D.UNIT_Z);
		dir = dir.setLength(1.0);

		//compute the requested step

		//first compute the length of the needed step in the horizontal direction
		double l = p1p2Proj.to2D().getDistance(point3.to2D());
		double distHoriz = 0.02;
		if (widthWin != 0) distHoriz = (factor * l) / widthWin;

		//compute the length of the needed step in the vertical direction also
		l = Math.abs(p1p2Proj.getZ() - point3.getZ());
		double distVert = 0.02 ;
		if (heightWin != 0) distVert = (factor * l) / heightWin;

		//Take the maximum step dist for the displacement
		double stepDist = Math.max(distHoriz, distVert);
		MapViewer mv=mapView;
		return placeSliceView(spatialCRS,mv, viewPoint, dir, stepDist);
	}


	/**
	 * Place the Slice View on the horizontal plane through the first point
	 */
	public static OPoint3D createSliceHorizontal3Clicks(MapViewer origView,
			MapViewer mapView, String spatialCRS, int widthWin, int heightWin,
			OPoint3D point1, OPoint3D point2, OPoint3D point3) {
		point2=point2.copy(true);
		// Points 2 and 3 are flattened to point1's height, so the center and both lines lie in the
		// horizontal plane through point1.
		point2.setZ(point1.getZ());
		point3=point3.copy(true);
		point3.setZ(point1.getZ());
		OPoint3D viewPoint = OPoint3D.getArrayAverage(new OPoint3D[] {
				point1, point2, point3 });
		OLine3D origLine=OLine3D.fromPoints(point1,point2);
		// The line runs from point3's foot on the line through point1 and point2 to point3. Its
		// direction sets the view's pan.
		OLine3D perpLine=OLine3D.fromPoints(origLine.getProjectionPoint(point3), point3);
		OPoint3D n=OPoint3D.UNIT_Z;
		//The pan offset follows the line from point1-point2 to point3
		double pan=ViewProjection.getPanAngle(perpLine.getDirection());
		// Same negation as in the one-click horizontal slice, applied to the pan of the
		// perpendicular line.
		double panOffset=pan<0?Math.abs(pan):-pan;
		double stepDist = 0.02;
		// Only the point1 to point2 span sets the step. A zero width falls back to 0.02.
		if (widthWin != 0) stepDist = point1.to2D().getDistance(point2.to2D())/widthWin;
		return placeSliceViewWithOffset(spatialCRS,mapView, viewPoint, n,
				stepDist,panOffset);
	}

	public static boolean canCreateSliceView(int type, PlacePointFunction3D function) {
		OPoint3D[] pnts = new OPoint3D[function.getPointCount()];
		for (int i=0; i<pnts.length; i++) {
			pnts[i] = function.getPoint(i);
		}

		return canCreateSliceViewDirect(type, pnts);
	}

	/**
	 * True only when the count matches exactly: 1 point for types 11 and 14, 2 for 12, and 3 for
	 * 13, 15 and 16. pointPlacedDirect accepts extra points for all of these types except 14.
	 */
	public static boolean canCreateSliceViewDirect(int type, OPoint3D[] pnts) {
		if (type == 11) {
			//1 points
			if (pnts.length == 1) return true;
		}
		else if (type == 12) {
			//2 points
			if (pnts.length == 2) return true;
		}
		else if (type == 13) {
			//3 points
			if (pnts.length == 3) return true;
		}
		else if (type == 14) {
			//1 points
			if (pnts.length == 1) return true;
		}
		else if (type == 15) {
			//3 points
			if (pnts.length == 3) return true;
		}
		else if (type == 16) {
			//3 points
			if (pnts.length == 3) return true;
		}
		return false;
	}

	public static OPoint3D pointPlaced(int type, PlacePointFunction3D function, MapViewer origView,
			MapViewer sliceView) {
		OPoint3D[] pnts = new OPoint3D[function.getPointCount()];
		for (int i=0; i<pnts.length; i++) {
			pnts[i] = function.getPoint(i);
		}

		OPoint3D resultPnt = null;
		int widthWin = sliceView.getViewComponent().getComponent().getWidth();
		int heightWin = sliceView.getViewComponent().getComponent().getHeight();

		// origView is dereferenced here, so it must not be null on this path.
		Pair<Boolean,OPoint3D> boolResult = pointPlacedDirect(type, origView, origView.getViewCRS(), pnts, sliceView,
				widthWin, heightWin);
		boolean drawn = boolResult.getElement0();
		resultPnt = boolResult.getElement1();

		// Points are cleared only after a slice was placed, so an incomplete set stays for further
		// clicks.
		if (drawn) {
			function.clearPoints();
		}
		return resultPnt;
	}

	public static void activatePanFunctions(UIFDesktop mapFrame)
	{
		//3D Pan function
		PanFunction3D panPFunc3D = (PanFunction3D)mapFrame.getViewportFunctionManager3D().findFunction(PanFunction3D.class);
		mapFrame.getViewerComponent3D().getMapViewer().setActiveFunction(panPFunc3D);

		//3DGL Pan function
		if (mapFrame.getViewportFunctionManagerGL() != null) {
			PanFunction3D panPFuncGL = (PanFunction3D)mapFrame.getViewportFunctionManagerGL().findFunction(PanFunction3D.class);
			mapFrame.getViewerComponentGL().getMapViewer().setActiveFunction(panPFuncGL);
		}

		//2D Pan function
		if (mapFrame.getViewportFunctionManager2D() != null) {
			PanFunction panFunc2D = (PanFunction)mapFrame.getViewportFunctionManager2D().findFunction(PanFunction.class);
			mapFrame.getViewportFunctionManager2D().setActiveFunction(panFunc2D);
		}
	}

	public static OPoint3D pointPlacedOnMap2D(int type, PlacePointFunction function, ArrayList<CRSCoordinate> coordinateList,
			I_ViewportComponent map2DViewer, double currentStepDistance, MapViewer origView) {

		// Points are converted into origView's CRS because the slice is placed in that CRS.
		String myCRS_WGS84 = origView.getViewCRS();
		OPoint3D[] pnts = new OPoint3D[coordinateList.size()];
		for (int i=0; i<pnts.length; i++) {
			CRSCoordinate coord = coordinateList.get(i);
			//Transform the coordinate into the view CRS
			coord = coord.transformTo(myCRS_WGS84);
			pnts[i] = OPoint3D.fromCoordinate(coord.getCoordinate(), true);
		}

		OPoint3D resultPnt = null;
		// The window size comes from origView here, whereas pointPlaced takes it from the slice
		// view.
		int widthWin = origView.getViewComponent().getComponent().getWidth();
		int heightWin = origView.getViewComponent().getComponent().getHeight();

		// No origView is passed, so type 14 falls back to the horizontal plane through the point.
		Pair<Boolean,OPoint3D> boolResult = pointPlacedDirect(type, null, myCRS_WGS84, pnts, origView,
				widthWin, heightWin);
		boolean drawn = boolResult.getElement0();
		resultPnt = boolResult.getElement1();

		if (drawn) {
			function.clearPoints();
			coordinateList.clear();
		}
		return resultPnt;
	}

	public static Pair<Boolean,OPoint3D> pointPlacedDirect(int type, MapViewer origView, String origCRS_WGS84,
			OPoint3D[] pnts, MapViewer sliceView, int widthWin, int heightWin) {
		OPoint3D resultPnt;
		if (type == 11) {
			if (pnts.length > 0) {
				OPoint3D p1 = pnts[0];
				resultPnt = SliceViewUtils.createHorizontalSlice1Click(origView, sliceView, origCRS_WGS84, widthWin, heightWin, p1);
				// The flag is true once enough points are present, even when the creator returns
				// null because of a null CRS or a missing cursor plane.
				return new Pair(true, resultPnt);
			}
		}
		else if (type == 12) {
			if (pnts.length >= 2) {
				OPoint3D p1 = pnts[0];
				OPoint3D p2 = pnts[1];
				resultPnt = SliceViewUtils.createVerticalSlice2Clicks(origView, sliceView, origCRS_WGS84, widthWin, heightWin, p1, p2,1.5);
				return new Pair(true, resultPnt);
			}
		}
		else if (type == 13) {
			if (pnts.length >= 3) {
				OPoint3D p1 = pnts[0];
				OPoint3D p2 = pnts[1];
				OPoint3D p3 = pnts[2];
				resultPnt = SliceViewUtils.createSlice3Clicks(origView, sliceView, origCRS_WGS84, widthWin, heightWin, p1, p2, p3);
				return new Pair(true, resultPnt);
			}
		}
		else if (type == 14) {
			if (pnts.length == 1) {
				OPoint3D p1 = pnts[0];
				resultPnt = SliceViewUtils.createSliceViewCursor1Click(origView, sliceView, origCRS_WGS84, widthWin, heightWin, p1);
				return new Pair(true, resultPnt);
			}
		}
		else if (type == 15) {
			if (pnts.length >= 3) {
				OPoint3D p1 = pnts[0];
				OPoint3D p2 = pnts[1];
				OPoint3D p3 = pnts[2];
				resultPnt = SliceViewUtils.createSlicePerpendicular3Clicks(origView, sliceView, origCRS_WGS84, widthWin, heightWin,
						p1, p2, p3,1.5);
				return new Pair(true, resultPnt);
			}
		}
		else if (type == 16) {
			if (pnts.length >= 3) {
				OPoint3D p1 = pnts[0];
				OPoint3D p2 = pnts[1];
				OPoint3D p3 = pnts[2];
				resultPnt = SliceViewUtils.createSliceHorizontal3Clicks(origView, sliceView, origCRS_WGS84, widthWin, heightWin,
						p1, p2, p3);
				return new Pair(true, resultPnt);
			}
		}
		// Reached for an unknown type or too few points, and then nothing is placed.
		return new Pair<>(false, null);
	}

	public static void setCreateSliceFunction(int type, PlacePointFunction3D function, MapViewer view) {
		// Points are cleared first, so clicks made for a previous type are not reused under the
		// new mode.
		function.clearPoints();
		if (type == 11) {
			function.setMode(1);
		}
		else if (type == 12) {
			function.setMode(3);
		}
		else if (type == 13) {
			function.setMode(4);
		}
		else if (type == 14) {
			function.setMode(1);
		}
		else if (type == 15) {
			function.setMode(5);
		}
		else if (type == 16) {
			function.setMode(4);
		}
		view.getViewFunctionManager().setActiveFunction(function);
	}

	public static void setCreateSliceFunctionMap2D(int type, PlacePointFunction function, ArrayList<CRSCoordinate> coordinateList) {
		function.clearPoints();
		coordinateList.clear();
		if (type == 15) {
			function.setDrawMovePerpendicular(true);
		}
		else {
			function.setDrawMovePerpendicular(false);
		}
		function.start();
	}

	/**
	 * creates a sliceBox with features based on the given view projection
	 * @param projection view projection the slice box is based on
	 * @param center center point of the slice box
	 * @param viewDirection direction that the slice box will be normal to
	 * @param maxHeightRatio height of the slice box
	 */
	public static SpatialBox createSliceBoxAt(ViewProjection projection, OPoint3D center, OPoint3D viewDirection, double maxHeightRatio)
	{
		//The projection is focused on the viewDirection, which determines the directions of the cuboid

		OPoint3D viewOrg=projection.getOrigin();
		// A null viewDirection keeps the projection unchanged.
		ViewProjection clippedPro=viewDirection!=null?projection.focusTo(viewOrg.add(viewDirection)):projection;
		
		//Get the directions
		OPoint3D x=new OPoint3D(1.0,0.0,0.0,true);
		OPoint3D y=new OPoint3D(0.0,1.0,0.0,true);
		OPoint3D z=new OPoint3D(0.0,0.0,1.0,true);
		// The unit axes are mapped from view to world so the box axes follow the view.
		clippedPro.viewToWorldRelative(x, x);
		clippedPro.viewToWorldRelative(y,y);
		clippedPro.viewToWorldRelative(z, z);
		
		OPlane3D horizontalPlane=OPlane3D.create(center,z);
		OLine3D verticalLine=new OLine3D(viewOrg,viewOrg.add(z),false);
		// The box origin is where the line from the view origin along z meets the plane through
		// center that is normal to z.
		OPoint3D origin=horizontalPlane.getLineIntersection(verticalLine);

		//Get the width,height
		double pixelSize=((ViewRasterParallel)clippedPro.getRaster()).getPixelSize();
		double widthInMeters=clippedPro.getWidth()*pixelSize;
		double heightInMeters=clippedPro.getHeight()*pixelSize;

		SpatialBox clipBox=new SpatialBox(clippedPro.getCRS(),origin,1.0,1.0,1.0);
		// The extents are halved: 800 pixels at 0.5 per pixel give 400 m, stored as 200.
		clipBox.setSizeX(widthInMeters * 0.5);
		clipBox.setSizeY(heightInMeters * 0.5);
		// maxHeightRatio is used directly as a length and halved. From createSliceBox, 50% gives
		// 0.5, stored as 0.25.
		clipBox.setSizeZ(maxHeightRatio * 0.5);
		clipBox.setDirections(x,y,z);
		return clipBox;
	}

	public static SpatialBox createSliceBox(MapViewer mapViewer, OPoint3D center, OPoint3D viewDirection, int percentMaxHeight)
	{
		ViewProjection renderProjection=mapViewer.getRenderViewProjection(mapViewer.getViewComponent().getDisplayViewProjection().getWidth(),
			mapViewer.getViewComponent().getDisplayViewProjection().getHeight());
		// The integer percent becomes a ratio, so 50 becomes 0.5.
		return SliceViewUtils.createSliceBoxAt(renderProjection,center,viewDirection,percentMaxHeight/100.0);
	}

	public static void setViewClipBox(MapViewer mapViewer, SpatialBox sliceBox)
	{
		if(sliceBox==null)
			return;
		mapViewer.setViewClip(ViewClipBox.createViewClipBox(sliceBox, 12, 23));
	}
	
	public static void setViewCursor(MapViewer mapViewer, SpatialBox sliceBox)
	{
		if(sliceBox==null)
			return;
		OPlane3D plane=OPlane3D.create(sliceBox.getOrigin(),sliceBox.getDirectionZ());
		mapViewer.getViewCursor().setPositionCalculator(new CalculatorPlane3D(plane));
	}

	/**
	 * Create a SpatialBox at the middle of the 2 points, with a height depending on point1 and point2
	 * This SpatialBox is applied to mapViewer as a clipBox
	 */
	public static double doClipParent(MapViewer mapViewer, MapViewer sliceView, OPoint3D point1, OPoint3D point2) {
		OPoint3D center = OPoint3D.getAverage2(point1, point2);

		double h = Math.abs(point2.getZ() - point1.getZ());

		ViewProjection currentProjection = sliceView.getViewComponent().getDisplayViewProjection();
		//Set the center point at the center
		SpatialBox sb = new SpatialBox(currentProjection.getCRS(), center, 1.0, 1.0, 1.0);
		sb.setSizeX(100.0);
		sb.setSizeY(100.0);
		// The box spans the full Z range between the points. With z values 10 and 30, h is 20,
		// sizeZ is 10 and 20 is returned.
		sb.setSizeZ(h * 0.5);

		mapViewer.setViewClip(ViewClipBox.createViewClipBox(sb, 12, 23));

		//Do the rendering
		mapViewer.getViewComponent().render(true);
		sliceView.getViewComponent().render(true);

		// The returned center Z can be shifted later with doClipParentWithZStep.
		return center.getZ();
	}

	public static void	doClipParentWithZStep(MapViewer mapViewer, MapViewer sliceView, SpatialBox sb, double step) {
		OPoint3D p = sb.getBoxCenterPoint();
		OPoint3D center = p.asMutable();
		//Put the Z to "z+step"
		center.setZ(p.getZ() + (step));

		ViewProjection currentProjection = sliceView.getViewComponent().getDisplayViewProjection();

		// Only the shifted center and the three sizes carry over. The CRS comes from the slice
		// view's projection, and sb's directions are not applied.
		SpatialBox newSb = new SpatialBox(currentProjection.getCRS(), center, 1.0, 1.0, 1.0);
		newSb.setSizeX(sb.getSizeX());
		newSb.setSizeY(sb.getSizeY());
		newSb.setSizeZ(sb.getSizeZ());

		mapViewer.setViewClip(ViewClipBox.createViewClipBox(newSb, 12, 23));
		mapViewer.getViewComponent().render(true);
		sliceView.getViewComponent().render(true);
	}

	public static void clearClipParent(MapViewer mapViewer) {
		//Clear the clip box
		mapViewer.setViewClip(null);
		mapViewer.getViewComponent().render(true);
	}
}
