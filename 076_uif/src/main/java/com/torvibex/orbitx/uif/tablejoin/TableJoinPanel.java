/*
 * Builds the Swing form for joining an external table to a data set's attribute table. A top row
 * holds the model and join-definition selectors, a titled grid holds the table location, the
 * attribute pairing and the list of pending joins, and a last row holds the join and save buttons.
 * The panel holds no join logic: other code reaches each widget through the getters, attaches
 * actions and fills the combos, as TableJoinData's fill methods do. It starts with editing
 * disabled, and two listeners keep Add, View Table and the join-row Remove button in step with the
 * table-attribute list and the join table's selection.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * GUI component to join a table to the attribute table of an TorviBex data set
 * 
 */
public class TableJoinPanel extends JPanel implements ListDataListener, ListSelectionListener {

	/*
	 * Top Panel location
	 */
	private JPanel topPanel;

	/*
	 * Model panel and associated components
	 */
	private JPanel modelPanel;
	private JLabel modelLabel;
	/**
	 * TableJoinData.fillModelBox fills this with ItemHolders wrapping ModelDefinitions, labelled
	 * by model name; neither enable method touches it, so it stays usable while editing is off.
	 */
	private JComboBox<ItemHolder> modelBox;

	/*
	 * Joins panel and associated components
	 */
	private JPanel joinPanel;
	private JLabel joinsLabel;
	/**
	 * Filled by TableJoinData.fillJoinBox with one ItemHolder per JoinDefinition, labelled by its
	 * target attribute set name; setJoinDefinitionEnabled reads its item count to decide whether
	 * removeJoinDefButton is usable.
	 */
	private JComboBox<ItemHolder> joinCombo;
	private JButton newJoinDefButton;
	private JButton removeJoinDefButton;

	/*
	 * Table location panel and associated components
	 */
	private JPanel tableLocationPanel;
	private JLabel tableLocationLabel;
	/**
	 * Its raw text is returned by getExternalTableFilename; the panel itself never opens or checks
	 * the table named here.
	 */
	private JTextField externalTableFilenameTextField;
	private JPanel openButtonsPanel;
	private JButton openTableButton;
	private JButton openDatabaseTableButton;

        //Button to display the table
        private JLabel tableNameLabel;
        private JTextField userTableNameTextField;
        private JButton viewTableButton;

	/*
	 * Add panel associated components
	 */
	private JLabel attributeLabel; // dataset attribute label
	/**
	 * Entries built by TableJoinData.fillAttributeBox wrap a two-element Object array, the
	 * attribute set first and the attribute second, so handlers must cast the holder's object to
	 * Object[] rather than to AttributeDefinition.
	 */
	private JComboBox<ItemHolder> attributeBox;

	/**
	 * Carries the empty text set below and takes the third cell of the attribute row, so the table
	 * attribute label starts the next row of the three-column grid.
	 */
	private JLabel spacerLabel;

	private JLabel tableAttributeLabel; // table attribute label
	/**
	 * Its list model is the only one this panel listens to; adding or removing its items toggles
	 * addJoinButton and viewTableButton through updateJoinButtons.
	 */
	private JComboBox<ItemHolder> tableAttributeBox;
	private JButton addJoinButton;

	/*
	 * Current join panel components
	 */
	private JLabel joinsListLabel;
	/**
	 * Has no join model of its own here; TableJoinData.setupJoinTableModel installs a
	 * TableJoinTableModel, and the selection listener added at the end of the constructor drives
	 * removeJoinButton.
	 */
	private JTable joinTable;
	private JScrollPane joinTableScrollPane;
	private JButton removeJoinButton;

	/*
	 * Join button panel components
	 */
	private JPanel joinButtonsPanel;
	private JButton joinTableButton;
	private JButton saveButton;

	/**
	 * Initialize and layout the components default panel
	 */
	public TableJoinPanel() {
		/*
		 * Creates the components.
		 */
		// Top Panel location
		topPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
		
		// Selection panel
		modelPanel = OrbitComponents.createPanel();
		modelLabel = OrbitComponents.createLabel();
		modelBox = OrbitComponents.createComboBox(new ItemHolder[0]);
		
		joinPanel = OrbitComponents.createPanel();
		joinsLabel = OrbitComponents.createLabel();
		joinCombo = OrbitComponents.createComboBox(new ItemHolder[0]);
		newJoinDefButton = OrbitComponents.createButton();
		removeJoinDefButton = OrbitComponents.createButton();

		// Three cells per row: the components below are added in groups of three, so inserting or
		// dropping one shifts every later widget into a different row and column.
		tableLocationPanel = OrbitComponents.createPanel(new TableLayout(3,
				new Insets(0, 0, 0, 0), 2, 2));

		tableLocationLabel = OrbitComponents.createLabel();
		externalTableFilenameTextField = OrbitComponents.createTextField();
                openButtonsPanel = OrbitComponents.createPanel();

		openTableButton = OrbitComponents.createButton();
		openDatabaseTableButton = OrbitComponents.createButton();

                tableNameLabel = OrbitComponents.createLabel();
                userTableNameTextField = OrbitComponents.createTextField();
                viewTableButton = OrbitComponents.createButton();

		attributeLabel = OrbitComponents.createLabel();
		attributeBox = OrbitComponents.createComboBox(new ItemHolder[0]);

		spacerLabel = OrbitComponents.createLabel();

		tableAttributeLabel = OrbitComponents.createLabel();
		tableAttributeBox = OrbitComponents.createComboBox(new ItemHolder[0]);

		addJoinButton = OrbitComponents.createButton();

		joinsListLabel = OrbitComponents.createLabel();
		joinTable = OrbitComponents.createTable();
                joinTableScrollPane = OrbitComponents.createScrollPane(joinTable);
		removeJoinButton = OrbitComponents.createButton();

                joinButtonsPanel = OrbitComponents.createPanel();
		joinTableButton = OrbitComponents.createButton();
		saveButton = OrbitComponents.createButton();

		// Add, Remove and View Table depend on table columns or a selected join row, and neither
		// exists yet; the listeners switch them on later.
		addJoinButton.setEnabled(false);
		removeJoinButton.setEnabled(false);
                viewTableButton.setEnabled(false);

		/*
		 * Sets the labels.
		 */
		tableLocationLabel.setText(Settings.getLanguage(
				"tablejoin.joinwith.tablelocation.label", "Table Location :") + " ");

                // The same preferred width of 220 on the text fields, combos and scroll pane keeps
                // the middle column of the grid aligned.
                Components.setPreferredWidth(externalTableFilenameTextField, 220);

		tableNameLabel.setText(Settings.getLanguage(
				"tablejoin.joinwith.tablename.label","Table Name :") + " ");
                Components.setPreferredWidth(userTableNameTextField, 220);

		attributeLabel.setText(Settings.getLanguage("tablejoin.attribute.label",
				"Dataset Attr. :") + " ");
                Components.setPreferredWidth(attributeBox, 220);

		spacerLabel.setText("");

		tableAttributeLabel.setText(Settings.getLanguage(
				"tablejoin.joinwith.attribute.label", "Table Attr. :") + " ");
		// Holds the combo at a height of 21 while its width may range from 200 to 500, so long
		// entries such as a column name followed by its type description cannot widen it past 500.
		tableAttributeBox.setMinimumSize(new Dimension(200, 21));
		tableAttributeBox.setMaximumSize(new Dimension(500, 21));
                Components.setPreferredWidth(tableAttributeBox, 220);

		addJoinButton.setText(Settings.getLanguage(
				"tablejoin.joinwith.joins.add.name", "Add"));

		joinsListLabel.setText(Settings.getLanguage("tablejoin.joinwith.joins.label",
				"Joins :"));
		joinsListLabel.setToolTipText("");

		removeJoinButton.setText("");
		removeJoinButton.setText(Settings.getLanguage(
				"tablejoin.joinwith.joins.remove.name", "Remove"));
                Components.setPreferredWidth(joinTableScrollPane, 220);
                Components.setPreferredHeight(joinTableScrollPane, 70);

		/*
		 * Adds the components to the tableLocationPanel using a table layout.
		 */
		tableLocationPanel.add(tableLocationLabel);
		tableLocationPanel.add(externalTableFilenameTextField);
		tableLocationPanel.add(openButtonsPanel);

                tableLocationPanel.add(tableNameLabel);
                tableLocationPanel.add(userTableNameTextField);
                tableLocationPanel.add(viewTableButton);

		tableLocationPanel.add(attributeLabel);
		tableLocationPanel.add(attributeBox);

		tableLocationPanel.add(spacerLabel);

		tableLocationPanel.add(tableAttributeLabel);
		tableLocationPanel.add(tableAttributeBox);

		tableLocationPanel.add(addJoinButton);

		tableLocationPanel.add(joinsListLabel);
                tableLocationPanel.add(joinTableScrollPane);

		tableLocationPanel.add(removeJoinButton);

		/*
		 * Sets the buttons.
		 */
		openTableButton.setText(Settings.getLanguage(
				"tablejoin.joinwith.tablelocation.open.name", "Open Table ..."));
		openDatabaseTableButton.setText(Settings.getLanguage(
				"tablejoin.joinwith.tablelocation.opendb.name", "Open Database ..."));
                viewTableButton.setText(Settings.getLanguage(
				"tablejoin.joinwith.tablelocation.view.name", "View Table ..."));

		/*
		 * Adds those buttons in 'openButtonsPanel'
		 */

                openButtonsPanel.setLayout(new TableLayout(2, new Insets(0, 0, 0, 0), 0, 0));
		// This two-column sub-panel lets both open buttons share the third cell of the first grid
		// row.
		openButtonsPanel.add(openTableButton);
		openButtonsPanel.add(openDatabaseTableButton);

                joinsLabel.setText( Settings.getLanguage("tablejoin.joins.label", "Joins :") + " ");
                newJoinDefButton.setText( Settings.getLanguage("tablejoin.add.name", "New") );
                removeJoinDefButton.setText( Settings.getLanguage("tablejoin.remove.name", "Remove") );

                // Four cells in one row: the join label, the join-definition combo and its New and
                // Remove buttons.
                joinPanel.setLayout(new TableLayout(4, new Insets(0,0,0,0), 3, 0));
                joinPanel.add(joinsLabel);
                joinPanel.add(joinCombo);
                joinPanel.add(newJoinDefButton);
                joinPanel.add(removeJoinDefButton);

                modelLabel.setText(Settings.getLanguage("tablejoin.model.label", "Model"));
                modelPanel.setLayout(new TableLayout(2, new Insets(0,0,0,0), 3, 0));
                modelPanel.add(modelLabel);
                modelPanel.add(modelBox);

                // Puts the model pair to the left of the join pair in one row.
                topPanel.setLayout(new TableLayout(2, new Insets(0,0,0,0), 10, 0));
                topPanel.add(modelPanel);
                topPanel.add(joinPanel);

		// join buttons

		joinTableButton.setText(Settings.getLanguage("tablejoin.join.name",
				"Join Attribute Table"));
		saveButton.setText(Settings.getLanguage("tablejoin.save.name",
				"Save Join Definition"));

		joinButtonsPanel.add(joinTableButton);
		joinButtonsPanel.add(saveButton);


		/*
		 * Adds the sub-panels and buttons to the main panel using a vertical
		 * layout.
		 */
		this.setLayout(new VerticalLayout(2, 0.5f));
                // Stacks the three sections top to bottom: the selectors, the titled grid, then
                // the join and save buttons.
                this.add(topPanel);
                this.add(tableLocationPanel);
		this.add(joinButtonsPanel);

		tableLocationPanel.setBorder(OrbitBorders.createTitledBorder(Settings
				.getLanguage("tablejoin.joinwith.label", "Join With : ")));

		// Leaves every input and button except the two top selectors disabled; callers turn the
		// form on with setEditingEnabled or setJoinDefinitionEnabled.
		setEditingEnabled(false);

		setVisible(true);
		repaint();

		// The data listener is tied to the combo's present list model, so its items must be
		// changed in place, as removeAllItems and addItem do, not by installing a new model.
		// JTable keeps its selection model when setupJoinTableModel swaps the table model, so the
		// selection listener survives that.
		tableAttributeBox.getModel().addListDataListener(this);
		joinTable.getSelectionModel().addListSelectionListener(this);

	}

	/**
	 * Turns every editing control on or off together, the New join-definition button included,
	 * while modelBox and joinCombo are left alone. Later events can still re-enable Add, View
	 * Table or Remove through the listeners.
	 */
	final void setEditingEnabled(boolean enabled) {

		newJoinDefButton.setEnabled(enabled);
		removeJoinDefButton.setEnabled(enabled);
		externalTableFilenameTextField.setEnabled(enabled);
		openTableButton.setEnabled(enabled);
		openDatabaseTableButton.setEnabled(enabled);
                userTableNameTextField.setEnabled(enabled);
                viewTableButton.setEnabled(enabled);
		attributeBox.setEnabled(enabled);
		tableAttributeBox.setEnabled(enabled);
		addJoinButton.setEnabled(enabled);
		removeJoinButton.setEnabled(enabled);
		joinTableButton.setEnabled(enabled);
		saveButton.setEnabled(enabled);

	}

	/**
	 * Ties Add and View Table to whether any table columns are listed. In
	 * TableJoinData.fillTableAttributeBox, removeAllItems leaves the count at 0, so both turn off;
	 * each following addItem fires intervalAdded with a count of at least 1, so both turn on
	 * again.
	 */
	private void updateJoinButtons() {
		if (tableAttributeBox.getItemCount() == 0) {
			addJoinButton.setEnabled(false);
                        viewTableButton.setEnabled(false);
		} else {
			addJoinButton.setEnabled(true);
                        viewTableButton.setEnabled(true);
		}
	}

	/*
	 * ListSelectionListener
	 */
	public void valueChanged(ListSelectionEvent selectionEvent) {
		// getSelectedRow gives -1 when no row is selected, so Remove is usable only while a join
		// row is picked. This only toggles the button: TableJoinData.removeCurrentJoin uses the
		// row passed to its setSelectedRow, not this selection.
		if (joinTable.getSelectedRow() != -1) {
			removeJoinButton.setEnabled(true);
		} else {
			removeJoinButton.setEnabled(false);
		}
	}

	/*
	 * ListDataListener
	 */
	public void contentsChanged(ListDataEvent listDataEvent) {
		// Picking an item in the combo is reported here without changing the item count, so there
		// is nothing to update.
		return;
	}

	public void intervalAdded(ListDataEvent listDataEvent) {
		// Checks the source so that only the table-attribute list drives the buttons.
		if (listDataEvent.getSource() == tableAttributeBox.getModel()) {
			updateJoinButtons();
		}
	}

	public void intervalRemoved(ListDataEvent listDataEvent) {
		if (listDataEvent.getSource() == tableAttributeBox.getModel()) {
			updateJoinButtons();
		}
	}

	/*
	 * Components getter
	 */
	public JComboBox<ItemHolder> getModelBox() {
		return modelBox;
	}

	public JComboBox<ItemHolder> getJoinCombo() {
		return joinCombo;
	}

	public JButton getNewJoinDefButton() {
		return newJoinDefButton;
	}

	public JButton getRemoveJoinDefButton() {
		return removeJoinDefButton;
	}

	public JButton getAddJoinButton() {
		return addJoinButton;
	}

	public JButton getRemoveJoinButton() {
		return removeJoinButton;
	}

	public JTextField getExternalTableFilenameTextField() {
		return externalTableFilenameTextField;
	}

        public JTextField getUserTableNameTextField() {
		return userTableNameTextField;
	}

	public JComboBox<ItemHolder> getTableAttributeBox() {
		return tableAttributeBox;
	}

	public JComboBox<ItemHolder> getAttributeBox() {
		return attributeBox;
	}

	public JButton getOpenTableButton() {
		return openTableButton;
	}

	public JButton getOpenDatabaseTableButton() {
		return openDatabaseTableButton;
	}

        public JButton getViewTableButton() {
		return viewTableButton;
	}

	public JTable getJoinTable() {
		return joinTable;
	}

	public JButton getJoinTableButton() {
		return joinTableButton;
	}

	public JButton getSaveButton() {
		return saveButton;
	}

	/**
	 * Returns the field text as typed, possibly empty; nothing here trims or checks it.
	 */
	public String getExternalTableFilename() {
		return externalTableFilenameTextField.getText();

	}

        public String getUserTableName() {
		return userTableNameTextField.getText();
	}

	/**
	 * Unlike setEditingEnabled, this leaves the New button alone and sets removeJoinDefButton from
	 * joinCombo's content instead of the flag: with at least one join definition listed it is
	 * enabled even when enable is false.
	 */
	public void setJoinDefinitionEnabled(boolean enable) {

                if ( joinCombo.getItemCount() > 0)
                        removeJoinDefButton.setEnabled(true );
                else
                        removeJoinDefButton.setEnabled(false );

		addJoinButton.setEnabled(enable);
		removeJoinButton.setEnabled(enable);
		externalTableFilenameTextField.setEnabled(enable);
                userTableNameTextField.setEnabled(enable);
		openTableButton.setEnabled(enable);
		openDatabaseTableButton.setEnabled(enable);
                viewTableButton.setEnabled(enable);
		attributeBox.setEnabled(enable);
		tableAttributeBox.setEnabled(enable);

                // Only the scroll pane's own flag changes; the join table inside it is not
                // disabled by this.
                joinTableScrollPane.setEnabled(enable);
		joinTableButton.setEnabled(enable);
		saveButton.setEnabled(enable);
	}

}
