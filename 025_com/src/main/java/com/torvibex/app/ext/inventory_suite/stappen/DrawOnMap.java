/*
 * Runs map drawing tools for the inventory steps: a point placement function and line or area path
 * editors in the viewport, and reports each result to a MeasureListener. Before each tool starts
 * it records the viewport's active function, which restorePreviousFunction later makes active
 * again. The point tool registers this object with the viewport function manager, so switching to
 * another function refreshes the step and unregisters it. The line and area editors are created
 * once and kept until editing finishes or is cancelled, when clearEditors drops them so the next
 * call builds fresh ones.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.orbit.publics.PlaatsPuntFunctie;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.util.PathEditorWidget;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.widget.WidgetContainer;
import com.torvibex.tool.message.Message;

import java.awt.geom.Point2D;

public final class DrawOnMap implements PlaatsPuntFunctie.Luisteraar, PathEditorWidget.Listener, ViewportFunctionManager.FunctionListener
{
	public interface MeasureListener
	{
		public void measuredPoint( DrawOnMap measure, Coordinate coord );
		public void measuredContour( DrawOnMap measure, SPath contour );
		public void refreshStep();
	}

	private PlaatsPuntFunctie plaatspuntFunctie;
	private PathEditorWidget li;
	private PathEditorWidget ar;
	private InventorySuiteClient client;
	private MeasureListener listener;
	private WidgetContainer widgetContainer;
	/**
	 * The viewport function that was active when a tool last started; it is restored after a point
	 * is placed or when editors are removed.
	 */
	private ViewportFunction lastActiveFunction;
	private ViewportFunctionManager vcm;
	

	public DrawOnMap( InventorySuiteClient client, MeasureListener listener )
	{	
		this.client = client;
		this.listener = listener;
		widgetContainer = this.client.getDesktop().getViewportWidgetContainer();
		
	
		vcm = this.client.getClientManager().getViewportControlManager();
		
		this.lastActiveFunction = vcm.getActiveFunction();
	}

	public final void drawPoint()
	{
		try
		{
			lastActiveFunction = client.getClientManager().getViewportControlManager().getActiveFunction();

			// The point function is built once and reused; each run only clears the points it drew
			// before.
			if(plaatspuntFunctie == null)
			{
				plaatspuntFunctie = new PlaatsPuntFunctie(client.getClientManager().getStandardFunctions(), client.getClientManager() .getViewportComponent(),this );
				plaatspuntFunctie.setTekenPunten( true );
				plaatspuntFunctie.setTekenRechthoek( false );
			}

			plaatspuntFunctie.wisPunten();

			plaatspuntFunctie.start();
			// Listen for function changes so activatedFunction can tell when the user leaves point
			// placement.
			vcm.addListener(this);

		}
		catch ( Exception ex)
		{
			Message.printError("DrawOnMap", ex, "Error activating measure point function.");
		}
	}

	public final PlaatsPuntFunctie getPlaatsPuntFunctie()
	{
		return this.plaatspuntFunctie;
	}

	/**
	 * Returns the path unchanged when either CRS is unknown or the two match; otherwise it works
	 * on a copy so the caller's path is not altered, and the copy stays untransformed if no
	 * transform exists between them.
	 */
	private SPath transformPath(String layerCRS, SPath path){
		if(layerCRS==null) return path;
		
		ViewDefinition vd = client.getClientManager().getViewport().getViewDefinition();
		String crs = vd.getCRS();
		if(crs==null) return path;
		if(layerCRS.equals(crs)) return path;
		
		SPath p = path.copy(true);
		
		if(Transform.canTransform(layerCRS, crs))
			p.transform(new CRSTransform(layerCRS, crs), false);
		
		
		return p;
	}
	
	public final void drawLine( SPath path)
	{
		try
		{
			lastActiveFunction = this.client.getClientManager().getViewportControlManager().getActiveFunction();

			// The given path is only used when the editor is first created; while li exists, later
			// calls just put the same widget back into the container.
			if ( li == null )
			{
				if(path != null){
					String layerName = this.client.getDataSetName();
					String layerCRS = this.client.getCRSDataSetByDataSetName(layerName);
					path = transformPath(layerCRS, path);
				}
				
				// The boolean argument is true here and false for the area editor.
				li = new PathEditorWidget( client.getClientManager().getDataSetEditor(), this, path, true, lastActiveFunction);

			}
			if ( ! widgetContainer.containsWidget( li ) )
			{
				widgetContainer.addWidget( li );
			}
		}
		catch ( Exception ex)
		{
			Message.printError("DrawOnMap", ex, "Error while creating lines function.");
		}

	}
	

	public final void drawArea( SPath path )
	{
		try
		{
			lastActiveFunction = this.client.getClientManager().getViewportControlManager().getActiveFunction();
			if ( ar == null )
			{
				if(path != null){
					String layerName = this.client.getDataSetName();
					String layerCRS = this.client.getCRSDataSetByDataSetName(layerName);
					path = transformPath(layerCRS, path);
				}
				

				ar = new PathEditorWidget( client.getClientManager().getDataSetEditor(), this, path, false, lastActiveFunction);
			}
			if ( ! widgetContainer.containsWidget( ar ) )
			{
				widgetContainer.addWidget( ar );
			}
		}
		catch ( Exception ex)
		{
			Message.printError("DrawOnMap", ex, "Error while creating path editor.");
		}
	}

	

	
	
	public final void puntGeplaatst( PlaatsPuntFunctie fun, Point2D.Double point )
	{
		// The marker is cleared and the earlier function restored before the point is reported,
		// and only then does this stop listening.
		plaatspuntFunctie.wisPunten();
		restorePreviousFunction();
		listener.measuredPoint( this, new Coord2dDouble( point.getX(), point.getY() ) );
		vcm.removeListener(this);

		
	}

	@Override
	public final void finishedPathEditing( SPath path )
	{	clearEditors();
		// The path is forced to one orientation before it is passed on, the same step
		// finishEditors applies.
		path = Areas.forceOrientation( path, true );
		listener.measuredContour( this, path );
		
	}

	@Override
	public final void cancelledPathEditing()
	{
		clearEditors();
		listener.refreshStep();
	}
	
	/* draw line or area has finished cleanup measurecomponents */
	private void clearEditors()
	{
		li = null;
		ar = null;
	}

	@Override
	public final void removeFence()
	{

	}
	
	/* Remove all 'DrawLine' and 'DrawArea' widgets */
	public final void removeEditors(){
		if(li != null){
			li.cancelEditing();
		}
		if(ar != null){
			ar.cancelEditing();
		}
		
		
		if(plaatspuntFunctie!= null){
			plaatspuntFunctie.wisPunten();
			restorePreviousFunction();
		}
	}

	/* Remove all 'DrawLine' and 'DrawArea' widgets and pass on their geometry. */
	public final void finishEditors()
	{
		// Missing or empty paths are skipped, so the listener only hears about editors holding at
		// least one part, with the line result reported before the area result.
		if(li != null)
		{	
			SPath path = li.getPath();
			if(path == null || path.getPartCount()==0){
				//do nothing
			}else{
				SPath p = Areas.forceOrientation( li.getPath(), true );
				listener.measuredContour( this, p);
			}
		}
		
		if(ar != null){
			SPath path = ar.getPath();
			if(path == null || path.getPartCount()==0){
				//do nothing
			}else{
				SPath p = Areas.forceOrientation( ar.getPath(), true );
				listener.measuredContour( this, p);
			}
			
		}
		removeEditors();
	}
	

	
	private void restorePreviousFunction(){
		ViewportFunctionManager fm = this.client.getOrbitModuleClient().getClientManager().getViewportControlManager();
		fm.setActiveFunction(lastActiveFunction);
		
	}

	@Override
	public final void activatedFunction( ViewportFunctionManager vfcm )
			throws Exception
	{

		// Ignored while no point function exists or while it is still the active one; any other
		// activation refreshes the step and stops listening.
		if(vfcm == null){
			return;
		}
		if(plaatspuntFunctie == null){
			return;
		}
		
		if(vfcm.getActiveFunction() == plaatspuntFunctie ){
			return;
		}
		
		listener.refreshStep();
		vcm.removeListener( this );
	}

	@Override
	public final void deactivatingFunction( ViewportFunctionManager vcm )
			throws Exception
	{
		
		
	}

	@Override
	public final void triggeringFunction( ViewportFunctionManager vcm )
			throws Exception
	{
		
	}
}
