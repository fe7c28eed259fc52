/*
 * Builds the mapping extension's preference pages when the extension is created, adds them to the
 * workspace preference dialog when it is opened, and then answers setting queries by forwarding
 * them to the objects that hold those pages. createExtension must run first, because every other
 * method reads the fields it fills: the application, the RearrangeViewsManager, the three
 * preference panel objects and the PluginPanels that wrap their components. Snapshot values come
 * from the assets panel, view syncing, zoom and rearranging options from the mapping panel,
 * annotation colours and pixel rectangles from the image-pixel panel, and view layout from the
 * rearrange manager. Two availability flags start false and can only be switched on.
 */
package com.torvibex.app.ext.mapping;

import com.torvibex.app.ext.mapping.client.AssetsPreferencesPanel;
import com.torvibex.app.ext.mapping.client.ImagePixelPreferencesPanel;
import com.torvibex.app.ext.mapping.client.MappingPreferencesPanel;
import com.torvibex.app.ext.mapping.client.RearrangeViewsManager;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.util.Properties;

/**
 * Extension used to manage the mapping.
 * 
 * <pre>
 * It registers the preference panels for the mapping, the assets and the image annotations,
 * and provides various methods to get preference values and to manage rearranged views.
 * </pre>
 * 
 */
public final class MappingExtension extends AbstractExtension {

    /**
     * Extension
     */
    private Application application;
    private DataKey dataKey;
    private String extensionName;

    /**
     * The manager for rearrange Views
     */
    private RearrangeViewsManager rearrangeViewsManager;

    /**
     * Preferences Tabs
     */
    private MappingPreferencesPanel mappingPreferencesPanel;
    /**
     * Answers the snapshot queries below; it is created even when the assets page is never added
     * to the workspace, so those getters still work then.
     */
    private AssetsPreferencesPanel assetsPreferencesPanel;
    /**
     * Answers the image annotation, segmentation and pixel rectangle queries, and is told through
     * setPanels whether the image pixel editor is available.
     */
    private ImagePixelPreferencesPanel imagePixelPreferencesPanel;

    /**
     * Preferences PluginPanels
     */
    private PluginPanel mappingPanel;
    /**
     * Added only as a system panel, and only when ASSETS_AVAILABLE is true at the moment
     * openExtension runs.
     */
    private PluginPanel assetsPanel;
    private PluginPanel imagePixelPanel;
    /**
     * False after createExtension, set to true only by setSettingImagePixelEditorAvailable, and
     * passed to the image-pixel panel each time it changes.
     */
    private boolean imagePixelEditorAvailable;

    /**
     * False after createExtension, set to true only by setSettingBlurringAvailable, and read only
     * through isBlurringAvailable.
     */
    private boolean blurringAvailable;
    /**
     * Static, so one value is shared by every instance; it must be true before openExtension runs,
     * because setting it later does not add the assets page.
     */
    public static boolean ASSETS_AVAILABLE = false;

    /**
     * Creates a new extension.
     *
     * @param extensionName
     * @param key
     * @param properties
     */
    @Override
    public void createExtension(Application application, I_Service service, String extensionName, String extensionDirectory, int order, DataKey key, Properties properties) throws Exception {

        this.application = application;
        this.extensionName = extensionName;
        this.dataKey = key;
        // Created before the mapping preferences panel because that panel's constructor receives
        // this manager.
        this.rearrangeViewsManager = new RearrangeViewsManager(this);
        this.mappingPreferencesPanel = new MappingPreferencesPanel(this, this.rearrangeViewsManager);
        this.assetsPreferencesPanel =  new AssetsPreferencesPanel(this);
        this.imagePixelPreferencesPanel = new ImagePixelPreferencesPanel(this);

        // Each PluginPanel wraps a panel's component and gets its labels and icon file name from
        // language keys, with the literal shown as the default text.
        this.mappingPanel = new PluginPanel(this, this.mappingPreferencesPanel.getComponent())
                .setShortLabel(Settings.getLanguage("mapping.preferences.mapping.short_label", "Mapping"))
                .setLabel(Settings.getLanguage("mapping.preferences.mapping.label", "Mapping"))
                .setIcon(Resources.getImageIcon(Settings.getLanguage("mapping.preferences.mapping.icon", "prefs_mapping.png")));

        this.assetsPanel = new PluginPanel(this, this.assetsPreferencesPanel.getComponent())
                .setShortLabel(Settings.getLanguage("mapping.preferences.short_label", "Assets"))
                .setLabel(Settings.getLanguage("mapping.preferences.label", "Assets"))
                .setIcon(Resources.getImageIcon(Settings.getLanguage("mapping.preferences.icon", "prefs_assets.png")));
        // Only the assets and image-pixel PluginPanels get an internal name here; the mapping
        // PluginPanel does not.
        this.assetsPanel.setInternName("assets");

        this.imagePixelPanel = new PluginPanel(this, this.imagePixelPreferencesPanel.getComponent())
                .setShortLabel(Settings.getLanguage("mapping.preferences.image_pixel.short_label", "Image Anno."))
                .setLabel(Settings.getLanguage("mapping.preferences.image_pixel.label", "Image Annotations"))
                .setIcon(Resources.getImageIcon(Settings.getLanguage("mapping.preferences.image_pixel.icon", "prefs_image_pixel.png")));
        this.imagePixelPanel.setInternName("image_pixel");
        // Both flags are reset on every createExtension call, so earlier setSetting calls do not
        // carry over.
        this.imagePixelEditorAvailable = false;
        this.blurringAvailable = false;
        
        // Passes the initial false so the image-pixel page starts in the unavailable state until
        // setSettingImagePixelEditorAvailable calls setPanels again with true.
        this.imagePixelPreferencesPanel.setPanels(this.imagePixelEditorAvailable);
    }

    /**
     * This extension is closed.
     */
    @Override
    public void closeExtension() throws Exception {
    }

    /**
     * This extension is opened.
     */
    @Override
    public void openExtension() throws Exception {
        // The mapping and image annotation pages are always added as ordinary panels, in this
        // order.
        getWorkspace().getPreferencePanel().addPanel(this.mappingPanel);
        getWorkspace().getPreferencePanel().addPanel(this.imagePixelPanel);

        if(ASSETS_AVAILABLE) {
            // The assets page goes through addSystemPanel rather than addPanel.
            getWorkspace().getPreferencePanel().addSystemPanel(this.assetsPanel);
        }
    }

    /**
     * Loads the extension from an embedded Workspace.
     *
     * @param name
     * @param key
     */
    @Override
    public void loadFromWorkspace(String name, DataKey key) {
    }

    /**
     * Saves the extension to an embedded Workspace.
     *
     * @param name
     * @param key
     */
    @Override
    public void saveToWorkspace(String name, DataKey key) {
    }

    /**
     * Activates a contained wizard based on its name.
     *
     * @param wizardName
     */
    @Override
    public void activateWizard(String wizardName) {
    }

    /**
     * Returns the extension name.
     *
     * @return the extension name.
     */
    @Override
    public String getExtensionName() {

        return this.extensionName;
    }

    /**
     * Returns the Application
     *
     * @return the application.
     */
    public Application getApplication() {
        // The getters from here to getViewingManager read through application, which is null until
        // createExtension has run.
        return this.application;
    }

    /**
     * Returns the desktop
     *
     * @return the Desktop.
     */
    public UIFDesktop getDesktop() {
        return this.application.getDesktop();
    }

    /**
     * Returns the workspace.
     *
     * @return the Workspace.
     */
    public Workspace getWorkspace() {
        return this.application.getWorkspace();
    }

    /**
     * Looked up through the desktop on every call instead of being cached.
     */
    public PreferenceManager getPreferenceManager() { 
        return this.getDesktop().getPreferenceManager(); 
    }

    public ViewingManager getViewingManager() { 
        return this.getDesktop().getViewingManager(); 
    }

    /**
     * One-way switch; only a new createExtension call sets the flag back to false.
     */
    public void setSettingBlurringAvailable() {

        this.blurringAvailable = true;
    }

    public boolean isBlurringAvailable() {

        return this.blurringAvailable;
    }

    @Override
    public Object getComponent(String s) {

        // Returns null for every name.
        return null;
    }

    /**
     * Each snapshot getter asks the assets panel object on every call, so the result always comes
     * from that object's current values.
     */
    public int getSnapshotWidthInPixels() {

        return this.assetsPreferencesPanel.getSnapshotWidthInPixels();
    }
    
    public int getSnapshotHeightInPixels() {

        return this.assetsPreferencesPanel.getSnapshotHeightInPixels();
    }

    public int getSnapshotQuality() {

        return this.assetsPreferencesPanel.getSnapshotQuality();
    }
    
    public int getSnapshotOverlay() {

        return this.assetsPreferencesPanel.getSnapshotOverlay();
    }

    public boolean getGenerateMeasureSnapshot() {

        return this.assetsPreferencesPanel.getGenerateMeasureSnapshot();
    }
    
    public boolean getOverlayAttributeTable() {

        return this.assetsPreferencesPanel.getOverlayAttributeTable();
    }
    
    /**
     * Static helper that needs no extension instance: it returns an empty horizontally laid out
     * panel when the desktop has no assets preferences action, otherwise an image button and a
     * clickable label that both trigger that action.
     */
    public static javax.swing.JPanel getPanelAssetsPreferences(UIFDesktop desktop) {

        javax.swing.JPanel panel = OrbitComponents.createPanel(new HorizontalLayout());

        com.torvibex.tool.action.ToolAction action;
        // The action is fetched once and kept in a local variable, so the button and the label
        // listener use the same instance.
        if((action=desktop.getShowPreferencesAssets())!=null) {

            javax.swing.JButton button = action.createButton(OrbitComponents.ButtonStyle.Image, false, true, false);

            javax.swing.JLabel label = OrbitComponents.createLabel(Settings.getLanguage("mapping.preferences.assets", "Assets Preferences"));
            // A plain label has no click action of its own, so a mouse release on it calls the
            // same doAction as the button.
            label.addMouseListener(new java.awt.event.MouseAdapter() {

                @Override
                public void mouseReleased(java.awt.event.MouseEvent evt) {

                    action.doAction();
                }
            });

            // Button at place 0 and label at place 2 of the HorizontalLayout; place 1 stays empty.
            panel.add(button, HorizontalLayout.place(0));
            panel.add(label, HorizontalLayout.place(2));
        }

        return panel;
    }

    /**
     * The methods from here to openImageAtSelection forward directly to the mapping preferences
     * panel.
     */
    public void setExtensionComponentVisible(String name) {

        this.mappingPreferencesPanel.setExtensionComponentVisible(name);
    }

    public String getDefaultExtension() {

        return this.mappingPreferencesPanel.getDefaultMappingExtension();
    }

    public boolean canSyncViews() {

        return this.mappingPreferencesPanel.canSyncViews();
    }

    public boolean canSyncMaps() {

        return this.mappingPreferencesPanel.canSyncMaps();
    }

    public boolean canFollowZoom() {

        return this.mappingPreferencesPanel.canFollowZoom();
    }

    public boolean canForceEqualZoom() {

        return this.mappingPreferencesPanel.canForceEqualZoom();
    }

    /**
     * Returns a String rather than a boolean flag, as the panel supplies it.
     */
    public String showViewsInTab() {

        return this.mappingPreferencesPanel.showViewsInTab();
    }

    public boolean canDisplayViewingDirection() {

        return this.mappingPreferencesPanel.canDisplayViewingDirection();
    }

    public boolean canRearrangeViews() {

        return this.mappingPreferencesPanel.canRearrangeViews();
    }

    /**
     * Clears the rearrange-views toggle on the mapping preferences page.
     */
    public void deselectToggleRearrangeViews() {

        this.mappingPreferencesPanel.deselectToggleRearrangeViews();
    }

    public boolean openImageAtSelection() {

        return this.mappingPreferencesPanel.openImageAtSelection();
    }

    /**
     * Sets the flag before calling setPanels so the panel receives true.
     */
    public void setSettingImagePixelEditorAvailable() {

        this.imagePixelEditorAvailable = true;
        
        this.imagePixelPreferencesPanel.setPanels(this.imagePixelEditorAvailable);
    }

    /**
     * The methods from here to getPixelRectangle2Ctrl forward directly to the image-pixel
     * preferences panel.
     */
    public boolean showImagePixels() {

        return this.imagePixelPreferencesPanel.showImagePixels();
    }

    public boolean showTagsImagePixels() {

        return this.imagePixelPreferencesPanel.showTagsImagePixels();
    }

    public java.awt.Color getImagePixelColor() {

        return this.imagePixelPreferencesPanel.getImagePixelColor();
    }

    public boolean showSegmentations() {

        return this.imagePixelPreferencesPanel.showSegmentations();
    }

    public java.awt.Color getSegmentationColor() {

        return this.imagePixelPreferencesPanel.getSegmentationColor();
    }

    public double getSegmentationTransparency() {

        return this.imagePixelPreferencesPanel.getSegmentationTransparency();
    }

    public boolean displayPixelValues() {

        return this.imagePixelPreferencesPanel.displayPixelValues();
    }

    /**
     * The rectangle for a point and pixel size is computed entirely by the image-pixel panel; the
     * Ctrl variants call separate panel methods.
     */
    public java.awt.geom.Rectangle2D.Double getPixelRectangle1(java.awt.geom.Point2D.Double pT, double pixelSize) {

        return this.imagePixelPreferencesPanel.getPixelRectangle1(pT, pixelSize);
    }

    public java.awt.geom.Rectangle2D.Double getPixelRectangle1Ctrl(java.awt.geom.Point2D.Double pT, double pixelSize) {

        return this.imagePixelPreferencesPanel.getPixelRectangle1Ctrl(pT, pixelSize);
    }

    public java.awt.geom.Rectangle2D.Double getPixelRectangle2(java.awt.geom.Point2D.Double pT, double pixelSize) {

        return this.imagePixelPreferencesPanel.getPixelRectangle2(pT, pixelSize);
    }

    public java.awt.geom.Rectangle2D.Double getPixelRectangle2Ctrl(java.awt.geom.Point2D.Double pT, double pixelSize) {

        return this.imagePixelPreferencesPanel.getPixelRectangle2Ctrl(pT, pixelSize);
    }

    /**
     * Stores the given list of views under the given name in the rearrange manager.
     */
    public void setRearrangeViews(String name, java.util.ArrayList<com.torvibex.app.ext.mapping.client.RearrangeView> rearrangeViews) {

        this.rearrangeViewsManager.setRearrangeViews(name, rearrangeViews);
    }

    /**
     * The methods from here to the end forward to the rearrange manager, which owns the maximized
     * state and the reattach button.
     */
    public void setMaximizeOrRestoreView(java.awt.Component view) {

        this.rearrangeViewsManager.setMaximizeOrRestoreView(view);
    }

    public boolean isRearrangeViewsMaximized() {

        return this.rearrangeViewsManager.isRearrangeViewsMaximized();
    }

    public javax.swing.JButton getReattachButton() {

        return this.rearrangeViewsManager.getReattachButton();
    }
}
