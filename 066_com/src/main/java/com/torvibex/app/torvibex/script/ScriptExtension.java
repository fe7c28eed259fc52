/*
 * Hosts a script as a workspace tab. createExtension keeps the application and the extension
 * folder, and openExtension reads script.ini from that folder; if the file exists, it adds a tab
 * holding an empty panel and registers for tab events. The first time that tab is shown, showPanel
 * reads the class name and argument list from script.ini and runs the script with this object as
 * its runtime context. The script can then place its user interface through
 * showApplicationComponent, which fills the tab's panel, so openExtension must have run first
 * because it creates that panel.
 */
package com.torvibex.app.torvibex.script;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.script.ScriptRunnerSecure;
import com.torvibex.script.runtime.RuntimeContext;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Properties;

import javax.swing.JPanel;

public final class ScriptExtension
        implements AppExtension, DefaultTabArea.ITabAreaListener, RuntimeContext {

    private Application application;

    private String extensionName;
    private String extensionPath;
    private PluginPanel pluginPanel;
    private JPanel panel;
    private boolean scriptLoaded;

    @Override
    public final void createExtension(Application application, I_Service service, String extensionName,
                                      String file, int id, DataKey data, Properties properties)
            throws Exception {
        this.application = application;
        this.extensionName = extensionName;
        // The file argument is kept as the extension folder, and script.ini is read from below it
        // in both openExtension and showPanel.
        extensionPath = file;
    }

    @Override
    public final void openExtension() throws Exception {
        // Reads TabName from script.ini in the extension folder; the label falls back to "Script"
        // when the key is absent. Without script.ini the tab is not opened.
        Properties ini = Resources.getProperties(extensionPath + "/script.ini");
        if (ini == null) {
            return;
        }
        panel = new JPanel(new BorderLayout());
        String tabLabel = ini.getProperty("TabName", "Script");
        pluginPanel = new PluginPanel(this, panel).setLabel(tabLabel);
        application.getWorkspace().getTabArea().addPanel(pluginPanel);
        application.getWorkspace().getTabArea().addListener(this);
    }

    @Override
    public final void closeExtension() throws Exception {
    }

    @Override
    public final String getExtensionName() {
        return extensionName;
    }

    @Override
    public final void saveToWorkspace(String name, DataKey objectDataKey) {
    }

    @Override
    public final void loadFromWorkspace(String name, DataKey objectDataKey) {
    }

    public final Object getComponent(String id) {
        return null;
    }

    public final void activateWizard(String name) {
    }

    public final Object doAction(String action, Object... arguments) throws Exception {
        return null;
    }

    /**
     * Reacts only to this extension's own tab, and runs the script at most once per instance.
     */
    public final void showPanel(PluginPanel panel) {
        if (panel == pluginPanel) {
            if (!scriptLoaded) {
                // Set before the attempt, so a script that fails is logged and is not run again
                // the next time the tab is shown.
                scriptLoaded = true;
                try {
                    Properties ini = Resources.getProperties(extensionPath + "/script.ini");
                    String classPath = Settings.replaceMetaMappings("<SYSTEMPATH>/script") + ";"
                            + extensionPath + "/script";
                    String className = ini.getProperty("ClassName", "");
                    // Argument.Count sets how many Argument.N keys are read. With Argument.Count=2
                    // the script gets the values of Argument.0 and Argument.1, and missing keys
                    // become empty strings. A non-numeric count throws and ends in the error log
                    // below.
                    int argumentCount = Integer.parseInt(ini.getProperty("Argument.Count", "0"));
                    String[] arguments = new String[argumentCount];
                    for (int i = 0; i < argumentCount; i++) {
                        arguments[i] = ini.getProperty("Argument." + i, "");
                    }
                    ScriptRunnerSecure.runScript(this, className, new Arguments(arguments));
                } catch (Exception e) {
                    Message.printError("ScriptExtension", e, "Error while running script");
                }
            }
        }
    }

    public final Object getParameterValue(String name) {
        return null;
    }

    public final void setParameterValue(String name, Object value) {
    }

    public final Object doContextAction(String name, Object[] arguments) {
        return null;
    }

    public final void showApplicationComponent(Component component) {
        // The component is added under the BorderLayout center constraint; revalidate and repaint
        // make the change appear in a panel that is already on screen.
        panel.add(component, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }
}
