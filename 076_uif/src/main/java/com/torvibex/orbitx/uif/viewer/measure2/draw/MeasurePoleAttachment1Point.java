/*
 * Measures a pole and its attachments from a single click by sending the clicked world point to a
 * semi-automated pole-attachment detector and storing its reply. drawMeasurement drives the whole
 * flow in three stages: with no result it starts the detector on a single click, draws
 * intermediate graphics while the detector runs, and copies the reply into fields once the
 * detector reports a CRS. A non-null crs marks that results exist, and every stored coordinate is
 * kept in MeasureManager.INTERN_CRS. The info panel, attribute formulas and spatial-object export
 * all read those fields. clearResults returns the control to the click stage.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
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
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class MeasurePoleAttachment1Point extends MeasureControl {		
	
	private MeasureManager manager;
	/**
	 * Runs the detection request. It is created once in the constructor and reused for every
	 * click; while it is busy, new measure clicks are refused.
	 */
	private SemiAutomated semiAutomated;
	/**
	 * Set to MeasureManager.INTERN_CRS only after the detector answers. hasResults tests it for
	 * null, so it is both the results flag and the CRS of every stored point.
	 */
	private String crs;
	/**
	 * Representative point of the result, taken from the pole coordinate, else the top, else the
	 * bottom; it stays null if the reply gave none of these.
	 */
	private OPoint3D point;
	private OPoint3D poleCoordinate; // user coordinate

	private OPoint3D poleTop; // top coordinate
	private OPoint3D poleBottom; // bottom coordinate

	private SpatialLine poleLine; // straight line between top and bottom coordinate	
	/**
	 * Reserved per click before the detector starts and passed to it as
	 * "detectedFeatures.results_target_dirpath"; once the reply arrives it is read back to load
	 * the attachments.
	 */
	private String attachmentsLocation; // location of the attachments directory
	private ArrayList<AttachmentObject> attachments;
	/**
	 * Only set when ParametersUtils.createSelectionPerFeature allows it; passed to the detector as
	 * "detector.ops_path" and to the point-cloud selection panel.
	 */
	private String selectionFile; // path of the selection file 	
	/**
	 * Holds formatted label text; only the "height" key is written, by setLabels.
	 */
	private HashMap<String, String> labelValues; 
	/**
	 * Set by setSaved and reset to false by clearResults.
	 */
	private boolean saved;
	
	public MeasurePoleAttachment1Point(MeasureManager manager) {
		this.manager = manager;
		// The detector helper is bound to the pole-attachment feature type for the lifetime of
		// this control.
		semiAutomated = new SemiAutomated(this.manager, DetectorManager.FEATURETYPE_POLE_ATTACHMENT, null);
		labelValues = new HashMap<String, String>();
	}
	
	@Override
	public int getType() {
		return MeasureControlType.POINT;
	}
	
	@Override
	public int getMeasureType() {
		return DetectorManager.getSpatialType(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, 0);
	}
	
	@Override
	public int getMode() {
		return 33;
	}

	@Override
	public String getDescription() {
		return getTitle();
	}
	
	public static String getTitle() {
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.pole_attachment_1point", "Pole attachments with 1 click");
	}

	@Override
	public boolean acceptsMeasureClick() {
		// Refusing clicks while a detection runs keeps a second request from starting before the
		// first reply has been consumed in drawMeasurement.
		if (semiAutomated.busy()) return false;
		return true;
	}
	
	@Override
	public void clearResults(int what) {
		// Stopping the detector and nulling crs puts drawMeasurement back into its click stage;
		// labelValues is cleared in place because it is allocated once in the constructor.
		semiAutomated.stop();
		crs = null;
		point = null;
		
		poleCoordinate = null;
		
		poleTop = null;
		poleBottom = null;
		poleLine = null;
		
		attachmentsLocation = null;
		attachments = null;
		selectionFile = null;
	
		labelValues.clear();
		saved = false;
	}

	@Override
	public ArrayList<InfoProperty> getInfoProperties(double error3D, boolean exactPrecision) {
		// Without results, the same rows are produced with empty values, in the same order as the
		// filled version, so the panel layout does not shift when a result arrives.
		if (!hasResults()) {
			ArrayList<InfoProperty> properties  = new ArrayList<InfoProperty>();

			// x
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X")));
			// y
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y")));
			// z
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z")));

			// height
			properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height")));
			
			// attachments
			properties.add(
					InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.attachments", "Attachments")));

			semiAutomated.addFeatureDetectedInfoProperty(properties, true);			
			manager.addLinearReferenceInfoProperty(properties, true);
			manager.addCenterZRangeInfoProperty(properties, true);

			// With exactPrecision the error row is replaced by a default property rather than
			// dropped, which keeps the row count identical to the other case.
			if (!exactPrecision) {
				// error xyz
				properties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
			} else {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			
			// fill with default values
			for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				properties.add(InfoProperty.getDefaultInfoProperty());
			}
			return properties;
		}
		
		// X and Y are shown in the horizontal CRS, while Z comes from a separate transform into
		// the vertical CRS.
		String measureProjection = DrawUtil.getHorizontalCRS(manager);
		String heightProjection = DrawUtil.getVerticalCRS(manager);

		String height = labelValues.get("height");
		// "/" is shown when setLabels found no pole line and stored no height.
		if (height == null) height = "/";

		// x and y
		OPoint3D _point = null;
		// crs can be set while point is still null when the reply held none of pole, top or
		// bottom; the origin is then shown instead of failing.
		if (point != null) {			
			_point = CRSTransform.transformPoint(point, crs, measureProjection);
		} else {
			_point = new OPoint3D(0,0,0, false);
		}

		// z
		OPoint3D _heightPoint = null;
		if (point != null) {
			_heightPoint = CRSTransform.transformPoint(point, crs, heightProjection);
		} else {
			_heightPoint = new OPoint3D(0,0,0, false);
		}

		// The transformed Z is passed through manager.getZValue before display rather than shown
		// raw.
		double z = manager.getZValue(_heightPoint.getZ());
		
		int numberOfAttachments = 0;
		// A null attachment list is shown as 0.
		if (attachments != null) numberOfAttachments = attachments.size();
		
		ArrayList<InfoProperty> properties = new ArrayList<InfoProperty>();

		properties.add(new InfoProperty("x", Settings.getLanguage("ext_panorama.measure.control.panel.label.x", "X"),
				manager.formatOrdinate(_point.getX(), UnitManager.getDecimalsWithCRS(measureProjection)), ""));			

		properties.add(new InfoProperty("y", Settings.getLanguage("ext_panorama.measure.control.panel.label.y", "Y"),
				manager.formatOrdinate(_point.getY(), UnitManager.getDecimalsWithCRS(measureProjection)), ""));			

		properties.add(new InfoProperty("z", Settings.getLanguage("ext_panorama.measure.control.panel.label.z", "Z"),
				manager.formatOrdinate(z, 3), ""));			
		
		// height
		properties.add(new InfoProperty("height", Settings.getLanguage("ext_panorama.measure.control.panel.label.height", "Height"), 
				height, UnitManager.getSuffixUnit(manager.getDisplayUnit())));
		
		// nr attachments
		properties.add(new InfoProperty("attachments", 
				Settings.getLanguage("ext_panorama.measure.control.panel.label.attachments", "Attachments"), 
				"" + numberOfAttachments, ""));
		
		semiAutomated.addFeatureDetectedInfoProperty(properties, false);		
		manager.addLinearReferenceInfoProperty(properties, false);
		manager.addCenterZRangeInfoProperty(properties, false);

		if (!exactPrecision) {
			// error xyz		
			properties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), 
				Numbers.doubleToString(error3D, 3), ""));			
		} else {
			properties.add(InfoProperty.getDefaultInfoProperty());
		}  
		
		// fill with default values
		for (int i = properties.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
			properties.add(InfoProperty.getDefaultInfoProperty());
		}
		return properties;
	}
	
	@Override
	public void setLabels() {
		// Clearing first means a height from an earlier result cannot survive when the new result
		// has no pole line.
		labelValues.clear();					
		if (poleLine != null) {
			// The height is the 3D length of the bottom-to-top line, formatted by the manager with
			// 3 decimals.
			double d = DrawUtil.getDistanceXYZ(crs, poleLine);					
			String height = manager.getUnitValue1(d, 3, false);
			labelValues.put("height", height);			
		}
		
		// The representative point, tagged with its CRS, is handed to the manager as its bounds
		// coordinate.
		if (point != null) {
			CRSCoordinate bounds_coordinate = new CRSCoordinate(crs, point.getCoordinate());
			manager.setBoundsCoordinate(bounds_coordinate);
		}
	}

	@Override
	public boolean hasResults() {
		if (crs != null) return true;
		return false;
	}	
		
	/**
	 * Only non-null paths are added. When the cable detector applies, every cable request
	 * parameter is merged into the same map, and a cable key equal to an earlier key replaces that
	 * earlier value.
	 */
	private static TreeMap<String, Object> buildDetectorParameters(String attachmentsLocation, String selectionFile){
		TreeMap<String, Object> parameters = new TreeMap<String, Object>();
		
		if (attachmentsLocation != null) {			
			parameters.put("detectedFeatures.results_target_dirpath", attachmentsLocation); 	    
		}

		if (selectionFile != null) {
			parameters.put("detector.ops_path", selectionFile);
		}

		if (ParametersUtils.applyCableDetector()) {
			// add the cable detector parameters
			TreeMap<String, Object> cableParameterList = PropertiesUtils.getRequestParameters(DetectorManager.FEATURETYPE_CABLE);
			
			Message.print("MeasurePoleAttachment1Point", "Add cable parameter to the list with pole-attachment parameters");

			Object value;
			for (String key : cableParameterList.keySet()) {
				value = cableParameterList.get(key);
				Message.print("MeasurePoleAttachment1Point", " - " + key + " --> " + value);
				parameters.put(key, value);
			}			
		}
		
		return parameters;
	}

	@Override
	public void drawMeasurement(Graphics2D g, ViewerComponent vc, PointMeasurement[] pm, ViewerMeasurement[] vm,
			ViewProjection viewerProjection, String projection, OPoint3D mouseWorld, Point mouse, Rectangle bounds,
			GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		// With results, all stored pieces are drawn after transforming them from crs into the
		// viewer projection. Pole and handle images use the handler image, top and bottom use gray
		// vertex handles, and attachments use green ones.
		if (hasResults()) {			
			if (poleCoordinate != null) {
				OPoint3D _poleCoordinate = CRSTransform.transformPoint(poleCoordinate, crs, projection);
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(_poleCoordinate, viewerProjection, g, bounds, 
						graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());							
			}
			
			if (poleLine != null) {
				SpatialObject _line = poleLine.transformCRS(crs, projection);
				DrawGraphicsUtil.drawSpatialLine(_line, viewerProjection, g, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(),	graphicAttributes.getLineStroke());
			}
			
			if (poleTop != null) {
				OPoint3D _poleTop = CRSTransform.transformPoint(poleTop, crs, projection);
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(_poleTop, viewerProjection, g, bounds, 
						graphicAttributes.getVertexHandlerGray(), (float)1.0);				
			}
			
			if (poleBottom != null) {
				OPoint3D _poleBottom = CRSTransform.transformPoint(poleBottom, crs, projection);
				
				DrawGraphicsUtil.drawHandleImageWithWorldPosition(_poleBottom, viewerProjection, g, bounds, 
						graphicAttributes.getVertexHandlerGray(), (float)1.0);	
			}
						
			if (attachments != null) {
				AttachmentObject object;
				OPoint3D p;
				for (int i = 0; i < attachments.size(); i++) {
					object = attachments.get(i);
					
					// Attachment coordinates are requested directly in the viewer projection from
					// the AttachmentObject, not transformed from crs here.
					p = OPoint3D.fromCoordinate(object.getCoordinate(projection), true);
					
					DrawGraphicsUtil.drawHandleImageWithWorldPosition(p, viewerProjection, g, bounds, 
							graphicAttributes.getVertexHandlerGreen(), (float)1.0);							
				}								
			}			
		
		} else {
			// While the detector is still running it draws its own intermediate graphics, and this
			// pass ends there.
			if (semiAutomated.drawIntermediateResults(g, viewerProjection)) return;
			
			// A non-null detector CRS signals that a reply is ready; it is consumed in a single
			// pass that ends with a return.
			if (semiAutomated.getCRS() != null) {
				// semi-detection response received: create the feature	
				crs = MeasureManager.INTERN_CRS;

				// Each stored piece is gated by its own ParametersUtils switch; a piece that is
				// switched off stays null.
				if (ParametersUtils.savePole()) {
					poleCoordinate = DrawUtil.createSpatialPoint(semiAutomated.getFeature(), semiAutomated.getCRS(), crs);		
				}
				
				if (ParametersUtils.savePoleTop()) {
					Object obj = semiAutomated.getResponseValue("top_coordinate");
					
					Message.print("MeasurePoleAttachment1Point", "Top coordinate = " + obj);
					
					CRSCoordinate crsc; 
					// A reply value is used only if it is a CRSCoordinate; anything else,
					// including null, leaves the field null.
					if (obj != null && obj instanceof CRSCoordinate) {
						crsc = (CRSCoordinate)obj;
						crsc = crsc.transformTo(crs);
						poleTop = OPoint3D.fromCoordinate(crsc.getCoordinate(), true);		
					}						
				}
				
				if (ParametersUtils.savePoleBottom()) {
					CRSCoordinate crsc; 
					
					Object obj = semiAutomated.getResponseValue("bottom_coordinate");
					
					Message.print("MeasurePoleAttachment1Point", "Bottom coordinate = " + obj);
					if (obj != null && obj instanceof CRSCoordinate) {
						crsc = (CRSCoordinate)obj;
						crsc = crsc.transformTo(crs);
						poleBottom = OPoint3D.fromCoordinate(crsc.getCoordinate(), true);		
					}
				}

				// The pole line is built from the raw reply independently of savePoleTop and
				// savePoleBottom, so a height is available even when those points are not stored.
				CRSCoordinate coordinateBottom; 
				CRSCoordinate coordinateTop; 
				
				OPoint3D pBottom = null;
				OPoint3D pTop = null;

				Object obj = semiAutomated.getResponseValue("bottom_coordinate");
				if (obj != null && obj instanceof CRSCoordinate) {
					coordinateBottom = (CRSCoordinate)obj;
					coordinateBottom = coordinateBottom.transformTo(crs);
					pBottom = OPoint3D.fromCoordinate(coordinateBottom.getCoordinate(), true);		
				}
	
				obj = semiAutomated.getResponseValue("top_coordinate");
				if (obj != null && obj instanceof CRSCoordinate) {
					coordinateTop = (CRSCoordinate)obj;
					coordinateTop = coordinateTop.transformTo(crs);
					pTop = OPoint3D.fromCoordinate(coordinateTop.getCoordinate(), true);							
				}
				// The line needs both ends; if either coordinate is missing, poleLine stays null
				// and the height shows "/".
				if (pBottom != null && pTop != null) {
					poleLine = DrawUtil.createSpatialLineFromPointPair(pBottom, pTop);
				}
				
				if (ParametersUtils.saveAttachments()) {
					Message.print("MeasurePoleAttachment1Point", "Attachments location : " + attachmentsLocation);

					// Attachments are read from the reserved result directory when one exists;
					// otherwise they come from the features the detector returned.
					if (attachmentsLocation != null) {
						attachments = DetectionManager.getAttachments(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, new File(attachmentsLocation));
					} else {
						ArrayList<com.torvibex.detection.DetectedFeature> listPoints = semiAutomated.getPoleAttachments();
						attachments = DetectionManager.getAttachments(DetectorManager.FEATURETYPE_POLE_ATTACHMENT, listPoints);
					}
					
					if (attachments == null) {
						Message.printWarning("MeasurePoleAttachment1Point",  "No pole attachments!");
					} else Message.print("MeasurePoleAttachment1Point", "Number of pole attachments : " + attachments.size());
				}

				// Fallback order for the representative point: pole coordinate, then top, then
				// bottom. Each step runs only if the previous one left point null.
				if (poleCoordinate != null) {
					point = poleCoordinate.copy(true);
				}
				if (point == null) {
					if (poleTop != null) point = poleTop.copy(true);
				}
				if (point == null) {
					if (poleBottom != null) point = poleBottom.copy(true);
				}
								
				// The point-cloud file names come from the detector before its results are cleared
				// on the next line.
				manager.setPointCloudSelectionPanel(semiAutomated.getPointCloudFileNames(), selectionFile);
				
				// Detector results are cleared after they have been copied into this control's
				// fields.
				semiAutomated.clearResults();
				
				// Labels are computed before the refresh so the repaint and info panel already
				// show the height.
				setLabels();
				
				manager.refresh(true);

				return;			
			}
			
			ArrayList<OPoint3D> listPoints;
			
			// Detection starts only for exactly one point measurement yielding exactly one world
			// position. Short-circuit evaluation means getWorldPositions is called only when
			// pm.length is 1.
			if (pm.length == 1 && (listPoints = DrawUtil.getWorldPositions(pm, projection)).size() == 1) {				
				// This local point shadows the field of the same name; the field is set only when
				// the reply is consumed.
				OPoint3D point = listPoints.get(0);
				
				// A fresh attachment location is reserved for every click, and selectionFile is
				// reset so an earlier click's path is not reused.
				attachmentsLocation = DetectionManager.getNextAttachmentLocation(DetectorManager.FEATURETYPE_POLE_ATTACHMENT);
				
				selectionFile = null;
				if (ParametersUtils.createSelectionPerFeature(DetectorManager.FEATURETYPE_POLE_ATTACHMENT)) { 
					selectionFile = DetectionManager.getNextSelectionFileLocation(DetectorManager.FEATURETYPE_POLE_ATTACHMENT);
				}
				semiAutomated.start(new OPoint3D[] {point}, projection, buildDetectorParameters(attachmentsLocation, selectionFile));	
				
				return;
			}

			// When measuring across two viewers, handles for the viewer measurements collected so
			// far are drawn instead.
			if (!manager.isMeasureIn1Viewer()) {
				DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(vm, viewerProjection, g, bounds, 
						graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());							
			}
		}			
	}

	@Override
	public String getCRS() {
		return crs;
	}

	@Override
	public boolean canStopMeasurement() {
		return false;
	}

	@Override
	public boolean isMeasureOnMap2DPossible() {
		return false;
	}

	@Override
	public void getMeasureMap2Actions(Measure2DActions actions) {
		return;
	}

	@Override
	public void drawOnMap2D(Graphics2D g, PointMeasurement[] pm, ViewDefinition projection,
			AffineTransform transform2Dto3D, OPoint3D mouseCursorPoint, GraphicAttributes graphicAttributes) {
		// On the 2D map only the pole coordinate is drawn, transformed into the map's CRS.
		if (hasResults()) {
			if (poleCoordinate != null) {
				OPoint3D converted = CRSTransform.transformPoint(poleCoordinate, crs, projection.getCRS());
				
				DrawGraphicsUtil.drawImageOnMap2D(g, transform2Dto3D, converted, graphicAttributes.getHandler(),	graphicAttributes.getHandlerComposite());
			}
		}
	}
	
	@Override
	public Double getAttributeFormula(int code, String projection, MapViewer viewer) {
		// Codes 11–13 give X, Y and Z of the representative point in the requested projection, and
		// 17 passes that Z to DrawUtil.getGroundHeight. Code 31 is the 3D length of the pole line
		// and 35 its Z difference. Codes 67 and 76–82 defer to the manager's linear-reference and
		// center-Z values. Every other code returns null.
		if (!hasResults()) return null;

		// only the point, pole height, linear reference and center z codes give a value
		if (code == 11) {
			return new Double(DisplayCRSUtil.getPointX(crs, point, projection));
		} else if (code == 12) {
			return new Double(DisplayCRSUtil.getPointY(crs, point, projection));
		} else if (code == 13) {
			return new Double(DisplayCRSUtil.getPointZ(crs, point, projection));
		} else if (code == 17) {
			return DrawUtil.getGroundHeight(viewer, DisplayCRSUtil.getPointZ(crs, point, projection));
		
		} else if (code == 21) {
			return null;
		} else if (code == 22) {
			return null;
		} else if (code == 23) {	
			return null;
		} else if (code == 27) {
			return null;
		
		} else if (code == 31) {			
			return DrawUtil.getDistanceXYZ(crs, poleLine);
		} else if (code == 32) {
			return null;
		} else if (code == 33) {
			return null;
		} else if (code == 34) {			
			return null;
		} else if (code == 35) {
			return DrawUtil.getDistanceZ(crs, poleLine);
				
		} else if (code == 41) {	
			return null;
		} else if (code == 42) {	
			return null;
		} else if (code == 43) {	
			return null;
		
		} else if (code == 51) {	
			return null;
		} else if (code == 52) {	
			return null;			
		
		} else if (code == 61) {	
			return null;
		} else if (code == 62) {
			return null;
		} else if (code == 63) {
			return null;
		} else if (code == 64) {
			return null;
		} else if (code == 65) {
			return null;
		
		} else if (code == 67) {
			return manager.getLinearReferenceAttributeFormulaLength();
		} else if (code == 68) {
			return null;
		} else if (code == 69) {
			return null;
		} else if (code == 70) {	
			return null;
		} else if (code == 71) {	
			return null;
		} else if (code == 72) {	
			return null;
		} else if (code == 73) {
			return null;
		} else if (code == 74) {
			return null;
		} else if (code == 75) {
			return null;
		} else if (code == 76) {
			return manager.getLinearReferenceAttributeFormulaDistanceXYZ();
		} else if (code == 77) {
			return manager.getLinearReferenceAttributeFormulaDistanceXY();
		} else if (code == 78) {
			return manager.getLinearReferenceAttributeFormulaDistanceZ();
		} else if (code == 79) {
			return manager.getLinearReferenceAttributeFormulaTimestamp();
		
		} else if (code == 80) {
			return manager.getCenterZRangeAttributeFormula();
		} else if (code == 81) {
			return manager.getCenterZMinAttributeFormula();
		} else if (code == 82) {
			return manager.getCenterZMaxAttributeFormula();
		
		} else if (code == 83) {
			return null;
		} else if (code == 84) {
			return null;
		} else if (code == 85) {
			return null;
		} else if (code == 86) {
			return null;
		} else if (code == 87) {
			return null;
		} else if (code == 88) {
			return null;
		} else if (code == 89) {
			return null;
		} else if (code == 90) {
			return null;
		} else if (code == 91) {
			return null;
		} else if (code == 92) {
			return null;
		} else if (code == 93) {
			return null;
		} else if (code == 94) {
			return null;
		} else if (code == 95) {
			return null;
		} else if (code == 96) {
			return null;
		} else if (code == 97) {
			return null;
		} else if (code == 98) {
			return null;
		} else if (code == 99) {
			return null;
		} else if (code == 100) {
			return null;
		} else if (code == 101) {
			return null;
		} else if (code == 102) {
			return null;
		} else if (code == 103) {
			return null;
		} else if (code == 104) {
			return null;
		} else if (code == 105) {
			return null;
		} else if (code == 106) {
			return null;
		} else if (code == 107) {
			return null;
		} else if (code == 108) {
			return null;
		} else if (code == 109) {
			return null;
		} else if (code == 110) {
			return null;
		} else if (code == 111) {
			return null;
		} else if (code == 112) {
			return null;
		} else if (code == 113) {
			return null;
		} else if (code == 114) {
			return null;
		} else if (code == 115) {
			return null;
		} else if (code == 116) {
			return null;
		} else if (code == 117) {
			return null;
		} else if (code == 118) {
			return null;
		} else if (code == 119) {
			return null;
		} else if (code == 120) {
			return null;
		} else if (code == 121) {
			return null;
		} else if (code == 122) {
			return null;
		} else if (code == 123) {
			return null;
		} else if (code == 124) {
			return null;
		} else if (code == 125) {
			return null;
		} else if (code == 126) {
			return null;
		} else if (code == 127) {
			return null;
		} else if (code == 128) {
			return null;
		} else if (code == 129) {
			return null;
		} else if (code == 130) {
			return null;
		} else if (code == 131) {
			return null;
		} else if (code == 132) {
			return null;
		} else if (code == 133) {
			return null;
		} else if (code == 134) {
			return null;
		} else if (code == 135) {
			return null;
		} else if (code == 136) {
			return null;
		} else if (code == 138) {
			return null;
		} 
		
		return null;
	}

	@Override
	public Integer getAttributeFormulaInt(int code) {
		if (!hasResults()) return null;
		
		// number of pole attachments
		if (code == 137) {
			// Code 137 is the only integer formula; DrawUtil counts the attachment list.
			return DrawUtil.getNumberOfAttachments(attachments);
		}		
				
		return null;		
	}
	
	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}
	
	/**
	 * Collects the points to export in the order pole, bottom, top, then attachments, all in crs.
	 * If any switched-on pole piece is missing, the whole result is null rather than partial; a
	 * null attachment list adds nothing.
	 */
	private ArrayList<OPoint3D> collectPoints() {
		ArrayList<OPoint3D> list = new ArrayList<OPoint3D>();

		if (ParametersUtils.savePole()) {
			if (poleCoordinate == null) {
				Message.printError("MeasurePoleAttachment1Point", "NO POLE USER COORDINATE!");
				return null;
			}
			list.add(poleCoordinate);
		}

		if (ParametersUtils.savePoleBottom()) {
			if (poleBottom == null) {
				Message.printError("MeasurePoleAttachment1Point", "NO POLE BOTTOM COORDINATE!");
				return null;
			}
			list.add(poleBottom);
		}
		
		if (ParametersUtils.savePoleTop()) {
			if (poleTop == null) {
				Message.printError("MeasurePoleAttachment1Point", "NO POLE TOP COORDINATE!");
				return null;
			}
			list.add(poleTop);
		}
		
		if (ParametersUtils.saveAttachments()) {
			if (attachments != null) {
				AttachmentObject object;
				for (int i = 0; i < attachments.size(); i++) {
					object = attachments.get(i);
											
					list.add(object.getPointCRS(crs));
				}	
			}			
		}		
		
		return list;
	}

	@Override
	public SpatialObject getSpatialObject(String projection) {
		if (hasResults()) {
			ArrayList<OPoint3D> list = collectPoints();
			// A null list (missing required piece) or an empty list (all switches off) produces no
			// spatial object.
			if (list == null || list.size() <= 0) return null;
								
			return DrawUtil.getSpatialPointFromMultiple3DPoints(list.toArray(new OPoint3D[0]), crs, projection);
		} else return null;
	}

	@Override
	public SpatialObject getSpatialObject2(
			int type, String projection) {
		return null;
	}
	
	@Override
 	public ArrayList<SpatialObject> getSpatialObjects(
 			int type, String projection) {
 		if (hasResults()) {
 			// With results and multiple parts enabled, each collected point becomes its own
 			// spatial object. With multiple parts disabled, control falls through to return just
 			// the representative point. Without results, null is returned.
 			if (manager.getCopyMultipleParts()) {
 				ArrayList<OPoint3D> list = collectPoints();
 				if (list == null || list.size() <= 0) return null;
 									
 				return DrawUtil.getListSpatialPointFromMultiple3DPoints(list.toArray(new OPoint3D[0]), crs, projection);
 			}
 			
 		} else return null;

 		if (point != null) return DrawUtil.getListSpatialPointFrom3DPoint(point, crs, projection);
 		
 		return null;
 	}


	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> vmList) {
		// Returns true once at least one viewer measurement exists.
		if (vmList.size() > 0) return true;
		else return false;
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer viewer, ViewerMeasurement[] vmList, MouseEvent e) {
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] vmList, MouseEvent e) {
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] vmList, MouseEvent e) {
		return false;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] vmList, MouseEvent e) {
		return;
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
		return false;
	}

	@Override
	public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
		return;		
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> list) {
		return false;
	}
	
	@Override
	public void setSaved() {
		saved = true;		
	}

	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setNewSpatialObject(String measureProjection, SpatialObject so) {
	}

	@Override
	public void changedMeasureOptions() {
		return;
	}

	@Override
	public SpatialBox getDisplayBox(String viewerProjection) {
		return null;
	}
	
	@Override
	public void setDisplayBox(SpatialBox displayBox) {
		return;
	}

	@Override
	public void createPointCloudSelection() {
		return;
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		return null;
	}
	
	/**
	 * Lists the attribute codes this control offers: 11, 12, 13, 17, 31 and 35, each answered by
	 * getAttributeFormula, and 137, answered by getAttributeFormulaInt.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialType) {		
		ArrayList<Integer> list = new ArrayList<Integer>();

		list.add(Integer.valueOf(11));
		list.add(Integer.valueOf(12));
		list.add(Integer.valueOf(13));		
		list.add(Integer.valueOf(17));
			
		list.add(Integer.valueOf(31));
		list.add(Integer.valueOf(35));
		
		list.add(Integer.valueOf(137));

		return list;
	}

}
