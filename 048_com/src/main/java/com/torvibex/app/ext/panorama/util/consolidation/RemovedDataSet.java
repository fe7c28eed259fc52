/*
 * Builds a target dataset from an input dataset, keeping only objects whose GPS time is positive
 * and has a matching trajectory adjustment. Each model from ModelMerger is filtered on its own:
 * the GPS time attribute name is resolved through ConsolidationUtils using the old flag, and a
 * model without that attribute is skipped with an error message. The filtered models are written
 * into the target dataset. The input's olg and ord side files are then copied beside it.
 */
package com.torvibex.app.ext.panorama.util.consolidation;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;

/**
 * Holds only static code; the private constructor prevents instances.
 */
public final class RemovedDataSet {

  /**
   * Private constructor.
   */
  private RemovedDataSet() {
  }

  /**
   * Create a dataset with the objects of the input dataset whose GPS time has a
   * matching adjustment.
   *
   * @param originalDataSetName The name of the given input dataset
   * @param targetDataSetName   The name of the new created output dataset
   * @param adjustments         The GPS adjustments
   */
  public static void remove(TAdjustments adjustments, String originalDataSetName, String targetDataSetName, boolean old,
                            ProgressMonitor monitor) throws Exception {
    // Open the dataset
    I_OrbitClient orbitClient = OrbitClientFactory.create();
    orbitClient.open();
    I_DataSet originalDataSet = orbitClient.openDataSet(originalDataSetName);

    Model[] outputModels = ModelMerger.createModels(originalDataSet);

    if (monitor != null) {
      monitor.setMessage(Settings.getLanguage("ext.panorama.removed.dataset.progress.monitor.message", "Processing"));
    }
    Model[] outputModels1 = new Model[outputModels.length];
    for (int index = 0; index < outputModels.length; ++index) {
      Model in = outputModels[index];
      // The old flag decides which attribute name is looked up for the GPS time.
      String gpsTimeAttributeName = ConsolidationUtils.getNameAttributeGPSTime(in, old);
      if (gpsTimeAttributeName == null) {
        Message.printError("RemovedDataSet", "No attribute 'GPS-TIME' found!");
        continue;
      }

      Model out = Model.create(in.getDefinition());
      for (SpatialInformationObject sio : in.getObjects()) {
        // The value is concatenated into text so any attribute type can be parsed, with 0.0 as the
        // default, and such objects then drop out at the time > 0 test.
        double time = Numbers.getDouble("" + sio.getNamedAttributeValue(originalDataSet, in.getDefinition(), "Attributes", gpsTimeAttributeName), 0.0);
        if (time > 0) {
          // Only whether an adjustment exists matters here, so a freshly created point is passed
          // as the position.
          TAdjustment nearestAdj = adjustments.getAdjustment(time, OPoint3D.create());
          if (nearestAdj != null) {
            out.addObject(sio, true);
          }
        }
      }
      outputModels1[index] = out;
    }
    if (monitor != null) {
      monitor.setMessage(Settings.getLanguage("ext.panorama.removed.dataset.progress.monitor.message1", "Processed"));
    }

    I_DataSet removedDataSet = orbitClient.openDataSet(targetDataSetName);

    // Set models into dataset and close the client
    removedDataSet.setModels(outputModels1, true);
    orbitClient.close();

    // Copy the olg and ord files
    File olg = new File(Files.replaceExtension(originalDataSetName, "olg"));
    if (olg.exists()) {
      Files.copyFile(olg, new File(Files.replaceExtension(targetDataSetName, "olg")), null);
    }
    File ord = new File(Files.replaceExtension(originalDataSetName, "ord"));
    if (ord.exists()) {
      Files.copyFile(ord, new File(Files.replaceExtension(targetDataSetName, "ord")), null);
    }
  }
}
