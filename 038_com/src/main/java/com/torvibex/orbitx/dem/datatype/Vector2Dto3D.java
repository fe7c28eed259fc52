/*
 * Turns 2D vector data into 3D by taking each coordinate's height from a DEM. main reads the
 * source data set, the DEM and the target path from the command line and loads every model. It
 * then hands the models to drape, which switches each model and spatial object to the 3D
 * coordinate model. drape sets every coordinate's z either to the DEM height or to a fallback
 * value, and the changed models are then written to the target data set.
 */
package com.torvibex.orbitx.dem.datatype;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;

/**
 * Helper functions to use 2D data sets on DEMs
 *
 */
public final class Vector2Dto3D
{
   private Vector2Dto3D()
   {}

   /**
    * Drape a 2D models on a DEM model
    *
    * @param crs        crs of the model coordinates
    * @param models     models to drape
    * @param dem        DEM to drape with
    * @param defaultZ   default z on points where the DEM has no height
    */
   public static void drape(String crs, Model[] models, DEM dem, double defaultZ) throws Exception
   {
      // One mutable holder is reused for every lookup. Its value is read only when getHeightValue
      // returns true.
      MDouble h = new MDouble(0.0);
      long count = 0, found = 0;

      for(Model model : models)
      {
         // The coordinate model is switched on the definition and on each spatial object before
         // any z values are set on its coordinates.
         model.getDefinition().setCoordinateModel(CoordinateModel.CM_3D);
         for (SpatialInformationObject si : model.getObjectList().getObjects())
         {
            SpatialObject p = si.getSpatialObject();
            p.changeCoordinateModel(CoordinateModel.CM_3D);

            for(Coordinate c : p.listCoordinates())
            {
               count += 1;
               boolean found_at = dem.getHeightValue(new CRSCoordinate(crs, c), h, true);
               if (found_at)
               {
                  c.setZ(h.get());
                  found += 1;
               }
               else
               {
                  // Coordinates for which the DEM reports no height get defaultZ, so every
                  // coordinate ends up with a z value. For example, 10 coordinates with 7 hits
                  // prints "Found height for 7 of 10 points".
                  c.setZ(defaultZ);
               }
            }
         }
      }
      Message.print("Vector2Dto3D", "Found height for " + found + " of " + count + " points");
   }

   /**
    * Drape a 2D data set from/to with a DEM
    *
    * @param args  arguments (source, target, dem)
    * @throws Exception for read and write exceptions
    */
   public static void main(String[] args) throws Exception
   {
      Message.print("Vector2Dto3D", "Starting vector2Dto3D");

      Arguments arguments = new Arguments(args);
      Start.init(arguments);

      LicenseManager.assertInhouse();

      File fsource = new File(arguments.getValue("source", ""));
      // A missing source or DEM file is reported and handed to Start.exit(2) before any data set
      // is opened.
      if (!fsource.exists())
      {
         Message.print("Vector2Dto3D", "Source '" + fsource + "' not found");
         Start.exit(2);
      }

      File ftarget = new File(arguments.getValue("target", ""));
      File fdem = new File(arguments.getValue("dem", ""));
      if (!fdem.exists())
      {
         Message.print("Vector2Dto3D", "DEM '" + fdem + "' not found");
         Start.exit(2);
      }
      // The true flag makes DEMUtil read the DEM through DEMReader rather than as a buffered DEM.
      DEM dem = DEMUtil.readFile(fdem.getPath(), null, true);

      I_OrbitClient client = OrbitClientFactory.create();
      client.open();

      Message.print("Vector2Dto3D", "Reading source dataset '" + fsource.getPath() + "'");
      I_DataSet source = client.openDataSet(fsource.getPath());
      String crs = source.getDataSetDescription().getCRS();
      ModelDefinition[] definitions = source.getModelDefinitions();
      Model[] models = new Model[definitions.length];
      for(int i = 0; i < definitions.length; i++)
      {
         models[i] = source.getModel(definitions[i].getId());
      }
      // All models are fetched before the source is closed, because drape edits them afterwards
      // and they are then saved to the target.
      source.close();

      Message.print("Vector2Dto3D", "Draping 2D models on DEM with ground height " + dem.getGroundHeight());
      // The DEM's ground height is the fallback z for every coordinate the DEM has no height for.
      drape(crs, models, dem, dem.getGroundHeight());

      Message.print("Vector2Dto3D", "Saving target dataset '" + ftarget.getPath() + "'");
      I_DataSet target = client.openDataSet(ftarget.getPath());
      target.setModels(models, true);
      target.close();
      client.close();

      Message.print("Vector2Dto3D", "Done");
   }
}
