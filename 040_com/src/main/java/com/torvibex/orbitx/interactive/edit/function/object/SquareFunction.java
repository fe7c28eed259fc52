package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.interactive.support.object.square.SqLine;
import com.torvibex.orbitx.interactive.support.object.square.SqPhi;
import com.torvibex.orbitx.interactive.support.object.square.Square;
import com.torvibex.orbitx.interactive.support.object.square.SquareOsch;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Square the selected object(s).
 *
 */
public final class SquareFunction extends AbstractFunction implements ToolAction.MouseActionListener {
	/**
	 * Instance field, not a constant: the constructor overwrites it with "Square" or "Square CLN"
	 * through setName.
	 */
	public String NAME = "SquareFunction";

	//Mode for squaring objects.
	public static final int SQUARE = 0;

	//Mode for squaring objects to a construction line.
	public static final int SQUARE_CLN = 1;

	/**
	 * The context for edit functions
	 */
	private EditFunctionContext context;

	/**
	 * Start action of this function
	 */
	private ToolAction startAction;

	/**
	 * Button
	 */
	private JButton button;

	/**
	 * Function mode
	 */
	private int mode;

	private double tolerance = 0.01;

	/**
	 * mode must be SQUARE or SQUARE_CLN; for any other value no start action is created.
	 */
	public SquareFunction(EditFunctionContext context, int mode) {
		this.context = context;
		this.mode = mode;

		//Sets the corresponding actions for each mode
		switch (this.mode) {
			case SQUARE:
				setName("Square");
				startAction = ToolActionFactory.create("objecteditor_square", "interactive.objecteditor.square", "Square", "Square object(s)", null);
				//Adds this as a listener for mouse actions
				startAction.addMouseActionListener(this);
				break;
			case SQUARE_CLN:
				setName("Square CLN");
				startAction = ToolActionFactory.create("objecteditor_square_cln", "interactive.objecteditor.square.cln", "Square CLN", "Square object(s) to a construction line", null);
				//Adds this as a listener for mouse actions
				startAction.addMouseActionListener(this);
				break;
		}
		button = startAction.createButton(false, true, true);
		this.context.getManager().getKeyboardManager().add(startAction);
		// Overrides the field default, so every instance starts with a tolerance of 0.05.
		setTolerance(0.05);
	}

	/**
	 * @return The start action for this function
	 */
	public final ToolAction getStartAction() {
		return startAction;
	}

	/**
	 * Adds this function to a tool bar
	 *
	 * @param toolBar Toolbar
	 */
	public final void addToToolBar(JToolBar toolBar) {
		toolBar.add(button);
	}

	/**
	 * Gets the button for the function
	 *
	 * @return Button
	 */
	public final JButton getButton() {
		return button;
	}

	/**
	 * @return The internal name of this function
	 */
	@Override
	public final String getName() {
		return NAME;
	}

	/**
	 * @return The name to display this function
	 */
	public final String getDisplayName() {
		return startAction.getLabel();
	}

	public final Image getDisplayIcon() {
		return getDisplayIcon(startAction);
	}

	/**
	 * Renames this function
	 *
	 * @param name The new name
	 */
	public final void setName(String name) {
		NAME = name;
	}

	/**
	 * @return The function's group
	 */
	@Override
	public final ViewportFunctionGroup getGroup() {
		return context;
	}

	/**
	 * @return False, this is not a selection function
	 */
	public final boolean isSelectFunction() {
		return false;
	}

	/**
	 * @return True, this is an edit function
	 */
	public final boolean isEditFunction() {
		return true;
	}

	/**
	 * Switches this function on and off
	 *
	 * @param enabled Enabled?
	 */
	@Override
	public final void setEnabled(boolean enabled) {
		startAction.setEnabled(enabled);
	}

	/**
	 * @return The cursor to use when this function is active
	 */
	public final Cursor getActiveCursor() {
		return new Cursor(Cursor.CROSSHAIR_CURSOR);
	}

	/**
	 * Deactivates this function
	 */
	public final void deactivate() {
	}


	/**
	 * Invoked when an action occurs
	 *
	 * @param source  Source action
	 * @param mouseEvent Mouse event, containing button infos
	 */
	public final void mouseActionPerformed(ToolAction source, MouseEvent mouseEvent) {
		if (source == startAction) {
			// With Ctrl held, each object is squared on its own; otherwise all selected objects
			// are squared together in one call, so their lines are sorted and compared jointly. A
			// null event counts as Ctrl not held.
			boolean group = false;
			if(mouseEvent!=null){
				group = mouseEvent.isControlDown();
			}
			if (context.getDataSetEditor().getSelectedObjects().size() > 0) {
				Transaction transaction = null;
				try {
					boolean changes = false;
					transaction = new Transaction(context.getDataSetEditor(), "Square");
					List<UpdateObject> updateObjects = new ArrayList<UpdateObject>();
					for (int i = 0; i < transaction.getUpdateList().size(); i++) {
						UpdateObject uo = transaction.getUpdateList().get(i);
						// Square each object on its own
						if (group) {
							Message.printDebug("SquareFunction", "\nCONTROL DOWN \n");
							UpdateObject[] uos = new UpdateObject[1];
							uos[0] = uo;
							if (!(uo.getUpdateableObject().getSpatialObject() instanceof SpatialPath)) {
								Message.printDebug("SquareFunction", "not OK for Squaring object " + uo.getObjectId());
								continue;
							}
							SpatialPath spath = ((SpatialPath) uo.getUpdateableObject().getSpatialObject());
							Message.printDebug("SquareFunction", "Object has "
									+ spath.getPath().getPart(0).getSegmentCount() + " points.");
							// Only the first part is checked: objects whose first part has two
							// segments or fewer are skipped and only logged.
							if(spath.getPath().getPart(0).getSegmentCount() > 2) {
								Message.printDebug("SquareFunction", "OK for Squaring object " + uo.getObjectId());
								try {
									if (squareObjects(transaction, uos)) {
										changes = true;
									}
								} catch (Exception e) {
									// A failure on one object is logged, and the remaining objects
									// are still squared.
									Message.printError("SquareFunction",
											e, "Error while squaring object " + uo.getObjectId() + ".");
								}
							} else {
								Message.printDebug("SquareFunction", "not OK for Squaring object " + uo.getObjectId());
							}
							// Put objects in list
						} else {
							Message.printDebug("SquareFunction", "\nCONTROL UP\n");
							updateObjects.add(uo);
						}

					}
					if (!group) {
						Message.printDebug("SquareFunction", "\nCONTROL UP\n");
						if (squareObjects(transaction, updateObjects.toArray(new UpdateObject[0]))) {
							changes = true;
						}
					}
					// Commit happens only when some geometry actually changed.
					if(changes)
						transaction.commit();
					else
						transaction.cancel();
					// Handle boxes and the viewport are refreshed in both cases, so the handles
					// follow the current geometry.
					context.getHandleBoxManager().resetHandleBoxes();
					context.getDataSetEditor().getUIManager().getViewportComponent().getComponent().repaint();
				} catch (Exception e) {
					// Any error cancels the transaction and shows a warning; an error while
					// cancelling is ignored.
					try {
						if (transaction != null) {
							transaction.cancel();
						}
						Message.printError("SquareFunction",
								e, "Can't square objects :  Objects not editable");
					} catch (Exception e2) {
					}
					MessageDialog.showWarningDialog(null,
							"Can't square objects : Objects not editable", "Warning");
				}
			}
		}
		context.setDefaultMouseClick(true);
	}

	/**
	 * @param tolerance Angle tolerance to 90/180 and CLN 90/180 degrees
	 */
	public final void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * Squares all objects associated to an update list.
	 *
	 * @param transaction  Transaction
	 * @param updateObjects Update list of all objects
	 * @throws Exception
	 */
	private boolean squareObjects(
			Transaction transaction, UpdateObject[] updateObjects) throws Exception {
		boolean changes = false;
		// Create instances of classes which handle squaring
		SquareOsch squareOsch = new SquareOsch();
		Square square = new Square();

		List sqList = new ArrayList();
		OLine2D constructionLine = null;
		List<Double> cLines = null;
		if (mode == SQUARE_CLN) {
			// Get current construction line.
			ConstructionFunctionGroup constructionFunctionGroup = (ConstructionFunctionGroup) context.getDataSetEditor().getFunctionManager().findFunctionGroup("ConstructionFunctionGroup");
			constructionLine = ConstructionLineUtil.getSelectedConstructionLine(constructionFunctionGroup);
			// Get the angle list of the construction line which then can be compared to the square angle
			cLines = square.getAngleListConstruction(constructionLine);
		}


		// Walk through all objects and get all sqlines of all parts
		for (int i = 0; i < updateObjects.length; i++) {
			// sqList ends up with one entry per part, in object and part order. squarePaths relies
			// on this order when it indexes the list with a counter that runs across all objects.
			sqList.addAll(squareOsch.createSQLines(updateObjects[i].getUpdateableObject().getSpatialObject(), sqList.size()));
		}


		//Sort sq-lines
		SqLine[] lines = squareOsch.sortSQLines(sqList);

		// Open or closed is taken from the first object only and is applied to all objects in this
		// call.
		UpdateObject currentUpdateObject = updateObjects[0];
		SpatialObject currentSpatialObject = currentUpdateObject.getUpdateableObject().getSpatialObject();
		boolean open = false;
		if (currentSpatialObject instanceof SpatialPath) {
			open = !((SpatialPath) currentSpatialObject).getPath().isClosed();
		}
		if (open) {
			Message.print("SquareFunction", "Object is open.");
		}
		if (!open) {
			Message.print("SquareFunction", "Object is closed.");
		}

		SqPhi[] phiarray = squareOsch.createPhiArray(sqList, lines, open);

		if (mode == SQUARE) {
			try {
				// On failure cLines stays null; this is only logged, and squaring still goes on.
				cLines = squareOsch.createAngleList(open, phiarray);
			} catch (java.lang.Exception e) {
				Message.printError("SquareFunction", e, "Error calling squareOsch.createAngleList()");
			}
		}

		if (squarePaths(squareOsch, square, updateObjects, constructionLine, sqList, phiarray, cLines)) {
			changes = true;
		}
		return changes;
	}

	/**
	 * Square SPaths .
	 *
	 * @param squareOsch       Squaring helper
	 * @param square           Square helper used to compare points
	 * @param updateObjects    Objects to square
	 * @param constructionLine Selected construction line, null when not squaring to a construction line
	 * @param crLines          SQ-Lines of each part
	 * @param phiArray         Array with all Sq-Angles
	 * @param angleList        List of angles to square to
	 * @return True, when a geometry was changed
	 * @throws Exception
	 */
	private boolean squarePaths(SquareOsch squareOsch,
	                            Square square,
	                            UpdateObject[] updateObjects,
	                            OLine2D constructionLine,
	                            List<List<SqLine>> crLines,
	                            SqPhi[] phiArray,
	                            List<Double> angleList) throws Exception {
		// Flag to indicate if a change of the geometry was necessary
		boolean changes = false;
		//counter for all parts of all paths of all objects
		int iteratorAll = 0;
		for (int i = 0; i < updateObjects.length; i++) {
			UpdateObject currentUpdateObject = updateObjects[i];
			SpatialObject currentSpatialObject = currentUpdateObject.getUpdateableObject().getSpatialObject();
			if (currentSpatialObject instanceof SpatialPath) {
				SPath wholePath = squareOsch.getSPath(currentSpatialObject);
				// A new path with the same coordinate model is built. Each part is either replaced
				// by its calculated version or copied unchanged.
				SPath pathToModify = new SPath(wholePath.getCoordinateModel());

				// Create new parts from the calculation
				boolean changedPath = false;
				//one path can have more than one part. For each part we get the counter
				int iteratorOneObject = 0;
				while (iteratorOneObject < wholePath.getPartCount()) {
					SPart part = wholePath.getPart(iteratorOneObject);
					SPart calculatedPart = null;
					List<SqLine> sqLineList = crLines.get(iteratorAll);
					// A null result means the part is kept as it is.
					calculatedPart = squareOsch.calculate(part, mode, sqLineList, phiArray, angleList, tolerance);
					if (calculatedPart != null) {
						pathToModify.addPart(calculatedPart);
						// Check if the part is parallel to the target line before
						// changing the geometry.
						boolean linesParallel = false;
						if (mode == SQUARE_CLN) {
							// The parallel test runs on the path built so far, that is on all
							// parts added up to this one.
							linesParallel = squareOsch.findParalleltoLine(pathToModify, constructionLine);
						}
						//Check if that are the same points.
						if (((mode == SQUARE) || (mode == SQUARE_CLN && linesParallel)) && !(square.isEqualPoints(currentSpatialObject, pathToModify))) {
							if (currentSpatialObject instanceof SpatialPath) {
								changedPath = true;
								changes = true;
							}
						}
					} else {
						pathToModify.addPart(part);
					}
					// The counter over all parts of all objects is kept in step with the order of
					// crLines.
					iteratorAll++;
					iteratorOneObject++;
				}
				//update path
				if (changedPath) {
					currentUpdateObject.setUpdated();
					((SpatialPath) currentSpatialObject).setPath(pathToModify);
				}
			}
		}
		return changes;
	}
}
