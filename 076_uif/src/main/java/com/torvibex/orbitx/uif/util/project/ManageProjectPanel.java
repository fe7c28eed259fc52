package com.torvibex.orbitx.uif.util.project;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.JScrollMenu;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.RecentItemsManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to manage the projects.
 */
public class ManageProjectPanel
        implements DataSetList.Listener, RecentItemsManager.Listener, ActionListener, ItemListener, KeyListener {

    // Desktop.
    private UIFDesktop desktop;
    // Object to manage the project.
    private IManageProject project;
    // Path of the recent items
    private String recentItemsPath;
    // Spatial types of the project datasets
    private ArrayList<String> spatialTypes;
    // Label for no dataset selected
    private String selectLabel;

    // Main component.
    private JPanel component;
    // Combo box to choose point cloud dataset.
    private JComboBox dataSetComboBox;
    // Side bar to get the options menu.
    private FileOptionsMenuSideBar optionsSideBar;
    // Full project name which is not editable.
    private JTextField projectNameField;
    // New project menu item
    private JMenuItem newMenuItem;
    // Opened menu for the opened project files.
    private JScrollMenu openMenu;
    // Close menu item
    private JMenuItem closeMenuItem;
    // Menu with the recent projects.
    private JScrollMenu openRecentMenu;
    // Delete menu item
    private JMenuItem deleteMenuItem;
    // Open location menu item
    private JMenuItem openLocationMenuItem;
    // Label of the project to change.
    private JTextField labelField;

    // Open list manager and recent items manager
    private OpenListManager openListManager;
    private RecentItemsManager recentItemsManager;

    // True while the combo box is being filled
    private boolean updating;

    /**
     * Create a new panel for manage the project.
     * @param desktop   The desktop, main panel of the application.
     * @param project   The project to manage.
     * @param recentItemsPath   The path of the recent items files
     * @param spatialTypes  List of the types of the dataset (0...)
     * @param selectLabel   To set the label without dataset selected
     * @param hideOptions   To set if the options need to be hidden.
     * @param title   To set the title.
     */
    public ManageProjectPanel(UIFDesktop desktop, IManageProject project, String recentItemsPath,
                              ArrayList<String> spatialTypes, String selectLabel, boolean hideOptions, String title) {
        this.desktop = desktop;
        this.project = project;
        this.recentItemsPath = recentItemsPath;
        // A null list falls back to a single default type, so isProjectDataSet never gets a null
        // list from this panel.
        if(spatialTypes == null){
            this.spatialTypes = new ArrayList<String>();
            this.spatialTypes.add("70");
        }
        else {
            this.spatialTypes = spatialTypes;
        }
        if(selectLabel == null) {
            this.selectLabel = Settings.getLanguage("uif.manage.project.panel.label.select", "Select Point Cloud dataset");
        }
        else{
            this.selectLabel = selectLabel;
        }
        OMenuButton button;

        // Combo box for the dataSet selection
        dataSetComboBox = OrbitComponents.createComboBox(new DefaultComboBoxModel());
        // Added before the model is filled; fillComboBox sets updating so its own selection
        // changes do not open projects.
        dataSetComboBox.addItemListener(this);

        // Options menu button
        button = OrbitLookAndFeel.createOptionsMenuButton();
        optionsSideBar = new FileOptionsMenuSideBar(button);
        // Get the project name
        projectNameField = optionsSideBar.getTextFieldNotEditable();
        // Get the menu items
        newMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("uif.manage.project.panel.menu.item.new", "New Project"));
        newMenuItem.addActionListener(this);
        button.add(newMenuItem);
        openMenu = new JScrollMenu(Settings.getLanguage("uif.manage.project.panel.menu.item.open", "Open Project"));
        // To create the open menu.
        openListManager = new OpenListManager(this);
        // createList walks the managed popups, and that list only exists after the first
        // addManagedPopup, so this must run before updateOpenListManager.
        openListManager.addManagedPopup(openMenu.getPopupMenu());
        button.add(openMenu);
        // Create recent items manager and recent items menu
        recentItemsManager = new RecentItemsManager(this.recentItemsPath, 10, false );
        openRecentMenu = new JScrollMenu(Settings.getLanguage("uif.manage.project.panel.menu.item.open.recent", "Open Recent"));
        button.add(openRecentMenu);
        recentItemsManager.addManagedPopup(openRecentMenu.getPopupMenu());
        recentItemsManager.addListener(this);
        closeMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("uif.manage.project.panel.menu.item.close", "Close Project"));
        closeMenuItem.addActionListener(this);
        button.add(closeMenuItem);
        deleteMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("uif.manage.project.panel.menu.item.delete", "Delete Project"));
        deleteMenuItem.addActionListener(this);
        button.add(deleteMenuItem);
        openLocationMenuItem = OrbitComponents.createMenuItem(Settings.getLanguage("uif.manage.project.panel.menu.item.open_location", "Open Location"));
        openLocationMenuItem.addActionListener(this);
        // Check debug mode for the open location menu item
        boolean firstDebug = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false);
        boolean secondDebug =  Numbers.getBoolean(Settings.get(Settings.DEBUG_KAREN, "false"), false);
        if(firstDebug || secondDebug){
            button.add(openLocationMenuItem);
        }
        // Get the label to change
        labelField = OrbitComponents.createTextField();
        OrbitLookAndFeel.setFixedWideWidth(labelField);
        labelField.setToolTipText(Settings.getLanguage("uif.manage.project.panel.textfield.label.tooltip", "Enter a label of the project"));
        labelField.addKeyListener(this);

        // Panel
        JPanel browserPanel = OrbitLookAndFeel.createSideBarPanel();
        browserPanel.setLayout(new VerticalLayout(0, 0.5f));
        browserPanel.add(dataSetComboBox, VerticalLayout.place(0, true, true));
        // With hideOptions the side bar and label field are still created and wired, just not
        // shown.
        if(!hideOptions) {
            browserPanel.add(optionsSideBar.getBrowserPanel(), VerticalLayout.place(5));
        }
        if(!hideOptions) {
            browserPanel.add(labelField, VerticalLayout.place(5));
        }
        component = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
        if(title == null) {
            title = OrbitNaming.getTextProject();
        }
        component.add(OrbitLookAndFeel.createSideBarTitledPanel(title, new JComponent[]{browserPanel}), VerticalLayout.place(0, true ));

        // Fill the combo box
        fillComboBox();
        enabledMenuItems(false);

        // Registered last, so dataset list changes after construction refill the combo box through
        // changedItems.
        desktop.getDataSetList().addListener(this);
    }

    /**
     * Create the project panel.
     * @param desktop   The desktop, main panel of the application.
     * @param project   Project to manage.
     * @param recentItemsPath   The path of the recent items files
     * @param spatialTypes  List of the types of the dataset (0...)
     * @param selectLabel   To set the label without dataset selected
     */
    public ManageProjectPanel(UIFDesktop desktop, IManageProject project, String recentItemsPath,
                                  ArrayList<String> spatialTypes, String selectLabel) {
        this(desktop, project, recentItemsPath, spatialTypes, selectLabel, false, null);
    }

    /**
     * Return the main component.
     * @return  The component.
     */
    public JComponent getComponent(){
        return component;
    }

    /**
     * Return the data set list.
     * @return  The list.
     */
    private DataSetList getDataSetList(){
        return desktop.getDataSetList();
    }

    /**
     * Update the open list manager.
     */
    public void updateOpenListManager(){
        openListManager.createList();
    }

    /**
     * Add a recent item to the recent items manager.
     * @param filePath  Path of the file to add.
     */
    public void addProjectToRecentManager(String filePath)
    {
        recentItemsManager.touchItem( filePath );
    }

    /**
     * Remove a recent item from the recent items manager.
     * @param filePath  Path of the file to remove.
     */
    public void removeProjectFromRecentManager(String filePath){
        recentItemsManager.removeItem(filePath);
    }

    /**
     * Set the text of the name project field.
     */
    public void setTextFieldNameProject(String projectName){
        if(projectName == null) {
            projectNameField.setText("");
        }
        else {
            projectNameField.setText(projectName);
        }
        String labelProject = getLabelProject();
        if(labelProject == null){
            labelField.setText("");
        }
        else{
            labelField.setText(labelProject);
        }
    }

    /**
     * Check if the menu items needs to be enabled or not.
     */
    public void enabledMenuItems(boolean enabledAll){
        if(enabledAll){
            dataSetComboBox.setEnabled(false);
            projectNameField.setEnabled(false);
            newMenuItem.setEnabled(false);
            openMenu.setEnabled(false);
            closeMenuItem.setEnabled(false);
            openRecentMenu.setEnabled(false);
            deleteMenuItem.setEnabled(false);
            openLocationMenuItem.setEnabled(false);
            labelField.setEnabled(false);
        }
        else {
            dataSetComboBox.setEnabled(true);

            // Check the new menu item
            if (getSelectedDataSetPath() == null) {
                newMenuItem.setEnabled(false);
            } else {
                newMenuItem.setEnabled(true);
            }

            // Check the open menu item
            ArrayList<OpenProject> openProjects = getProjectFiles();
            if (openProjects.size() > 0) {
                openMenu.setEnabled(true);
            } else {
                openMenu.setEnabled(false);
            }

            // Check the open recent menu item
            String[] recentItems = recentItemsManager.getRecentItems();
            if (recentItems.length == 0) {
                openRecentMenu.setEnabled(false);
            } else {
                openRecentMenu.setEnabled(true);
            }

            if (hasProject()) {
                projectNameField.setEnabled(true);
                closeMenuItem.setEnabled(true);
                deleteMenuItem.setEnabled(true);
                openLocationMenuItem.setEnabled(true);
                labelField.setEnabled(true);
            } else {
                projectNameField.setEnabled(false);
                closeMenuItem.setEnabled(false);
                deleteMenuItem.setEnabled(false);
                openLocationMenuItem.setEnabled(false);
                labelField.setEnabled(false);
            }
        }
    }

    /**
     * Update the combo box model
     */
    private void fillComboBox()
    {
        try {
            // Set before removeAllElements so the selection events caused by clearing and
            // refilling are ignored by itemStateChanged.
            updating = true;
            // Read before the model is cleared, because removeAllElements drops the selection.
            String selectedDataSetPath = getSelectedDataSetPath();
            if( selectedDataSetPath != null) {
                Message.print("ManageProjectPanel", "Selected datasetname : " + selectedDataSetPath);
            }
            DefaultComboBoxModel combo = (DefaultComboBoxModel)dataSetComboBox.getModel();
            combo.removeAllElements();
            DataSetList dsl = getDataSetList();
            combo.addElement(new ItemHolder(null, selectLabel));
            List list = dsl.getItems();
            for( int i = 0; i < list.size(); i++ )
            {
                DataSetItem dsli = (DataSetItem) list.get(i);
                I_DataSet dataSet = dsli.getDataSet();
                // The black list is fetched from the project again for every item.
                if(isProjectDataSet(spatialTypes, project.getBlackListDataSets(), dataSet)){
                    String name = null;
                    DataSetDescription desc = dataSet.getDataSetDescription();
                    // The display name is the description's user name. Without one it falls back
                    // to the last path element, so "/data/scan.las" gives "scan.las".
                    if(desc == null) {
                        name = new File(dataSet.getDataSetName()).getName();
                    }
                    else{
                        name = desc.getUserName();
                        if(name == null){
                            name = new File(dataSet.getDataSetName()).getName();
                        }
                    }
                    combo.addElement(new ItemHolder( dataSet, name));
                }
            }
            if(selectedDataSetPath != null){
                // Runs while updating is still true, so selecting the index does not reopen the
                // project. If the dataset is gone, the project is cleared directly.
                selectDataSet(selectedDataSetPath);
            }
            updating = false;
        } catch( Exception e ) {
            Message.printError( "ManageProjectPanel", e, "Error while fill combobox with datasets." );
            // Reset here too, otherwise a failed fill would leave every later selection ignored.
            updating = false;
        }
    }

    /**
     * Check if the dataset is possible with the project.
     * @param spatialTypes  List of the types of the dataset (0...)
     * @param blackList     Paths of the datasets to exclude, may be null.
     * @param dataSet   Dataset to check.
     * @return          True if dataset is possible.
     */
    public static boolean isProjectDataSet(ArrayList<String> spatialTypes, ArrayList<String> blackList, I_DataSet dataSet) {
        if(dataSet == null){
            return false;
        }
        // Check if the dataset is still open
        if(dataSet.isClosed()){
            return false;
        }
        // Check black list
        if(blackList != null){
            File dataSetFile = new File(dataSet.getDataSetName());
            for(int i = 0; i < blackList.size(); i++){
                File testFile = new File(blackList.get(i));
                // Paths are normalised by File but not made absolute, so a relative and an
                // absolute form of the same file do not match here.
                if(dataSetFile.getPath().equals(testFile.getPath())){
                    return false;
                }
            }
        }
        // Check if it contains spatial types
        int type = DataSetDescription.getSpatialType(dataSet);
        if(spatialTypes.contains(""+type)){
            return true;
        }
        return false;
    }

    /**
     * The selected dataset.
     * @return  The selected dataset.
     */
    public I_DataSet getSelectedDataSet() {
        // The placeholder at index 0 holds a null object, so it yields null just like no
        // selection.
        Object obj = dataSetComboBox.getSelectedItem();
        if(obj != null) {
            ItemHolder ih = (ItemHolder) obj;
            Object itemObject = ih.getObject();
            if(itemObject != null){
                return (I_DataSet)itemObject;
            }
        }
        return null;
    }

    /**
     * The path of the selected dataset.
     * @return  The path of the selected dataset.
     */
    private String getSelectedDataSetPath(){
        I_DataSet dataSet = getSelectedDataSet();
        if(dataSet != null){
            return dataSet.getDataSetName();
        }
        return null;
    }

    /**
     * Select an item in the combo box.
     * @param selectedDataSetPath   Path of the selected dataset.
     */
    private void selectDataSet(String selectedDataSetPath) {
        // Both sides are made absolute so relative and absolute names of the same dataset match.
        String pathName = new File(selectedDataSetPath).getAbsolutePath();
        boolean exists = false;
        int count = dataSetComboBox.getItemCount();
        for (int i = 0; i < count; i++) {
            ItemHolder holder = (ItemHolder) dataSetComboBox.getItemAt(i);
            // Skips the placeholder.
            if (holder.getObject() != null) {
                I_DataSet dataSet = (I_DataSet) holder.getObject();
                String datasetpath = new File(dataSet.getDataSetName()).getAbsolutePath();
                if (datasetpath.equals(pathName)) {
                    dataSetComboBox.setSelectedIndex(i);
                    exists = true;
                    break;
                }
            }
        }
        // Clear the project if the dataset is not in the combo box
        if( exists == false ) {
            // The combo box selection itself is left as it was.
            openProjectWithDataSet( null );
        }
    }

    /**
     * To select an item in the combo box with selected dataset
     */
    public void selectDataSetInComboBox(){
        // The name comes from the project, so this syncs the combo box after a project is opened
        // from a menu. A null name leaves the selection unchanged.
        String pathName = getSelectedDataSetName();
        if(pathName != null) {
            selectDataSet(pathName);
        }
    }

    /**
     * To deselect the combo box.
     */
    public void deselectDataSetInComboBox(){
        // Selecting the placeholder, when another item was selected, fires itemStateChanged, which
        // clears the project unless the combo box is being filled.
        dataSetComboBox.setSelectedIndex(0);
    }

    /**
     * An action has been performed.
     * @param e The action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() ==  newMenuItem){
            project.newMenuAction();
        }
        else if(e.getSource() == closeMenuItem){
            project.closeMenuAction();
        }
        else if(e.getSource() == deleteMenuItem){
            project.deleteMenuAction();
        }
        else if(e.getSource() == openLocationMenuItem){
            // Opens the folder holding the project file in the system file browser. Nothing
            // happens for a null or missing file. Desktop.getDesktop throws when the platform has
            // no desktop support, which is caught below.
            File projectFile = project.getProjectFile();
            if(projectFile != null) {
                if(projectFile.exists()) {
                    try {
                        Desktop dt = Desktop.getDesktop();
                        dt.open(projectFile.getParentFile());
                    }
                    catch(Exception ex) {
                        Message.printError("ManageProjectPanel", ex, "Error while open file location");
                    }
                }
            }
        }
    }

    @Override
    public void changedItem( DataSetList dataSetList, int i, DataSetListItem dataSetListItem ) {

    }

    @Override
    public void changedItems( DataSetList dataSetList ) {
        // Only bulk changes refill the combo box; the other dataset list events are ignored.
        fillComboBox();
    }

    @Override
    public void changedRecordableItem( DataSetList dataSetList, DataSetListItem dataSetListItem ) {

    }

    @Override
    public void changedSelectedItem( DataSetList dataSetList, DataSetListItem dataSetListItem ) {

    }

    @Override
    public void moved( DataSetList dataSetList, DataSetListItem dataSetListItem ) {

    }

    @Override
    public void save( DataSetList dataSetList, DataSetListItem dataSetListItem ) {

    }

    @Override
    public void showContextMenu( DataSetList dataSetList, DataSetListItem dataSetListItem, Component component, int i, int i1 ) {

    }

    @Override
    public void recentItemSelected( RecentItemsManager recentItemsManager, String recentItem ) {
        // Reacts only to this panel's own recent items manager.
        if(recentItemsManager == this.recentItemsManager) {
            try {
                // checkProjectFile gives null for a path that cannot be opened. Such an entry is
                // dropped from the recents and enablement is recomputed, so Open Recent turns off
                // once the list is empty.
                File projectFile = checkProjectFile(recentItem);
                if (projectFile == null) {
                    // This project cannot open
                    Message.print("ManageProjectPanel", "Can't open this recent project");
                    removeProjectFromRecentManager(recentItem);
                    enabledMenuItems(false);
                    // Show a dialog information
                    Message.print("ManageProjectPanel", "Can't open this recent project!");
                    String message = Settings.getLanguage("uif.manage.project.panel.recent.dialog.message", "Can't open this recent project!");
                    String title = Settings.getLanguage("uif.manage.project.panel.open.list.dialog.title","Open project");
                    MessageDialog.showInfoDialog(getComponent(), message, title);
                    return;
                }
                boolean alreadyOpen = isProjectFileOpen(projectFile);
                // Check if the project is already open
                if (alreadyOpen) {
                    // This project is already open
                    Message.print("ManageProjectPanel", "Project already open!");
                    // Show a dialog information
                    String message = Settings.getLanguage("uif.manage.project.panel.open.list.dialog.message", "Project already open!");
                    String title = Settings.getLanguage("uif.manage.project.panel.open.list.dialog.title","Open project");
                    MessageDialog.showInfoDialog(getComponent(), message, title);
                    return;
                }
                // After opening, the combo box follows the project's dataset and the open list is
                // rebuilt so the new project shows in bold. Enablement is refreshed last.
                openProject(projectFile);
                selectDataSetInComboBox();
                updateOpenListManager();
                enabledMenuItems(false);
            } catch (Exception ex) {
                Message.printError("ManageProjectPanel", ex, "Error while open recent item");
            }
        }
    }

    @Override
    public void recentItemsChanged( RecentItemsManager recentItemsManager ) {

    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Ignores events fired while fillComboBox rebuilds the model.
        if(updating)
        {
            return;
        }
        // A selection change fires DESELECTED for the old item and SELECTED for the new one. Only
        // the latter is handled, so the project is set once per change.
        if(e.getStateChange() == ItemEvent.DESELECTED)
        {
            return;
        }
        if(e.getSource() == dataSetComboBox) {
            Object obj = dataSetComboBox.getSelectedItem();
            if(obj == null){
                return;
            }
            ItemHolder ih = (ItemHolder)obj;
            Object itemObject = ih.getObject();
            // The placeholder clears the project.
            if(itemObject == null){
                Message.print("ManageProjectPanel", "Clear project");
                openProjectWithDataSet(null);
            }
            else{
                I_DataSet dataSet = (I_DataSet) itemObject;
                Message.print("ManageProjectPanel", "Set project : " + dataSet.getDataSetName());
                openProjectWithDataSet(dataSet);
            }
        }
    }

    @Override
    public void keyTyped( KeyEvent keyEvent ) {

    }

    @Override
    public void keyPressed( KeyEvent keyEvent ) {

    }

    @Override
    public void keyReleased( KeyEvent keyEvent ) {

        // The label is written on every key release, including keys that do not change the text.
        if(labelField == keyEvent.getSource()){
            writeLabelProject(labelField.getText());
        }
    }

    //*******************************************************************************************
    // Next functions delegate to the project manager
    //*******************************************************************************************

    public boolean hasProject(){
        return project.hasProject();
    }

    public boolean isProjectFileOpen( File projectFile ){
        return project.isProjectFileOpen(projectFile);
    }

    /**
     * Passes null when no dataset is selected. The result must still be non-null, because
     * enabledMenuItems calls size() on it.
     */
    public ArrayList<OpenProject> getProjectFiles(){
        return project.getProjectFiles(getSelectedDataSetPath());
    }

    public File checkProjectFile(String projectFilePath ){
        return project.checkProjectFile(projectFilePath);
    }

    public void openProject(File projectFile ){
        project.openProject(projectFile );
    }

    public void openProjectWithDataSet(I_DataSet dataSet ){
        project. openProjectWithDataSet(dataSet);
    }

    public String getSelectedDataSetName(){
        return project.getSelectedDataSetName();
    }

    public String getLabelProject(){
        return project.getLabelProject();
    }

    public void writeLabelProject( String labelProject ) {
        project.writeLabelProject(labelProject);
    }

}
