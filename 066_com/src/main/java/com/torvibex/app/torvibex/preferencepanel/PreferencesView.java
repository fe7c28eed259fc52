/*
 * Assembles the preferences UI. It builds one page object per topic, wraps each in a PluginPanel
 * labelled from a ToolAction, and adds them to a DefaultPreferencePanel in the personal and system
 * groups, some only under conditions. It keeps the pages and three stores (UIFPreferenceManager,
 * SnapPreferences, ConstructionPreferenceManager) in step in both directions. Pages call
 * panelChanged, which copies every page into the stores and saves them; the stores' change
 * callbacks copy the stores back into every page. The changing flag breaks the loop between these
 * two paths.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.orbitx.interactive.construction.preference.ConstructionPreferenceManager;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.SnapPreferences;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

public class PreferencesView
        implements I_PreferencesContext,
        UIFPreferenceManager.ChangeListener,
        ConstructionPreferenceManager.ChangeListener,
        SnapPreferences.ChangeListener,
        ActionListener {

    private UIFDesktop desktop;

    private JComponent rootComponent;

    private DefaultPreferencePanel preferencePanel;

    private PreferencesOfSelection selectionPreferences;
    private PreferencesOfView viewPreferences;
    private PreferencesOfWorkspace workspacePreferences;
    private PreferencesOfEditing editingPreferences;
    private PreferencesOfConstruction constructionPreferences;
    private PreferencesOfJDSA jdsaPreferences;
    private PreferencesOfDataSetList dataSetListPreferences;
    private PreferencesOfLibraries librariesPreferences;
    private PreferencesOfSoftwareUpdate softwareUpdatePreferences;
    private PreferencesOfDetectors detectorsPreferences;
    private PreferencesOfTags tagsPreferences;
    private PreferencesOf3DHoverMeasure hoverMeasurePreferences;
    private PreferencesOfStartup startupPreferences;

    private UIFPreferenceManager preferenceManager;
    private SnapPreferences snapPreferences;
    private ConstructionPreferenceManager constructionPreferenceManager;

    private ToolAction selectionAction;
    private ToolAction mapCanvasAction;
    private ToolAction workspaceAction;
    private ToolAction editingAction;
    private ToolAction constructionAction;
    private ToolAction databasesAction;
    private ToolAction dataSetListAction;
    private ToolAction detectorsAction;
    private ToolAction tagsAction;
    private ToolAction hover3DAction;
    private ToolAction startupAction;

    private PluginPanel dataSetListPluginPanel;
    private PluginPanel selectionPluginPanel;
    private PluginPanel editingPluginPanel;
    private PluginPanel mapCanvasPluginPanel;
    private PluginPanel workspacePluginPanel;
    private PluginPanel constructionPluginPanel;
    private PluginPanel databasesPluginPanel;
    private PluginPanel detectorsPluginPanel;
    private PluginPanel tagsPluginPanel;
    private PluginPanel hoverPluginPanel;
    private PluginPanel startupPluginPanel;

    /**
     * True only while panelChanged runs. The three preferencesChanged callbacks return early while
     * it is set, so change notifications raised by the stores while they are written or saved do
     * not copy values back into the pages mid-update.
     */
    private boolean changing;
    private DefaultPreferencePanel.Context context;
    /**
     * Read once from the desktop in the constructor. When it is true, the editing, 3D hover,
     * databases and detectors pages are left out of the dialog.
     */
    private boolean importUpload;

    public PreferencesView(UIFDesktop desktop,
                           DefaultPreferencePanel.Context context,
                           UIFPreferenceManager preferenceManager,
                           SnapPreferences snapPreferences,
                           ConstructionPreferenceManager constructionPreferenceManager) {
        super();
        this.desktop = desktop;
        this.context = context;

        this.preferenceManager = preferenceManager;
        // Registering as a listener on each of the three stores means an outside change to any of
        // them refreshes every loaded page through copyAllPreferencesToPanels.
        this.preferenceManager.addChangeListener(this);

        this.snapPreferences = snapPreferences;
        this.snapPreferences.addChangeListener(this);

        this.constructionPreferenceManager =
                constructionPreferenceManager;
        this.constructionPreferenceManager.addChangeListener(this);

        importUpload = desktop.isImportUpload();
        // Create actions
        this.workspaceAction = ToolActionFactory.create("",
                 "torvibex.preferences.workspace", null);
        this.mapCanvasAction = ToolActionFactory.create("",
                 "torvibex.preferences.mapcanvas", null);
        this.selectionAction = ToolActionFactory.create("",
                "torvibex.preferences.selection", null);
        this.editingAction = ToolActionFactory.create("",
                "torvibex.preferences.editing", null);
        this.constructionAction = ToolActionFactory.create("",
                "torvibex.preferences.construction",
                null);
        this.databasesAction = ToolActionFactory.create("",
                "torvibex.preferences.databases", null);
        this.dataSetListAction = ToolActionFactory.create("",
                "torvibex.preferences.datasetlist", null);
        this.detectorsAction = ToolActionFactory.create("",
                "torvibex.preferences.detectors",
                "Detectors",
                "The detectors preferences",
                Resources.getImageIcon("prefs_detectors.png"),
                null);
        this.tagsAction = ToolActionFactory.create("",
                "torvibex.preferences.tags",
                "Tags", "The tags preferences",
                Resources.getImageIcon("prefs_tags.png"),
                null);
        this.hover3DAction = ToolActionFactory.create("",
                "torvibex.preferences.3d_hover",
                null);
        this.startupAction = ToolActionFactory.create("",
                "torvibex.preferences.startup",
                "Startup",
                "The startup preferences",
                Resources.getImageIcon("prefs_startup.png"),
                null);
        // Create panels
        this.rootComponent = OrbitComponents.createPanel(new BorderLayout());
        // Keeps the root from being laid out smaller than 120 by 100 pixels.
        this.rootComponent.setMinimumSize(new Dimension(120, 100));

        // Pages built with this receive the I_PreferencesContext, so their edits call back into
        // panelChanged. The JDSA, detectors, tags, 3D hover and startup pages are not passed this.
        this.selectionPreferences = new PreferencesOfSelection(this);
        this.workspacePreferences = new PreferencesOfWorkspace(this);
        this.editingPreferences = new PreferencesOfEditing(this);
        this.constructionPreferences = new PreferencesOfConstruction(this);
        this.jdsaPreferences = new PreferencesOfJDSA();
        this.viewPreferences = new PreferencesOfView(desktop, this);
        this.dataSetListPreferences = new PreferencesOfDataSetList(this);
        this.librariesPreferences = new PreferencesOfLibraries(this);
        this.softwareUpdatePreferences =
                new PreferencesOfSoftwareUpdate(this);
        this.detectorsPreferences = new PreferencesOfDetectors(desktop);
        this.tagsPreferences = new PreferencesOfTags(desktop);
        // Receives desktop.getPreferenceManager(), not the preferenceManager argument of this
        // constructor.
        this.hoverMeasurePreferences = new PreferencesOf3DHoverMeasure(
                desktop,
                desktop.getPreferenceManager());
        this.startupPreferences = new PreferencesOfStartup(desktop);

        // Create preference panels
        this.preferencePanel = new DefaultPreferencePanel(context);

        // Each PluginPanel wraps a page's component and takes its labels from the matching action.
        // None of them appears in the dialog until addPanel below places it in a group.
        dataSetListPluginPanel = new PluginPanel(null,dataSetListPreferences.getComponent() ).copyFromAction(dataSetListAction);
        selectionPluginPanel= new PluginPanel(null,selectionPreferences.getComponent() ).copyFromAction(selectionAction);
        editingPluginPanel=new PluginPanel(null,editingPreferences.getComponent()).copyFromAction(editingAction);
        mapCanvasPluginPanel=new PluginPanel(null,viewPreferences.getComponent()).copyFromAction(mapCanvasAction);
        workspacePluginPanel=new PluginPanel(null,workspacePreferences.getComponent()).copyFromAction(workspaceAction);
        constructionPluginPanel=new PluginPanel(null,constructionPreferences.getComponent()).copyFromAction(constructionAction);
        databasesPluginPanel=new PluginPanel(null,jdsaPreferences.getComponent()).copyFromAction(databasesAction);
        detectorsPluginPanel=new PluginPanel(null,detectorsPreferences.getComponent()).copyFromAction(detectorsAction);
        tagsPluginPanel=new PluginPanel(null,tagsPreferences.getComponent()).copyFromAction(tagsAction);
        hoverPluginPanel=new PluginPanel(null,hoverMeasurePreferences.getComponent()).copyFromAction(hover3DAction);
             // Overwrite the label and short label
        hoverPluginPanel.setShortLabel(
                Settings.getLanguage("torvibex.preferences.3d_hover.short_label",
                "3D Hover"));
        hoverPluginPanel.setLabel(
                Settings.getLanguage("torvibex.preferences.3d_hover.label",
                "3D Hover and Measurements"));
        startupPluginPanel= new PluginPanel(null, startupPreferences.getComponent()).copyFromAction(startupAction);

        // One visibility check gates both the workspace and the construction pages.
        // PreferencesOfWorkspace.copyPanelToPreferences tests the same element and skips writing
        // when it is hidden.
        boolean isVisible = UIFWorkspaceElement.isVisible2("torvibex_preference_settings");

        if(isVisible) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                    workspacePluginPanel);
        }
        preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                dataSetListPluginPanel);
        preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                mapCanvasPluginPanel);
        preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                selectionPluginPanel);
        // In import-upload mode the editing, 3D hover, databases and detectors pages are omitted.
        // Their PluginPanels are still built, and getPluginPanel still returns them.
        if(!importUpload) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                    editingPluginPanel);
        }
        if(isVisible) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                    constructionPluginPanel);
        }
        if(!importUpload) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL,
                    hoverPluginPanel);
        }
        preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM,
                startupPluginPanel);

        if(!importUpload) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM,
                    databasesPluginPanel);
        }
        // The detectors page needs both normal mode and at least one detector reported by
        // hasDetectors.
        if(!importUpload && detectorsPreferences.hasDetectors()) {
            preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM,
                    detectorsPluginPanel);
        }
        preferencePanel.addPanel(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM,
                tagsPluginPanel);
        // When the desktop is in import-upload mode and the application is simplified, only the
        // startup page's component is shown, inside a 5-pixel margin, with no page navigation.
        // Otherwise the whole DefaultPreferencePanel fills the root. This tests
        // desktop.isImportUpload() again rather than the cached field.
        if(desktop.isImportUpload() && Start.isSimplifiedApplication()){
            JPanel topPanel = OrbitComponents.createPanel(new BorderLayout());
            topPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            topPanel.add(startupPreferences.getComponent(), BorderLayout.CENTER);
            rootComponent.add(topPanel, BorderLayout.CENTER);
        }
        else
            this.rootComponent.add(this.preferencePanel.getComponent(),
                BorderLayout.CENTER);

        // Pages are loaded from the stores only after every page object exists, because
        // copyAllPreferencesToPanels touches each of them.
        copyAllPreferencesToPanels();
        // Apply the point cloud map CRS behavior when it is enabled in the settings
        if(Numbers.getBoolean(Settings.get("preference.map_crs.visible_point_cloud", "false"), false)){
            viewPreferences.setSelectedMapCRSBehaviorPointCloud();
            panelChanged();
        }
    }

    /**
     * Return the default preference panel
     *
     * @return The default preference panel.
     */
    public DefaultPreferencePanel getPreferencePanel() {
        return preferencePanel;
    }

    /**
     * Return the root component of the PreferencesView.
     *
     * @return The root component.
     */
    public JComponent getComponent() {
        return rootComponent;
    }

    /**
     * Return the pop-up menu associated with the preference panel.
     *
     * @return The popup menu.
     */
    public JPopupMenu getPopupMenu() {
        return preferencePanel.getPopupMenu(this);
    }

    /**
     * Maps a group constant and a fixed page name to a PluginPanel built in the constructor; for
     * example, the system group with "tags" gives tagsPluginPanel. It returns null for a null
     * argument, an unknown group, or an unknown personal name. Unknown system names fall through
     * to the panel's own system lookup, and every extension name goes to its extension lookup. A
     * returned panel may be one that was never added to the dialog.
     */
    public PluginPanel getPluginPanel(String category,String panelName){
        if(category==null || panelName==null){
            return null;
        }

        if(category.equals(DefaultPreferencePanel.PREFERENCE_GROUP_PERSONAL)){
            if(panelName.equals("datasetlist")){
                return dataSetListPluginPanel;
            }else if(panelName.equals("selection")){
                return selectionPluginPanel;
            }else if(panelName.equals("editing")){
                return editingPluginPanel;
            }else if(panelName.equals("mapcanvas")){
                return mapCanvasPluginPanel;
            }else if(panelName.equals("workspace")){
                return workspacePluginPanel;
            }else if(panelName.equals("construction")){
                return constructionPluginPanel;
            }else if(panelName.equals("3d_hover_measure")){
                return hoverPluginPanel;
            }
            return null;
        }else if(category.equals(DefaultPreferencePanel.PREFERENCE_GROUP_SYSTEM)){
                if(panelName.equals("startup")){
                    return startupPluginPanel;
                }else if(panelName.equals("databases")){
                    return databasesPluginPanel;
                }else if(panelName.equals("detectors")){
                    return detectorsPluginPanel;
                }else if(panelName.equals("tags")){
                    return tagsPluginPanel;
                }
                return preferencePanel.findSystemPanelByName(panelName);
        }else if(category.equals(DefaultPreferencePanel.PREFERENCE_GROUP_EXTENSIONS)){
               return preferencePanel.findExtensionPanelByName(panelName);
        }else{
                return null;
        }
    }

    /**
     * Get the preference manager.
     *
     * @return The preference manager.
     */
    public UIFPreferenceManager getPreferences() {
        return preferenceManager;
    }

    /**
     * Get the snap preferences.
     * @return The snap preferences.
     */
    public SnapPreferences getSnapPreferences() {
        return snapPreferences;
    }

    /**
     * Get the panel of detectors preferences
     * @return The PreferencesOfDetectors
     */
    public PreferencesOfDetectors getDetectorsPreferences(){
        return detectorsPreferences;
    }

    public void setSelectedCheckboxStatusBar(boolean isVisible){
        viewPreferences.setSelectedStatusBar(isVisible);
    }

    public void setTooltipBeta(){
        startupPreferences.setTooltipBeta();
    }

    public void setStorageUnitPanelVisible(boolean isVisible){
        startupPreferences.setStorageUnitPanelVisible(isVisible);
    }
    /**
     * Copy the current set of preferences to the relevant panels.
     */
    private void copyAllPreferencesToPanels() {
        editingPreferences.copyPreferencesToPanel(snapPreferences);
        editingPreferences.copyPreferencesToPanel(
                constructionPreferenceManager);
        selectionPreferences.copyPreferencesToPanel(preferenceManager);
        viewPreferences.copyPreferencesToPanel(preferenceManager);
        workspacePreferences.copyPreferencesToPanel(preferenceManager);
        constructionPreferences.copyPreferencesToPanel(constructionPreferenceManager);
        dataSetListPreferences.copyPreferencesToPanel(preferenceManager);
        librariesPreferences.copyPreferencesToPanel(preferenceManager);
        softwareUpdatePreferences.copyPreferencesToPanel(preferenceManager);
        Message.printDebug("PreferencesView", "Copied preferences to panels.");
    }

    /**
     * Respond to changes by copying the panels to the preferences, and
     * saving the preferences to persistent storage.
     */
    public void panelChanged() {
        changing = true;

        // Every listed page writes back on any single change, not only the page that called, so
        // the stores end up holding the current state of all these pages.
        editingPreferences.copyPanelToPreferences(snapPreferences);
        editingPreferences.copyPanelToPreferences(constructionPreferenceManager);
        selectionPreferences.copyPanelToPreferences(preferenceManager);
        viewPreferences.copyPanelToPreferences(preferenceManager);
        workspacePreferences.copyPanelToPreferences(preferenceManager);
        constructionPreferences.copyPanelToPreferences(constructionPreferenceManager);
        dataSetListPreferences.copyPanelToPreferences(preferenceManager);
        librariesPreferences.copyPanelToPreferences(preferenceManager);
        softwareUpdatePreferences.copyPanelToPreferences(preferenceManager);
        Message.printDebug("PreferencesView", "Copied panels to preferences.");

        // All three stores are saved after the copy, so what is persisted includes the values just
        // written.
        preferenceManager.savePreferences();
        snapPreferences.savePreferences();
        constructionPreferenceManager.savePreferences();

        // Reached only on normal return. If a page or a save throws, changing stays true, and the
        // preferencesChanged callbacks then skip every refresh.
        changing = false;
    }

    /**
     * Respond to changes in the preferences by updating the panels,
     * unless the change was made by the panels themselves.
     *
     * @param preferenceManager The changed preference manager
     */
    public void preferencesChanged(UIFPreferenceManager preferenceManager) {
        // Does not look at which manager changed; it reloads every page that
        // copyAllPreferencesToPanels covers.
        if (changing)
            return;

        copyAllPreferencesToPanels();
    }

    /**
     * Respond to changes in the snap preferences by updating the panels,
     * unless the change was made by the panels themselves.
     */
    public void preferencesChanged(SnapPreferences snapPreferences) {
        if (changing)
            return;

        copyAllPreferencesToPanels();
    }

    /**
     * Respond to changes in the construction preferences by updating the
     * panels, unless the change was made by the panels themselves.
     *
     * @param preferenceManager The changed construction preference manager
     */
    public void preferencesChanged(
        ConstructionPreferenceManager preferenceManager) {
        if (changing)
            return;
        copyAllPreferencesToPanels();
    }

    public void showPanelDataSetList(){
        // Selects the page by its displayed label, which comes from dataSetListAction, so this
        // depends on the PluginPanel keeping the label it copied from that action.
        this.preferencePanel.showPanel(dataSetListAction.getLabel());
    }
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object source = actionEvent.getSource();
        // Menu items from getPopupMenu, which passes this object as listener, select the page
        // whose label equals the item text. Events from any other kind of source are ignored.
        if(source instanceof JMenuItem){
            JMenuItem item=(JMenuItem)source;
            this.preferencePanel.showPanel(item.getText());
        }
    }

}
