/*
 * Provides a wizard step that lists the workspace's themes in a sortable table and lets the user
 * add them to or remove them from the workspace by clicking column 0. A right-click menu adds
 * edit, export, duplicate, delete, archive, unarchive and point-cloud conversion actions.
 * loadThemes reads every theme from the OVF manager and keeps those whose data set file exists. It
 * opens each one on a separate short-lived Orbit client to collect metadata into ThemeRow objects,
 * then fillTable copies the rows that pass the archived and search filters into the table model.
 * Before indexing the underlying table model, selected view rows are mapped through the sorted
 * model's getUnsortedRowIndex. The ignoreEvents flag decides whether data set open and close
 * notifications trigger a reload.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.client.ThemesManagerWizard;
import com.torvibex.app.ext.inventory_suite.model.ThemeRow;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.app.ext.mapping.license_restrictions.StandardDataLicenseTypeRestrictions;
import com.torvibex.detection.util.point_cloud.ConvertPointCloudToObject;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeStatistics;
import com.torvibex.orbit.core.object.spatial.SpatialObjectUtil;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_DataSetListener;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.operation.GetAttributeStatisticsOperation;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Implements its listener interfaces itself, so actionPerformed and the mouse and key handlers
 * dispatch by comparing the event source with its own component fields.
 */
public final class ThemesManagerStep implements I_DataSetListener,
		SortedTableModel.SortListener, I_WizardStep2, ActionListener,
		KeyListener, MouseListener {

	private ThemesManagerWizard wizard;
	private JPanel mainPanel;
	private JPanel contentPanel;
	private JTextField searchField;
	private ThemesManagerTableModel tableModel;
	private SortedTableModel sortedTableModel;
	private ThemesManagerCellRenderer cellRenderer;
	private JTable table;
	private JMenuItem addMenuItem;
	private JMenuItem removeMenuItem;
	private JMenuItem editMenuItem;
	private JMenuItem exportMenuItem;
	private JMenuItem duplicateMenuItem;
	private JMenuItem deleteMenuItem;
	private JMenuItem archiveMenuItem;
	private JMenuItem unarchiveMenuItem;
	private JMenuItem convertMenuItem;
	private JPopupMenu popupMenu;
	private JCheckBox archivedCheckBox;
	private JButton refreshButton;
	/**
	 * Every theme found by the last loadThemes, before filtering; the table model holds only the
	 * subset fillTable lets through. Stays null until a load gets far enough to assign it.
	 */
	private ArrayList<ThemeRow> themeRows;
	/**
	 * Defaults to false. openedDataSet and closedDataSet reload the themes only while this is
	 * true, so false suppresses reloads; setIgnore, the first-column click and the delete action
	 * change it.
	 */
	private boolean ignoreEvents;

	public ThemesManagerStep(ThemesManagerWizard wizard) {
		this.wizard = wizard;
		this.mainPanel = WizardStyle.getPanel();
		WizardStyle
				.stepTitle(
						this.mainPanel,
						Settings.getLanguage(
								"inventory_suite.themes.manager.wizard.step.steptitle",
								"Configuration"));
		WizardStyle
				.text(this.mainPanel,
						Settings.getLanguage(
								"inventory_suite.themes.manager.wizard.step.text",
								"Change the configuration of the workspace. You can add or remove themes from the current workspace."),
						10);
		// contentPanel is never added to mainPanel here; activatedStep hands it to the wizard's
		// setExtendedHelp instead.
		this.contentPanel = OrbitComponents.createPanel(new BorderLayout());
		this.contentPanel.setOpaque(false);
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10,
				10));
		this.archivedCheckBox = OrbitComponents
				.createCheckBox(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.checkbox.archived",
								"Archived Themes"));
		this.archivedCheckBox.addActionListener(this);
		this.refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
		this.refreshButton
				.setToolTipText(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.button.refresh.tooltip",
								"Refresh the Themes"));
		this.searchField = OrbitComponents.createSearchTextFieldBig();
		this.searchField.addKeyListener(this);
		Components.setPreferredWidth(this.searchField, 200);
		JPanel searchPanel = OrbitComponents.createPanel(new FlowLayout(
				FlowLayout.CENTER, 0, 0));
		searchPanel.add(this.searchField);
		JPanel p2 = OrbitComponents
				.createPanel(new HorizontalLayout());
		p2.add(this.archivedCheckBox, HorizontalLayout.place(0));
		p2.add(this.refreshButton, HorizontalLayout.place(10));
		JPanel headerPanel = OrbitComponents.createPanel(new BorderLayout());
		headerPanel.add(searchPanel, BorderLayout.CENTER);
		headerPanel.add(p2, BorderLayout.EAST);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		// The table shows the sorted wrapper, so JTable row indices are view indices; code that
		// reads the underlying tableModel converts them with getUnsortedRowIndex first.
		this.tableModel = new ThemesManagerTableModel();
		this.sortedTableModel = new SortedTableModel(this.tableModel);
		this.table = OrbitComponents.createTable();
		this.table.setModel(this.sortedTableModel);
		this.sortedTableModel.setTable(this.table);
		this.sortedTableModel.addSortListener(this);
		this.table.getTableHeader().setReorderingAllowed(false);
		this.table.setAutoCreateRowSorter(false);
		this.table.setRowHeight(18);
		this.table.addMouseListener(this);
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.setCellSelectionEnabled(true);
		this.cellRenderer = new ThemesManagerCellRenderer(this.sortedTableModel);
		this.table.setDefaultRenderer(Object.class, this.cellRenderer);
		this.addMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.add_to",
								"Add to Workspace"));
		this.addMenuItem.addActionListener(this);
		this.removeMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.remove_from",
								"Remove from Workspace"));
		this.removeMenuItem.addActionListener(this);
		this.editMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.edit_theme",
								"Edit Theme"));
		this.editMenuItem.addActionListener(this);
		this.exportMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.export_theme",
								"Export Theme"));
		this.exportMenuItem.addActionListener(this);
		this.duplicateMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.create_theme",
								"Duplicate structure to Create New Theme"));
		this.duplicateMenuItem.addActionListener(this);
		this.deleteMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.delete_theme",
								"Delete Theme"));
		this.deleteMenuItem.addActionListener(this);
		this.archiveMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.archive_theme",
								"Archive Theme"));
		this.archiveMenuItem.addActionListener(this);
		this.unarchiveMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.unarchive_theme",
								"Unarchive Theme"));
		this.unarchiveMenuItem.addActionListener(this);
		this.convertMenuItem = OrbitComponents
				.createMenuItem(Settings
						.getLanguage(
								"inventory_suite.themes.manager.wizard.step.convert_to_objects",
								"Convert Point Cloud to Objects"));
		this.convertMenuItem.addActionListener(this);
		this.popupMenu = OrbitComponents.createPopupMenu();
		this.popupMenu.add(this.addMenuItem);
		this.popupMenu.add(this.removeMenuItem);
		this.popupMenu.add(this.editMenuItem);
		this.popupMenu.add(this.exportMenuItem);
		this.popupMenu.add(this.duplicateMenuItem);
		this.popupMenu.add(this.deleteMenuItem);
		this.popupMenu.add(this.archiveMenuItem);
		this.popupMenu.add(this.unarchiveMenuItem);
		// The conversion item is put in the menu only when ConvertPointCloudToObject reports
		// listeners; updateMenuState still enables or disables it either way.
		if (ConvertPointCloudToObject.hasListeners()) {
			this.popupMenu.add(this.convertMenuItem);
		}
		this.contentPanel.add(headerPanel, BorderLayout.NORTH);
		this.contentPanel.add(OrbitComponents.createScrollPane(this.table), BorderLayout.CENTER);
		// Registers for data set events on the wizard's shared Orbit client; these drive reloads
		// through openedDataSet and closedDataSet, gated by ignoreEvents.
		this.wizard.getInventorySuiteClient().getOrbitClient()
				.addDataSetListener(this);
	}

	@Override
	public String getUserName() {
		return Settings.getLanguage(
				"inventory_suite.themes.manager.wizard.step.username",
				"Configure");
	}

	@Override
	public String getDescription() {
		return Settings
				.getLanguage(
						"inventory_suite.themes.manager.wizard.step.description",
						"Change the configuration of the workspace");
	}

	@Override
	public JComponent getComponent() {
		return this.mainPanel;
	}

	@Override
	public JComponent getHelpComponent() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isCompleted() {
		return true;
	}

	/**
	 * Returns 0 for a null data set or when the count throws, so one unreadable data set does not
	 * stop the theme list from loading.
	 */
	private static long getObjectCount(I_DataSet dataSet) {
		if (dataSet == null) {
			return 0;
		}
		try {
			return dataSet.getObjectCount();
		} catch (Exception x) {
			return 0;
		}
	}

	/**
	 * Empty string for a null data set, a missing description or any exception; otherwise whatever
	 * getCRS returns, passed through unchanged.
	 */
	private static String getCrs(I_DataSet dataSet) {
		if (dataSet == null) {
			return "";
		}
		try {
			DataSetDescription description = dataSet.getDataSetDescription();
			if (description == null) {
				return "";
			}
			return description.getCRS();
		} catch (Exception x) {
			return "";
		}
	}

	/**
	 * Yields an empty string for a null data set, a missing description, null tags or any
	 * exception, so the row never gets a null tag string.
	 */
	private static String getTags(I_DataSet dataSet) {
		if (dataSet == null) {
			return "";
		}
		try {
			DataSetDescription description = dataSet.getDataSetDescription();
			if (description == null) {
				return "";
			}
			String result = description.getTags();
			if (result != null) {
				return result;
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Describes the spatial object type of the model with id MODEL_ID through SpatialObjectUtil;
	 * empty string if that model definition is missing or reading it fails.
	 */
	private static String getSpatialTypeName(I_DataSet dataSet) {
		if (dataSet == null) {
			return "";
		}
		try {
			ModelDefinition definition = dataSet
					.getModelDefinition(InventorySuiteClient.MODEL_ID);
			if (definition == null) {
				return "";
			}
			int stype = definition.getSpatialObjectType();
			return SpatialObjectUtil.describeType(stype);
		} catch (Exception x) {
			return "";
		}
	}

	/**
	 * Finds the latest modification time by running an attribute statistics operation over the
	 * MODEL_ID model for the AIM_LAST_MOD_DATE_TIME attribute and taking its maximum. There is no
	 * null check here: a null data set or model ends in the catch and yields an empty string, as
	 * does a null maximum.
	 */
	private static String getLastModifiedText(I_DataSet dataSet) {
		try {
			Model model = dataSet.getModel(InventorySuiteClient.MODEL_ID);
			ModelDefinition definition = dataSet
					.getModelDefinition(model.getId());
			String asdName = InventorySuiteClient
					.getAttributeSetDefinitionName(definition);
			GetAttributeStatisticsOperation operation = new GetAttributeStatisticsOperation(
					dataSet.getDataSetName(), model.getId(), asdName,
					RequiredAttributes.AIM_LAST_MOD_DATE_TIME);
			AttributeStatistics result = operation.run(
					dataSet, definition, new SingleModelIterator(model));
			Object value = result.getMaximum();
			if (value == null) {
				return "";
			}
			return value.toString();
		} catch (Exception x) {
			return "";
		}
	}

	/**
	 * Turns any failure to open into null so loadThemes can skip that data set and carry on with
	 * the rest.
	 */
	private static I_DataSet openDataSetOrNull(
			I_OrbitClient client, String datasetName) {
		try {
			return client.openDataSet(datasetName);
		} catch (Exception x) {
			return null;
		}
	}

	/**
	 * Rebuilds the visible rows from the cached themeRows without opening any data set, which is
	 * why the checkbox and search field use it instead of loadThemes. Selection is cleared first
	 * because the old selected indices would point at different rows afterwards.
	 */
	private void fillTable() {
		try {
			this.table.clearSelection();
			this.tableModel.clearTable();
			this.tableModel.fireTableDataChanged();
			this.sortedTableModel
					.fireTableDataChanged();
			// Disabled during the rebuild and re-enabled in the finally block even when the loop
			// throws.
			this.table.setEnabled(false);
			for (int i = 0; i < this.themeRows.size(); i++) {
				ThemeRow cl = themeRows.get(i);
				boolean archived = wizard.getInventorySuiteClient()
						.getOVFManager().isArchivedTheme(cl.getDataSetName());
				// The archived filter is exclusive: with the checkbox ticked only archived themes
				// are shown, with it clear only non-archived ones. For example an archived theme
				// with the box clear matches the first clause and is skipped.
				if ((!this.archivedCheckBox.isSelected() && archived)
						|| (this.archivedCheckBox.isSelected() && !archived)) {
					continue;
				}
				// The search text is read on each call, so typing changes nothing until fillTable
				// runs again; rows are kept only when ThemeRow.search accepts that text.
				if (!cl.search(this.searchField.getText())) {
					continue;
				}
				this.tableModel.addThemeRow(cl);
			}
			this.tableModel.fireTableDataChanged();
			this.sortedTableModel
					.fireTableDataChanged();
			this.table.repaint();
		} catch (Exception x) {
			Message.printError("ThemesManagerStep", x,
					"Error while fill table");
		} finally {
			this.table.setEnabled(true);
		}
	}

	/**
	 * Rebuilds themeRows from scratch and then refreshes the table. Each theme's data set is
	 * opened on a separate client from OrbitClientFactory just long enough to read its metadata,
	 * while availability comes from the wizard's shared client. Any exception is logged and
	 * fillTable still runs, showing the rows collected so far, or the previous list if the failure
	 * came before themeRows was replaced.
	 */
	private void loadThemes() {
		final ThemesManagerStep self = this;
		try {
			I_OrbitClient client = OrbitClientFactory
					.create();
			client.open();

			DataObject outputs = self.wizard.getInventorySuiteClient()
					.getOVFManager().getAllThemes();
			ArrayList<DataObjectMap> themes = new ArrayList<DataObjectMap>();
			for (int i = 0; i < outputs.size(); i++) {
				themes.add(outputs.getDataObjectMap(i));
			}

			self.themeRows = new ArrayList<ThemeRow>();
			ArrayList<String> datasetNames = new ArrayList<String>();
			for (int i = 0; i < themes.size(); i++) {
				DataObjectMap theme = themes.get(i);
				String theDatasetName = self.wizard.getInventorySuiteClient()
						.getParameterDataSet(theme);
				// Themes without a parameter data set name, or whose name is not an existing file
				// path, are left out entirely.
				if (theDatasetName == null) {
					continue;
				}
				File file = new File(theDatasetName);
				if (!file.exists()) {
					continue;
				}
				datasetNames.add(theDatasetName);
			}
			String[] sortedDatasetNames = datasetNames
					.toArray(new String[0]);
			// Sorting makes the load order, and so the table's initial unsorted order, follow
			// natural String order of the paths, which is case-sensitive with uppercase before
			// lowercase.
			Arrays.sort(sortedDatasetNames);
			for (int i = 0; i < sortedDatasetNames.length; i++) {
				String datasetName = sortedDatasetNames[i];
				I_DataSet dataSet = openDataSetOrNull(client, datasetName);
				if (dataSet == null) {
					continue;
				}
				String theme = self.wizard.getInventorySuiteClient()
						.getTheme(datasetName);
				// Available is "1" when the wizard's shared client finds this data set, otherwise
				// "0"; these string flags are what column 0 holds and what toggledAvailability
				// flips.
				I_DataSet theDataSet = self.wizard.getInventorySuiteClient()
						.getOrbitClient().findDataSet(datasetName);
				String available = "0";
				if (theDataSet != null) {
					available = "1";
				}
				String userName = theme;
				if (dataSet != null) {
					userName = dataSet.getUserName();
				}
				String spatialType = "";
				// Box data sets get the literal type BOX instead of a described spatial type.
				if (ResourceUtils.isBoxDataSet(dataSet)) {
					spatialType = "BOX";
				} else {
					spatialType = getSpatialTypeName(dataSet);
				}
				long objectCount = getObjectCount(dataSet);
				String lastModified = getLastModifiedText(dataSet);
				String crs = getCrs(dataSet);
				String tags = getTags(dataSet);
				ThemeRow themeRow = new ThemeRow(datasetName,
						available, userName, spatialType, objectCount,
						lastModified, crs, tags);
				self.themeRows.add(themeRow);
				// Each data set is closed on the temporary client right after its row is built, so
				// in the normal path only one is open at a time.
				client.closeDataSet(datasetName);
			}
			client.close();
		} catch (Exception x) {
			Message.printError("ThemesManagerStep", x,
					"Error while get themes");
		}
		fillTable();
	}

	/**
	 * Sets the flag directly; true lets open and close notifications reload the themes, false
	 * suppresses them.
	 */
	public void setIgnore(boolean state) {
		this.ignoreEvents = state;
	}

	private String dataSetNameAt(int row) {
		return this.tableModel.getDataSetName(row);
	}

	/**
	 * Returns the opposite of the row's availability flag: "0" becomes "1", and any other value,
	 * including "1", becomes "0". The index must already be an unsorted model row.
	 */
	private String toggledAvailability(int row) {
		String result = this.tableModel.getAvailable(row);
		if (result.equals("0")) {
			result = "1";
		} else {
			result = "0";
		}
		return result;
	}

	/**
	 * Applies one availability flag to one data set and reports success. "1" opens it through the
	 * inventory client, but only if the license restriction check accepts the file name and the
	 * open returns non-null. Any other value closes it on the shared Orbit client and counts as
	 * success. Exceptions are logged and give false.
	 */
	private boolean applyAvailability(String available, String datasetName) {
		try {
			if (available.equals("1")) {
				Message.print("ThemesManagerStep",
						"Add dataset with name " + datasetName);
				if (StandardDataLicenseTypeRestrictions.checkFileName(datasetName)) {
					I_DataSet dataSet = this.wizard.getInventorySuiteClient()
							.openDataSet(datasetName);
					if (dataSet != null) {
						return true;
					}
				}
			} else {
				Message.print("ThemesManagerStep",
						"Remove dataset with name " + datasetName);
				this.wizard.getInventorySuiteClient().getOrbitClient()
						.closeDataSet(datasetName);
				return true;
			}
		} catch (Exception x) {
			Message.printError("ThemesManagerStep", x,
					"Error while save workspace");
		}
		return false;
	}

	/**
	 * Each activation reloads the whole theme list, so changes made while the step was inactive
	 * appear.
	 */
	@Override
	public void activatedStep() {
		this.wizard.setExtendedHelp(this.contentPanel);
		loadThemes();
	}

	@Override
	public boolean canProceed() {
		return true;
	}

	@Override
	public void processEvent(String event, Object context) {
	}

	/**
	 * A left click in column 0 toggles that row's workspace membership at once. Example: a row
	 * showing "0" yields "1", the data set is opened, and on success both the cell value and the
	 * row's availability become "1". The data set list and ignoreEvents are suppressed around the
	 * call so the open or close does not trigger a full reload during the click.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event)) {
			showPopup(event.getComponent(), event.getX(), event.getY());
			return;
		}
		if (SwingUtilities.isLeftMouseButton(event)
				&& this.table == event.getSource()) {
			int column = this.table.columnAtPoint(event.getPoint());
			if (column == 0) {
				final int row = this.table.rowAtPoint(event.getPoint());
				final int realRow = this.sortedTableModel
						.getUnsortedRowIndex(row);
				String available = toggledAvailability(realRow);
				final String datasetName = dataSetNameAt(realRow);
				final String theAvailable = available;
				final ThemesManagerStep self = this;
				self.wizard.getInventorySuiteClient().setIgnoreDataSetList(true);
				// Clearing the flag makes openedDataSet and closedDataSet return early during the
				// change; afterwards it is set to true rather than restored, so reloads on data
				// set events are enabled from then on.
				self.ignoreEvents = false;
				boolean done = self.applyAvailability(theAvailable,
						datasetName);
				// The row is updated only when applyAvailability succeeded; a failed toggle leaves
				// it as it was.
				if (done) {
					self.tableModel.setValueAt(theAvailable, realRow, 0);
					self.tableModel.setAvailable(realRow, theAvailable);
					self.table.repaint();
				}
				self.wizard.getInventorySuiteClient().setIgnoreDataSetList(
						false);
				self.ignoreEvents = true;
				return;
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Right clicks show the popup from mousePressed, mouseReleased and mouseClicked alike, so one
	 * click can call showPopup more than once; each call recomputes the menu state first.
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event)) {
			showPopup(event.getComponent(), event.getX(), event.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (SwingUtilities.isRightMouseButton(event)) {
			showPopup(event.getComponent(), event.getX(), event.getY());
		}
	}

	@Override
	public void changedDataSet(I_DataSet dataSet) {
	}

	/**
	 * Reloads only while ignoreEvents is true; the click toggle and the delete action clear the
	 * flag so their own closes do not reload mid-operation.
	 */
	@Override
	public void closedDataSet(String datasetName) {
		if (!this.ignoreEvents) {
			return;
		}
		loadThemes();
	}

	@Override
	public void closingDataSet(I_DataSet dataSet) {
	}

	@Override
	public void copiedDataSet(I_DataSet oldDataSet, I_DataSet newDataSet) {
	}

	@Override
	public void openedDataSet(I_DataSet dataSet) {
		if (!this.ignoreEvents) {
			return;
		}
		loadThemes();
	}

	/**
	 * Enables items from the current selection: add if any selected row shows "0", remove if any
	 * shows "1"; edit and export need exactly one selected row showing "1"; duplicate and convert
	 * need exactly one row in any state; delete, archive and unarchive need only a non-empty
	 * selection. Example: two rows showing "0" and "1" enable add and remove but not edit, export,
	 * duplicate or convert.
	 */
	private void updateMenuState() {
		if (this.table.getSelectedRowCount() == 0) {
			this.addMenuItem.setEnabled(false);
			this.removeMenuItem.setEnabled(false);
			this.editMenuItem.setEnabled(false);
			this.exportMenuItem.setEnabled(false);
			this.duplicateMenuItem.setEnabled(false);
			this.deleteMenuItem.setEnabled(false);
			this.archiveMenuItem.setEnabled(false);
			this.unarchiveMenuItem.setEnabled(false);
			this.convertMenuItem.setEnabled(false);
		} else {
			boolean isAdd = false;
			boolean isRemove = false;
			boolean isEdit = false;
			boolean isExport = false;
			boolean isDup = false;
			boolean isConv = false;
			int[] rows = this.table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				// Read through the JTable with a view row, so no index conversion is needed here;
				// the value is the "0" or "1" string from column 0.
				String available = (String) this.table.getValueAt(row, 0);
				if (available.equals("0")) {
					isAdd = true;
				} else {
					isRemove = true;
					isEdit = true;
					isExport = true;
				}
			}
			if (rows.length != 1) {
				isEdit = false;
				isExport = false;
			}
			if (rows.length == 1) {
				isDup = true;
				isConv = true;
			}
			this.addMenuItem.setEnabled(isAdd);
			this.removeMenuItem.setEnabled(isRemove);
			this.editMenuItem.setEnabled(isEdit);
			this.exportMenuItem.setEnabled(isExport);
			this.duplicateMenuItem.setEnabled(isDup);
			this.deleteMenuItem.setEnabled(true);
			this.archiveMenuItem.setEnabled(true);
			this.unarchiveMenuItem.setEnabled(true);
			// Only one of archive and unarchive is visible, matching the archived filter. With an
			// empty selection the visibility stays as last set.
			if (this.archivedCheckBox.isSelected()) {
				this.archiveMenuItem.setVisible(false);
				this.unarchiveMenuItem.setVisible(true);
			} else {
				this.archiveMenuItem.setVisible(true);
				this.unarchiveMenuItem.setVisible(false);
			}
			this.convertMenuItem.setEnabled(isConv);
		}
	}

	private void showPopup(Component c, int x, int y) {
		updateMenuState();
		this.popupMenu.show(c, x, y);
	}

	/**
	 * Archives (true) or unarchives (false) every selected theme through the OVF manager. Before
	 * the loop setInventarisatie is called with nulls and false; afterwards the default theme is
	 * reset, the theme lists reloaded, query results cleared, the map repainted and the table
	 * reloaded. Any exception is logged and skips the remaining steps.
	 */
	private void archiveSelected(boolean state) {
		try {
			InventorySuiteClient client = this.wizard
					.getInventorySuiteClient();
			client.setInventarisatie(null, null, false);
			int[] rows = this.table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				String dataSetName = dataSetNameAt(this.sortedTableModel
						.getUnsortedRowIndex(row));
				Message.print("ThemesManagerStep", "Name dataset : "
						+ dataSetName);
				client.getOVFManager().archiveTheme(dataSetName, state);
			}
			client.getInventarisatiePanel().getZoekPanel()
					.setDefaultTheme();
			client.setThemes();
			client.getDesktop().getQueryObjectList().clear();
			client.repaintMap();
			loadThemes();
		} catch (Exception e) {
			Message.printError("ThemesManagerStep", e,
					"Error while archive themes");
		}
	}

	/**
	 * Builds the attribute list for a duplicated theme: only attributes that InventorySuiteClient
	 * reports as required are copied, each with its user name, type, allowed values and provider,
	 * passed true and tagged "add". Expressions lose every "()" pair, so "now()" becomes "now".
	 * Returns null for a null data set, a missing model or attribute set, or any exception.
	 */
	private static ThemaAttribuut[] getThemaAttributes(
			I_DataSet dataSet) {
		if (dataSet == null) {
			return null;
		}
		try {
			ModelDefinition modelDefinition = dataSet
					.getModelDefinition(InventorySuiteClient.MODEL_ID);
			if (modelDefinition == null) {
				return null;
			}
			AttributeSetDefinition definition = modelDefinition
					.findAttributeSetId(InventorySuiteClient.ATTRIBUTESET_ID);
			if (definition == null) {
				return null;
			}
			ArrayList<ThemaAttribuut> list = new ArrayList<ThemaAttribuut>();
			for (int i = 0; i < definition.size(); i++) {
				AttributeDefinition attributeDefinition = definition.get(i);
				String attributeName = attributeDefinition.getName();
				if (!InventorySuiteClient.isRequiredAttribute(attributeName)) {
					continue;
				}
				String userName = attributeDefinition.getUserName();
				String typeDescription = attributeDefinition
						.getTypeDescription();
				String expression = attributeDefinition.getExpression();
				if (expression != null) {
					expression = expression.replace("()", "");
				}
				AttributeValueList list2 = attributeDefinition
						.getAllowedValues();
				AttributeValueListProvider provider2 = attributeDefinition
						.getAllowedValuesProvider();
				ThemaAttribuut ta = new ThemaAttribuut(attributeName,
						userName, typeDescription, true, expression, list2,
						provider2, "add");
				list.add(ta);
			}
			return list.toArray(new ThemaAttribuut[0]);
		} catch (Exception x) {
			Message.printError("ThemesManagerStep", x,
					"Error get list attributes");
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The archived checkbox only refilters the cached rows, while the refresh button reopens
		// every data set through loadThemes.
		if (this.refreshButton == event.getSource()) {
			loadThemes();
		} else if (this.addMenuItem == event.getSource()) {
			// Adds each selected row that is not yet available: the toggled flag is "0" only for
			// rows already showing "1", and those are skipped. Failures are logged inside
			// applyAvailability and do not stop the loop; the whole list is reloaded afterwards.
			final ThemesManagerStep self = this;
			int[] rows = this.table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				int realRow = self.sortedTableModel.getUnsortedRowIndex(row);
				String available = self.toggledAvailability(realRow);
				String datasetName = self.dataSetNameAt(realRow);
				if (available.equals("0")) {
					continue;
				}
				String theAvailable = available;
				self.applyAvailability(theAvailable, datasetName);
			}
			self.loadThemes();
		} else if (this.removeMenuItem == event.getSource()) {
			// Mirror of add: rows whose toggled flag is "1" currently show "0" and are already
			// outside the workspace, so they are skipped.
			final ThemesManagerStep self = this;
			int[] rows = this.table.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				int row = rows[i];
				int realRow = self.sortedTableModel.getUnsortedRowIndex(row);
				String available = self.toggledAvailability(realRow);
				String datasetName = self.dataSetNameAt(realRow);
				if (available.equals("1")) {
					continue;
				}
				String theAvailable = available;
				self.applyAvailability(theAvailable, datasetName);
			}
			self.loadThemes();
		} else if (this.editMenuItem == event.getSource()) {
			// Edit selects the data set in the desktop's data set list and makes it visible before
			// running the showDataSetStructureWindow action; if the list has no such entry nothing
			// happens.
			final ThemesManagerStep self = this;
			try {
				int row = self.table.getSelectedRow();
				if (row >= 0) {
					String dataSetName = self
							.dataSetNameAt(self.sortedTableModel
									.getUnsortedRowIndex(row));
					InventorySuiteClient client = self.wizard
							.getInventorySuiteClient();
					DataSetList list = client.getDesktop()
							.getDataSetList();
					DataSetItem item = list.find(dataSetName);
					if (item != null) {
						list.setSelected(item);
						item.setVisible(true);
						list.refreshDisplay();
						client
								.getApplication()
								.doAction(
										"showDataSetStructureWindow",
										new Object[0]);
					}
				}
			} catch (Exception x) {
				Message.printError("ThemesManagerStep", x,
						"Error while edit theme");
			}
		} else if (this.exportMenuItem == event.getSource()) {
			// Export finishes this wizard first, then marks the chosen data set as active, turns
			// on exporting snapshots, documents and point clouds, and activates the export_to
			// wizard. getSelectedRow gives only the first selected row.
			final ThemesManagerStep self = this;
			int row = self.table.getSelectedRow();
			if (row >= 0) {
				self.wizard.finish();
				String dataSetName = self.dataSetNameAt(self.sortedTableModel
						.getUnsortedRowIndex(row));
				self.wizard.getInventorySuiteClient().getClientManager()
						.setActiveDataSetName(dataSetName);
				self.wizard.getInventorySuiteClient().getExportWizard()
						.setExportSnapshotsAndDocumentsAndPointclouds(true);
				self.wizard.getInventorySuiteClient().activateWizard(
						"export_to");
			}
		} else if (this.duplicateMenuItem == event.getSource()) {
			// Duplicate copies the structure, not the data: the new theme gets the row's user name
			// plus " New" (for example "Roads" becomes "Roads New"), the same spatial type and
			// CRS, and the required attributes read by briefly opening the source data set on a
			// separate client. The wizard is finished before makeTheme runs.
			final ThemesManagerStep self = this;
			try {
				int row = self.table.getSelectedRow();
				if (row >= 0) {
					self.wizard.finish();
					int realRow = self.sortedTableModel.getUnsortedRowIndex(row);
					String userName = self.tableModel
							.getDataSetUserName(realRow) + " New";
					String spatialType = self.tableModel
							.getSpatialType(realRow);
					String crs = self.tableModel.getCRS(realRow);
					I_OrbitClient client = OrbitClientFactory
							.create();
					client.open();
					String datasetName = self.dataSetNameAt(realRow);
					I_DataSet dataSet = client.openDataSet(datasetName);
					ThemaAttribuut[] list = getThemaAttributes(dataSet);
					client.closeDataSet(datasetName);
					client.close();
					self.wizard.getInventorySuiteClient().makeTheme(userName,
							spatialType, crs, list);
				}
			} catch (Exception x) {
				Message.printError("ThemesManagerStep", x,
						"Error while create new theme");
			}
		} else if (this.deleteMenuItem == event.getSource()) {
			String title = Settings
					.getLanguage(
							"inventory_suite.themes.manager.wizard.step.confirm.title",
							"Delete Themes");
			String txt = Settings
					.getLanguage(
							"inventory_suite.themes.manager.wizard.step.confirm.message",
							"You are about to delete the selected Themes.");
			int state = MessageDialog.showQuestionDialog(null, txt, title,
					2);
			// A dialog result of -1 cancels; any other result goes ahead with the delete.
			if (state == -1) {
				return;
			}
			final ThemesManagerStep self = this;
			// ignoreEvents is cleared for the whole delete and restored in finally, so the many
			// close and remove calls do not each trigger a reload; loadThemes runs once at the end
			// instead.
			final boolean previousIgnore = self.ignoreEvents;
			self.ignoreEvents = false;
			try {
				InventorySuiteClient client = self.wizard
						.getInventorySuiteClient();
				client.setInventarisatie(null, null, false);
				I_OrbitClient oc = OrbitClientFactory
						.create();
				oc.open();
				int[] rows = self.table.getSelectedRows();
				for (int i = 0; i < rows.length; i++) {
					int row = rows[i];
					String dataSetName = self
							.dataSetNameAt(self.sortedTableModel
									.getUnsortedRowIndex(row));
					Message.print("ThemesManagerStep", "Name dataset : "
							+ dataSetName);

					// Each theme is first taken out of the workspace, then opened on the separate
					// client to check it can still be read; rows whose data set does not open are
					// skipped.
					self.applyAvailability("0", dataSetName);
					I_DataSet dataSet = oc.openDataSet(dataSetName);
					if (dataSet == null) {
						continue;
					}
					String theme = client.getTheme(dataSetName);
					Message.print("ThemesManagerStep", "Name theme : " + theme);
					// A null theme name returns from the whole handler, so remaining selected rows
					// are not processed and the final reload does not run; the finally block still
					// restores ignoreEvents.
					if (theme == null) {
						return;
					}
					String fileTheme = theme;
					// Theme data is removed before the theme itself; only when removeTheme reports
					// success are the data set and data folder removed, the theme list reset and
					// the map refreshed.
					client.removeAllDataTheme(theme, dataSetName);
					boolean removeTheme = client.removeTheme(theme,
							dataSetName, fileTheme);
					Message.print("ThemesManagerStep", "Theme is removed ? "
							+ removeTheme);
					if (!removeTheme) {
						continue;
					}
					client.getInventarisatiePanel().getZoekPanel()
							.setDefaultTheme();
					client.removeDataSet(dataSetName);
					client.setThemes();
					client.removeDataFolder(theme);
					client.getDesktop().getQueryObjectList().clear();
					client.repaintMap();
				}
				oc.close();
				self.loadThemes();
			} catch (Exception x) {
				Message.printError("ThemesManagerStep", x,
						"Error while delete themes");
			} finally {
				self.ignoreEvents = previousIgnore;
			}
		} else if (this.archiveMenuItem == event.getSource()) {
			this.archiveSelected(true);
		} else if (this.unarchiveMenuItem == event.getSource()) {
			this.archiveSelected(false);
		} else if (this.convertMenuItem == event.getSource()) {
			// Only registers the theme's directory for the selected data set with
			// ConvertPointCloudToObject; no conversion is run here, and without a theme name
			// nothing is registered.
			final ThemesManagerStep self = this;
			int row = self.table.getSelectedRow();
			if (row >= 0) {
				String dataSetName = self.dataSetNameAt(self.sortedTableModel
						.getUnsortedRowIndex(row));
				Message.print("ThemesManagerStep", "Dataset name : "
						+ dataSetName);
				InventorySuiteClient client = self.wizard
						.getInventorySuiteClient();
				String theme = client.getTheme(dataSetName);
				Message.print("ThemesManagerStep", "Name theme : " + theme);
				if (theme != null) {
					String dir = client.getPathFile(theme);
					Message.print("ThemesManagerStep", "Directory theme : "
							+ dir);
					ConvertPointCloudToObject.setPointCloudDirectory(
							dataSetName, dir);
				}
			}
		} else if (this.archivedCheckBox == event.getSource()) {
			fillTable();
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
		// The search is applied only when Enter is pressed in the search field, not on every
		// keystroke.
		if (event.getSource() == this.searchField) {
			if (event.getKeyChar() == '\n') {
				fillTable();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Clears the selection after a sort because selected indices are view positions that would now
	 * point at different themes.
	 */
	@Override
	public void afterSort(int sourceColumn) {
		this.table.clearSelection();
		this.table.revalidate();
		this.table.repaint();
	}

	@Override
	public void beforeSort(int column) {
	}

	/**
	 * Same reset after a header click, which can reorder the rows under the current selection.
	 */
	@Override
	public void afterOneClickOnHeaderColumn(int column) {
		this.table.clearSelection();
		this.table.revalidate();
		this.table.repaint();
	}

}
