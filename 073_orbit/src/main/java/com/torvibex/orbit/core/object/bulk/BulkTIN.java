package com.torvibex.orbit.core.object.bulk;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.List;

/**
 * The BulkTIN implementation is an efficient TIN implementation which uses a bulk list of coordinates instead
 * of a collection of SPaths. It is used for storing large amounts of TIN data.
 */

public final class BulkTIN implements ObjectList
{
  /**
   * Interleaved layout: one array with 9 floats per triangle, ordered x1 y1 z1 x2 y2 z2 x3 y3 z3.
   */
  public static final int TYPE_XYZ         = 1;
  /**
   * Parallel layout: three arrays with 3 entries per triangle, one entry per corner.
   */
  public static final int TYPE_X_Y_Z         = 2;
  public static final ModelDefinition MODEL_DEFINITION;

  static
  {
    MODEL_DEFINITION = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 6, 2);
  }

  // Stores a "dummy" list of properties which doesn't have any meaningful information. This is used to fill
  // in the return value of "getPropertyDefinitions"

  private static final DataPropertyDefinition[] EMPTY_PROPERTIES = new DataPropertyDefinition[0];

  /**
   * Only the arrays of the current type are set; the others stay null. Coordinates are floats
   * relative to the double offsets, so a corner is offset plus stored value.
   */
  private int type;
  private float[] xyzList;
  private float[] xList;
  private float[] yList;
  private float[] zList;
  /**
   * Not checked against the arrays: it must be at most xyzList.length / 9, or xList.length / 3 for
   * the parallel layout.
   */
  private int objectCount;
  private double offsetX;
  private double offsetY;
  private double offsetZ;

  /**
   * Creates an interleaved BulkTIN
   *
   * @param xyzList
   * @param offsetX
   * @param offsetY
   * @param offsetZ
   * @param objectCount
   */

  public BulkTIN(float[] xyzList, double offsetX, double offsetY, double offsetZ, int objectCount)
  {
    this.type = TYPE_XYZ;
    this.xyzList = xyzList;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
    this.objectCount = objectCount;
  }

  /**
   * Creates an interleaved BulkTIN without offsets
   *
   * @param xyzList
   * @param objectCount
   */

  public BulkTIN(float[] xyzList, int objectCount)
  {
    this(xyzList, 0.0, 0.0, 0.0, objectCount);
  }

  /**
   * Creates a parallel BulkTIN
   *
   * @param xList
   * @param yList
   * @param zList
   * @param offsetX
   * @param offsetY
   * @param offsetZ
   * @param objectCount
   */

  public BulkTIN(float[] xList, float[] yList, float[] zList, double offsetX, double offsetY, double offsetZ, int objectCount)
  {
    this.type = TYPE_X_Y_Z;
    this.xList = xList;
    this.yList = yList;
    this.zList = zList;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.offsetZ = offsetZ;
    this.objectCount = objectCount;
  }

  /**
   * Creates a parallel BulkTIN without offsets
   *
   * @param xList
   * @param yList
   * @param zList
   * @param objectCount
   */

  public BulkTIN(float[] xList, float[] yList, float[] zList, int objectCount)
  {
    this(xList, yList, zList, 0.0, 0.0, 0.0, objectCount);
  }

  /**
   * Creates a BulkTIN through the given initializer. The BulkTIN has no properties, so nothing is actually
   * stored or restored.
   *
   * @param initializer
   * @throws Exception
   */

  public BulkTIN(I_DataObjectInitializer initializer) throws Exception
  {
    // Type stays 0 and all arrays stay null here, so getObject throws for such an instance and
    // getObjectCount returns 0.
    initializer.setPropertyValues(this);
  }

  /**
   * Gets a list of properties which are understood by this object. The list is always empty.
   */

  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    // A new empty list on every call; the shared zero-length array cannot hold anything.
    return new DataPropertyDefinitionList(0, EMPTY_PROPERTIES, null, null);
  }

  /**
   * This method is used to read values from the BulkTIN object.
   */

  public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter dest) throws PropertyNotFoundException
  {
    // This object doesn't have any fields, it cannot be read

    throw new PropertyNotFoundException(property);
  }

  /**
   * This method is used to write values to the BulkTIN object.
   */

  public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter source) throws PropertyNotFoundException, InvalidPropertyValueException
  {
    // This object doesn't have any fields, it cannot be written

    throw new PropertyNotFoundException(property);
  }

  /**
   * Returns the storage type of this TIN (TYPE_XYZ or TYPE_X_Y_Z)
   *
   * @return
   */

  public final int getType()
  {
    return type;
  }

  /**
   * Gets the xyzList
   *
   * @return
   */

  public final float [] getListXYZ()
  {
    // Each list getter only works for its own layout; asking for the other layout throws instead
    // of returning null.
    if (type != TYPE_XYZ) { throw new RuntimeException("BulkTIN : Cannot get xyzlist from TIN type " + type); }
    return xyzList;
  }

  /**
   * Gets the xlist
   *
   * @return
   */

  public final float [] getListX()
  {
    if (type != TYPE_X_Y_Z) { throw new RuntimeException("BulkTIN : Cannot get xlist from TIN type " + type); }
    return xList;
  }

  /**
   * Gets the ylist
   *
   * @return
   */

  public final float [] getListY()
  {
    if (type != TYPE_X_Y_Z) { throw new RuntimeException("BulkTIN : Cannot get xlist from TIN type " + type); }
    return yList;
  }

  /**
   * Gets the zlist
   *
   * @return
   */

  public final float [] getListZ()
  {
    if (type != TYPE_X_Y_Z) { throw new RuntimeException("BulkTIN : Cannot get xlist from TIN type " + type); }
    return zList;
  }

  /**
   * Returns the X-offset for this TIN.
   *
   * @return
   */

  public final double getOffsetX()
  {
    return offsetX;
  }

  /**
   * Returns the Y-offset for this TIN.
   *
   * @return
   */

  public final double getOffsetY()
  {
    return offsetY;
  }

  /**
   * Returns the Z-offset for this TIN.
   *
   * @return
   */

  public final double getOffsetZ()
  {
    return offsetZ;
  }

  /**
   * Doesn't add an object to the list. This function always throws. The bulk TIN is not designed
   * to handle dynamic inserts.
   */

  @Override
  public final void addObject(SpatialInformationObject object)
  {
    // The triangle count and coordinate arrays stay fixed once constructed.
    throw new RuntimeException("BulkTIN : This object list cannot be modified");
  }

  /**
   * Doesn't add an object to the list. This function always throws. The bulk TIN is not designed
   * to handle dynamic inserts.
   */

  @Override
  public final void addNewObject(SpatialInformationObject object)
  {
    throw new RuntimeException("BulkTIN : This object list cannot be modified");
  }

  /**
   * Doesn't remove object from list. This function always throws. The bulk TIN is not designed
   * to handle dynamic changes.
   */

  @Override
  public final boolean removeObject(SpatialInformationObject object)
  {
    throw new RuntimeException("BulkTIN : This object list cannot be modified");
  }

  /**
   * Doesn't remove object from list. This function always throws. The bulk TIN is not designed
   * to handle dynamic changes.
   */

  @Override
  public final void removeObjectAt(int i)
  {
    throw new RuntimeException("BulkTIN : This object list cannot be modified");
  }

  /**
   * Doesn't clear object list. This function always throws. The bulk TIN is not designed to handle
   * dynamic changes.
   */

  @Override
  public final void clearObjects()
  {
    throw new RuntimeException("BulkTIN : This object list cannot be modified");
  }

  /**
   * Gets number of objects in this list
   *
   * @return
   */

  @Override
  public final int getObjectCount()
  {
    return objectCount;
  }

  /**
   * Returns object at index i. ID is equal to index. This operation takes
   * O(1)time.
   *
   * @param i
   * @return
   */

  @Override
  public final SpatialInformationObject getObject(int i)
  {
    // Each call builds a new SPath and area from the three corners, so repeated calls return
    // distinct objects with the same id.
    SPath path;
    Coord3dDouble c1, c2, c3;
    SpatialArea area;
    int index;

    // i must be within 0..objectCount - 1; it is not checked here.
    if (type == TYPE_XYZ)
    {
      // Triangle i starts at float i * 9; e.g. i = 2 reads floats 18..26.
      index = i * 3 * 3;
      c1 = new Coord3dDouble(offsetX + xyzList[index++], offsetY + xyzList[index++], offsetZ + xyzList[index++]); // Coordinate #1
      c2 = new Coord3dDouble(offsetX + xyzList[index++], offsetY + xyzList[index++], offsetZ + xyzList[index++]); // Coordinate #2
      c3 = new Coord3dDouble(offsetX + xyzList[index++], offsetY + xyzList[index++], offsetZ + xyzList[index]);   // Coordinate #3
      path = new SPath(CoordinateModel.CM_3D);
      path.moveTo(c1);
      path.lineTo(c2);
      path.lineTo(c3);
      area = new SpatialArea(path);
      return new SpatialInformationObject(i, area, null);
    } else
    if (type == TYPE_X_Y_Z)
    {
      // Triangle i uses entries i * 3 to i * 3 + 2 of each array; e.g. i = 2 reads entries 6, 7
      // and 8.
      index = i * 3;
      c1 = new Coord3dDouble(offsetX + xList[index], offsetY + yList[index], offsetZ + zList[index]); // Coordinate #1
      index++;
      c2 = new Coord3dDouble(offsetX + xList[index], offsetY + yList[index], offsetZ + zList[index]); // Coordinate #2
      index++;
      c3 = new Coord3dDouble(offsetX + xList[index], offsetY + yList[index], offsetZ + zList[index]); // Coordinate #3
      path = new SPath(CoordinateModel.CM_3D);
      path.moveTo(c1);
      path.lineTo(c2);
      path.lineTo(c3);
      area = new SpatialArea(path);
      return new SpatialInformationObject(i, area, null);
    } else
    {
      throw new RuntimeException("BulkTIN : Invalid TIN type " + type);
    }
  }

  /**
   * Triangles cannot be listed.
   */

  @Override
  public final List<SpatialInformationObject> listObjects()
  {
    throw new RuntimeException("BulkTIN : This object list cannot return all objects");
  }

  /**
   * Triangles cannot be listed.
   */

  @Override
  public final SpatialInformationObject[] getObjects()
  {
    throw new RuntimeException("BulkTIN : This object list cannot return all objects");
  }

  /**
   * Finds object index for the given id. ID is equal to index.
   *
   * @param id
   * @return
   */

  @Override
  public final int findObjectIndex(long id)
  {
    // Ids and indexes coincide, so no lookup is done; the id is not checked against objectCount.
    return (int) id;
  }

  /**
   * Gets object by searching for id
   *
   * @param id
   * @return
   */

  @Override
  public final SpatialInformationObject findObject(long id)
  {
    int index;

    index = findObjectIndex(id);
    return getObject(index);
  }

  /**
   * Gets lowest object id. IDs always start at zero.
   *
   * @return
   */

  @Override
  public final long getMinObjectId()
  {
    return 0;
  }

  /**
   * Gets highest object id. ID always maps to the index in the internal array.
   *
   * @return
   */

  @Override
  public final long getMaxObjectId()
  {
    // An empty list and a one-triangle list both report 0, so callers must use getObjectCount to
    // tell them apart.
    if (objectCount == 0)
    {
      return 0;
    }
    return objectCount - 1;
  }

  /**
   * Copying is not supported; this function always throws.
   *
   * @param objectCount
   * @return
   */

  @Override
  public final ObjectList createEmptyCopy(int objectCount)
  {
    throw new RuntimeException("BulkTIN : This object list cannot copy itself");
  }

  /**
   * Creates a BulkTIN from the given parts
   *
   * @param type
   * @param parts
   * @return
   */

  public static BulkTIN create(int type, SPart[] parts)
  {
    int index;
    int triangle;
    int partNr;
    Coordinate corner;

    // An empty input always yields a parallel-layout TIN, whatever type was asked for.
    if (parts.length == 0)
    {
      // Create empty list
      return new BulkTIN(new float[0], new float[0], new float[0], 0.0, 0.0, 0.0, 0);
    }

    // The first corner of the first part becomes the offset, so it is stored as 0 and every other
    // corner as a difference from it. Small differences keep float precision: x = 5000123.25 with
    // offsetX = 5000100.0 is stored exactly as 23.25, while a float near 5000123 can only step by
    // 0.5.
    double offsetX = parts[0].getCoordinate(0).getX();
    double offsetY = parts[0].getCoordinate(0).getY();
    double offsetZ = parts[0].getCoordinate(0).getZ();

    if (type == TYPE_XYZ)
    {
      // 9 floats per triangle: 3 corners times x, y and z.
      float[] xyzList = new float[3 * parts.length * 3];
      index = 0;
      for (partNr = 0; partNr < parts.length; partNr++)
      {
        SPart part = parts[partNr];
        // Only the first three coordinates of each part are read; each part must have at least
        // three.
        for (triangle = 0; triangle < 3; triangle++)
        {
          corner = part.getCoordinate(triangle);
          xyzList[index++] = (float) (corner.getX() - offsetX);
          xyzList[index++] = (float) (corner.getY() - offsetY);
          xyzList[index++] = (float) (corner.getZ() - offsetZ);
        }
      }
      return new BulkTIN(xyzList, offsetX, offsetY, offsetZ, parts.length);
    } else
    if (type == TYPE_X_Y_Z)
    {
      // 3 entries per triangle in each of the three arrays.
      float[] xList = new float[3 * parts.length];
      float[] yList = new float[xList.length];
      float[] zList = new float[xList.length];
      index = 0;
      for (partNr = 0; partNr < parts.length; partNr++)
      {
        SPart part = parts[partNr];
        for (triangle = 0; triangle < 3; triangle++)
        {
          corner = part.getCoordinate(triangle);
          xList[index] = (float) (corner.getX() - offsetX);
          yList[index] = (float) (corner.getY() - offsetY);
          zList[index] = (float) (corner.getZ() - offsetZ);
          index++;
        }
      }
      return new BulkTIN(xList, yList, zList, offsetX, offsetY, offsetZ, parts.length);
    } else
    {
      throw new RuntimeException("BulkTIN : Invalid TIN type " + type);
    }
  }

  /**
   * Creates a BulkTIN model from the given parts
   *
   * @param type
   * @param parts
   * @return
   */

  public static Model createModel(int type, SPart[] parts)
  {
    // Every bulk model shares the same static definition.
    return new Model(MODEL_DEFINITION, create(type, parts), null);
  }

  /**
   * Converts the given mesh model to a bulk tin model. If it already is a bulk tin of the given type, it is
   * returned as is.
   *
   * @param type
   * @param model
   * @return
   */

  public static Model createModel(int type, Model model)
  {
    // A BulkTIN of the requested type comes back as the same Model instance, sharing its arrays; a
    // BulkTIN of the other type is rebuilt through getObject like any mesh.
    if (model.getObjectList() instanceof BulkTIN)
    {
      BulkTIN bulkPoint = (BulkTIN) model.getObjectList();
      if (bulkPoint.getType() == type)
      {
        return model;
      }
    }
    int i;
    SPart[] tris = new SPart[model.getObjectCount()];
    for (i = 0; i < tris.length; i++)
    {
      // Each object must carry a path; only its first part is used, and create reads only that
      // part's first three corners.
      tris[i] = model.getObject(i).getSpatialObject().getPath().getPart(0);
    }
    return new Model(MODEL_DEFINITION, create(type, tris), null);
  }
}
