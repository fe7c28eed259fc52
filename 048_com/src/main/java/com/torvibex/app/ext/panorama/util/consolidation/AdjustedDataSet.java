/*
 * Shifts the geometry of objects in a dataset by a trajectory adjustment looked up from each
 * object's time attribute, and writes the result to a second dataset. Models are built from the
 * source, their coordinates edited in place, then stored in the output through the same client. If
 * the source's companion .olg and .ord files exist, they are copied next to the output. A model
 * without a time attribute is logged and written unchanged. An object whose time is not positive,
 * or that has no adjustment, is also kept as is.
 */
package com.torvibex.app.ext.panorama.util.consolidation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.dataset.DataSet;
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

public final class AdjustedDataSet {
  private AdjustedDataSet() {
  }

  public static void adjust(TAdjustments trajectoryAdjustments, final String sourceDatasetName, final String outputDatasetName, final boolean usePhotoTimestamp,
      final ProgressMonitor progressMonitor) throws Exception {
    I_OrbitClient orbitClient;
    DataSet sourceDataSet;
    Model[] models;

    orbitClient = OrbitClientFactory.create();
    orbitClient.open();
    models = ModelMerger.createModels(sourceDataSet = orbitClient.openDataSet(sourceDatasetName));
    // Built from the first coordinate that gets adjusted and then reused for every later
    // coordinate in every model.
    MetricFrame crs_trajec_adjust = null;
    // One buffer reused for every lookup; it is passed to getAdjustment and its X, Y and Z are
    // added afterwards, so the offsets come from here rather than from the returned object.
    OPoint3D trajec_adjust = OPoint3D.create();
    if (progressMonitor != null) {
      progressMonitor.setMessage(Settings.getLanguage("ext.panorama.adjusted.dataset.progress.monitor.message", "Processing"));
    }

    for (Model in : models) {
      String attrGPSTime = ConsolidationUtils.getNameAttributeGPSTime(in, usePhotoTimestamp);
      if (attrGPSTime == null) {
        Message.printError("AdjustedDataSet", "No attribute 'GPS-TIME' found!");
        continue;
      }

      for (SpatialInformationObject o : in.getObjects()) {
        // The attribute value is turned into text and parsed; a value that does not parse falls
        // back to 0.0, which the check below skips.
        double gpsTime = Numbers.getDouble("" + o.getNamedAttributeValue(sourceDataSet, in.getDefinition(), "Attributes", attrGPSTime), 0.0);
        if (gpsTime > 0) {
          TAdjustment ta = trajectoryAdjustments.getAdjustment(gpsTime, trajec_adjust);
          if (ta == null) {
            continue;
          }

          // Each axis is shifted in metric units: converted to metric, offset added, converted
          // back, e.g. metric x 100.0 with offset 0.5 becomes 100.5 before conversion back to the
          // dataset's CRS.
          for (final Coordinate c : o.getSpatialObject().listCoordinates()) {
            if (crs_trajec_adjust == null) {
              crs_trajec_adjust = new MetricFrame(sourceDataSet.getDataSetDescription().getCRS(), c);
            }
            // X
            double x = crs_trajec_adjust.toMetricX(c.getX());
            x += trajec_adjust.getX();
            c.setX(crs_trajec_adjust.fromMetricX(x));
            // Y
            double y = crs_trajec_adjust.toMetricY(c.getY());
            y += trajec_adjust.getY();
            c.setY(crs_trajec_adjust.fromMetricY(y));
            // Z
            double z = crs_trajec_adjust.toMetricZ(c.getZ());
            z += trajec_adjust.getZ();
            c.setZ(crs_trajec_adjust.fromMetricZ(z));
          }

        }
      }
    }

    if (progressMonitor != null) {
      progressMonitor.setMessage(Settings.getLanguage("ext.panorama.adjusted.dataset.progress.monitor.message1", "Processed"));
    }
    // The output is written only after every model has been processed, and the client is closed
    // afterwards.
    final I_DataSet targetDataset = orbitClient.openDataSet(outputDatasetName);
    targetDataset.setModels(models, true);
    orbitClient.close();

    File f1, f2;
    // The companion file names are derived from both dataset names by swapping the extension.
    if ((f1 = new File(Files.replaceExtension(sourceDatasetName, "olg"))).exists()) {
      f2 = new File(Files.replaceExtension(outputDatasetName, "olg"));
      Files.copyFile(f1, f2, null);
    }
    if ((f1 = new File(Files.replaceExtension(sourceDatasetName, "ord"))).exists()) {
      f2 = new File(Files.replaceExtension(outputDatasetName, "ord"));
      Files.copyFile(f1, f2, null);
    }
  }
}
