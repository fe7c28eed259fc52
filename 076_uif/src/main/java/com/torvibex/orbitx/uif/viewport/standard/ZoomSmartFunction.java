package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewRaster;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.ViewportListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.MouseDragMove;
import com.torvibex.orbitx.uif.util.MouseSmartZoom;
import com.torvibex.orbitx.uif.viewer.functions.GestureZoomWheel;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Strings;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.tile.TiledImageFactory;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public final class ZoomSmartFunction extends AbstractFunction
	implements ViewportFunction, ToolAction.Listener, MouseListener, MouseMotionListener, MouseWheelListener, ViewportListener {

	private ViewportFunctionGroup group;
	private I_ViewportComponent viewportComponent;
	private Cursor cursor;
	private ToolAction zoomAction;
	private MouseSmartZoom smartZoom;
	private MouseDragMove dragMove;
	private int wheelCount;
	private int wheelThreshold;
	private double scaleFactor;
	private TreeMap<String, ArrayList<Double>> pixelSizeCache;
	private boolean zoomEnabled;
	private boolean popupAllowed;

	public static final String NAME = "ZoomSmart";

	/**
	* Smart zoom.
	*/
	public ZoomSmartFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent,
							 Cursor cursor) {

		super();

		this.group = group;
		this.viewportComponent = viewportComponent;
		this.cursor = cursor;

		zoomEnabled = true;

		if(this.cursor==null)
			this.cursor = CursorFactory.create("function.zoomsmart.cursor");

		zoomAction = ToolActionFactory.create("", "function.zoomsmart.activate", this);
		// The action starts disabled and updateEnabledState below enables it only when the view
		// already has a system area.
		zoomAction.setEnabled(false);

		smartZoom = new MouseSmartZoom(ZoomSmartFunction.this.viewportComponent);
		dragMove = new MouseDragMove(ZoomSmartFunction.this.viewportComponent);

		updateEnabledState();

		this.viewportComponent.getComponent().addMouseListener(this);
		this.viewportComponent.getComponent().addMouseMotionListener(this);
		this.viewportComponent.getComponent().addMouseWheelListener(this);

		this.viewportComponent.getViewport().addListener(this);

		
		this.group.getManager().getKeyboardManager().add(zoomAction);

		// Integer.parseInt throws NumberFormatException here if the setting is not an integer,
		// which aborts construction.
		wheelThreshold = Integer.parseInt(Settings.get("function.zoomsmart.wheel.threshold", "1"));
		// A factor of 2 means four wheel notches halve or double the view scale.
		scaleFactor = 2;
		pixelSizeCache = new TreeMap<String, ArrayList<Double>>();
	}

	public boolean isZoomEnabled() {

		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {

		this.zoomEnabled = zoomEnabled;
	}

	public ToolAction getAction() {
		
		return zoomAction;
	}
	
	private void updateEnabledState() {
	
		ViewDefinition viewDefinition = viewportComponent.getViewport().getViewDefinition();
		// The action can only be used while the view definition has a system area. It is rechecked
		// after every render.
		boolean enabled = viewDefinition.hasSystemArea();
		zoomAction.setEnabled(enabled);
	}

	public double getZoomFactor() {
	
		return smartZoom.getSpeed();
	}
	
	public void setZoomFactor(double zoomFactor) {
	
		smartZoom.setSpeed(zoomFactor);
	}
	
    public void setScaleFactor(double scaleFactor) {
	
		this.scaleFactor = scaleFactor;
	}

	public boolean getZoomDirection() {
		
		return smartZoom.getDirection();
	}
	
	public void setZoomDirection(boolean directionIn) {
	
		smartZoom.setDirection(directionIn);
	}

	/*
	* ViewportFunction interface
	*/

	public ViewportFunctionGroup getGroup() {
		
		return group;
	}
	
	public String getName() {
		
		return NAME;
	}

	public String getDisplayName() {
		
		return zoomAction.getLabel();
	}

	public Image getDisplayIcon() {
		
		return getDisplayIcon(zoomAction);
	}

	public void addToToolBar(JToolBar toolBar) {
		
		toolBar.add(zoomAction.createButton());
	}

	public void addToPopup(JPopupMenu popup) {}

	public boolean allowsDefaultPopup() {
		
		return popupAllowed;
	}

	public void setEnabled(boolean enabled) {
		
		zoomAction.setEnabled(false);
	}

	public Cursor getActiveCursor() {
		
		return cursor;
	}
	
	public void setActiveCursor(Cursor cursor) {
		
		this.cursor = cursor;
	}

	public void deactivate() {}

	public void close() {
		
		viewportComponent.getComponent().removeMouseListener(this);
		viewportComponent.getComponent().removeMouseMotionListener(this);
		viewportComponent.getComponent().removeMouseWheelListener(this);
		viewportComponent.getViewport().removeListener(this);
	}

	/*
	* ToolAction.Listener interface
	*/

	public void actionPerformed(ToolAction action) {

		if(action==zoomAction)
			group.getManager().setActiveFunction(this);
	}

	/*
	* MouseListener interface
	*/

	public void mousePressed(MouseEvent event) {

		// if this is not the active function, return

		if(group.getManager().isActiveFunction(this)==false)
			return;

		// if this is the right mouse button, call the dragmove function

		if(SwingUtilities.isRightMouseButton(event)==true) {

			dragMove.mousePressed(event);
			return;
		}

		// if this is not the left mouse button, return

		if(event.getButton()!=MouseEvent.BUTTON1)
			return;

		smartZoom.mousePressed(event);
	}

	public void mouseReleased(MouseEvent event) {

		// if this is not the active function, return

		if(group.getManager().isActiveFunction(this)==false)
			return;

		// indicate that the popup menu is now allowed

		popupAllowed = true;

		// if this is the right mouse button, call mouseReleased on the dragMove function

		if(SwingUtilities.isRightMouseButton(event)==true) {

			MouseDragMove.mouseReleasedPan(dragMove, viewportComponent, event);
			return;
		}

		// if this is not the left mouse button, return

		if(event.getButton()!=MouseEvent.BUTTON1)
			return;

		MouseEvent movedEvent = event;

		// get the view definition of the active viewport

		ViewDefinition viewDefinition = viewportComponent.getViewport().getViewDefinition();

		// move the view only if there is a work area

		if(viewDefinition.hasSystemArea()==true) {

			// set the mouse cursor to busy

			CursorManager.setBusyCursor();

			try {

				Point mousePosition = new Point();
				// mouseReleased fills mousePosition with the zoom point in component coordinates
				// and returns the factor to zoom by.
				double factor = smartZoom.mouseReleased(movedEvent, mousePosition);

				// convert the mouse position from component to viewport coordinates

				Point2D.Double mouseCoord = new Point2D.Double(mousePosition.x, mousePosition.y);

				AffineTransform transform = viewportComponent.getComponentToViewportTransform();

				// With no transform the component coordinates are used as they are. The cast below
				// truncates toward zero.
				if(transform!=null)
					transform.transform(mouseCoord, mouseCoord);

				// zoom the view by the computed factor

				viewDefinition.zoomToPoint((int) mouseCoord.x, (int) mouseCoord.y, factor);

				// re-render the view

				viewportComponent.getViewport().setViewDefinition(viewDefinition);
				viewportComponent.render();
			}
			catch(Exception e) {

				Message.printError("ZoomSmartFunction", e, "Error during smartzoom of the viewport");
				CursorManager.clearBusyCursor();
			}
		}
	}

	public void mouseClicked(MouseEvent event) {}

	public void mouseEntered(MouseEvent event) {}

	public void mouseExited(MouseEvent event) {}

	/*
	* MouseMotionListener interface
	*/

	public void mouseMoved(MouseEvent event) {

		// This is set regardless of which function is active.
		popupAllowed = true;
	}

	public void mouseDragged(MouseEvent event) {

		// if this is not the active function, return

		if(group.getManager().isActiveFunction(this)==false)
			return;

		// indicate that the popup menu is no longer allowed

		popupAllowed = false;

		// if this is the right mouse button, call the dragMove function

		if(SwingUtilities.isRightMouseButton(event)==true) {

			dragMove.mouseDragged(event);
			return;
		}

		smartZoom.mouseDragged(event);
	}

	/*
	* MouseWheelListener interface
	*/

	// Collect a list of all the suggested rendering resolutions (pixel size)
	// that exist for a particular data set (map).  This is gathered
	// from the underlying imagery file.  The suggested resolutions are
	// merged together from all of the visible data sets

	private static double[] collectPixelSizes(TreeMap<String, ArrayList<Double>> cache, ViewportFunctionGroup group, String crs) {

		// Only visible, local data sets whose CRS matches the view contribute. The result is
		// sorted ascending and keeps duplicates. It is null when nothing is found or on any
		// exception.
		int i;
		int j;
		I_DataSet dataSet;

		try {
			// Create an initial ArrayList of all the suggested pixel sizes found.
			// After we have gathered them together we will convert the ArrayList
			// to an array of doubles.

			ArrayList<Double> pixelSizes = new ArrayList<Double>();

			// Get the data set list.

			DataSetList dataSetList = group.getManager().getApplication().getDataSetList();

			// Loop through every data set, check if it is visible, and check
			// if it is a local data set.

			for(i = 0; i < dataSetList.size(); i++) {
				DataSetItem dataSetItem = dataSetList.get(i);
				if(dataSetItem.isVisible() == false) {
					continue;
				}

				dataSet = dataSetItem.getDataSet();
				if(dataSet.isLocal() == false) {
					continue;
				}

				// Make sure all of the data sets match the view's CRS.

				if (dataSet.getDataSetDescription() == null) {
					continue;
				}
				String crs2 = dataSet.getDataSetDescription().getCRS();
				if (crs2 == null || !Strings.equals(crs2, crs)) {
					continue;
				}

				// Now try to find the pixel sizes from the image for this layer.

				String fileName = dataSet.getDataSetName();
				// The cache is keyed by data set name and entries are never removed. A file whose
				// images give no sizes caches an empty list, so it is not reopened.
				ArrayList<Double> scales = cache.get(fileName);
				if(scales == null) {
					// Did not find the file-name in the cache so we must
					// try to open the file to find the scales.

					TiledImageSet tiledImageReader = TiledImageFactory.getOtmImageReader(fileName);
					// A null reader leaves nothing in the cache, so this name is tried again on
					// every wheel step.
					if (tiledImageReader == null) {
						continue;
					}
					// Open the file

					tiledImageReader.openFile(fileName);

					// Get the data set bounds.

					SpatialBounds tileButtonBounds = dataSet.getBounds();

					// Check all the images and get their suggested pixel sizes.

					scales = new ArrayList<Double>();
					GestureZoomWheel.checkTiledImages(tiledImageReader, tileButtonBounds, scales);

					// Close the file.

					tiledImageReader.closeFile();

					// Store the pixel scales in the cache.

					cache.put(fileName, scales);
				}

				// Merge all the scale values for this data set into the total collection.

				for (j = 0; j < scales.size(); j++) {
					pixelSizes.add(scales.get(j));
				}
			}

			// Now if no suggested resolutions were found, then just return null.

			if(pixelSizes.size() == 0) {
				return null;
			}
			// Sort the array list into ascending order.

			pixelSizes.sort(null);

			// Convert the ArrayList to an array of doubles.

			double[] suggestedPixelSizes = new double[pixelSizes.size()];
			for(i = 0; i < pixelSizes.size(); i++) {
				suggestedPixelSizes[i] = pixelSizes.get(i).doubleValue();
			}

			return suggestedPixelSizes;
		}
		catch(Exception e) {
			Message.printError("ZoomSmartFunction", e, "Get suggested pixel sizes.");
			return null;
		}
	}

	/**
	 * The wheel is gated only by zoomEnabled and does not check whether this is the active
	 * function.
	 */
	public void mouseWheelMoved(MouseWheelEvent event) {

		//  if not zoom enabled just return

		if(zoomEnabled == false) {
			return;
		}

		// Increment the wheel event count.  If the count has not yet reached the threshold then just return.

		wheelCount++;
		// With the default threshold of 1 every event zooms. With a higher value, earlier events
		// are only counted.
		if(wheelCount < wheelThreshold) {
			return;
		}

		// determine the scale factor

		double scale = Math.exp(Math.log(scaleFactor) / 4);
		// The step is the fourth root of scaleFactor, so four notches compound to the full factor.
		// With the default 2 one notch is about 1.189, and a negative (away) rotation uses its
		// reciprocal, about 0.841.
		if(event.getWheelRotation() < 0) {
			scale = 1 / scale;
		}

		//  Now see if the viewport has a CRS (used to discover data).  If not then
		//  just zoom as usual.

		ViewDefinition viewDefinition = viewportComponent.getViewDefinition();
		String crs = viewDefinition.getCRS();
		if(crs == null) {
			// Just leave as-is.
		}
		else {
			ViewRaster viewRaster = viewDefinition.getProjection().getRaster();
			// Pixel-size snapping is only attempted for parallel rasters, since only they expose a
			// single pixel size to compare.
			if(viewRaster instanceof ViewRasterParallel == false) {
				// Just leave as-is.
			}
			else {
				// Get a list of all of the suggested resolutions for all of the
				// data sets.

				double[] suggestedPixelSizes = collectPixelSizes(pixelSizeCache, group, crs);
				if(suggestedPixelSizes == null) {
					// Just leave as-is.
				}
				else {
					// Jump from the closest suggested resolution to the next one.

					Message.print("ZoomSmartFunction", "Found " + suggestedPixelSizes.length + " suggested pixel sizes.");

					// Get the pixel size from the viewport.

					ViewRasterParallel viewRasterParallel = (ViewRasterParallel)viewRaster;
					double currentPixelSize = viewRasterParallel.getPixelSize();

					// Figure out what pixel size is closest.

					int minIndex = -1;
					double minPixelDiff = 0;
					double pixelSize;
					double pixelSizeDiff;
					// On equal distances the first, smaller size wins, because only a strictly
					// smaller difference replaces the current minimum.
					for (int i = 0; i < suggestedPixelSizes.length; i++) {
						pixelSize = suggestedPixelSizes[i];
						pixelSizeDiff = Math.abs(pixelSize - currentPixelSize);
						if (minIndex == -1 || pixelSizeDiff < minPixelDiff) {
							minIndex = i;
							minPixelDiff = pixelSizeDiff;
						}
					}
					// Snapping is applied only when the closest suggested size is past the first
					// entry. Otherwise the fourth-root step computed above is kept.
					if (minIndex > 0) {
						int nextIndex;
						// Sizes are sorted ascending, so a negative rotation moves to the next
						// larger pixel size and a positive one to the next smaller.
						if (event.getWheelRotation() < 0) {
							nextIndex = minIndex + 1;
						}
						else {
							nextIndex = minIndex - 1;
						}
						if (nextIndex < 0) {
							nextIndex = 0;
						}
						// At either end of the list the index is clamped. At the top end nextIndex
						// can equal minIndex, so the view just snaps to the closest size.
						if (nextIndex > suggestedPixelSizes.length - 1) {
							nextIndex = suggestedPixelSizes.length - 1;
						}

						Message.print("ZoomSmartFunction", "Closest index = " + minIndex + " --> next index = " + nextIndex);

						pixelSize = suggestedPixelSizes[nextIndex];
						// The view scale is the inverse of the pixel size ratio. For example,
						// current 2.0 and next 4.0 give 0.5, half the scale, and the direction
						// flip below still applies afterwards.
						scale = pixelSize / currentPixelSize;
						scale = 1 / scale;
					}
				}
			}
		}

		// invert the scale factor if necessary

		if(smartZoom.getDirection()==false)
			scale = 1 / scale;

		// get the current position (x) in screen (component) coordinates

		Point2D.Double position = new Point2D.Double(event.getX(), event.getY());

		// From this point scale already includes both the snapping and the direction inversion.
		final double finalScale = scale;
		final Point2D.Double finalPosition = position;

		// wheelCount is reset after this block even when the zoom throws, because the catch does
		// not return.
		try {

			// get the view definition of the active viewport

			ViewDefinition viewDefinition2 = viewportComponent.getViewport().getViewDefinition();
			if(viewDefinition2.hasSystemArea()==true) {

				// set the mouse cursor to busy

				CursorManager.setBusyCursor();

				AffineTransform transform;

				// convert the position from render to system coordinates
				transform = viewDefinition2.getWorkSet().getRenderToSystemTransform();
				// This converts finalPosition in place, so from here on it holds system
				// coordinates, not component pixels.
				transform.transform(finalPosition, finalPosition);
				// zoom the view around the current position (x)
				transform = viewDefinition2.getWorkSet().getSystemToRenderTransform();
				// Translating to the point, scaling, and translating back zooms about that point,
				// so the system location under the mouse stays fixed.
				transform.translate(finalPosition.x, finalPosition.y);
				transform.scale(finalScale, finalScale);
				transform.translate(-finalPosition.x, -finalPosition.y);

				// Now that we have zoomed around the mouse cursor, now adjust the
				// scale of the view definition.  Take the center of the viewport,
				// then transform that center using the inverse-transform.  Then
				// store the view definition with the transformed viewport center.

				Point2D.Double center = new Point2D.Double(
						0.5*viewDefinition2.getViewWidth(), 0.5*viewDefinition2.getViewHeight());

				// Transform into System coordinates.

				AffineTransform transform2 = transform.createInverse();
				// The inverse of the zoomed transform maps the view centre back to system
				// coordinates. That point becomes the new centre and scale is multiplied by
				// finalScale.
				transform2.transform(center, center);

				// Set the system coordinates to be the transformed center and the new zoom factor.

				viewDefinition2.setPointSystemArea(center.x, center.y, finalScale*viewDefinition2.getScale(), viewDefinition2.getOrientation());

				// re-render the view

				viewportComponent.getViewport().setViewDefinition(viewDefinition2);
				viewportComponent.render();
			}
		}
		catch(Exception e) {

			Message.printError("ZoomSmartFunction", e, "Error during smartzoom of the viewport");
			CursorManager.clearBusyCursor();
		}

		// reset the mouse wheel count to zero

		wheelCount=0;
	}

	/*
	* ViewportListener interface
	*/

	public void viewportPreRender(I_Viewport viewport) {}

	public void viewportPostRender(I_Viewport viewport) {
	
		updateEnabledState();
	}

    public void setDirectionMode(boolean direction) {
        smartZoom.setDirection(direction);
    }
}
