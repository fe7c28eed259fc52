package com.torvibex.app.ext.catalog.tabs;

import com.torvibex.app.ext.catalog.control.CatalogResourceFilter;
import com.torvibex.app.ext.catalog.control.ColorUtil;
import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.app.ext.catalog.overlay.MapOverlayObject;
import com.torvibex.app.ext.catalog.process.ProcessFastModeReference;
import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.catalog.resources.model.ResourcesCellRenderer;
import com.torvibex.app.ext.catalog.resources.model.ResourcesTableModel;
import com.torvibex.app.ext.catalog.resources.server.ContentResourceObject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ocr.OCRUtil;
import com.torvibex.tool.Components;
import com.torvibex.tool.Strings;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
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
 * This class represent the content view used to manage project-resources on
 * server-side (or on local).
 *
 */
public final class ReferenceTab
    implements SortedTableModel.SortListener, ActionListener, KeyListener, MouseListener {

    private ControlCenter controlCenter;

    private ReferenceActions actions;

    private JRadioButton noneRadioButton;
    private JRadioButton allRadioButton;
    private JRadioButton vectorRadioButton;
    private JRadioButton meshRadioButton;
    private JRadioButton pointCloudRadioButton;
    private JRadioButton imageRasterRadioButton;
    private JTextField searchField;
    private JLabel countLabel;
    private JButton refreshButton;
    private JCheckBox archivedCheckBox;
    private JMenuItem openItem;
    private JMenuItem closeItem;
    private JMenuItem optimizeItem;
    private JMenuItem convertItem;
    private JMenuItem archiveItem;
    private JMenuItem removeItem;
    private JMenuItem updateItem;

    private JTable table;
    private JScrollPane scrollPane;
    private ResourcesTableModel tableModel;
    private SortedTableModel sortedModel;

    private ArrayList<ResourceData> allResources;

    private JPopupMenu popupMenu;

    private ArrayList<ResourceData> selectedResources;

    private JPanel radioButtonsPanel;
    private JPanel centerPanel;
    private JPanel northPanel;
    private JPanel searchPanel;
    private JPanel countPanel;

    private boolean fastMode;
    private boolean processMode;

    public ReferenceTab(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;
        this.actions = new ReferenceActions(this);
        this.fastMode = true;
        this.processMode = false;
        this.allResources = new ArrayList<>();

        this.noneRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.none", "None"));
        noneRadioButton.addActionListener(this);
        // The group keeps exactly one radio button selected. None is the start state, so
        // loadResources shows no search bar or table until another button is chosen.
        noneRadioButton.setSelected(true);
        this.allRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.all", "All"));
        allRadioButton.addActionListener(this);
        this.vectorRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.vector", "Vector"));
        vectorRadioButton.addActionListener(this);
        this.pointCloudRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.pointcloud", "Point Cloud"));
        pointCloudRadioButton.addActionListener(this);
        this.meshRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.mesh", "Mesh"));
        meshRadioButton.addActionListener(this);
        this.imageRasterRadioButton =
            OrbitComponents.createRadioButton(
                Settings.getLanguage("catalog.tab.radiobutton.image_raster", "Image / Raster"));
        imageRasterRadioButton.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(noneRadioButton);
        group.add(allRadioButton);
        group.add(vectorRadioButton);
        group.add(pointCloudRadioButton);
        group.add(meshRadioButton);
        group.add(imageRasterRadioButton);

        this.searchField = OrbitComponents.createSearchTextFieldBig();
        Components.setPreferredHeight(searchField, 27);
        searchField.addKeyListener(this);
        this.countLabel =
            OrbitComponents.createLabel("1 / 10");
        this.refreshButton = OrbitLookAndFeel.createButtonRefresh(this);
        refreshButton.setToolTipText(
            Settings.getLanguage("catalog.tab.button.refresh.tooltip", "Refresh the Catalog"));
        this.archivedCheckBox =
            OrbitComponents.createCheckBox(
                Settings.getLanguage("catalog.tab.checkbox.archived.resources", "Archived Resources"));
        archivedCheckBox.addActionListener(this);
        archivedCheckBox.setBorder(new EmptyBorder(0,30, 0,0));

        this.openItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.open_resource", "Open Resource"));
        openItem.addActionListener(this);

        this.closeItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.close_resource", "Close Resource"));
        closeItem.addActionListener(this);

        this.optimizeItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.optimize_resource", "Optimize Resource"));
        optimizeItem.addActionListener(this);

        this.convertItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.convert_resource", "Convert Resource"));
        convertItem.addActionListener(this);

        this.archiveItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.archive_resource", "Archive Resources"));
        archiveItem.addActionListener(this);

        this.removeItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.remove_from_catalog", "Remove from Catalog"));
        removeItem.addActionListener(this);

        this.updateItem =
            OrbitComponents.createMenuItem(
                Settings.getLanguage("catalog.tab.button.recalculate", "Review Data for 3DM Viewer"));
        updateItem.addActionListener(this);

        this.tableModel = new ResourcesTableModel();
        this.sortedModel = new SortedTableModel(tableModel);

        this.table = OrbitComponents.createTable();
        table.setModel(sortedModel);
        this.sortedModel.setTable(table);
        this.sortedModel.addSortListener(this);
        this.table.getTableHeader().setReorderingAllowed(false);
        // This is set after setModel, so a row sorter exists for the sorted model.
        // selectRowsInTable calls getRowSorter() and relies on it being non-null.
        this.table.setAutoCreateRowSorter(true);
        this.table.addMouseListener(this);
        this.table.addKeyListener(this);
        // Multiple selection is the normal mode; setComponentsWhenProcessThread switches to single
        // selection while a process runs.
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        ResourcesCellRenderer renderer = new ResourcesCellRenderer(this, sortedModel);
        table.setDefaultRenderer(Object.class, renderer);
        tableModel.setWidthTable(table);
        this.scrollPane = OrbitComponents.createScrollPane(table,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        this.popupMenu = OrbitComponents.createPopupMenu();
        popupMenu.add(openItem);
        popupMenu.add(closeItem);
        popupMenu.add(optimizeItem);
        // Convert is left out of the menu in the simplified application.
        if(!Start.isSimplifiedApplication()) {
            popupMenu.add(convertItem);
        }
        popupMenu.add(archiveItem);
        popupMenu.add(removeItem);
        popupMenu.add(updateItem);

        this.radioButtonsPanel = OrbitComponents.createPanel(new HorizontalLayout());
        this.searchPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        searchPanel.add(searchField);
        this.countPanel = OrbitComponents.createPanel(new HorizontalLayout());
        countPanel.add(countLabel, HorizontalLayout.place(0));
        countPanel.add(archivedCheckBox, HorizontalLayout.place(10));
        countPanel.add(refreshButton, HorizontalLayout.place(10));

        this.northPanel = OrbitComponents.createPanel(new BorderLayout());
        this.centerPanel = OrbitComponents.createPanel(new BorderLayout());
        centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    /**
     * Fill-in panel with components according to the application type
     */
    public void fillInRadioButtonsPanel() {
        // removeAll first lets this run again without duplicating buttons. With simplified
        // import-upload, the Vector and Image / Raster filters are not offered.
        radioButtonsPanel.removeAll();
        radioButtonsPanel.add(noneRadioButton, HorizontalLayout.place(0));
        radioButtonsPanel.add(allRadioButton, HorizontalLayout.place(10));
        if(!controlCenter.isSimplifiedImportUpload()) {
            radioButtonsPanel.add(vectorRadioButton, HorizontalLayout.place(10));
            radioButtonsPanel.add(imageRasterRadioButton, HorizontalLayout.place(10));
        }
        radioButtonsPanel.add(pointCloudRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.add(meshRadioButton, HorizontalLayout.place(10));
        radioButtonsPanel.revalidate();
        radioButtonsPanel.repaint();
    }

    /**
     * Check if at least one action is not completed, to avoid the user
     * doing some operations while actions are running.
     *
     * @return always false, no action is tracked as busy.
     */
    public boolean busyWithAction() {
        return false;
    }

    /**
     * @return the controlCenter
     */
    public ControlCenter getControlCenter() {
        return controlCenter;
    }

    /**
     * @return the radioButtonsPanel
     */
    public JPanel getRadioButtonsPanel() {
        return radioButtonsPanel;
    }

    /**
     * @return the northPanel
     */
    public JPanel getNorthPanel() {
        return northPanel;
    }

    /**
     * @return the centerPanel
     */
    public JPanel getCenterPanel() {
        return centerPanel;
    }

    /**
     * @return true if radio-button none is selected, else false.
     */
    public boolean isNoneSelected() {
        return noneRadioButton.isSelected();
    }

    /**
     * @return true if radio-button all is selected, else false.
     */
    public boolean isAllSelected() {
        return allRadioButton.isSelected();
    }

    /**
     * @return true if radio-button Vector is selected, else false.
     */
    public boolean isVectorSelected() {
        return vectorRadioButton.isSelected();
    }

    /**
     * @return true if radio-button Image / Raster is selected, else false.
     */
    public boolean isImageRasterSelected() {
        return imageRasterRadioButton.isSelected();
    }

    /**
     * @return true if radio-button Point-Cloud is selected, else false.
     */
    public boolean isPointCloudSelected() {
        return pointCloudRadioButton.isSelected();
    }

    /**
     * @return true if radio-button Mesh is selected, else false.
     */
    public boolean isMeshSelected() {
        return meshRadioButton.isSelected();
    }

    /**
     * Sets the fastMode that is used to increase the application's-speed.
     *
     * @param fastMode true to active fastMode, else false.
     */
    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }

    /**
     * Check if a process thread is launched, that is used to avoid the user to
     * do others process threads when one process thread is launched.
     *
     * @return true if a process thread is launched, else false.
     */
    public boolean isProcessModeActive() {
        return processMode;
    }

    /**
     * Sets the processMode that is used to avoid the user to do others
     * process threads when one process thread is launched.
     *
     * @param processMode true to active processMode, else false.
     */
    public void setProcessMode(boolean processMode) {
        this.processMode = processMode;
    }

    /**
     * If true, we display archived resources else project-resources.
     *
     * @return true if check-box list archive is selected, else false.
     */
    public boolean isSelectedCheckBoxListArchive() {
        return archivedCheckBox.isSelected();
    }

    /**
     * Clears the selected resource in the table.
     */
    private void clearSelection(){
        table.clearSelection();
        selectedResources = null;
    }

    /**
     * Revalidate and repaint the table.
     */
    public void repaintTable(){
        table.revalidate();
        table.repaint();
    }

    /**
     * @return the background color (of the table) applied for an available
     * resource.
     */
    public Color getTableBackgroundColor(){
        return table.getBackground();
    }

    /**
     * Returns true if the specified object to be became as "selected" by
     * the selected resources.
     *
     * @param object the overlay object to check.
     * @return true if the specified object is selected by the selected resources.
     */
    public boolean isSelectedOverlayObject(MapOverlayObject object){
        // selectedResources is null after clearSelection, and empty after a click that hit only
        // unavailable rows. Both mean nothing is selected.
        if(selectedResources == null) {
            return false;
        }
        if(selectedResources.size() == 0) {
            return false;
        }
        ResourceData resourceData = object.getResourceData();
        if(resourceData == null) {
            return false;
        }
        for(int i = 0; i < selectedResources.size(); i++){
            ResourceData selected = selectedResources.get(i);
            // Compared by reference, not equals. An overlay counts as selected only when it holds
            // the very ResourceData instance of a selected row.
            if(selected == resourceData){
                return true;
            }
        }
        return false;
    }

    /**
     * Check if some overlay objects "fit-in" with the selected resources.
     *
     * @param overlayObjects all overlay objects.
     * @return an array of overlay objects that contains resources that belong
     * to the selected resources.
     */
    public ArrayList<MapOverlayObject> getSelectedOverlayObjects(ArrayList<MapOverlayObject> overlayObjects){
        // Returns null, not an empty list, when nothing is selected. A selection with no matching
        // overlay gives an empty list. overlayObjects must be non-null.
        if(selectedResources == null) {
            return null;
        }
        if(selectedResources.size() == 0) {
            return null;
        }
        ArrayList<MapOverlayObject> selectedObjects = new ArrayList<>();
        for(int i = 0; i < overlayObjects.size(); i++){
            MapOverlayObject overlay = overlayObjects.get(i);
            ResourceData res = overlay.getResourceData();
            if(res == null) {
                continue;
            }
            for(int j = 0; j < selectedResources.size(); j++){
                ResourceData selected = selectedResources.get(j);
                if(selected == res){
                    selectedObjects.add(overlay);
                    break;
                }
            }
        }
        return selectedObjects;
    }

    /**
     * Set some components when the processMode is activated - See the field
     * "processMode" to get information about the processMode.
     */
    public void setComponentsWhenProcessThread(){
        // While a process runs, the archive box and refresh button are disabled and only one row
        // can be selected. Both branches notify the control center so the plugin panel follows.
        if(processMode) {
            archivedCheckBox.setEnabled(false);
            refreshButton.setEnabled(false);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            controlCenter.enabledComponentsPluginPanel();
        } else {
            archivedCheckBox.setEnabled(true);
            refreshButton.setEnabled(true);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            controlCenter.enabledComponentsPluginPanel();
        }
    }

    /**
     * Create all overlay objects that "fit-in" the all resources
     */
    public void createOverlayObjectList() {
        controlCenter.createOverlayObjectList();
    }

    /**
     * Set the components for the scene-panel and the plugin-3DM panel.
     */
    public void setControlPanels(){
        controlCenter.setControlPanels();
    }

    /**
     * Calls this method to refresh the list of uploaded-resources.
     */
    public void doRefreshUploadResources(){
        controlCenter.getExtension().doRefreshUploadResources();
    }

    /**
     * Load all resources and create overlay objects when all resources
     * are calculated, then calls the method doRefreshUploadResources() when
     * a shape-file is uploaded.
     *
     * @param resourceFile the resource-file that is just opened. (can be null).
     * @param shapeFile true if the resource-file is shape-file that is
     *                  uploaded, else false.
     */
    private void loadResources(String resourceFile, boolean shapeFile) {
        northPanel.removeAll();
        centerPanel.removeAll();
        // With None selected, the search bar, count and table are removed, yet the table is still
        // filled below.
        if (!isNoneSelected()) {
            northPanel.add(searchPanel, BorderLayout.CENTER);
            northPanel.add(countPanel, BorderLayout.EAST);
            centerPanel.add(scrollPane, BorderLayout.CENTER);
        }
        northPanel.revalidate();
        northPanel.repaint();
        centerPanel.revalidate();
        centerPanel.repaint();

        // fill Table
        fillTable();

        // In fast mode ProcessFastModeReference selects the resource and builds the overlays;
        // otherwise the same steps run here in this order.
        if (fastMode) {
            // the process selects the resource and creates the overlay objects.
            new ProcessFastModeReference(this, resourceFile, shapeFile).startProcess();
        } else {
            // select resource in the table
            selectResourceInTable(resourceFile);
            // add overlayObject
            createOverlayObjectList();
            // refresh data for shapeFile on the Plugin3DMTab
            if(shapeFile) {
                doRefreshUploadResources();
            }
        }
    }

    /**
     * Update the view : create overlay-objects or set the control-panels,
     * then set the label count and repaint the map-canvas.
     *
     * @param processMode true to create the overlay objects, else false to
     *                    set the control-panels.
     */
    private void updateView(boolean processMode){
        // processMode true rebuilds the overlay objects; false only sets the control panels.
        if(processMode){
            createOverlayObjectList();
        } else {
            setControlPanels();
        }
        // The label reads "selected / rows shown", so 2 selected among 15 displayed rows gives "2
        // / 15". A null selection counts as 0.
        int count = tableModel.getRowCount();
        int c = 0;
        if(selectedResources != null){
            c = selectedResources.size();
        }
        countLabel.setText(c + " / " + count);
        controlCenter.repaintMapcanvas();
    }

    /**
     * Calculate "really" the visibility of a resourceData in the table. The
     * user can do some changes on the (catalog) <code>CatalogResourceFilter</code>
     * class to change behavior of the displayed resources.
     *
     * @param resource the resource to calculate.
     *
     * @return true if the resource must be displayed in the table, else false.
     */
    public boolean showResourceData(ResourceData resource) {
        // check
        if(isSelectedCheckBoxListArchive()){ // resource must be archived
            // return false if resource is not archived
            if(!resource.isArchive()) {
                return false;
            }
        } else { // resource must not be archived
            // return false if resource is archived
            if(resource.isArchive()) {
                return false;
            }
        }

        // check the search text
        String search = searchField.getText();
        // The search text is read each time a resource is checked, so any fill uses whatever the
        // field holds at that moment. The archive check above makes the two lists exclusive: with
        // the box checked only archived resources pass, otherwise only non-archived ones.
        if(!resource.search(search)) {
            return false;
        }

        // check other properties
        return CatalogResourceFilter.canShowResourceInTab(this, resource);
    }

    /**
     * Insert a new resource-data in the table. First we removes the old
     * resource-data before add the new (the same row).
     *
     * @param res the new resource-data to add.
     */
    public void setNewResourceData(ResourceData res){
        // The selection is kept by view index, not by resource. Row r is read before the data
        // change and selected again after it, which is another resource if the row order changed.
        int r = table.getSelectedRow();

        tableModel.setResourceData(res);
        tableModel.fireTableDataChanged();

        table.revalidate();
        table.repaint();

        if(r >= 0){
            table.setRowSelectionInterval(r, r);
        }
    }

    /**
     * Select a resource in the table according to its resource-file.
     *
     * @param file The resource-file to select, if file is null then we do
     *             nothing.
     */
    public void selectResourceInTable(String file){
        if(file == null) {
            return;
        }
        Message.print("ReferenceTab", "Select a resource in table : " + file);
        // File.getPath normalizes separators, so "/data//a.shp" and "/data/a.shp" compare equal.
        // The same normalization is applied to each table entry below.
        String normalizedResourceFile = new File(file).getPath();
        // get resources data
        int count = tableModel.getRowCount();
        for(int i = 0; i < count; i++){ // check all resource in the table
            // i is a view row. The record is read through the unsorted model index, while
            // selection and scrolling use i itself.
            int r = sortedModel.getUnsortedRowIndex(i);
            ResourceData res = tableModel.getRecord(r);
            String tFile = new File(res.getResourceFile()).getPath();
            if(normalizedResourceFile.equals(tFile)){ // resource found
                table.setRowSelectionInterval(i, i); // select this resource
                table.scrollRectToVisible(new Rectangle(table.getCellRect(i, 0, true)));
                // The selection becomes exactly this resource, without the getAvailable() check
                // used for clicks. The loop stops at the first matching path.
                selectedResources = new ArrayList<>();
                selectedResources.add(res);
                updateView(false);
                return;
            }
        }
    }

    /**
     * @param index the index of the resource-data to get.
     *
     * @return the resource-data.
     */
    public ResourceData getResourceData(int index){
        return tableModel.getRecord(index);
    }

    /**
     * @return the resources in table.
     */
    public ArrayList<ResourceData> getResourcesInTable(){
        return tableModel.getResourceData();
    }

    /**
     * @return all resources (Available resources + Not Available resources).
     */
    public ArrayList<ResourceData> getAllResources(){
        return allResources;
    }

    /**
     * Check if a resource-file is already found on the list that shows
     * all project-resources.
     *
     * @param resourceFile
     * @return true if the resourceFile is found, else false.
     */
    public boolean resourceAlreadyAdded(String resourceFile){
        // get resources
        ArrayList<ResourceData> list = getAllResources();
        if(list == null) {
            return false;
        }
        // resourceFile must be non-null, since new File(null) throws NullPointerException. Paths
        // are compared after the same getPath normalization as in selectResourceInTable.
        String normalizedResourceFile = new File(resourceFile).getPath();
        for(int i = 0; i < list.size(); i++){ // list all resources
            ResourceData res = list.get(i);
            String file = res.getResourceFile();
            String tFile = new File(file).getPath();
            if(normalizedResourceFile.equals(tFile)){ // resource file found
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a project-resource according to a resource-dirctory name.
     *
     * @param resourceDirName the resource-dirctory name to search.
     * @return the project-resource if finds, else null.
     */
    public ResourceData getResourceData(String resourceDirName) {
        // get resource object
        ContentResourceObject object =
            controlCenter.getExtension().getContentResource(null, resourceDirName);
        if(object == null) {
            return null;
        }

        // get project declaration
        ProjectDeclaration d = object.getDeclaration();

        // set resource data
        ResourceData res = new ResourceData(d, object.getResourceDirName(), fastMode);
        res.setName(d.getName());
        res.setColor(
            ColorUtil.getColor(object.getColor()));
        res.setContentObject(object);

        return res;
    }

    /**
     * Loads the content-resources of the extension into the list of all
     * resources, keeping only those that can be added to the catalog.
     */
    public void getCatalogResources() {
        try {
            // allResources is cleared before fetching, so a failure part-way leaves only the
            // entries added so far.
            Message.print("ReferenceTab", "Get catalog-resources");

            // resources
            allResources.clear();

            // Get all project-resources
            ContentResourceObject[] resources = controlCenter.getExtension().getContentsResources(true);
            ResourceData[] data = null;
            if(resources != null) {
                // Calculating the client-resources...
                data = new ResourceData[resources.length];
                for (int i = 0; i < resources.length; i++) {
                    ContentResourceObject object = resources[i];

                    // Set resource data
                    ResourceData res = new ResourceData(object.getDeclaration(),
                        object.getResourceDirName(), true);
                    res.setName(object.getName());
                    res.setColor(
                        ColorUtil.getColor(object.getColor()));
                    res.setContentObject(object);
                    data[i] = res;
                }
            }

            // fill-in all resources
            if(data != null){
                // The simplified import-upload flag is read once and passed to the filter for
                // every resource.
                boolean uploadAppl = controlCenter.isSimplifiedImportUpload();
                Message.print("ReferenceTab", "Resources with data : " + data.length);
                for (int i = 0; i < data.length; i++) {
                    ResourceData res = data[i];
                    if(res == null) {
                        continue;
                    }

                    // check
                    if(!CatalogResourceFilter.canAddResourceToTheList(uploadAppl, res)) {
                        continue;
                    }

                    allResources.add(res);
                }
            }

            Message.print("ReferenceTab", "Catalog-resources : " + allResources.size());
        }
        catch (Exception ex) {
            Message.printError("ReferenceTab", ex, "Error while get catalog-resources");
        }
    }

    /**
     * Notifies the table models that their data changed.
     */
    private void fireModelChanged() {
        tableModel.fireTableDataChanged();
        // The base model is notified first, then the sorting wrapper the JTable is bound to.
        sortedModel.fireTableDataChanged();
    }

    /**
     * Clears the selection and the table.
     */
    private void clearTable() {
        // clear selected resources
        clearSelection();
        tableModel.clearTable();
        fireModelChanged();
    }

    /**
     * Fill the table with the list of the resources according to the application
     * type and the file extension.
     */
    private void fillTable() {
        try {
            // A busy cursor and a disabled table last for the fill. The mouse handlers return
            // early while the table is disabled. The finally block restores both even if a
            // resource throws.
            CursorManager.setBusyCursor();
            // clearTable also drops the selection, so every fill ends with the label at "0 / n".
            clearTable();
            table.setEnabled(false);
            Message.print("ReferenceTab", "Add catalog-resources : " + allResources.size());
            for (int i = 0; i < allResources.size(); i++) {
                ResourceData res = allResources.get(i);
                if(showResourceData(res)){
                    tableModel.addResourceData(res);
                }
            }
            fireModelChanged();
            // update infos
            updateView(false);
        } catch (Exception ex) {
            Message.printError("ReferenceTab", ex, "Error while set resources table");
        } finally {
            CursorManager.clearBusyCursor();
            table.setEnabled(true);
        }
    }

    /**
     * Set the list of the resources in the table after remove resources
     * on the server.
     *
     * @param resources The resources removed on the server that will be
     *                  removed from the table also.
     */
    protected void setResourceTableAfterRemoving(ArrayList<ResourceData> resources) {
        try {
            Message.print("ReferenceTab", "Remove Resources : " + resources.size());
            Message.print("ReferenceTab", "Old Resources : " + allResources.size());
            clearTable();
            table.setEnabled(false);
            // As with adding, allResources is swapped only after the loop. An exception leaves the
            // old list in place and the table empty.
            ArrayList<ResourceData> neuResources = new ArrayList<>();
            for (int i = 0; i < allResources.size(); i++) {
                ResourceData res = allResources.get(i);
                boolean removed = false;
                for (int j = 0; j < resources.size(); j++) {
                    ResourceData re = resources.get(j);
                    String resourceDirname = re.getResourceDirName();
                    // Entries are matched by resource dir name, not by instance. Every removed
                    // entry must have a non-null dir name, since equals is called on it. Each kept
                    // resource is compared with every removed one, so the cost grows with both
                    // list sizes.
                    if(resourceDirname.equals(res.getResourceDirName())){
                        removed = true;
                        break;
                    }
                }
                if(removed == false){
                    neuResources.add(res);
                    if(showResourceData(res)){
                        tableModel.addResourceData(res);
                    }
                }
            }
            // The remaining resources keep their order. The table gets only those that pass
            // showResourceData.
            allResources = neuResources;
            Message.print("ReferenceTab", "New Resources : " + allResources.size());
            fireModelChanged();
            // update infos
            updateView(false);
        } catch (Exception ex) {
            Message.printError("ReferenceTab", ex, "Error while set resource table after removing");
        } finally {
            table.setEnabled(true);
        }
    }

    /**
     * Set the list of the resources in the table after update resources
     * on the server.
     *
     * @param resources the old resources that are updated on the server.
     */
    protected void setResourceTableAfterUpdating(ArrayList<ResourceData> resources) {
        try {
            Message.print("ReferenceTab", "Update Resources : " + resources.size());
            Message.print("ReferenceTab", "Old Resources : " + allResources.size());
            clearTable();
            table.setEnabled(false);
            ArrayList<ResourceData> neuResources = new ArrayList<>();
            for (int i = 0; i < allResources.size(); i++) {
                ResourceData res = allResources.get(i);
                boolean updated = false;
                for (int j = 0; j < resources.size(); j++) {
                    ResourceData re = resources.get(j);
                    String resourceDirname = re.getResourceDirName();
                    if(resourceDirname.equals(res.getResourceDirName())){
                        updated = true;
                        break;
                    }
                }
                if(!updated){
                    neuResources.add(res);
                    if(showResourceData(res)){
                        tableModel.addResourceData(res);
                    }
                } else {
                    // Matching entries are re-read from the extension so the table shows the new
                    // declaration, name and color. The entry keeps its position in the list.
                    ResourceData updatedRes = getResourceData(res.getResourceDirName());
                    if(updatedRes != null){
                        // The replacement is a new ResourceData instance. isSelectedOverlayObject
                        // compares by identity, so overlays holding the old instance no longer
                        // match.
                        neuResources.add(updatedRes);
                        if(showResourceData(updatedRes)){
                            tableModel.addResourceData(updatedRes);
                        }
                    } else {
                        // keep the old resource-data
                        neuResources.add(res);
                        if(showResourceData(res)){
                            tableModel.addResourceData(res);
                        }
                    }
                }
            }
            allResources = neuResources;
            Message.print("ReferenceTab", "New Resources : " + allResources.size());
            fireModelChanged();
            // update infos
            updateView(false);
        } catch (Exception ex) {
            Message.printError("ReferenceTab", ex, "Error while set resource table after updating");
        } finally {
            table.setEnabled(true);
        }
    }

    /**
     * Set the resources selection, we sort the table to "put" the selected
     * resources at the first rows (all selected resources are together).
     *
     * @param overlays The element to check if they contains shapeFile resources
     *                 that "fit-in" with the resources in the table to put as
     *                 is selected.
     * @param view true to set the first row visible by scrolling the table.
     */
    public void selectRowsInTable(ArrayList<MapOverlayObject> overlays, boolean view){
        // Clears the resources selection
        clearSelection();

        // update view
        updateView(false);

        // The selection is cleared and the view updated before this check. A null list therefore
        // leaves nothing selected and the count label at 0.
        if(overlays == null) {
            return;
        }

        // Deactivates the sorting
        table.getRowSorter().setSortKeys(null);
        // The sort keys cleared just above put the view back in model order. The loop below reads
        // tableModel.getRecord(i) without mapping through the sorter, and later selects view rows
        // 0..n-1; both rely on view and model order matching. fireTableStructureChanged resets the
        // columns, so the widths are applied again.
        tableModel.fireTableStructureChanged();
        tableModel.setWidthTable(table);

        selectedResources = new ArrayList<>();
        ArrayList<ResourceData> nonSelectedResources = new ArrayList<>();

        int nombreRowSelected = 0;

        // check all resources in the table.
        int count = tableModel.getRowCount();
        for(int i = 0; i < count; i++){
            ResourceData res = tableModel.getRecord(i);
            // Resources whose getAvailable() is null go into neither list. They are therefore not
            // re-added below and drop out of the table until the next fill.
            if(res.getAvailable() == null) { // resource not available
                continue;
            }
            boolean rowSelected = false;
            for(int j = 0; j < overlays.size(); j++){
                MapOverlayObject overlay = overlays.get(j);
                String projectFile1 = overlay.getProjectFile();
                String projectFile2 = res.getResourceFile();
                // Overlay project files and resource files are compared as plain strings, without
                // the File.getPath normalization used in selectResourceInTable. Every overlay must
                // have a non-null project file.
                if(projectFile1.equals(projectFile2)){
                    selectedResources.add(res);
                    nombreRowSelected++;
                    rowSelected = true;
                    break;
                }
            }
            if(!rowSelected) { // resource not selected
                nonSelectedResources.add(res);
            }
        }

        // update the table
        tableModel.clearTable();
        table.clearSelection();
        for(int i = 0; i < selectedResources.size(); i++){
            ResourceData res = selectedResources.get(i);
            tableModel.addResourceData(res);
        }
        for(int i = 0; i < nonSelectedResources.size(); i++){
            ResourceData res = nonSelectedResources.get(i);
            tableModel.addResourceData(res);
        }
        repaintTable();
        if(nombreRowSelected != 0){
            // nombreRowSelected equals selectedResources.size(), so 0..n-1 covers exactly the rows
            // moved to the top. The zero case is skipped because (0, -1) is not a valid interval.
            table.setRowSelectionInterval(0, nombreRowSelected - 1);
        }
        if(view){
            table.scrollRectToVisible(table.getCellRect(0, 0, true));
        }

        updateView(false);
    }

    /**
     * Handle a mouse click on the table.
     *
     * @param e The event to handle.
     */
    private void handleTableClick(MouseEvent e) {
        // selected resources
        selectedResources = new ArrayList<>();

        // select column
        int selectedColumn = table.columnAtPoint(e.getPoint());

        // click on the color column of a single selected row
        if((table.getSelectedRows().length == 1) && (selectedColumn == ResourcesTableModel.INDEX_COLOR)){
            // Color editing happens only when the click lands on the color column and exactly one
            // row is selected. With several rows selected, the click goes through the ordinary
            // selection branch.
            int row = table.rowAtPoint(e.getPoint());

            // select resource
            int r = sortedModel.getUnsortedRowIndex(row);
            ResourceData res = tableModel.getRecord(r);
            // Unavailable rows (getAvailable() null) get no color dialog and are not added, which
            // leaves the selection empty.
            if(res.getAvailable() != null){ // resource exist

                Color color = JColorChooser.showDialog(null,
                    Settings.getLanguage("catalog.tab.choosecolor.resources.title", "Choose Resource Color"), res.getColor());
                // A cancelled dialog returns null and leaves the color unchanged, but the resource
                // is still selected below.
                if(color != null){
                    res.setColor(color);
                    // set color in the content-resource
                    String cString = ColorUtil.getColor(color);
                    String resDirName = res.getResourceDirName();
                    // The color is stored both on the in-memory ResourceData and, as a color
                    // string, in the content resource through the extension.
                    controlCenter.getExtension().updateColorResources(res.getProjectDeclaration(), cString, resDirName);
                }

                // add resource
                selectedResources.add(res);

                // repaint table
                table.repaint();
            }
        } else // get selected resources
        {
            int[] selectedRows = table.getSelectedRows();
            for(int i = 0; i < selectedRows.length; i++){
                int row = selectedRows[i];

                int r = sortedModel.getUnsortedRowIndex(row);
                ResourceData res = tableModel.getRecord(r);
                // Unavailable rows can be highlighted in the table but never enter
                // selectedResources, so the count and popup ignore them.
                if(res.getAvailable() != null){ // resource exist
                    // add resource
                    selectedResources.add(res);
                }
            }

            // set view with the selection's resource bounds.
            int clickCount = e.getClickCount();
            // A double-click zooms the map only when exactly one available resource is selected.
            if(clickCount == 2 && selectedResources.size() == 1){
                // get resources bounds
                ResourceData res = selectedResources.get(0);
                controlCenter.setMapcanvasWithBounds(res.getBounds2());
            }
        }

        // update the view
        updateView(processMode);
    }

    /**
     * Show the popup-menu in function of the method isSelectedCheckBoxListArchive:
     * if this method returns true then we show only this of the item, else
     * we show all required items.
     *
     * @param component the source of the event object.
     * @param x the x-position of the popup-menu.
     * @param y the y-position of the popup-menu.
     */
    private void showPopupMenu(Component component, int x, int y) {

        // nothing selected, we disable all
        if(selectedResources == null || selectedResources.size() == 0){
            openItem.setEnabled(false);
            closeItem.setEnabled(false);
            optimizeItem.setEnabled(false);
            convertItem.setEnabled(false);
            archiveItem.setEnabled(false);
            removeItem.setEnabled(false);
            updateItem.setEnabled(false);
        } else {
            // editable only if no process thread is launched
            boolean editable;
            // Archive, Remove and Update are editable only while no process runs.
            if(processMode) {
                editable = false;
            } else {
                editable = true;
            }

            //check one resource
            if(selectedResources.size() == 1){
                // get resource
                ResourceData res = selectedResources.get(0);
                // check open-resource in Orbit
                Boolean open = isClosedInOrbit(controlCenter, res);
                if(open == null){ // Some problem
                    openItem.setEnabled(false);
                    closeItem.setEnabled(false);
                } else
                {
                    openItem.setEnabled(open);
                    closeItem.setEnabled(!open);
                }
                // some operations depend on availability
                if(res.isAvailable()){
                    // Optimize is offered only for an available resource that cannot be uploaded.
                    // Convert is offered only when OCRUtil.canOpen accepts the file.
                    optimizeItem.setEnabled(!res.canBeUpload());
                    convertItem.setEnabled(OCRUtil.canOpen(res.getResourceFile()));
                } else { // management not allowed if resource is not available
                    optimizeItem.setEnabled(false);
                    convertItem.setEnabled(false);
                }
            } else {
                openItem.setEnabled(false);
                closeItem.setEnabled(false);
                optimizeItem.setEnabled(false);
                convertItem.setEnabled(false);
            }

            // archive if editable.
            archiveItem.setEnabled(editable);

            // remove if editable.
            removeItem.setEnabled(editable);

            // get "updated" resources
            boolean available = true;
            // Update needs every selected resource to be available; one unavailable resource
            // disables it for the whole selection.
            ArrayList<ResourceData> resources = selectedResources;
            for(int i = 0; i < resources.size(); i++){
                ResourceData res = resources.get(i);
                if(!res.isAvailable()){
                    available = false;
                    break;
                }
            }
            updateItem.setEnabled(editable && available);
        }

        // Enabled state and visibility are set separately. In the archive list only Archive
        // (relabelled Unarchive) and Remove stay visible, and only Archive, Remove and Update are
        // enabled from the editable flag.
        if(isSelectedCheckBoxListArchive()){
            openItem.setVisible(false);
            closeItem.setVisible(false);
            optimizeItem.setVisible(false);
            convertItem.setVisible(false);
            updateItem.setVisible(false);
        } else {
            //check one resource
            if(selectedResources != null && selectedResources.size() == 1){
                // get resource
                ResourceData res = selectedResources.get(0);
                // check open-resource in Orbit
                Boolean open = isClosedInOrbit(controlCenter, res);
                // With an unknown open state, Open is shown but stays disabled from the block
                // above.
                if(open == null){ // Some problem
                    openItem.setVisible(true);
                    closeItem.setVisible(false);
                } else
                {
                    openItem.setVisible(open);
                    closeItem.setVisible(!open);
                }
            } else {
                // With no resource or several resources selected, Open is shown disabled and Close
                // is hidden.
                openItem.setVisible(true);
                closeItem.setVisible(false);
            }
            optimizeItem.setVisible(true);
            convertItem.setVisible(true);
            updateItem.setVisible(true);
        }

        // show popup menu
        popupMenu.show(component, x, y);
    }

    /**
     * Shows a resource into the table.
     *
     * @param file the resource-file to check in the table.
     */
    public void showResourceInTable(String file) {
        // check radioButton All
        if(allRadioButton.isSelected()) {
            // select resource
            selectResourceInTable(file);
            // add overlay objects
            createOverlayObjectList();
        } else {
            // setSelected fires no ActionEvent, so actionPerformed does not reload here.
            // loadResources is called explicitly, with the file, so the resource is selected after
            // the refill.
            allRadioButton.setSelected(true);
            loadResources(file, false);
        }
    }

    /**
     * Add a new resource to the resources server from a specified resourceFile
     * and a projectDeclaration that contains project-information to create the
     * new resource on the server-side.
     *
     * @param resourceFile the resourceFile to be added to the server-side.
     * @param declaration the declaration that contains project-information.
     */
    public void addResource(String resourceFile, String declaration) {
        if(resourceFile == null) {
            return;
        }
        Message.print("ReferenceTab", "Add Resource : " + resourceFile);

        // add resources to the server.
        String nResourceDirName = controlCenter.getExtension().addContentResources(resourceFile, declaration);
        // null means nothing was added; the table and the selection are left as they are.
        if(nResourceDirName == null) {
            return;
        }
        // The order below matters. setResourceInTable first appends the new entry to allResources.
        // loadResources then refills the table from that list, selects the file and passes
        // shapeFile as true.
        Message.print("ReferenceTab", "Added Resource dir-name = " + nResourceDirName);

        // select radioButton All
        if(!allRadioButton.isSelected()) {
            // Selecting the button in code fires no ActionEvent, so it triggers no reload of its
            // own.
            allRadioButton.setSelected(true);
        }

        // set the (new) resource in the table.
        setResourceInTable(resourceFile, nResourceDirName);

        // update resources
        loadResources(resourceFile, true);
    }

    /**
     * Set the (new) resource in the table.
     *
     * @param shapeFile the resourceFile to be added to the server.
     * @param resourceDirName the resource-directory name where files are
     *                        located on the server.
     */
    private void setResourceInTable(String shapeFile, String resourceDirName) {
        try {
            Message.print("ReferenceTab", "Add Resource : " + shapeFile + " (" + resourceDirName + ")");
            Message.print("ReferenceTab", "Old Resources : " + allResources.size());
            clearTable();
            table.setEnabled(false);
            // allResources is replaced only at the end. An exception before that point leaves the
            // list unchanged, although the table has already been cleared.
            ArrayList<ResourceData> neuResources = new ArrayList<>();

            // get old resource-data
            for (int i = 0; i < allResources.size(); i++) {
                ResourceData res = allResources.get(i);
                neuResources.add(res);
                if(showResourceData(res)){
                    tableModel.addResourceData(res);
                }
            }

            // get new resource-data
            ResourceData res = getResourceData(resourceDirName);
            // null when the extension has no content resource for the dir name; only the existing
            // entries are kept then.
            if(res != null){
                neuResources.add(res);
                if(showResourceData(res)){
                    tableModel.addResourceData(res);
                }
            }

            // The new entry is appended without looking for an entry with the same dir name;
            // resourceAlreadyAdded checks by resource file.
            allResources = neuResources;
            Message.print("ReferenceTab", "New Resources : " + allResources.size());
            fireModelChanged();
            // update infos
            updateView(false);
        } catch (Exception ex) {
            Message.printError("ReferenceTab", ex, "Error while set resource table after adding");
        } finally {
            table.setEnabled(true);
        }
    }

    /**
     * Check if a data-set of this resource is open in the Orbit client.
     *
     * @param center the control center giving access to the Orbit client.
     * @param resource resource to check-in.
     * @return true if no data-set is open for the resource, false if one is,
     * null if the resource-file does not exist or an error occurs.
     */
    private static Boolean isClosedInOrbit(ControlCenter center, ResourceData resource) {
        try {
            if (resource == null) {
                return null;
            }

            // get resource file
            File resourceFile = new File(resource.getResourceFile());
            // A missing file gives null, not "closed", so Open and Close are both disabled for it.
            if(!resourceFile.exists()) { // resource not available.
                return null;
            }

            // get Orbit-Client
            I_OrbitClient client = center.getExtension().getOrbitClient();

            String resourcePath = resourceFile.getPath();
            String dataSetName;
            // check if mesh-file
            if(!Strings.endsWith(resourcePath, ".obj")) {
                // check if mesh
                boolean meshFile = MeshUtils.isMeshFile(resourcePath);
                if(meshFile) {
                    // set PlaceHolder DataSetName
                    dataSetName = GLUtils.getPlaceholderDataSetName(resourcePath);
                } else {
                    dataSetName = resourcePath;
                }
            } else {
                dataSetName = resourcePath;
            }

            // Finds DataSet with pre-defined dataSetName
            I_DataSet dataSet = client.findDataSet(dataSetName);
            // A data-set found under that name means the resource is open, so the result is false.
            // No data-set means closed, so the result is true.
            if(dataSet == null) {
                return true;
            }

            // dataSet founded
            return false;
        } catch (Exception ex) {
            // Any exception is logged and reported as null, the same unknown state as a missing
            // file. The popup then disables both Open and Close.
            Message.printError("ReferenceTab", ex, "Error while open in orbit.");
        }
        return null;
    }

    //*************************************************************//
    //******************** User events ****************************//
    //*************************************************************//

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if(refreshButton == source) {
            // Refresh turns fast mode back on before reloading, since setFastMode may have
            // switched it off.
            fastMode = true;
            // update resources
            loadResources(null, false);
            return;
        }

        if(noneRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(allRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(vectorRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(pointCloudRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(meshRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(imageRasterRadioButton == source) {
            // update resources
            loadResources(null, false);
            return;
        }
        if(archivedCheckBox == source) {
            // The archive item label follows the check box. The table is refilled because
            // showResourceData depends on the box, then the overlays are rebuilt.
            if(isSelectedCheckBoxListArchive()) {
                archiveItem.setText(
                    Settings.getLanguage("catalog.panel.overview.button.unarchive_resource", "Unarchive Resources"));
            }else {
                archiveItem.setText(
                    Settings.getLanguage("catalog.panel.overview.button.archive_resource", "Archive Resources"));
            }

            // refresh table
            fillTable();

            // add overlay objects
            createOverlayObjectList();
            return;
        }

        // popup-menu items
        if(openItem == source) {
            // get(0) relies on the popup enabling Open, Close, Optimize and Convert only when
            // exactly one resource is selected.
            actions.openResource(selectedResources.get(0));
            return;
        }
        if(closeItem == source) {
            actions.closeResource(selectedResources.get(0));
            return;
        }
        if(optimizeItem == source) {
            actions.optimizeResource(selectedResources.get(0));
            return;
        }
        if(convertItem == source) {
            actions.convertResource(selectedResources.get(0));
            return;
        }
        if(archiveItem == source) {
            // Archive, Remove and Update act on the whole selection list as it stood when the
            // popup opened.
            actions.archiveResources(selectedResources);
            return;
        }
        if(removeItem == source) {
            actions.removeResources(selectedResources);
            return;
        }
        if(updateItem == source) {
            actions.updateResources(selectedResources);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        Object source = e.getSource();
        if(source == searchField){
            char keyChar = e.getKeyChar();
            // VK_ENTER equals '\n', the key char Enter produces, so comparing getKeyChar works.
            // The search filter is applied only on Enter.
            if(keyChar == KeyEvent.VK_ENTER) {
                fillTable();
                createOverlayObjectList();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        Object source = e.getSource();
        if(source == table){
            // check key-code
            int keyCode = e.getKeyCode();
            // Only these keys rebuild the selection. A covers select-all with Ctrl+A; the modifier
            // itself is not checked. Rows with a null getAvailable() are skipped.
            if(keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP
                || keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_A){
                // get selected rows
                selectedResources = new ArrayList<>();
                int[] selectedRows = table.getSelectedRows();
                for(int i = 0; i < selectedRows.length; i++){
                    int row = selectedRows[i];
                    int r = sortedModel.getUnsortedRowIndex(row);
                    ResourceData data = tableModel.getRecord(r);
                    if(data.getAvailable() != null){ // resource exist
                        // add data
                        selectedResources.add(data);
                    }
                }

                // update the view
                updateView(false);
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        Object source = e.getSource();
        if(source == table){
            // A disabled table means a fill is in progress, so events are ignored.
            if(!table.isEnabled()) {
                return;
            }
            if (SwingUtilities.isRightMouseButton(e)) {
                // show popup menu
                showPopupMenu(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        Object source = e.getSource();
        if(source == table){
            if(!table.isEnabled()) {
                return;
            }
            if (SwingUtilities.isRightMouseButton(e)) {
                int row = table.rowAtPoint(e.getPoint());
                int[] selectedRows = table.getSelectedRows();
                boolean mouseOutSelectedRows = true;
                for(int i = 0; i < selectedRows.length; i++){
                    int r = selectedRows[i];
                    if(row == r){ // mouse over selected row
                        mouseOutSelectedRows = false;
                        break;
                    }
                }
                // Right-pressing outside the current selection replaces it with the row under the
                // pointer before the popup opens. Right-pressing inside keeps a multi-row
                // selection for the popup.
                if(mouseOutSelectedRows){
                    table.setRowSelectionInterval(row, row);
                    // get selected resource
                    handleTableClick(e);
                }
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        Object source = e.getSource();
        if(source == table){
            if(!table.isEnabled()) {
                return;
            }
            // Left clicks update the selection on release, after the JTable has already applied
            // the press.
            if (SwingUtilities.isRightMouseButton(e)) {
                // show popup menu
                showPopupMenu(e.getComponent(), e.getX(), e.getY());
            } else if (SwingUtilities.isLeftMouseButton(e)) {
                // get selected resource
                handleTableClick(e);
            }
        }
    }

    //*************************************************************//
    //******************** List Listener **************************//
    //*************************************************************//

    @Override
    public void afterSort(int column) {
        // clear Selection
        clearSelection();

        // repaint table.
        repaintTable();

        // update the view
        updateView(false);
    }

    @Override
    public void beforeSort(int column) {

    }

    /**
     * Sorting or clicking a header changes the view order. The selection is dropped rather than
     * left on rows that now hold other resources.
     */
    @Override
    public void afterOneClickOnHeaderColumn(int column) {
        // clear Selection
        clearSelection();

        // repaint table.
        repaintTable();

        // update the view
        updateView(false);
    }
}
