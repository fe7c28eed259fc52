/*
 * Builds a new dataset from a source one, keeping, dropping or shifting each object according to a
 * trajectory adjustment found from its time attribute. Objects go into fresh models with the
 * source definitions rather than being edited in place. Objects with no adjustment are added as
 * they are, objects in "Adjust" mode are added as shifted copies, and objects in "Remove" mode are
 * left out. Any other mode aborts with an exception. The models are written to the output dataset
 * and any .olg and .ord companion files are copied alongside.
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

public final class ConsolidatedDataSet {
  private ConsolidatedDataSet() {
  }

  public static void consolidate(TAdjustments trajectoryAdjustments, final String sourceDatasetName, final String outputDatasetName, final boolean usePhotoTimestamp,
      final ProgressMonitor progressMonitor) throws Exception {
    I_OrbitClient orbitClient;
    DataSet sourceDataSet;
    Model[] origModels, models;

    orbitClient = OrbitClientFactory.create();
    orbitClient.open();
    origModels = ModelMerger.createModels(sourceDataSet = orbitClient.openDataSet(sourceDatasetName));
    // A slot stays null when its source model has no time attribute, and that null is passed to
    // setModels as it is.
    models = new Model[origModels.length];
    MetricFrame crs_trajec_adjust = null;
    OPoint3D trajec_adjust = OPoint3D.create();
    if (progressMonitor != null) {
      progressMonitor.setMessage(Settings.getLanguage("ext.panorama.consolidated.dataset.progress.monitor.message", "Processing"));
    }

    // The loop and the model array share the index i, so each output model lines up with its
    // source model.
    for (int i = 0; i < origModels.length; i++) {
      Model in = origModels[i];
      String attrGPSTime = ConsolidationUtils.getNameAttributeGPSTime(in, usePhotoTimestamp);
      if (attrGPSTime == null) {
        Message.printError("ConsolidatedDataSet", "No attribute 'GPS-TIME' found!");
        continue;
      }
      Model out = Model.create(in.getDefinition());
      models[i] = out;

      for (SpatialInformationObject o : in.getObjects()) {
        double gpsTime = Numbers.getDouble("" + o.getNamedAttributeValue(sourceDataSet, in.getDefinition(), "Attributes", attrGPSTime), 0.0);
        // Objects whose time does not parse or is not positive are never added, so they are
        // missing from the output.
        if (gpsTime > 0) {
          // Process trajectory adjustment only when gps time is valid

          TAdjustment ta;
          // With no adjustments at all, every object with a valid time is copied unchanged.
          if (trajectoryAdjustments == null) {
            out.addObject(o, true);
            continue;
          }
          else if ((ta = trajectoryAdjustments.getAdjustment(gpsTime, trajec_adjust)) == null) {
            out.addObject(o, true);
            continue;
          }
          // Modes are compared ignoring case; "Remove" is tested before "Adjust".
          if (ta.getMode().equalsIgnoreCase("Remove")) {
            continue;
          }
          if (ta.getMode().equalsIgnoreCase("Adjust")) {
            // The deep copy keeps the source model's object unchanged while the copy's coordinates
            // are shifted axis by axis in metric units.
            SpatialInformationObject o1 = o.copy(true);
            for (final Coordinate c : o1.getSpatialObject().listCoordinates()) {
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
            out.addObject(o1, true);
            continue;
          }
          // Reached only for a mode that is neither "Remove" nor "Adjust", which stops the whole
          // run.
          throw new RuntimeException("ConsolidatedDataSet : Invalid trajectory adjustment mode '" + ta.getMode() + "'");
        }
      }
    }

    if (progressMonitor != null) {
      progressMonitor.setMessage(Settings.getLanguage("ext.panorama.consolidated.dataset.progress.monitor.message1", "Processed"));
    }
    // Nothing is written until all models have been processed, so an exception above leaves the
    // output dataset untouched.
    final I_DataSet targetDataset = orbitClient.openDataSet(outputDatasetName);
    targetDataset.setModels(models, true);
    orbitClient.close();

    File f1, f2;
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
