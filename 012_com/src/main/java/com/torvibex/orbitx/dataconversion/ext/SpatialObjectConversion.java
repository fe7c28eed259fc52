/*
 * Supplies the geometry for converted objects. When OnlyLines is set and the source geometry is a
 * SpatialPath, it turns the path into a line path using maximumDistance and wraps it as a
 * SpatialArea or SpatialLine, depending on the source model's spatial geometry. In every other
 * case, the source object's own spatial object is returned unchanged. Settings come from a
 * constructor or from open, and addProperties writes them back under the same keys.
 */
package com.torvibex.orbitx.dataconversion.ext;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.dataconversion.ConversionException;
import com.torvibex.orbitx.dataconversion.I_ModelCreator;
import com.torvibex.orbitx.dataconversion.I_SpatialObjectCreator;
import com.torvibex.tool.datakey.DataKey;

public class SpatialObjectConversion implements I_SpatialObjectCreator
   {
   private boolean toPath;
   private boolean onlyLines;
   private double maximumDistance;

   public SpatialObjectConversion()
      {
      }

   public SpatialObjectConversion(boolean toPath, boolean onlyLines) throws ConversionException
      {
      // Delegates with a maximum distance of 0.
      this(toPath, onlyLines, 0);
      }

   public SpatialObjectConversion(boolean toPath, boolean onlyLines, double maximumDistance) throws ConversionException
      {
      this.toPath = toPath;
      this.onlyLines = onlyLines;
      this.maximumDistance = maximumDistance;
      }

   @Override
   public void open(DataKey chainer) throws ConversionException
      {
      // Only a case-insensitive "true" sets a flag; a missing or other value gives false.
      toPath = chainer.getChildValue("ToPath", "false").equalsIgnoreCase("true");
      onlyLines = chainer.getChildValue("OnlyLines", "false").equalsIgnoreCase("true");
      // A missing MaximumDistance child gives 0.0.
      maximumDistance = chainer.getChildDoubleValue("MaximumDistance", 0.0);
      }

   @Override
   public void close()
      {
      }

   @Override
   public void addProperties(DataKey key)
      {
      key.addChild(new DataKey("Class", SpatialObjectConversion.class.getName()));
      key.addChild(new DataKey("ToPath", "" + this.toPath));
      key.addChild(new DataKey("OnlyLines", "" + this.onlyLines));
      key.addChild(new DataKey("MaximumDistance", "" + this.maximumDistance));
      }

   @Override
   public SpatialObject createSpatialObject(I_ModelCreator creator, String dataSetName, Model sourceModel, SpatialInformationObject sourceObject) throws ConversionException
      {
      SpatialObject spatialObject = sourceObject.getSpatialObject();

      // Convert spath to line path
      if (spatialObject instanceof SpatialPath)
         {
         if (this.onlyLines == true)
            {
            SPath path = ((SpatialPath)spatialObject).getPath();
            // maximumDistance is passed to toLinePath unchanged.
            path = path.toLinePath(maximumDistance);
            // Spatial geometry 2 denotes an area model
            if (sourceModel.getDefinition().getSpatialGeometry() == 2)
               {
                spatialObject = new SpatialArea(path);
               }
             else
                spatialObject = new SpatialLine(path);
            }
         }
      return spatialObject;
      }
   }
