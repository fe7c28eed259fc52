package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

/**
 * A group of functions defining how the contents of a viewport can be
 * manipulated through an overview viewport. 
 */
final class OverviewFunctionGroup implements
		ViewportFunctionGroup, MouseMotionListener {
	/**
	 * Manager of the overview viewport, where the mouse events arrive. overviewManager, despite
	 * its name, manages the main viewport that gets panned.
	 */
	private ViewportFunctionManager viewportManager;
	private ViewportFunctionManager overviewManager;
	private PanFunction panFunction;
	private ZoomInFunction zoomInFunction;
	
	/**
	 * Create a new function group.
	 * @param viewportManager The manager of the overview viewport component
	 * that this group's functions listen to.
	 * @param overviewManager The manager of the viewport being manipulated
	 * through the overview.
	 */
	OverviewFunctionGroup(
			ViewportFunctionManager viewportManager,
			ViewportFunctionManager overviewManager) {
		this.viewportManager = viewportManager;
		this.overviewManager = overviewManager;
		
		panFunction = new PanFunction(this);
		zoomInFunction = new ZoomInFunction(this);
		
		I_ViewportComponent viewportComponent = 
			this.viewportManager.getViewportComponent();
		// Hovering over the overview decides whether pan or zoom-in is active; see mouseMoved.
		viewportComponent.getComponent().addMouseMotionListener(this);
	}

	/**
	 * Get the function manager of the overview viewport.
	 * @return The function manager of the overview viewport.
	 */
	final ViewportFunctionManager getViewportManager() {
		return viewportManager;
	}
	
	/**
	 * Get the function manager of the viewport being manipulated.
	 * @return The function manager of the viewport being manipulated.
	 */
	final ViewportFunctionManager getOverviewManager() {
		return overviewManager;
	}
	
	/**
	 * Get the overview pan function.
	 * @return The pan function.
	 */
	final PanFunction getPanFunction() {
		return panFunction;
	}
	
	/**
	 * PanFunction compares against this overview manager when it checks whether it is active.
	 */
	public final ViewportFunctionManager getManager() {
		return viewportManager;
	}

	public final String getName() {
		return "Overview";
	}
	
	public final ViewportFunction[] getFunctions() {
		return new ViewportFunction[] {
			panFunction,
			zoomInFunction
		};
	}
	
	public final void setEnabled(boolean enabled) {
		ViewportFunction[] functions = getFunctions();
		
		for(int i=0;i<functions.length;i++) {
			functions[i].setEnabled(enabled);
		}
	}

	public final DataSetEditor getDataSetEditor() {
		return null;
	}
	
	public final HandleBoxManager getHandleBoxManager() {
		return null;
	}
	
	public final ChildWindow getToolBar() {
		return null;
	}
		
	/**
	 * Close the function group, closes all functions in the group and
	 * removes the mouse motion listener.
	 */
	public final void close() {
		ViewportFunction[] functions = getFunctions();
		
		for(int i=0;i<functions.length;i++) {
			functions[i].close();
		}
		
		I_ViewportComponent viewportComponent =
			viewportManager.getViewportComponent();
		
		viewportComponent.getComponent().removeMouseMotionListener(this);
	}

	public final boolean hasDisplayHotspot() {
		return false;
	}
			
	public final void findDisplayHotspot(MouseEvent e) {
	}
	
	public final void doClickDisplayHotspot() {
	}
	
	/**
	 * AWT sends drags here and not to mouseMoved, so the active function does not switch in the
	 * middle of a drag.
	 */
	public final void mouseDragged(MouseEvent e) {
	}

	public final void mouseMoved(MouseEvent e) {
		
		//Check that the viewport being manipulated has a valid system area:
		
		try {
			I_ViewportComponent overviewViewportComponent =
				overviewManager.getViewportComponent();
			
			ViewDefinition overviewViewDefinition =
				overviewViewportComponent
					.getViewport().getViewDefinition();
			
			// Without a system area there are no bounds to test, so the active function is left as
			// it is.
			if(!overviewViewDefinition.hasSystemArea()) {
				return;
			}
			
			//Check that the overview viewport has a valid system area:
			
			I_ViewportComponent viewportComponent =
				viewportManager.getViewportComponent();
			
			ViewDefinition viewDefinition =
				viewportComponent.getViewport().getViewDefinition();
			
			if(!viewDefinition.hasSystemArea()) {
				return;
			}
			
			//Convert the cursor location to system coordinates:
			
			Point2D point = new Point2D.Double(e.getX(),e.getY());
			
			// Component pixels are converted to overview render coordinates, then to system
			// coordinates. Each transform writes back into the same point.
			viewportComponent.
				getComponentToViewportTransform().transform(point,point);
			
			viewDefinition.getWorkSet().
				getRenderToSystemTransform().transform(point,point);
			
			//Check if the location of the cursor is within the boundaries
			//of the viewport being manipulated:
			
			boolean isInBounds =  
				overviewViewDefinition.getWorkSet().getSpatialBounds().
					containsXY(point.getX(),point.getY());
			
			if(isInBounds) {
				viewportManager.setActiveFunction(panFunction);
			} else {
				viewportManager.setActiveFunction(zoomInFunction);				
			}
		} catch (RuntimeException e2) {
			// The error is logged, so one bad move event does not break the dispatch of later
			// events.
			Message.printError("OverviewFunctionGroup",e2,
				"Error while processing mouse move event");
		}
	}

	/**
	 * Pan to a specified point on the overview viewport component.
	 * The viewport afteward centres the extents of its system area on the
	 * viewport system area point corresponding to the overview system area
	 * point specified.
	 * @param x The x location to pan to within the overview viewport
	 * component.
	 * @param y The y locatino to pan to within the overview viewport
	 * component.
	 * @throws Exception If the viewport could not be updated.
	 */
	final void panTo(int x,int y) throws Exception {
		
		//Check that the overview viewport has a valid system area:
		
		I_ViewportComponent viewportComponent = 
			viewportManager.getViewportComponent();
		
		// If either viewport lacks a system area, panTo returns silently without panning.
		if(!viewportComponent.getViewport().getViewDefinition().hasSystemArea()) {
			return;
		}
		
		//Check that the viewport being manipulated has a valid system area:
		
		I_ViewportComponent overviewViewportComponent = 
			overviewManager.getViewportComponent();
		
		if(!overviewViewportComponent.getViewport().
				getViewDefinition().hasSystemArea()) {
			return;
		}
		
		//For the point clicked in the overview component, find the
		//corresponding point in system coordinates:
		
		Point2D point = new Point2D.Double(x,y);
		
		// Same conversion chain as in mouseMoved: component pixels to overview render coordinates
		// to system coordinates.
		viewportComponent.
			getComponentToViewportTransform().transform(point,point);
		
		viewportComponent.getViewport().getViewDefinition().
			getWorkSet().getRenderToSystemTransform().transform(point,point);
	
		//Pan the viewport to display that point, using the same scale as
		//before:
		
		ViewDefinition viewDefinition =
			overviewViewportComponent.getViewport().getViewDefinition();
		// Scale and orientation are kept, so only the centre of the main view moves.
		double scale = viewDefinition.getScale(); 
		double orientation = viewDefinition.getOrientation();
		
		viewDefinition.setPointSystemArea(
			point.getX(),
			point.getY(),
			scale,
			orientation);
		
		// The main viewport's render reaches viewportPostRender in OverviewComponent, which
		// redraws the overview after panning.
		overviewViewportComponent.getViewport().setViewDefinition(viewDefinition);
		overviewViewportComponent.render();
	}
}
