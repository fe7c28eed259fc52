package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.spath.SPath;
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

/**
 * Measurement of a rail from 3 measured points, using semi-automated detection
 */
public class MeasureRail3Points extends MeasureControl {

	private MeasureManager measureManager;
	private SemiAutomated semiAutomated;
	
	private String crs;   //CRS of the features
	/**
	 * Every geometry field is in crs, which the shown code only ever sets to INTERN_CRS.
	 */
	private SpatialLine firstLine;
	private SpatialLine secondLine;
	private SpatialLine centralLine;
	/**
	 * detectedFeatures and centralLinePoints are filled together, so entry i of both comes from
	 * the same detected point.
	 */
	private ArrayList<DataSetObject> detectedFeatures;
	private ArrayList<OPoint3D> centralLinePoints;
	private SpatialLine pathLine;
	/**
	 * Keys are the label names written by setLabels() and read by getInfoProperties().
	 */
	private HashMap<String, String> labels;
	/**
	 * Set by setSaved(). Only a full clearResults() resets it.
	 */
	private boolean saved;
	
	public MeasureRail3Points(MeasureManager measureManager) {
		this.measureManager = measureManager;
		// The detection helper is created once for the rail feature type and serves every
		// measurement of this control.
		this.semiAutomated = new SemiAutomated(this.measureManager, DetectorManager.FEATURETYPE_RAIL, null);
		labels = new HashMap<String, String>();
	}
	
	@Override
	public int getType() {
		return MeasureControlType.LINE;
	}
	
	@Override
	public int getMeasureType() {
		return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_RAIL, 0);
	}
	
	@Override
	public int getMode() {
		return 30;
	}
	
	@Override
	public String getDescription() {
		return getTitle();
	}
	
	
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.rail_3points", "Rail with 3 points");
	}
	
	@Override
	public boolean acceptsMeasureClick() {
		// While the detection started by the third point is busy, no further measure click is
		// accepted.
		if (semiAutomated.busy()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void clearResults(int type) {
		// Type 0 clears only the rail lines and type 1 only the central line points, features and
		// path. Any other type does a full reset.
		if (type == 0) {
			firstLine = null;
			secondLine = null;
			centralLine = null;
		} else if (type == 1) {
			detectedFeatures = null;
			centralLinePoints = null;
			pathLine = null;
		} else {
			// A full reset also stops a running detection.
			semiAutomated.stop();
			// Clearing crs is what makes hasResults() false. Types 0 and 1 keep crs, so the
			// control still reports results with whatever is left.
			crs = null;
			firstLine = null;
			secondLine = null;
			centralLine = null;
			detectedFeatures = null;
			centralLinePoints = null;
			pathLine = null;
			labels.clear();
			this.saved = false;
		}
	}
	
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
		// Without results the same rows are listed empty, in the same order as the result rows
		// below, followed by the linear reference and center Z rows.
		if (!hasResults()) {
			ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_1", "Length XY (1)")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_1", "Length XYZ (1)")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_2", "Length XY (2)")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_2", "Length XYZ (2)")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.width", "Width")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY")));
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ")));
			measureManager.addLinearReferenceInfoProperty(properties, true);
			measureManager.addCenterZRangeInfoProperty(properties, true);
            // Without exactPrecision an empty Error row is added; with it, a default row takes its
            // place.
            if (!exactPrecision) {				
				properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            } else {
				properties.add(InfoProperty.getDefaultInfoProperty());
            }
			// Default rows are added until MAX_LABELS_RESULT rows exist. Nothing is added if the
			// list is already that long.
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {				
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			return properties;
		} else {
			String lengthXYZ1String = labels.get("lengthXYZ1");
			String lengthXY1String = labels.get("lengthXY1");
			String lengthXYZ2String = labels.get("lengthXYZ2");
			String lengthXY2String = labels.get("lengthXY2");
			String widthString = labels.get("width");
			String lengthXYZString = labels.get("lengthXYZ");
			String lengthXYString = labels.get("lengthXY");
			ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();
			// A row appears only if setLabels() produced its value, so a missing line drops its
			// rows instead of showing them empty.
			if (lengthXY1String != null) {
				properties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_1", "Length XY (1)"), lengthXY1String, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (lengthXYZ1String != null) {
				properties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_1", "Length XYZ (1)"), lengthXYZ1String, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (lengthXY2String != null) {
				properties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy_2", "Length XY (2)"), lengthXY2String, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (lengthXYZ2String != null) {
				properties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz_2", "Length XYZ (2)"), lengthXYZ2String, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (widthString != null) {
				properties.add(new InfoProperty("width", Settings.getLanguage("ext_panorama.measure.control.panel.label.width", "Width"), widthString, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (lengthXYString != null) {
				properties.add(new InfoProperty("lengthXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxy", "Length XY"), lengthXYString, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			if (lengthXYZString != null) {
				properties.add(new InfoProperty("lengthXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.lenxyz", "Length XYZ"), lengthXYZString, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
			}
			measureManager.addLinearReferenceInfoProperty(properties, false);
			measureManager.addCenterZRangeInfoProperty(properties, false);
            // The precision argument is shown as the error value with 3 decimals when exactPrecision
            // is false.
            if (!exactPrecision) {				
				properties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
            } else {			
				properties.add(InfoProperty.getDefaultInfoProperty());
            }
			// In this branch the padding goes up to MAX_LABELS_RESULT + 1 rows.
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT +1; i++) {				
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			return properties;
		}
	}
	
	@Override
	public void setLabels() {
		// Labels are rebuilt from scratch, so a line that has become null also loses its labels.
		labels.clear();
		
		if (this.firstLine != null) {
			// lengths[0] is stored as the XYZ length and lengths[1] as the XY length, and the same
			// layout is used for every line below.
			double[] lengths = DrawUtil.calculateLengths(crs, this.firstLine, MeasureManager.INTERN_CRS);
			String lengthXYZ = measureManager.getUnitValue1(lengths[0], 3, false);
			labels.put("lengthXYZ1", lengthXYZ);
			String lengthXY = measureManager.getUnitValue1(lengths[1], 3, false);
			labels.put("lengthXY1", lengthXY);
			CRSCoordinate lineCenter = new CRSCoordinate(crs, this.firstLine.getBounds().getCenter3D());
			// The bounds coordinate is first set to the first line's center. Below it is replaced
			// by the central line's or the path's center when either exists.
			measureManager.setBoundsCoordinate(lineCenter);
		}
		if (this.secondLine != null) {
			double[] lengths = DrawUtil.calculateLengths(crs, this.secondLine, MeasureManager.INTERN_CRS);
			String lengthXYZ = measureManager.getUnitValue1(lengths[0], 3, false);
			labels.put("lengthXYZ2", lengthXYZ);
			String lengthXY = measureManager.getUnitValue1(lengths[1], 3, false);
			labels.put("lengthXY2", lengthXY);
		}
		// Width needs both rail lines. With a single line there is no width label.
		if (this.firstLine != null && this.secondLine != null) {
			double width = DrawUtil.calculateWidth(crs, this.firstLine, this.secondLine);
			String widthString = measureManager.getUnitValue1(width, 3, false);
			labels.put("width", widthString);
		}
		// The overall length comes from the detected central line. The path through the central
		// points is used only when that line is missing.
		if (this.centralLine != null) {
			double[] lengths = DrawUtil.calculateLengths(crs, this.centralLine, MeasureManager.INTERN_CRS);
			String lengthXYZ = measureManager.getUnitValue1(lengths[0], 3, false);
			labels.put("lengthXYZ", lengthXYZ);
			String lengthXY = measureManager.getUnitValue1(lengths[1], 3, false);
			labels.put("lengthXY", lengthXY);
			CRSCoordinate lineCenter = new CRSCoordinate(crs, this.centralLine.getBounds().getCenter3D());
			measureManager.setBoundsCoordinate(lineCenter);
		} else if (this.pathLine != null) {
			double[] lengths = DrawUtil.calculateLengths(crs, this.pathLine, MeasureManager.INTERN_CRS);
			String lengthXYZ = measureManager.getUnitValue1(lengths[0], 3, false);
			labels.put("lengthXYZ", lengthXYZ);
			String lengthXY = measureManager.getUnitValue1(lengths[1], 3, false);
			labels.put("lengthXY", lengthXY);
			CRSCoordinate lineCenter = new CRSCoordinate(crs, this.pathLine.getBounds().getCenter3D());
			measureManager.setBoundsCoordinate(lineCenter);
		}
	}
	
	@Override
	public boolean hasResults() {
		// A result exists exactly when crs is set. Any of the lines may still be null, for example
		// when no central line was detected.
		if (this.crs != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void drawMeasurement(Graphics2D graphics, ViewerComponent viewer,
			PointMeasurement[] listMeasurements, ViewerMeasurement[] viewerMeasurements,
			ViewProjection projection, String measureCRS, OPoint3D cursorPosition, 
			Point mouse, Rectangle bounds, GraphicAttributes attributes, 
			boolean ctrlDown, boolean shiftDown, boolean altDown) {
		// Stored geometry is in this.crs and is transformed to measureCRS on every paint, so
		// nothing in measureCRS is cached.
		if (hasResults()) {				
			SpatialObject localSpatialLine;
			if (this.firstLine != null) {				
				//Spatial line
				localSpatialLine = firstLine.transformCRS(this.crs, measureCRS);
				DrawGraphicsUtil.drawSpatialLine(localSpatialLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
			
			if (this.secondLine != null) {				
				//Spatial line
				localSpatialLine = secondLine.transformCRS(this.crs, measureCRS);
				DrawGraphicsUtil.drawSpatialLine(localSpatialLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}

			if (this.centralLine != null) {				
				//Spatial line
				localSpatialLine = centralLine.transformCRS(this.crs, measureCRS);
				DrawGraphicsUtil.drawSpatialLine(localSpatialLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
			if (this.centralLinePoints != null) {				
				//draw central line points
				for (int i = 0; i < centralLinePoints.size(); i++) {
					OPoint3D centralLinePoint = centralLinePoints.get(i);
					OPoint3D localMeasureLength = null;
					localMeasureLength = CRSTransform.transformPoint(centralLinePoint, this.crs, measureCRS);
					DrawGraphicsUtil.drawSmallRectangle(localMeasureLength, projection, graphics, bounds, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				}
				return;
			}

		} else {
			//construction of measurement is not finished
			//draw intermediate results
			if (semiAutomated.drawIntermediateResults(graphics, projection)) {				
				return;
			}
			
			// A non-null CRS from the semi-automated helper means its detection has finished, and
			// the results are taken over on this paint. Setting this.crs makes hasResults() true,
			// so later paints go to the results branch and do not come back here.
			if (this.semiAutomated.getCRS() != null) {
				// All stored geometry is kept in INTERN_CRS. The draw, label and formula code
				// transforms it from this.crs to the target CRS when needed.
				this.crs = MeasureManager.INTERN_CRS;
				//lines are transformed to CRS MeasureManager.INTERN_CRS
				SpatialObject[] lines = semiAutomated.getFeatures();
				// One detected line sets the first line and clears the second, and two set both.
				// Any other count leaves both lines as they were.
				if (lines.length == 1) {
					this.firstLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(lines[0]).transformCRS(semiAutomated.getCRS(), this.crs);
					this.secondLine = null;
				} else if (lines.length == 2) {
					this.firstLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(lines[0]).transformCRS(semiAutomated.getCRS(), this.crs);
					this.secondLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(lines[1]).transformCRS(semiAutomated.getCRS(), this.crs);
				} 
				SpatialObject centralLineObject = semiAutomated.getCentralLineFeature();
				if (centralLineObject != null) {					
					this.centralLine = (SpatialLine) DrawUtil.createSpatialLineFromSpatialObject(centralLineObject).transformCRS(semiAutomated.getCRS(), this.crs);
				}
				ArrayList<DetectedFeature> centralFeatures = semiAutomated.getCentralLineAsPoints();
				if (centralFeatures != null) {	
					this.detectedFeatures = new ArrayList<>();
					this.centralLinePoints = new ArrayList<>();
					SPath path = new SPath(CoordinateModel.CM_3D);
					for (int i = 0; i < centralFeatures.size(); i++) {	
						DetectedFeature df = centralFeatures.get(i);
						// The detected object is copied so that replacing its spatial object below
						// leaves the helper's feature unchanged.
						SpatialInformationObject sio = df.getObject().copy(true);
						SpatialObject spatialObject = sio.getSpatialObject();
						// Each point is converted from the feature's own CRS (df.getObjectCRS()),
						// not from the helper's CRS, into this.crs.
						OPoint3D centralLinePoint = DrawUtil.createSpatialPoint(spatialObject, df.getObjectCRS(), this.crs);
						sio.setSpatialObject(SpatialPoint.create(CoordinateModel.CM_3D, centralLinePoint.getCoordinate()));
						detectedFeatures.add(new DataSetObject(null, df.getModel(), sio));
						this.centralLinePoints.add(centralLinePoint);
						// The first point starts the path and each later point extends it, giving
						// a polyline through the points in detection order.
						if (path.isEmpty()) {
							path.moveTo(centralLinePoint.getCoordinate());
						} else {
							path.lineTo(centralLinePoint.getCoordinate());
						}
					}
					// pathLine feeds the overall length labels only when no central line was
					// detected.
					this.pathLine = new SpatialLine(path);
				}
				// The helper's results are cleared only after every feature has been copied out,
				// so the same detection is not taken over a second time.
				semiAutomated.clearResults();
				// Labels read this.crs and the new lines, so they are built after both are set.
				// The viewer is then refreshed to show them.
				setLabels();
				measureManager.refresh(true);
				return;
			} 
			
			ArrayList<OPoint3D> localMeasureLengthList = null;
			OPoint3D position;
			
			// One point: an arrow from the point to the cursor, plus a dashed linear reference
			// line when the point lies over one.
			if (listMeasurements.length == 1) {
				//draw a line from the measure point to the mouse position
				
				//convert list measures to OPoint3D with CRS measureCRS
				localMeasureLengthList = DrawUtil.getWorldPositions(listMeasurements, measureCRS);
				if (localMeasureLengthList.size() == 1) {
					
					position = localMeasureLengthList.get(0);
					
					//Draw an arrow from proposed central line point to measure mouse position
					if (cursorPosition != null) {						
						//draw an arrow line
						DrawGraphicsUtil.drawArrowLine(graphics, projection, position, cursorPosition, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					}
					
					//check whether proposed central line point is above a linear reference line 
					//transform proposed central line point to INTERN_CRS
					OPoint3D position2 = CRSTransform.transformPoint(position, measureCRS, MeasureManager.INTERN_CRS);
					//create a CRS coordinate 
					CRSCoordinate coord = new CRSCoordinate(MeasureManager.INTERN_CRS, position2.getCoordinate());
					// A null result means no linear reference line lies under the coordinate.
					// Otherwise element 0 is used as a spatial object holding a SpatialLine.
					Object[] object = measureManager.getLinearReferenceObject(coord);
					
					if (object != null) {
						CRSSpatialObject lineSO = (CRSSpatialObject) object[0];
						//linear reference object (spatial line) in crs INTERN_CRS
						SpatialLine lineReference = (SpatialLine) lineSO.getObject();
						//spatial line drawn in CRS measureCRS
						SpatialObject newLine = lineReference.transformCRS(MeasureManager.INTERN_CRS, measureCRS);
						//draw an dashed spatial line 
						DrawGraphicsUtil.drawSpatialLineDashed(newLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					}
					
					//draw a handler at proposed central line point
					DrawGraphicsUtil.drawSpatialCoordinate(position.getCoordinate(), projection, graphics, attributes.getHandler(), attributes.getHandlerComposite());
					return;
				}				
			} else if (listMeasurements.length == 2) {
				//draw a line between the 2 measure points
				
				//convert list measures to OPoint3D with CRS measureCRS
				localMeasureLengthList = DrawUtil.getWorldPositions(listMeasurements, measureCRS);
				// Two points: the arrow between them gives the rail direction, and the cursor is
				// joined to its projection onto the line through the two points.
				if (localMeasureLengthList.size() == 2) {
					
					OPoint3D position1 = localMeasureLengthList.get(0);
					OPoint3D position2 = localMeasureLengthList.get(1);

					//draw a line between the 2 measure points
					DrawGraphicsUtil.drawArrowLine(graphics, projection, position1, position2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					
					//if a cursor position is given, draw a line 
					if (cursorPosition != null) {
						//line is drawn from the projection of the cursor on the measured line to the cursor
						OPoint3D position3 = new OLine3D(position1, position2, true).getProjectionPoint(cursorPosition);
						//create a new spatial line in CRS measureCRS
						SpatialLine testLine = DrawUtil.createSpatialLineFromPointPair(position3, cursorPosition);
						// The cursor line is dashed when ParametersUtils.checkEmbeddedRail() is
						// true and solid otherwise. The 2D map preview follows the same rule.
						if (ParametersUtils.checkEmbeddedRail()) {
							//draw an dashed spatial line
							DrawGraphicsUtil.drawSpatialLineDashed(testLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
						} else {
							//draw a spatial line
							DrawGraphicsUtil.drawSpatialLine(testLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
						}
						
					}
					
					//check whether proposed central line point is above a linear reference line 
					//transform proposed central line point to INTERN_CRS
					OPoint3D position3 = CRSTransform.transformPoint(position1, measureCRS, MeasureManager.INTERN_CRS);
					//create a CRS coordinate 
					CRSCoordinate coord = new CRSCoordinate(MeasureManager.INTERN_CRS, position3.getCoordinate());
					Object[] object = measureManager.getLinearReferenceObject(coord);
					
					if (object != null) {
						CRSSpatialObject lineSO = (CRSSpatialObject) object[0];
						//linear reference object (spatial line) in crs INTERN_CRS
						SpatialLine lineReference = (SpatialLine) lineSO.getObject();
						//spatial line drawn in CRS measureCRS
						SpatialObject newLine = lineReference.transformCRS(MeasureManager.INTERN_CRS, measureCRS);
						//draw an dashed spatial line 
						DrawGraphicsUtil.drawSpatialLineDashed(newLine, projection, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					}
					
					//draw a handler at proposed central line point
					DrawGraphicsUtil.drawSpatialCoordinate(position1.getCoordinate(), projection, graphics, attributes.getHandler(), attributes.getHandlerComposite());
					return;
				}				
			} else {
				//3 points measured: start the detection
				if (listMeasurements.length == 3) {
					localMeasureLengthList = DrawUtil.getWorldPositions(listMeasurements, measureCRS);
					// Detection starts only if all three points have world positions in
					// measureCRS. Otherwise drawing falls through to the two-viewer preview below.
					if (localMeasureLengthList.size() == 3) {	
						OPoint3D position1 = localMeasureLengthList.get(0);
						OPoint3D position2 = localMeasureLengthList.get(1);
						OPoint3D position3 = localMeasureLengthList.get(2);
						
						String fileID = null;
						// The linear reference lookup uses only the first point, as the one- and
						// two-point previews do.
						OPoint3D position4 = CRSTransform.transformPoint(position1, measureCRS, MeasureManager.INTERN_CRS);
						CRSCoordinate coord = new CRSCoordinate(MeasureManager.INTERN_CRS, position4.getCoordinate());
						Object[] object = measureManager.getLinearReferenceObject(coord);
						if (object != null) {
							fileID = measureManager.getLinearReferenceDataSetName();
						}
						
						// The trajectory parameter is set only when the first point lies over a
						// linear reference line. Otherwise the detector gets an empty parameter
						// map.
						TreeMap<String, String> parameters = new TreeMap<>();
						if (fileID != null) {
							parameters.put("detector.trajectory_path", fileID);
						}
						
						//start measurement with semi-automated class
						semiAutomated.start(new OPoint3D[] {position1, position2, position3}, measureCRS, parameters);
						return;
					}	
				}
			}
			
			//draw the measurement when measuring in 2 viewers
			if (!this.measureManager.isMeasureIn1Viewer()) {		
				// One point from another viewer plus the cursor gives an arrow to the mouse. Two
				// points give the arrow and a perpendicular to the cursor, and with three the
				// third point takes the cursor's place.
				if (mouse != null && viewerMeasurements.length == 1) {
					DrawGraphicsUtil.drawArrowWhenMeasureIn2ViewersMouse(viewerMeasurements[0], mouse,
							projection, graphics, bounds, attributes.getHandler(), attributes.getHandlerComposite(),
							attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), true);
					return;
				} else if (viewerMeasurements.length == 2) {
					DrawGraphicsUtil.drawArrowWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1],
							projection, graphics, bounds, attributes.getHandler(), attributes.getHandlerComposite(),
							attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 
							true);

					if (mouse != null) {						
						DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2ViewersMouse(viewerMeasurements[0], viewerMeasurements[1],
								projection, graphics, mouse, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					}
				} else if (viewerMeasurements.length == 3) {
					DrawGraphicsUtil.drawArrowWhenMeasureIn2Viewers(viewerMeasurements[0], viewerMeasurements[1],
							projection, graphics, bounds, attributes.getHandler(), attributes.getHandlerComposite(), attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke(), 
							true);

					DrawGraphicsUtil.drawPerpendicularLineWhenMeasureIn2Viewers2(viewerMeasurements[0], viewerMeasurements[1],
							projection, graphics, viewerMeasurements[2], attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				}
			}
		}
	}
	
	@Override
	public String getCRS() {
		return this.crs;
	}
	

	@Override
	public boolean canStopMeasurement() {
		return false;
	}
	
	
	/**
	 * Check whether measure can be drawed on the map viewer 2D
	 * @return
	 */
	@Override
	public boolean isMeasureOnMap2DPossible() {
		return false;
	}
	
	/**
	 * Get the specific actions for the measure on map2d 
	 * @param measure2DActions
	 */
	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2DActions) {

	}

	/**
	 * Draw a measure element in a 2D map 
	 * @param graphics graphics
	 * @param listMeasurements List of measurements
	 * @param viewerDefinition definition of the 2D viewer 
	 * @param transform the affine transform to transform a point to the 2d viewer coordinates 
	 * @param cursorPosition position of the cursor
	 * @param attributes graphic attributes
	 */
	@Override
	public void drawOnMap2D(Graphics2D graphics, PointMeasurement[] listMeasurements,
			ViewDefinition viewerDefinition, AffineTransform transform,
			OPoint3D cursorPosition, GraphicAttributes attributes) {
		
		ArrayList<OPoint3D> localMeasureLengthList = null;
		SpatialObject localSpatialLine;
		OPoint3D position;
		if (hasResults()) {
			//spatial lines already created 
			if (this.firstLine != null) {
				//transform lines to CRS of map
				localSpatialLine = firstLine.transformCRS(this.crs, viewerDefinition.getCRS());
				//Draw the line on the viewer
				DrawGraphicsUtil.drawSpatialLineOnMap2D(localSpatialLine, transform, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
			if (this.secondLine != null) {
				//transform lines to CRS of map
				localSpatialLine = secondLine.transformCRS(this.crs, viewerDefinition.getCRS());
				//Draw the line on the viewer
				DrawGraphicsUtil.drawSpatialLineOnMap2D(localSpatialLine, transform, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
			if (this.centralLine != null) {
				//transform line to CRS of map
				localSpatialLine = centralLine.transformCRS(this.crs, viewerDefinition.getCRS());
				//Draw the line on the viewer
				DrawGraphicsUtil.drawSpatialLineOnMap2D(localSpatialLine, transform, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
			}
			// Each central point is transformed to the map CRS one at a time before its small
			// rectangle is drawn.
			if (this.centralLinePoints != null) {
				//draw central line points
				OPoint3D centralPoint;
				for (int i = 0; i < centralLinePoints.size(); i++) {
					centralPoint = centralLinePoints.get(i);		
					centralPoint = CRSTransform.transformPoint(centralPoint, this.crs, viewerDefinition.getCRS());
					DrawGraphicsUtil.drawSmallRectangleOnMap2D(graphics, transform, centralPoint, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				}
			}
			return;		
		} else {
			//convert list measures to OPoint3D with CRS viewerDefinition.getCRS()
			localMeasureLengthList = DrawUtil.getWorldPositions(listMeasurements, viewerDefinition.getCRS());
			if (localMeasureLengthList.size() == 1) {
				
				position = localMeasureLengthList.get(0);
				
				//Draw an arrow from proposed central line point to measure mouse position
				if (cursorPosition != null) {
					//draw an arrow line
					DrawGraphicsUtil.drawArrowLineOnMap2D(graphics, transform, position, cursorPosition, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				}
				
				//draw a handler at tail position
				DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(position.getCoordinate(), transform, graphics, attributes.getHandler(), attributes.getHandlerComposite());
			} else if (localMeasureLengthList.size() == 2) {
				OPoint3D position1 = localMeasureLengthList.get(0);
				OPoint3D position2 = localMeasureLengthList.get(1);

				//draw a line between the 2 measure points
				DrawGraphicsUtil.drawArrowLineOnMap2D(graphics, transform, position1, position2, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
				
				//if a cursor position is given, draw a line 
				if (cursorPosition != null) {
					//line is drawn from the projection of the cursor on the measured line to the cursor
					OPoint3D position3 = new OLine3D(position1, position2, true).getProjectionPoint(cursorPosition);
					//create a new spatial line in the CRS of the map
					SpatialLine testLine = DrawUtil.createSpatialLineFromPointPair(position3, cursorPosition);
					if (ParametersUtils.checkEmbeddedRail()) {
						//draw an dashed spatial line
						DrawGraphicsUtil.drawSpatialLineDashedOnMap2D(testLine, transform, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					} else {
						//draw a spatial line
						DrawGraphicsUtil.drawSpatialLineOnMap2D(testLine, transform, graphics, attributes.getLineColor(), attributes.getLineComposite(), attributes.getLineStroke());
					}
				}
				
				//draw a handler at proposed central line point
				DrawGraphicsUtil.drawSpatialCoordinateOnMap2D(position1.getCoordinate(), transform, graphics, attributes.getHandler(), attributes.getHandlerComposite());
			}
		}
	}
	
	
	
	/**
	 * Get the measurement as spatial object
	 * @param measureCRS
	 * @return
	 */
	@Override
	public SpatialObject getSpatialObject(String measureCRS) {
		// First, second and central line, any of which may be null, are combined into one object
		// transformed from this.crs to measureCRS.
		if (hasResults()) {
			return DrawUtil.getSpatialLineFromMultipleSpatialLines(this.firstLine , this.secondLine , this.centralLine, this.crs, measureCRS);
		}
		return null;
	}
	
	
	/**
	 * Get the measurement as spatial object
	 * @param type Spatial object type, not used.
	 * @param measureCRS
	 * @return
	 */
	@Override
	public SpatialObject getSpatialObject2(int type, String measureCRS) {
		return null;
	}

	/**
	 * Get spatial objects
	 * @param type Spatial object type, not used.
	 * @param measureCRS
	 * @return
	 */
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String measureCRS) {
		if (hasResults()) {
			// The same three lines as in getSpatialObject, returned as a list. The type argument
			// is not used.
			return DrawUtil.getSpatialLineListFromMultipleSpatialLines(this.firstLine , this.secondLine , this.centralLine, this.crs, measureCRS);
		}
		return null;
	}

	/**
	 * Get the detected features during the measurement
	 * @return
	 */
	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		// Null until a detection with central line points has been taken over, and again after
		// clearResults with type 1 or a full reset.
		return this.detectedFeatures;
	}

	/**
	 * Check whether we can create a measurement in 2 viewers
	 * @param viewerMeasurements
	 * @return
	 */
	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> viewerMeasurements) {
		// At least three viewer measurements are needed, matching the three points that start the
		// detection.
		if (viewerMeasurements.size() >= 3) {
			return true;
		}
		return false;
	}
	
	/**
	 * Check whether it is possible to replace an handle
	 * @param viewerMeasured
	 * @param listMeasurements
	 * @param e
	 * @return
	 */
	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewerMeasured,
			ViewerMeasurement[] listMeasurements, MouseEvent e) {
		return false;
	}

	/**
	 * Replace an handle
	 * @param viewerMeasured
	 * @param listMeasurements
	 * @param e
	 */
	@Override
	public void replaceMeasureHandle(ViewerComponent viewerMeasured,
			ViewerMeasurement[] listMeasurements, MouseEvent e) {

	}
	
	/**
	 * Check whether an handle can be deleted 
	 * @param viewerMeasured
	 * @param e
	 * @return
	 */
	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewerMeasured, MouseEvent e) {
		return false;
	}

	/**
	 * Delete an measure handle
	 * @param viewerMeasured
	 * @param e
	 */
	@Override
	public void removeMeasureHandle(ViewerComponent viewerMeasured, MouseEvent e) {

	}
    
    /**
     * Check whether measurement is finished
     * @param listMeasurements
     * @return
     */
    @Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> listMeasurements) {
		return false;
	}
    
    /**
     * Check whether cursor is above a line segment
     * @param viewerMeasureMouse
     * @param listMeasurements
     * @param e
     * @return
     */
    @Override
	public boolean aboveLineSegment(ViewerComponent viewerMeasureMouse, ViewerMeasurement[] listMeasurements, MouseEvent e) {
		return false;
	}

    /**
     * Add a new measure point above a line segment or near
     * @param mapViewer
     * @param listMeasurements
     * @param e mouse event
     * @return
     */
    @Override
	public boolean addPointWhenAboveLineSegment(MapViewer mapViewer, ViewerMeasurement[] listMeasurements, MouseEvent e) {
    	return false;
	}

    /**
     * Measure was saved
     */
    @Override
	public void setSaved() {
		this.saved = true;
	}

    /**
     * Check whether measure was saved
     * @return
     */
    @Override
	public boolean isSaved() {
		return this.saved;
	}
    
    @Override
	public void setNewSpatialObject(String newCRS, SpatialObject newSpatialObject) {
		
	}

	@Override
	public void changedMeasureOptions() {
		
	}

	@Override
	public SpatialBox getDisplayBox(String measureCRS) {
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox displayBox) {
	}

	@Override
	public void createPointCloudSelection() {
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		return null;
	}

	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}
	
	@Override
	public Double getAttributeFormula(int formulaID, String displayCRS, MapViewer mapViewer) {
		// Without results every formula is null. Only ids 41 to 43, 67, 68 to 71 and 76 to 82
		// compute a value, and every other id returns null.
		if (!hasResults()) {			
			return null;
		}
		if (formulaID == 11) {
			return null;
		}
		if (formulaID == 12) {
			return null;
		}
		if (formulaID == 13) {
			return null;
		}
		if (formulaID == 17) {
			return null;
		}
		if (formulaID == 21) {
			return null;
		}
		if (formulaID == 22) {
			return null;
		}
		if (formulaID == 23) {
			return null;
		}
		if (formulaID == 27) {
			return null;
		}
		if (formulaID == 31) {
			return null;
		}
		if (formulaID == 32) {
			return null;
		}
		if (formulaID == 33) {
			return null;
		}
		if (formulaID == 34) {
			return null;
		}
		if (formulaID == 35) {
			return null;
		}
		//length xyz of the first line, else of the central line
		if (formulaID == 41) {
			if (this.firstLine != null) {
				return DrawUtil.getLengthXYZ(this.crs, this.firstLine, MeasureManager.INTERN_CRS);
			} else if (this.centralLine != null) {
				return DrawUtil.getLengthXYZ(this.crs, this.centralLine, MeasureManager.INTERN_CRS);
			}		
			return null;
		}
		//length XY of the first line, else of the central line
		if (formulaID == 42) {
			if (this.firstLine != null) {
				return DrawUtil.getLengthXY(this.crs, this.firstLine, MeasureManager.INTERN_CRS);
			} else if (this.centralLine != null) {
				return DrawUtil.getLengthXY(this.crs, this.centralLine, MeasureManager.INTERN_CRS);
			}
			return null;
		}
		//length Z of the first line, else of the central line
		if (formulaID == 43) {
			if (this.firstLine != null) {
				return DrawUtil.getLengthZ(this.crs, this.firstLine, MeasureManager.INTERN_CRS);
			} else if (this.centralLine != null) {
				return DrawUtil.getLengthZ(this.crs, this.centralLine, MeasureManager.INTERN_CRS);
			}
			return null;
		}
		if (formulaID == 51) {
			return null;
		}
		if (formulaID == 52) {
			return null;
		}
		if (formulaID == 61) {
			return null;
		}
		if (formulaID == 62) {
			return null;
		}
		if (formulaID == 63) {
			return null;
		}
		if (formulaID == 64) {
			return null;
		}
		if (formulaID == 65) {
			return null;
		}
		// 67 and 76 to 82 come from the measure manager's linear reference and center Z state and
		// do not read the rail lines.
		if (formulaID == 67) {
			return this.measureManager.getLinearReferenceAttributeFormulaLength();
		}
		//formula: width
		if (formulaID == 68) {
			if (this.firstLine != null && this.secondLine != null) {
				return DrawUtil.calculateWidth(this.crs, this.firstLine, this.secondLine);
			}
			return null;
		}
		//attribute result of the second line of the rail
		if (formulaID == 69) {
			if (this.secondLine != null) {
				return DrawUtil.getLengthXYZ(this.crs, this.secondLine, MeasureManager.INTERN_CRS);
			}
			return null;
		}
		// 70 and 71 give the XY and Z length of the second line, and null when there is no second
		// line.
		if (formulaID == 70) {
			if (this.secondLine != null) {
				return DrawUtil.getLengthXY(this.crs, this.secondLine, MeasureManager.INTERN_CRS);
			}
			return null;
		}
		if (formulaID == 71) {
			if (this.secondLine != null) {
				return DrawUtil.getLengthZ(this.crs, this.secondLine, MeasureManager.INTERN_CRS);
			}
			return null;
		}
		if (formulaID == 72) {
			return null;
		}
		if (formulaID == 73) {
			return null;
		}
		if (formulaID == 74) {
			return null;
		}
		if (formulaID == 75) {
			return null;
		}
		if (formulaID == 76) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		}
		if (formulaID == 77) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		}
		if (formulaID == 78) {
			return this.measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		}
		if (formulaID == 79) {
			return this.measureManager.getLinearReferenceAttributeFormulaTimestamp();
		}
		if (formulaID == 80) {
			return measureManager.getCenterZRangeAttributeFormula();
		}
		if (formulaID == 81) {
			return measureManager.getCenterZMinAttributeFormula();
		}
		if (formulaID == 82) {
			return measureManager.getCenterZMaxAttributeFormula();
		}
		if (formulaID == 83) {
			return null;
		}
		if (formulaID == 84) {
			return null;
		}
		if (formulaID == 85) {
			return null;
		}
		if (formulaID == 86) {
			return null;
		}
		if (formulaID == 87) {
			return null;
		}
		if (formulaID == 88) {
			return null;
		}
		if (formulaID == 89) {
			return null;
		}
		if (formulaID == 90) {
			return null;
		}
		if (formulaID == 91) {
			return null;
		}
		if (formulaID == 92) {
			return null;
		}
		if (formulaID == 93) {
			return null;
		}
		if (formulaID == 94) {
			return null;
		}
		if (formulaID == 95) {
			return null;
		}
		if (formulaID == 96) {
			return null;
		}
		if (formulaID == 97) {
			return null;
		}
		if (formulaID == 98) {
			return null;
		}
		if (formulaID == 99) {
			return null;
		}
		if (formulaID == 100) {
			return null;
		}
		if (formulaID == 101) {
			return null;
		}
		if (formulaID == 102) {
			return null;
		}
		if (formulaID == 103) {
			return null;
		}
		if (formulaID == 104) {
			return null;
		}
		if (formulaID == 105) {
			return null;
		}
		if (formulaID == 106) {
			return null;
		}
		if (formulaID == 107) {
			return null;
		}
		if (formulaID == 108) {
			return null;
		}
		if (formulaID == 109) {
			return null;
		}
		if (formulaID == 110) {
			return null;
		}
		if (formulaID == 111) {
			return null;
		}
		if (formulaID == 112) {
			return null;
		}
		if (formulaID == 113) {
			return null;
		}
		if (formulaID == 114) {
			return null;
		}
		if (formulaID == 115) {
			return null;
		}
		if (formulaID == 116) {
			return null;
		}
		if (formulaID == 117) {
			return null;
		}
		if (formulaID == 118) {
			return null;
		}
		if (formulaID == 119) {
			return null;
		}
		if (formulaID == 120) {
			return null;
		}
		if (formulaID == 121) {
			return null;
		}
		if (formulaID == 122) {
			return null;
		}
		if (formulaID == 123) {
			return null;
		}
		if (formulaID == 124) {
			return null;
		}
		if (formulaID == 125) {
			return null;
		}
		if (formulaID == 126) {
			return null;
		}
		if (formulaID == 127) {
			return null;
		}
		if (formulaID == 128) {
			return null;
		}
		if (formulaID == 129) {
			return null;
		}
		if (formulaID == 130) {
			return null;
		}
		if (formulaID == 131) {
			return null;
		}
		if (formulaID == 132) {
			return null;
		}
		if (formulaID == 133) {
			return null;
		}
		if (formulaID == 134) {
			return null;
		}
		if (formulaID == 135) {
			return null;
		}
		if (formulaID == 136) {
			return null;
		}
		if (formulaID == 138) {
			return null;
		}
		return null;
	}
	
	@Override
	public Integer getAttributeFormulaInt(int formulaId) {
		// Without results the integer formula is null. With results every id, including 137, also
		// returns null.
		if (!hasResults()) {			
			return null;
		}
		if (formulaId == 137) {
			return null;
		}
		return null;
	}

	/**
	 * Get the formula ids supported for a measure type
	 * @param measureType
	 * @return
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions(int measureType) {
		ArrayList<Integer> formulaIdsInt = new ArrayList<Integer>();
		// These ids are offered only for measure type 5. Any other type gets an empty list.
		if (measureType == 5) {
			formulaIdsInt.add(41);
			formulaIdsInt.add(42);
			formulaIdsInt.add(43);

			//width and attribute results of the second line
			formulaIdsInt.add(68);
			formulaIdsInt.add(69);
			formulaIdsInt.add(70);
			formulaIdsInt.add(71);
		}
		return formulaIdsInt;
	}




	
}
