package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.support.segment.duplicate.AttributeDuplicator;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Copies the selected objects into the dataset and model definition picked in the new-object
 * properties. On the way it converts geometry type, coordinate model and CRS. With Alt held, the
 * originals are deleted, which turns the copy into a move.
 */
public final class DuplicateFunction extends AbstractFunction implements
		ToolAction.MouseActionListener {

	private String functionName = "DuplicateFunction";

	private EditFunctionContext context;

	private ToolAction startAction;

	private JButton button;
	
	/**
	 * This is an offset applied to every copy, scaled from render to system units. When it is
	 * null, copies keep the original position.
	 */
	private Point2D.Double moveVector;

	public DuplicateFunction(EditFunctionContext context) {
		this.context = context;
		startAction = ToolActionFactory.create("objecteditor_duplicate",
				 "interactive.objecteditor.duplicate", "Duplicate",
				 "Duplicate an object", null);
		
		// The listener is passed as null to create and registered here instead, so the handler
		// receives the MouseEvent and can read its modifier keys.
		startAction.addMouseActionListener(this);

		button = startAction.createButton(false, true, true);

		this.context.getManager().getKeyboardManager().add(startAction);
	}

	public Point2D.Double getMoveVector() {
		return moveVector;
	}

	public void setMoveVector(Point2D.Double moveVector) {
		this.moveVector = moveVector;
	}

	public ToolAction getStartAction() {
		return startAction;
	}

	public void addToToolBar(JToolBar toolbar) {
		toolbar.add(button);
	}

	public JButton getButton() {
		return button;
	}

	@Override
	public String getName() {
		return functionName;
	}

	public String getDisplayName() {
		return startAction.getLabel();
	}

	public Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}

	public void setName(String name) {
		functionName = name;
	}

	@Override
	public ViewportFunctionGroup getGroup() {
		return context;
	}

	public boolean isSelectFunction() {
		return false;
	}

	public boolean isEditFunction() {
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		startAction.setEnabled(enabled);
	}

	public Cursor getActiveCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	public void deactivate() {
	}

	public static SpatialInformationObject copyObject(SpatialInformationObject orginalObject, ModelDefinition targetModel) {

		return orginalObject.copy(true);
		
	}

	public void mouseActionPerformed(ToolAction actionObject, MouseEvent event) {

		if (actionObject == startAction) {

			// Get the optional parameters.
			boolean deleteAfterCopy = false;

			// With a null event, deleteAfterCopy stays false and the originals are kept.
			if (event != null) {
				boolean appendAttributes = event.isControlDown();
				deleteAfterCopy = event.isAltDown();
			}
			// Get the list of selected new object properties in ItemHolder that
			// contains the DataSet and the ModelDefinition
			ItemHolder holder = context.getSelectedNewObjectProps();

			if (holder != null) {
				// The array must hold the target I_DataSet at index 0 and the target
				// ModelDefinition at index 1. A different layout throws here, outside any try.
				Object[] parameters = (Object[]) holder.getObject();

				// Get the selected dataSet and the selected ModelDefinition.
				I_DataSet selectedDataSet = (I_DataSet) parameters[0];
				ModelDefinition targetModelDefinition = (ModelDefinition) parameters[1];
				
				// Check if the selected list of ModelDefinition is consitent with the original list of ModelDefinition.
				boolean ok = checkConsistency(context, targetModelDefinition);
				// A conflict aborts the whole action before a transaction is opened, so nothing is
				// copied.
				if(!ok){
					Message.printWarning("DuplicateFunction", "There is a conflict between the new modeldefinition and the modeldefinition of the original object which cannot be resolved."); 
				}
				else{
					// Create db commit list.
					AttributeDuplicator attributeDuplicator = new AttributeDuplicator();

					Transaction transaction = null;
					try {
						// Each update-list entry is an original to copy. Copies are collected in
						// the new list and are only written on commit.
						transaction = new Transaction(context.getDataSetEditor(), "Duplicate objects");
						
						// First: make copies.
						for (int j = 0; j < transaction.getUpdateList().size(); j++) {

							UpdateObject original = transaction.getUpdateList().get(j);
							try {
								
								original.getReadOnlyObject().copy(true);

								SpatialObject spatialObject = original.getReadOnlyObject().getSpatialObject();
								
								// Apply the same type to the copy...
								int newTargetType = targetModelDefinition.getSpatialObjectType();
								int geometry = targetModelDefinition.getSpatialGeometry();
								
								// A null result means the original cannot take the target type.
								// That object is skipped and the rest are still copied.
								spatialObject = convertToType(spatialObject, newTargetType);
								// Check if the copy is not null.
								if (spatialObject == null) {
									Message.print("DuplicateFunction",
									"- Cannot duplicate the spatial object");
									continue;
								}
								spatialObject.changeCoordinateModel(targetModelDefinition
										.getCoordinateModel());

								// Try to transform the spatialobject if required....
								spatialObject = transform(original.getDataSet(), selectedDataSet, spatialObject);

								// A point object is duplicated into one point object per coordinate.
								if (spatialObject instanceof SpatialPoint){
									// Each coordinate becomes its own single-coordinate point. For
									// example, a point with 3 coordinates gives 3 new objects, all
									// filled from the same original's attributes.
									SpatialPoint point = (SpatialPoint) spatialObject;
									Coordinate [] coordinates = point.getCoordinates();
									for(int i=0; i<coordinates.length; i++){
										Coordinate coordinate = coordinates[i];
										SpatialPoint newPoint = SpatialPoint.create(point.getCoordinateModel(), coordinate);
										SpatialInformationObject clonenObject = new SpatialInformationObject(0L, newPoint, null);
										
										// For every unchanged read-only attribute in the actual model, try to find the value from the original object through the properties/choice mapping.
										attributeDuplicator.checkObject(original.getReadOnlyObject(), clonenObject, original.getModelDefinition(), targetModelDefinition, original.getDataSet(), selectedDataSet);
										
										// Duplicate the object !
										if (selectedDataSet.isContentEditable()){
											// Dynamic attributes are cleared before the move.
											// Copies into a dataset whose content is not editable
											// are dropped without a message.
											EditFunctionGroup.clearDynamicAttributes(targetModelDefinition, clonenObject);
											// Apply a move to the clone if any move vector exist
											if (moveVector != null)
												applyMoveVector(clonenObject);
											ObjectWrapper objectWrapper = new ObjectWrapper(selectedDataSet, targetModelDefinition, clonenObject);
											transaction.getNewList().add(new NewObject(objectWrapper));
										}
									}
									// The original point is deleted once, after all its
									// coordinates are copied, and only when the target is
									// editable.
									if (selectedDataSet.isContentEditable()){
										if(deleteAfterCopy){
											UpdateObject target = transaction
											.getUpdateList().get(j);
											target.setDeleted();
										}
									}
								}
								else{
								
									SpatialInformationObject clonenObject = new SpatialInformationObject(0L, spatialObject, null);
									
	
									// For every unchanged read-only attribute in the actual model, try to find the value from the original object through the properties/choice mapping.
									attributeDuplicator.checkObject(original.getReadOnlyObject(), clonenObject, original.getModelDefinition(), targetModelDefinition, original.getDataSet(), selectedDataSet);
	
									// If the sourceModeldefinition is a LineStringType and the targetModelDefinition is a PolygonType
									// try to assert that every ring is closed. 
									if(original.getModelDefinition().getSpatialGeometry()==1 && targetModelDefinition.getSpatialGeometry()==2){
										// For each part, trailing segments are removed while the
										// part reports closed, and then the part is closed once. A
										// part that already ends on a closing segment loses that
										// segment and gets it back through close().
										for(int i=0;i<spatialObject.getPath().getPartCount();i++){
											SPart part = spatialObject.getPath().getPart(i);
											if (part.isClosed()){
												while(part.isClosed()){
													part.remove(part.getSegmentCount()-1);
												}
											}
											part.close();
										}
									}
									// If the sourceModeldefinition is a PolygonType and the targetModelDefinition is a LineStringType
									// try to assert that every ring is a line. 
									if(original.getModelDefinition().getSpatialGeometry()==2 && targetModelDefinition.getSpatialGeometry()==1){
										for(int i=0;i<spatialObject.getPath().getPartCount();i++){
											SPart part = spatialObject.getPath().getPart(i);
											// For a part with end type 7, the last segment is
											// replaced by a line back to a copy of the start
											// coordinate. Copying keeps the new end point from
											// sharing the start's instance.
											if (part.getEndType() == 7){
												part.remove(part.getSegmentCount()-1);
												Coordinate start = part.getStartCoordinate();
												part.lineTo(start.copy());
											}
										}
									}
			
									// Duplicate the object !
									if (selectedDataSet.isContentEditable()){
										EditFunctionGroup.clearDynamicAttributes(targetModelDefinition, clonenObject);
										// Apply a move to the clone if any move vector exist
										if (moveVector != null)
											applyMoveVector(clonenObject);
										ObjectWrapper objectWrapper = new ObjectWrapper(selectedDataSet, targetModelDefinition, clonenObject);
										transaction.getNewList().add(new NewObject(objectWrapper));
										// The original is deleted only when its copy was actually
										// added.
										if(deleteAfterCopy){
											UpdateObject target = transaction
											.getUpdateList().get(j);
											target.setDeleted();
										}
									}
								}
							} catch (Exception ex) {
								// A failure on any single object cancels the whole transaction, so
								// nothing from this run is committed. Errors from cancel are
								// ignored.
								Message.printError("DuplicateFunction",
										ex,
										"Can't create duplicated object : "
												+ ex.getMessage());
								try {
									transaction.cancel();
								} catch (Exception ex2) {
									// silent.
								}
								// The return skips the reset at the end of the method, so it has
								// to be done here as well.
								context.setDefaultMouseClick(true);
								return;
							}
						}
	
						// All copies and deletions are written together. The selection then
						// becomes the newly created copies.
						CommitResult result = transaction.commit();
						context.getDataSetEditor().getSelectedObjects().replace(result.getNewObjects());
						
					} catch (Exception ex) {
						// A commit failure is only logged. The default mouse click is still
						// restored after this block.
						Message.printError("DuplicateFunction", ex,
								"Can't commit dublicate objects");
						try {
							if (transaction != null)
								transaction.cancel();
						} catch (Exception ex2) {
							// silent
						}
					}
				}
			}
			else {
				Message
					.printWarning("DuplicateFunction",
						"There is no item selected in the new object properties");
			}
			context.setDefaultMouseClick(true);
		}
	}

	/**
	 * Check if there is a conflict between the new modelDefinition and the original one.
	 * @param modelDefinition : the new modelDefinition
	 * @return : true if we can join the original and the new modelDefinition. False otherwise.
	 */
	private static boolean checkConsistency(EditFunctionContext context, ModelDefinition modelDefinition){
		// Geometry codes must match, except for these pairs: target 2 from source 1, target 1 from
		// 2, and target 0 from 1 or 2. For example, target 2 with a source of 0 fails. An empty
		// selection passes.
		boolean result = true;
		ObjectList selectedObjects = context.getDataSetEditor().getSelectedObjects();
		for(int i=0;i<selectedObjects.size();i++){
			ObjectWrapper objectWrapper = selectedObjects.get(i);
			ModelDefinition originalModelDefinition = objectWrapper.getModelDefinition();
			if (!(originalModelDefinition.getSpatialGeometry()==modelDefinition.getSpatialGeometry())){
				// If the original object is a line and the target modelDefinition is an Area, it is ok
				if (modelDefinition.getSpatialGeometry() == 2
					&& objectWrapper.getModelDefinition().getSpatialGeometry()==1){
					//Do nothing
				}
				// If the original object is an area and the target modelDefinition is a line, it is ok
				else if (modelDefinition.getSpatialGeometry() == 1
						&& objectWrapper.getModelDefinition().getSpatialGeometry()==2){
					//Do nothing
				}
				// If the original object is a line and the target geometry is 0, it is ok
				else if (modelDefinition.getSpatialGeometry() == 0
						&& objectWrapper.getModelDefinition().getSpatialGeometry()==1){
					//Do nothing
				}
				// If the original object is an area and the target geometry is 0, it is ok
				else if (modelDefinition.getSpatialGeometry() == 0
						&& objectWrapper.getModelDefinition().getSpatialGeometry()==2){
					//Do nothing
				}
				else{
					result = false;
					break;
				}
			}			
		}
		return result;
	}
	
	/**
	 * Convert the spatial object to the target type if it is possible.
	 * @param spatialObject : Conversion source object
	 * @param newTargetType : Destination type
	 * @return Converted spatial object
	 */
	private static SpatialObject convertToType(SpatialObject spatialObject,
			int newTargetType) {
		// A same-type object is still copied, so the edits further down never touch the original's
		// geometry.
		if (spatialObject.getType() == newTargetType)
			return spatialObject.copy();
		// All coordinates are gathered into one multi-coordinate point. An object with no
		// coordinates gives null.
		if (newTargetType == 1) {
			Coordinate[] clist = spatialObject.listCoordinates();
			if (clist == null || clist.length == 0)
				return null;
			return new SpatialPoint(spatialObject.getCoordinateModel(), clist);
		}
		if (newTargetType == 5) {
			SPath path = spatialObject.getPath();
			if (path == null)
				return null;
			return new SpatialLine(path.copy(false));
		}
		if (newTargetType == 6) {
			SPath path = spatialObject.getPath();
			if (path == null)
				return null;
			// Open parts are closed on the path returned by path.copy(false), not on the source
			// path.
			path = path.copy(false);
			if (!path.isClosed()) {
				// For each open part, close...
				for (int i = 0; i < path.getPartCount(); i++) {
					SPart part = path.getPart(i);
					if (!part.isClosed()) {
						part.close();
					}
				}
			}
			return new SpatialArea(path);
		}
		// Any other target type gives null, and the caller skips that object.
		return null;
	}
	
	private void applyMoveVector(SpatialInformationObject information) {
		ViewDefinition viewDefinition = context.getManager().getViewDefinition();
		// Example: a move vector of (10, -5) with scale 0.5 shifts the copy by (5, -2.5).
		double scale = viewDefinition.getWorkSet().getRenderToSystemScale();
		double dx = moveVector.getX() * scale;
		double dy = moveVector.getY() * scale;
		information.getSpatialObject().transform(
				AffineTransform2D.fromAffineTransform(AffineTransform
						.getTranslateInstance(dx, dy), null), 
				false);

	}
	
	private static SpatialObject transform(DataSet originalSet, DataSet targetSet,
			SpatialObject spatialObject) throws Exception {
		// The object is returned unchanged unless both datasets have a description with a CRS
		// name. When both are present, transformCRS is called even if the names are equal.
		if (spatialObject == null)
			return null;
		DataSetDescription originalDescription = originalSet.getDataSetDescription();
		if (originalDescription == null)
			return spatialObject;
		String srsName = originalDescription.getCRS();
		if (srsName == null)
			return spatialObject;
		DataSetDescription targetDescription = targetSet.getDataSetDescription();
		if (targetDescription == null)
			return spatialObject;
		String targetSrsName = targetDescription.getCRS();
		if (targetSrsName == null)
			return spatialObject;
		Message.print("DuplicateFunction", "Transform spatial object from '" + srsName + "' to '"
				+ targetSrsName + "'");
		return spatialObject.transformCRS(srsName, targetSrsName);
	}

}
