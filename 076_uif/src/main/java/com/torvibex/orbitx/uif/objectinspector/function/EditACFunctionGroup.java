package com.torvibex.orbitx.uif.objectinspector.function;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBoxManager;
import com.torvibex.orbitx.uif.dataseteditor.util.RedoFunction;
import com.torvibex.orbitx.uif.dataseteditor.util.UndoFunction;
import com.torvibex.orbitx.uif.mapping.IMappingUpListener;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.objectinspector.ObjectViewer;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponent;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeComponentModel;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.UserLevel;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Toolbar and options menu for the attribute component of the object inspector. Nearly every event
 * it listens to recomputes the enabled and visible state of its functions through setEnabled().
 */
public final class EditACFunctionGroup implements I_DataSetListener, IMappingUpListener,
		ObjectController.Listener, ViewportFunctionGroup, ToolAction.Listener,
		KeyListener, MouseListener {

	// //////////////////////////////////////
	//
	// Static fields.
	//
	// //////////////////////////////////////

	/** Function group name. */
	public static final String NAME = "EditACFunctionGroup";

	/** Toolbar name */
	public static final String TOOLBAR_NAME = "Edit AC Tools";

	// //////////////////////////////////////
	//
	// Fields.
	//
	// //////////////////////////////////////

	/** Parent data set editor. */
	private DataSetEditor dataSetEditor;

	/** Parent attribute component. */
	private AttributeComponent attributeComponent;

	/** Parent object viewer. */
	private ObjectViewer objectViewer;

	/** Managed functions */
	private UndoFunction undoFunction;

	private RedoFunction redoFunction;

	private SelectJoinedRowsFunction selectJoinedRowsFunction;

	private AddAttributeSetFunction addAttributeSetFunction;

	private DeleteAttributeSetFunction deleteAttributeSetFunction;

	private ActivateHyperlinkFunction activateHyperlinkFunction;

	private OpenMappingImageFunction openMappingImageFunction;

	private MemorizeFunction memorizeFunction;

	private MemorizeAttributeFunction memorizeAttributeFunction;

	/** Toolbar */
	private OToolBar acToolBar;

	/** Toolbar buttons */
	private JButton selectJoinedRowsButton;

	private JButton addAttributeSetButton;

	private JButton deleteAttributeSetButton;

	private JButton activateHyperlinkButton;

	private JButton openMappingImageButton;

	private JButton undoButton;

	private JButton redoButton;

	/** Memorize toolbar */
	private OToolBar memorizeToolBar;

	/** Options menu */
	private OMenuButton optionsMenuButton;

	/** Actions for options menu */
	private ToolAction autoPasteAction;

	private ToolAction showNameColumnAction;

	private ToolAction showUserNameColumnAction;

	private ToolAction showTypeColumnAction;

	private ToolAction memorizeAction;

	private ToolAction restoreColumnsAction;

	private ToolAction applyEditsAction;

	/** Items for options menu */
	private JCheckBoxMenuItem autoPasteMenuItem;

	private JCheckBoxMenuItem showNameColumnMenuItem;

	private JCheckBoxMenuItem showUserNameColumnMenuItem;

	private JCheckBoxMenuItem showTypeColumnMenuItem;

	private JCheckBoxMenuItem memorizeMenuItem;

	private JToggleButton applyEditsToggleButton;

	// /////////////////////////////////////
	//
	// Constructors.
	//
	// /////////////////////////////////////

	public EditACFunctionGroup(DataSetEditor a_dataSetEditor,
			ObjectViewer a_objectViewer, AttributeComponent a_attributeComp) {
		dataSetEditor = a_dataSetEditor;
		objectViewer = a_objectViewer;
		attributeComponent = a_attributeComp;

		// Create the functions.
		selectJoinedRowsFunction = new SelectJoinedRowsFunction(this);
		addAttributeSetFunction = new AddAttributeSetFunction(this);
		deleteAttributeSetFunction = new DeleteAttributeSetFunction(this);
		activateHyperlinkFunction = new ActivateHyperlinkFunction(this);
		openMappingImageFunction = new OpenMappingImageFunction(this);
		memorizeFunction = new MemorizeFunction(this);
		memorizeAttributeFunction = new MemorizeAttributeFunction(this);

		// Get the undo/redo functions of the edit function group.
		undoFunction = (UndoFunction) getDesktop().getViewportFunctionManager()
				.findFunction("EditFunctionGroup", "UndoFunction");
		// Both lookups are null-checked before use, so the undo and redo buttons are optional.
		redoFunction = (RedoFunction) getDesktop().getViewportFunctionManager()
				.findFunction("EditFunctionGroup", "RedoFunction");

		// This action has no listener, so it never reaches actionPerformed; its toggle state is
		// read through isApplyEditsToSelectionSelected.
		applyEditsAction = ToolActionFactory.create("",
				"uif.attribute.editor.apply.lso", null);
		autoPasteAction = ToolActionFactory.create("",
				"objectinspector.attribute.autopaste", this);
		memorizeAction = ToolActionFactory.create("",
				"objectinspector.attribute.memorize", this);
		showNameColumnAction = ToolActionFactory.create("",
				"objectinspector.attribute.column.showname", this);
		showUserNameColumnAction = ToolActionFactory.create("",
				"objectinspector.attribute.column.showusername", this);
		showTypeColumnAction = ToolActionFactory.create("",
				"objectinspector.attribute.column.showtype", this);
		restoreColumnsAction = ToolActionFactory.create("",
				"objectinspector.attribute.columns.restore", this);

		attributeComponent.addTableListeners(this, this);

		// Create the menu items
		showNameColumnMenuItem = showNameColumnAction.createCheckBoxMenuItem(
				null, false, true, false, true);
		showUserNameColumnMenuItem = showUserNameColumnAction
				.createCheckBoxMenuItem(null, false, true, false, true);
		showTypeColumnMenuItem = showTypeColumnAction.createCheckBoxMenuItem(
				null, false, true, false, true);
		memorizeMenuItem = memorizeAction.createCheckBoxMenuItem(null, false,
				true, false, true);
		applyEditsToggleButton = applyEditsAction.createToggleButton(false,
				false, true, true);
		autoPasteMenuItem = autoPasteAction.createCheckBoxMenuItem(null, false,
				true, false, true);

		// Create the toolbar buttons
		if (undoFunction != null)
			undoButton = undoFunction.getAction().createButton();

		// When either function is missing, its button stays null and is skipped in the toolbar and
		// in updateEditingAllowed.
		if (redoFunction != null)
			redoButton = redoFunction.getAction().createButton();

		selectJoinedRowsButton = selectJoinedRowsFunction.getAction()
				.createButton();
		addAttributeSetButton = addAttributeSetFunction.getAction()
				.createButton();
		deleteAttributeSetButton = deleteAttributeSetFunction.getAction()
				.createButton();
		activateHyperlinkButton = activateHyperlinkFunction.getAction()
				.createButton();
		openMappingImageButton = openMappingImageFunction.getAction()
				.createButton();

		optionsMenuButton = OrbitLookAndFeel.createOptionsMenuButton();

		// Configure the menu
		optionsMenuButton.add(showNameColumnMenuItem);
		optionsMenuButton.add(showUserNameColumnMenuItem);
		optionsMenuButton.add(showTypeColumnMenuItem);
		optionsMenuButton.addSeparator();
		optionsMenuButton.add(memorizeMenuItem);
		optionsMenuButton.add(autoPasteMenuItem);

		// //////////////////////////////////
		//
		// Create the toolbars.
		//
		// //////////////////////////////////

		acToolBar = OrbitComponents.createToolBar();
		acToolBar.setBorder(null);

		if (undoButton != null)
			acToolBar.add(undoButton);

		if (redoButton != null)
			acToolBar.add(redoButton);

		acToolBar.add(selectJoinedRowsButton);
		acToolBar.add(addAttributeSetButton);
		acToolBar.add(deleteAttributeSetButton);
		acToolBar.add(activateHyperlinkButton);
		acToolBar.add(openMappingImageButton);
		acToolBar.add(applyEditsToggleButton);
		acToolBar.addRight(optionsMenuButton.getComponent());

		memorizeToolBar = OrbitComponents.createToolBar();
		memorizeToolBar.setBorder(null);
		memorizeFunction.getCopy().addTo(memorizeToolBar);
		memorizeFunction.getClear().addTo(memorizeToolBar);
		memorizeFunction.getPaste().addTo(memorizeToolBar);

		// Initialise the object when created.
		resetColumnVisibility();
		setEnabled();

		// Listen to application.
		getObjectViewer().getInspector().getObjectController().addListener(
				this);
		getObjectViewer().getInspector().getObjectList().getOrbitClient()
				.addDataSetListener(this);
		getDesktop().getMappingManager().addUpListener(this);
	}

	// /////////////////////////////////////
	//
	// Non-static methods.
	//
	// /////////////////////////////////////

	/**
	 * Resets column visibility to its default state.
	 */

	private void resetColumnVisibility() {
		// Default layout: only the user-name column is shown.
		showNameColumnMenuItem.setSelected(false);
		showUserNameColumnMenuItem.setSelected(true);
		showTypeColumnMenuItem.setSelected(false);

		updateColumnVisibility();
	}

	/**
	 * Updates column visibility based on menu item settings.
	 */

	private void updateColumnVisibility() {
		attributeComponent.setNameColVisible(showNameColumnMenuItem
				.isSelected());
		attributeComponent
				.setUserNameColVisible(showUserNameColumnMenuItem.isSelected());
		attributeComponent.setTypeColVisible(showTypeColumnMenuItem
				.isSelected());
		// All three flags are set before the columns are shown once.
		attributeComponent.showColumns();
	}

	/**
	 * Enables or disables the functions for copying, clearing and pasting
	 * attribute values.
	 */

	public final void setMemorizeFunctionsEnabled(boolean memorizeEnabled) {
		// Ticking the menu item here keeps it in step when this is called from code. Auto paste is
		// usable only while memorize is on.
		memorizeMenuItem.setSelected(memorizeEnabled);
		autoPasteMenuItem.setEnabled(memorizeEnabled);

		if (memorizeMenuItem.isSelected()) {
			acToolBar.add(memorizeToolBar);
		} else {
			acToolBar.remove(memorizeToolBar);
		}

		// Adding or removing a child does not re-lay out a visible toolbar, so both calls are
		// needed for the memorize toolbar to appear or vanish.
		acToolBar.revalidate();
		acToolBar.repaint();
	}

	/**
	 * Indicates if memorize functions are enabled
	 */

	public final boolean isMemorizeFunctionsEnabled() {
		return memorizeMenuItem.isSelected();
	}

	/**
	 * Returns the top level panel for adding to layouts
	 */

	public final JPanel getACToolBar() {
		return acToolBar;
	}

	/**
	 * Returns the instance of the memorize function for clearing the paste
	 * buffer etc.
	 */

	public final MemorizeFunction getMemorizeFunction() {
		return memorizeFunction;
	}

	/**
	 * Returns the instance of the memorize attribute function.
	 */

	public final MemorizeAttributeFunction getMemorizeAttributeFunction() {
		return memorizeAttributeFunction;
	}

	// //////////////////////////////////////
	//
	// Implementation of ViewportFunctionGroup.
	//
	// //////////////////////////////////////

	/**
	 * @inheritDoc
	 */
	@Override
	public final DataSetEditor getDataSetEditor() {
		return dataSetEditor;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final ViewportFunctionManager getManager() {
		return getDataSetEditor().getUIManager().getViewportFunctionManager();
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final String getName() {
		return NAME;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final ViewportFunction[] getFunctions() {
		// openMappingImageFunction and memorizeAttributeFunction are not part of this list.
		return new ViewportFunction[] { selectJoinedRowsFunction,
				addAttributeSetFunction, deleteAttributeSetFunction,
				activateHyperlinkFunction, memorizeFunction };
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final HandleBoxManager getHandleBoxManager() {
		return null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final ChildWindow getToolBar() {
		return null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final void close() {
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final boolean hasDisplayHotspot() {
		return false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final void findDisplayHotspot(MouseEvent a_event) {
	}

	/**
	 * @inheritDoc
	 */
	@Override
	public final void doClickDisplayHotspot() {
	}

	// //////////////////////////////////////
	//
	// Accessors and state updates.
	//
	// //////////////////////////////////////

	/**
	 * Returns the parent object viewer.
	 * 
	 * @return Parent object viewer.
	 */
	public final ObjectViewer getObjectViewer() {
		return objectViewer;
	}

	/**
	 * Returns the application desktop.
	 * 
	 * @return Parent desktop.
	 */
	public final UIFDesktop getDesktop() {
		return objectViewer.getInspector().getApplication().getDesktop();
	}

	/**
	 * Enables or disables the function group.
	 * 
	 * @param a_enabled
	 *            <code>true</code> if the function group is to be enabled,
	 *            <code>false</code> if the function group is to be disabled.
	 */
	@Override
	public final void setEnabled(boolean a_enabled) {
		// The argument is ignored; the state is always derived from the current selection and
		// options.
		setEnabled();
	}

	public final ActivateHyperlinkFunction getActivateHyperlinkFunction() {
		return activateHyperlinkFunction;
	}

	/**
	 * Enables or disables the function group according to the users selection.
	 */
	public final void setEnabled() {
		ObjectController l_oc = objectViewer.getInspector()
				.getObjectController();
		// Users below level 2 get the edit functions disabled. Visibility depends only on the
		// editing option, in updateEditingAllowed.
		boolean l_userCanEdit = (UserLevel.getUserLevel() >= 2);
		boolean l_dataSetCanBeEdited = false;
		I_DataSet l_dataSet = l_oc.getSelectedDataSet();

		boolean editingAllowed = objectViewer.getInspector().getOptions()
				.isEditingAllowed();
		// With editing switched off in the options, the data set counts as not editable. An
		// exception from the check is logged and also counts as not editable.
		if (editingAllowed) {
			I_DataSet selectedDs = l_dataSet;
			try {
				l_dataSetCanBeEdited = (selectedDs != null) ? selectedDs
						.isContentEditable() : false;
			} catch (Exception e) {
				Message.printError(NAME, e, "Error while checking editable dataset");
			}
		}

		// Get the selected object.
		SpatialInformationObject l_object = l_oc.getSelectedObject();

		if (l_object != null) {
			AttributeComponent l_attrComp = objectViewer.getAttributeComponent();
			AttributeDefinition l_attribute = l_attrComp.getAttrComponentModel()
					.getSelectedAttribute();
			// The hyperlink function needs only a selected attribute with the "url" property, not
			// edit rights.
			boolean hyperlink = (l_attribute == null) ? false : 
				AttributeContentTypes.hasProperty (l_attribute, "url");

			this.activateHyperlinkFunction.setEnabled(hyperlink);

			String selectedAtt;
			AttributeDefinition selectedAttrDef;
			boolean openMappingImage = false;

			// Opening a mapping image is offered only when this mapping manager check passes and
			// the attribute, found by name in the current attribute set definition, has the
			// "mapping-image" property.
			if (getDesktop().getMappingManager().runOpenPrimaryMappingExtension()) {
				selectedAtt = l_attrComp.getAttrComponentModel().getSelectedAttributeName();

				if (selectedAtt != null) {
					selectedAttrDef = l_attrComp.getAttrComponentModel()
							.getAttributeSetDefinition().find(selectedAtt);

					openMappingImage = (selectedAttrDef == null) ? false : 
						AttributeContentTypes.hasProperty (selectedAttrDef, "mapping-image");
				}
			}

			openMappingImageFunction.setEnabled (openMappingImage);

			// When the data set cannot be edited, the select, add, delete and apply-edits functions
			// are disabled.
			if (l_dataSetCanBeEdited) {
				// Get the definitions.
				ModelDefinition l_modelDef = objectViewer.getAttributeComponent()
						.getModelDefinition();

				AttributeSetDefinition l_attrSetDef = objectViewer
						.getAttributeComponent().getSelectedAttrSetDefinition();

				int l_selectedColumn = l_attrComp
						.getSelectedAttributeColumn();

				boolean l_canAddAttributeSet = (l_attrComp
						.getModelDefinition().getAttributeSetCount() > 0);

				// A non-null join definition means a table join is active, which turns off
				// joined-row selection, adding and deleting.
				JoinDefinition l_activeJoinDef = l_attrComp.isTableJoin();

				String a_selectedAttributeName = l_attrComp
						.getAttrComponentModel().getSelectedAttributeName();

				boolean l_fieldIsShared = false;

				// The join-key check runs only when an attribute name is selected; otherwise the
				// field counts as not shared.
				if (a_selectedAttributeName != null) {
					l_fieldIsShared = AttributeComponentModel
							.isFieldAKeyForJoinDef(l_modelDef, l_attrSetDef,
									l_attribute);
				}

				// Editability of the attribute model follows the active join definition, which may
				// be null.
				l_attrComp.getAttrComponentModel().setEditable(l_activeJoinDef);

				boolean l_canDeleteAttributeSet = true;
				int l_size = 0;

				// A null attribute set definition or a failed lookup leaves l_size at 0, and
				// deletion then stays allowed by this check.
				try {
					l_size = (l_attrSetDef == null) ? 0 : l_object
							.getAttributeSets(l_dataSet, l_modelDef, l_attrSetDef).length;
				} catch (Exception e) {
					Message.printError(NAME, e, "Error while getting attributes");
				}

				// When the object has exactly one attribute set of this definition, it can be
				// deleted only if the definition does not require objects to have attribute sets.
				// A size of 1 implies l_attrSetDef is non-null, since a null definition gives 0.
				if (l_size == 1) {
					l_canDeleteAttributeSet = !l_attrSetDef.getShouldHaveAttributeSets();
				}

				// Joined rows can be selected only without an active join, when the selected field
				// is a join key and a column is selected; a negative column index means no
				// selection.
				if ((l_activeJoinDef == null) && (l_fieldIsShared == true)
						&& (l_selectedColumn >= 0)) {
					selectJoinedRowsFunction.setEnabled(l_userCanEdit);
				} else {
					selectJoinedRowsFunction.setEnabled(false);
				}

				if (((l_activeJoinDef == null) && (l_canAddAttributeSet == true))) {
					addAttributeSetFunction.setEnabled(l_userCanEdit);
				} else {
					addAttributeSetFunction.setEnabled(false);
				}

				if ((l_selectedColumn >= 0) && (l_activeJoinDef == null)
						&& (l_canDeleteAttributeSet == true)) {
					deleteAttributeSetFunction.setEnabled(l_userCanEdit);
				} else {
					deleteAttributeSetFunction.setEnabled(false);
				}

				applyEditsAction.setEnabled(l_userCanEdit);
			} else {
				selectJoinedRowsFunction.setEnabled(false);
				addAttributeSetFunction.setEnabled(false);
				deleteAttributeSetFunction.setEnabled(false);
				applyEditsAction.setEnabled(false);
			}

			// Memorize functions need only a selected object, not edit rights.
			memorizeFunction.setEnabled(true);
			memorizeAttributeFunction.setEnabled(true);
		} else {
			selectJoinedRowsFunction.setEnabled(false);
			addAttributeSetFunction.setEnabled(false);
			deleteAttributeSetFunction.setEnabled(false);
			applyEditsAction.setEnabled(false);
			activateHyperlinkFunction.setEnabled(false);
			openMappingImageFunction.setEnabled (false);
			memorizeFunction.setEnabled(false);
			memorizeAttributeFunction.setEnabled(false);
		}

		// Runs on every state update, so visibility follows the editing option even when no object
		// is selected.
		updateEditingAllowed();
	}

	/**
	 * Indicates whether the 'apply edits to selection' button is in a pressed
	 * state (selected) or not.
	 * 
	 * @return true if the button is pressed, or false otherwise.
	 */

	public final boolean isApplyEditsToSelectionSelected() {
		return applyEditsToggleButton.isSelected();
	}

	/**
	 * Sets the 'apply edits' button in a selected state (pressed).
	 * 
	 * @param a_selected
	 *            true if the button is to be a selected state, or false
	 *            otherwise.
	 */

	public final void setApplyEditsToSelectionSelected(boolean a_selected) {
		applyEditsToggleButton.setSelected(a_selected);
	}

	/**
	 * Updates the toolbar components based on whether editing is allowed.
	 */

	public final void updateEditingAllowed() {
		boolean l_editingAllowed = objectViewer.getInspector().getOptions()
				.isEditingAllowed();

		if (undoButton != null)
			undoButton.setVisible(l_editingAllowed);

		if (redoButton != null)
			redoButton.setVisible(l_editingAllowed);

		selectJoinedRowsButton.setVisible(l_editingAllowed);
		addAttributeSetButton.setVisible(l_editingAllowed);
		deleteAttributeSetButton.setVisible(l_editingAllowed);
		autoPasteMenuItem.setVisible(l_editingAllowed);
		memorizeToolBar.setVisible(l_editingAllowed);
		optionsMenuButton.getComponent().setVisible(l_editingAllowed);
		activateHyperlinkButton.setVisible(l_editingAllowed);
		openMappingImageButton.setVisible(l_editingAllowed);

		// Each component is also set individually, so they are already in the right state when the
		// toolbar is shown again.
		acToolBar.setVisible(l_editingAllowed);
	}

	// /////////////////////////////////////
	//
	// Implementation of MouseListener.
	//
	// /////////////////////////////////////

	/**
	 * Listen only to the mouse released event.
	 */
	@Override
	public final void mouseClicked(MouseEvent a_event) {
		// Do nothing.
	}

	/**
	 * Listen only to the mouse released event.
	 */
	@Override
	public final void mouseEntered(MouseEvent a_event) {
		// Do nothing.
	}

	/**
	 * Listen only to the mouse released event.
	 */
	@Override
	public final void mouseExited(MouseEvent a_event) {
		// Do nothing.
	}

	/**
	 * Listen only to the mouse released event.
	 */

	@Override
	public final void mousePressed(MouseEvent a_event) {
		// Do nothing.
	}

	/**
	 * The mouse was released. Update the state of the functions.
	 * 
	 * @param a_event
	 *            Mouse event.
	 */

	@Override
	public final void mouseReleased(MouseEvent a_event) {
		// A click can change the selected row or column, which several enable rules depend on.
		setEnabled();
	}

	// /////////////////////////////////////
	//
	// Implementation of KeyListener.
	//
	// /////////////////////////////////////

	/**
	 * When a key is typed, do nothing.
	 *
	 * @param a_event
	 *            Key event.
	 */
	@Override
	public final void keyTyped(KeyEvent a_event) {
		// Do nothing.
	}

	/**
	 * When a key is pressed, do nothing.
	 *
	 * @param a_event
	 *            Key event.
	 */
	@Override
	public final void keyPressed(KeyEvent a_event) {
		// Do nothing.
	}

	/**
	 * When an arrow key is released, update the state of the functions.
	 *
	 * @param a_event
	 *            Key event.
	 */
	@Override
	public final void keyReleased(KeyEvent a_event) {
		int code = a_event.getKeyCode();

		// If it is a possible selection move, update the functions.
		if ((code == KeyEvent.VK_DOWN) || (code == KeyEvent.VK_UP)
				|| (code == KeyEvent.VK_LEFT) || (code == KeyEvent.VK_RIGHT)) {
			setEnabled();
		}
	}

	// /////////////////////////////////////
	//
	// Implementation of ObjectController.Listener.
	//
	// /////////////////////////////////////

	/**
	 * Called when the object list changes. Updates the state of the functions.
	 *
	 * @param a_oc
	 *            Object controller.
	 */
	@Override
	public final void changedList(ObjectController a_oc) {
		setEnabled();
	}

	/**
	 * When an object is selected, update the attribute component and the
	 * state of the functions.
	 *
	 * @param a_oc
	 *            Object controller.
	 */
	@Override
	public final void changedSelection(ObjectController a_oc) {
		// The attribute component is refreshed first so that setEnabled reads the newly selected
		// attribute.
		objectViewer.getAttributeComponent().changedSelection();
		setEnabled();
	}

	// ////////////////////////////////////
	//
	// Implementation of DataSetListener.
	//
	// ////////////////////////////////////

	/**
	 * @inheritDoc
	 */
	public final void openedDataSet(I_DataSet a_dataSet) {
	}

	/**
	 * @inheritDoc
	 */
	public final void closingDataSet(I_DataSet a_dataset) {
	}

	/**
	 * @inheritDoc
	 */
	public final void closedDataSet(String a_name) {
	}

	/**
	 * @inheritDoc
	 */
	public final void copiedDataSet(I_DataSet a_oldDataSet,
			I_DataSet a_newDataSet) {
	}

	/**
	 * @inheritDoc
	 */
	public final void changedDataSet(I_DataSet a_dataSet) {
		ObjectController l_oc = objectViewer.getInspector()
				.getObjectController();

		// Update the attribute set definition combo
		objectViewer.getAttributeComponent().updateSetDefCombo(
				l_oc.getSelectedModel(), true);

		// Fire the selection changed event.

		objectViewer.getAttributeComponent().changedSelection();

		// Update the state of buttons.
		setEnabled();
	}

	// //////////////////////////////////////
	//
	// Implementation ToolAction.Listener
	//
	// //////////////////////////////////////

	public final void actionPerformed(ToolAction a_action) {
		// Actions are matched by identity against the instances created in the constructor.
		if (a_action == showNameColumnAction) {
			updateColumnVisibility();
			return;
		}

		if (a_action == showUserNameColumnAction) {
			updateColumnVisibility();
			return;
		}

		if (a_action == showTypeColumnAction) {
			updateColumnVisibility();
			return;
		}

		if (a_action == restoreColumnsAction) {
			resetColumnVisibility();
			return;
		}

		// By the time this runs, the menu item has already toggled, so its new state is passed on.
		if (a_action == memorizeAction) {
			setMemorizeFunctionsEnabled(memorizeMenuItem.isSelected());
			return;
		}

		if (a_action == autoPasteAction) {
			// The function is looked up through the manager under this group's name; if none is
			// found, auto paste has no effect.
			MemorizeFunction fn = (MemorizeFunction) getManager()
					.findFunction(NAME, "MemorizeFunction");

			if (fn != null) {
				fn.setPasteToNew(autoPasteMenuItem.isSelected());
			}
		}
	}

	@Override
	public final void projectClosed(String a_name) {
	}

	@Override
	public final void primaryMappingExtensionChanged(String a_mappingExtension) {
		// The mapping extension controls whether opening a mapping image is offered, so the states
		// are recomputed.
		setEnabled ();	
	}

}
