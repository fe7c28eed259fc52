package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * When clicking the action button is created a new construction point on the projection point of the selected point on
 * the selected line. The method executing the action is called when pressing the button.
 * 
 */
 
public final class FootPointFunction extends AbstractFunction implements ToolAction.Listener  {
	/** Name of the function */
	private String functionName="FootPointFunction";

	/** Construction function group */
	private ConstructionFunctionGroup group;
	
	/** Application command*/
	private ToolAction startAction;
	
	/** Construction function initialized */
	private boolean initialized=false;
	
	/** Button for the action that starts the construction tool */
	private JButton button;
	
	/**
	 * Constructor, create the button and sets its insets
	 * @param group construction function group used by this function
	 */
	public FootPointFunction(ConstructionFunctionGroup group){
		this.group = group;
		startAction=ToolActionFactory.create("constructioneditor_foot_point","interactive.constructioneditor.cpt.foot","Foot Point","Create a new foot construction point",this);
		button = startAction.createButton(false,true,true);
		button.setMargin(new Insets(0,0,0,0)); 
	}
	
	/**
	 * Returns the toolAction
	 * @return ToolAction
	 */
	public final ToolAction getStartAction(){
		return startAction;
	}
	
	/**
	 * Returns the JButton of the application command
	 * @return Button
	 */
	public final JButton getButton(){
		return button;
	}
	
	/**
	 * Returns the function name
	 * @return Name
	 */
	public final String getName() {
		return functionName;
	}
	
	/**
	 * Returns the label of the start action
	 * @return Label
	 */
	public final String getDisplayName() {
		return startAction.getLabel();
	}
	
	/**
	 * Returns the icon associated to the start action
	 * @return Icon
	 */
	public final Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}
	
	/**
	 * Returns the group
	 * @return Group
	 */
	public final ViewportFunctionGroup getGroup() {
		return group;
	}
	
	/**
	 * Returns if this is a selection function (is not selectable)
	 */
	public final boolean isSelectFunction() {
		return false;
	}
	
	/**
	 * Returns if this is an edit function (is editable)
	 */
	public final boolean isEditFunction() {
		return true;
	}
	
	/**
	 * Enables or disables the start action
	 * @param visible
	 */
	public final void setEnabled(boolean visible) {
		startAction.setEnabled(visible);
	}

	/**
	 * Action for creating the foot point of each selected construction point on the selected line
	 * 
	 * @param action The action which calls for this method
	 */
	public final void actionPerformed(ToolAction action) {
		// For each selected construction point, creates a point at its perpendicular projection
		// onto the selected construction line.
		if (action==startAction) {
			// Display the construction objects
			group.setConstructionsVisible(true);
			
			// When the function is activated for the first time, set the construction state
			if(!initialized){
				initialized = true;
			}
			
			// Copied because the loop replaces the selection with the created foot points.
			List<ObjectReference> objectRef = new ArrayList<ObjectReference>(group.getSelectedPoints());
			boolean clearExisting = true;  // we need to clear selection and add first object
			// for each selected point create its foot point on the selected line
			for (int i=0; i<objectRef.size(); i++){
				SpatialInformationObject object = group.getDataSet().getObject(objectRef.get(i));
				
				OPoint2D footPointObject = null;
				UtilSpatialPath utilPath = new UtilSpatialPath();
				// Without a selected line no foot point is computed, and the loop creates nothing
				// and shows no message.
				ObjectReference objRef = group.getSelectedLine();
				if(objRef!=null){
					SpatialInformationObject lineObject = group.getDataSet().getObject(objRef);
					ConstructionLineUtil constructionLineUtil = new ConstructionLineUtil();
					// The first four values are used as x0, y0, x1, y1 of the line's two end
					// points.
					double[] lineCoords = constructionLineUtil.getCoordinatesLine(lineObject);
					SpatialPoint baseSpatialPoint = (SpatialPoint)object.getSpatialObject();
					Coordinate c = baseSpatialPoint.getCoordinate(0);
					OPoint2D affinePoint = new OPoint2D(c.getX(), c.getY(), false);
					
					Object[] footPointResult = utilPath.getFootPoint(lineCoords[0],lineCoords[1], lineCoords[2], lineCoords[3], affinePoint);
					if(footPointResult != null) {
						// The in-segment flag at index 1 is not checked, so a projection beyond
						// the line's end points is still used.
						footPointObject = (OPoint2D)footPointResult[0];
					}else{
						Message.print("FootPointFunction","Warning : Can't calculate footpoint, because points of line are the same");
					}

				}
				
				if(footPointObject!=null){
					CoordinateModel model=Constructions.COORDINATE_MODEL;
					SpatialPoint point=SpatialPoint.create(model,model.createXY(footPointObject.getX(),footPointObject.getY()));
					// 101 must match the value given to getReference below.
					SpatialInformationObject footPointObjectCreated = group.getDataSet().createObject(101,point);
					// Avoid a crash by returning without proceeding since the object is not valid (object was not created)
					if(footPointObjectCreated == null) {
						// This return also abandons the remaining selected points.
						return;
					}
					Message.print("FootPointFunction","Successfully created construction object "+footPointObjectCreated.getObjectId());

					ObjectReference ref = group.getDataSet().getReference(101,footPointObjectCreated);
					// The first created point replaces the selection; later ones are appended.
					group.addSelectedPoint(ref, clearExisting);
					clearExisting = false;
					group.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
				}
			}
		}
	}
	
	/**
	 * Returns the active cursor
	 * @return Cursor
	 */
	public final Cursor getActiveCursor() {
		return Cursor.getDefaultCursor();
	}

	/**
	 * Deactivate
	 */
	 public final void deactivate() {

	 }
}
