package com.torvibex.plugin.wms.orbit;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.plugin.wms.model.WMSLayer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.images.WrapperBufferedImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** This is the Orbit core DataSet associated with a WMS Layer. */
public final class WMSDataSet extends AbstractDataSet implements ServerDataSet {
  private WMSDataSetGroup               group;
  private WMSLayer                      layer;
  private DataSetDescription            description;
  private ModelDefinition               modelDefinition;
  private boolean                       closed;
  private String                        externalName;
  /**
   * Empty until the first setImage; after that it holds exactly one image object.
   */
  private List<SpatialInformationObject> objects;

  /** Creates a new WMSDataset. */
  WMSDataSet(WMSDataSetGroup group, WMSLayer layer,
             DataSetDescription description) {
    this.group          = group;
    this.layer          = layer;
    this.description    = description;
    // This is the only model definition. Model id arguments in the methods below are ignored,
    // except in getModelDefinition.
    this.modelDefinition = new ModelDefinition(
        1, "Model", CoordinateModel.CM_2D, 3, 2);
    objects = new ArrayList<SpatialInformationObject>();
  }
  
  /** Sets the content of this DataSet. */
  public final void setImage(BufferedImage image, double[] extent) {
    // Create the SpatialImage
    double width = image.getWidth(), height = image.getHeight();
    // The extent is read as two opposite corners in either order; min/max normalises them. It
    // needs at least four values.
    double xMin = Math.min(extent[0], extent[2]), yMin = Math.min(extent[1], extent[3]);
    double xMax = Math.max(extent[0], extent[2]), yMax = Math.max(extent[1], extent[3]);
    // Pixel-to-world transform with row 0 at the top edge, hence the negative sy and ty = yMax.
    // Example: extent 0,0,100,50 and a 200x100 image give sx 0.5, sy -0.5, tx 0, ty 50, so pixel
    // (200,100) maps to (100,0). A zero image width or height makes the scale infinite.
    double sx =  (xMax - xMin)/width,
           sy = -(yMax - yMin)/height,
           tx = xMin,
           ty = yMin + (yMax - yMin);
    WrapperBufferedImage wbi = new WrapperBufferedImage(image);
    AffineTransform at = new AffineTransform(sx, 0, 0, sy, tx, ty);
    SpatialImage si = new SpatialImage(modelDefinition.getCoordinateModel(), wbi, at);
    // Add the object
    objects.clear();
    // Object id 0, with no attribute sets.
    objects.add(new SpatialInformationObject(0, si, new AttributeSet[0]));
  }

  
  // Getters
  //
  
  final WMSLayer getLayer() {
    return layer;
  }

  final DataSetDescription getDescription() {
    return description;
  }
  
  
  // DataSet interface
  //
  
  /** Returns this DataSet's name. */
  @Override
  public final String getDataSetName() {
    return description.getDataSetName();
  }

  /** Returns this DataSet's descrition. */
  @Override
  public final DataSetDescription getDataSetDescription()
         throws Exception {
    return description;
  }

  /** Sets this DataSet's descrition. */
  @Override
  public final void setDataSetDescription(DataSetDescription description)
         throws Exception {
    this.description = description;
  }
  
  /** Returns this DataSet's permissions. */
  public final DataSetPermissions getDataSetPermissions()
         throws Exception {
    // Every dataset shares the group's default permissions.
    return WMSDataSetGroup.getDefaultPermissions();
  }

  /** Returns this DataSet's ModelDefinitions. */
  public final ModelDefinition[] getModelDefinitions()
         throws Exception {
    return new ModelDefinition[] { modelDefinition };
  }
  
  /** Finds and returns the ModelDefinition with the given id, or null if not found. */
  public final ModelDefinition getModelDefinition(long modelDefinitionId)
         throws Exception {
    // Only the single definition created in the constructor can match.
    if (Numbers.equalsLong(modelDefinitionId, modelDefinition.getId())) {
      return modelDefinition;
    }
    return null;
  }

  /** Returns the number of objects contained in this DataSet. */
  public final long getObjectCount()
         throws Exception {
    // Returns 0 before the first setImage and 1 after it.
    return objects.size();
  }

  /** Returns the number of objects contained in the given Model. */
  public final long getModelObjectCount(long modelId)
         throws Exception {
    // modelId is ignored because there is only one model.
    return objects.size();
  }

  /** Returns this DataSet's bounds. */
  @Override
  public final SpatialBounds getBounds()
         throws Exception {
    // The bounds come from the layer for the description's current CRS, not from the last image
    // extent. When the layer has none for that CRS, null is returned and the case is only logged.
    SpatialBounds bounds = null;
    String crs = description.getCRS();
    bounds = layer.getBoundsForCRS(crs);
    if (bounds == null) {
      Message.print("WMSDataSet", "WMS layer '" + layer.getName() + "' has " +
                    "no bounds in CRS '" + description.getCRS() + "'");
    }
    return bounds;
  }

  /** Returns the bounds of the given Model. */
  public final SpatialBounds getModelBounds(long modelId)
         throws Exception {
    return getBounds();
  }

  /** Returns a Model containing all objects of this DataSet. */
  public final ModelIterator getModel(
      long modelId, ViewDefinition viewDefinition,
      boolean needSpatials, boolean needAttributes,
      AttributeNameList attributeList)
    throws Exception {
    // The view arguments are unused. A new Model is built on every call from the current objects.
    Model model = Model.create(modelDefinition);
    for (SpatialInformationObject object : objects) {
      model.addObject(object, true);
    }
    return new SingleModelIterator(model);
  }

  /** Returns a Model containing all objects of this DataSet; the restrictions are not applied. */
  public final ModelIterator getModel(
      long modelId, ObjectIdRestriction objectIdRestriction,
      SpatialRestriction spatialRestriction,
      AttributeRestriction attributeRestriction,
      boolean needSpatials, boolean needAttributes,
      AttributeNameList attributeList)
    throws Exception {
    Model model = Model.create(modelDefinition);
    for (SpatialInformationObject object : objects) {
      model.addObject(object, true);
    }
    return new SingleModelIterator(model);
  }

  
  /** Returns all objects of this DataSet. */
  public final SpatialInformationObject[] getObjects(long modelId,
      long[] objectIds, ViewDefinition viewDefinition)
    throws Exception {
    // Ids and view are ignored. toArray returns a new array, empty before the first setImage.
    return objects.toArray(new SpatialInformationObject[0]);
  }

  /** Returns all objects of this DataSet. */
  public final SpatialInformationObject[] getObjects(long modelId,
      AttributeRestriction attributeRestriction, ViewDefinition viewDefinition)
    throws Exception {
    return objects.toArray(new SpatialInformationObject[0]);
  }

  /** Returns all objects of this DataSet. */
  public final SpatialInformationObject[] getObjects(
      long modelId, ObjectIdRestriction objectIdRestriction, 
      SpatialRestriction spatialRestriction, AttributeRestriction attributeRestriction)
    throws Exception {
    return objects.toArray(new SpatialInformationObject[0]);
  }

  /** Returns true if this DataSet can apply changes to its contents. */
  public final boolean canApplyChanges()
         throws Exception {
    // Kept consistent with applyChanges, which always throws.
    return false;
  }
  
  /** Always throws: changes cannot be applied to a WMS dataset. */
  public final DataSetChangeList applyChanges(
      DataSetChangeList changes, boolean robust, StatusList statuses)
    throws Exception {
    throw new RuntimeException("WMSDataSet : Cannot apply changes to " +
                               "the content of a WMS dataset");
  }

  /** Returns true if this DataSet's content can be copied to. */
  public final boolean canSetContent()
         throws Exception {
    return false;
  }
  
  /** Always throws: the content of a WMS dataset cannot be set. */
  public final void setContent(DataSet dataSet,
      boolean robust, StatusList statuses)
    throws Exception {
    throw new RuntimeException("WMSDataSet : Cannot set the content " +
                               "of a WMS dataset");
  }

  /** Returns this DataSet's Legend. */
  public final Legend getLegend()
         throws Exception {
    return null;
  }

  /** Sets this DataSet's Legend. An exception will be thrown if a non null legend is given. */
  public final void setLegend(Legend legend)
         throws Exception {
    // Null is accepted as a no-op, consistent with getLegend always returning null.
    if (legend != null) {
      throw new RuntimeException("WMSDataSet : Cannot set the legend " +
                                 "of a WMS dataset");
    }
  }

  
  // Resource interface
  //
  
  /** Returns the resource name, which is this dataSet's name. */
  public final String getResourceName()
         throws Exception {
    // Follows the description, so setDataSetDescription also changes this name.
    return getDataSetName();
  }
  
  /** Returns this dataSet's resource info. */
  public final Properties getResourceInfo()
         throws Exception {
    return null;
  }
  
  public final ResourceDescriptor getResourceDescriptor()
         throws Exception {
    return null;
  }

  
  // Getters / setters
  //
  
  /** Returns the AttributeTableManager for this dataset. */
  public final AttributeTableManager getAttributeTableManager()
         throws Exception {
    return LocalAttributeTableManager.getInstance();
  }
  
  /** Closes the dataSet. */
  @Override
  public final void close()
         throws Exception {
    // Only the flag is set; the image object stays in place and the getters keep working.
    closed = true;
  }

  /** Returns whether this dataSet is closed. */
  public final boolean isClosed() {
    return closed;
  }

  /** Returns the external name of this dataSet. */
  public final String getExternalName() {
    return externalName;
  }

  /** Sets the external name of this dataSet. */
  public final void setExternalName(String externalName) {
    this.externalName = externalName;
  }

  /** Gets the containing DataSetGroup, if any. */
  public final DataSetGroup getServerDataSetGroup()
         throws Exception {
    return group;
  }
    
}
