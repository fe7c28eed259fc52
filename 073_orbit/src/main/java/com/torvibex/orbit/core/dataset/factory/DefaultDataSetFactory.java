package com.torvibex.orbit.core.dataset.factory;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;

import java.util.Properties;

/**
 * Uses the first registered driver that can read the resource, creates it from its class name and
 * returns what it reads.
 */
public final class DefaultDataSetFactory implements ADataSetFactory {
    @Override
    public final DataSet openADataSet(ResourcePool p_resourcePool, String p_resourceID,boolean p_mode,Properties properties) throws Exception {
        ResourceDriverInfo m_info;

        //Setting up informations about drivers
        ResourceDriverInfo[] m_infoList = ResourceDriverManager.getResourceDriverInfo();
        // Returns null, without throwing, when no registered driver can read p_resourceID.
        if ((m_info = ResourceDriverManager.findReadDriver(m_infoList,p_resourceID))==null) {
          //we do NOT have any driver class name able to read the resource referenced by p_resourceID
	      return null;
        }
        else {
          //we HAVE a driver class name able to read the resource referenced by p_resourceID

          ResourceDriver m_driver=null;
          //loading the driver
          m_driver = (ResourceDriver) Class.forName(m_info.getClassName()).newInstance();
          m_driver.openResource(p_resourcePool,p_resourceID,properties != null ? properties : new Properties());
          // Any exception from loading, opening or reading the driver is passed on to the caller.
          DataSet m_ds;
          //reading the resource
          m_ds = m_driver.readResource(true);
          return m_ds;
        }
    }
}
