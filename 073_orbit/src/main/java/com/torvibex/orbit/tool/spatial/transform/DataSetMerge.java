/*
 * Builds one merged dataset from many sources described in a configuration file and writes it into
 * a target dataset. The mergeconfig file is read through DataKeyStore into a config key tree. Each
 * MERGEDMODEL entry becomes a MergedModel that pairs its MODELID with the datasets and model ids
 * listed in its SOURCEMODEL entries. All models feed one MergedDataSet described by the target
 * name, which replaces the target's content. Start.exit gets 2 for missing arguments or no models,
 * 1 for any exception and 0 on success.
 */
package com.torvibex.orbit.tool.spatial.transform;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.transform.MergedDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedModel;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;
import com.torvibex.toolx.license.LicenseManager;

import java.util.ArrayList;

/**
 * Merge several datasets.
 * 
 */
public final class DataSetMerge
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
			
			String mergeFile = arguments.getValue("mergeconfig", "");
			String target = arguments.getValue("target", "");
			Message.print("DataSetMerge", "Mergeconfig is '" + mergeFile + "'");
			Message.print("DataSetMerge", "Target dataset is '" + target + "'");

			if (mergeFile.length() == 0) {
				Message.print("DataSetMerge", "Missing 'mergeconfig' argument");
				Start.exit(2);
			}
			
			if (target.length() == 0) {
				Message.print("DataSetMerge", "Missing 'target' argument");
				Start.exit(2);
			}
			
			DataKey config = new DataKey("config", "");
			{
				DataKeyStore store = DataKeyStore.getReadInstance(mergeFile);
				config.addChildren(store.readFromFile(mergeFile, mergeFile));
			}

			I_OrbitClient client = OrbitClientFactory.create();
			client.open();
			
			// Parse the input file
			ArrayList<MergedModel> models = new ArrayList<MergedModel>();
			{
				// Expected shape: MERGEDMODEL keys, each with a MODELID child and any number of
				// SOURCEMODEL children, each of those with SOURCEDATASET and SOURCEMODELID
				// children.
				DataKey[] toMerge = config.getChildren("MERGEDMODEL");
			
				Message.print("DataSetMerge", "Adding " + toMerge.length + 
					" merged models");
				for (int j = 0; j < toMerge.length; j ++) {
					DataKey model = toMerge[j];

					// A non-numeric id throws NumberFormatException, which the outer catch handles
					// with exit code 1.
					long modelID = Long.parseLong(model.getChild(
						"MODELID").getValue());
					Message.print("DataSetMerge", "Adding merged model " + modelID);

					DataKey[] components = model.getChildren("SOURCEMODEL");
					Message.print("DataSetMerge", "Adding " + components.length + " sources");
					// sources and sourceModelIDs grow in step, so index l in both refers to the
					// same dataset and its model id.
					ArrayList<I_DataSet> sources = new ArrayList<I_DataSet>();
					ArrayList<Long> sourceModelIDs = new ArrayList<Long>();
					for (int k = 0; k < components.length; k ++) {
						DataKey source = components[k];

						String sourcePath = source.getChild(
							"SOURCEDATASET").getValue();
						long sourceModelD = Long.parseLong(source.getChild(
							"SOURCEMODELID").getValue());

						Message.print("DataSetMerge", "Adding source '" + sourcePath + "'");

						// A path containing * is expanded with Files.listFiles, and every match is
						// opened and given the same SOURCEMODELID, so a pattern matching five
						// files adds five sources under one id.
						if (sourcePath.indexOf("*") >= 0) {
							String[] pathNames = Files.listFiles(sourcePath, true);
							Message.print("DataSetMerge", "Found " + pathNames.length + " sources");
							
							for (String pathName : pathNames)
							{
								Message.print("DataSetMerge", "Adding source dataset '" +
									pathName + "', model " + sourceModelD);

								sources.add(client.openDataSet(pathName));
								sourceModelIDs.add(new Long(sourceModelD));
							}
						}
						else {
							Message.print("DataSetMerge", "Adding source dataset '" +
								sourcePath + "', model " + sourceModelD);

							sources.add(client.openDataSet(sourcePath));
							sourceModelIDs.add(new Long(sourceModelD));
						}
					}
					DataSet[] sourceDataSets = sources.toArray(new DataSet[0]);
					long[] sourceD = new long[sourceModelIDs.size()];
					for (int l = 0; l < sourceD.length; l ++)
						sourceD[l] = sourceModelIDs.get(l);
					
					models.add(new MergedModel(modelID, sourceDataSets, sourceD));
				}
			}

			// Only an empty MERGEDMODEL list triggers this; a model whose SOURCEMODEL entries
			// yield no datasets is still added.
			if (models.size() == 0)
			{
				Message.print("DataSetMerge", "Found no source files");
				Start.exit(2);
			}
			
			MergedDataSet mergedDataSet;
			{
				DataSetDescription description = new DataSetDescription(target);
				
				MergedModel[] modelList = models.toArray(new MergedModel[0]);
				// The description is built from the target name alone, and the last constructor
				// argument is null.
				mergedDataSet = new MergedDataSet(description,
					DataSetPermissions.NO_EDITING, modelList, null);
			}
			
			Message.print("DataSetMerge", "Saving target dataset '" + target + "'");
			{
				StatusList statuses = new StatusList();
				// The sources opened above are not closed one by one; only client.close follows.
				I_DataSet targetDataSet = client.openDataSet(target);
				targetDataSet.setContent(mergedDataSet, false, statuses);
			}
			Message.print("DataSetMerge", "Saved target dataset");

			client.close();

			Message.print("DataSetMerge", "Done");
			Start.exit(0);
		}
		catch (Exception exc)
		{
			Message.printError("DataSetMerge", exc, "Error while sorting dataset");
			Start.exit(1);
		}
	}

	/**
	 * Private constructor.
	 * 
	 */
	private DataSetMerge()
	{
	}
}
