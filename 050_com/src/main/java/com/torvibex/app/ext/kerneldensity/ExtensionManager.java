package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

/**
 * TorviBex sees this class as the entry of the kernel density estimation extension and interacts with it through the methods listed below.
 */
public final class ExtensionManager extends AbstractExtension implements AppExtension, ToolAction.Listener {

    /** The TorviBex application in which this plugin is loaded. */
    private Application application;
    /** The name of the extension. */
    private String extensionName;
    /** The description of the extension. */
    private String description;

    /** Action to open the kernel density window. */
    private ToolAction openAction = ToolActionFactory.create("", "kerneldensity.menu.open.viewer", "Open Kernel Density", null, this);

    /** Wizard window used to create the kernel density. */
    private KernelDensityWizardWindow wizardWindow;

    /**
     * Create the extension by assigning all the desired value to the variables.
     * @param application TorviBex application linked to the extension.
     * @param service    Service of the extension.
     * @param extensionName    Name of the extension.
     * @param description Description of the extension.
     * @param userLevel    Unused.
     * @param properties Properties of the extension.
     * @throws Exception
     */
    @Override
    public void createExtension(Application application, I_Service service, String extensionName, String description,
                                int userLevel, DataKey key, Properties properties) throws Exception {

        // service, userLevel, key and properties are not kept.
        this.extensionName = extensionName;
        this.application = application;
        this.description = description;
    }

    /**
     * Add the button used to open the wizard in the side bar.
     * @throws Exception
     */
    @Override
    public void openExtension() throws Exception {
        // Added under this extension, so closeExtension can remove it with removeAll(this).
        application.getWorkspace().getSidebarArea().addAction(this, openAction);
    }

    /**
     * Close all that is opened.
     * @throws Exception
     */
    @Override
    public void closeExtension() throws Exception {
        application.getWorkspace().getSidebarArea().removeAll(this);
    }

    /**
     * Get the name of the extension.
     * @return Get the name of the extension.
     */
    @Override
    public String getExtensionName(){
        return extensionName;
    }

    /** Nothing is loaded from or saved to the workspace. */
    @Override
    public void loadFromWorkspace(String filepath, DataKey key){
    }
    @Override
    public void saveToWorkspace(String filepath, DataKey key){
    }

    @Override
    public Object getComponent(String s) {
        return null;
    }

    @Override
    public void activateWizard(String s) {
    }

    @Override
    public Application getApplication() {
        return application;
    }

    /** Spawn the appropriate wizard window when sidebar buttons are clicked. */
    public void actionPerformed(ToolAction action){
        try{
            if(action == openAction) {
                if (wizardWindow == null) {
                    // The wizard is created only when at least one data set exists; otherwise only
                    // a warning is shown and nothing is cached, so the check runs again on the
                    // next click.
                    boolean containsDataSet = application.getOrbitClient().getDataSetCount() != 0;
                    if (!containsDataSet) {
                        String msg = "No dataset list.";
                        MessageDialog.showWarningDialog(msg);
                    } else {
                        try {
                            // Created once and reused; later clicks only restart its wizard.
                            wizardWindow = new KernelDensityWizardWindow(application.getFrame(), application.getDataSetList(), getApplication());
                        } catch (Exception e) {
                            Message.printError("ExtensionManager", "Error while creating kernel density wizard.");
                        }
                        wizardWindow.getKernelDensityWizard().start();
                    }
                } else {
                    wizardWindow.getKernelDensityWizard().start();
                }
                // Reached with no window after the no-data-set warning; nothing is shown.
                if (wizardWindow == null){
                    return;
                }
                wizardWindow.getWindow().setVisible(true);
                Message.print("ExtensionManager", "Opening the kerneldensity window");
            }
        }
        catch (Exception e){
            // Errors are logged, not rethrown, so the sidebar action stays usable.
            Message.printError("ExtensionManager", e, "Error while opening the window");
        }
    }
}
