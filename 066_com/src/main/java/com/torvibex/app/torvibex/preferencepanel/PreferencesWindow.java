/*
 * Hosts PreferencesView in a dialog and serves as its DefaultPreferencePanel.Context, so the
 * view's panel can show, hide and centre the window. The constructor builds the view first and
 * then the dialog around it. Closing the dialog hides it rather than disposing it, so the same
 * view and its store listeners stay alive between openings. Each time the window is made visible,
 * setWindowVisible first refreshes two details of the startup page.
 */
package com.torvibex.app.torvibex.preferencepanel;

import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.orbitx.interactive.construction.preference.ConstructionPreferenceManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.SnapPreferences;
import com.torvibex.tool.Components;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONavigator;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PreferencesWindow implements DefaultPreferencePanel.Context,
        ONavigator.Listener {
    private UIFDesktop desktop;
    private JDialog dialog;
    private JPanel contentPanel;
    private PreferencesView view;
    private ToolAction openAction;

    public PreferencesWindow(
            UIFDesktop desktop,
            ToolAction openAction,
             SnapPreferences snapPreferences,
             UIFPreferenceManager preferenceManager,
             ConstructionPreferenceManager constructionPreferenceManager,
             Frame parent
             ){
        this.desktop = desktop;
        this.openAction = openAction;
        
        view = new PreferencesView(this.desktop, this, preferenceManager, 
            snapPreferences, constructionPreferenceManager);

        contentPanel = OrbitComponents.createPanel(new BorderLayout());
        contentPanel.add(view.getComponent(), BorderLayout.CENTER);

        // A null parent falls back to the message dialog's default frame.
        if (parent == null)
            parent = MessageDialog.getDefaultFrame();

        dialog = OrbitComponents.createDialog(parent, "", false);
        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // The dialog can be resized only when this debug setting parses as true. Otherwise it
        // stays at the 660 by 600 size set below.
        String debugSetting = Settings.get(Settings.DEBUG_KAREN, "false");
        boolean boolDebug= Numbers.getBoolean(debugSetting, false);
        if(boolDebug){
            dialog.setResizable(true);
        }else {
            dialog.setResizable(false);
        }
        dialog.getContentPane().add(contentPanel);
        dialog.setSize(660, 600);
        Object propertiesIcon = null;

        dialog.setTitle(Settings.getLanguage("torvibex.preferences.title",
                "Preferences"));
    }

    public PreferencesView getView() {
        return view;
    }

    public JPopupMenu getPopupMenu() {
        return view.getPopupMenu();
    }

    // DefaultPreferencePanel.Context implement

    public void setWindowVisible(boolean visible) {
        // Before the window is shown, the startup page gets its beta tooltip, and its storage unit
        // section is shown only if the catalog manager has a catalog listener. Hiding the window
        // skips both steps.
        if(visible){
            view.setTooltipBeta();
            view.setStorageUnitPanelVisible(this.desktop.getCatalogManager().hasCatalogListener());
        }
        dialog.setVisible(visible);
    }

    public boolean isWindowVisible() {
        return dialog.isVisible();
    }

    public void centerOnWindow(JFrame parent) {
        Components.centerOn(parent, dialog);
    }

    // ONavigator.Listener Implement

    public void preferenceHomeOpen(ONavigator source) {
    }

    public void preferenceItemOpen(
            ONavigator source,
            String groupName,
            String itemName) {
    }

    /**
     * Delegates to the openAction passed to the constructor instead of making the dialog visible
     * directly.
     */
    public void openPreferenceWindow(){
        this.openAction.doAction();
    }
}
