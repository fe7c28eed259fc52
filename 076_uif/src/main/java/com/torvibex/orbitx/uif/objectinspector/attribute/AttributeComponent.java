package com.torvibex.orbitx.uif.objectinspector.attribute;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.GetAttributeStatisticsOperation;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateList;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;
import com.torvibex.orbitx.uif.objectinspector.ObjectController;
import com.torvibex.orbitx.uif.objectinspector.ObjectViewer;
import com.torvibex.orbitx.uif.objectinspector.function.EditACFunctionGroup;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.TableColumnScrollBehaviour;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This component is used by the object inspector to show the attributes of an
 * object.
 * <p />
 * The attribute component mainly consists of a table with the attributes and -
 * in some cases - a column with the value of some object. For this table the
 * <code>AttributeComponentCellRenderer</code> and
 * <code>AttributeComponentCellEditor</code> are used.
 * <p />
 * Furthermore tools are added for navigation to the selected hyperlink for an
 * attribute or to activate attribute classification.
 *
 */
public final class AttributeComponent implements ToolAction.Listener,
		SortedTableModel.SortListener, ActionListener, MouseListener,
		MouseMotionListener {

	/** Constant: none */
	final static int MODE_NONE = 30;
	/** Constant: one object of one model is selected */
	final static int MODE_OBJECT = 10;
	/** Constant: multiple objects of one model are selected */
	final static int MODE_MODEL = 20;

	/** The object viewer that created this object */
	private ObjectViewer viewer;
	/** The combobox with the possible tables of the current model */
	private JComboBox<ItemHolder> tableCombo;
	/** The name of the currently selected set, if any */
	private String selectedSetName;
	/** The currently selected model or null */
	private ModelDefinition modelDefinition;
	/** The combobox with the possible attributes of the current attribute set */
	private JComboBox<ItemHolder> attributeCombo;
	private AttributeSetDefinition attributeSetDefinition;
	/**
	 * The panel with the selection of an attribute set; contains
	 * <code>tableCombo</code>
	 */
	private JPanel tableSelectionPanel;
	/**
	 * The panel with tools associated to the model and attributes selected in
	 * the viewer
	 */
	private JPanel modelFunctionsPanel;
	/** Panel with tools associated to edit function */
	private JPanel objectFunctionsPanel;
	/** Toggle for calculating statistics */
	private JToggleButton statisticsToggle;
	/** Toggle for attributes classification action */
	private JToggleButton classificationToggle;
	/** Main panel containing the table of attributes */
	private JPanel mainPanel;
	private AttributeComponentModel attrComponentModel;
	private JTable table;
	private AttributeComponentCellRenderer cellRenderer;
	private AttributeComponentCellEditor cellEditor;
	private boolean updatingCombos;
	private EditACFunctionGroup editFunctionGroup;
	private ToolAction statisticsAction;
	private ToolAction classificationAction;
	private ToolAction exportAction;
	private SortedTableModel sortedModel;
	private int viewMode = MODE_OBJECT;
	private boolean nameColVisible;
	private boolean userNameColVisible;
	private boolean typeColVisible;
	private ObjectDirectUse directUse;
	private boolean editingAllowed;

	/**
	 * Create a new attribute component
	 * 
	 * @param viewer
	 *            The object viewer that creates the component shall be specified
	 */
	public AttributeComponent(ObjectViewer viewer) {
		this.viewer = viewer;
		directUse = new ObjectDirectUse(this, this.viewer.getDataSetEditor());
		tableCombo = OrbitComponents.createComboBox();
		tableCombo.setEditable(false);
		tableCombo.addActionListener(this);
		attributeCombo = OrbitComponents.createComboBox();
		attributeCombo.setEditable(false);
		attributeCombo.addActionListener(this);
		tableSelectionPanel = OrbitComponents.createPanel(new FlowLayout(
				FlowLayout.LEFT, 0, 0));
		tableSelectionPanel.add(OrbitComponents.createLabel(Settings
				.getLanguage("objectinspector.attributetabel.label",
						"Table :")
				+ " "));
		tableSelectionPanel.add(tableCombo);
		tableSelectionPanel.setVisible(false);
		exportAction = ToolActionFactory.create(
				"objectinspector_export_classification",
				"objectinspector.classification.export", this);
		JButton exportButton = exportAction.createButton();
		// Export is enabled only while the classification view is active.
		exportAction.setEnabled(false);

		// Create panel with tools for model and selected attribute
		modelFunctionsPanel = OrbitComponents.createToolBar(5);
		modelFunctionsPanel.setBorder(null);
		statisticsAction = ToolActionFactory.create(
				"objectinspector_attribute_statistics",
				"uif.attribute.editor.sum", this);
		classificationAction = ToolActionFactory.create(
				"objectinspector_attribute_classification",
				"uif.attribute.editor.class", this);
		// The group makes the statistics and classification toggles mutually exclusive. Statistics
		// is selected initially, so export starts disabled.
		ButtonGroup viewButtonGroup = new ButtonGroup();
		statisticsToggle = statisticsAction.addToggleTo(modelFunctionsPanel,
				true, false, true, true);
		viewButtonGroup.add(statisticsToggle);
		classificationToggle = classificationAction.addToggleTo(
				modelFunctionsPanel, false, false, true, true);
		viewButtonGroup.add(classificationToggle);
		modelFunctionsPanel.add(attributeCombo);
		modelFunctionsPanel.add(exportButton);
		modelFunctionsPanel.setVisible(false);
		statisticsToggle.setSelected(true);
		JPanel modelPanelCentered;
		(modelPanelCentered = OrbitComponents.createPanel(
				new HorizontalLayout(5, 0.5F)))
				.add(modelFunctionsPanel);

		objectFunctionsPanel = OrbitComponents
				.createPanel(new BorderLayout());

		// CREATE TABLE
		attrComponentModel = new AttributeComponentModel(this, directUse);
		table = OrbitComponents.createTable();
		sortedModel = new SortedTableModel(attrComponentModel);
		sortedModel.setTable(table);
		sortedModel.addSortListener(this);
		sortedModel.setEditable(false, false);
		table.getTableHeader().setReorderingAllowed(false);
		cellEditor = new AttributeComponentCellEditor(this,
				attrComponentModel, sortedModel, directUse);
		cellRenderer = new AttributeComponentCellRenderer(this, sortedModel,
				directUse);
		table.setDefaultEditor(Object.class, cellEditor);
		table.setDefaultRenderer(Object.class, cellRenderer);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		table.putClientProperty("setOrbitCellSelectionEnabled", Boolean.TRUE);
		table.setModel(sortedModel);
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		nameColVisible = false;
		userNameColVisible = true;
		typeColVisible = false;
		// Initially only the user name column is shown beside the values.
		showColumns();

		JScrollPane scroll = OrbitComponents.createScrollPane(table);
		new TableColumnScrollBehaviour(table, 5);
		scroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		mainPanel = OrbitComponents.createPanel(new BorderLayout());
		mainPanel.add(scroll, BorderLayout.CENTER);

		// This standard Swing property stops the cell edit when the table loses focus, so values
		// are not left half-edited.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setSurrendersFocusOnKeystroke(true);
	}

	/**
	 * Get the swing component of the attribute editor
	 */
	public final JComponent getComponent() {
		return mainPanel;
	}

	public final JComponent getTableSelectionPanel() {
		return tableSelectionPanel;
	}

	/**
	 * Get the object function panel of the attribute editor
	 */
	public final JComponent getObjectFunctionsPanel() {
		return objectFunctionsPanel;
	}

	/**
	 * Get the model function panel of the attribute editor
	 */
	public final JComponent getModelFunctionsPanel() {
		return modelFunctionsPanel;
	}

	/**
	 * Get the Object viewer associated to this component.
	 * 
	 * @return the Object viewer for this component
	 */
	public final ObjectViewer getObjectViewer() {
		return viewer;
	}

	/**
	 * Set the mode for viewing the set of attributes associated to the selected
	 * objects
	 */
	private void setViewMode(int mode) {
		// The mode constants are only compared for equality, never ordered.
		viewMode = mode;
		if (viewMode == MODE_OBJECT) {
			objectFunctionsPanel.setVisible(true);
			modelFunctionsPanel.setVisible(false);
		} else if (viewMode == MODE_MODEL) {
			objectFunctionsPanel.setVisible(false);
			modelFunctionsPanel.setVisible(true);
		} else if (viewMode == MODE_NONE) {
			objectFunctionsPanel.setVisible(false);
			modelFunctionsPanel.setVisible(false);
		}
	}

	/**
	 * Force attribute table to repaint after a data change.
	 */
	public final void repaintACTable() {
		table.repaint();
	}

	/**
	 * Get the index of the selected attribute column.
	 * 
	 * @return the index of the selected attribute column
	 */
	public final int getSelectedAttributeColumn() {
		// A negative result means the selection lies in a name, user name or type column. For
		// example, table column 1 with value start 2 gives -1.
		int col = table.getSelectedColumn() - getValueStartColumn();
		if (col < 0)
			return -1;
		else
			return col;
	}

	/**
	 * Get the index of the attribute column corresponding to the provided
	 * column index.
	 * 
	 * @return The index of the attribute column
	 */
	public final int getAttributeColumn(int column) {
		int col = column - getValueStartColumn();
		if (col < 0) {
			return -1;
		} else {
			return col;
		}
	}

	/**
	 * Returns the attribute set of the selected attribute column.
	 * 
	 * @return the attribute set of the selected attribute column
	 */
	public final AttributeSet getSelectedAttributeColumnSet() {
		int col = getSelectedAttributeColumn();
		if (col < 0)
			return null;
		return attrComponentModel.getAttributeSet(col);
	}

	/**
	 * Returns the attribute set of the given column.
	 * 
	 * @param col
	 *            The model column index
	 * @return the attribute set of the selected attribute column
	 */
	public final AttributeSet getAttributeColumnSet(int col) {
		return attrComponentModel.getAttributeSet(col);
	}

	/**
	 * Returns the index of attribute selected
	 */
	public final int getSelectedAttributeRow() {
		// The table may be sorted, so the view row is mapped back to the row of the unsorted
		// model.
		int row = sortedModel.getUnsortedRowIndex(table.getSelectedRow());
		return row;
	}

	/**
	 * Get the currently selected model, or null if none.
	 * 
	 * @return the model definition that is currently selected
	 */
	public final ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	/**
	 * This method returns the {@link EditACFunctionGroup}, creating it on first
	 * use.
	 * 
	 * @return the {@link EditACFunctionGroup}
	 */
	public final EditACFunctionGroup getEditACFunctionGroup(
			DataSetEditor dataSetEditor) {
		// The group is created only once. Later calls return it and ignore the data set editor
		// passed in.
		if (editFunctionGroup == null) {
			editFunctionGroup = new EditACFunctionGroup(dataSetEditor, viewer,
					this);
			viewer.getInspector().getApplication().getDesktop()
					.getViewportFunctionManager().add(editFunctionGroup);
			// The edit toolbar is added to the object panel only at creation, so it appears once.
			objectFunctionsPanel.add(editFunctionGroup.getACToolBar(),
					BorderLayout.NORTH);
		}
		return editFunctionGroup;
	}

	final EditACFunctionGroup getExistingEditACFunctionGroup() {
		return editFunctionGroup;
	}

	/**
	 * Returns the attribute component model.
	 * 
	 * @return The attribute component model
	 */
	public final AttributeComponentModel getAttrComponentModel() {
		return attrComponentModel;
	}

	final AttributeComponentCellEditor getCellEditor() {
		return cellEditor;
	}

	/**
	 * Returns the join definition whose target is the selected table.
	 * @return the join definition if the selected table is a join one, null otherwise
	 */
	public final JoinDefinition isTableJoin() {
		// Without the edit function group there is no access to the selected objects, so no join
		// can be found.
		if (editFunctionGroup == null) {
			return null;
		}

		// We need to check if among the selected objects there is a join
		// associated to selected object in the AT view
		ObjectList objList = editFunctionGroup.getDataSetEditor()
				.getSelectedObjects();

		ObjectController objController = editFunctionGroup.getObjectViewer()
				.getInspector().getObjectController();
		SpatialInformationObject siObj = objController.getSelectedObject();

		for (int i = 0; i < objList.size(); i++) {
			ObjectWrapper objWrapper = objList.get(i);

			if (objController.getSelectedDataSet().getDataSetName()
					.equals(objWrapper.getDataSetName())
					&& objController.getSelectedModel().getId() == objWrapper
							.getModelId()
					&& siObj.getObjectId() == objWrapper.getObjectId()) {
				// Now we have to check if there is a join

				I_DataSet dataSet = objWrapper.getDataSet();
				try {
					ModelDefinition modelDef = dataSet
							.getModelDefinition(objWrapper.getModelId());
					for (int j = 0; j < modelDef.getJoinDefinitionCount(); j++) {
						JoinDefinition joinDef = modelDef
								.getJoinDefinition(j);
						// Return the first join definition targeting the selected table
						if (joinDef.getTargetAttributeSetName().equals(
								((AttributeSetDefinition) ((ItemHolder) tableCombo
										.getSelectedItem()).getObject())
										.getName())) {
							return joinDef;
						}
					}
				} catch (Exception e) {
					Message.printError("AttributeComponent",
							e,
							"ERROR : Can't get Model definition !!!!");
				}

			}
		}
		return null;
	}

	/**
	 * Check if a target join attribute set is linked to the current selected attribute
	 * in the AC table
	 * @param attrName
	 *            The name of the attribute
	 * @return the linked join definition, or null if none
	 */

	public final JoinDefinition getLinkedJoinDefinition(String attrName) {
		if (editFunctionGroup == null) {
			return null;
		}

		// A join is linked when one of its joined fields names both the selected table and the
		// given attribute.
		String tableName = getSelectedAttrSetDefinition().getName();

		// We need to check if among the selected objects there is a join
		// associated to selected object in the AT view
		ObjectList objList = editFunctionGroup.getDataSetEditor()
				.getSelectedObjects();

		ObjectController objController = editFunctionGroup.getObjectViewer()
				.getInspector().getObjectController();
		I_DataSet dataSet = objController.getSelectedDataSet();
		if (dataSet == null)
			return null;
		ModelDefinition modelDef = objController.getSelectedModel();
		if (modelDef == null)
			return null;
		SpatialInformationObject siObj = objController.getSelectedObject();
		if (siObj == null)
			return null;

		for (int i = 0; i < objList.size(); i++) {
			ObjectWrapper objWrapper = objList.get(i);

			if (dataSet.getDataSetName().equals(objWrapper.getDataSetName())
					&& modelDef.getId() == objWrapper.getModelId()
					&& siObj.getObjectId() == objWrapper.getObjectId()) {
				// Now we have to check if there is a join

				I_DataSet wrapperDataSet = editFunctionGroup.getDataSetEditor()
						.getOrbitClient()
						.findDataSet(objWrapper.getDataSetName());
				try {
					ModelDefinition wrapperModelDef = wrapperDataSet
							.getModelDefinition(objWrapper.getModelId());
					for (int j = 0; j < wrapperModelDef.getJoinDefinitionCount(); j++) {
						JoinDefinition joinDef = wrapperModelDef
								.getJoinDefinition(j);

						JoinedAttributeDefinition[] joinedFields = joinDef
								.getJoinedFields();
						for (int k = 0; k < joinedFields.length; k++) {
							if (tableName.equals(joinedFields[k]
									.getAttributeSetName())) {
								if (attrName.equals(joinedFields[k]
										.getAttributeName()))
									return joinDef;
							}
						}
					}
				} catch (Exception e) {
					Message.printError("AttributeComponent",
							e,
							"ERROR : Can't get Model definition !!!!");
				}

			}
		}
		return null;
	}

	/**
	 * Returns the selected table definition.
	 * 
	 * @return The selected table definition
	 */
	public final AttributeSetDefinition getSelectedAttrSetDefinition() {
		ItemHolder tableComboItem = (ItemHolder) tableCombo
				.getSelectedItem();
		if (tableComboItem == null)
			return null;
		return (AttributeSetDefinition) tableComboItem.getObject();
	}

	/**
	 * Returns the selected attribute definition.
	 * 
	 * @return The selected attribute definition
	 */
	public final AttributeDefinition getSelectedAttrDefinition() {
		int row = getSelectedAttributeRow();
		return getAttributeDefinitionAt(row);
	}

	/**
	 * In model mode the row is ignored and the attribute comes from the attribute combo. In object
	 * mode the row indexes the selected attribute set definition.
	 */
	private AttributeDefinition getAttributeDefinitionAt(int row) {
		if (viewMode == MODE_MODEL) {
			ItemHolder attributeComboItem = (ItemHolder) attributeCombo
					.getSelectedItem();
			if (attributeComboItem == null)
				return null;
			return (AttributeDefinition) attributeComboItem.getObject();
	
		} else if (viewMode == MODE_OBJECT) {
			AttributeSetDefinition setDef = getSelectedAttrSetDefinition();
			if (setDef == null)
				return null;
			return setDef.get(row);
		}
		return null;
	}

	private void selectAttributeSetByName(String selectedSetName) {
		for (int i = 0; i < tableCombo.getItemCount(); i++) {
			ItemHolder holder = tableCombo.getItemAt(i);
			AttributeSetDefinition attrSDef = (AttributeSetDefinition) holder
					.getObject();
			if (attrSDef.hasName(selectedSetName)) {
				tableCombo.setSelectedIndex(i);
				break;
			}
		}
	}

	/**
	 * Updates the attribute set definition combo.
	 * 
	 * @param def
	 *            The model definition
	 * @param keepSelection
	 *            If true, tries to keep the selected table, else the first
	 *            table is also selected
	 */
	public final void updateSetDefCombo(ModelDefinition def,
			boolean keepSelection) {
		// An index of -1 means no old selection is restored. Only a call with the same model and
		// keepSelection set reuses the current index. A different model falls back to the set name
		// the user last picked.
		int tableComboIndex = -1;
		// Same model without keepSelection returns at once and leaves the combo and its selection
		// as they are, so repeated selection changes on one model do not reset the table choice.
		if (def == modelDefinition) {
			if (!keepSelection)
				return;
			tableComboIndex = tableCombo.getSelectedIndex();
		}
		int attrSetCount = 0;
		if (def != null) {
			attrSetCount = def.getAttributeSetCount();
		}
		modelDefinition = def;
		ItemHolder[] setHolders = new ItemHolder[attrSetCount];
		for (int i = 0; i < attrSetCount; i++) {
			AttributeSetDefinition attrSetDef = modelDefinition
					.getAttributeSet(i);
			setHolders[i] = new ItemHolder(attrSetDef,
					attrSetDef.getUserName());
		}
		// Setting a new combo model and restoring its selection can fire action events on this
		// listener. The flag makes actionPerformed ignore them, so a refill never re-enters
		// changedSelection halfway through an update.
		updatingCombos = true;
		tableCombo.setModel(new DefaultComboBoxModel<ItemHolder>(setHolders));
		if (tableComboIndex >= 0) {
			tableCombo.setSelectedIndex(tableComboIndex);
		} else if (selectedSetName != null) {
			selectAttributeSetByName(selectedSetName);
		}
		updatingCombos = false;
		// The table chooser is only worth showing when the model has more than one attribute set.
		tableSelectionPanel.setVisible(attrSetCount > 1);
	}

	/**
	 * Updates the attribute definition combo.
	 * 
	 * @param attrSetDef
	 *            The attribute set definition
	 * @param keepSelection
	 *            If true, tries to keep the selected table, else the first
	 *            table is also selected
	 */
	public final void updateAttrDefCombo(
			AttributeSetDefinition attrSetDef, boolean keepSelection) {
		int attrComboIndex = -1;
		if (attrSetDef == attributeSetDefinition) {
			if (!keepSelection) {
				return;
			}
			attrComboIndex = attributeCombo.getSelectedIndex();
		}
		int attrCount = 0;
		if (attrSetDef != null) {
			attrCount = attrSetDef.size();
		}
		attributeSetDefinition = attrSetDef;
		ItemHolder[] setHolders = new ItemHolder[attrCount];
		for (int i = 0; i < attrCount; i++) {
			AttributeDefinition attrDef = attributeSetDefinition.get(i);
			setHolders[i] = new ItemHolder(attrDef, attrDef.getUserName());
		}
		// Same guard as in updateSetDefCombo: refilling the attribute combo must not trigger
		// changedSelection.
		updatingCombos = true;
		attributeCombo.setModel(new DefaultComboBoxModel<ItemHolder>(
				setHolders));
		if (attrComboIndex >= 0) {
			attributeCombo.setSelectedIndex(attrComboIndex);
		}
		updatingCombos = false;
	}

	/**
	 * The order must match the rows filled in changedSelection: min, max, sum, average, standard
	 * deviation.
	 */
	static String[] getStatisticsNames() {
		return new String[] { "Min", "Max", "Sum", "Avg", "StdDev" };
	}

	/**
	 * Update is called if the model or the object selection changes.
	 */
	public final void changedSelection() {
		try {
			ObjectController objCtrl = viewer.getInspector()
					.getObjectController();
			ObjectWrapper[] sio = objCtrl.getAllObjects();
			// Object mode needs both a selected object and exactly one object in the controller.
			// Everything else is handled as a multi-object selection.
			if (objCtrl.getSelectedObject() != null && sio.length == 1) {
				// One object of one model is selected.
				setViewMode(MODE_OBJECT);
				I_DataSet dataSet = objCtrl.getSelectedDataSet();
				ModelDefinition modelDef = objCtrl.getSelectedModel();
				SpatialInformationObject siObject = sio[0].getObject();
				updateSetDefCombo(modelDef, true);
				ItemHolder tableComboItem = (ItemHolder) tableCombo
						.getSelectedItem();
				if (tableComboItem == null) {
					attrComponentModel.reset();
					return;
				}
				AttributeSetDefinition setDef = (AttributeSetDefinition) tableComboItem
						.getObject();
				try {
					// Set legend modifiers for all attribures definitions of
					// that object
					directUse.setObject(dataSet, modelDef, setDef, siObject);
				} catch (Exception e) {
					Message.printError("AttributeComponent",
							e,
							"Error loading legend modifiers for model "
									+ modelDef.getId());
				}
				AttributeSet[] attrSets = new AttributeSet[0];
				try {
					attrSets = siObject.getAttributeSets(dataSet, modelDef,
							setDef);
				} catch (Exception e) {
					Message.printError("AttributeComponent", e,
							"Error while getting attributes");
				}
				// Any edit in progress is stopped before the rows are replaced, so the edited
				// value is not applied to the new object's rows.
				cellEditor.stopCellEditing();
				attrComponentModel.showAttributes(siObject, setDef, attrSets,
						this);
				int defaultHeight = table.getRowHeight();
				// Setting the default height resets every per-row height left from the previous
				// object. The loop below then only enlarges rows that need more room.
				table.setRowHeight(defaultHeight);
				for (int i = 0; i < attrComponentModel.getRowCount(); i++) {
					int rowHeight = attrComponentModel
							.getRowHeight(i, defaultHeight);
					if (rowHeight > defaultHeight) {
						table.setRowHeight(i, rowHeight);
					}
				}
			} else {
				// Multiple objects are selected
				ModelDefinition[] models = objCtrl.getAllModels();
				if (models.length == 1) {
					// One model is selected
					I_DataSet dataSet = objCtrl.getAllDataSets()[0];
					ModelDefinition modelDef = models[0];
					setViewMode(MODE_MODEL);
					
					// Prepare the set definition combo
					updateSetDefCombo(modelDef, false);
					updateAttrDefCombo(getSelectedAttrSetDefinition(), false);
					AttributeDefinition attrDef;
					ItemHolder tableComboItem = (ItemHolder) tableCombo
						.getSelectedItem();
					if (tableComboItem == null) {
						return;
					}
					AttributeSetDefinition setDef = (AttributeSetDefinition) tableComboItem
							.getObject();
					// Rows: min, max, sum, average, standard deviation
					Object[][] data = new Object[5][setDef.size()];
					ObjectList objList = viewer.getInspector().getObjectList();
					SpatialInformationObject[] objects = objList.getObjects(
							dataSet, modelDef);
						// The two toggles share a button group, so exactly one of the statistics
						// and classification views is active.
						if (statisticsToggle.isSelected()) {
						// Show calculated statistics for selected attributes
						attributeCombo.setEnabled(false);
						// A temporary model holding only the selected objects limits the
						// statistics operation to this selection instead of the whole data set.
						Model model = Model.create(modelDef);
						for (SpatialInformationObject object : objects) {
							model.addObject(object, true);
						}
						for (int i = 0; i < setDef.size(); i++) {
							attrDef = setDef.get(i);
							GetAttributeStatisticsOperation op = new GetAttributeStatisticsOperation(
										dataSet.getDataSetName(),
										model.getId(),
										setDef.getName(),
										attrDef.getName());
							AttributeStatistics stats = op.run(dataSet,
										modelDef, new SingleModelIterator(
												model));
							data[0][i] = stats
										.getMinimum();
							data[1][i] = stats
										.getMaximum();
							// Min and max are kept even for non-numeric attributes. Sum, average
							// and deviation stay empty when the attribute is not numeric or has no
							// non-null value, which also avoids dividing by zero.
							if (!stats.isNumeric()
										|| stats.getNumberOfNonNullValues() <= 0) {
								data[2][i] = null;
								data[3][i] = null;
								data[4][i] = null;
								} else {
								data[2][i] = new Double(
										stats.getSum());
								// The average uses only non-null values. For example, values 2, 4
								// and null give sum 6, count 2 and average 3.
								data[3][i] = new Double(
										stats.getSum()
										/ stats.getNumberOfNonNullValues());
								data[4][i] = new Double(
										stats.getStandardDeviation());
							}
						}
						attrComponentModel.showStatistics(setDef, data);
					} else {
						// SHOW ATTRIBUTE CLASSIFICATION TABLE
						attributeCombo.setEnabled(true);
						ItemHolder itemHolder = (ItemHolder) attributeCombo
								.getSelectedItem();
						// The classification table is built only when an attribute is chosen in
						// the attribute combo. Otherwise the previous table content stays.
						if (itemHolder != null) {
							AttributeClassification ac = new AttributeClassification(
									dataSet, modelDef,
									getSelectedAttrSetDefinition(),
									getSelectedAttrDefinition(),
									objects);
							attrComponentModel.showClassification(ac);
						}

					}

				} else {
					// Multiple models are selected
					setViewMode(MODE_NONE);
					// Clearing the model reference makes the next updateSetDefCombo call treat any
					// model as new and rebuild the combo.
					tableCombo.setModel(new DefaultComboBoxModel<ItemHolder>());
					modelDefinition = null;
					attrComponentModel.reset();
				}
			}
		} catch (Exception e) {
			Message.printError("AttributeComponent", e,
					"Error while changing selection");
		}
	}

	// Table or attribute combo box changed
	@Override
	public final void actionPerformed(ActionEvent event) {
		if (event.getSource() == tableCombo) {
			if (updatingCombos) {
				return;
			}
			ItemHolder tableComboItem = (ItemHolder) tableCombo
					.getSelectedItem();
			if (tableComboItem == null) {
				return;
			}
			if (tableComboItem.getObject() != null) {
				AttributeSetDefinition attrSetDef = (AttributeSetDefinition) tableComboItem
						.getObject();
				// The set name is kept so that selecting another model with a set of the same name
				// selects that set again.
				selectedSetName = attrSetDef.getName();

				// Pass the definition of the attribute set to the direct use handler
				directUse.setAttributeSet(attrSetDef);
			}
			changedSelection();
			if (editFunctionGroup != null)
				editFunctionGroup.setEnabled();
		} else if (event.getSource() == attributeCombo) {
			if (updatingCombos) {
				return;
			}
			ItemHolder attrComboItem = (ItemHolder) attributeCombo
					.getSelectedItem();
			if (attrComboItem == null) {
				return;
			}
			changedSelection();
		}
	}

	/**
	 * The value a null attribute counts as before it is compared with the new value: "" for a
	 * string, false for a boolean and 0 for a number wrapper. Null for any other type.
	 */
	private static Object defaultValue(Object newValue) {
		if (newValue instanceof String) {
			return "";
		}
		if (newValue instanceof Boolean) {
			return Boolean.FALSE;
		}
		if (newValue instanceof Integer) {
			return new Integer(0);
		}
		if (newValue instanceof Double) {
			return new Double(0.0);
		}
		if (newValue instanceof Long) {
			return new Long(0L);
		}
		if (newValue instanceof Float) {
			return new Float(0.0f);
		}
		if (newValue instanceof Short) {
			return new Short((short) 0);
		}
		if (newValue instanceof Byte) {
			return new Byte((byte) 0);
		}
		return null;
	}

	/**
	 * Only strings, booleans and the primitive number wrappers are compared. For any other type,
	 * or a null old value, the result is "not modified". If the new value has a different wrapper
	 * type, such as Integer against Long, the cast fails, the failure is logged and the values
	 * count as equal.
	 */
	private static boolean valuesDiffer(Object oldValue, Object newValue) {
		boolean modified = false;
		try {

			if (oldValue instanceof String) {
				modified = !oldValue.equals(newValue);
			} else if (oldValue instanceof Boolean) {
				modified = (((Boolean) oldValue).booleanValue() != ((Boolean) newValue)
						.booleanValue());
			} else if (oldValue instanceof Byte) {
				modified = (((Byte) oldValue).byteValue() != ((Byte) newValue)
						.byteValue());
			} else if (oldValue instanceof Short) {
				modified = (((Short) oldValue).shortValue() != ((Short) newValue)
						.shortValue());
			} else if (oldValue instanceof Integer) {
				modified = (((Integer) oldValue).intValue() != ((Integer) newValue)
						.intValue());
			} else if (oldValue instanceof Long) {
				modified = (((Long) oldValue).longValue() != ((Long) newValue)
						.longValue());
			} else if (oldValue instanceof Float) {
				modified = (((Float) oldValue).floatValue() != ((Float) newValue)
						.floatValue());
			} else if (oldValue instanceof Double) {
				modified = (((Double) oldValue).doubleValue() != ((Double) newValue)
						.doubleValue());
			}
		} catch (ClassCastException e) {
			Message.printError("AttributeComponent",
					"Error while comparing values");
			if (oldValue == null) {
				Message.printError("AttributeComponent",
						"Old value is null");
			} else {
				Message.printError("AttributeComponent", "Old value is '"
						+ oldValue + "' (class "
						+ oldValue.getClass().getName() + ")");
			}
			if (newValue == null) {
				Message.printError("AttributeComponent",
						"New value is null");
			} else {
				Message.printError("AttributeComponent", "New value is '"
						+ newValue + "' (class "
						+ newValue.getClass().getName() + ")");
			}
		}
		return modified;
	}

	/**
	 * Change the given attribute of the given object to the given value.
	 * 
	 * @param so
	 *            The object to update. If null, nothing is updated
	 * @param setDef
	 *            The set definition of the attribute set
	 * @param newValue
	 *            The new attribute value
	 * @param attrDefIndex
	 *            The index of the attribute definition in the set definition
	 * @param attrSetIndex
	 *            The index of the attribute set in the object
	 */
	public final void changeObject(SpatialInformationObject so,
			AttributeSetDefinition setDef, Object newValue, int attrDefIndex,
			int attrSetIndex) {
		// The compatibility check runs before any transaction is opened, so an incompatible value
		// never reaches the update list.
		if (!setDef.get(attrDefIndex).isCompatible(newValue)) {
			Message.printError("AttributeComponent", "New attribute value '"
					+ newValue + "' (" + newValue.getClass().getName()
					+ ") is not compatible with definition "
					+ setDef.get(attrDefIndex));
			return;
		}
		try {
			ObjectController objController = viewer.getInspector()
					.getObjectController();
			if (so != null) {
				Transaction twt = new Transaction(editFunctionGroup
						.getDataSetEditor(), "Change attribute");
				UpdateList updateList = twt.getUpdateList();
				// For each selection check if the attributevalue has changed.
				// If changed make transaction etc.
				boolean valueHasChanged = false;
				boolean applyEditsToSelectionSelected = editFunctionGroup
						.isApplyEditsToSelectionSelected();
				// Only update objects of the inspected data set and model are considered. Without
				// apply-to-selection, only the inspected object itself is changed.
				for (int i = 0; i < updateList.size(); i++) {
					UpdateObject updateObj = updateList.get(i);
					// Check if the dataset and model matches
					if (!((objController.getSelectedDataSet().getDataSetName())
							.equals(updateObj.getDataSetName()))
							|| !(objController.getSelectedModel().getId() == updateObj
									.getModelId())) {
						continue;
					}
					if (!applyEditsToSelectionSelected
							&& !(so.getObjectId() == updateObj.getObjectId())) {
						continue;
					}
					SpatialInformationObject updateObjSO = updateObj
							.getUpdateableObject();
					AttributeSet[] updateAttrSets = updateObjSO
							.getAttributeSets(updateObj.getDataSet(), updateObj
									.getModelDefinition(), setDef);
					/*
					 * If only current element should be edited...
					 */
					if (!applyEditsToSelectionSelected) {
						Object oldValue = updateAttrSets[attrSetIndex]
								.getObjectAt(updateObjSO, setDef, setDef
										.get(attrDefIndex), attrDefIndex,
										null);
						// If the attribute has null => to get the default value
						// (eg.
						// 0 or "")
						if (oldValue == null) {
							Message.print("AttributeComponent", "Set defaultvalue");
							oldValue = defaultValue(newValue);
						}
						boolean differs = valuesDiffer(oldValue, newValue);

						if (differs) {
							updateAttrSets[attrSetIndex].setObject(setDef,
									attrDefIndex, newValue);

							updateObj.setUpdated();
							valueHasChanged = true;
							// In single-object mode the loop stops after the first object actually
							// changed.
							break;
						} else {
							continue;
						}
					} else {
						for (int k = 0; k < updateAttrSets.length; k++) {
							Object oldValue = updateAttrSets[k]
									.getObjectAt(updateObjSO, setDef, setDef
											.get(attrDefIndex),
											attrDefIndex, null);
							// If the attribute has null => to get the default
							// value (eg.
							// 0 or "")
							if (oldValue == null) {
								Message.print("AttributeComponent", "Set defaultvalue");
								oldValue = defaultValue(newValue);
							}
							boolean differs = valuesDiffer(oldValue, newValue);

							if (differs) {
								updateAttrSets[k].setObject(setDef, attrDefIndex,
										newValue);

								updateObj.setUpdated();
								valueHasChanged = true;
							}
						}
					}

				}
				// The apply-to-selection choice is reset after every edit, so it covers only this
				// one change.
				editFunctionGroup.setApplyEditsToSelectionSelected(false);
				// The transaction is committed only if at least one value really changed.
				// Otherwise it is cancelled, so unchanged edits leave no trace.
				if (valueHasChanged) {
					twt.commit();
				} else {
					twt.cancel();
				}
			}
		} catch (Exception e) {
			Message.printError("AttributeComponent", e,
					"Can't change object, because a transaction failure");
		}
	}

	public final void actionPerformed(ToolAction action) {
		// Switching between statistics and classification rebuilds the table. Export applies only
		// to the classification view.
		if (action == statisticsAction || action == classificationAction) {
			changedSelection();
			exportAction
					.setEnabled(action == classificationAction);
		} else if (action == exportAction) {
			ExportClassificationTable.exportClassification(null, table,
					getSelectedAttrDefinition());
		}
	}

	/** Does need nothing. */
	public final void afterOneClickOnHeaderColumn(int column) {

	}

	public final void beforeSort(int column) {
		// Editing is cancelled before sorting so that a pending value is not written into a row
		// that has moved.
		cellEditor.cancelCellEditing();
	}

	public final void afterSort(int column) {
		table.repaint();
	}

	public final void showColumns() {
		// Rebuilding from the model brings back any column removed earlier, so the visibility
		// flags are applied fresh each time. With fewer than three columns, all columns stay.
		table.createDefaultColumnsFromModel();
		// The first three columns are name, user name and type
		if (table.getColumnCount() < 3) {
			return;
		}
		TableColumnModel columnModel = table.getColumnModel();
		// All three columns are fetched before any is removed, because removing one shifts the
		// indices of the columns after it.
		TableColumn nameCol = columnModel
				.getColumn(0);
		TableColumn userNameCol = columnModel
				.getColumn(1);
		TableColumn typeCol = columnModel.getColumn(2);
		if (!isNameColVisible()) {
			columnModel.removeColumn(nameCol);
		}
		if (!isUserNameColVisible()) {
			columnModel.removeColumn(userNameCol);
		}
		if (!isTypeColVisible()) {
			columnModel.removeColumn(typeCol);
		}
	}

	/**
	 * Returns the index of the first column with value.
	 * 
	 * @return The index of the first value column
	 */
	public final int getValueStartColumn() {
		// Value columns are always the trailing ones, after whichever of name, user name and type
		// are still shown. For example, 4 visible columns and 2 attribute sets put the first value
		// column at index 2.
		return table.getColumnModel().getColumnCount()
				- attrComponentModel.getAttributeSetCount();
	}

	/**
	 * Returns if the name column must shown.
	 * 
	 * @return True, if name column shall be shown
	 */
	public final boolean isNameColVisible() {
		return nameColVisible;
	}

	/**
	 * Sets the visibility of the name column.
	 * 
	 * @param vis
	 *            The visibility of the colun
	 */
	public final void setNameColVisible(boolean vis) {
		// Changing a visibility flag takes effect only on the next call to showColumns.
		nameColVisible = vis;
	}

	/**
	 * Returns if the user name column is visible or not.
	 * 
	 * @return True, if user name column shall be shown
	 */
	public final boolean isUserNameColVisible() {
		return userNameColVisible;
	}

	/**
	 * Sets the visibility of the user name column.
	 * 
	 * @param vis
	 *            The visibility of the column
	 */
	public final void setUserNameColVisible(boolean vis) {
		userNameColVisible = vis;
	}

	/**
	 * Returns if the type column must be shown.
	 * 
	 * @return True, if type column shall be shown
	 */
	public final boolean isTypeColVisible() {
		return typeColVisible;
	}

	/**
	 * Sets the visibility of the type column.
	 * 
	 * @param vis
	 *            The visibility of the type column
	 */
	public final void setTypeColVisible(boolean vis) {
		typeColVisible = vis;
	}

	/**
	 * Set if the cells can be edited in place.
	 * 
	 * @param editingAllowed
	 *            Set to <code>true</code> to enable the cell editing.
	 */
	public final void setEditingAllowed(boolean editingAllowed) {
		this.editingAllowed = editingAllowed;
		cellRenderer.setEditingAllowed(editingAllowed);
		// The UI is refreshed so the renderer's new editing state shows immediately.
		table.updateUI();
	}

	/**
	 * The attribute component can ask to set listeners to the table.
	 * 
	 * @param ml
	 *            Mouse listener set to the table
	 * @param kl
	 *            Key listener set to the table
	 */
	public final void addTableListeners(MouseListener ml, KeyListener kl) {
		table.addMouseListener(ml);
		table.addKeyListener(kl);
	}

	/** Does need nothing. */
	@Override
	public final void mouseDragged(MouseEvent e) {
	}

	/** Does need nothing. */
	@Override
	public final void mouseEntered(MouseEvent e) {
	}

	/** Does need nothing. */
	@Override
	public final void mouseExited(MouseEvent e) {
	}

	/**
	 * Searches the current cursor of the mouse and determines if the
	 * appropriate cursor shape must shown on an URL.
	 * 
	 * @param e
	 *            The current mouseEvent
	 */
	@Override
	public final void mouseMoved(MouseEvent e) {
		// While editing is allowed, the cursor and clicks are left to the cell editor.
		if (editingAllowed)
			return;
		int row = table.rowAtPoint(e.getPoint());
		int col = table.columnAtPoint(e.getPoint());
		// In model mode the row is ignored, so the cursor depends on the attribute chosen in the
		// combo.
		AttributeDefinition attrDef = getAttributeDefinitionAt(row);
		boolean isValueCol = (col - getValueStartColumn()) >= 0;
		boolean isAttDefUrl = AttributeContentTypes.hasProperty(attrDef,
				"url");
		if (isValueCol && isAttDefUrl) {
			table.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			table.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/** Does need nothing. */
	@Override
	public final void mousePressed(MouseEvent e) {
	}

	/** Does need nothing. */
	@Override
	public final void mouseReleased(MouseEvent e) {
	}

	/**
	 * Mouse is clicked, modifiers are checked and button is pressed if
	 * hyperlink was found.
	 * 
	 * @param e
	 *            The current mouseEvent
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		if (editingAllowed)
			return;
		// Only clicks with the left mouse button are processed.
		if (e.getModifiers() != InputEvent.BUTTON1_MASK) {
			return;
		}
		// The attribute comes from the current table selection, not from the click point, so the
		// click is expected to have selected the cell already.
		AttributeDefinition attDef = getSelectedAttrDefinition();

		if (AttributeContentTypes.hasProperty(attDef,
				"url")) {
			editFunctionGroup.getActivateHyperlinkFunction().activate();
		}
	}

	/**
	 * Returns the index of the type column.
	 * 
	 * @return The index of the type colum
	 */
	public final int getTypeColumnIndex() {
		// The type column is found by its header text. It returns -1 when that column is hidden.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn col = table.getColumnModel().getColumn(i);
			String name = (String) col.getHeaderValue();
			if (name.equals(attrComponentModel
					.getColumnName(2))) {
				return i;
			}
		}
		return -1;
	}

}
