/*
 * Rewrites a target dataset with the objects of a source dataset, in the order given by a
 * SortedDataSet wrapper. Both datasets are opened through an Orbit client and then looked up by
 * name in its local dataset server, and setContent copies the wrapper into the target. Start.exit
 * gets 2 for a missing argument, 1 for any exception and 0 on success.
 */
package com.torvibex.orbit.tool.spatial.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.transform.SortedDataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;
import com.torvibex.toolx.license.LicenseManager;

/**
 * Sort the objects in a dataset spatially.
 * 
 */
public final class DataSetSpatialSort
{
	/**
	 * Main.
	 * 
	 * @param	args	The arguments.
	 */
	public static void main(String[] args)
	{
		try {
			Arguments arguments = new Arguments(args);
			Start.init(arguments);

			LicenseManager.assertInhouse();
			
			String source = arguments.getValue("source", "");
			String target = arguments.getValue("target", "");
			Message.print("DataSetSpatialSort", "Source dataset is '" + source + "'");
			Message.print("DataSetSpatialSort", "Target dataset is '" + target + "'");

			if (source.length() == 0) {
				Message.print("DataSetSpatialSort", "Missing 'source' argument");
				Start.exit(2);
			}
			
			if (target.length() == 0) {
				Message.print("DataSetSpatialSort", "Missing 'target' argument");
				Start.exit(2);
			}

			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			// The return of openDataSet is unused; the DataSet comes from findDataSet, which runs
			// after the open.
			client.openDataSet(source);
			DataSet sourceDataSet = client.getLocalDataSetServer().findDataSet(source);

			client.openDataSet(target);
			DataSet targetDataSet = client.getLocalDataSetServer().findDataSet(target);

			SortedDataSet sortedDataSet = new SortedDataSet(sourceDataSet);
			
			Message.print("DataSetSpatialSort", "Saving target dataset");
			targetDataSet.setContent(sortedDataSet, false, new StatusList());
			Message.print("DataSetSpatialSort", "Saved target dataset");
			
			// Neither dataset is closed on its own; client.close is the only cleanup.
			client.close();

			Message.print("DataSetSpatialSort", "Done");
			Start.exit(0);
		}
		catch (Exception exc)
		{
			Message.printError("DataSetSpatialSort", exc, "Error while sorting dataset");
			Start.exit(1);
		}
	}
}
