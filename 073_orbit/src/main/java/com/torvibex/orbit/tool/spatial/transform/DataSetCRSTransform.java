/*
 * Copies one dataset into another through an Orbit client, reprojecting it from one named CRS to
 * another on the way. The source, target, sourceCRS and targetCRS arguments are read, both
 * datasets are opened and looked up by name, and the source is wrapped in a TransformedDataSet
 * when the CRS names differ. The target's content is then replaced by that source. With
 * checkObjectCount on, the target is closed, fetched again and its object count written with the
 * source's to a log file. Start.exit gets 2 for a missing argument, 1 for any exception and 0 on
 * success.
 */
package com.torvibex.orbit.tool.spatial.transform;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.transform.TransformedDataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;

/**
 * Transform the CRS of a dataset to another one.
 * 
 */
public final class DataSetCRSTransform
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
			Message.print("DataSetCRSTransform", "Source dataset is '" + source + "'");
			Message.print("DataSetCRSTransform", "Target dataset is '" + target + "'");
			
			String sourceCRS = arguments.getValue("sourceCRS", "");
			String targetCRS = arguments.getValue("targetCRS", "");
			Message.print("DataSetCRSTransform", "Source CRS is '" + sourceCRS + "'");
			Message.print("DataSetCRSTransform", "Target CRS is '" + targetCRS + "'");
			
			// Only a value equal to true, ignoring case, turns the check on; a missing or any
			// other value leaves it off.
			boolean checkGCount = (arguments.getValue(
				"checkObjectCount", "false").equalsIgnoreCase("true"));
			Message.print("DataSetCRSTransform", "Check object count? " + checkGCount);

			if (source.length() == 0) {
				Message.print("DataSetCRSTransform", "Missing 'source' argument");
				Start.exit(2);
			}
			
			if (target.length() == 0) {
				Message.print("DataSetCRSTransform", "Missing 'target' argument");
				Start.exit(2);
			}
			
			if (sourceCRS.length() == 0) {
				Message.print("DataSetCRSTransform", "Missing 'sourceCRS' argument");
				Start.exit(2);
			}
			
			if (targetCRS.length() == 0) {
				Message.print("DataSetCRSTransform", "Missing 'targetCRS' argument");
				Start.exit(2);
			}
			
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			// The handle returned by openDataSet is not kept; the DataSet is fetched afterwards
			// from the local dataset server by the same name, so the open has to come first.
			client.openDataSet(source);
			DataSet sourceDataSet = client.getLocalDataSetServer().findDataSet(source);

			client.openDataSet(target);
			DataSet targetDataSet = client.getLocalDataSetServer().findDataSet(target);

			// Names are compared ignoring case, so sourceCRS epsg:4326 and targetCRS EPSG:4326
			// skip the transform and the source is copied as it is.
			if (!targetCRS.equalsIgnoreCase(sourceCRS)) {
				Message.print("DataSetCRSTransform", "Applying CRS transform to source dataset");
				CRSTransform transform = new CRSTransform(sourceCRS , targetCRS);
				// From here sourceDataSet is the wrapper, so the later object count and
				// closeDataSet both go through it.
				sourceDataSet = new TransformedDataSet(sourceDataSet, transform);
			}
			
			Message.print("DataSetCRSTransform", "Saving target dataset");
			
			targetDataSet.setContent(sourceDataSet, false, new StatusList());
			
			Message.print("DataSetCRSTransform", "Saved target dataset");

			// The target is closed before the count check, and the count is then taken from a new
			// lookup made after the save.
			client.closeDataSet(targetDataSet.getDataSetName());
			
			if (checkGCount) {
				client.openDataSet(target);

				DataSet targetDataSet2 = client.getLocalDataSetServer().findDataSet(target);
				long countSource;
				long countTarget;
				{
					countSource = sourceDataSet.getObjectCount();
					countTarget = targetDataSet2.getObjectCount();
				}

				client.closeDataSet(targetDataSet2.getDataSetName());

				BufferedWriter writer = new BufferedWriter(
					new TrackedFileWriter(Files.replaceExtension(target, "log")));
				writer.write("Object count: source is " + countSource +
					", target is " + countTarget);
				writer.close();

				Message.print("DataSetCRSTransform", "Source object count is " + countSource);
				Message.print("DataSetCRSTransform", "Target object count is " + countTarget);
			}

			// The source is closed only after the optional count step, which still reads its
			// object count.
			client.closeDataSet(sourceDataSet.getDataSetName());

			client.close();

			Message.print("DataSetCRSTransform", "Done");
			Start.exit(0);
		}
		catch (Exception exc)
		{
			Message.printError("DataSetCRSTransform", exc, "Error while transforming datasets");
			Start.exit(1);
		}
	}
}
