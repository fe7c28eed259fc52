package com.torvibex.plugin.gml.model;

/**
 * Gml geometry property types.
 */
public class GMLGeometryPropertyType {
  // 
  // Public operations.
  // 
  /**
   * Sanitize property type value and use the default if no supported is found.
   *
   * @param  propertyType    The value to be used (or not).
   * @param  defaultType     The value to be used.
   * @return              The function returns value based on stated conditions.
   */
  public static String sanitize(
    String  propertyType,
    String  defaultType)
  {
    // A missing value falls back to defaultType, which is returned as given, even if null.
    if (propertyType == null) {
      return defaultType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.Point)) {
      // Matching is exact and case-sensitive against the full type name. For example,
      // "PointPropertyType" is kept, but "Point" or "pointPropertyType" is not.
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.Geometry)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.PointArray)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.LineString)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.MultiLineString)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.Polygon)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.MultiPolygon)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.Surface)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.MultiSurface)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.Curve)) {
      return propertyType;
    }
    else if (propertyType.equals(GMLGeometryPropertyType.MultiCurve)) {
      return propertyType;
    }
    // Any unrecognized name is replaced by defaultType, without checking that defaultType is
    // itself one of the supported values.
    return defaultType;
  }
  
  /**
   * The "Geometry" geometry.
   */
  public static final String  Geometry = "GeometryPropertyType";
  
  /**
   * The "Point" geometry.
   */
  public static final String  Point = "PointPropertyType";
  
  /**
   * The "PointArray" geometry.
   */
  public static final String  PointArray = "PointArrayPropertyType";
  
  /**
   * The "LineString" geometry.
   */
  public static final String  LineString = "LineStringPropertyType";
  
  /**
   * The "MultiLineString" geometry.
   */
  public static final String  MultiLineString = "MultiLineStringPropertyType";
  
  /**
   * The "Polygon" geometry.
   */
  public static final String  Polygon = "PolygonPropertyType";
  
  /**
   * The "MultiPolygon" geometry.
   */
  public static final String  MultiPolygon = "MultiPolygonPropertyType";
  
  /**
   * The "Surface" geometry.
   */
  public static final String  Surface = "SurfacePropertyType";
  
  /**
   * The "MultiSurface" geometry.
   */
  public static final String  MultiSurface = "MultiSurfacePropertyType";
  
  /**
   * The "Curve" geometry.
   */
  public static final String  Curve = "CurvePropertyType";
  
  /**
   * The "MultiCurve" geometry.
   */
  public static final String  MultiCurve = "MultiCurvePropertyType";
}
