/*
 * Polls a feature detector on a timer for its intermediate results and re-renders a set of map
 * viewers so an overlay can show them while detection runs. The constructor starts the timer, and
 * each tick in timerEvent empties five shared lists, has the detector refill them, stores the CRS
 * it returns and renders every viewer. draw() passes those same lists and that CRS to
 * IntermediateResultsOverlay and does nothing until a tick has produced a CRS. Polling continues
 * until stopTimer() is called.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.overlay.IntermediateResultsOverlay;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.Timer;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class DrawIntermediateResults implements Timer.Listener {

	/**
	 * Every viewer in this array is re-rendered after each poll.
	 */
	private MapViewer[] viewers;
	
	private FeatureDetector featureDetector;

	private Timer timer;
	
	/**
	 * CRS returned by the latest poll; while it is null, draw() skips drawing.
	 */
	private String crs;
	
	/**
	 * These list instances are refilled in place on each tick and read by draw().
	 */
	private ArrayList<DetectedFeature> detectedFeatures;
	private ArrayList<SpatialInformationObject> informationObjects;
	private ArrayList<SpatialPoint> points;
	private ArrayList<SpatialLine> lines;
	private ArrayList<SpatialArea> areas;
	
	/**
	 * Create
	 * 
	 * @param viewers
	 *            Viewer
	 * @param detector
	 *            FeatureDetector
	 */
	public DrawIntermediateResults(MapViewer[] viewers, FeatureDetector detector) {
			
		this.viewers = viewers;
		this.featureDetector = detector;
		
		// Get refresh time
		String valueString = Settings.get("display.intermediate.results.time", "100");
		// Without the setting the period is 100, and 100 is also given to Numbers.getLong as its
		// fallback value.
		long timerTime = Numbers.getLong(valueString, 100L);
		Message.print("DrawIntermediateResults", "Time refresh intermediate results : "
				+ timerTime);
		
		// Run timer
		timer = new Timer(timerTime);
		timer.addListener(this);
		// Polling starts as soon as the object is built and lasts until stopTimer().
		timer.start();
		
		// Prepare lists
		detectedFeatures = new ArrayList<DetectedFeature>();
		informationObjects = new ArrayList<SpatialInformationObject>();
		points = new ArrayList<SpatialPoint>();
		lines = new ArrayList<SpatialLine>();
		areas = new ArrayList<SpatialArea>();
	}

	/**
	 * Draw the intermediate results overlay.
	 * 
	 * @param graphics
	 * @param viewProjection
	 */
	public void draw(Graphics2D graphics, ViewProjection viewProjection) {
		
		// Without a detector there are no results to draw.
		if (featureDetector == null) {
			return;
		}
		
		if (crs == null) {
			return;
		}
		
		IntermediateResultsOverlay.draw(graphics, viewProjection, crs, detectedFeatures, informationObjects, points, lines, areas);
	}
	
	/**
	 * Stop
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.stop();
		}
	}
	
	/**
	 * Time evented
	 * 
	 * @param timer
	 */
	public void timerEvent(Timer timer) {
		
		// Events from any other timer are ignored.
		if (this.timer == timer) {
			if (featureDetector != null) {
				// Clear lists				
				detectedFeatures.clear();
	    		informationObjects.clear();
	    		points.clear();
	    		lines.clear();
	    		areas.clear();
				
				crs = featureDetector.getIntermediateResults(detectedFeatures, informationObjects, points, lines, areas);
				
				Message.print("DrawIntermediateResults", "Get intermediate results with CRS '"
						+ crs + "'");
				
				for (int i = 0; i < viewers.length; i++) {
					// Each viewer is rendered again so its display can pick up the new results.
					viewers[i].getViewComponent().render(false);
				}
			}
		}
	}
}
