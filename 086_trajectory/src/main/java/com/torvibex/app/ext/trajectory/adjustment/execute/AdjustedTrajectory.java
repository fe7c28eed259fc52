/*
 * Opens the trajectory dataset through a new orbit client and builds its models. For each model
 * that has a GPS time attribute and all three trajectory adjustment attributes, it visits every
 * object. An object with a positive time and an adjustment in adjust mode gets the offset added to
 * its three attributes. The offset is the shared point passed to getAdjustment and read right
 * after the call. The changed models are then written back in one call and the client is closed.
 */
package com.torvibex.app.ext.trajectory.adjustment.execute;

import com.torvibex.app.ext.panorama.util.consolidation.ConsolidationUtils;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

/**
 * Marks a trajectory dataset as adjusted: the metric offset of the trajectory adjustment at
 * each point's time is added to the point's trajectory adjustment attributes (orbit_ta_dx/dy/dz
 * or OrbitTrajectoryAdjustmentDX/DY/DZ), which the trajectory readers load. The positions
 * themselves are moved by the consolidation (ConsolidatedDataSet) before.
 */
public final class AdjustedTrajectory {

	private AdjustedTrajectory() {
	}

	/**
	 * Adds the adjustments to the trajectory adjustment attributes of a trajectory dataset, in place.
	 *
	 * @param adjustments the calculated trajectory adjustments
	 * @param trajectoryFile the trajectory dataset (ovf)
	 * @param monitor the progress monitor or null
	 * @throws Exception if the dataset can't be read or written
	 */
	public static void adjust(TAdjustments adjustments, String trajectoryFile, ProgressMonitor monitor) throws Exception {
		I_OrbitClient orbitClient = OrbitClientFactory.create();
		orbitClient.open();
		I_DataSet dataSet = orbitClient.openDataSet(trajectoryFile);
		Model[] models = ModelMerger.createModels(dataSet);
		// One point is reused for every object, so each reading of it is valid only until the next
		// getAdjustment call.
		OPoint3D offset = OPoint3D.create();
		if (monitor != null) {
			monitor.setMessage(Settings.getLanguage("ext.trajectory.adjusted.trajectory.progress.monitor.message", "Processing"));
		}

		for (Model model : models) {
			String attrGPSTime = ConsolidationUtils.getNameAttributeGPSTime(model, false);
			String[] attrTA = {ConsolidationUtils.getNameAttributeTADX(model), ConsolidationUtils.getNameAttributeTADY(model),
					ConsolidationUtils.getNameAttributeTADZ(model)};
			// A model missing any of the four names is reported with the file name and skipped,
			// while the other models of the same dataset are still processed.
			if (attrGPSTime == null || attrTA[0] == null || attrTA[1] == null || attrTA[2] == null) {
				Message.print("AdjustedTrajectory", "No GPS time or trajectory adjustment attributes in '" + trajectoryFile + "'");
				continue;
			}
			AttributeSetDefinition definition = model.getDefinition().findAttributeSet("Attributes");

			for (SpatialInformationObject o : model.getObjects()) {
				// Concatenating with "" turns a null attribute value into the text "null" before
				// parsing, and the 0.0 default is then excluded by the positive-time check below.
				double gpsTime = Numbers.getDouble("" + o.getNamedAttributeValue(dataSet, model.getDefinition(), "Attributes", attrGPSTime), 0.0);
				TAdjustment ta;
				// The assignment inside the condition runs only for a positive time, and objects
				// whose adjustment is absent or not in adjust mode keep their attributes
				// unchanged.
				if (gpsTime <= 0 || (ta = adjustments.getAdjustment(gpsTime, offset)) == null || !ta.getMode().equalsIgnoreCase(TAdjustment.MODE_ADJUST)) {
					continue;
				}
				AttributeSet set = o.filterAttributeSetId(definition.getId())[0];
				double[] delta = {offset.getX(), offset.getY(), offset.getZ()};
				for (int i = 0; i < 3; i++) {
					int index = definition.indexOf(attrTA[i]);
					// The offset is added to the stored value rather than replacing it, so a
					// stored dx of 0.10 and an offset x of 0.05 give 0.15, and running this twice
					// on one file adds the offset twice.
					set.setObject(definition, index, Numbers.getDouble("" + set.getRawObject(index), 0.0) + delta[i]);
				}
			}
		}

		if (monitor != null) {
			monitor.setMessage(Settings.getLanguage("ext.trajectory.adjusted.trajectory.progress.monitor.message1", "Processed"));
		}
		// Until this call the changes exist only in the in-memory models.
		dataSet.setModels(models, true);
		orbitClient.close();
	}
}
