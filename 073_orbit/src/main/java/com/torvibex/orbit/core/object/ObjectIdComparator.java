package com.torvibex.orbit.core.object;

import com.torvibex.tool.Numbers;

import java.util.Comparator;

/**
 * Comparator for ObjectId.
 */
public final class ObjectIdComparator 
  implements 
    Comparator<SpatialInformationObject>
{
  /**
   * Constructor.
   */
  public ObjectIdComparator() {
  }

  /**
   * Compare object ids.
   * @param a Object
   * @param b Object
   * @return Compare result.
   */
  @Override
  public final int compare(SpatialInformationObject a, SpatialInformationObject b) {
    // Orders by object id alone, so objects with equal ids compare as equal whatever else differs.
    return Numbers.compareLong(a.getObjectId(),b.getObjectId());
  }
}
