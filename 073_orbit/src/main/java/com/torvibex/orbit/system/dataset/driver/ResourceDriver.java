package com.torvibex.orbit.system.dataset.driver;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * A ResourceDriver reads a resource into a DataSet and writes a DataSet
 * into a resource.
 */
public interface ResourceDriver
{

    /**
     * Return the ResourceDriverInfo object describing this ResourceDriver.
     * @return the ResourceDriverInfo object describing this ResourceDriver.
     */
    public abstract ResourceDriverInfo getDriverInfo() throws Exception;


    /**
     * These are accessors for the DataSet context held by the driver.
     */
    public DataSet getContext() ;
    public void setContext(DataSet context) ;

    // Connection with resource
    //-------------------------
    /**
     * Open the access to a given resource.
     *
     * @param resourcePool resource pool
     * @param extendedResourceName extended resource name.
     * @param properties properties parameters not in the extended resource name
     */
    public abstract void openResource
            (
             ResourcePool resourcePool,
             String extendedResourceName,
             Properties properties
             )
            throws Exception ;

    /**
     * Close the resource connection.
     */
    public abstract void closeResource() throws Exception;

    /**
     * Reset the resource connection state.
     */
    public abstract void resetResource() throws Exception;

    /**
     * Like getDriverInfo, this is called by ResourceDriverManager on a new instance created with
     * the no-argument constructor. No openResource call comes first, so the answer must not depend
     * on an open resource.
     */
    public boolean hasDynamicReading();

    // Reading the resource
    //---------------------

    public abstract boolean canReadResource() throws Exception;
    /**
     * This returns the DataSet read from the resource opened by openResource.
     */
    public abstract DataSet readResource(boolean makeConnection) throws Exception;


    // Writing to resources
    //---------------------
    /**
     * Check whether it is possible to write that kind of resource.
     *
     * @return <code>true</code> if the resource can be written.
     */
    public abstract boolean canWriteResource() throws Exception;

    /**
     * Write the given DataSet into the resource.
     */
    public abstract void writeResource(DataSet data, boolean connect, StatusList statusList) throws Exception;


}
