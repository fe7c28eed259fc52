package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;

/**
 * Representation of a spatial object that contains information about the
 * volume of an area.
 */
public class VolumeObject {

   /** Identifier of the object. */
   private int objectId;

   /** Geometry of the object. */
   private SpatialArea area;

   /** The CRS used in the geometry. */
   private String crs;

   /** The volume of cut. */
   private double volumeCut;

   /** The volume of fill. */
   private double volumeFill;

 /**
   * Initializes this object.
   *
   * @param area Area geometry
   * @param crs The CRS in which the geometry is defined
   * @param volume_Cut The volume of cut
   * @param volume_Fill The volume of fill
   */
  public VolumeObject(SpatialArea area, String crs, double volume_Cut, double volume_Fill) {
    // objectId stays 0 until setID is called.
    this.area = area;
    this.crs = crs;
    this.volumeCut = volume_Cut;
    this.volumeFill = volume_Fill;
  }

  /**
   * Set the identifier of the object.
   *
   * @param id The identifier of the object.
   */
  protected void setID(int id) {
    // This becomes the identifier of the SpatialInformationObject that getSpatialInformationObject
    // creates.
    this.objectId = id;
  }

  /**
   * Get the spatial information object represented by the model object,
   * with its geometry transformed into the given CRS.
   *
   * @param def The model definition
   * @param CRS The target CRS
   *
   * @return A spatial information object.
   */
  protected SpatialInformationObject getSpatialInformationObject(ModelDefinition def, String CRS) {
    // The value order must match the attribute definitions: Volume Cut first, then Volume Fill.
    Object[] Attributes = {volumeCut, volumeFill};
    // The values are bound to attribute set 0 of the given model definition.
    AttributeSet attributeSet = AttributeSet.create(def.getAttributeSet(0), 0L, Attributes, true);
    // The geometry is converted from the stored CRS to the requested one on every call.
    SpatialArea sa = (SpatialArea) area.transformCRS(crs, CRS);
    return SpatialInformationObject.create(objectId,  sa, attributeSet);
  }

  /**
   * Get the model definition of the object.
   *
   * @return A model definition.
   */
  protected static ModelDefinition getModelDefinition() {
    // Create attribute set definition
    AttributeSetDefinition set = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

    //Add volume attribute
    AttributeDefinition ad = new AttributeDefinition("Volume Cut", null, 7, null);
    // The add order fixes the attribute positions that getSpatialInformationObject fills.
    set.add(ad);
    ad = new AttributeDefinition("Volume Fill", null, 7, null);
    set.add(ad);

    //Create model definition and attach the attribute set definition to the model definition
    return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{set});
  }
}
