/*
 * Registers the GIS extension with the application and connects it to the orbit extension. The
 * framework-facing createExtension wraps the raw service, user level and data key into
 * ModuleServer, UserLevel and DataObjectMap, then delegates to the typed overload, which stores
 * them and loads the language properties. openExtension must run after that. It fetches the
 * "orbit" extension and builds a GisAttributesPanel, which calls back into this client for its
 * limit and orbit client. It then adds the panel as a map panel and hands every QUERY entry under
 * QUERIES to orbit's query list. The remaining getters expose configuration values that the panel
 * reads later.
 */
package com.torvibex.app.ext.gis;

import com.torvibex.app.edl.module.client.ModuleServer;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.EDLUtils;
import com.torvibex.app.edl.util.UserLevel;
import com.torvibex.app.ext.gis.client.GisAttributesPanel;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.SearchPanel;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.tree.WizardGroup;

import java.util.Properties;

import javax.swing.JComponent;

/**
 * The gis client module
 */
public class GisModuleClient extends AbstractExtension implements AppExtension {
    public static final String MODULE_NAME = "gis";
    public static final String WIZARD_NODE = "gis";
    private Application application;
    private String extensionName;
    private UserLevel userLevel;
    private ModuleServer moduleServer;
    private DataObjectMap dataObjectMap;

    @Override
    public void createExtension(Application application, I_Service service,
                                String extensionName, String extensionDirectory, int userLevel,
                                DataKey dataKey, Properties properties) throws Exception {

        // The int user level and the data key are wrapped here, so the rest of the class works
        // only with UserLevel and DataObjectMap.
        createExtension(extensionName, application, new ModuleServer(service),
                new UserLevel(userLevel),  new DataObjectMap(dataKey), properties);
    }

    public void createExtension(String extension, Application application, ModuleServer moduleServer,
                          UserLevel userLevel,  DataObjectMap dataObjectMap, Properties properties) throws Exception {
        this.application = application;
        this.extensionName = extension;
        this.userLevel = userLevel;
        this.moduleServer = moduleServer;
        this.dataObjectMap = dataObjectMap;
        // The properties go to Settings.addLanguage before openExtension asks Settings for
        // any text.
        Settings.addLanguage(properties);
    }

    @Override
    public void openExtension() throws Exception {
        I_OrbitModuleClient orbit = getOrbitClient();
        // The panel constructor calls getOrbitClient and getLimit, so the orbit extension and the
        // LIMIT entry must already be available at this point.
        GisAttributesPanel gisAttributesPanel = new GisAttributesPanel(this);
        JComponent comp = gisAttributesPanel.getComponent();
        // The tab title falls back to MODULE_NAME when no "gis.tab.title" text is loaded.
        orbit.addMapPanel(Settings.getLanguage("gis.tab.title", MODULE_NAME), comp);
        DataObjectMap queries = dataObjectMap.getDataObjectMap("QUERIES");
        // The configured queries are the QUERY children of the QUERIES map, passed to orbit in a
        // single call.
        DataObjectMap[] queryList = EDLUtils.getDataObjectMaps(queries, "QUERY");
        orbit.addToQueryList(queryList);
        addWizards(userLevel, application.getWorkspace().getDefaultWizardGroup(),
        		application.getWorkspace().getPrintWizardGroup(),
        		application.getWorkspace().getAdministrationWizardGroup());
    }

	public void addWizards(UserLevel userLevel, WizardGroup defaultWizardGroup, WizardGroup printWizardGroup,
			WizardGroup administrationWizardGroup) {
        
    }

    @Override
    public void activateWizard(String s) {

    }

    @Override
    public void closeExtension() throws Exception {

    }

    @Override
    public String getExtensionName() {
        return extensionName;
    }

    @Override
    public void saveToWorkspace(String s, DataKey dataKey) {

    }

    @Override
    public void loadFromWorkspace(String s, DataKey dataKey) {

    }

    @Override
    public Object getComponent(String s) {
        return null;
    }


    /**
     * The search panel is looked up through the application's workspace on each call rather than
     * cached.
     */
    public SearchPanel getSearchPanel() {
        return getApplication().getWorkspace().getSearchPanel();
    }

    public boolean addToQueryTab() {
        // A missing key defaults to "true", and the comparison ignores case, so "TRUE" turns the
        // query tab on while "yes" or "1" turns it off.
        String value = dataObjectMap.getString("ADD_TO_QUERY_TAB", "true");
        return value.equalsIgnoreCase("true");
    }

    public Application getApplication() {
        return application;
    }

    public I_OrbitModuleClient getOrbitClient() throws Exception {
        // The cast requires the extension registered as "orbit" to implement I_OrbitModuleClient.
        return ((I_OrbitModuleClient)application.getExtension("orbit"));
    }


    public boolean isActiveModule(String s) throws Exception {
        // Only whether findExtension returns null matters; the cast also requires any extension it
        // finds to be an AppExtension.
        AppExtension ex = (AppExtension) application.findExtension(s);
        return ex == null ? false : true;
    }

    public int getLimit() {
        // There is no default, so LIMIT must hold a decimal integer: "500" gives 500, while a null
        // or non-numeric value makes Integer.parseInt throw NumberFormatException.
        String value = dataObjectMap.getString("LIMIT");
        return Integer.parseInt(value);

    }
}
