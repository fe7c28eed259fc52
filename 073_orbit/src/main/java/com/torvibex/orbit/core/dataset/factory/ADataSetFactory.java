/*
 * Declares one operation that opens a DataSet from a resource pool, a resource ID, a mode flag and
 * properties.
 */
package com.torvibex.orbit.core.dataset.factory;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;

import java.util.Properties;

public interface ADataSetFactory {
    public DataSet openADataSet(ResourcePool p_resourcePool, String p_resourceID,boolean p_mode,Properties properties) throws Exception;
}
