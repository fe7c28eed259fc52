package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;

/**
 * Update the intermediate results of the features detection in the viewer map.
 * 
 */
public class IntermediateResultsUpdater implements Timer.Listener
{
	private ViewerGroup viewerGroup; // Init constructor
	private FeatureDetector featureDetector; // Init start
	private Timer refreshTimer;
	private IntermediateResultsOverlay overlay; // Init start
	
	// Get results
	private String crs; // Init start + stop + update
	private ArrayList<DetectedFeature> featureList; // Init constructor + start + stop + update
	private ArrayList<SpatialInformationObject> objectList; // Init constructor + start + stop + update
	private ArrayList<SpatialPoint> pointList; // Init constructor + start + stop + update
	private ArrayList<SpatialLine> lineList; // Init constructor + start + stop + update
	private ArrayList<SpatialArea> areaList; // Init constructor + start + stop + update
	
	/**
	 * Constructor.
	 * 
	 * @param viewerGroup
	 */
	public IntermediateResultsUpdater(ViewerGroup viewerGroup)
	{
		this.viewerGroup = viewerGroup;
		featureList = new ArrayList<DetectedFeature>();
		objectList = new ArrayList<SpatialInformationObject>();
		pointList = new ArrayList<SpatialPoint>();
		lineList = new ArrayList<SpatialLine>();
		areaList = new ArrayList<SpatialArea>();
		
		// A missing setting gives a refresh period of 500.
		long refreshTime = Numbers.getLong(Settings.get("display.intermediate.results.time", "500"), 500L);
		Message.print("IntermediateResultsUpdater", "Time refresh intermediate results : " + refreshTime);
		// The timer is created here but only runs between start and stop.
		refreshTimer = new Timer(refreshTime);
		refreshTimer.addListener(this);
	}
	
	/**
	 * Start the updater with the specified feature detector from where to take the intermediate 
	 * results in the update method.
	 * 
	 * @param featureDetector
	 */
	public void start(FeatureDetector featureDetector)
	{
		// Results from a previous run are dropped, so the overlay shows nothing until the first
		// timer event fills the lists.
		this.featureDetector = featureDetector;
		crs = null;
		featureList.clear();
		objectList.clear();
		pointList.clear();
		lineList.clear();
		areaList.clear();
		
		// Create and set display overlays
		overlay = new IntermediateResultsOverlay(this);
		for (MapViewer mapViewer : viewerGroup.getViewers())
		{
			ViewerComponent viewComponent = mapViewer.getViewComponent();
			viewComponent.addDynamicViewOverlay(overlay);
		}
		
		// The timer is started after the overlays are attached, so the first update's redraw
		// reaches them.
		refreshTimer.start();
	}
	
	/**
	 * Stop to render the detected features.
	 */
	public void stop()
	{
		// Remove all display overlays
		if (viewerGroup != null)
		{
			for (MapViewer mapViewer : viewerGroup.getViewers())
			{
				ViewerComponent viewComponent = mapViewer.getViewComponent();
				
				// The overlay is null if stop runs before start, and then there is nothing to
				// remove.
				if (overlay != null)
				{
					viewComponent.removeDynamicViewOverlay(overlay);
				}
			}
		}
		
		featureDetector = null;
		crs = null;
		featureList.clear();
		objectList.clear();
		pointList.clear();
		lineList.clear();
		areaList.clear();
		overlay = null;
		
		refreshTimer.stop();
	}
	
	/**
	 * Get the projected CRS used for results coordinates.
	 */
	public String getCRS()
	{
		return crs;
	}
	
	/**
	 * Get the feature list (updated on the fly so must wait for the next calculation cycle).
	 */
	public ArrayList<DetectedFeature> getFeatureList()
	{
		// This returns the live list that timerEvent clears and refills, not a snapshot.
		return featureList;
	}
	
	/**
	 * Get the spatial object list (updated on the fly so must wait for the next calculation cycle).
	 */
	public ArrayList<SpatialInformationObject> getObjectList()
	{
		return objectList;
	}
	
	/**
	 * Get the spatial point list (updated on the fly so must wait for the next calculation cycle).
	 */
	public ArrayList<SpatialPoint> getPointList()
	{
		return pointList;
	}
	
	/**
	 * Get the spatial line list (updated on the fly so must wait for the next calculation cycle).
	 */
	public ArrayList<SpatialLine> getLineList()
	{
		return lineList;
	}
	
	/**
	 * Get the spatial area list (updated on the fly so must wait for the next calculation cycle).
	 */
	public ArrayList<SpatialArea> getAreaList()
	{
		return areaList;
	}
	
	/**
	 * On each refresh timer event, fetch the intermediate results from the feature detector
	 * and redraw the viewers.
	 */
	public void timerEvent(Timer t)
	{
		// Events from any other timer are ignored.
		if (refreshTimer != t) return;
		// After stop the detector is null, so a late timer event changes nothing.
		if (featureDetector == null) return;
		
		// The lists are cleared first, so each cycle holds only the results of the current call.
		featureList.clear();
		objectList.clear();
		pointList.clear();
		lineList.clear();
		areaList.clear();
		crs = featureDetector.getIntermediateResults(featureList, objectList, pointList, lineList, areaList);
		Message.print("IntermediateResultsUpdater", "Update intermediate results with CRS '" + crs + "'");
		
		// Force redraw
		if (viewerGroup != null)
		{
			for (MapViewer mapViewer : viewerGroup.getViewers())
			{
				ViewerComponent viewComponent = mapViewer.getViewComponent();
				viewComponent.render(false);
			}
		}
	}

}
