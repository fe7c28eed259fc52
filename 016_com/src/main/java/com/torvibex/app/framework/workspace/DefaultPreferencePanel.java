/*
 * Builds the application preferences view on top of an ONavigator and tracks which plugin panels
 * belong to which extension, so that all panels of an extension can be dropped when it ends. Every
 * added panel gets a ComponentWrapper from the navigator, stored in wrappers, which is the key for
 * showing and removing it. Extension panels go in extensionPanels, keyed by their extension, and
 * panels with no extension go in unassignedPanels. System panels are tracked only in wrappers. The
 * optional Context is called back to bring up the preferences window when a panel is shown.
 */
package com.torvibex.app.framework.workspace;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.ComponentWrapper;
import com.torvibex.tool.ui.component.ONavigator;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class DefaultPreferencePanel implements PreferencePanel {
    /**
     * The group titles are looked up once, when the class loads, with the given English text as
     * the default.
     */
    public final static String PREFERENCE_GROUP_SYSTEM = Settings.getLanguage("torvibex.preference.system.title", "System");
    public final static String PREFERENCE_GROUP_PERSONAL = Settings.getLanguage("torvibex.preference.personal.title", "Personal");
    public final static String PREFERENCE_GROUP_EXTENSIONS = Settings.getLanguage("torvibex.preference.extensions.title", "Extensions");
    public final static String PREFERENCE_ITEM_SELECTION = "selection";
    public final static String PREFERENCE_ITEM_MAPCANVAS = "mapcanvas";
    public final static String PREFERENCE_ITEM_WORKSPACE = "workspace";
    public final static String PREFERENCE_ITEM_EDITING = "editing";
    public final static String PREFERENCE_ITEM_CONSTRUCTION = "construction";
    public final static String PREFERENCE_ITEM_DATABASES = "databases";
    public final static String PREFERENCE_ITEM_DATASETLIST = "datasetlist";
    public final static String PREFERENCE_ITEM_LIBRARIES = "libraries";
    public final static String PREFERENCE_ITEM_SOFTWARE = "software";
    public final static String PREFERENCE_ITEM_DETECTORS = "detectors";
    public final static String PREFERENCE_ITEM_TAGS = "tags";
    public final static String PREFERENCE_ITEM_3D_HOVER_MEASURE = "3d_hover_measure";
    public final static String PREFERENCE_ITEM_STARTUP = "startup";

    /**
     * Holds every preference item shown, grouped by the titles above.
     */
    private ONavigator navigator;
    private String group;
    private Context context;
    /**
     * Extension panels are stored here to remove them at
     * the end of the life of an extension.
     */
    private Map<AppExtension, List<PluginPanel>> extensionPanels;
    /**
     * Panels whose getExtension() returns null, kept apart so they are never removed by removeAll.
     */
    private List<PluginPanel> unassignedPanels;
    /**
     * Wrappers of all panels.
     */
    private Map<PluginPanel, ComponentWrapper> wrappers;


    /**
     * Create a new panel for application preferences.
     */
    public DefaultPreferencePanel(Context context) {
        this.context = context;
        navigator = new ONavigator();
        extensionPanels = new HashMap<>();
        wrappers = new HashMap<>();
        unassignedPanels = new ArrayList<>();
    }


    public JComponent getComponent() {
        return navigator.getComponent();
    }


    /**
     * This popup menu contains required action in order to select, hide
     * or open a preference element.
     *
     * @return popup menu
     */
    public JPopupMenu getPopupMenu(ActionListener context) {
        return navigator.getPopupMenu(context);
    }

    @Override
    public void addSystemPanel(PluginPanel panel) {
        // System panels are not checked for duplicates and are not put in extensionPanels, so
        // removeAll and findPanelByComponent never reach them; only removePanel with the same
        // instance removes one.
        ComponentWrapper wrapper = navigator.addItem(PREFERENCE_GROUP_SYSTEM, panel.getShortLabel(), panel.getLabel(), panel.getIcon(), panel.getComponent());
        wrappers.put(panel, wrapper);
    }

    /**
     * Add the specified panel to the list of panels stored by
     * a {@link ONavigator}.
     *
     * @param group Group of the item to add.
     * @param panel Panel to add.
     */
    public void addPanel(String group, PluginPanel panel){
        List<PluginPanel> panels = extensionPanels.get(panel.getExtension());

        // A null extension always uses the unassigned list, even if an earlier HashMap lookup with
        // a null key found a list.
        if(panel.getExtension() == null) {
            panels = unassignedPanels;
        }
        // The first panel of an extension creates that extension's list.
        if(panels == null) {
            panels = new ArrayList<>();
            extensionPanels.put(panel.getExtension(), panels);
        }
        // Adding the same panel twice does nothing, so the navigator never shows it twice.
        if(panels.contains(panel)){
            return;
        }
        ComponentWrapper wrapper = navigator.addItem(group, panel.getShortLabel(), panel.getLabel(),
                panel.getIcon(), panel.getComponent());
        wrappers.put(panel, wrapper);
        panels.add(panel);
    }

    @Override
    public void addPanel(PluginPanel panel) {
        // And we position this plugin on the external plugin group.
        if(this.group == null) {
            // The group is fixed on first use; all later addPanel(panel) calls reuse this value.
            this.group = PREFERENCE_GROUP_EXTENSIONS;
        }
        addPanel(group, panel);
    }


    @Override
    public void removePanel(PluginPanel panel) {
        // We remove it from the wrappers.
        ComponentWrapper wrapper = wrappers.get(panel);
        if(wrapper != null){
            navigator.removeItem(wrapper);
            wrappers.remove(panel);
        }

        // And, potentially, from the extension map.
        for(List<PluginPanel> panelList : extensionPanels.values()){
            panelList.remove(panel);
        }

        unassignedPanels.remove(panel);
    }


    @Override
    public void removeAll(AppExtension extension) {
        // removePanel changes the extension's own list, so the loop works on a copy to avoid a
        // ConcurrentModificationException. For example, with [A, B] the copy still yields B after
        // A has been removed from the original.
        List<PluginPanel> panels = new ArrayList<>();
        List<PluginPanel> toRemove;
        if((toRemove = extensionPanels.get(extension)) != null){
            panels.addAll(toRemove);
        }
        for(PluginPanel panel : panels){
            removePanel(panel);
        }
        // Drops the now empty list so a later panel of the same extension starts fresh.
        extensionPanels.remove(extension);
    }

    @Override
    public void showPanel(PluginPanel panel) {
        ComponentWrapper wrapper = wrappers.get(panel);
        if(wrapper != null){
            navigator.openItem(wrapper);
            // With no context the item is selected in the navigator, but no window is opened.
            if(context != null) {
                context.openPreferenceWindow();
            }
        }
    }

    public void showPanel(String guid) {
        if (guid == null) return;

        Message.print("DefaultPreferencePanel", "Try to open preference panel with name : " + guid);

        Set<PluginPanel> pluginPanelSet = wrappers.keySet();
        for (PluginPanel pluginPanel : pluginPanelSet) {
            // Matches on the display label rather than the intern name. If several panels share a
            // label, which one is shown depends on HashMap iteration order.
            if (guid.equals(pluginPanel.getLabel())) {
                showPanel(pluginPanel);
                return;
            }
        }
    }

    @Override
    public PluginPanel findPanelByComponent(JComponent component) {
        // Try to search it in the extension panels.
        for(List<PluginPanel> panelList : extensionPanels.values()){
            for(PluginPanel panel : panelList){
                if(panel.getComponent() == component){
                    return panel;
                }
            }
        }
        // Try to find it in the unassigned panels list.
        for(PluginPanel panel : unassignedPanels){
            if(panel.getComponent() == component){
                return panel;
            }
        }
        return null;
    }

    public PluginPanel findExtensionPanelByName(String guid) {
        // Try to search it in the extension panels.
        for(List<PluginPanel> panelList : extensionPanels.values()){
            for(PluginPanel panel : panelList){
                String panelGuid = panel.getInternName();
                if (panelGuid != null)
                    if(panelGuid.equals(guid)){
                    return panel;
                }
            }
        }
        return null;
    }

    public PluginPanel findSystemPanelByName(String guid) {
        Set<PluginPanel> pluginPanelSet = wrappers.keySet();
        // wrappers holds every panel added by either add method, so this also finds extension and
        // unassigned panels. A null guid matches nothing.
        for (PluginPanel pluginPanel : pluginPanelSet) {
            String panelGuid = pluginPanel.getInternName();
            if (panelGuid != null )
                if (panelGuid.equals(guid)) {
                    return pluginPanel;
                }
        }
        return null;
    }


    /**
     * Lets the owner open the preferences window when showPanel selects a panel.
     */
    public interface Context {
        public void openPreferenceWindow();
    }
}
