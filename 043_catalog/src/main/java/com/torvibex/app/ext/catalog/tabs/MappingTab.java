/*
 * Builds and drives a Swing view of the runs and groups of runs of every mapping catalog.
 * getCatalogMapping loads them all into allMappingRuns and allMappingRunGroups; fillTable copies
 * the entries that pass the archive box, the search text and the type filter into the two table
 * models, and loadMapping lays out the panels, fills the tables and then either starts
 * ProcessFastModeMapping or selects a row. Mouse and key events read the selected rows into
 * selectedRuns and selectedRunGroups, which the popup actions, the count label and the overlay
 * queries share. The refresh methods re-read changed declarations, patch the master lists by
 * project file and refill.
 */
package com.torvibex.app.ext.catalog.tabs;

import com.torvibex.app.ext.catalog.CatalogExtern;
import com.torvibex.app.ext.catalog.CatalogTypes;
import com.torvibex.app.ext.catalog.control.CatalogMappingFilter;
import com.torvibex.app.ext.catalog.control.ColorUtil;
import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupsCellRenderer;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupsTableModel;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunsCellRenderer;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunsTableModel;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupObject;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.catalog.overlay.MapOverlayObject;
import com.torvibex.app.ext.catalog.process.ProcessFastModeMapping;
import com.torvibex.app.ext.catalog.process.ReviewDataAction;
import com.torvibex.app.ext.catalog.process.ReviewImageAvailabilityAction;
import com.torvibex.app.ext.consolidation.consolidation.ConsolidationCheck;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Components;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The content view of the mapping runs and groups of runs of the mapping catalogs (the sibling of
 * ReferenceTab). One table shows either the runs or the groups of runs; the radio buttons filter
 * them by mapping type and the popup menus run MappingActions on the selection.
 */
public final class MappingTab implements SortedTableModel.SortListener, ActionListener, KeyListener {

    private ControlCenter controlCenter;
    private MappingActions actions;
    private ReviewDataAction reviewDataAction;
    private ReviewImageAvailabilityAction reviewImageAction;
    private ToolProgressBar progressBar;

    private JRadioButton noneRadioButton;
    private JRadioButton allRadioButton;
    private JRadioButton mobileRadioButton;
    private JRadioButton aerialRadioButton;
    private JRadioButton obliqueRadioButton;
    private JRadioButton indoorRadioButton;
    private JRadioButton terrestrialRadioButton;
    private JCheckBox runGroupsCheckBox;
    private JCheckBox archivedCheckBox;
    private JTextField searchField;
    private JLabel countLabel;
    private JButton refreshButton;

    private MappingRunsTableModel runsModel;
    private SortedTableModel sortedRunsModel;
    private JTable runsTable;
    private JScrollPane runsScrollPane;
    private MappingRunGroupsTableModel groupsModel;
    private SortedTableModel sortedGroupsModel;
    private JTable groupsTable;
    private JScrollPane groupsScrollPane;

    private JPopupMenu runsPopupMenu;
    private JPopupMenu groupsPopupMenu;
    private JMenuItem pasteItem;
    /**
     * One list shared by the Copy and Paste menu actions, which receive the same object, so what
     * Copy stores is what Paste reads.
     */
    private ArrayList<String> copyMappingRuns;

    /**
     * The master lists of every loaded run and group of runs, across all mapping types; the table
     * models only hold entries taken from them, and the refresh methods patch them in place by
     * project file.
     */
    private ArrayList<MappingRunData> allMappingRuns;
    private ArrayList<MappingRunGroupData> allMappingRunGroups;
    /**
     * Null until the first readSelection and again after clearSelection; readSelection then fills
     * only the list of the table shown and leaves the other empty.
     */
    private ArrayList<MappingRunData> selectedRuns;
    private ArrayList<MappingRunGroupData> selectedRunGroups;

    private JPanel radioButtonsPanel;
    private JPanel northPanel;
    private JPanel centerPanel;
    private JPanel searchPanel;
    private JPanel countPanel;

    /**
     * Starts true and is reset to true by the refresh button; rebuilt runs and groups take it as
     * their last constructor argument, which createMappingRunGroupData names hideAvailable, and
     * loadMapping starts ProcessFastModeMapping only while it is true.
     */
    private boolean fastMode;
    /**
     * While true, setComponentsWhenProcessThread limits both tables to single selection and
     * disables the check boxes and refresh button, and table clicks rebuild overlays instead of
     * control panels.
     */
    private boolean processMode;

    public MappingTab(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        this.actions = new MappingActions(this);
        this.reviewDataAction = new ReviewDataAction(this);
        this.reviewImageAction = new ReviewImageAvailabilityAction(this);
        this.progressBar = new ToolProgressBar();
        this.fastMode = true;
        this.processMode = false;
        this.allMappingRuns = new ArrayList<>();
        this.allMappingRunGroups = new ArrayList<>();
        this.copyMappingRuns = new ArrayList<>();

        noneRadioButton = createRadioButton("catalog.tab.radiobutton.none", "None");
        // None is the starting choice, so loadMapping shows no table until another type is picked,
        // though fillTable still runs.
        noneRadioButton.setSelected(true);
        allRadioButton = createRadioButton("catalog.tab.radiobutton.all", "All");
        mobileRadioButton = createRadioButton("catalog.tab.radiobutton.mobile", "Mobile");
        aerialRadioButton = createRadioButton("catalog.tab.radiobutton.aerial", "Aerial");
        obliqueRadioButton = createRadioButton("catalog.tab.radiobutton.oblique", "Oblique");
        indoorRadioButton = createRadioButton("catalog.tab.radiobutton.indoor", "Indoor");
        terrestrialRadioButton = createRadioButton("catalog.tab.radiobutton.terrestrial", "Terrestrial");
        // The group makes the seven buttons exclusive; each still reports to actionPerformed,
        // which reloads the view.
        ButtonGroup group = new ButtonGroup();
        group.add(noneRadioButton);
        group.add(allRadioButton);
        group.add(mobileRadioButton);
        group.add(aerialRadioButton);
        group.add(obliqueRadioButton);
        group.add(indoorRadioButton);
        group.add(terrestrialRadioButton);

        searchField = OrbitComponents.createSearchTextFieldBig();
        Components.setPreferredHeight(searchField, 27);
        // The tab listens for Enter in the search field, which refills the tables through
        // keyPressed.
        searchField.addKeyListener(this);
        // The count starts as "0 / 0" and updateView rewrites it as selected rows over listed
        // rows.
        countLabel = OrbitComponents.createLabel("0 / 0");
        // The refresh button also reports to actionPerformed, where it alone reloads the catalog
        // from the server.
        refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
        refreshButton.setToolTipText(Settings.getLanguage("catalog.tab.button.refresh.tooltip", "Refresh the Catalog"));
        runGroupsCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("catalog.tab.checkbox.run_groups", "Groups of Runs"));
        runGroupsCheckBox.addActionListener(this);
        runGroupsCheckBox.setBorder(new EmptyBorder(0, 30, 0, 0));
        archivedCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("catalog.tab.checkbox.archived.runs", "Archived Runs"));
        archivedCheckBox.addActionListener(this);
        archivedCheckBox.setBorder(new EmptyBorder(0, 10, 0, 0));

        runsModel = new MappingRunsTableModel();
        sortedRunsModel = new SortedTableModel(runsModel);
        runsTable = createTable(sortedRunsModel);
        runsTable.setDefaultRenderer(Object.class, new MappingRunsCellRenderer(this, sortedRunsModel));
        runsModel.setWidthTable(runsTable);
        runsScrollPane = OrbitComponents.createScrollPane(runsTable,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        groupsModel = new MappingRunGroupsTableModel();
        sortedGroupsModel = new SortedTableModel(groupsModel);
        groupsTable = createTable(sortedGroupsModel);
        groupsTable.setDefaultRenderer(Object.class, new MappingRunGroupsCellRenderer(this, sortedGroupsModel));
        groupsModel.setWidthTable(groupsTable);
        groupsScrollPane = OrbitComponents.createScrollPane(groupsTable,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        runsPopupMenu = OrbitComponents.createPopupMenu();
        addItem(runsPopupMenu, "catalog.tab.button.open_run", "Open Run", actions::openMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.close_run", "Close Run", actions::closeMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.edit_run", "Edit Run", actions::editMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.optimize_imagery", "Optimize Imagery", actions::optimizeImageryMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.create_template", "Create Template", actions::createTemplateMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.consolidate", "Consolidate Run", actions::consolidateMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.georeference", "Georeference Point Cloud", actions::navigateToGeoreferencePointCloudSidebarMappingRun);
        addItem(runsPopupMenu, "catalog.tab.button.retain_attributes", "Retain Attributes", actions::retainOrbitAttributesMappingRun);
        runsPopupMenu.addSeparator();
        addItem(runsPopupMenu, "catalog.tab.button.create_run_group", "Create Group of Runs", actions::createMappingRunGroup);
        // The lambda reads the pasteItem field when clicked, not now, so it sees the item created
        // further down for the groups menu.
        addItem(runsPopupMenu, "catalog.tab.button.copy", "Copy Runs", () -> actions.copyMappingRuns(copyMappingRuns, pasteItem));
        addItem(runsPopupMenu, "catalog.tab.button.review_data", "Review Data Volume", reviewDataAction::startReview);
        addItem(runsPopupMenu, "catalog.tab.button.review_images", "Review Image Availability", reviewImageAction::startReview);
        addItem(runsPopupMenu, "catalog.tab.button.remove_runs", "Remove Runs", actions::removeMappingRuns);

        groupsPopupMenu = OrbitComponents.createPopupMenu();
        addItem(groupsPopupMenu, "catalog.tab.button.open_run_group", "Open Group of Runs", actions::openMappingRunGroup);
        addItem(groupsPopupMenu, "catalog.tab.button.close_run_group", "Close Group of Runs", actions::closeMappingRunGroup);
        addItem(groupsPopupMenu, "catalog.tab.button.edit_run_group", "Edit Group of Runs", actions::editMappingRunGroup);
        pasteItem = addItem(groupsPopupMenu, "catalog.tab.button.paste", "Paste Runs to Group of Runs", () -> actions.pasteMappingRuns(copyMappingRuns));
        // The paste label starts with a count of 0 in brackets, appended to the language text.
        pasteItem.setText(pasteItem.getText() + " (0)");
        addItem(groupsPopupMenu, "catalog.tab.button.remove_run_groups", "Remove Groups of Runs", actions::removeMappingRunGroups);

        // Both menus end with the same archive and delivery items, after a separator.
        JPopupMenu[] menus = { runsPopupMenu, groupsPopupMenu };
        for (JPopupMenu menu : menus) {
            menu.addSeparator();
            addItem(menu, "catalog.tab.button.archive", "Archive / Unarchive", actions::archiveList);
            addItem(menu, "catalog.tab.button.add_delivery", "Add to Delivery", actions::addToDelivery);
            addItem(menu, "catalog.tab.button.remove_delivery", "Remove from Delivery", actions::removeToDelivery);
            addItem(menu, "catalog.tab.button.clear_delivery", "Clear Delivery Lists", actions::clearDeliveryLists);
        }

        // The radio panel is filled by fillInRadioButtonsPanel and the north and center panels by
        // loadMapping; the search panel gets the search field here and setSearchPanel may swap it
        // for the progress bar.
        radioButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
        searchPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        searchPanel.add(searchField);
        countPanel = OrbitComponents.createPanel(new HorizontalLayout());
        countPanel.add(countLabel, HorizontalLayout.place(0));
        countPanel.add(runGroupsCheckBox, HorizontalLayout.place(10));
        countPanel.add(archivedCheckBox, HorizontalLayout.place(10));
        countPanel.add(refreshButton, HorizontalLayout.place(10));
        northPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private JRadioButton createRadioButton(String key, String text) {
        JRadioButton button = OrbitComponents.createRadioButton(Settings.getLanguage(key, text));
        // Every radio button reports to actionPerformed, so a change of type reloads the view with
        // loadMapping(null).
        button.addActionListener(this);
        return button;
    }

    private JTable createTable(SortedTableModel sortedModel) {
        JTable table = OrbitComponents.createTable();
        table.setModel(sortedModel);
        // The sorted model learns its table and reports sorts back to afterSort and
        // afterOneClickOnHeaderColumn, which clear the selection because rows move.
        sortedModel.setTable(table);
        sortedModel.addSortListener(this);
        // Columns cannot be moved, so columnAtPoint gives the model column that handleTableClick
        // compares with MappingRunsTableModel.INDEX_COLOR.
        table.getTableHeader().setReorderingAllowed(false);
        // The automatic row sorter is what selectRowsInTable reaches through getRowSorter to clear
        // the sort keys.
        table.setAutoCreateRowSorter(true);
        table.addKeyListener(this);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A right press on an unselected row makes it the single selection first, so the
                // popup acts on the clicked row; a right press on an already selected row keeps a
                // multi-row selection.
                if (table.isEnabled() && SwingUtilities.isRightMouseButton(e)) {
                    int row = table.rowAtPoint(e.getPoint());
                    if (row >= 0 && !table.isRowSelected(row)) {
                        table.setRowSelectionInterval(row, row);
                        handleTableClick(e);
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Tables are disabled while a review runs, and then neither the menus nor the
                // selection handling react.
                if (!table.isEnabled()) {
                    return;
                }
                // The popup shown depends on which table is visible, not on which table fired the
                // event.
                if (SwingUtilities.isRightMouseButton(e)) {
                    (showRunGroups() ? groupsPopupMenu : runsPopupMenu).show(e.getComponent(), e.getX(), e.getY());
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    handleTableClick(e);
                }
            }
        });
        return table;
    }

    private JMenuItem addItem(JPopupMenu menu, String key, String text, Runnable action) {
        JMenuItem item = OrbitComponents.createMenuItem(Settings.getLanguage(key, text));
        item.addActionListener(e -> action.run());
        menu.add(item);
        return item;
    }

    /**
     * Fill-in panel with the radio buttons of the mapping types
     */
    public void fillInRadioButtonsPanel() {
        // Emptied first so repeated calls do not add the buttons twice.
        radioButtonsPanel.removeAll();
        radioButtonsPanel.add(noneRadioButton, HorizontalLayout.place(0));
        radioButtonsPanel.add(allRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(mobileRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(aerialRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(obliqueRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(indoorRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(terrestrialRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.revalidate();
        radioButtonsPanel.repaint();
    }

    /** @return true while a review of the runs runs */
    public boolean busyWithAction() {
        // Either review running counts; setSearchPanel uses this to swap the search field for the
        // progress bar.
        return reviewDataAction.busy() || reviewImageAction.busy();
    }

    public ControlCenter getControlCenter() {
        return controlCenter;
    }

    public CatalogExtern getCatalogExtern() {
        return controlCenter.getCatalogExtern();
    }

    public JPanel getRadioButtonsPanel() {
        return radioButtonsPanel;
    }

    public JPanel getNorthPanel() {
        return northPanel;
    }

    public JPanel getCenterPanel() {
        return centerPanel;
    }

    public boolean isNoneSelected() {
        return noneRadioButton.isSelected();
    }

    public boolean isAllSelected() {
        return allRadioButton.isSelected();
    }

    public boolean isMobileSelected() {
        return mobileRadioButton.isSelected();
    }

    public boolean isAerialSelected() {
        return aerialRadioButton.isSelected();
    }

    public boolean isObliqueSelected() {
        return obliqueRadioButton.isSelected();
    }

    public boolean isIndoorSelected() {
        return indoorRadioButton.isSelected();
    }

    public boolean isTerrestrialSelected() {
        return terrestrialRadioButton.isSelected();
    }

    /** @return true if the groups of runs are shown instead of the runs */
    public boolean showRunGroups() {
        return runGroupsCheckBox.isSelected();
    }

    public boolean isSelectedCheckBoxListArchive() {
        return archivedCheckBox.isSelected();
    }

    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    public boolean isProcessModeActive() {
        return processMode;
    }

    public void setProcessMode(boolean processMode) {
        this.processMode = processMode;
    }

    private JTable currentTable() {
        // The visible table follows the groups check box alone, so every method using it acts on
        // what the user sees.
        return showRunGroups() ? groupsTable : runsTable;
    }

    public void repaintTable() {
        currentTable().revalidate();
        currentTable().repaint();
    }

    public Color getTableBackgroundColor() {
        return runsTable.getBackground();
    }

    public void setComponentsWhenProcessThread() {
        archivedCheckBox.setEnabled(!processMode);
        runGroupsCheckBox.setEnabled(!processMode);
        refreshButton.setEnabled(!processMode);
        // Process mode allows one row at a time in both tables; normal mode allows several ranges.
        int mode = processMode ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        runsTable.setSelectionMode(mode);
        groupsTable.setSelectionMode(mode);
        // The plugin panel is told to re-read the enabled states after these changes.
        controlCenter.enabledComponentsPluginPanel();
    }

    /**
     * While a review runs, its progress bar takes the place of the search field.
     */
    public void setSearchPanel() {
        searchPanel.removeAll();
        // busyWithAction decides the swap, so this must be called again when a review starts and
        // when it ends.
        searchPanel.add(busyWithAction() ? progressBar.getComponent() : searchField);
        searchPanel.revalidate();
        searchPanel.repaint();
    }

    public void enabledComponentsWhenReviewThread(boolean enabled) {
        runsTable.setEnabled(enabled);
        groupsTable.setEnabled(enabled);
        refreshButton.setEnabled(enabled);
        archivedCheckBox.setEnabled(enabled);
        runGroupsCheckBox.setEnabled(enabled);
        controlCenter.enabledComponentsPluginPanel();
    }

    public void reviewDataVolumeMapping() throws Exception {
        actions.reviewDataVolumeMapping(progressBar);
    }

    public void reviewImageAvailabilityMapping() throws Exception {
        actions.reviewImageAvailabilityMapping(progressBar);
    }

    public void createOverlayObjectList() {
        controlCenter.createOverlayObjectList();
    }

    public void setControlPanels() {
        controlCenter.setControlPanels();
    }

    public void doRefreshUploadResources() {
        controlCenter.getExtension().doRefreshUploadResources();
    }

    public ArrayList<MappingRunData> getAllMappingRuns() {
        return allMappingRuns;
    }

    public ArrayList<MappingRunGroupData> getAllMappingRunGroups() {
        return allMappingRunGroups;
    }

    public ArrayList<MappingRunData> getMappingRunsInTable() {
        return runsModel.getRunData();
    }

    public ArrayList<MappingRunGroupData> getMappingRunGroupsInTable() {
        return groupsModel.getRunGroupData();
    }

    /** @param index model row of the runs table */
    public MappingRunData getMappingRunData(int index) {
        // The index must be a model row, already mapped from the view through the sorted model.
        return runsModel.getRecord(index);
    }

    /** @param index model row of the groups table */
    public MappingRunGroupData getMappingRunGroupData(int index) {
        return groupsModel.getRecord(index);
    }

    /** @return The run selected alone, or null */
    public MappingRunData getSelectedMappingRun() {
        // selectedRuns is null before any read, and a list of two or more runs also gives null
        // here.
        return (selectedRuns != null && selectedRuns.size() == 1) ? selectedRuns.get(0) : null;
    }

    public ArrayList<MappingRunData> getSelectedMappingRuns() {
        return selectedRuns;
    }

    /** @return The group of runs selected alone, or null */
    public MappingRunGroupData getSelectedMappingRunGroup() {
        // As for runs: exactly one selected group, else null.
        return (selectedRunGroups != null && selectedRunGroups.size() == 1) ? selectedRunGroups.get(0) : null;
    }

    public ArrayList<MappingRunGroupData> getSelectedMappingRunGroups() {
        return selectedRunGroups;
    }

    /**
     * @return true if a group of runs of the catalog holds the run
     */
    public boolean belongToMappingRunGroup(ProjectDeclaration projectDeclaration) {
        for (int i = 0; i < allMappingRunGroups.size(); i++) {
            // Matches by name alone over groups of every mapping type, so a run whose name appears
            // in a group of another type also counts.
            if (allMappingRunGroups.get(i).getRunNames().contains(projectDeclaration.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the runs and groups of runs of every mapping catalog; their availability is worked out
     * later (ProcessFastModeMapping).
     */
    public void getCatalogMapping() {
        try {
            Message.print("MappingTab", "Get catalog-mapping");
            // The lists are cleared first; if a server call fails, the exception is logged and the
            // lists keep only what was loaded before it.
            allMappingRuns.clear();
            allMappingRunGroups.clear();
            for (int t = 0; t < CatalogTypes.MAPPING_TYPES.length; t++) {
                String catalogType = CatalogTypes.MAPPING_TYPES[t];
                // Each mapping type asks the server for the runs the catalog lists for it; a null
                // result adds nothing.
                ContentMappingRunObject[] runs = controlCenter.getExtension().getRunContentsMapping(catalogType, getCatalogExtern().getMappingRuns(catalogType), true);
                for (int i = 0; runs != null && i < runs.length; i++) {
                    // Runs loaded here always take true as their last constructor argument,
                    // whatever fastMode is, and carry no consolidation check.
                    MappingRunData data = new MappingRunData(catalogType, runs[i].getDeclaration(), true);
                    data.setColor(ColorUtil.getColor(runs[i].getColor()));
                    data.setContentObject(runs[i], null);
                    allMappingRuns.add(data);
                }
                // Groups are built after the runs of the same type, because
                // createMappingRunGroupData looks for their oldest and newest run in
                // allMappingRuns, matching on that catalog type.
                ContentMappingRunGroupObject[] groups = controlCenter.getExtension().getRunGroupContentsMapping(catalogType, getCatalogExtern().getMappingRunGroups(catalogType), true);
                for (int i = 0; groups != null && i < groups.length; i++) {
                    allMappingRunGroups.add(createMappingRunGroupData(catalogType, groups[i].getDeclaration(), groups[i], true));
                }
            }
            Message.print("MappingTab", "Catalog-mapping : " + allMappingRuns.size() + " runs, " + allMappingRunGroups.size() + " groups of runs");
        } catch (Exception ex) {
            Message.printError("MappingTab", ex, "Error while get catalog-mapping");
        }
    }

    /**
     * @return The run as the catalog server has it now (with its availability and consolidation
     * state), or null
     */
    public MappingRunData getMappingRunData(String catalogType, ProjectDeclaration declaration) {
        ContentMappingRunObject content = controlCenter.getExtension().getRunContentMapping(catalogType, declaration);
        // Null when the server has no content for it; replaceRun then removes the run from
        // allMappingRuns.
        if (content == null) {
            return null;
        }
        // The rebuilt run takes the current fastMode, unlike the runs loaded in getCatalogMapping.
        MappingRunData data = new MappingRunData(catalogType, declaration, fastMode);
        data.setColor(ColorUtil.getColor(content.getColor()));
        ConsolidationCheck check = null;
        // A failing consolidation check is logged, and the run is still built, with a null check.
        try {
            check = new ConsolidationCheck(getCatalogExtern().getTrajectoryExtension(), declaration);
        } catch (Exception ex) {
            Message.printError("MappingTab", ex, "Error while check the consolidation of " + declaration.getName());
        }
        data.setContentObject(content, check);
        return data;
    }

    /**
     * @return The group of runs as the catalog server has it now, or null
     */
    public MappingRunGroupData getMappingRunGroupData(String catalogType, ProjectDeclaration declaration) {
        // Null when the server has no content, which makes replaceRunGroup remove the group.
        ContentMappingRunGroupObject content = controlCenter.getExtension().getRunGroupContentMapping(catalogType, declaration);
        if (content == null) {
            return null;
        }
        return createMappingRunGroupData(catalogType, declaration, content, fastMode);
    }

    /**
     * The oldest and newest runs of a group are the runs of the group with the earliest and latest
     * date in the catalog.
     */
    private MappingRunGroupData createMappingRunGroupData(String catalogType, ProjectDeclaration declaration, ContentMappingRunGroupObject content, boolean hideAvailable) {
        MappingRunGroupData data = new MappingRunGroupData(catalogType, declaration, hideAvailable);
        data.setTitle(declaration.getName());
        data.setColor(ColorUtil.getColor(content.getColor()));
        data.setContentObject(content);
        MappingRunData oldest = null;
        MappingRunData newest = null;
        ArrayList<String> runNames = data.getRunNames();
        for (int i = 0; i < allMappingRuns.size(); i++) {
            MappingRunData run = allMappingRuns.get(i);
            // Only runs of the same catalog type, named in the group and with a date other than "
            // - " take part.
            if (!run.getCatalogType().equals(catalogType) || !runNames.contains(run.getName()) || run.getDate().equals(" - ")) {
                continue;
            }
            // Dates compare as strings, so oldest and newest follow the text order of the date
            // strings, and ties keep the first run met.
            if (oldest == null || run.getDate().compareTo(oldest.getDate()) < 0) oldest = run;
            if (newest == null || run.getDate().compareTo(newest.getDate()) > 0) newest = run;
        }
        // newest is set whenever oldest is, so both labels are written together; a group with no
        // dated run keeps whatever its data object started with.
        if (oldest != null) {
            data.setOldestRun(oldest.getName() + " (" + oldest.getDate() + ")");
            data.setNewestRun(newest.getName() + " (" + newest.getDate() + ")");
        }
        return data;
    }

    /**
     * @return true if the run is listed: archived or not as the archive check box asks, matching the
     * search text and the mapping type filter
     */
    public boolean showMappingRunData(MappingRunData data) {
        if (isSelectedCheckBoxListArchive() != data.isArchive()) {
            return false;
        }
        if (!data.search(searchField.getText())) {
            return false;
        }
        return CatalogMappingFilter.canShowRunInTab(this, data);
    }

    public boolean showMappingRunGroupData(MappingRunGroupData data) {
        // Groups follow the same archive and search rules as runs, with CatalogMappingFilter
        // deciding the type filter.
        if (isSelectedCheckBoxListArchive() != data.isArchive()) {
            return false;
        }
        if (!data.search(searchField.getText())) {
            return false;
        }
        return CatalogMappingFilter.canShowRunGroupInTab(this, data);
    }

    public void setNewMappingRunData(MappingRunData data) {
        runsModel.setRunData(data);
        // The model is told its data changed and the table repaints, so the replaced row shows its
        // new values at once.
        runsModel.fireTableDataChanged();
        runsTable.repaint();
    }

    public void setNewMappingRunGroupData(MappingRunGroupData data) {
        // Fires the groups model and repaints, so the changed group shows at once.
        groupsModel.setRunGroupData(data);
        groupsModel.fireTableDataChanged();
        groupsTable.repaint();
    }

    private void clearSelection() {
        runsTable.clearSelection();
        groupsTable.clearSelection();
        // Selections go back to null, so the single-selection getters return null and the count
        // shows 0.
        selectedRuns = null;
        selectedRunGroups = null;
    }

    /**
     * Fills both tables with the listed runs and groups of runs.
     */
    private void fillTable() {
        try {
            CursorManager.setBusyCursor();
            // The selection is dropped first because the rows it pointed at are about to change.
            clearSelection();
            runsModel.clearTable();
            groupsModel.clearTable();
            // Both tables are filled in master-list order, whichever one is shown.
            for (int i = 0; i < allMappingRuns.size(); i++) {
                if (showMappingRunData(allMappingRuns.get(i))) {
                    runsModel.addRunData(allMappingRuns.get(i));
                }
            }
            for (int i = 0; i < allMappingRunGroups.size(); i++) {
                if (showMappingRunGroupData(allMappingRunGroups.get(i))) {
                    groupsModel.addRunGroupData(allMappingRunGroups.get(i));
                }
            }
            runsModel.fireTableDataChanged();
            // Both the base and the sorted models are fired so the sorted view rebuilds its order
            // over the new rows.
            sortedRunsModel.fireTableDataChanged();
            groupsModel.fireTableDataChanged();
            sortedGroupsModel.fireTableDataChanged();
            updateView(false);
        } catch (Exception ex) {
            Message.printError("MappingTab", ex, "Error while set mapping tables");
        } finally {
            // The busy cursor is cleared in finally, also after a failure that was logged.
            CursorManager.clearBusyCursor();
        }
    }

    /**
     * Shows the table of the runs or of the groups of runs and fills it; in fast mode
     * ProcessFastModeMapping then works out the availability.
     */
    private void loadMapping(String projectFile) {
        northPanel.removeAll();
        centerPanel.removeAll();
        // With None selected the north and center panels stay empty, but the tables are still
        // filled below.
        if (!isNoneSelected()) {
            northPanel.add(searchPanel, BorderLayout.CENTER);
            northPanel.add(countPanel, BorderLayout.EAST);
            centerPanel.add(showRunGroups() ? groupsScrollPane : runsScrollPane, BorderLayout.CENTER);
        }
        northPanel.revalidate();
        northPanel.repaint();
        centerPanel.revalidate();
        centerPanel.repaint();

        fillTable();

        // In fast mode projectFile is handed to ProcessFastModeMapping instead of being selected
        // here; otherwise the row is selected and the overlays are built at once.
        if (fastMode) {
            new ProcessFastModeMapping(this, projectFile, false).startProcess();
        } else {
            selectResourceInTable(projectFile);
            createOverlayObjectList();
        }
    }

    private void updateView(boolean processMode) {
        // true rebuilds the map overlays, false the control panels; both then update the count and
        // repaint the map.
        if (processMode) {
            createOverlayObjectList();
        } else {
            setControlPanels();
        }
        int count = showRunGroups() ? groupsModel.getRowCount() : runsModel.getRowCount();
        ArrayList<?> selected = showRunGroups() ? selectedRunGroups : selectedRuns;
        // The count reads selected over listed rows of the table shown: two of fifteen listed rows
        // selected gives "2 / 15".
        countLabel.setText((selected == null ? 0 : selected.size()) + " / " + count);
        controlCenter.repaintMapcanvas();
    }

    /**
     * Selects the run (or the group of runs) of a project file in the table; null does nothing.
     */
    public void selectResourceInTable(String projectFile) {
        if (projectFile == null) {
            return;
        }
        JTable table = currentTable();
        SortedTableModel sortedModel = showRunGroups() ? sortedGroupsModel : sortedRunsModel;
        for (int i = 0; i < table.getRowCount(); i++) {
            // Table rows are view rows; the sorted model maps each to its model row before the
            // record is read.
            int r = sortedModel.getUnsortedRowIndex(i);
            String file = showRunGroups() ? groupsModel.getRecord(r).getProjectFile() : runsModel.getRecord(r).getProjectFile();
            if (projectFile.equals(file)) {
                table.setRowSelectionInterval(i, i);
                // The row's cell rectangle is scrolled into view so the match is visible.
                table.scrollRectToVisible(new Rectangle(table.getCellRect(i, 0, true)));
                // The first matching row wins; the selection lists are read again from the table
                // before the view updates.
                readSelection();
                updateView(false);
                return;
            }
        }
    }

    /**
     * Shows a run (by its project file) in the runs table.
     */
    public void showMappingRunInTable(String projectFile) {
        // If all runs are already shown, selecting is enough; otherwise the filter switches to All
        // and runs, and the view is rebuilt with this file.
        if (allRadioButton.isSelected() && !showRunGroups()) {
            selectResourceInTable(projectFile);
            createOverlayObjectList();
        } else {
            // setSelected fires no ActionEvent, so actionPerformed does not reload here;
            // loadMapping below does it once.
            allRadioButton.setSelected(true);
            runGroupsCheckBox.setSelected(false);
            loadMapping(projectFile);
        }
    }

    /**
     * Reads the selected rows of the table shown into the selected runs or groups of runs.
     */
    private void readSelection() {
        selectedRuns = new ArrayList<>();
        selectedRunGroups = new ArrayList<>();
        int[] rows = currentTable().getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Each row is mapped from view to model; rows whose getAvailable() is null are left
            // out, so they count as unselected for the label and the actions.
            if (showRunGroups()) {
                MappingRunGroupData data = groupsModel.getRecord(sortedGroupsModel.getUnsortedRowIndex(rows[i]));
                if (data != null && data.getAvailable() != null) selectedRunGroups.add(data);
            } else {
                MappingRunData data = runsModel.getRecord(sortedRunsModel.getUnsortedRowIndex(rows[i]));
                if (data != null && data.getAvailable() != null) selectedRuns.add(data);
            }
        }
    }

    /**
     * The selection is read before anything else, so the colour and zoom branches see the rows as
     * they are after this click.
     */
    private void handleTableClick(MouseEvent e) {
        JTable table = currentTable();
        readSelection();
        int column = table.columnAtPoint(e.getPoint());
        // A colour change needs one selected row, a single click and a click in the colour column;
        // MappingRunsTableModel.INDEX_COLOR is used for both tables.
        if (table.getSelectedRows().length == 1 && column == MappingRunsTableModel.INDEX_COLOR && e.getClickCount() == 1) {
            // change the colour of the run or group of runs
            Object data = showRunGroups() ? getSelectedMappingRunGroup() : getSelectedMappingRun();
            if (data != null) {
                Color old = (data instanceof MappingRunData) ? ((MappingRunData) data).getColor() : ((MappingRunGroupData) data).getColor();
                // Cancelling the chooser returns null and leaves the colour as it was.
                Color color = JColorChooser.showDialog(null, Settings.getLanguage("catalog.tab.choosecolor.mapping.title", "Choose Color"), old);
                if (color != null) {
                    if (data instanceof MappingRunData) {
                        MappingRunData run = (MappingRunData) data;
                        run.setColor(color);
                        // The local colour is set first and the server is then given the new
                        // colour as text through ColorUtil.
                        controlCenter.getExtension().updateColorMapping(run.getCatalogType(), run.getProjectDeclaration(), ColorUtil.getColor(color));
                    } else {
                        MappingRunGroupData group = (MappingRunGroupData) data;
                        group.setColor(color);
                        controlCenter.getExtension().updateColorMapping(group.getCatalogType(), group.getProjectDeclaration(), ColorUtil.getColor(color));
                    }
                    table.repaint();
                }
            }
        } else if (e.getClickCount() == 2) {
            // zoom on the run or group of runs
            if (getSelectedMappingRun() != null && getSelectedMappingRun().getBoundsEnvelope() != null) {
                // A lone selected run with bounds wins; otherwise a lone selected group with runs
                // is zoomed to, its bounds taken in the view CRS.
                controlCenter.setMapcanvasWithBounds(getSelectedMappingRun().getBoundsEnvelope());
            } else if (getSelectedMappingRunGroup() != null && getSelectedMappingRunGroup().hasRuns()) {
                controlCenter.setMapcanvasWithBounds(getSelectedMappingRunGroup().getBoundsEnvelope(controlCenter.getViewCRS()));
            }
        }
        // Runs after every click, with the current process mode choosing overlays or control
        // panels.
        updateView(processMode);
    }

    public boolean isSelectedOverlayObject(MapOverlayObject object) {
        if (object.getMappingRunData() != null && selectedRuns != null) {
            for (MappingRunData run : selectedRuns) {
                // Compared by reference: only the very data objects held in the selection match.
                if (run == object.getMappingRunData()) return true;
            }
        }
        if (object.getMappingRunGroupData() != null && selectedRunGroups != null) {
            for (MappingRunGroupData group : selectedRunGroups) {
                if (group == object.getMappingRunGroupData()) return true;
            }
        }
        return false;
    }

    /**
     * @return The overlay objects of the selected runs or groups of runs, null without selection
     */
    public ArrayList<MapOverlayObject> getSelectedOverlayObjects(ArrayList<MapOverlayObject> overlayObjects) {
        ArrayList<?> selected = showRunGroups() ? selectedRunGroups : selectedRuns;
        // Null with no selection, unlike an empty list, which means a selection that matches no
        // given overlay.
        if (selected == null || selected.size() == 0) {
            return null;
        }
        ArrayList<MapOverlayObject> objects = new ArrayList<>();
        for (MapOverlayObject object : overlayObjects) {
            if (isSelectedOverlayObject(object)) {
                objects.add(object);
            }
        }
        return objects;
    }

    /**
     * Selects the rows of the overlay objects, put at the top of the table.
     */
    public void selectRowsInTable(ArrayList<MapOverlayObject> overlays, boolean view) {
        // The selection and the count are reset first, so a null list simply leaves nothing
        // selected.
        clearSelection();
        updateView(false);
        if (overlays == null) {
            return;
        }
        JTable table = currentTable();
        // Sort keys are removed so the view shows model order, in which the matching rows are
        // moved to the top.
        table.getRowSorter().setSortKeys(null);
        int selectedCount = 0;
        if (showRunGroups()) {
            ArrayList<MappingRunGroupData> selected = new ArrayList<>(), others = new ArrayList<>();
            // Rows of the overlays' project files go first and the rest follow, each side keeping
            // its former order.
            for (MappingRunGroupData data : new ArrayList<>(groupsModel.getRunGroupData())) {
                (containsProjectFile(overlays, data.getProjectFile()) ? selected : others).add(data);
            }
            groupsModel.clearTable();
            selected.forEach(groupsModel::addRunGroupData);
            others.forEach(groupsModel::addRunGroupData);
            // A structure change rebuilds the columns, so the fixed widths are set again right
            // after.
            groupsModel.fireTableStructureChanged();
            groupsModel.setWidthTable(groupsTable);
            selectedCount = selected.size();
        } else {
            ArrayList<MappingRunData> selected = new ArrayList<>(), others = new ArrayList<>();
            for (MappingRunData data : new ArrayList<>(runsModel.getRunData())) {
                (containsProjectFile(overlays, data.getProjectFile()) ? selected : others).add(data);
            }
            runsModel.clearTable();
            selected.forEach(runsModel::addRunData);
            others.forEach(runsModel::addRunData);
            runsModel.fireTableStructureChanged();
            runsModel.setWidthTable(runsTable);
            selectedCount = selected.size();
        }
        repaintTable();
        if (selectedCount != 0) {
            // The matches fill the top rows, so three matches select rows 0 to 2; with view, the
            // table scrolls to its first row.
            table.setRowSelectionInterval(0, selectedCount - 1);
            if (view) {
                table.scrollRectToVisible(table.getCellRect(0, 0, true));
            }
        }
        readSelection();
        updateView(false);
    }

    private static boolean containsProjectFile(ArrayList<MapOverlayObject> overlays, String projectFile) {
        for (MapOverlayObject overlay : overlays) {
            // Matched on project file with equals, so every overlay passed in must have a non-null
            // project file.
            if (overlay.getProjectFile().equals(projectFile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The runs or groups of runs were changed (in a viewer): they are read again from the server.
     */
    public void refreshTablesFromListenersAfterChanging(String catalogType, ProjectDeclaration[] declarations) {
        for (int i = 0; i < declarations.length; i++) {
            // Each declaration is checked against the catalog to decide whether it is a group of
            // runs or a run, and its entry is read again from the server.
            if (getCatalogExtern().isMappingRunGroup(catalogType, declarations[i])) {
                replaceRunGroup(declarations[i], getMappingRunGroupData(catalogType, declarations[i]));
            } else {
                replaceRun(declarations[i], getMappingRunData(catalogType, declarations[i]));
            }
        }
        // Once the master lists are patched, the tables are refilled and the overlays rebuilt.
        fillTable();
        createOverlayObjectList();
    }

    public void refreshTablesFromListenersAfterRemoving(ProjectDeclaration[] declarations) {
        for (int i = 0; i < declarations.length; i++) {
            // With no type known, both lists drop any entry with this project file.
            replaceRun(declarations[i], null);
            replaceRunGroup(declarations[i], null);
        }
        fillTable();
        createOverlayObjectList();
    }

    /**
     * The archive state of the runs or groups of runs changed: they are read again from the server.
     */
    public void refreshTablesFromListenersAfterArchivering(ProjectDeclaration[] declarations) {
        for (int i = 0; i < declarations.length; i++) {
            String file = declarations[i].getProjectFile();
            // Iterates over a copy because replaceRun changes allMappingRuns during the loop; each
            // matching run triggers a server read for its own catalog type.
            for (MappingRunData run : new ArrayList<>(allMappingRuns)) {
                if (run.sameProjectFile(file)) {
                    replaceRun(declarations[i], getMappingRunData(run.getCatalogType(), declarations[i]));
                }
            }
            for (MappingRunGroupData group : new ArrayList<>(allMappingRunGroups)) {
                if (group.sameProjectFile(file)) {
                    replaceRunGroup(declarations[i], getMappingRunGroupData(group.getCatalogType(), declarations[i]));
                }
            }
        }
        fillTable();
        createOverlayObjectList();
    }

    public void refreshMappingRunTableFromListeners(MappingRunData[] runs) {
        for (int i = 0; i < runs.length; i++) {
            // Each run is read again with its own catalog type and declaration, and a run the
            // server no longer has is removed.
            replaceRun(runs[i].getProjectDeclaration(), getMappingRunData(runs[i].getCatalogType(), runs[i].getProjectDeclaration()));
        }
        fillTable();
        createOverlayObjectList();
    }

    public void changeRun(ProjectDeclaration declaration) {
        actions.changeRun(declaration);
    }

    /** Replaces (or removes, with null) the run of the declaration's project file, else adds it */
    private void replaceRun(ProjectDeclaration declaration, MappingRunData data) {
        for (int i = 0; i < allMappingRuns.size(); i++) {
            // Only the first entry with the same project file is touched: null removes it and data
            // replaces it in place; a new file with data is appended, and null with no match does
            // nothing.
            if (allMappingRuns.get(i).sameProjectFile(declaration.getProjectFile())) {
                if (data == null) allMappingRuns.remove(i);
                else allMappingRuns.set(i, data);
                return;
            }
        }
        if (data != null) {
            allMappingRuns.add(data);
        }
    }

    private void replaceRunGroup(ProjectDeclaration declaration, MappingRunGroupData data) {
        for (int i = 0; i < allMappingRunGroups.size(); i++) {
            // Same rule as replaceRun, on the groups list.
            if (allMappingRunGroups.get(i).sameProjectFile(declaration.getProjectFile())) {
                if (data == null) allMappingRunGroups.remove(i);
                else allMappingRunGroups.set(i, data);
                return;
            }
        }
        if (data != null) {
            allMappingRunGroups.add(data);
        }
    }

    //******************** User events ****************************//

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Only the refresh button reloads from the server and returns to fast mode; every source,
        // the radio buttons and check boxes included, then rebuilds the view.
        if (source == refreshButton) {
            fastMode = true;
            getCatalogMapping();
        }
        loadMapping(null);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter in the search field refilters the tables and rebuilds the overlays.
        if (e.getSource() == searchField && e.getKeyChar() == KeyEvent.VK_ENTER) {
            fillTable();
            createOverlayObjectList();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Arrow keys, Enter and A in the visible table change the selection, so it is read again
        // once the key is released.
        if (e.getSource() == currentTable() && (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP
                || keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_A)) {
            readSelection();
            updateView(false);
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void afterSort(int column) {
        // Sorting moves rows under the selected indices, so the selection is dropped and the count
        // reset.
        clearSelection();
        repaintTable();
        updateView(false);
    }

    @Override
    public void beforeSort(int column) {
    }

    @Override
    public void afterOneClickOnHeaderColumn(int column) {
        // A header click drops the selection just as a sort does.
        clearSelection();
        repaintTable();
        updateView(false);
    }
}
