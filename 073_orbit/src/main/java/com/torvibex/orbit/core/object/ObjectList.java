package com.torvibex.orbit.core.object;

import com.torvibex.tool.dataobject.I_DataObject;

import java.util.List;

/**
 * Interface to implement an object list.
 */
public interface ObjectList
  extends
    I_DataObject

{
  /**
   * Add an object.
   * @param object Object.
   */
  public void addObject(SpatialInformationObject object);
  
  /**
   * Add an object in the new model entries.
   * @param object Object.
   */
  public void addNewObject(SpatialInformationObject object);
  
  /**
   * Remove an object.
   * @param object Object.
   * @return Result.
   */
  public boolean removeObject(SpatialInformationObject object);

  /**
   * Remove an object at a given position.
   * @param index Index of the object.
   */
  public void removeObjectAt(int index);
  
  /**
   * Clear objects.
   */
  public void clearObjects();
  
  /**
   * Get number of objects.
   * @return Number of objects.
   */
  public int getObjectCount();

  /**
   * Get an object.
   * @param index Index in the list.
   * @return Object.
   */
  public SpatialInformationObject getObject(int index);   

  /**
   * List object as a list.
   * @return List;
   */
  public List<SpatialInformationObject> listObjects();
  
  /**
   * List spatial object as an array.
   * @return Array.
   */
  public SpatialInformationObject[] getObjects();

  /**
   * Find an object.
   * @param objectId Object id.
   * @return Index in the list or -1 if no object found.
   */
  public int findObjectIndex(long objectId);  
  
  /**
   * Find an object.
   * @param objectId Object id.
   * @return Object.
   */
  public SpatialInformationObject findObject(long objectId);
  
  /**
   * Get minimal object id.
   * @return Id.
   */
  public long getMinObjectId();
  
  /**
   * Get maximal object id.
   * @return Id.
   */
  public long getMaxObjectId();
  
  /**
   * Create an empty copy of this object list.
   * @param objectCount Object count.
   * @return ObjectList.
   */
  public ObjectList createEmptyCopy(int objectCount);
}
