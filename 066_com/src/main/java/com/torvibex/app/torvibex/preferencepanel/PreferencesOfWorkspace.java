/*
 * Builds the Workspace preference page: one checkbox for saving the desktop layout with the
 * workspace, and a Maximize Frames group whose three hide options depend on the maximize box.
 * copyPreferencesToPanel loads the boxes from a UIFPreferenceManager, and copyPanelToPreferences
 * writes them back. Each user change reaches the owning context through panelChanged, which in
 * PreferencesView copies every page into its stores and saves them. The updating flag is the
 * shared state that keeps a load from coming back as a change.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PreferencesOfWorkspace
        implements ToolAction.Listener, ActionListener, KeyListener {

    private I_PreferencesContext context;
    private ToolAction saveLayoutAction;
    private JCheckBox savePlacementsBox;
    private JCheckBox maximizeFramesBox;
    private JCheckBox hideTopToolbarBox;
    private JCheckBox hideDatasetListBox;
    private JCheckBox hideSidebarBox;

    /**
     * True only while copyPreferencesToPanel is setting the boxes. Every listener callback returns
     * early while it is set, so callbacks that arrive during a load do not call
     * context.panelChanged and write the values straight back.
     */
    private boolean updating = false;

    private PreferencesPanel preferencesPanel;

    public PreferencesOfWorkspace(I_PreferencesContext context) {
        this.context = context;
        // The layout checkbox is driven by this ToolAction, with this object as its listener.
        // Toggling it arrives in actionPerformed(ToolAction), not in the ActionEvent handler that
        // the other four boxes use.
        this.saveLayoutAction = ToolActionFactory.create("",
                "torvibex.preferences.workspace.savedesktoppositions",
                "Save Desktop Layout with workspace", "",
                this);
        // Root container with a vertical gap of 5 between the workspace group and the maximize
        // group.
        preferencesPanel = new PreferencesPanel(5);

        JPanel workspacePanel = OrbitComponents.createPanel(
                new VerticalLayout(3, 0.0F));
        workspacePanel.setBorder(OrbitComponents.createTitledBorder(
                Settings.getLanguage("torvibex.preferences.workspace.title",
                "Workspace")));
        savePlacementsBox = saveLayoutAction.createCheckBox(false);
        workspacePanel.add(savePlacementsBox);

        preferencesPanel.add(workspacePanel);

        maximizeFramesBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.window.ui.mapcanvas.enable.mazimize_frames",
                "Enable Maximize Frames"));
        maximizeFramesBox.addActionListener(this);

        hideTopToolbarBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.window.ui.mapcanvas.hide.top.toolbar",
                "Hide Top Toolbar"));
        hideTopToolbarBox.addActionListener(this);

        hideDatasetListBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.window.ui.mapcanvas.hide.dataset.list",
                "Hide Dataset List"));
        hideDatasetListBox.addActionListener(this);

        hideSidebarBox = OrbitComponents.createCheckBox(Settings.getLanguage(
                "torvibex.preferences.window.ui.mapcanvas.hide.sidebar",
                "Hide Sidebar"));
        hideSidebarBox.addActionListener(this);

        JPanel maximizeMapCanvasPanel = OrbitLookAndFeel.createSideBarTitledPanel(
                Settings.getLanguage("torvibex.preferences.window.ui.mapcanvas.allow.maximizing",
                "Maximize Frames"),
                true);
        maximizeMapCanvasPanel.add(maximizeFramesBox);
        maximizeMapCanvasPanel.add(hideTopToolbarBox);
        maximizeMapCanvasPanel.add(hideDatasetListBox);
        maximizeMapCanvasPanel.add(hideSidebarBox);

        preferencesPanel.add(maximizeMapCanvasPanel);

        // The hide options start disabled. They become usable only after copyPreferencesToPanel,
        // or a click on the maximize box, finds that box selected.
        setHideOptionsEnabled(false);
    }

    public JComponent getComponent() {
        return preferencesPanel.getComponent();
    }

    public void copyPanelToPreferences(UIFPreferenceManager preferences) {
        // Writes nothing when the preference-settings workspace element is hidden. PreferencesView
        // uses the same check to decide whether to add this page to the dialog at all.
        if (!UIFWorkspaceElement.isVisible2("torvibex_preference_settings"))
            return;
        preferences.setSavePlacementsWithProject(savePlacementsBox.isSelected());
        preferences.setWindowUiAllowMaximizingMapcanvas(maximizeFramesBox.isSelected());
        preferences.setWindowUiAllowMaximizingMapcanvasHideTopToolbar(hideTopToolbarBox.isSelected());
        preferences.setWindowUiAllowMaximizingMapcanvasHideDataSetList(hideDatasetListBox.isSelected());
        preferences.setWindowUiAllowMaximizingMapcanvasHideSideBar(hideSidebarBox.isSelected());
    }

    public void copyPreferencesToPanel(UIFPreferenceManager preferences) {
        updating = true;
        savePlacementsBox.setSelected(preferences.getSavePlacementsWithProject());
        maximizeFramesBox.setSelected(preferences.getWindowUiAllowMaximizingMapcanvas());
        hideTopToolbarBox.setSelected(preferences.getWindowUiAllowMaximizingMapcanvasHideTopToolbar());
        hideDatasetListBox.setSelected(preferences.getWindowUiAllowMaximizingMapcanvasHideDataSetList());
        hideSidebarBox.setSelected(preferences.getWindowUiAllowMaximizingMapcanvasHideSideBar());
        // Whether the hide options are enabled follows the loaded maximize value. For example, a
        // stored false leaves the three hide boxes greyed out even if their own stored values are
        // true.
        setHideOptionsEnabled(maximizeFramesBox.isSelected());
        updating = false;
    }

    private void setHideOptionsEnabled(boolean isEnabled) {
        hideTopToolbarBox.setEnabled(isEnabled);
        hideDatasetListBox.setEnabled(isEnabled);
        hideSidebarBox.setEnabled(isEnabled);
    }

    /**
     * Enables or disables all four maximize-related boxes together, including the maximize box
     * itself. Unlike setHideOptionsEnabled, it does not check whether maximize is selected.
     */
    public void setMapMaximizeEnabled(boolean enabled) {
        maximizeFramesBox.setEnabled(enabled);
        hideTopToolbarBox.setEnabled(enabled);
        hideDatasetListBox.setEnabled(enabled);
        hideSidebarBox.setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ToolAction action) {
        if (updating)
            return;
        context.panelChanged();
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {

    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {

    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (updating)
            return;
        context.panelChanged();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (updating)
            return;
        Object source = actionEvent.getSource();

        // A click on the maximize box also switches whether the three hide boxes can be used.
        // Unchecking it greys them out but keeps their selected state, so their values are still
        // written by copyPanelToPreferences.
        if (source == maximizeFramesBox) {
            if (updating)
                return;
            context.panelChanged();
            setHideOptionsEnabled(maximizeFramesBox.isSelected());
        }
        // Every box that has this listener ends in context.panelChanged, which copies all pages to
        // their preference stores and saves them.
        context.panelChanged();
    }
}
