/*
 * Opens a WFS dataset described by a properties file. It reads server and dataset settings,
 * connects through a WFSDataSetGroup, waits until the group is ready and requires exactly one
 * matching dataset. The dataset is then configured from optional keys and returned wrapped in a
 * tile cache.
 */
package com.torvibex.plugin.wfs.orbit;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.TileCachedDataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.util.Properties;

public final class OWFSFile
{
	private OWFSFile()
	{
	}

	public static DataSet openDataSetFile(String filename) throws Exception
	{
		Properties properties;

		properties = Resources.getProperties(filename);

		// A missing resource fails at once with a RuntimeException instead of returning null.
		if (properties == null)
			throw new RuntimeException("OWFSFile : File '" + filename + "' not found");

		String serverName, serverUrl, userName, password, dataSetName;

		serverName = Strings.trim(properties.getProperty("ServerName", ""));
		serverUrl = Strings.trim(properties.getProperty("ServerURL", ""));
		userName = Strings.trim(properties.getProperty("UserName", ""));
		password = Strings.trim(properties.getProperty("Password", ""));
		// The dataset name is qualified by the server name. For example, ServerName geo and
		// DataSetName roads give geo.roads. A missing key yields an empty part.
		dataSetName = serverName + "." + Strings.trim(properties.getProperty("DataSetName", ""));

		Properties parameters;

		parameters = new Properties();

		Message.print("OWFSFile", "Connecting to server '" + serverName + "'");
		Message.print("OWFSFile", "Server URL is '" + serverUrl + "'");
		Message.print("OWFSFile", "UserName is '" + userName + "'");
		Message.print("OWFSFile", "DataSetName is '" + dataSetName + "'");

		WFSDataSetGroup dataSetGroup;

		DataSetLocation dataSetLocation;

		dataSetLocation = new DataSetLocation("WFS", serverUrl, serverName);

		// The full properties are passed on along with an empty parameters set, so the group can
		// read keys beyond those read here.
		dataSetGroup = new WFSDataSetGroup(dataSetLocation, userName, password, parameters, properties, dataSetName);

		// waitFor blocks until the group is ready, and the group it yields replaces the one just
		// built.
		dataSetGroup = (dataSetGroup.isReady()).waitFor();

		WFSDataSet[] dataSets;

		dataSets = dataSetGroup.getAvailableDataSets();

		// Zero datasets and several datasets both count as not found.
		if (dataSets.length != 1)
			throw new RuntimeException("OWFSFile : WFS dataset '" + dataSetName + "' not found on server '" + serverUrl + "'");

		WFSDataSet wfsDataSet;

		wfsDataSet = dataSets[0];

		boolean allowFilters;

		// Only the text true, in any case, enables filters. An absent key enables them, and any
		// other value disables them.
		allowFilters = Strings.trim(properties.getProperty("AllowFilters", "true")).equalsIgnoreCase("true");
		wfsDataSet.setAllowFilters(allowFilters);
		Message.print("OWFSFile", "Allow filters? " + allowFilters);

		boolean staticContent;

		// Static content is off unless the key says true, in any case.
		staticContent = Strings.trim(properties.getProperty("StaticContent", "false")).equalsIgnoreCase("true");
		wfsDataSet.setStaticContent(staticContent);
		Message.print("OWFSFile", "Static content? " + staticContent);

		double tileSize;

		tileSize = 0.0;
		tileSize = Numbers.getDouble(Strings.trim(properties.getProperty("CacheTileSize", "0.0")), tileSize);
		Message.print("OWFSFile", "Cache tilesize? " + tileSize);

		// A missing or non-positive tile size falls back to 100. The value logged above is the one
		// before this fallback.
		if (tileSize <= 0.0)
			tileSize = 100.0;

		TileCachedDataSet tileCached;

		tileCached = new TileCachedDataSet(wfsDataSet, tileSize);

		return tileCached;
	}
}
