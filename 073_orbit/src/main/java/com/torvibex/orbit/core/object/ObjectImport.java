package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

/**
 * Object import tools.
 */
public final class ObjectImport {

  /**
   * Returns a spatial object of the target model's type in the target coordinate model. It returns
   * null when the source object is null or no conversion applies. cutLine allows conversion to
   * points; without it, a point target from a different source type gives null.
   */
  private static SpatialObject convertSpatialObject(ModelDefinition sourceModelDefinition, SpatialObject sourceSpatialObject, ModelDefinition targetModelDefinition, boolean cutLine) {

    if(sourceSpatialObject==null) {
      return null;
    }

    int i;

    // Source and target spatial object types........
    int sourceSpatialType = sourceModelDefinition.getSpatialObjectType();
    int targetSpatialType = targetModelDefinition.getSpatialObjectType();
    // ..............................................

    SpatialObject spatialObject = null;

    // No conversion if types are the same...........................
    if(sourceSpatialType==targetSpatialType) {
      // Equal types only copy the object; the coordinate model is still aligned below.
      spatialObject = sourceSpatialObject.copy();
    }
    // Target type POINT.............................................
    else if(targetSpatialType==1) {
      if(!cutLine) {
        return null;
      }
      // Every coordinate of the path becomes one coordinate of a single point object. A source
      // without a path gives null.
      SPath path = sourceSpatialObject.getPath();
      if(path==null) {
        return null;
      }
      path = path.copy(true);
      Coordinate[] coordinates = new Coordinate[path.getCoordinateCount()];
      for(i=0;i<coordinates.length;i++) {
        coordinates[i] = path.getCoordinate(i);
      }
      spatialObject = new SpatialPoint(path.getCoordinateModel(),coordinates);
    }
    // Target type LINE or AREA......................................
    else if(targetSpatialType==5||targetSpatialType==6) {
      SPath path = sourceSpatialObject.getPath();
      if(path==null) {
        return null;
      }
      path = path.copy(true);
      // With this geometry setting, every open part is closed before the area is built, so no open
      // part reaches the area.
      if(targetModelDefinition.getSpatialGeometry()==2) {
        // Force area........
        SPart part;
        for(i=0;i<path.getPartCount();i++) {
          part = path.getPart(i);
          if(!part.isClosed()) {
            part.close();
          }
        }
        // ..................
        spatialObject = new SpatialArea(path);
      } else {
        spatialObject = new SpatialLine(path);
      }
    }
    else
    // Invalid conversion.........................................
    if(targetSpatialType==3) {
      // This target type is never converted and yields null rather than an error.
      return null;
    }
    // Unknown spatial type.........................................
    else {
      // Any target type not handled above aborts the import with an exception.
      throw new RuntimeException("ObjectImport : Invalid spatial type "+targetSpatialType);
    }

    // Convert coordinate system, if necessary......................
    if(spatialObject!=null) {
      // The coordinate model is changed only when it differs from the target's.
      if(!spatialObject.getCoordinateModel().same(targetModelDefinition.getCoordinateModel())) {
        spatialObject.changeCoordinateModel(targetModelDefinition.getCoordinateModel());
      }
    }
    // ..............................................................

    return spatialObject;
  }
  
  private static void copyAttributes(
      DataSet sourceDataSet, ModelDefinition sourceModelDefinition, SpatialInformationObject sourceObject,
      ModelDefinition targetModelDefinition, SpatialInformationObject targetObject
      ) throws Exception
  {
    // Copy existing attributes.................................
    AttributeSet.copyAllAttributes(
        // Destination.................
        targetModelDefinition,targetObject,
        // Source......................
        sourceDataSet,sourceModelDefinition,sourceObject,
        // Clone flag..................
        false
    );
  }

  /**
   * Import a spatialInformationObject in a Model.
   * The import process does the necessary conversions between source model definition and target model definition.
   * No conversion to points is done: the spatial object is null when the target type is point and the source type differs.
   * @param sourceDataSet Source data set.
   * @param sourceModelDefinition Source model definition.
   * @param spatialInformationObject Source object.
   * @param targetModelDefinition Target model definition.
   * @return Spatial information object to add to the target model.
   * @throws Exception
   */
  public static SpatialInformationObject importObject(
      // Source........
      DataSet sourceDataSet,ModelDefinition sourceModelDefinition,SpatialInformationObject spatialInformationObject,
      // Target........
      ModelDefinition targetModelDefinition
    ) throws Exception
  {
    // cutLine is false here, so a point target from another source type gives a null spatial
    // object. The result is still built, with the source id and attributes.
    SpatialObject resultSpatialObject = convertSpatialObject(sourceModelDefinition,spatialInformationObject.getSpatialObject(),targetModelDefinition,false);
    SpatialInformationObject resultSpatialInformationObject = new SpatialInformationObject(spatialInformationObject.getObjectId(),resultSpatialObject,null);
    copyAttributes(
      // Source........
      sourceDataSet,sourceModelDefinition,spatialInformationObject,
      // Target........
      targetModelDefinition,resultSpatialInformationObject
    );
    return resultSpatialInformationObject;
  }  

  /**
   * Import a spatial object in a Model.
   * The import process does the necessary conversions between source model and target model.
   * When the target type is point, vertices of the source path are converted to points.
   * @param sourceDataSet Source data set.
   * @param sourceModelDefinition Source model definition.
   * @param spatialInformationObject Spatial information object.
   * @param targetModelDefinition Target model definition.
   * @param targetDataSet Target data set.
   * @return Spatial information objects to add to the target model (one per point for point targets), or null if no conversion is possible.
   * @throws Exception
   */
  public static SpatialInformationObject[] importObject(
      // Source........
      DataSet sourceDataSet,ModelDefinition sourceModelDefinition,SpatialInformationObject spatialInformationObject,
      // Target........
      ModelDefinition targetModelDefinition,DataSet targetDataSet
    ) throws Exception
  {
    // Set up the right spatial object for the target and the target coordinate model.......
    SpatialObject spatialObject = convertSpatialObject(sourceModelDefinition,spatialInformationObject.getSpatialObject(),targetModelDefinition,true);
    // Null here means no conversion applies, so callers get null, not an empty array.
    if(spatialObject==null) {
      return null;
    }
    // ....................................................................................

    // Transform coordinates if different CRS is specified......................
    SpatialObject transformedSpatialObject = spatialObject;
    DataSetDescription description;
    if(spatialObject!=null) {
      // Source CRS.............................................
      String sourceCRS = null;
      // Coordinates are transformed only when both data sets have a description with a non-null
      // CRS. Otherwise they stay as converted.
      if((description=sourceDataSet.getDataSetDescription())!=null) {
        sourceCRS = description.getCRS();
      }
      if(sourceCRS!=null) {
        // Target CRS.............................................
        String targetCRS = null;
        if((description=targetDataSet.getDataSetDescription())!=null) {
          targetCRS = description.getCRS();
        }
        if(targetCRS!=null) {
          // Transform......
          Message.print("ObjectImport","Transform spatial object from '"+sourceCRS+"' to '"+targetCRS+"'");
          transformedSpatialObject = spatialObject.transformCRS(sourceCRS,targetCRS);
        }
      }
    }
    // .........................................................................
    
    // Process every spatial object....................................
    SpatialInformationObject spatialObjectHolders[];

    // A point result is split into one object per coordinate, each with the source object id and
    // its attributes copied separately. Example: a line with 4 vertices imported into a point
    // model gives 4 objects sharing one id.
    if(transformedSpatialObject instanceof SpatialPoint) {
      SpatialPoint spatialPoints = (SpatialPoint)transformedSpatialObject;
      Coordinate[] coordinates = spatialPoints.getCoordinates();
      spatialObjectHolders = new SpatialInformationObject[coordinates.length];
      for(int i=0;i<spatialObjectHolders.length;i++) {
        Coordinate coordinate = coordinates[i];
        SpatialPoint spatialPoint = SpatialPoint.create(spatialPoints.getCoordinateModel(), coordinate);
        SpatialInformationObject resultSpatialInformationObject = new SpatialInformationObject(spatialInformationObject.getObjectId(),spatialPoint,null);
        copyAttributes(
          // Source............
          sourceDataSet,sourceModelDefinition,spatialInformationObject,
          // Target............
          targetModelDefinition,resultSpatialInformationObject
        );
        spatialObjectHolders[i] = resultSpatialInformationObject;
      }
    } else {
      // Any other type gives a single object that keeps the source id.
      SpatialInformationObject resultSpatialInformationObject = new SpatialInformationObject(spatialInformationObject.getObjectId(),transformedSpatialObject,null);
      copyAttributes(
        // Source............
        sourceDataSet, sourceModelDefinition, spatialInformationObject,
        // Target............
        targetModelDefinition,resultSpatialInformationObject
      );
      spatialObjectHolders = new SpatialInformationObject[1];
      spatialObjectHolders[0] = resultSpatialInformationObject;
    }
    // ................................................................

    return spatialObjectHolders;
  }
  
  /**
   * Only static methods, so the class cannot be instantiated.
   */
  private ObjectImport() {
  }
}
