package dalratra.mapping3d.sdk.viewer;

/**
 * Represents the current state of an active measure
 * 
 */
public class MeasureState
{  
  
  /**
   * Tag for AList of measure states.
   */
  public static final String TYPE = "MS";
  
  //True if the measure is complete
  public boolean isComplete = false;
    
  //The spatial point coordinate of the measurement, or null if the measure does not include a point
  public Coordinate spatialPoint = null;
  
  //The spatial line path of the measurement, or null if the measure does not include a line
  public CoordinatePath spatialLine = null;
  
  //The spatial area polygon path of the measurement, or null if the measure does not include an area
  public CoordinatePath spatialArea = null;   
  
  //The active measure mode
  public String mode = null;
  
  //The measure properties to be displayed for this measurement, or null if no properties are to be displayed
  public AList<MeasureProperty> properties = null;
  
  //The map objects of the measurement, or null if none
  public AList<MapObject> mapObjects = null;
  
  public String toString()
  {
    // Nested coordinates and paths print through their own toString, so paths show only crs and
    // part count, never points. properties and mapObjects are not printed.
    return "[MeasureState:isComplete=" + isComplete + ",spatialPoint=" + spatialPoint + ",spatialLine=" + spatialLine + ",spatialArea=" + spatialArea + ",mode=" + mode + "]";    
  }  
  
}
