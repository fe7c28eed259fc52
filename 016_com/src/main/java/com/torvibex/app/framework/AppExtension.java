package com.torvibex.app.framework;

import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;

import java.util.Properties;

/**
 * Interface used by TorviBex application to load dynamically extensions
 */
public interface AppExtension extends ToolAppExtension {

    /**
     * Create components used by this extension
     *
     * @param application Instance of the application
     * @param service The service which launched this extension
     * @param clientName The name of the client which launch the extension
     * @param mainKeyWord Main keyword during the launch of a extension
     * @param userLevel User level code
     * @param dataKey Base key used by service
     * @param options Options given during plugin execution
     * @throws Exception
     */
    public void createExtension(Application application, I_Service service, String clientName,
                                String mainKeyWord, int userLevel, DataKey dataKey, Properties options) throws Exception;

    /**
     * Method called to initialize all components
     * @throws Exception
     */
    public void openExtension() throws Exception;

    /**
     * Called when TorviBex wants to close the extension.
     */
    public void closeExtension() throws Exception;

}
