/*
 * A one-click light cone measurement built around a semi-automated detector. Every call to
 * drawMeasurement moves it one step: it draws adopted results, or lets the running detector draw
 * its intermediate state, or copies a finished detector result into the fields, or starts a
 * detection from a single clicked world position. Adopted geometry is stored in
 * MeasureManager.INTERN_CRS and converted to the requested CRS on each read, by the info panel,
 * the 2D map, spatial-object and attribute-formula methods. A non-null crs marks results as
 * present, and clearResults is what empties them so a new detection can begin.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.Measure2DActions;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControlType;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.orbitx.uif.viewer.measure2.info.InfoProperty;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MeasureLightCone1Point extends MeasureControl
{
	/**
	 * Shared manager used for formatting values, choosing CRSs, setting bounds, updating the
	 * selection panel and refreshing.
	 */
	private MeasureManager						manager;

	/**
	 * Detector for the light cone feature type. Its busy state blocks clicks, and drawMeasurement
	 * takes over its result and then clears it.
	 */
	private SemiAutomated						semiAutomated;

	/**
	 * CRS of every stored geometry. A non-null value is the only thing hasResults checks, so it is
	 * set only when a detection result is adopted, together with point.
	 */
	private String								crs;

	/**
	 * Detected feature point. It is dereferenced without a null check in setLabels and
	 * getInfoProperties whenever crs is set.
	 */
	private OPoint3D							point;

	/**
	 * Stays null when the detector response has no CRSCoordinate under "top_coordinate". In that
	 * case no axis is built.
	 */
	private OPoint3D							topPoint;

	/**
	 * Stays null when the detector response has no CRSCoordinate under "bottom_coordinate". In
	 * that case no axis is built.
	 */
	private OPoint3D							bottomPoint;

	/**
	 * Line from bottomPoint to topPoint, built only when both exist. It feeds the height label and
	 * attribute ids 31 and 35.
	 */
	private SpatialLine							axis;

	private SpatialArea							bottomArea;

	/**
	 * Selection file location chosen just before a detection starts. It is passed to the detector
	 * as "detector.ops_path" and later to the selection panel.
	 */
	private String								selectionFile;

	/**
	 * Formatted values by key. Only "height" is ever put here, and only when an axis exists.
	 */
	private HashMap<String, String>				labels;

	/**
	 * Set by setSaved and reset only by clearResults.
	 */
	private boolean								saved;



	/**
	 * The labels map is created once here and afterwards only cleared, never replaced.
	 */
	public MeasureLightCone1Point(MeasureManager manager)
	{
		super();
		this.manager = manager;
		this.semiAutomated = new SemiAutomated(this.manager, DetectorManager.FEATURETYPE_LIGHT_CONE, null);
		this.labels = new HashMap<String, String>();
	}


	@Override
	public int getType()
	{
		return MeasureControlType.POINT;
	}


	/**
	 * The measure type comes from the detector manager for the light cone feature type, with index
	 * 0.
	 */
	@Override
	public int getMeasureType()
	{
		return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_LIGHT_CONE, 0);
	}


	@Override
	public int getMode()
	{
		return 64;
	}


	@Override
	public String getDescription()
	{
		return getTitle();
	}


	/**
	 * Static so the title can be read without an instance. It is looked up by language key, with
	 * an English fallback.
	 */
	public static String getTitle()
	{
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.light_cone_1point",
			"Light cone with 1 click");
	}


	/**
	 * Clicks are refused while a detection runs, so a second detection cannot be started on top of
	 * the first.
	 */
	@Override
	public boolean acceptsMeasureClick()
	{
		if (this.semiAutomated.busy())
		{
			return false;
		}
		return true;
	}


	/**
	 * The argument is ignored and everything is cleared. The detector is stopped first because
	 * drawMeasurement adopts whatever result the detector holds, which could otherwise refill the
	 * fields cleared below.
	 */
	@Override
	public void clearResults(int what)
	{
		this.semiAutomated.stop();
		this.crs = null;
		this.point = null;
		this.topPoint = null;
		this.bottomPoint = null;
		this.bottomArea = null;
		this.axis = null;
		this.selectionFile = null;
		this.labels.clear();
		this.saved = false;
	}


	/**
	 * Returns one of two row layouts: empty labelled rows when nothing is measured, filled rows
	 * otherwise. Both are padded to MeasureManager.MAX_LABELS_RESULT so the panel always gets the
	 * same row count. For example, 7 rows built with a limit of 12 get 5 default entries appended.
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double error, boolean exactPrecision)
	{
		if (hasResults() == false)
		{
			ArrayList<InfoProperty> listProperties = new ArrayList<InfoProperty>();
			listProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
			listProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
			listProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));
			listProperties.add(InfoProperty.createEmpty(Settings
				.getLanguage("ext_panorama.measure.control.panel.label.height", "Height")));
			this.manager.addLinearReferenceInfoProperty(listProperties, true);
			this.manager.addCenterZRangeInfoProperty(listProperties, true);
			// When precision is exact, a default entry takes the place of the error row, so the
			// rows after it keep their positions.
			if (exactPrecision == false)
			{
				listProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			}
			else
			{
				listProperties.add(InfoProperty.getDefaultInfoProperty());
			}
			int numProperties = listProperties.size();
			// Starts at the current size, so nothing is added when the list already reaches the
			// limit.
			for (int i = numProperties; i < MeasureManager.MAX_LABELS_RESULT; i++)
			{
				listProperties.add(InfoProperty.getDefaultInfoProperty());
			}
			return listProperties;
		}

		// Horizontal and vertical CRS are fetched separately. X and Y come from the point in the
		// horizontal CRS, while Z comes from the point in the vertical CRS after
		// manager.getZValue.
		String horizontalCRS = DrawUtil.getHorizontalCRS(this.manager);
		String verticalCRS = DrawUtil.getVerticalCRS(this.manager);
		String heightValue = null;
		// Without an axis there is no height label, so "/" is shown instead.
		if ((heightValue = this.labels.get("height")) == null)
		{
			heightValue = "/";
		}

		OPoint3D horizontalPoint = CRSTransform.transformPoint(this.point, this.crs, horizontalCRS);
		OPoint3D verticalPoint = CRSTransform.transformPoint(this.point, this.crs, verticalCRS);
		double zValue = this.manager.getZValue(verticalPoint.getZ());

		ArrayList<InfoProperty> listProperties = new ArrayList<InfoProperty>();
		listProperties.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"), this.manager
			.formatOrdinate(horizontalPoint.getX(), UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
		listProperties.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"), this.manager
			.formatOrdinate(horizontalPoint.getY(), UnitManager.getDecimalsWithCRS(horizontalCRS)), ""));
		// Z always uses 3 decimals, while X and Y use the decimal count tied to the horizontal
		// CRS.
		listProperties.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"), this.manager
			.formatOrdinate(zValue, 3), ""));
		listProperties.add(new InfoProperty("height",
			Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"), heightValue, UnitManager
				.getSuffixUnit(this.manager.getDisplayUnit())));
		// The manager rows are added in the same order as in the placeholder branch, so both
		// layouts line up row by row.
		this.manager.addLinearReferenceInfoProperty(listProperties, false);
		this.manager.addCenterZRangeInfoProperty(listProperties, false);
		if (exactPrecision == false)
		{
			listProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"),
				Numbers.doubleToString(error, 3), ""));
		}
		else
		{
			listProperties.add(InfoProperty.getDefaultInfoProperty());
		}
		int numProperties = listProperties.size();
		for (int i = numProperties; i < MeasureManager.MAX_LABELS_RESULT; i++)
		{
			listProperties.add(InfoProperty.getDefaultInfoProperty());
		}

		return listProperties;
	}


	/**
	 * Rebuilds the height label from the 3D length of the axis, formatted by the manager with 3
	 * decimals, then hands the point to the manager as the bounds coordinate. It requires crs and
	 * point to be set, since point is dereferenced even when no axis exists.
	 */
	@Override
	public void setLabels()
	{
		this.labels.clear();
		if (this.axis != null)
		{
			double height = DrawUtil.getDistanceXYZ(this.crs, this.axis);
			String heightString = this.manager.getUnitValue1(height, 3, false);
			this.labels.put("height", heightString);
		}
		this.manager.setBoundsCoordinate(new CRSCoordinate(this.crs, this.point.getCoordinate()));
	}


	@Override
	public boolean hasResults()
	{
		if (this.crs != null)
		{
			return true;
		}
		return false;
	}


	/**
	 * The order of the branches matters. Stored results are drawn first and end the call, so no
	 * detection starts while results exist. A pending detector result is adopted before a new
	 * click can start another detection. Handle images are only the fallback.
	 */
	@Override
	public void drawMeasurement(Graphics2D g, ViewerComponent viewerComponent, PointMeasurement[] windowPointsWithoutDuplicates,
			ViewerMeasurement[] viewerMeasurementWithoutDuplicatesSameViewerPort, ViewProjection viewProjection, String displayCRS,
			OPoint3D cursorWorldPositionDefaultCRS, Point cursorPixelPosition, Rectangle viewport, GraphicAttributes graphicAttributes,
			boolean ctrlDown, boolean shiftDown, boolean altDown)
	{
		// If measurements were already made then these are drawn
		if (hasResults())
		{
			// Drawing the single point
			OPoint3D pointWorld = CRSTransform.transformPoint(this.point, this.crs, displayCRS);
			// The clicked feature point is always drawn with the normal handle image, even when
			// top, bottom or area are missing.
			DrawGraphicsUtil.drawHandleImageWithWorldPosition(pointWorld, viewProjection, g, viewport, graphicAttributes.getHandler(),
				graphicAttributes.getHandlerComposite());

			// Drawing the vertical axis
			if (this.topPoint != null && this.bottomPoint != null)
			{
				// A fresh top-to-bottom line is built for drawing. The stored axis runs
				// bottom-to-top and is used only for distances.
				SpatialLine line = DrawUtil.createSpatialLineFromPointPair(this.topPoint, this.bottomPoint);
				SpatialObject lineDisplay = line.transformCRS(this.crs, displayCRS);
				DrawGraphicsUtil.drawSpatialLine(lineDisplay, viewProjection, g, graphicAttributes.getLineColor(),
					graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			}
			// Drawing the top point
			if (this.topPoint != null)
			{
				OPoint3D pointTopWorld = CRSTransform.transformPoint(this.topPoint, this.crs, displayCRS);
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(pointTopWorld, viewProjection, g, viewport,
					graphicAttributes.getVertexHandlerGray(), 1f);
			}
			// Drawing the bottom point
			if (this.bottomPoint != null)
			{
				OPoint3D pointBottomWorld = CRSTransform.transformPoint(this.bottomPoint, this.crs, displayCRS);
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(pointBottomWorld, viewProjection, g, viewport,
					graphicAttributes.getVertexHandlerGray(), 1f);
			}
			// Drawing the bottom area
			if (this.bottomArea != null)
			{
				// The cast assumes that transforming an area yields an area again.
				SpatialArea bottomAreaDisplay = (SpatialArea) this.bottomArea.transformCRS(this.crs, displayCRS);
				DrawGraphicsUtil.drawSpatialArea(bottomAreaDisplay, viewProjection, g, GraphicAttributes.FILL_COLOR_DEFAULT, 0f,
					GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1f, 1f);
			}

			// Leaving here keeps the detector from being restarted. A new measurement therefore
			// needs clearResults first.
			return;
		}

		// The semiautomated detection draws the intermediate result if there is any
		if (this.semiAutomated.drawIntermediateResults(g, viewProjection))
		{
			return;
		}
		// If there is some result from semiautomated detection then measurements are got
		if (this.semiAutomated.getCRS() != null)
		{
			// All adopted geometry is converted into the one internal CRS, so every later read
			// transforms from a single known CRS.
			this.crs = MeasureManager.INTERN_CRS;
			this.point = DrawUtil.createSpatialPoint(this.semiAutomated.getFeature(), this.semiAutomated.getCRS(), this.crs);

			// Top point is got
			Object objectTop = this.semiAutomated.getResponseValue("top_coordinate");
			Message.print("MeasureLightCone1Point", "Top coordinate = " + objectTop);
			// Only a CRSCoordinate is accepted. Any other response leaves topPoint null.
			if (objectTop != null && objectTop instanceof CRSCoordinate)
			{
				this.topPoint = OPoint3D.fromCoordinate(((CRSCoordinate) objectTop).transformTo(this.crs).getCoordinate(), true);
			}
			// Bottom point is got
			Object objectBottom = this.semiAutomated.getResponseValue("bottom_coordinate");
			Message.print("MeasureLightCone1Point", "Bottom coordinate = " + objectBottom);
			if (objectBottom != null && objectBottom instanceof CRSCoordinate)
			{
				this.bottomPoint = OPoint3D.fromCoordinate(((CRSCoordinate) objectBottom).transformTo(this.crs).getCoordinate(), true);
			}
			// Vertical axis
			if (this.topPoint != null && this.bottomPoint != null)
			{
				// Axis direction is bottom to top. Missing either end leaves the axis null, and
				// then no height label or axis distances are available.
				this.axis = DrawUtil.createSpatialLineFromPointPair(this.bottomPoint, this.topPoint);
			}
			// Bottom area
			Object objectBottomArea = this.semiAutomated.getResponseValue("bottom_diameter");
			Message.print("MeasureLightCone1Point", "Bottom diameter = " + objectBottomArea);
			// The "bottom_diameter" response must be a CRSSpatialObject whose object can be cast
			// to SpatialArea.
			if (objectBottomArea != null && objectBottomArea instanceof CRSSpatialObject)
			{
				this.bottomArea = (SpatialArea) ((CRSSpatialObject) objectBottomArea).transformTo(this.crs).getObject();
			}
			// Selection panel updating
			this.manager.setPointCloudSelectionPanel(this.semiAutomated.getPointCloudFileNames(), this.selectionFile);
			// Detector results are cleared after copying so later passes cannot adopt them twice.
			// setLabels runs afterwards because it needs crs and point to be set.
			this.semiAutomated.clearResults();
			setLabels();
			this.manager.refresh(true);
			return;
		}

		// In the case of one measurement with one world position the semiautomated detection is started
		if (windowPointsWithoutDuplicates.length == 1)
		{
			ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(windowPointsWithoutDuplicates, displayCRS);
			if (worldPositions.size() == 1)
			{
				OPoint3D world = worldPositions.get(0);
				// A new selection file could be created
				this.selectionFile = null;
				if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_LIGHT_CONE) == true)
				{
					this.selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_LIGHT_CONE);
				}
				// The only extra parameter is "detector.ops_path", and it is added only when a
				// selection file was chosen.
				TreeMap additionalParameters = new TreeMap();
				if (this.selectionFile != null)
				{
					additionalParameters.put("detector.ops_path", this.selectionFile);
				}
				// Detection is started
				this.semiAutomated.start(new OPoint3D[] { world }, displayCRS, additionalParameters);
				return;
			}
		}

		// If measurements are not in one viewer then the handle of each measurement is displayed
		if (this.manager.isMeasureIn1Viewer() == false)
		{
			DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurementWithoutDuplicatesSameViewerPort, viewProjection, g,
				viewport, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		}
	}


	@Override
	public String getCRS()
	{
		return this.crs;
	}


	@Override
	public boolean canStopMeasurement()
	{
		return false;
	}


	@Override
	public boolean isMeasureOnMap2DPossible()
	{
		return false;
	}


	@Override
	public void getMeasureMap2Actions(Measure2DActions measureActions)
	{

	}


	/**
	 * Draws only the point and the bottom area on the 2D map. The axis and its end points are not
	 * drawn here.
	 */
	@Override
	public void drawOnMap2D(Graphics2D g, PointMeasurement[] measurements, ViewDefinition viewDefinition, AffineTransform g2D_world,
			OPoint3D cursorPosition, GraphicAttributes graphicAttributes)
	{
		if (hasResults() == false)
		{
			return;
		}

		// Drawing the single point
		OPoint3D pointWorld = CRSTransform.transformPoint(this.point, this.crs, viewDefinition.getCRS());
		DrawGraphicsUtil.drawImageOnMap2D(g, g2D_world, pointWorld, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());

		// Drawing the bottom area
		if (this.bottomArea != null)
		{
			SpatialArea bottomAreaDisplay = (SpatialArea) this.bottomArea.transformCRS(this.crs, viewDefinition.getCRS());
			DrawGraphicsUtil.drawSpatialAreaOnMap2D(bottomAreaDisplay, g2D_world, g, GraphicAttributes.FILL_COLOR_DEFAULT, 0f, GraphicAttributes.CIRCLE_COLOR_DEFAULT, 1f,
				1f);
		}

	}


	/**
	 * Returns the single detected point converted to displayCRS, or null before any result.
	 */
	@Override
	public SpatialObject getSpatialObject(String displayCRS)
	{
		if (hasResults() == true)
		{
			return DrawUtil.getSpatialPointFrom3DPoint(this.point, this.crs, displayCRS);
		}
		return null;
	}


	/**
	 * No second spatial object exists for this measure, whatever the type.
	 */
	@Override
	public SpatialObject getSpatialObject2(int type, String displayCRS)
	{
		return null;
	}


	/**
	 * The type is ignored. The list is built from the same single point as getSpatialObject.
	 */
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String displayCRS)
	{
		if (hasResults() == true)
		{
			return DrawUtil.getListSpatialPointFrom3DPoint(this.point, this.crs, displayCRS);
		}
		return null;
	}


	@Override
	public ArrayList<DataSetObject> getDetectedFeatures()
	{
		// TODO Not supported yet
		return null;
	}


	/**
	 * Any non-empty list is accepted.
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements)
	{
		if (viewerMeasurements.size() > 0)
		{
			return true;
		}
		return false;
	}


	/**
	 * Handle editing is disabled. Handles cannot be replaced or removed, and no points can be
	 * inserted on segments.
	 */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementWithoutDuplicates, MouseEvent mouseEvent)
	{
		return false;
	}


	@Override
	public void replaceMeasureHandle(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementWithoutDuplicates, MouseEvent mouseEvent)
	{

	}


	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent)
	{
		return false;
	}


	@Override
	public void removeMeasureHandle(ViewerComponent viewerComponent, MouseEvent mouseEvent)
	{

	}


	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements)
	{
		return false;
	}


	@Override
	public boolean aboveLineSegment(ViewerComponent viewerComponent, ViewerMeasurement[] viewerMeasurementWithoutDuplicates, MouseEvent mouseEvent)
	{
		return false;
	}


	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] viewerMeasurementWithoutDuplicates, MouseEvent mouseEvent)
	{
		return false;
	}


	@Override
	public void setSaved()
	{
		this.saved = true;
	}


	@Override
	public boolean isSaved()
	{
		return this.saved;
	}


	/**
	 * The following hooks do nothing or return null, since this measure keeps no editable display
	 * box, handles or pixel points.
	 */
	@Override
	public void setNewSpatialObject(String displayCRS, SpatialObject spatialObject)
	{
	}


	@Override
	public void changedMeasureOptions()
	{
	}


	@Override
	public SpatialBox getDisplayBox(String displayCRS)
	{
		return null;
	}


	@Override
	public void setDisplayBox(SpatialBox displayBox)
	{
	}


	@Override
	public void createPointCloudSelection()
	{
	}


	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId)
	{
		return null;
	}


	@Override
	public ArrayList<OPoint3D> getPixelPoints()
	{
		return null;
	}


	/**
	 * Returns a value only for ids 11, 12, 13, 17, 31 and 35, computed here, and for 67 and 76 to
	 * 82, delegated to the manager. Every other id, listed or not, yields null, as does any id
	 * before a result exists.
	 */
	@Override
	public Double getAttributeFormula(int id, String displayCRS, MapViewer viewer)
	{
		if (hasResults() == false)
		{
			return null;
		}

		// Point coordinates in the display CRS
		if (id == 11)
		{
			// Ids 11, 12 and 13 give the point's X, Y and Z in displayCRS through DisplayCRSUtil.
			return new Double(DisplayCRSUtil.getPointX(this.crs, this.point, displayCRS));
		}
		else if (id == 12)
		{
			return new Double(DisplayCRSUtil.getPointY(this.crs, this.point, displayCRS));
		}
		else if (id == 13)
		{
			return new Double(DisplayCRSUtil.getPointZ(this.crs, this.point, displayCRS));
		}
		else if (id == 17)
		{
			// Id 17 passes the point's Z in displayCRS to DrawUtil.getGroundHeight together with
			// the viewer.
			return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(this.crs, this.point, displayCRS));
		}
		else if (id == 21)
		{
			return null;
		}
		else if (id == 22)
		{
			return null;
		}
		else if (id == 23)
		{
			return null;
		}
		else if (id == 27)
		{
			return null;
		}
		// Distances along the vertical axis
		else if (id == 31)
		{
			// Ids 31 and 35 are the 3D length and the Z distance along the axis. They depend on
			// both top and bottom having been detected.
			return DrawUtil.getDistanceXYZ(this.crs, this.axis);
		}
		else if (id == 32)
		{
			return null;
		}
		else if (id == 33)
		{
			return null;
		}
		else if (id == 34)
		{
			return null;
		}
		else if (id == 35)
		{
			return DrawUtil.getDistanceZ(this.crs, this.axis);
		}
		else if (id == 41)
		{
			return null;
		}
		else if (id == 42)
		{
			return null;
		}
		else if (id == 43)
		{
			return null;
		}
		else if (id == 51)
		{
			return null;
		}
		else if (id == 52)
		{
			return null;
		}
		else if (id == 61)
		{
			return null;
		}
		else if (id == 62)
		{
			return null;
		}
		else if (id == 63)
		{
			return null;
		}
		else if (id == 64)
		{
			return null;
		}
		else if (id == 65)
		{
			return null;
		}
		else if (id == 67)
		{
			// Ids 67 and 76 to 82 come from the manager's linear reference and center Z range
			// state, not from this measurement's geometry.
			return this.manager.getLinearReferenceAttributeFormulaLength();
		}
		else if (id == 68)
		{
			return null;
		}
		else if (id == 69)
		{
			return null;
		}
		else if (id == 70)
		{
			return null;
		}
		else if (id == 71)
		{
			return null;
		}
		else if (id == 72)
		{
			return null;
		}
		else if (id == 73)
		{
			return null;
		}
		else if (id == 74)
		{
			return null;
		}
		else if (id == 75)
		{
			return null;
		}
		else if (id == 76)
		{
			return this.manager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		else if (id == 77)
		{
			return this.manager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		else if (id == 78)
		{
			return this.manager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		else if (id == 79)
		{
			return this.manager.getLinearReferenceAttributeFormulaTimestamp();
		}
		else if (id == 80)
		{
			return this.manager.getCenterZRangeAttributeFormula();
		}
		else if (id == 81)
		{
			return this.manager.getCenterZMinAttributeFormula();
		}
		else if (id == 82)
		{
			return this.manager.getCenterZMaxAttributeFormula();
		}
		else if (id == 83)
		{
			return null;
		}
		else if (id == 84)
		{
			return null;
		}
		else if (id == 85)
		{
			return null;
		}
		else if (id == 86)
		{
			return null;
		}
		else if (id == 87)
		{
			return null;
		}
		else if (id == 88)
		{
			return null;
		}
		else if (id == 89)
		{
			return null;
		}
		else if (id == 90)
		{
			return null;
		}
		else if (id == 91)
		{
			return null;
		}
		else if (id == 92)
		{
			return null;
		}
		else if (id == 93)
		{
			return null;
		}
		else if (id == 94)
		{
			return null;
		}
		else if (id == 95)
		{
			return null;
		}
		else if (id == 96)
		{
			return null;
		}
		else if (id == 97)
		{
			return null;
		}
		else if (id == 98)
		{
			return null;
		}
		else if (id == 99)
		{
			return null;
		}
		else if (id == 100)
		{
			return null;
		}
		else if (id == 101)
		{
			return null;
		}
		else if (id == 102)
		{
			return null;
		}
		else if (id == 103)
		{
			return null;
		}
		else if (id == 104)
		{
			return null;
		}
		else if (id == 105)
		{
			return null;
		}
		else if (id == 106)
		{
			return null;
		}
		else if (id == 107)
		{
			return null;
		}
		else if (id == 108)
		{
			return null;
		}
		else if (id == 109)
		{
			return null;
		}
		else if (id == 110)
		{
			return null;
		}
		else if (id == 111)
		{
			return null;
		}
		else if (id == 112)
		{
			return null;
		}
		else if (id == 113)
		{
			return null;
		}
		else if (id == 114)
		{
			return null;
		}
		else if (id == 115)
		{
			return null;
		}
		else if (id == 116)
		{
			return null;
		}
		else if (id == 117)
		{
			return null;
		}
		else if (id == 118)
		{
			return null;
		}
		else if (id == 119)
		{
			return null;
		}
		else if (id == 120)
		{
			return null;
		}
		else if (id == 121)
		{
			return null;
		}
		else if (id == 122)
		{
			return null;
		}
		else if (id == 123)
		{
			return null;
		}
		else if (id == 124)
		{
			return null;
		}
		else if (id == 125)
		{
			return null;
		}
		else if (id == 126)
		{
			return null;
		}
		else if (id == 127)
		{
			return null;
		}
		else if (id == 128)
		{
			return null;
		}
		else if (id == 129)
		{
			return null;
		}
		else if (id == 130)
		{
			return null;
		}
		else if (id == 131)
		{
			return null;
		}
		else if (id == 132)
		{
			return null;
		}
		else if (id == 133)
		{
			return null;
		}
		else if (id == 134)
		{
			return null;
		}
		else if (id == 135)
		{
			return null;
		}
		else if (id == 136)
		{
			return null;
		}
		else if (id == 138)
		{
			return null;
		}
		return null;
	}


	/**
	 * No integer attribute is computed. Every id, including 137, yields null.
	 */
	@Override
	public Integer getAttributeFormulaInt(int id)
	{
		if (hasResults() == false)
		{
			return null;
		}

		else if (id == 137)
		{
			return null;
		}
		return null;
	}


	/**
	 * The measureType argument is ignored. The list holds just the six ids computed locally by
	 * getAttributeFormula, not the manager-delegated ones.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions(int measureType)
	{
		ArrayList<Integer> attributeFunctions = new ArrayList<Integer>();
		attributeFunctions.add(Integer.valueOf(11));
		attributeFunctions.add(Integer.valueOf(12));
		attributeFunctions.add(Integer.valueOf(13));
		attributeFunctions.add(Integer.valueOf(17));
		attributeFunctions.add(Integer.valueOf(31));
		attributeFunctions.add(Integer.valueOf(35));

		return attributeFunctions;
	}

}
