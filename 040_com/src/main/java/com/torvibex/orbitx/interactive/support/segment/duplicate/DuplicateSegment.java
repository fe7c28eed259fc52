package com.torvibex.orbitx.interactive.support.segment.duplicate;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.support.segment.LineSegment;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * A viewport overlay that allows to duplicate geometry found in an 
 * spatial object. The duplicated object is placed into a {@link SPath} and 
 * passed to an {@link I_DuplicateSegment} which launches the creation of an 
 * object with that {@link SPath}.
 * 
 * 
 */
public class DuplicateSegment implements I_ViewportOverlay {

	/**
	 * Constants
	 */
	public final static int NOT_SELECTED_OBJECT = 0;
	/**
	 * The phase moves from DIGITIZE_POINT1 to DIGITIZE_POINT2, and back again after each
	 * successful copy. A null pick in the first phase drops to NOT_SELECTED_OBJECT.
	 * POSITION_SEGMENT is never assigned in this class.
	 */
	public final static int DIGITIZE_POINT1 = 1;
	public final static int DIGITIZE_POINT2 = 2;
	public final static int POSITION_SEGMENT = 3;
	
	/**
	 * Receives the duplicated path for creating the object
	 */
	private I_DuplicateSegment creator;

	/**
	 * Phase of the state
	 */
	private int phase;
	
	/**
	 * The first point to select is wrapped into an {@link Object[]} : 
	 * <ul>
	 * <li><i>firstPoint[0] = (ObjectWrapper)objectWrapper</i>
	 * <li><i>firstPoint[1] = (Coordinate)coord</i>
	 * <li><i>firstPoint[2] = (Integer)indPart</i>
	 * <li><i>firstPoint[3] = (Integer)indSegm</i>
	 * </ul>
	 */
	private Object[] firstPoint;
	/**
	 * Uses the same layout as firstPoint.
	 */
	private Object[] secondPoint;
	private ViewportFunction viewportFunction;
	private SPath duplicatedPath;
	private boolean controlPressed;
	private boolean shiftPressed;
	/**
	 * Set by checkModelIntegrity when an area is copied into a line; in that case duplicate strips
	 * the closing segment from the copy.
	 */
	private boolean areaToLine;

	/**
	 * Constructor
	 * 
	 * @param creator
	 */
	public DuplicateSegment(I_DuplicateSegment creator, ViewportFunction viewportFunction) {
		this.creator = creator;
		this.viewportFunction = viewportFunction;
	}
	
	
	/**
	 * Set the phase of the duplication.
	 * 
	 * 
	 *      NOT_SELECTED_OBJECT , 
	 *     DIGITIZE_POINT1, 
	 *     DIGITIZE_POINT2, 
	 * 
	 * @param phase
	 */
	public void setPhaseDuplicate(int phase) {
		this.phase = phase;
	}
	
	
	/**
	 * This method gives information about the phase 
	 * 
	 * @return
	 * 		<ul>
	 * 			<li><code>true </code> if no objects are selected</li>
	 * 			<li><code>false</code> if at least one object is selected</li>
	 * 		</ul> 
	 */
	public boolean isNotSelectedObject(){
		if(phase == NOT_SELECTED_OBJECT)
			return true;
		return false;
	}
	
	/**
	 * Sets the modifiers keys
	 * 
	 * @param controlPressed 			: true if control is pressed
	 * @param shiftPressed 				: true if shift is pressed
	 */
	public void setModifierKeys(boolean controlPressed, boolean shiftPressed){
		this.controlPressed=controlPressed;
		this.shiftPressed=shiftPressed;
	}
	
	/**
	 * Check if the control key is pressed
	 * @return true if the control key is pressed
	 */
	public boolean isControlPressed(){
		return controlPressed;
	}
	
	/**
	 * Handles a click on the viewport with the point data under the mouse.
	 */
	public void mouseClicked(MouseEvent e, Object[] axis){
		//only take care on the left-click action
		if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
			return;
		}
		
		if(phase == DIGITIZE_POINT1){
			// axis must follow the firstPoint layout; null means nothing was hit.
			firstPoint = axis;
			
			if(firstPoint!=null){
				viewportFunction.getGroup()
				.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
				
				phase = DIGITIZE_POINT2;
				
			}else{
				phase = NOT_SELECTED_OBJECT;
			}
			
		}else if(phase == DIGITIZE_POINT2 ){
			secondPoint = axis;
			
			if(secondPoint!=null){
				
				// A failed copy leaves both points and the phase unchanged, so the next click
				// replaces only the second point.
				duplicate();
				
				if(duplicatedPath!=null){
					// The object of the first click is passed on. duplicate has already checked
					// that the second click lies on the same object and part.
					ObjectWrapper objectWrapper = (ObjectWrapper) firstPoint[0];
					creator.createObject(objectWrapper,  
							duplicatedPath, controlPressed, shiftPressed);
					
					firstPoint = null;
					secondPoint = null;
					phase = DIGITIZE_POINT1;
				}
				
				
			}else{
				//If there is no second point then the first and second points are removed
				firstPoint = null;
				secondPoint = null;
				phase = DIGITIZE_POINT1;
			}
		}
		
		//Showing crossHair
		viewportFunction.getGroup()
		.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
		
		
	}
	
	
	/** 
	 * Obtains the duplicated path given both selected points. 
	 */
	public void duplicate(){
		try{
			
			// Only NumberFormatException is caught here; a cast or null failure from arrays that
			// break the documented layout reaches the caller.
			ObjectWrapper obj1 = (ObjectWrapper) firstPoint[0];
			SpatialInformationObject object1 = obj1.getObject();
			SpatialInformationObject object2 = ((ObjectWrapper) secondPoint[0]).getObject();
			
			int indPart1 = (Integer) firstPoint[2];
			int indPart2 = (Integer) secondPoint[2];
			
			// Objects are compared by identity, not by equals.
			if( object1 != object2 || indPart1 != indPart2 ){
				Message.print("DuplicateSegment", "Warning : The points must be on the same part !!!!");
				this.duplicatedPath = null;
				return;
			}
			
			
			Coordinate coord1 = (Coordinate)firstPoint[1];
			int indSegm1 = (Integer) firstPoint[3];
			
			Coordinate coord2 = (Coordinate)secondPoint[1];
			int indSegm2 = (Integer) secondPoint[3];
			
			
			SpatialObject spatialObject = object1.getSpatialObject();
			
			LineSegment l = new LineSegment();
			this.duplicatedPath = l.get(spatialObject, coord1, coord2, indPart1, indSegm1, indSegm2);
		
			// Removes the last segment of the first part, which is the closing segment LineSegment
			// appends to areas.
			if(duplicatedPath!=null && duplicatedPath.getPartCount()>0 && areaToLine){
				SPart part = duplicatedPath.getPart(0);
				UtilSpatialPath.removePoints(part, part.getSegmentCount()-1, part.getSegmentCount()-1);
			}

		} catch (NumberFormatException e) {
			MessageDialog.showWarningDialog(
					null,
					Settings.getLanguage(
					"interactive.constructioneditor.warning.wrong.distance",
					"Wrong Distance"), "Warning");
			return;
		}	

	}
	
	
	/**
	 * Draw the cross at the point specified by (x,y) coordinates in the
	 * viewport.
	 * @param def
	 *            : definition of the render
	 * @param x
	 *            , y: two coordinates expressed in world referential
	 * @param g2d
	 *            : the graphical 2d
	 */
	private void drawCrosshair(ViewDefinition def, double x, double y,
			Graphics2D g2d) {
		BasicStroke BS = new BasicStroke(0.01f);

		// Creation of the path for drawing the cross in the viewport
		SPath path = new SPath(CoordinateModel.CM_2D);

		// Half size of the cross, limited to 4.5 when too large
		double resolution = def.getRenderResolution();
		// E.g. a resolution of 96 gives 0.16 before this value is scaled by ppm.
		double taille_co = resolution / 600.0d; // to resize the crosshair
		double ppm = 1.0d / def.getScale() / 1000.0d;
		double taille_co_m = taille_co * ppm;
		// The cap switches on once the full width reaches 15, e.g. a half size of 7.4 stays as it
		// is, while 7.5 becomes 4.5.
		if (taille_co_m * 2 >= 15.0d) {
			taille_co_m = 4.5;
		}

		
		Point2D.Double point = viewportFunction.getGroup()
		.getDataSetEditor().getTransformManager().toComponent(
				x, y);
		// The cross is built in component pixels, so the sizes above are applied in those units.
		double cx = point.x;
		double cy = point.y;
		
		path.moveTo(new Coord2dDouble(cx - taille_co_m, cy));
		path.lineTo(new Coord2dDouble(cx + taille_co_m, cy));
		
		path.moveTo(new Coord2dDouble(cx, cy - taille_co_m));
		path.lineTo(new Coord2dDouble(cx, cy + taille_co_m));
		

		// Intialisation of the graphical context
		g2d.setColor(Color.green);
		g2d.setStroke(BS);

		// Draw the path in green color in the viewport
		
		g2d.draw(path);
	}

	@Override
	public void renderViewportOverlay(Graphics2D g2d, ViewDefinition def, TreeMap treemap) {
		// Draws nothing unless this function is the active modifier, so kept points stay hidden
		// while another tool is active.
		if(!viewportFunction.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewportFunction)){
			return;
		}
		
		if (firstPoint != null) {
			Coordinate coord = (Coordinate)firstPoint[1];
			drawCrosshair(def, coord.getX(), coord.getY(), g2d);
		}
		
		if(secondPoint!=null){
			Coordinate coord = (Coordinate)this.secondPoint[1];
			drawCrosshair(def, coord.getX(),coord.getY(), g2d);
		}

	}
	
	/**
	 * Set the areaToLine variable which is necessary for knowing if the duplication of
	 * some points is form an area to a line
	 * 
	 * @param bool
	 */
	public void setAreaToLineFlag(boolean bool){
		this.areaToLine = bool;
	}
	
	/**
	 * Checks the possibility of duplication with the current model. Throws an exception
	 * if the {@link ModelDefinition} is wrong
	 * 
	 * @param modelDefinition
	 * @throws Exception
	 */
	public void checkModelIntegrity(ModelDefinition modelDefinition) throws Exception{
		
		ObjectList selList = viewportFunction.getGroup().getDataSetEditor().getSelectedObjects();
		for (int i = 0; i < selList.size(); i++) {
			ObjectWrapper ow = selList.get(i);
			
			int geomSelected= ow.getModelDefinition().getSpatialGeometry();
			int geomEdited = modelDefinition.getSpatialGeometry();
			// area (2) duplicated into a line (1)
			areaToLine = false;
			if(geomSelected==2 
					&& geomEdited==1)
				areaToLine = true;
			
			
			if(geomSelected != geomEdited && !areaToLine ){
				throw new Exception();
			}

		}
		
	}
	
}
