package com.torvibex.orbitx.interactive.edit.function.object;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionContext;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.Angles;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * This is the main control class
 * for rotating the symbols of the selected objects to the orientation of the selected CLn
 */
public final class RotateToClnFunction extends AbstractFunction implements ToolAction.Listener {
	/**
	 * Name of the legend modifier that must carry the symbol orientation; the computed angle is
	 * written into the one attribute it reads.
	 */
	private String modifierName = "Symbol.Orientation";
	private String functionName = "RotateSymbolFunction";
	private EditFunctionContext context;
	private ToolAction startAction;
	private JButton button;
	private boolean modifiersChecked;
	private Transaction transaction;
	private SpatialInformationObject constructionLine;

	/**
	 * The start action is also registered with the keyboard manager, so a shortcut reaches
	 * actionPerformed the same way the button does.
	 */
	public RotateToClnFunction(EditFunctionContext context) {
		this.context = context;
		startAction = ToolActionFactory.create("objecteditor_rotate_symbol", "interactive.objecteditor.rotate.cln", "Rotate object to CLn", "Rotate object to orientation of the selected CLn", this);
		button = startAction.createButton(false, true, true);
		button.setMargin(new Insets(0, 0, 0, 0));
		this.context.getManager().getKeyboardManager().add(startAction);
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
		startAction.addTo(toolBar);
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
		return functionName;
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
		functionName = name;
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
		// Nothing to cancel when no rotation has been started; a failing cancel is only logged,
		// never thrown.
		if (transaction == null) {
			return;
		}
		try {
			if (transaction != null) {
				transaction.cancel();
			}
		} catch (Exception e) {
			Message.printError("RotateToClnFunction", e, "Can't cancel updating objects ");
		}
	}

	/**
	 * Invoked when an action occurs
	 *
	 * @param source Source action
	 */
	public final void actionPerformed(ToolAction source) {
		if (source == startAction) {
			ViewDefinition vw = context.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
			// Without a system area the function does nothing, and this return also skips the
			// default mouse click reset at the end.
			if (!vw.hasSystemArea()) {
				return;
			}

			if (!modifiersChecked) {
				modifiersChecked = true;
			}
			if (context.getDataSetEditor().getSelectedObjects().size() > 0) {
				// Cleared first so that a failure before the new transaction exists leaves no
				// earlier transaction to cancel.
				transaction = null;
				// Finds the selected construction line
				ConstructionFunctionGroup constructionFunctionGroup = (ConstructionFunctionGroup) context.getDataSetEditor().getFunctionManager().findFunctionGroup("ConstructionFunctionGroup");
				if (constructionFunctionGroup != null) {
					constructionLine = constructionFunctionGroup.getSIOSelectedLine();
				}
				if (constructionLine != null) {
					try {
						transaction = new Transaction(context.getDataSetEditor(), "Rotate symbol to CLn");
						//Perform the rotate action for each selected object with a valid modifier
						for (int i = 0; i < transaction.getUpdateList().size(); i++) {
							rotateSymbol(transaction.getUpdateList().get(i));
						}
						// One commit after the loop, so all rotations of this run go into the
						// single transaction "Rotate symbol to CLn".
						transaction.commit();
					} catch (Exception e) {
						Message.printError("RotateToClnFunction", e, "Error");
						if (transaction != null) {
							try {
								transaction.cancel();
							} catch (Exception e2) {
								Message.printError("RotateToClnFunction", e, "Error");
							}
						}
					}
				} else {
					MessageDialog.showInfoDialog(null, "Can't rotate symbol to construction line : No CLn selected", "Info");
				}
			}
		}
		context.setDefaultMouseClick(true);
	}

	/**
	 * Finds a direct link modifier that rotates a symbol.
	 * The direct link modifier can also syntactically handle
	 * direct link modifiers that rotate texts.
	 *
	 * @param name                Name of the modifier
	 * @param dataSet             Data set
	 * @param modelDefinition     Model definition
	 * @return Direct link modifier, null if not found
	 */
	public static Modifier findDirectLinkModifier(String name, I_DataSet dataSet, ModelDefinition modelDefinition) {
		try {
			// Get modifier
			LegendSetup legendSetup = dataSet.getLegend().getForModel(modelDefinition.getId());
			if (legendSetup == null) {
				return null;
			}
			Modifier modifier = legendSetup.getModifierSet().find(name, null);
			if (modifier == null) {
				return null;
			}

			// Check query
			AttributeQuery aquery = modifier.getAttributeQuery();
			if (aquery == null) {
				return null;
			}
			// Exactly one selected attribute is required, because rotateSymbol writes the angle to
			// the first attribute definition only.
			if (aquery.getSelectionCount() != 1) {
				return null;
			}
			AttributeSetDefinition modifierAsdef = aquery.getAttributeSetDefinition(modelDefinition);
			if (modifierAsdef == null) {
				return null;
			}
			AttributeDefinition[] modifierAdefs = aquery.getAttributeDefinitions(modelDefinition);
			if (modifierAdefs == null) {
				return null;
			}

			// Return modifier when all ok
			return modifier;
		} catch (Exception e) {
			Message.printError("RotateToClnFunction", e, "Error while checking for direct link modifier");
			return null;
		}
	}

	/**
	 * Returns whether the object has a direct link modifier and returns it
	 *
	 * @param dataSet             Data set
	 * @param modelDefinition     Model definition
	 * @param object              Object to check
	 * @return Modifier or null if there is no modifier
	 * @throws Exception
	 */
	public final Modifier hasDirectLinkRotateModifier(I_DataSet dataSet,
	                                                  ModelDefinition modelDefinition,
	                                                  SpatialInformationObject object) throws Exception {
		// Find the Modifier
		Modifier modifier = findDirectLinkModifier(modifierName, dataSet, modelDefinition);
		if (modifier == null) {
			return null;
		}

		// Check if there is one attribute set only
		AttributeSet[] attributeSets = object.getAttributeSets(dataSet, modelDefinition,
				modifier.getAttributeQuery().getAttributeSetDefinition(modelDefinition));
		// Exactly one attribute set is required, because rotateSymbol writes into element [0] of
		// this array.
		if (attributeSets.length != 1) {
			return null;
		}

		// Check if this data set allows edits of its contents
		if (!dataSet.isContentEditable()) {
			return null;
		}

		return modifier;
	}

	/**
	 * Checks a selection if a direct link modifier
	 * was found that handles the rotate of objects.
	 *
	 * @param selection Selection to check
	 * @return True, when a rotate modifier for one of the selected objects is found
	 * @throws Exception
	 */
	public final boolean hasDirectLinkRotateModifiers(ObjectList selection) throws Exception {
		// Stops at the first object with a modifier; an empty selection returns false.
		for (int i = 0, j = selection.size(); i < j; i++) {
			ObjectWrapper oid = selection.get(i);
			I_DataSet dataSet = oid.getDataSet();
			ModelDefinition mdef = oid.getModelDefinition();
			SpatialInformationObject sio = oid.getObject();
			if (hasDirectLinkRotateModifier(dataSet, mdef, sio) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Locates the rotatable data and
	 * rotate the symbol towards the corresponding construction line
	 *
	 * @param updateObject Object to update
	 */
	private void rotateSymbol(UpdateObject updateObject) {
		try {
			I_DataSet dataSet = updateObject.getDataSet();
			ModelDefinition modelDefinition = updateObject.getModelDefinition();

			// Check modifier
			Modifier modifier = hasDirectLinkRotateModifier(dataSet, modelDefinition, updateObject.getReadOnlyObject());
			if (modifier == null) {
				return;
			}

			// Get the attribute set
			AttributeSetDefinition modifierAsdef = modifier.getAttributeQuery().getAttributeSetDefinition(modelDefinition);
			AttributeSet attributeSet = updateObject.getUpdateableObject().getAttributeSets(updateObject.getDataSet(),
					modelDefinition, modifierAsdef)[0];
			int modifierAIndex = modifierAsdef.indexOf(modifier.getAttributeQuery().getAttributeDefinitions(modelDefinition)[0].getName());

			//Calculate the angle of the first segment of the construction line
			SpatialInformationObject lineObj = constructionLine;
			// The construction line is expected to be a SpatialPath; any other type throws here
			// and ends up in the catch below.
			SPath path = ((SpatialPath) lineObj.getSpatialObject()).getPath();
			PathIterator iterator = path.getPathIterator(null);
			// Flatness 0 forces every curve to be split the full 4 levels, that is into 16
			// straight pieces. The first piece then follows the start direction of a curved first
			// segment.
			iterator = new FlatteningPathIterator(iterator, 0, 4);

			// Find the angle
			double[] coords = new double[4];
			// The first segment is the move-to start point (x, y in coords[0..1]). After next(),
			// the end of the first straight piece is read; flattened segments hold one point, so
			// two slots are enough.
			iterator.currentSegment(coords);
			iterator.next();
			double[] coordsEnd = new double[2];
			iterator.currentSegment(coordsEnd);
			coords[2] = coordsEnd[0];
			coords[3] = coordsEnd[1];

			OLine2D l2D = OLine2D.fromXY(coords[0], coords[1], coords[2], coords[3]);
			// The angle is taken as radians; only DEG and GON are converted below.
			double angle = l2D.getAngle();

			//Transforms the angle to the current valueUnit
			Double angleObject = new Double(angle);
			// Any other unit, or none, stores radians unchanged. Example: an angle of pi/2 is
			// stored as 90 for DEG and 100 for GON.
			String valueUnit = modifier.getValueUnit();
			if (valueUnit != null && valueUnit.equals("DEG")) {
				angleObject = new Double(Angles.radToDeg(angleObject.doubleValue()));
			}
			if (valueUnit != null && valueUnit.equals("GON")) {
				angleObject = new Double(Angles.radToGon(angleObject.doubleValue()));
			}

			// Set the corresponding attribute
			attributeSet.setObject(modifierAsdef, modifierAIndex, angleObject);

			// Marks the object so the transaction commit writes the changed attribute.
			updateObject.setUpdated();
		} catch (Exception e) {
			Message.printError("RotateToClnFunction", e, "Error");
			// A failure on one object cancels the whole transaction and clears the field. The loop
			// in actionPerformed then fails on the next access, so nothing from this run is
			// committed.
			try {
				if (transaction != null) {
					transaction.cancel();
				}
				transaction = null;
			} catch (Exception e2) {
				Message.printError("RotateToClnFunction", e2, "Can't rotate object : Object not editable");
			}
		}
	}
}
