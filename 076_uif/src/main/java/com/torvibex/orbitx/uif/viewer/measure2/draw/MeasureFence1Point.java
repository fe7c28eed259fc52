/*
 * Turns one clicked point into a fence line by handing it to a semi-automated detector, then keeps
 * the detected line, shows its XY, XYZ and Z lengths and draws it in the viewer and on the 2D map.
 * drawMeasurement drives the whole flow. With no result and exactly one world point, it starts the
 * detector. While detection runs, the detector paints its own progress and acceptsMeasureClick
 * refuses clicks. Once the detector reports a CRS, its feature becomes a SpatialLine in
 * MeasureManager.INTERN_CRS, the detector is cleared, setLabels fills the length labels and the
 * manager is refreshed. A non-null crs is the only marker of a result, and clearResults resets it
 * together with the line, labels and saved flag.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectorManager;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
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
import java.util.TreeMap;

/**
 * Holds at most one detected fence line; a new detection can only start while crs is null, because
 * drawMeasurement handles the stored result first and returns.
 */
public class MeasureFence1Point extends MeasureControl {

	/**
	 * Shared manager used for unit formatting, the linear reference and center Z rows, the bounds
	 * coordinate, refreshing and the linear reference and Z range formula values.
	 */
	private MeasureManager measureManager;

    /**
     * Detector helper owned by this control; it is started from drawMeasurement, polled there on
     * every paint, and stopped or cleared from clearResults and after its result is adopted.
     */
    private SemiAutomated semiAutomated;
    /**
     * CRS in which spatialLine is stored; it is set to MeasureManager.INTERN_CRS when a detection
     * is adopted, and hasResults looks at nothing else.
     */
    private String crs;
    /**
     * Detected fence line in crs; it is assigned together with crs, so code guarded by hasResults
     * can use it without a null check.
     */
    private SpatialLine spatialLine;
    /**
     * Formatted lengths under the keys "lengthXYZ", "lengthXY" and "lengthZ", filled by setLabels
     * and read by getInfoProperties.
     */
    private HashMap<String, String> labelValues;
    /**
     * Set by setSaved and reset only by clearResults.
     */
    private boolean saved;
    
    public MeasureFence1Point(MeasureManager measureManager) {
    	super();
        this.measureManager = measureManager;
        // The detector is built for the fence feature type, the same type getMeasureType asks
        // DetectorManager about.
        semiAutomated = new SemiAutomated(measureManager,
                DetectorManager.FEATURETYPE_FENCE, 1);
        labelValues = new HashMap<String, String>();
    }
    
    /**
     * This control measures a line.
     */
    @Override
    public int getType() {
        return MeasureControlType.LINE;
    }

    /**
     * Returns the measure type of a detected fence.
     */
    @Override
    public int getMeasureType() {
        return DetectorManager.getSpatialType(
        		DetectorManager.FEATURETYPE_FENCE, 0);
    }

    
    /**
     * Returns the mouse mode of this control.
     */
    @Override
    public int getMode() {
    	return 38;
    }
    
    /**
     * Returns the description.
     */
    @Override
    public String getDescription() {
        return getTitle();
    }

    /**
     * Returns the title of the control.
     */
    public static String getTitle() {
        return Settings.getLanguage(
        		"ext_panorama.measure.control.panel.title.fence_1point",
        		"Fence with 1 point");
    }

    /**
     * Returns false while the automated fence detection is busy.
     */
    @Override
    public boolean acceptsMeasureClick() {
        // Blocks new measure clicks while the detector is still working, so a second point cannot
        // be added mid-detection.
        if (semiAutomated.busy()) {
            return false;
        }
        return true;
    }

    /**
     * Clear results and delete measurements. 
     */
    @Override
    public void clearResults(int what) {
    	// The running detection is stopped before the fields are reset; the what argument is
    	// ignored, so every call clears everything.
    	semiAutomated.stop();
        crs = null;
        spatialLine = null;
        labelValues.clear();
        saved = false;
    }

    /**
     * Get the list of info properties to draw.
     */
    @Override
    public ArrayList<InfoProperty> getInfoProperties(double error,
    		boolean exactPrecision) {
        // With no result, the panel still gets the same row layout, with empty values, so its
        // shape does not change when a fence is detected.
        if (!hasResults()) {
			ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
			list.add(InfoProperty.createEmpty(
					Settings.getLanguage(
							"ext_panorama.measure.control.panel.label.length.xy",
							"Length XY")));
			list.add(InfoProperty.createEmpty(
					Settings.getLanguage(
							"ext_panorama.measure.control.panel.label.length.xyz",
							"Length XYZ")));
			list.add(InfoProperty.createEmpty(
					Settings.getLanguage(
							"ext_panorama.measure.control.panel.label.length.z",
							"Length Z")));
			// The manager helpers receive true here and false in the result branch, matching
			// whether the rows are empty placeholders.
			measureManager.addLinearReferenceInfoProperty(list, true);
			measureManager.addCenterZRangeInfoProperty(list, true);
			// Under exact precision the error row is replaced by a default placeholder, so the row count
			// is the same either way.
			if (!exactPrecision) {
				list.add(InfoProperty.createEmpty(
						Settings.getLanguage(
								"ext_panorama.measure.control.panel.label.error",
								"Error")));
			} else {
				list.add(InfoProperty.getDefaultInfoProperty());
			}

			// Pads the list with default rows up to MAX_LABELS_RESULT; for example, 6 rows with a
			// maximum of 10 gets 4 extra, and a list already at the maximum gets none.
			for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
				list.add(InfoProperty.getDefaultInfoProperty());
			}
			return list;
        }
        // These values exist whenever crs is set, because drawMeasurement calls setLabels right
        // after assigning crs and spatialLine.
        String xyzLabel = labelValues.get("lengthXYZ");
        String xyLabel = labelValues.get("lengthXY");
        String zLabel = labelValues.get("lengthZ");
        ArrayList<InfoProperty> list = new ArrayList<InfoProperty>();
        // The rows are ordered XY, XYZ, Z, the same order as the empty branch, so each row keeps
        // its position when values appear.
        list.add(new InfoProperty("lengthXY", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.lenxy", "Length XY"),
                xyLabel, UnitManager.getSuffixUnit(measureManager
                        .getDisplayUnit())));
        list.add(new InfoProperty("lengthXYZ", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.lenxyz",
                "Length XYZ"), xyzLabel, UnitManager.getSuffixUnit(measureManager
                        .getDisplayUnit())));
        list.add(new InfoProperty("lengthZ", Settings.getLanguage(
                "ext_panorama.measure.control.panel.label.lenz", "Length Z"),
                zLabel, UnitManager.getSuffixUnit(measureManager
                        .getDisplayUnit())));
        measureManager.addLinearReferenceInfoProperty(list, false);
        measureManager.addCenterZRangeInfoProperty(list, false);
        if (!exactPrecision) {
            // The error value is formatted with 3 decimals and has no unit suffix, unlike the
            // length rows.
            list.add(new InfoProperty("errorXYZ", Settings.getLanguage(
                    "ext_panorama.measure.control.panel.label.error", "Error"),
                    Numbers.doubleToString(error, 3), ""));
        } else {
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        for (int i = list.size(); i < MeasureManager.MAX_LABELS_RESULT; i++) {
            list.add(InfoProperty.getDefaultInfoProperty());
        }
        return list;
    }

    
    /**
     * Set measuring labels. 
     */
    @Override
    public void setLabels() {
    	// The labels are cleared first, so no value from an earlier line survives a recalculation.
    	labelValues.clear();
    	// length
        double[] lengths 
        		= DrawUtil.calculateLengths(crs, spatialLine, MeasureManager.INTERN_CRS);
        String xyzLabel = measureManager.getUnitValue1(lengths[0],
                3, false);
        labelValues.put("lengthXYZ", xyzLabel);
        String xyLabel = measureManager.getUnitValue1(lengths[1],
                3, false);
        labelValues.put("lengthXY", xyLabel);
        String zLabel = measureManager.getUnitValue1(lengths[2],
                3, false);
        labelValues.put("lengthZ", zLabel);
        // bounds
        measureManager.setBoundsCoordinate(
        		new CRSCoordinate(crs, spatialLine.getBounds().getCenter3D()));
    }
    
    /**
     * Returns true when results have been calculated.
     */
    @Override
    public boolean hasResults() {
        // Results exist exactly when crs is non-null; spatialLine and labelValues are set in the
        // same step, so they are not checked separately.
        if (crs != null) {
            return true;
        }
        return false;
    }

    /**
     * Draw the measurement onto the map viewer.
     */
    @Override
    public void drawMeasurement(Graphics2D g, 
    		ViewerComponent mapViewer,
            PointMeasurement[] measurements,
            ViewerMeasurement[] viewerMeasurements,
            ViewProjection projection, 
            String objectCRS,
            OPoint3D mousePosition,
            Point positionOnScreen,
            Rectangle clip,
            GraphicAttributes graphicAttributes,
            boolean ctrlDown,
            boolean shiftDown,
            boolean altDown
    ) {
        // The stored line stays in crs; each paint transforms a copy into the viewer's objectCRS
        // before drawing, so the stored line is never changed by drawing.
        if (hasResults()) {
            // there is a result
            SpatialObject featureLine 
            		= spatialLine.transformCRS(crs, objectCRS);
            DrawGraphicsUtil.drawSpatialLine(featureLine, projection, g, 
            		graphicAttributes.getLineColor(), 
            		graphicAttributes.getLineComposite(),
            		graphicAttributes.getLineStroke());
            return;
        }
        // While the detector is running it draws its progress and returns true, and nothing else
        // is drawn on that paint.
        if (semiAutomated.drawIntermediateResults(g, projection)) {
            // automated fence is running; it draws itself
            return;
        }
        // A non-null CRS from the detector means a finished result. It is adopted only once,
        // because semiAutomated.clearResults follows, and from the next paint on the hasResults
        // branch handles drawing.
        if (semiAutomated.getCRS() != null) {
            // automated fence has results!
            crs = MeasureManager.INTERN_CRS;
            // The detected feature is turned into a line, transformed from the detector's CRS to
            // INTERN_CRS and cast to SpatialLine, so later length and transform calls work on one
            // fixed CRS.
            spatialLine = (SpatialLine) DrawUtil
                    .createSpatialLineFromSpatialObject(semiAutomated.getFeature())
                    .transformCRS(semiAutomated.getCRS(), crs);
            // delete automated stuff
            semiAutomated.clearResults();

            // create measurement
            setLabels();
            // The refresh comes after setLabels, so the new labels and bounds are in place when
            // the panel is redrawn.
            measureManager.refresh(true);
            return;
        }

        // no result
        if (measurements.length == 1) {
            ArrayList<OPoint3D> points = DrawUtil.getWorldPositions(
            		measurements, objectCRS);
            if (points.size() == 1) {
                // there is only 1 point positioned on map
                OPoint3D point = points.get(0);

                // start automated fence
                TreeMap<String, Object> options = new TreeMap<String, Object>();
                // The single point is passed as a one-element seed array, in the viewer's
                // objectCRS, with an empty options map; the return skips handle drawing for this
                // paint.
                semiAutomated.start(new OPoint3D[] { point }, objectCRS, options);
                return;
            }
        }
        // Handle images are drawn only when measuring is spread over two viewers.
        if (!measureManager.isMeasureIn1Viewer()) {
        	DrawGraphicsUtil.drawHandleImagesWhenMeasuresIn2Viewers(viewerMeasurements, 
        			projection, g, clip,
        			graphicAttributes.getHandler(), graphicAttributes.getHandlerComposite());
        }
    }

    /**
     * Returns the CRS. 
     */
    @Override
    public String getCRS() {
        return crs;
    }
    
	/**
	 * Gets whether this control can stop measurement before measuring is finished.
	 */
	@Override
	public boolean canStopMeasurement() {
		// This control cannot stop a measurement before it is finished.
		return false;
	}

	@Override
	public boolean isMeasureOnMap2DPossible() {
		// Measuring on the 2D map is reported as not possible, and getMeasureMap2Actions adds no
		// actions.
		return false;
	}
	
	@Override
	public void getMeasureMap2Actions(Measure2DActions measure2DActions) {
		// nothing possible
	}
       
	@Override
	public void drawOnMap2D(Graphics2D g, PointMeasurement[] pointMeasurements,
			ViewDefinition definition, AffineTransform affine, OPoint3D offset,
			GraphicAttributes graphicAttributes) {
		// Without a detected line there is nothing to draw on the 2D map.
		if (!hasResults()) {
            return;
        }
        // draw the fence on the map
        SpatialObject myLine = spatialLine.transformCRS(crs, 
        		definition.getCRS());
        DrawGraphicsUtil.drawSpatialLineOnMap2D(myLine, affine, 
        		g, graphicAttributes.getLineColor(), 
        		graphicAttributes.getLineComposite(),
        		graphicAttributes.getLineStroke());
	}

	@Override
	public SpatialObject getSpatialObject(String crs) {
		if (!hasResults()) {
			return null;
		}
		// The crs parameter shadows the field, so this.crs is the stored CRS (the source) and crs
		// is the requested target CRS.
		return DrawUtil.getSpatialLineFromSpatialLine(spatialLine, this.crs, crs);
	}
	
	@Override
	public SpatialObject getSpatialObject2(int type, String crs) {
		// No second spatial object exists for this control.
		return null;
	}

	@Override
	public ArrayList<SpatialObject> getSpatialObjects(int type, String crs) {
		if (!hasResults()) {
			return null;
		}
		// Same conversion as getSpatialObject, but wrapped in a list; the type argument is not
		// used.
		return DrawUtil.getListSpatialLineFromSpatialLine(spatialLine, this.crs, crs);
	}

	@Override
	public ArrayList<DataSetObject> getDetectedFeatures() {
		// No detected feature list is returned; the adopted feature lives only as spatialLine.
		return null;
	}

	@Override
	public boolean checkWhenMeasureIn2Viewers(
			List<ViewerMeasurement> otherMeasurements) {
		// Measuring in two viewers is accepted as soon as any other viewer has a measurement.
		if (otherMeasurements.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canReplaceMeasureHandle(ViewerComponent mapViewer,
			ViewerMeasurement[] otherMeasurements, MouseEvent mouseEvent) {
		// The fence is detected, not edited by hand, so every handle replace, remove and insert
		// hook below refuses or does nothing.
		return false;
	}

	@Override
	public void replaceMeasureHandle(ViewerComponent mapViewer, ViewerMeasurement[] otherMeasurements,
			MouseEvent mouseEvent) {
		// nothing to do here
		
	}

	@Override
	public boolean canRemoveMeasureHandle(ViewerComponent mapViewer, 
			MouseEvent mouseEvent) {
		return false;
	}
	
	@Override
	public void removeMeasureHandle(ViewerComponent mapViewer,
			MouseEvent mouseEvent) {
		// nothing to do
	}

	@Override
	public boolean canStopMeasurementAfterDoubleClick(List<PointMeasurement> pointMeasurements) {
		// A double click never ends this measurement; it ends when a detection is adopted.
		return false;
	}

	@Override
	public boolean aboveLineSegment(ViewerComponent mapViewer,
			ViewerMeasurement[] otherMeasurements, MouseEvent mouseEvent) {
		return false;
	}
	
	@Override
    public boolean addPointWhenAboveLineSegment(MapViewer mapViewer,
    		ViewerMeasurement[] otherMeasurements, MouseEvent clickEvent) {
		return false;
	}

	@Override
	public void setSaved() {
        // Marks the current result as saved until clearResults resets it.
        saved = true;
	}

	@Override
	public boolean isSaved() {
		return saved;
	}

	@Override
	public void setNewSpatialObject(String crs, SpatialObject spatialObject) {
		
	}

	@Override
	public void changedMeasureOptions() {
	}

	@Override
	public SpatialBox getDisplayBox(String crs) {
		// nothing to do here
		return null;
	}

	@Override
	public void setDisplayBox(SpatialBox displayBox) {
		// nothing to do here
	}

	@Override
	public void createPointCloudSelection() {
		// here we have nothing to do
	}

	@Override
	public DisplayHotspotList getDisplayHandles(String viewerId) {
		// No display handles or pixel points are kept for this control.
		return null;
	}

	@Override
	public ArrayList<OPoint3D> getPixelPoints() {
		return null;
	}
	
	/**
	 * Only the lengths, the linear reference values and the center Z range
	 * values are available for a fence.
	 */
	@Override
	public Double getAttributeFormula(int functionType, String crs,
			MapViewer activeViewer) {
		// Without a result, every function id yields null.
		if (!hasResults()) {
			return null;
		}
		// Only ids 41 to 43 are computed from this control's own line. Ids 67 and 76 to 82 are
		// passed on to the manager's linear reference and center Z values. Every other id, listed
		// or not, returns null.
		if (functionType == 11) {
			return null;
		} else if (functionType == 12) {
			return null;
		} else if (functionType == 13) {
			return null;
		} else if (functionType == 17) {
			return null;
		} else if (functionType == 21) {
			return null;
		} else if (functionType == 22) {
			return null;
		} else if (functionType == 23) {
			return null;
		} else if (functionType == 27) {
			return null;
		} else if (functionType == 31) {
			return null;
		} else if (functionType == 32) {
			return null;
		} else if (functionType == 33) {
			return null;
		} else if (functionType == 34) {
			return null;
		} else if (functionType == 35) {
			return null;
		} else if (functionType == 41) {
			// The lengths are measured in INTERN_CRS, the same CRS setLabels uses, so the values
			// agree with the panel labels.
			return DrawUtil.getLengthXYZ(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		} else if (functionType == 42) {
			return DrawUtil.getLengthXY(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		} else if (functionType == 43) {
			return DrawUtil.getLengthZ(this.crs, spatialLine, MeasureManager.INTERN_CRS);
		} else if (functionType == 51) {
			return null;
		} else if (functionType == 52) {
			return null;
		} else if (functionType == 61) {
			return null;
		} else if (functionType == 62) {
			return null;
		} else if (functionType == 63) {
			return null;
		} else if (functionType == 64) {
			return null;
		} else if (functionType == 65) {
			return null;
		} else if (functionType == 67) {
			// This value comes from the manager's state, not from spatialLine; the hasResults
			// guard above still applies.
			return measureManager.getLinearReferenceAttributeFormulaLength();
		} else if (functionType == 68) {
			return null;
		} else if (functionType == 69) {
			return null;
		} else if (functionType == 70) {
			return null;
		} else if (functionType == 71) {
			return null;
		} else if (functionType == 72) {
			return null;
		} else if (functionType == 73) {
			return null;
		} else if (functionType == 74) {
			return null;
		} else if (functionType == 75) {
			return null;
		} else if (functionType == 76) {
			// The linear reference distance and timestamp values are read from the manager in the
			// same way as id 67.
			return measureManager.getLinearReferenceAttributeFormulaDistanceXYZ();
		} else if (functionType == 77) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceXY();
		} else if (functionType == 78) {
			return measureManager.getLinearReferenceAttributeFormulaDistanceZ();
		} else if (functionType == 79) {
			return measureManager.getLinearReferenceAttributeFormulaTimestamp();
		} else if (functionType == 80) {
			// The center Z range, minimum and maximum also come from the manager, matching the
			// rows added by addCenterZRangeInfoProperty.
			return measureManager.getCenterZRangeAttributeFormula();
		} else if (functionType == 81) {
			return measureManager.getCenterZMinAttributeFormula();
		} else if (functionType == 82) {
			return measureManager.getCenterZMaxAttributeFormula();
		} else if (functionType == 83) {
			return null;
		} else if (functionType == 84) {
			return null;
		} else if (functionType == 85) {
			return null;
		} else if (functionType == 86) {
			return null;
		} else if (functionType == 87) {
			return null;
		} else if (functionType == 88) {
			return null;
		} else if (functionType == 89) {
			return null;
		} else if (functionType == 90) {
			return null;
		} else if (functionType == 91) {
			return null;
		} else if (functionType == 92) {
			return null;
		} else if (functionType == 93) {
			return null;
		} else if (functionType == 94) {
			return null;
		} else if (functionType == 95) {
			return null;
		} else if (functionType == 96) {
			return null;
		} else if (functionType == 97) {
			return null;
		} else if (functionType == 98) {
			return null;
		} else if (functionType == 99) {
			return null;
		} else if (functionType == 100) {
			return null;
		} else if (functionType == 101) {
			return null;
		} else if (functionType == 102) {
			return null;
		} else if (functionType == 103) {
			return null;
		} else if (functionType == 104) {
			return null;
		} else if (functionType == 105) {
			return null;
		} else if (functionType == 106) {
			return null;
		} else if (functionType == 107) {
			return null;
		} else if (functionType == 108) {
			return null;
		} else if (functionType == 109) {
			return null;
		} else if (functionType == 110) {
			return null;
		} else if (functionType == 111) {
			return null;
		} else if (functionType == 112) {
			return null;
		} else if (functionType == 113) {
			return null;
		} else if (functionType == 114) {
			return null;
		} else if (functionType == 115) {
			return null;
		} else if (functionType == 116) {
			return null;
		} else if (functionType == 117) {
			return null;
		} else if (functionType == 118) {
			return null;
		} else if (functionType == 119) {
			return null;
		} else if (functionType == 120) {
			return null;
		} else if (functionType == 121) {
			return null;
		} else if (functionType == 122) {
			return null;
		} else if (functionType == 123) {
			return null;
		} else if (functionType == 124) {
			return null;
		} else if (functionType == 125) {
			return null;
		} else if (functionType == 126) {
			return null;
		} else if (functionType == 127) {
			return null;
		} else if (functionType == 128) {
			return null;
		} else if (functionType == 129) {
			return null;
		} else if (functionType == 130) {
			return null;
		} else if (functionType == 131) {
			return null;
		} else if (functionType == 132) {
			return null;
		} else if (functionType == 133) {
			return null;
		} else if (functionType == 134) {
			return null;
		} else if (functionType == 135) {
			return null;
		} else if (functionType == 136) {
			return null;
		} else if (functionType == 138) {
			return null;
		}
		return null;
	}

	@Override
	public Integer getAttributeFormulaInt(int functionId) {
		// Every path returns null, with or without a result.
		if (!hasResults()) {
			return null;
		}
		if (functionId == 137) {
			return null;
		}
		return null;
	}

	/**
	 * Returns the ids 41, 42 and 43 for any spatialObjectType; these are exactly the ids for which
	 * getAttributeFormula computes a value from the stored line.
	 */
	public static ArrayList<Integer> getMeasureAttributeFunctions(int spatialObjectType) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(41);
		list.add(42);
		list.add(43);
		return list;
	}

}
