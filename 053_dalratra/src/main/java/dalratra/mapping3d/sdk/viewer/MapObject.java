package dalratra.mapping3d.sdk.viewer;

/**
 * Represents a vector-style map object relating to a view or publication
 * 
 */
public class MapObject
{
  
  /**
   * Tag for AList, unrelated to the TYPE_* values below, which go in objectType.
   */
  public static final String TYPE = "M";
  
  /**
   * Values for objectType, not AList tags.
   */
  public static String TYPE_VECTOR = "vector";
  public static String TYPE_FOOTPRINT = "footprint";
  public static String TYPE_FOV = "fov";
  public static String TYPE_MEASUREMENT = "measurement";  
  public static String TYPE_GLOBAL = "global";
  
  //The spatial point coordinate of the map object, 'null' if no point is defined for the map object
  public Coordinate spatialPoint = null;
  
  //The spatial line path, 'null' if no line is defined for the map object
  public CoordinatePath spatialLine = null;
  
  //The spatial area polygon path, 'null' if no area is defined for the map object
  public CoordinatePath spatialArea = null;
  
  //The resource that the map object relates to, 'null' if no resource link is defined
  public String resourceId = null;
  
  //The map object type, see MapObject.TYPE_* constants above
  public String objectType = null;

  //The object id for this map object
  public String objectId = null;
  
  //The label to display for the map object, or null for no label
  public String label = null;

  //The spatial position for the label of the map object, or null for no custom-positioned label
  public Coordinate labelPosition = null;
  
  //The style font size of the label, or -1 if unknown
  public double labelFontSize = -1;
  
  //The style font name of the label, or null if unknown
  public String labelFontName = null;
  
  //The style color of the label, or null if unknown
  public Color labelColor = null;
  
  //The style color of the line part, or null if unknown
  public Color color = null;
  
  //The style color of the area part, or null if unknown
  public Color fillColor = null;
  
  //The style line width of the line part, or -1 if unknown
  public double lineWidth = -1;
  
  //The style symbol, or null if no symbol is drawn for the map object
  public String symbolName = null;
  
  //Alternative symbol url used for graphics
  public String symbolUrl = null;
  
  //The style pathdata of the symbol, or null if no custom-drawn symbol is drawn for the map object
  public CoordinatePath symbolPath = null;
  
  //The style symbol size, or -1 if unknown
  public double symbolSize = -1;
  
  //Additional custom properties, or null if none
  public AMap<String> properties = null;

  /**
   * Every field starts at its declared default: null, or -1 for sizes and widths.
   */
  public MapObject()
  {
    
  }
  
  //Return a copy of the map object
  public MapObject copy()
  {
    // Geometry fields are deep-copied and stay null when null here. Strings are immutable and can
    // be shared.
    MapObject copy = new MapObject();
    //spatial fields
    if(spatialPoint != null) copy.spatialPoint = spatialPoint.copy();
    if(spatialLine != null) copy.spatialLine = spatialLine.copy();
    if(spatialArea != null) copy.spatialArea = spatialArea.copy();
    copy.resourceId = this.resourceId;
    //scalar fields
    copy.objectType = objectType;
    copy.objectId = objectId;
    copy.label = label;
    if(labelPosition != null) copy.labelPosition = labelPosition.copy();
    copy.labelFontSize = labelFontSize;
    copy.labelFontName = labelFontName;
    // Color instances are assigned, not copied, so both objects refer to the same ones.
    copy.labelColor = labelColor;
    copy.color = color;
    copy.fillColor = fillColor;
    copy.lineWidth = lineWidth;
    copy.symbolName = symbolName;
    copy.symbolUrl = symbolUrl;
    // symbolPath is deep-copied like the spatial paths.
    if(symbolPath != null) copy.symbolPath = symbolPath.copy();
    copy.symbolSize = symbolSize;
    //additional properties, if set
    if(properties != null) 
    {
      copy.properties = new AMap<String>(properties.getGenericType());
      AList<String> keys = properties.listKeys();
      for(int i = 0; i < keys.size(); i++)
      {
        final String key = keys.get(i);
        copy.properties.set(key, properties.get(key));
      }
    }    
    return copy;
  }

  /**
   * Prints only type and id, leaving out geometry and style.
   */
  public String toString()
  {
    return "[MapObject:objectType=" + objectType + ",objectId=" + objectId + "]";
  }

}
