package com.torvibex.orbitx.interactive.construction.function;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.interactive.construction.Constructions;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.interactive.construction.util.Intersection;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * When clicking the action button are created new construction points at the positions of the intersections 
 * between the selected construction line or circle and the other construction objects.
 * The method executing the action is called when pressing the button.
 * 
 */
 
public final class IntersectionCLNPointFunction extends AbstractFunction implements ToolAction.Listener  {
	/** Name of the function */
	private String functionName="IntersectionCLNPointFunction";

	/** Construction function group */
	private ConstructionFunctionGroup group;
	
	/** Application command*/
	private ToolAction startAction;
	
	/** Button for the action that starts the construction tool */
	private JButton button;
	
	/**
	 * Constructor, create the button and sets its insets
	 * @param group construction function group used by this function
	 */
	public IntersectionCLNPointFunction(ConstructionFunctionGroup group){
		this.group = group;
		startAction=ToolActionFactory.create("constructioneditor_intersection_cln","interactive.constructioneditor.cpt.intersection.cln","Intersection CLN","Create a new construction point, intersection between 2 construction lines",this);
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
	 * Manages the action for creating the intersection points of the selected line or circle
	 * 
	 * @param action The action which calls for this method
	 */
	public final void actionPerformed(ToolAction action) {
		// Creates points at every intersection of the selected line, or otherwise the selected
		// circle, with all construction lines and circles, and leaves only those points selected.
		if (action==startAction) {
			
			// The busy cursor spans the whole computation and is cleared only after rendering.
			CursorManager.setBusyCursor();
			
			// Display the construction objects
			group.setConstructionsVisible(true);
			
			// Get the selected objects
			ObjectReference selectedLine = group.getSelectedLine();
			ObjectReference selectedCircle = group.getSelectedCircle();
			
			// Keep the selected line or circle
			if(selectedLine != null) {
				// Create intersection points between the selected line and all other construction objects
				createLineIntersectionPoints(selectedLine);
			}else{
				// Create intersection points between the selected circle and all construction objects
				createCircleIntersectionPoints(selectedCircle);
			}

			// Rendered once after all points are added rather than after each one.
			group.getManager().getViewportComponent().render(false);
			
			CursorManager.clearBusyCursor();
		}
	}
	
	/**
	 * Store an intersection point
	 * @param pointResult
	 * @param clearExisting
	 */
	private void addIntersectionPoint(OPoint2D pointResult, boolean clearExisting) {
		// Create the new point
		CoordinateModel model=Constructions.COORDINATE_MODEL;
		// Always appends to the selection; the create methods clear it once before adding.
		SpatialPoint point=SpatialPoint.create(model,model.createXY(pointResult.getX(),pointResult.getY()));
		SpatialInformationObject pointObject = group.getDataSet().createObject(101,point);
		// Avoid a crash by returning without proceeding since the object is not valid (object was not created)
		if(pointObject==null) {
			// A failed creation drops only this point; the remaining intersections are still
			// processed.
			return;
		}
		
		Message.print("IntersectionCLNPointFunction","Created new construction point with ID:"+pointObject.getObjectId());
		ObjectReference ref = group.getDataSet().getReference(101,pointObject);
		
		// And add the new point
		group.addSelectedPoint(ref, false);
	}
	
	/**
	 * Create the point of intersection between the selected line and all other construction objects
	 * @param selectedLine
	 */
	private void createLineIntersectionPoints(ObjectReference selectedLine) {
		// Cleared once up front so that afterwards the selection holds only the intersection
		// points.
		group.clearSelectedPoints();
		// Get the selected line
		SpatialInformationObject selectedLineObject = group.getDataSet().getObject(selectedLine);
		

		// Loop through all lines and find intersection
		for (int constructionObjIterator=0; constructionObjIterator<group.getDataSet().getSizeLines();constructionObjIterator++){
			// The selected line itself is among the lines; getLineIntersection skips it by object
			// id.
			OPoint2D pointResult = getLineIntersection(group.getDataSet().getLine(constructionObjIterator),selectedLineObject);
			// If there is an intersection
			if(pointResult != null){
				addIntersectionPoint(pointResult, false);
			}
		}
		
		// Loop through all circles and find intersection
		for (int constructionObjIterator=0; constructionObjIterator<group.getDataSet().getSizeCircles();constructionObjIterator++){
			// The selected line is converted to an OLine2D and intersected with this circle; each
			// returned point becomes a construction point.
			OPoint2D[] pointsResult = intersectConstructionLine(selectedLineObject, group.getDataSet().getCircle(constructionObjIterator));
			// If there is an intersection
			if(pointsResult!= null && pointsResult.length>0) {
				// For every points of intersection
				for (int ptInsIterator=0; ptInsIterator<pointsResult.length; ptInsIterator++){
					addIntersectionPoint(pointsResult[ptInsIterator], false);
				}
			}
		}
	}
	
	/**
	 * Create the point of intersection between the selected circle and all lines and circles
	 * @param selectedCircle
	 */
	private void createCircleIntersectionPoints(ObjectReference selectedCircle) {
		group.clearSelectedPoints();
		// Get the selected circle
		SpatialInformationObject selectedLineObject = group.getDataSet().getObject(selectedCircle);
		
		// Loop through all lines and find intersection
		for (int constructionObjIterator=0; constructionObjIterator<group.getDataSet().getSizeLines();constructionObjIterator++){
			// Here each construction line is converted and intersected with the selected circle.
			OPoint2D[] pointsResult = intersectConstructionLine(group.getDataSet().getLine(constructionObjIterator),selectedLineObject);
			// If there is an intersection
			if(pointsResult != null){
				// For every points of intersection
				for (int ptInsIterator=0; ptInsIterator<pointsResult.length; ptInsIterator++){
					addIntersectionPoint(pointsResult[ptInsIterator], false);
				}
			}
		}
		// Loop through all circles and find intersection
		for (int constructionObjIterator=0; constructionObjIterator<group.getDataSet().getSizeCircles();constructionObjIterator++){
			SpatialInformationObject circleObject = group.getDataSet().getCircle(constructionObjIterator);			
			OPoint2D[] pointsResult = Intersection.intersectCircle(circleObject, selectedLineObject);
			// If there is an intersection
			if(pointsResult!= null && pointsResult.length>0) {
				// For every points of intersection
				for (int ptInsIterator=0; ptInsIterator<pointsResult.length; ptInsIterator++){
					addIntersectionPoint(pointsResult[ptInsIterator], false);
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

	/**
	 * Calculate the intersection between a construction line and another construction object
	 *
	 * @param constructionObject Construction line
	 * @param lineObject Other construction object
	 * @return Array of the intersection points
	 */
	private OPoint2D[] intersectConstructionLine( SpatialInformationObject constructionObject, SpatialInformationObject lineObject) {
		// Create an OLine from the construction line
		OLine2D constructionLine = ConstructionLineUtil.getConstructionLine(group, constructionObject);
		// The line is built with the group as context, then intersected with the other object.
		OLine2D line = constructionLine;
		return Intersection.intersectLine( line, lineObject);
	}
	
	/**
	 * Calculate the intersection between lineObject and constructionObject
	 * 
	 * @param constructionObject Line1, the coordinate of the line are converted into OLine2D
	 * @param lineObject Line2, the coordinate of the line are converted into OLine2D
	 * @return  Point of intersection, null if it can't be calculated
	 */
	private OPoint2D getLineIntersection(SpatialInformationObject constructionObject, SpatialInformationObject lineObject) {
		// Don't compute the selected line (already on it)
		if (lineObject.getObjectId() == constructionObject.getObjectId()) {
			return null;
		}
		
		// For every line, create an OLine
		OLine2D constructionLine1 = ConstructionLineUtil.getConstructionLine(group, constructionObject);
		OLine2D constructionLine2 = ConstructionLineUtil.getConstructionLine(group, lineObject);
		try{
		    // Any exception from the intersection is logged and treated as no intersection.
		    OPoint2D footPoint = constructionLine1.getIntersectionPoint(constructionLine2);
		    return footPoint;
		}catch(Exception e){
			Message.printError("IntersectionCLNPointFunction", "Error while calculating intersection line.");
			return null;
		}
	}
	
}
