/*
 * Manages the underground viewers opened from a tab, and the shared coordinate they centre on. It
 * makes sure each viewer in the 3D viewer's group has an UndergroundOverlay, and that the 3D
 * canvas also has an UndergroundSliceOverlay, and it checks this again whenever the group reports
 * changed viewers. The list methods open or close UndergroundViewer instances and then re-render
 * every map viewer in the group, so the overlays redraw from the updated list. The overlays read
 * the viewer list and the open-views point back through the getters. Nothing is registered until
 * addViewerGroupListener runs while the tab has a 3D viewer.
 */
package com.torvibex.app.ext.panorama.util.underground;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.ViewerGroupListener;

import java.awt.Color;
import java.util.ArrayList;

public final class UndergroundManager implements ViewerGroupListener {

	/**
	 * Type codes passed to createViewer and compared by sameType; any value other than the first
	 * three, such as TYPE_CUSTOM, gets a gray colour and the indication "C".
	 */
	public static final int TYPE_LONGITUDINAL = 0;
	public static final int TYPE_TRANSVERSAL = 1;
	public static final int TYPE_HORIZONTAL = 2;
	public static final int TYPE_CUSTOM = 3;
	
	private UndergroundTab tab;
	private ArrayList<UndergroundViewer> undergroundViewers;
	/**
	 * Stays null until setOpenViewsCoordinate is called; until then getOpenViewsPoint returns null
	 * and the overlays draw no handle at it.
	 */
	private CRSCoordinate openViewsCoordinate;  // the center for the longitudinal, horizontal, transversal view
	
	public UndergroundManager(UndergroundTab tab) {
		this.tab = tab;
		this.undergroundViewers = new ArrayList<UndergroundViewer>();
	}

	/**
	 * Listeners are compared by identity, so repeated calls register this manager only once, while
	 * the overlays are checked on every call; without a 3D viewer the call does nothing.
	 */
	public final void addViewerGroupListener() {
		Viewer viewer3D = tab.getViewer3D();
		if (viewer3D != null) {
			ViewerGroup viewerGroup = viewer3D.getViewerGroup();
			
			// Add this as group listener if not yet set. Also add the undergroundOverlay and undergroundSliceOverlay
			
			boolean groupListenerFound = false;
			ViewerGroupListener[] viewerGroupListeners = viewerGroup.getGroupListeners();
			for (int i = 0; i < viewerGroupListeners.length; i++) {
				ViewerGroupListener viewerGroupListener = viewerGroupListeners[i];
				if (viewerGroupListener == this)
					groupListenerFound = true;
			}
			if (!groupListenerFound)
				viewerGroup.addGroupListener(this);
			
			// Setup the overlays for all viewers in the group
			updateOverlays(viewerGroup);
		}
	}
	
	/**
	 * Re-renders every map viewer in the 3D viewer's group so the overlays repaint from the
	 * current viewer list; does nothing without a 3D viewer.
	 */
	public final void renderViewers() {
		Viewer viewer3D = tab.getViewer3D();
		if (viewer3D != null) {
			ViewerGroup viewerGroup = viewer3D.getViewerGroup();
			MapViewer[] mapViewers = viewerGroup.getViewers();
			
			for (int i = 0; i < mapViewers.length; i++) {
				mapViewers[i].getViewComponent().render();
			}
		}
	}
	
	/**
	 * Adds an UndergroundOverlay to each viewer that has none, and an UndergroundSliceOverlay only
	 * to the viewer with id "mapCanvas3D"; the instanceof checks keep repeated calls from stacking
	 * duplicate overlays.
	 */
	private void updateOverlays(ViewerGroup viewerGroup) {
		
		// Setup the overlays for all viewers in the group
		
		MapViewer[] viewers = viewerGroup.getViewers();
		for (int i = 0; i < viewers.length; i++) {
			MapViewer viewer = viewers[i];
			
			boolean is3DViewer = false;
			String viewerId = viewer.getViewerId();
			// A viewer with a null id is treated as not the 3D viewer.
			if (viewerId != null) {
				if (viewerId.equals("mapCanvas3D"))
					is3DViewer = true;
			}
			
			I_ViewportOverlay[] overlays = viewer.getViewComponent().getDynamicViewOverlays();
			
			boolean hasUndergroundOverlay = false;
			boolean HasUndergroundSliceOverlay = false;
			for (int j = 0; j < overlays.length; j++) {
				I_ViewportOverlay overlay = overlays[j];
				if (overlay instanceof UndergroundOverlay)
					hasUndergroundOverlay = true;
				if (is3DViewer) {
					if (overlay instanceof UndergroundSliceOverlay)
						HasUndergroundSliceOverlay = true;
				}
			}
			
			if (!hasUndergroundOverlay) {
				UndergroundOverlay undergroundOverlay = new UndergroundOverlay(this);
				viewer.getViewComponent().addDynamicViewOverlay(undergroundOverlay);
			}
			if (is3DViewer) {
				if (!HasUndergroundSliceOverlay) {
					UndergroundSliceOverlay undergroundSliceOverlay = new UndergroundSliceOverlay(this);
					viewer.getViewComponent().addDynamicViewOverlay(undergroundSliceOverlay);
				}
			}
		}
	}

	/**
	 * Maps the type to a colour and a one-letter indication, for example TYPE_TRANSVERSAL gives
	 * blue and "T"; the viewer is opened before it is returned, so callers receive a live viewer.
	 */
	private static UndergroundViewer createViewer(UndergroundTab tab, int type) {
		Color viewerColor = Color.GRAY;
		if (type == TYPE_LONGITUDINAL)
			viewerColor = Color.GREEN;
		else if (type == TYPE_TRANSVERSAL)
			viewerColor = Color.BLUE;
		else if (type == TYPE_HORIZONTAL)
			viewerColor = Color.ORANGE;
		
		String indication = "C";
		if (type == TYPE_LONGITUDINAL)
			indication = "L";
		else if (type == TYPE_TRANSVERSAL)
			indication = "T";
		else if (type == TYPE_HORIZONTAL)
			indication = "H";
		
		UndergroundViewer viewer = new UndergroundViewer(tab, type, viewerColor, indication);
		
		// Open the underground viewer
		viewer.open();
		
		return viewer;
	}
	
	/**
	 * Closes each viewer but leaves the list as it is; callers clear it afterwards.
	 */
	private void closeViewers() {
		for (int i = 0; i < undergroundViewers.size(); i++) {
			UndergroundViewer viewer = undergroundViewers.get(i);
			viewer.close();
		}
	}
	
	/**
	 * Replaces the whole set: old viewers are closed and dropped, then new ones open in the order
	 * longitudinal, transversal, horizontal; with all flags false this ends in the same state as
	 * clearList.
	 */
	public final void createList(boolean withLongitudinal, boolean withTransversal, boolean withHorizontal) {
		closeViewers();
		this.undergroundViewers.clear();
		if (withLongitudinal)
			undergroundViewers.add(createViewer(tab, UndergroundManager.TYPE_LONGITUDINAL));
		if (withTransversal)
			undergroundViewers.add(createViewer(tab, UndergroundManager.TYPE_TRANSVERSAL));
		if (withHorizontal)
			undergroundViewers.add(createViewer(tab, UndergroundManager.TYPE_HORIZONTAL));
		renderViewers();
	}
	
	public final void clearList() {
		closeViewers();
		this.undergroundViewers.clear();
		renderViewers();
	}
	
	/**
	 * Closes and removes only the first viewer of the given type, and the break stops the loop
	 * once the removal shifts the indices; if nothing matches, it only re-renders.
	 */
	public final void removeUndergroundViewer(int type) {
		for (int i = 0; i < undergroundViewers.size(); i++) {
			UndergroundViewer viewer = undergroundViewers.get(i);
			if (viewer.sameType(type)) {
				viewer.close();
				undergroundViewers.remove(i);
				break;
			}
		}
		renderViewers();
	}
	
	/**
	 * There is no duplicate check, so adding the same type twice gives two viewers, and
	 * removeUndergroundViewer drops them one call at a time.
	 */
	public final void addUndergroundViewer(int type) {
		undergroundViewers.add(createViewer(tab, type));
		renderViewers();
	}

	/**
	 * Returns the live list, which the overlays iterate while rendering.
	 */
	public final ArrayList<UndergroundViewer> getUndergroundViewers() {
		return undergroundViewers;
	}
	
	public final boolean hasOpenViewsCoordinate() {
		if (this.openViewsCoordinate != null)
			return true;
		return false;
	}
	
	public final void setOpenViewsCoordinate(CRSCoordinate openViewsCoordinate) {
		this.openViewsCoordinate = openViewsCoordinate;
	}
	
	/**
	 * Transforms the stored coordinate into the requested CRS, normally the view projection's CRS,
	 * so overlays can pass it to that projection's worldToPixel.
	 */
	public final OPoint3D getOpenViewsPoint(String crs) {
		if (openViewsCoordinate == null)
			return null;
		CRSCoordinate transformedCRSCoordinate = openViewsCoordinate.transformTo(crs);
		return OPoint3D.fromCoordinate(transformedCRSCoordinate.getCoordinate(), true);
	}

	/**
	 * Focuses each viewer except those whose type matches, and leaves the stored
	 * openViewsCoordinate unchanged; setOpenViewsCoordinate is a separate call.
	 */
	public final void focusUndergroundViewers(int type, CRSCoordinate openViewsCoordinate) {
		for (int i = 0; i < undergroundViewers.size(); i++) {
			UndergroundViewer viewer = undergroundViewers.get(i);
			if (viewer.sameType(type))
				continue;
			viewer.focus(openViewsCoordinate);
		}
	}
	
	/**
	 * Added and removed events do nothing; overlay setup reacts only to changedViewers.
	 */
	@Override
	public final void addedViewer(ViewerGroup viewerGroup, MapViewer mapViewer) {
	}

	@Override
	public final void changedViewers(ViewerGroup viewerGroup) {
		updateOverlays(viewerGroup);
	}

	@Override
	public final void removedViewer(ViewerGroup viewerGroup, MapViewer mapViewer) {
	}
}
