/*
 * Reads a connection properties file, builds the matching WFS, WMS or WMTS data set group from it,
 * and picks one named data set from that group. All opening happens in the constructor, which
 * throws a RuntimeException if the file is missing, the server type is unknown or the data set is
 * not found. The group and data set stay held together until close releases the data set first and
 * then the group; getDataSet hands out the chosen data set in between.
 */
package com.torvibex.orbitx.driver.ogc;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.plugin.wfs.orbit.WFSDataSet;
import com.torvibex.plugin.wfs.orbit.WFSDataSetGroup;
import com.torvibex.plugin.wms.orbit.WMSDataSet;
import com.torvibex.plugin.wms.orbit.WMSDataSetGroup;
import com.torvibex.plugin.wmts.orbit.WMTSDataSet;
import com.torvibex.plugin.wmts.orbit.WMTSDataSetGroup;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.util.Properties;

/**
 * The group is kept next to the data set so that close can release it once the data set is closed.
 */
final class OGCDataSet {
	private Properties properties;
	private DataSetGroup group;
	private DataSet dataSet;
	/**
	 * The ogcFileName is resolved through Resources.getProperties, and externalName is set on
	 * whichever data set is chosen.
	 */
	OGCDataSet(String ogcFileName, String externalName) throws Exception {
		// Open properties
		this.properties = Resources.getProperties(ogcFileName);
		// Check properties
		if (properties == null)
			throw new RuntimeException("OGCDataSet : File '" + ogcFileName + "' not found");
		// Retrieve connection properties
		String serverTpe = properties.getProperty(OGCProperties.GEN_ServerType, "").trim();
		String serverName = properties.getProperty(OGCProperties.GEN_ServerName, "").trim();
		String serverURL = properties.getProperty(OGCProperties.GEN_ServerURL, "").trim();
		String userName = properties.getProperty(OGCProperties.GEN_UserName, "").trim();
		String password = properties.getProperty(OGCProperties.GEN_Password, "").trim();
		// For example, ServerName "geo" and DataSetName "roads" give "geo.roads"; with both keys
		// missing the name is just ".".
		String dataSetName = serverName + "." + properties.getProperty(OGCProperties.GEN_DataSetName, "").trim();
		// Open dataSet
		Properties groupProperties = new Properties();
		Message.print("OGCDataSet", "Connecting to server '" + serverName + "' (" + serverTpe + ")");
		Message.print("OGCDataSet", "Server URL is '" + serverURL + "'");
		Message.print("OGCDataSet", "UserName is '" + userName + "'");
		Message.print("OGCDataSet", "DataSetName is '" + dataSetName + "'");
		// The type compare ignores case, so "wfs" or "Wfs" also selects this branch.
		if (serverTpe.equalsIgnoreCase("WFS")) {
			Legend opt_legend = null;
			// An optional legend is read only if a file exists at the path
			// FileSystem.replaceExtension gives for extension "olg".
			String opt_legendFileName = FileSystem.replaceExtension(ogcFileName, "olg");
			if (FileSystem.exists(opt_legendFileName)) {
				opt_legend = LegendStore.readLegend(opt_legendFileName);
			}
			if (opt_legend != null) {
				Message.print("OGCDataSet", "Local legend? " + (opt_legend != null));
			}
			DataSetLocation location = new DataSetLocation("WFS", serverURL, serverName);
			WFSDataSetGroup wfsGroup = new WFSDataSetGroup(location, userName, password, groupProperties, properties, dataSetName);
			this.group = wfsGroup;
			// The WFS group is built for dataSetName alone and must offer exactly one data set;
			// zero or several throw here.
			if (wfsGroup.getAvailableDataSets().length != 1)
				throw new RuntimeException("OGCDataSet : WFS dataset '" + dataSetName + "' not found");
			WFSDataSet wfsDataset = wfsGroup.getAvailableDataSets()[0];
			// AllowFilters defaults to true and the other two flags to false; only the text
			// "true", in any case, turns a flag on.
			boolean allowFilters = properties.getProperty(OGCProperties.WFS_AllowFilters, "true").trim().equalsIgnoreCase("true");
			boolean staticContent = properties.getProperty(OGCProperties.WFS_StaticContent, "false").trim().equalsIgnoreCase("true");
			boolean fetchUsingDefaltSRS = properties.getProperty(OGCProperties.WFS_FetchUsingDefaultSRS, "false").trim().equalsIgnoreCase("true");			
			wfsDataset.setExternalName(externalName);
			wfsDataset.setAllowFilters(allowFilters);
			wfsDataset.setStaticContent(staticContent);
			wfsDataset.setFetchUsingDefaultSRS(fetchUsingDefaltSRS);
			if (opt_legend != null) {
				wfsDataset.setLegend(opt_legend);
			}
			this.dataSet = wfsDataset;
		} else if (serverTpe.equalsIgnoreCase("WMS")) {
			DataSetLocation location = new DataSetLocation("WMS", serverURL, serverName);
			this.group = new WMSDataSetGroup(location, userName, password, groupProperties, properties);
			// WMS and WMTS look the name up with findDataSet; a null result leaves dataSet null
			// for the check below.
			WMSDataSet wmsDataset = (WMSDataSet) group.findDataSet(dataSetName);
			if (wmsDataset != null) {
				wmsDataset.setExternalName(externalName);
				this.dataSet = wmsDataset;
			}
		} else if (serverTpe.equalsIgnoreCase("WMTS")) {
			DataSetLocation location = new DataSetLocation("WMTS", serverURL, serverName);
			this.group = new WMTSDataSetGroup(location, userName, password, groupProperties, properties, dataSetName);
			WMTSDataSet wmtsDataset = (WMTSDataSet) group.findDataSet(dataSetName);
			if (wmtsDataset != null) {
				wmtsDataset.setExternalName(externalName);
				this.dataSet = wmtsDataset;
			}
		} else
			throw new RuntimeException("OGCDataSet : Unable to open OGC dataset from file '" + ogcFileName + "', type '" + serverTpe + "'");
		// Before throwing, it prints every description the group lists, so a wrong DataSetName can
		// be matched against the real ones.
		if (dataSet == null) {
			Message.printError("OGCDataSet", "Unable to find dataset '" + dataSetName + "' on server");
			Message.print("OGCDataSet", "The available datasets are:");
			for (DataSetDescription description : this.group.listAllDescriptions()) {
				Message.print("OGCDataSet", " Dataset '" + description.getDataSetName() + "'");
			}
			throw new RuntimeException("OGCDataSet : Unable to find dataset '" + dataSetName + "' on server");
		}
	}
	/**
	 * A failure while closing the data set is logged rather than rethrown, so the group is still
	 * closed; nulling both fields makes a second call do nothing.
	 */
	final void close() {
		if (dataSet != null)
			try {
				dataSet.close();
			} catch (Exception e) {
				Message.printError("OGCDataSet", e, "Error while closing dataset");
			}
		this.dataSet = null;
		if (group != null)
			try {
				group.closeGroup();
			} catch (Exception e) {
				Message.printError("OGCDataSet", e, "Error while closing dataset group");
			}
		this.group = null;
	}
	/**
	 * Returns null once close has run.
	 */
	final DataSet getDataSet() {
		return this.dataSet;
	}
}
