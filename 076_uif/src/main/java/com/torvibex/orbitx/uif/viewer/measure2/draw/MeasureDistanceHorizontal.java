/*
 * Measures the horizontal distance between two points: once exactly two measure points resolve to
 * world positions, drawMeasurement flattens them to the first point's height and builds a line. It
 * stores that line in the manager's internal CRS, computes the distance label and asks the manager
 * to refresh. The stored line is reprojected into the caller's CRS for every draw, handle drag and
 * geometry query. A non-null internCRS is what marks a result as present, and clearResults resets
 * it. Dragging an endpoint needs canReplaceMeasureHandle to run before replaceMeasureHandle,
 * because the first records which endpoint was hit.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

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
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one measured line with its formatted labels. Many of the optional MeasureControl hooks
 * (point removal, display boxes, most attribute codes) answer false or null here.
 */
public class MeasureDistanceHorizontal extends MeasureControl {
	
    /**
     * Supplies unit formatting, shared info rows, bounds coordinate and refresh; every
     * result-related method calls into it.
     */
    private MeasureManager measureManager;
    //result
	private String internCRS;
    /**
     * The measured two-point line, kept in internCRS. Every path that sets internCRS also sets
     * this field, and clearResults nulls both, so hasResults can test internCRS alone.
     */
    private SpatialLine line;
	/**
	 * Formatted result texts keyed by name; setLabels rebuilds the single "distanceXY" entry,
	 * which getInfoProperties and drawMeasurement read back.
	 */
	private HashMap<String, String> labels;
	//util
	private boolean saved;
	/**
	 * Endpoint hit by the last canReplaceMeasureHandle call, or -1 when none. replaceMeasureHandle
	 * treats 0 as the start point and any other value as the end point.
	 */
	private int handleIndex;
	

    public MeasureDistanceHorizontal(MeasureManager measureManager) {
        this.measureManager = measureManager;
        // Labels start empty and are only refilled by setLabels.
        this.labels = new HashMap<String, String>();
    }

    //Get/Set

    @Override
    public int getType() {
		return MeasureControlType.DISTANCE;
	}
    
    @Override
    public int getMeasureType() {
		return 5;
	}
    
	@Override
	public int getMode() {
		return 20;
	}

	@Override
	public String getDescription() {
		return getTitle();
	}
	
	public static String getTitle() {
		// Localized title; the second argument is the fallback text when no translation exists.
		return Settings.getLanguage("ext_panorama.measure.control.panel.title.distance.horizontal", "Horizontal Distance");
	}

	@Override
	public boolean acceptsMeasureClick() {
		return true;
	}
	
	/**
	 * The argument is ignored: every call drops the whole result, so hasResults becomes false and
	 * the measurement counts as unsaved until setSaved is called again.
	 */
	@Override
	public void clearResults(int what) {
		this.internCRS = null;
		this.line = null;
		this.labels.clear();
		this.saved = false;
	}

	/**
	 * Both branches build rows in the same order: XY distance, linear-reference rows, center Z
	 * range rows, then either an error row or a default row, padded to
	 * MeasureManager.MAX_LABELS_RESULT. The panel layout thus stays the same with or without a
	 * result; without one, the rows are empty placeholders and the manager helpers get true.
	 */
	@Override
	public ArrayList<InfoProperty> getInfoProperties(double precision, boolean exactPrecision) {
    	if (!hasResults()) {
    		ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
            infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY")));
            measureManager.addLinearReferenceInfoProperty(infoProperties, true);
            measureManager.addCenterZRangeInfoProperty(infoProperties, true);
            // With exact precision the error slot still holds a default row, so the following rows
            // keep their positions.
            if (!exactPrecision) {
                infoProperties.add(InfoProperty.createEmpty(Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error")));
            }
            else {
                infoProperties.add(InfoProperty.getDefaultInfoProperty());
            }
    		//fill until MAX_LABELS_RESULT
            int size = infoProperties.size();
            // Pads up to the fixed row count; a list that already reaches or exceeds the limit is
            // left as is, not trimmed.
            while (size < MeasureManager.MAX_LABELS_RESULT) {
            	infoProperties.add(InfoProperty.getDefaultInfoProperty());
                size++;
            }
    		return infoProperties;
    	}
    	ArrayList<InfoProperty> infoProperties = new ArrayList<InfoProperty>();
    	//distanceXY
        String distanceXY = labels.get("distanceXY");
        // Shows the label text computed by setLabels, with the suffix of the manager's current
        // display unit.
        infoProperties.add(new InfoProperty("distanceXY", Settings.getLanguage("ext_panorama.measure.control.panel.label.distance.xy", "Distance XY"), distanceXY, UnitManager.getSuffixUnit(measureManager.getDisplayUnit())));
		//measure attribute resume
        measureManager.addLinearReferenceInfoProperty(infoProperties, false);
        measureManager.addCenterZRangeInfoProperty(infoProperties, false);
        //error
        if (!exactPrecision) {
            // The precision is printed with 3 decimals and an empty unit suffix.
            infoProperties.add(new InfoProperty("errorXYZ", Settings.getLanguage("ext_panorama.measure.control.panel.label.error", "Error"), Numbers.doubleToString(precision, 3), ""));
        }
        else {
            infoProperties.add(InfoProperty.getDefaultInfoProperty());
        }
        //fill until MAX_LABELS_RESULT
        int size = infoProperties.size();
        while (size < MeasureManager.MAX_LABELS_RESULT) {
        	infoProperties.add(InfoProperty.getDefaultInfoProperty());
            size++;
        }
		return infoProperties;
	}

	@Override
	public void setLabels() {
    	// Needs internCRS and line to be set; callers invoke it only right after assigning both.
    	labels.clear();
    	//distanceXY
    	double distanceXY = DrawUtil.getDistanceXY(internCRS, line);
    	// The raw distance is computed in the internal CRS and handed to the manager, which turns
    	// it into the text stored under "distanceXY".
    	String distanceXYString = measureManager.getUnitValue1(distanceXY, 3, false);
        // This key is the one getInfoProperties and drawMeasurement look up.
        labels.put("distanceXY", distanceXYString);
    	//center position
    	measureManager.setBoundsCoordinate(new CRSCoordinate(internCRS, line.getBounds().getCenter3D()));
    }

	@Override
	public boolean hasResults() {
		// Only internCRS is checked; line is assumed to be set alongside it.
		if (this.internCRS != null) {
			return true;
		}
		return false;
	}

	/**
	 * Besides painting, this method is where a result is first created: while there is no result,
	 * each repaint checks whether two usable points exist and, if so, builds the line.
	 */
	@Override
	public void drawMeasurement(Graphics2D g2d, ViewerComponent viewer, PointMeasurement[] points, ViewerMeasurement[] viewerMeasures, ViewProjection view, String crs, OPoint3D cursor, Point screenPoint, Rectangle rect, GraphicAttributes graphicAttributes, boolean ctrlDown, boolean shiftDown, boolean altDown) {
		// With a result, the stored line is reprojected into the viewer's CRS for every paint, so
		// the same measurement draws correctly in viewers with different CRSs.
		if (hasResults()) {
			
			//Draw measure result
			SpatialObject drawArea = line.transformCRS(internCRS, crs);
            
			//Draw measure geometry
			DrawGraphicsUtil.drawSpatialLine(drawArea, view, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			//Draw measure handles
			DrawGraphicsUtil.drawSpatialPoints(drawArea, view, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
			

			// Labels are optional per graphic attributes; the line and handles are drawn
			// regardless.
			if (graphicAttributes.showLabels()) {
				//Draw measure labels
                String xyLabel = DrawUtil.getLabel(measureManager, labels, "distanceXY", 1);
                DrawGraphicsUtil.drawLineLabel(measureManager, drawArea, view, g2d, xyLabel, graphicAttributes.getTextColorLabels(), graphicAttributes.getFontLabels(), graphicAttributes.getFillColorLabels(), graphicAttributes.getFillCompositeLabels(), graphicAttributes.getOutlineColorLabels(), graphicAttributes.getOutlineCompositeLabels(), graphicAttributes.getOutlineStrokeLabels());
			}
            
		} else {
			//Draw measure result Empty
			ArrayList<OPoint3D> pt;
			
			// The assignment inside the condition runs only when exactly two points exist, and
			// both must convert to world positions; otherwise the preview branch below draws
			// instead.
			if (points.length == 2 && (pt = DrawUtil.getWorldPositions(points, crs)).size() == 2) {
				//2 MEASURE POINTS, creation of the result
				//the second point takes the height of the first one
				OPoint3D pt2 = pt.get(1);
				// Flattens the pair in the viewer CRS. For points (0,0,10) and (3,4,25), the
				// second becomes (3,4,10), so the line carries no height difference there.
				pt2.setZ(pt.get(0).getZ());
				// internCRS must be set before the transform on the next line, which converts from
				// the viewer CRS into it.
				internCRS = MeasureManager.INTERN_CRS;
                line = (SpatialLine) DrawUtil.createSpatialLineFromPoints(pt).transformCRS(crs, internCRS);
                
				// Runs after both fields are assigned, since setLabels reads them.
				setLabels();
				// Asks the manager to refresh now that a result exists, so its views can pick up
				// the new measurement.
				measureManager.refresh(true);
			} else {
				// In the single-viewer case, the preview is drawn only when exactly one point
				// resolves; with zero positions nothing is drawn.
				if (measureManager.isMeasureIn1Viewer()) {
					//1 viewer, draw handle image
					ArrayList<OPoint3D> worldPositions = DrawUtil.getWorldPositions(points, crs);
					if (worldPositions.size() == 1) {
						OPoint3D position0 = worldPositions.get(0);
						if (cursor != null) {
							//draw temporary line
							OPoint3D position1 = cursor.copy(true);
							// The rubber-band end works on a copy of the cursor and takes the
							// first point's height, matching how the final line is flattened.
							position1.setZ(position0.getZ());
							DrawGraphicsUtil.drawLinesWhenMeasureIn1Viewer(worldPositions, view, g2d, position1, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), false);
						}
						//draw current handle image
						DrawGraphicsUtil.drawHandleImageWithWorldPosition(position0, view, g2d, rect, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
					}
				} else {
					//2 viewers, draw current handle image and link to the stop point
					DrawGraphicsUtil.drawLinesWhenMeasureIn2Viewers(viewerMeasures, view, g2d, screenPoint, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), 2);
					// In the two-viewer case, points come from the viewer measurements rather than
					// from world positions, and the passed screen point is used for the connecting
					// lines.
					DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasures, view, g2d, rect, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
				}
			}
		}
	}

	@Override
	public String getCRS() {
		// Null whenever there is no result.
		return internCRS;
	}

	@Override
	public boolean canStopMeasurement() {
		// The control never asks to stop; the result is built inside drawMeasurement as soon as
		// two points exist.
		return false;
	}

	//*******************
	//Show Geometry on Map 2D
	//*******************
	
	@Override
	public boolean isMeasureOnMap2DPossible() {
		return false;
	}
	
	@Override
	public void getMeasureMap2Actions(Measure2DActions actions) {
		//Nothing
    }
    
    /**
     * Same two states as drawMeasurement, but reprojected to the map view's CRS and drawn through
     * the given affine transform.
     */
    @Override
    public void drawOnMap2D(Graphics2D g2d, PointMeasurement[] points, ViewDefinition view, AffineTransform at, OPoint3D cursor, GraphicAttributes graphicAttributes) {
    	//Draw measure geometry on map 2D
		if (hasResults()) {
			//Draw measure result
			SpatialObject drawArea = line.transformCRS(internCRS, view.getCRS());
			//Draw measure geometry
			DrawGraphicsUtil.drawSpatialLineOnMap2D(drawArea, at, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke());
			//Draw measure handles
			DrawGraphicsUtil.drawSpatialObjectOnMap2D(drawArea, at, g2d, graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
		} else {
			//Draw measure result Empty
			ArrayList<OPoint3D> pt = DrawUtil.getWorldPositions(points, view.getCRS());
			// Without a result, the collected points and the cursor position are passed to the
			// helper with the line and handle styles.
			DrawGraphicsUtil.drawSpatialObjectPointsOnMap2D(pt, at, g2d, graphicAttributes.getLineColor(), graphicAttributes.getLineComposite(), graphicAttributes.getLineStroke(), graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite(), cursor, false);
		}
    }
	
	//******************
	//Geometries
	//******************
	
	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
		// The type argument is ignored; the stored line is converted from the internal CRS to the
		// requested one.
		if (hasResults()) {
			return DrawUtil.getListSpatialLineFromSpatialLine(line, internCRS, crs);
		}
		// Returns null rather than an empty list when there is no result.
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject(String crs) {
		if (hasResults()){
			return DrawUtil.getSpatialLineFromSpatialLine(line, internCRS, crs);
		}
		return null;
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String crs) {
		return null;
	}

	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(List<ViewerMeasurement> l) {
		// The measurement spans viewers only once at least two viewer measurements exist.
		if (l.size() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
		// Reset first so that a stale index from an earlier hit test cannot steer a later
		// replaceMeasureHandle.
		handleIndex = -1;
		if (!hasResults()) {
			return false;
		} else {
			String crs = viewer.getMapViewer().getViewCRS();
			// The hit test runs on the line reprojected into this viewer's CRS, because the mouse
			// event is in that viewer's coordinates.
			SpatialObject line2D = this.line.transformCRS(internCRS, crs);
			handleIndex = DrawUtil.hasMeasureHandle(line2D, viewer, e);
			if (handleIndex == -1) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent viewer, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
		if (!hasResults()) {
			return;
		}
		// Reads the world position under the mouse; if none is found, the line stays unchanged.
		OPoint3D currentPosition = DrawUtil.getCurrentCursorPosition(viewer, e.getX(), e.getY());
		if (currentPosition == null) {
			return;
		}
		String crs = viewer.getMapViewer().getViewCRS();
		SpatialObject line2D = this.line.transformCRS(internCRS, crs);
		// Both endpoints are taken in the viewer CRS so the edited point and the untouched one
		// share a coordinate system before conversion back.
		OPoint3D position0 = DrawUtil.getPosition(line2D, true);
		OPoint3D position1 = DrawUtil.getPosition(line2D, false);
		// Only X and Y move; each endpoint keeps its own Z, so dragging does not change the
		// heights that creation set equal.
		if (handleIndex == 0) {
			position0.setX(currentPosition.getX());
			position0.setY(currentPosition.getY());
		} else {
			position1.setX(currentPosition.getX());
			position1.setY(currentPosition.getY());
		}
		
		// Each endpoint is converted back to the internal CRS separately, and the line is rebuilt
		// from the pair.
		line = DrawUtil.createSpatialLineFromPointPair(CRSTransform.transformPoint(position0, crs, internCRS), CRSTransform.transformPoint(position1, crs, internCRS));
		
		// An edited measurement counts as unsaved again, and its labels are recomputed from the
		// new line.
		this.saved = false;
		setLabels();
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent viewer, MouseEvent e) {
		return false;
	}
	@Override
	public void removeMeasureHandle(ViewerComponent viewer, MouseEvent e) {
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> points) {
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent viewer, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
		return false;
	}

	@Override
	public boolean addPointWhenAboveLineSegment(MapViewer map, ViewerMeasurement[] viewerMeasures, MouseEvent e) {
		return false;
	}
	
	//**************
	//Saved
	//**************
	
	@Override
	public void setSaved() {
		// Set from outside once the result is stored; cleared by clearResults and by handle edits.
		this.saved = true;
	}
	
	@Override
	public boolean isSaved() {
		return this.saved;
	}
	
	//**************
	//New SpatialObject
	//**************
	
	@Override
	public void setNewSpatialObject(String crs, SpatialObject newSpatialObject) {
		// Objects that are not lines are ignored and leave the current result unchanged; the given
		// crs is the source CRS of the supplied line.
		if(newSpatialObject instanceof SpatialLine) {
			// Assigned before the transform on the next lines, which converts into it.
			this.internCRS = MeasureManager.INTERN_CRS;
			SpatialLine line2D = (SpatialLine) newSpatialObject;
			this.line = (SpatialLine) line2D.transformCRS(crs, internCRS);
			// Recomputes the distance text and the manager's bounds coordinate for the replaced
			// line.
			setLabels();
		}
	}
	
	@Override
	public void changedMeasureOptions() {
	}
	
	//*******************
	//Draw on Display
	//*******************

	@Override
	public void createPointCloudSelection() {
	}

	@Override
	public SpatialBox getDisplayBox(String crs) {
		// No display box is provided for this measurement.
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox box) {
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		return null;
	}

	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}

	//**************
	//Attributes/Formulas
	//**************
	
	@Override
	public Double getAttributeFormula(int code, String outCrs, MapViewer map) {
		// Every attribute code yields null until a result exists.
		if (!hasResults()) {
			return null;
		}
		// Codes 11-13 and 21-23 read the start or end point of the stored line and convert X, Y or
		// Z from the internal CRS into outCrs. Codes 17 and 27 pass that converted Z to the
		// ground-height helper.
		if (code == 11) {
			//Start XY X
			return new Double(DisplayCRSUtil.getPointX(internCRS, DrawUtil.getPosition(line, true), outCrs));
		} else if (code == 12) {
			//Start XY Y
			return new Double(DisplayCRSUtil.getPointY(internCRS, DrawUtil.getPosition(line, true), outCrs));
		} else if (code == 13) {
			//Start XY Z
			return new Double(DisplayCRSUtil.getPointZ(internCRS, DrawUtil.getPosition(line, true), outCrs));
		} else if (code == 17) {
			//Start ground height
			return DrawUtil.getGroundHeight(map, DisplayCRSUtil.getPointZ(internCRS, DrawUtil.getPosition(line, true), outCrs));
		} else if (code == 21) {
			//End XY X
			return new Double(DisplayCRSUtil.getPointX(internCRS, DrawUtil.getPosition(line, false), outCrs));
		} else if (code == 22) {
			//End XY Y
			return new Double(DisplayCRSUtil.getPointY(internCRS, DrawUtil.getPosition(line, false), outCrs));
		} else if (code == 23) {
			//End XY Z
			return new Double(DisplayCRSUtil.getPointZ(internCRS, DrawUtil.getPosition(line, false), outCrs));
		} else if (code == 27) {
			//End ground height
			return DrawUtil.getGroundHeight(map, DisplayCRSUtil.getPointZ(internCRS, DrawUtil.getPosition(line, false), outCrs));
		} else if (code == 31) {
			// Codes that return null here give the same answer as a code missing from the chain;
			// only the codes with a value-producing branch differ.
			return null;
		} else if (code == 32) {
			//Length XY
			return DrawUtil.getDistanceXY(internCRS, line);
		} else if (code == 33) {
			return null;
		} else if (code == 34) {
			return null;
		} else if (code == 35) {
			return null;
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
			//Linear Reference Length
			return measureManager.getLinearReferenceAttributeFormulaLength();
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
			//Linear Reference Distance XYZ
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		} else if (code == 77) {
			//Linear Reference Distance XY
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		} else if (code == 78) {
			//Linear Reference Distance Z
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		} else if (code == 79) {
			//Linear Reference Time Stamp
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		} else if (code == 80) {
			//Center Z Range
			return measureManager.getCenterZRangeAttributeFormula();
		} else if (code == 81) {
			//Center Z Min
			return measureManager.getCenterZMinAttributeFormula();
		} else if (code == 82) {
			//Center Z Max
			return measureManager.getCenterZMaxAttributeFormula();
		} else if (code == 83) {
			// The rows from 67 to 82 that return values take them from the manager, not from this
			// line. From here on each listed code returns null; 137 is absent from this chain and
			// is tested only in getAttributeFormulaInt.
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
		// Any code not matched above, including 137, ends here with null.
		return null;
	}

	/**
	 * Get integer formula attribute
	 */
	@Override
	public Integer getAttributeFormulaInt(int code) {
		// Every path returns null, with or without a result, whatever the code.
		if (!hasResults()) {
			return null;
		}
		if (code == 137) {
			return null;
		}
		return null;
	}

	/**
	 * Get all referenced function of the measure components
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions() {
		// Returns null, not an empty list.
		return null;
	}
	
}
