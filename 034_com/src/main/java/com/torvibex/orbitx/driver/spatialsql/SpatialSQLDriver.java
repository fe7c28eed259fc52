/*
 * Registers one read-only resource format for SpatialSQL databases and hands callers a
 * SpatialSQLDataSet built from the stored resource name. openResource only records the name and
 * properties, and the dataset itself is created lazily on the first readResource call. The dataSet
 * field is shared state guarded by the lock object: openDataSet fills it once, and closeResource
 * or resetResource closes and clears it so the next read creates a fresh dataset. Writing is
 * always refused.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * Resource driver offering access to an Orbit SpatialSQL database.
 */
public final class SpatialSQLDriver implements ResourceDriver {

    //context
    private DataSet context;
    //resource information
    private String resourceName;
    private Properties properties;
    //opened dataset
    private DataSet dataSet;
    //lock
    private Object lock=new Object();

    public final DataSet getContext() {
	return context;
    }

    public final void setContext(DataSet context) {
	this.context=context;
    }

    /**
     * Builds a fresh capability table on every call: point geometry with z but no m, several
     * models, kept model and object identifiers, and a single attribute table whose names,
     * identifiers and types are not kept.
     */
    public final ResourceDriverInfo getDriverInfo() throws Exception {
	Properties properties=FormatProperties.createDefaultProperties();
	FormatProperties.setBoolean(properties,"ALLOWS_MULTIPLE_MODELS",true);
	FormatProperties.setBoolean(properties,"ALLOWS_NO_MODELS",true);
	FormatProperties.setBoolean(properties,"ALLOWS_EMPTY_MODELS",true);
	FormatProperties.setBoolean(properties,"PRESERVES_MODEL_IDENTIFIERS",true);
	FormatProperties.setBoolean(properties,"PRESERVES_MODEL_NAMES",true);
	FormatProperties.setBoolean(properties,"STORES_POINT_SPATIAL_OBJECTS",true);
	FormatProperties.setBoolean(properties,"STORES_PATH_SPATIAL_OBJECTS",false);
	FormatProperties.setBoolean(properties,"STORES_IMAGE_SPATIAL_OBJECTS",false);
	FormatProperties.setBoolean(properties,"STORES_STRUCTURE_SPATIAL_OBJECTS",false);
	FormatProperties.setBoolean(properties,"DISTINCT_LINE_OR_AREA_GEOMETRY",true);
	FormatProperties.setBoolean(properties,"STORES_Z_COORDINATE",true);
	FormatProperties.setBoolean(properties,"STORES_M_COORDINATE",false);
	FormatProperties.setBoolean(properties,"ALLOWS_MULTIPLE_ATTRIBUTE_TABLES",false);
	FormatProperties.setBoolean(properties,"PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS",false);
	FormatProperties.setBoolean(properties,"PRESERVES_ATTRIBUTE_TABLE_NAMES",false);
	FormatProperties.setBoolean(properties,"PRESERVES_ATTRIBUTE_TYPES",false);
	FormatProperties.setBoolean(properties,"PRESERVES_OBJECT_IDENTIFIERS",true);
	FormatProperties.setBoolean(properties,"ALLOWS_MULTIPLE_ATTRIBUTE_ROWS",false);
	FormatProperties.setBoolean(properties,"ALLOWS_NO_ATTRIBUTE_ROWS",false);
	FormatProperties.setBoolean(properties,"STORES_REFERENCES",false);
	FormatProperties.setBoolean(properties,"STORES_LAYOUT_OBJECTS",false);
	// Read and write qualities come from settings, with 1 and 0 as the fallbacks passed to
	// Numbers.getFloat.
	float quality=Numbers.getFloat(Settings.get("driver.spatialsql.read.quality"),1);
	float qualityW=Numbers.getFloat(Settings.get("driver.spatialsql.write.quality"),0);
	ResourceFormat rf=new ResourceFormat("SpatialSQL","Orbit Spatial SQL","1.0","*.odb",quality,qualityW,false,true,properties);
	return new ResourceDriverInfo(SpatialSQLDriver.class.getName(),"SpatialSQL Driver","Orbit GeoSpatial Technologies",Versions.CURRENT_VERSION,
		new ResourceFormat[]{rf});
    }

    /**
     * Only records the arguments and opens nothing yet; the dataset is built later by openDataSet.
     * Any non-null pool is rejected before the fields are touched.
     */
    public final void openResource(ResourcePool pool,String resourceName,Properties properties) throws Exception {
	//check resource pool
	if(pool!=null) throw new RuntimeException("SpatialSQLDriver : Cannot open resource '"+resourceName+"' from a resource pool");
	//prepare opening
	this.resourceName=resourceName;
	this.properties=properties;
    }

    /**
     * Holds the lock so that a concurrent openDataSet cannot hand out a dataset that is being
     * closed.
     */
    public final void closeResource() throws Exception {
	synchronized(lock) {
	    if(dataSet!=null) {
		try {
		    dataSet.close();
		} catch(Exception e) {
		    // A failed close is logged and not rethrown, so the field below is still cleared.
		    Message.printError("SpatialSQLDriver",e,"Error while closing dataset");
		}
	    }
	    // Clearing the field even after a failed close makes the next openDataSet create a new
	    // dataset.
	    dataSet=null;
	}
    }

    public final void resetResource() throws Exception {
	//close opened dataset
	closeResource();
    }

    /**
     * Creates the dataset at most once per open period; later calls return the same instance until
     * closeResource clears it.
     */
    private DataSet openDataSet() throws Exception {
	synchronized(lock) {
	    if(dataSet==null) {
		dataSet=new SpatialSQLDataSet(resourceName);
	    }
	}
	return dataSet;
    }

    public final boolean hasDynamicReading() {
	return true;
    }

    public final boolean canReadResource() throws Exception {
	return true;
    }

    /**
     * useCache is ignored; each call returns the shared dataset, creating it on first use.
     */
    public final DataSet readResource(boolean useCache) throws Exception {
	return openDataSet();
    }

    public final boolean canWriteResource() throws Exception {
	return false;
    }

    /**
     * Always throws, which matches canWriteResource returning false.
     */
    public final void writeResource(DataSet dataSet,boolean createNew,StatusList statusList) throws Exception {
	throw new RuntimeException("SpatialSQLDriver : This resource driver does not support writing");
    }

}
