/*
 * Declares what an IOS operation can reach on its hosting server: session lookup by id, data set
 * listing and operations run on behalf of a login, opening and closing data set contexts, and the
 * configuration and service objects.
 */
package com.torvibex.orbitx.server.ios.ext;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.network.I_ServiceProvider;

import java.util.Properties;

public interface I_IOSServer {

    public I_IOSSession findSession(String sessionId);

    public DataSetDescription[] listDataSets(Login login) throws Exception;

    public DataSetOperationResult runDataSetOperation(Login login,
                                                      DataSetOperation operation) throws Exception;

    /**
     * The DataSetGroup returned here is the same type closeDataSetContext takes, together with the
     * login.
     */
    public DataSetGroup openDataSetContext(Login login,
                                           String[] datasets,
                                           boolean allowEditSession,
                                           String sessionName) throws Exception;

    public void closeDataSetContext(Login login, DataSetGroup group) throws Exception;

    public Properties getConfiguration();

    /**
     * getService returns a single provider, while getServiceContainer returns the container type.
     */
    public I_ServiceProvider getService();

    public I_ServiceContainer getServiceContainer();
}
