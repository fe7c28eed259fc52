package com.torvibex.plugin.gml.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.plugin.wsc.util.XMLUtil;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A utility class aimed to ease the OGC Geography Markup Language parsing
 * of geometry elements.
 */
public class GMLGeometryParser {
  // 
  // Public operations.
  // 
  /**
   * Parse an element of geometry attribute type.
   *
   * @param  crs               The default value of CRS.
   * @param  geometryElement   The element to be parsed.
   * @param  targetSpathArray  The destination or target spath array.
   * @param  settings          The settings to parse geometry elements.
   */
  public static void parseSpatialObject(
    String                   crs,
    Element                  geometryElement,
    ArrayList<SpatialObject> targetSpathArray,
    GMLGeometryParserSettings  settings)
  {
    // 
    // Geometry element and spaths.
    // 
    ArrayList<Coordinate>  spointArray   = new ArrayList<>();
    ArrayList<SPath>       spathArray    = new ArrayList<>();
    // 
    // Axis reversal.
    // 
    boolean  axisReverted = false;
    
    // 
    // Geometry and axis.
    // 
    if (settings.axisReversalAllowed) {
      // Axis order is evaluated against the caller's CRS. Elements carrying their own srsName
      // re-evaluate it while parsing.
      axisReverted = CRSUtil.isAxisOrderReversed(
        settings.wmsVersion, crs, settings.crsPreferences);
    }
    
    // 
    // Axis dimension.
    // 
    int  axisDim = CRSFactory.findCRS(crs).getAxes().length;
    
    // 
    // Parse surface geometries:
    // 
    parseSurfaceGeometry(geometryElement, crs, axisDim, axisReverted,
                         spointArray, spathArray, settings);
    
    // 
    // Add spath elements to array.
    // 
    for (SPath spath : spathArray) {
      // Each polygon or box ring set becomes one SpatialArea.
      targetSpathArray.add(new SpatialArea(spath));
    }
    // The list is emptied once its areas have been added.
    spathArray.clear();
    
    // 
    // Parse line geometries:
    // 
    ArrayList<SPart>  spartArray = new ArrayList<>();
    parseLineGeometry(geometryElement, crs, axisDim, axisReverted,
                      spointArray, spartArray, settings);
    
    // 
    // Add spart elements to array.
    // 
    for (SPart spart : spartArray) {
      // Each LineString, including each member of a MultiLineString or MultiCurve, becomes one
      // SpatialLine.
      SPath  spath = new SPath(settings.targetModel);
      spath.addPart(spart);
      targetSpathArray.add(new SpatialLine(spath));
    }
    spathArray.clear();
    
    // 
    // Parse point geometries.
    // 
    parsePointGeometry(geometryElement, crs, axisDim, axisReverted,
                       spointArray, settings);
    
    // 
    // Add spoint elements to array.
    // 
    for (Coordinate spoint : spointArray) {
      // Every parsed point becomes its own single-coordinate SpatialPoint, so a MultiPoint gives
      // one object per member.
      targetSpathArray.add(
        new SpatialPoint(
          settings.targetModel, new Coordinate[] {spoint}));
    }
    spathArray.clear();
  }
  
  /**
   * Parse an element of geometry attribute type.
   *
   * @param  crs               The default value of CRS.
   * @param  geometryElement   The element to be parsed.
   * @param  targetSpathArray  The destination or target spath array.
   * @param  settings          The settings to parse geometry elements.
   */
  public static void parseSpatialArea(
    String               crs,
    Element              geometryElement,
    ArrayList<SPath>     targetSpathArray,
    GMLGeometryParserSettings  settings)
  {
    // 
    // Geometry and axis.
    // 
    boolean  axisReverted = false;
    // Areas are appended to the caller's list, which is not cleared, so repeated calls accumulate.
    if (settings.axisReversalAllowed) {
      axisReverted = CRSUtil.isAxisOrderReversed(
        settings.wmsVersion, crs, settings.crsPreferences);
    }
    
    // 
    // Axis dimension.
    // 
    int  axisDim = CRSFactory.findCRS(crs).getAxes().length;
    
    // 
    // Geometry stuff to hold.
    // 
    ArrayList<Coordinate>  spointArray = new ArrayList<>();
    
    // 
    // Parse and save stuff.
    // 
    parseSurfaceGeometry(geometryElement, crs, axisDim, axisReverted,
                         spointArray, targetSpathArray, settings);
  }
  
  /**
   * Parse an element of geometry attribute type.
   *
   * @param  crs               The default value of CRS.
   * @param  geometryElement   The element to be parsed.
   * @param  targetSpathArray  The destination or target spath array.
   * @param  settings          The settings to parse geometry elements.
   */
  public static void parseSpatialLine(
    String               crs,
    Element              geometryElement,
    ArrayList<SPart>     targetSpathArray,
    GMLGeometryParserSettings  settings)
  {
    // 
    // Geometry and axis.
    // 
    boolean  axisReverted = false;
    // Parts are appended to the caller's list, which is not cleared, so repeated calls accumulate.
    if (settings.axisReversalAllowed) {
      axisReverted = CRSUtil.isAxisOrderReversed(
        settings.wmsVersion, crs, settings.crsPreferences);
    }
    
    // 
    // Axis dimension.
    // 
    int  axisDim = CRSFactory.findCRS(crs).getAxes().length;
    
    // 
    // Geometry stuff to hold.
    // 
    ArrayList<Coordinate> spointArray = new ArrayList<>();
    
    // 
    // Parse and save stuff.
    // 
    parseLineGeometry(geometryElement, crs, axisDim, axisReverted,
                      spointArray, targetSpathArray, settings);
  }
  
  /**
   * Parse an element of geometry attribute type.
   *
   * @param  crs               The default value of CRS.
   * @param  geometryElement   The element to be parsed.
   * @param  targetSpathArray  The destination or target spath array.
   * @param  settings          The settings to parse geometry elements.
   */
  public static void parseSpatialPoint(
    String                crs,
    Element               geometryElement,
    ArrayList<Coordinate>   targetSpathArray,
    GMLGeometryParserSettings settings)
  {
    // 
    // Geometry and axis.
    // 
    boolean  axisReverted = false;
    // Points are appended to the caller's list, which is not cleared, so repeated calls
    // accumulate.
    if (settings.axisReversalAllowed) {
      axisReverted = CRSUtil.isAxisOrderReversed(
        settings.wmsVersion, crs, settings.crsPreferences);
    }
    
    // 
    // Axis dimension.
    // 
    int  axisDim = CRSFactory.findCRS(crs).getAxes().length;
    
    // 
    // Parse and save stuff.
    // 
    parsePointGeometry(geometryElement, crs, axisDim, axisReverted,
                       targetSpathArray, settings);
  }
  
  // 
  // Private operations.
  // 
  /**
   * Parse element geometry.
   *
   * @param  geometryElement    The element to be parsed.
   * @param  defaultSRS         The default SRS.
   * @param  defaultSRSDim      The default SRS dimension.
   * @param  axisReverted       Axis reversal.
   * @param  targetPointArray   The destination or target point array.
   * @param  targetSpathArray   The destination or target spath array.
   * @param  settings           The settings to parse geometry elements.
   */
  private static void parseSurfaceGeometry(
    Element                 geometryElement,
    String                  defaultSRS,
    int                     defaultSRSDim,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    ArrayList<SPath>        targetSpathArray,
    GMLGeometryParserSettings settings)
  {
    if (geometryElement == null) {
      return;
    }
    
    // 
    // SRS name.
    // 
    String  srsName  = parseSrsName(geometryElement);
    // An explicit srsDimension is applied after the CRS lookup, so it wins over the CRS axis
    // count.
    Integer srsDimen = parseSrsDimension(geometryElement);
    
    // 
    // Parse SRS.
    // 
    if (defaultSRS != null && srsName != null) {
      if (!defaultSRS.equals(srsName)) {
        
        // 
        // Evaluate "axis axisReverted" for current SRS.
        // 
        defaultSRS  = srsName;
        // An element whose srsName differs from the inherited one re-decides axis order. Reversal
        // needs both checks: the raw srsName attribute must be reversible, and the CRS must be
        // reversed for the service version. Unlike the other parsers, settings.axisReversalAllowed
        // is not consulted here. When defaultSRS is null or the names match, the inherited flag
        // and dimension stay unchanged.
        axisReverted = CRSUtil.isSRSNameAxisReversable(
          XMLDocuments.getAttributeValue(geometryElement, "srsName", null), 
            settings.crsPreferences) && 
              CRSUtil.isAxisOrderReversed(
                settings.wmsVersion, srsName, settings.crsPreferences);
        
        // 
        // Update default SRS dimension.
        // 
        defaultSRSDim = CRSFactory.findCRS(defaultSRS).getAxes().length;
      }
    }
    if (srsDimen != null) {
      // 
      // Use local or current SRS_DIMENSION variable.
      // 
      defaultSRSDim = srsDimen;
    }
    
    // 
    // Test known geometries.
    // 
    String  nodeName = XMLUtil.stripPrefix(XMLDocuments.getNodeName(geometryElement));
    // The namespace prefix is stripped, so "gml:Polygon" and "Polygon" match alike. Unknown
    // element names add nothing.
    if (nodeName.equals("MultiPolygon")) {
      // 
      // Build children as "polygonMember".
      // 
      for (Element polygonMemberElement : XMLUtil.getChildren(geometryElement, "polygonMember")) {
        // 
        // And nested children.
        // 
        for (Element polygonElement : XMLUtil.getAllChildren(polygonMemberElement)) {
          // 
          // Parse multi polygon member.
          // 
          parseSurfaceGeometry(
            polygonElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
      
      // 
      // Build children as "polygonMembers".
      // 
      for (Element polygonMemberElement : XMLUtil.getChildren(geometryElement, "polygonMembers")) {
        // 
        // And nested children.
        // 
        for (Element polygonElement : XMLUtil.getAllChildren(polygonMemberElement)) {
          // 
          // Parse multi polygon member.
          // 
          parseSurfaceGeometry(
            polygonElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
    }
    else if (nodeName.equals("MultiSurface")) {
      // 
      // Build children as "surfaceMember".
      // 
      for (Element surfaceMemberElement : XMLUtil.getChildren(geometryElement, "surfaceMember")) {
        // 
        // And nested children.
        // 
        for (Element surfaceElement : XMLUtil.getAllChildren(surfaceMemberElement)) {
          // 
          // Parse multi surface member.
          // 
          parseSurfaceGeometry(
            surfaceElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
      
      // 
      // Build children as "surfaceMembers".
      // 
      for (Element surfaceMemberElement : XMLUtil.getChildren(geometryElement, "surfaceMembers")) {
        // 
        // And nested children.
        // 
        for (Element surfaceElement : XMLUtil.getAllChildren(surfaceMemberElement)) {
          // 
          // Parse multi surface member.
          // 
          parseSurfaceGeometry(
            surfaceElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
    }
    else if (nodeName.equals("Polygon")) {
      // 
      // Parse parts.
      // 
      SPath  spath = new SPath(settings.targetModel);
      // Outer rings come first, so the exterior is the first part of the SPath. Both the GML 3
      // names (exterior/interior) and the GML 2 names (outerBoundaryIs/innerBoundaryIs) are read.
      for (Element element : XMLUtil.getChildren(geometryElement, "exterior")) {
        spath.addPart(parseLinearRing(
          element, defaultSRS, defaultSRSDim, axisReverted,
            targetPointArray, settings));
        // parseLinearRing appends to the shared point list. Clearing after each ring keeps one
        // ring's points out of the next.
        targetPointArray.clear();
      }
      for (Element element : XMLUtil.getChildren(geometryElement, "outerBoundaryIs")) {
        spath.addPart(parseLinearRing(
          element, defaultSRS, defaultSRSDim, axisReverted,
            targetPointArray, settings));
        targetPointArray.clear();
      }
      for (Element element : XMLUtil.getChildren(geometryElement, "interior")) {
        spath.addPart(parseLinearRing(
          element, defaultSRS, defaultSRSDim, axisReverted,
            targetPointArray, settings));
        targetPointArray.clear();
      }
      for (Element element : XMLUtil.getChildren(geometryElement, "innerBoundaryIs")) {
        spath.addPart(parseLinearRing(
          element, defaultSRS, defaultSRSDim, axisReverted,
            targetPointArray, settings));
        targetPointArray.clear();
      }
      // The SPath is added even when no ring was found.
      targetSpathArray.add(spath);
    }
    else if (nodeName.equals("Surface")) {
      // 
      // "Surface" elements are not supported yet; they are reported and ignored.
      // 
      Message.printError("GMLGeometryParser", null, 
        "Surface parsing lacks a proper implementation.");
    }
    else if ((nodeName.equals("Box")) ||
             (nodeName.equals("Envelope")))
    {
      // 
      // Parse coordinate variables.
      // 
      ArrayList<Coordinate>   spointArray = targetPointArray;
      
      // 
      // SRS name.
      // 
      String  vSRS = defaultSRS;
      // These are local copies, so the box's own srsName and srsDimension affect only this box,
      // not sibling geometries.
      boolean vRev = axisReverted;
      int     vDim = defaultSRSDim;
      
      // 
      // SRS name.
      // 
      String  boxSrsName  = parseSrsName(geometryElement);
      Integer boxSrsDimen = parseSrsDimension(geometryElement);
      
      // 
      // Parse SRS.
      // 
      if (boxSrsName != null) {
        // Unlike the check at the top of the method, a box srsName applies even when no default
        // SRS was given.
        vSRS = boxSrsName;
        if (settings.axisReversalAllowed) {
          vRev = CRSUtil.isAxisOrderReversed(
            settings.wmsVersion, boxSrsName, settings.crsPreferences);
        }
        vDim = CRSFactory.findCRS(vSRS).getAxes().length;
      }
      if (boxSrsDimen != null) {
        // 
        // Use local or current SRS_DIMENSION variable.
        // 
        vDim = boxSrsDimen;
      }
      // The first two parsed positions are taken as the corners, and any further ones are dropped
      // by the clear below. Box supplies them through "coordinates" and Envelope through
      // "lowerCorner"/"upperCorner". With fewer than two positions, the get calls below throw
      // IndexOutOfBoundsException.
      parsePositions(geometryElement, vSRS, vDim, vRev, spointArray, settings);
      
      // 
      // Reorganize raw coordinates.
      // 
      double  x1 = spointArray.get(0).getX();
      double  y1 = spointArray.get(0).getY();
      double  x2 = spointArray.get(1).getX();
      double  y2 = spointArray.get(1).getY();
      
      // 
      // Release parsed coordinates.
      // 
      spointArray.clear();
      
      // 
      // Normalize corners to minimum and maximum.
      // 
      double  minX = Math.min(x1, x2);
      // Corner order in the source does not matter. For example, corners (10,5) and (2,8) give min
      // (2,5) and max (10,8). That yields the ring (2,5), (10,5), (10,8), (2,8). Any Z value is
      // dropped because createXY is used.
      double  minY = Math.min(y1, y2);
      double  maxX = Math.max(x1, x2);
      double  maxY = Math.max(y1, y2);
      
      // 
      // Build spath.
      // 
      SPath  spath = new SPath(settings.targetModel);
      spath.moveTo(settings.targetModel.createXY(minX, minY)); // sw
      spath.lineTo(settings.targetModel.createXY(maxX, minY)); // se
      spath.lineTo(settings.targetModel.createXY(maxX, maxY)); // ne
      spath.lineTo(settings.targetModel.createXY(minX, maxY)); // nw
      spath.close();
      
      // 
      // Save as surface element.
      // 
      targetSpathArray.add(spath);
      
      // 
      // And release parsed coordinates.
      // 
      spointArray.clear();
    }
  }
  
  /**
   * Parse element line geometry.
   *
   * @param  geometryElement    The element to be parsed.
   * @param  defaultSRS         The default SRS.
   * @param  defaultSRSDim      The default SRS dimension.
   * @param  axisReverted       Axis reversal.
   * @param  targetPointArray   The destination or target point array.
   * @param  targetSpathArray   The destination or target spath array.
   * @param  settings           The settings to parse geometry elements.
   */
  private static void parseLineGeometry(
    Element                 geometryElement,
    String                  defaultSRS,
    int                     defaultSRSDim,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    ArrayList<SPart>        targetSpathArray,
    GMLGeometryParserSettings settings)
  {
    if (geometryElement == null) {
      return;
    }
    
    // 
    // SRS name.
    // 
    String  srsName  = parseSrsName(geometryElement);
    Integer srsDimen = parseSrsDimension(geometryElement);
    
    // 
    // Parse SRS.
    // 
    if (srsName != null) {
      // On line geometries, an element's own srsName always replaces the inherited SRS. The axis
      // order is recomputed only when reversal is allowed by the settings.
      defaultSRS = srsName;
      if (settings.axisReversalAllowed) {
        axisReverted = CRSUtil.isAxisOrderReversed(
          settings.wmsVersion, srsName, settings.crsPreferences);
      }
      defaultSRSDim = CRSFactory.findCRS(srsName).getAxes().length;
    }
    if (srsDimen != null) {
      // 
      // Use local or current SRS_DIMENSION variable.
      // 
      defaultSRSDim = srsDimen;
    }
    
    // 
    // Test known geometries.
    // 
    String  nodeName = XMLUtil.stripPrefix(XMLDocuments.getNodeName(geometryElement));
    if (nodeName.equals("MultiLineString")) {
      // 
      // Build children as "lineStringMember".
      // 
      for (Element lineStringMemberElement : XMLUtil.getChildren(geometryElement, "lineStringMember")) {
        // 
        // And nested children.
        // 
        for (Element lineStringElement : XMLUtil.getAllChildren(lineStringMemberElement)) {
          // 
          // Parse multi line string member.
          // 
          parseLineGeometry(
            lineStringElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
      
      // 
      // Build children as "lineStringMembers".
      // 
      for (Element lineStringMemberElement : XMLUtil.getChildren(geometryElement, "lineStringMembers")) {
        // 
        // And nested children.
        // 
        for (Element lineStringElement : XMLUtil.getAllChildren(lineStringMemberElement)) {
          // 
          // Parse multi line string member.
          // 
          parseLineGeometry(
            lineStringElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
    }
    else if (nodeName.equals("MultiCurve")) {
      // 
      // Build children as "curveMember".
      // 
      for (Element curveMemberElement : XMLUtil.getChildren(geometryElement, "curveMember")) {
        // 
        // And nested children.
        // 
        for (Element surfaceElement : XMLUtil.getAllChildren(curveMemberElement)) {
          // 
          // Parse multi curve member.
          // 
          parseLineGeometry(
            surfaceElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
      
      // 
      // Build children as "curveMembers".
      // 
      for (Element curveMemberElement : XMLUtil.getChildren(geometryElement, "curveMembers")) {
        // 
        // And nested children.
        // 
        for (Element surfaceElement : XMLUtil.getAllChildren(curveMemberElement)) {
          // 
          // Parse multi curve member.
          // 
          parseLineGeometry(
            surfaceElement, defaultSRS, defaultSRSDim, axisReverted, 
              targetPointArray, targetSpathArray, settings);
        }
      }
    }
    else if (nodeName.equals("LineString")) {
      // 
      // Parse raw coordinates.
      // 
      parsePositions(geometryElement, defaultSRS, defaultSRSDim, axisReverted,
                     targetPointArray, settings);
      
      // 
      // Convert points to moveTo and lineTo.
      // 
      SPart  spart = new SPart(settings.targetModel);
      // The first point starts the part and each later point extends it. A single point gives only
      // a moveTo, and no points give an empty SPart that is still added.
      for (int i = 0; i < targetPointArray.size(); i++) {
        if (i == 0) {
          spart.moveTo(targetPointArray.get(i));
        }
        else spart.lineTo(targetPointArray.get(i));
      }
      
      // 
      // Add spart to the array.
      // 
      targetSpathArray.add(spart);
      
      // 
      // Release stuff.
      // 
      targetPointArray.clear();
    }
    else if (nodeName.equals("Curve")) {
      // 
      // "Curve" elements are not supported yet; they are reported and ignored.
      // 
      Message.printError("GMLGeometryParser", null,
        "Curve parsing lacks a proper implementation.");
    }
  }
  
  /**
   * Parse element point geometry.
   *
   * @param  geometryElement   The element to be parsed.
   * @param  defaultSRS        The default SRS.
   * @param  defaultSRSDim     The default SRS dimension.
   * @param  axisReverted      Axis reversal.
   * @param  targetPointArray  The destination or target point array.
   * @param  settings          The settings to parse geometry elements.
   */
  private static void parsePointGeometry(
    Element                 geometryElement,
    String                  defaultSRS,
    int                     defaultSRSDim,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    GMLGeometryParserSettings settings)
  {
    if (geometryElement == null) {
      return;
    }
    
    // 
    // SRS name.
    // 
    String  srsName  = parseSrsName(geometryElement);
    Integer srsDimen = parseSrsDimension(geometryElement);
    
    // 
    // Parse SRS.
    // 
    if (srsName != null) {
      defaultSRS = srsName;
      if (settings.axisReversalAllowed) {
        axisReverted = CRSUtil.isAxisOrderReversed(
          settings.wmsVersion, srsName, settings.crsPreferences);
      }
      defaultSRSDim = CRSFactory.findCRS(srsName).getAxes().length;
    }
    if (srsDimen != null) {
      // 
      // Use local or current SRS_DIMENSION variable.
      // 
      defaultSRSDim = srsDimen;
    }
    
    // 
    // Test known geometries.
    // 
    String  nodeName = XMLUtil.stripPrefix(XMLDocuments.getNodeName(geometryElement));
    // Member points accumulate in targetPointArray, and the caller owns clearing it.
    if (nodeName.equals("MultiPoint")) {
      // 
      // Build children as "pointMember".
      // 
      for (Element pointMemberElement : XMLUtil.getChildren(geometryElement, "pointMember")) {
        for (Element pointElement : XMLUtil.getAllChildren(pointMemberElement)) {
          // 
          // Parse multi point member.
          // 
          parsePointGeometry(
            pointElement, defaultSRS, defaultSRSDim, axisReverted,
              targetPointArray, settings);
        }
      }
      
      // 
      // Build children as "pointMembers".
      // 
      for (Element pointMemberElement : XMLUtil.getChildren(geometryElement, "pointMembers")) {
        for (Element pointElement : XMLUtil.getAllChildren(pointMemberElement)) {
          // 
          // Parse multi point member.
          // 
          parsePointGeometry(
            pointElement, defaultSRS, defaultSRSDim, axisReverted,
              targetPointArray, settings);
        }
      }
    }
    else if (nodeName.equals("Point")) {
      // 
      // Parse raw coordinates.
      // 
      parsePositions(geometryElement, defaultSRS, defaultSRSDim, axisReverted,
                     targetPointArray, settings);
    }
  }

  /**
   * Parse element type of linear ring.
   *
   * @param  geometryElement   The element to be parsed.
   * @param  defaultSRS        The default SRS.
   * @param  defaultSRSDim     The default SRS dimension.
   * @param  axisReverted      Axis reversal.
   * @param  targetPointArray  The destination or target point array.
   * @param  settings          The settings to parse geometry elements.
   */
  private static SPart parseLinearRing(
    Element                 geometryElement,
    String                  defaultSRS,
    int                     defaultSRSDim,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    GMLGeometryParserSettings settings)
  {
    // 
    // Only "elementName/LinearRing/element" is parsed.
    // 
    geometryElement = XMLUtil.getChild(geometryElement, "LinearRing");
    
    // 
    // Parse the positions inside "LinearRing".
    // 
    parsePositions(geometryElement, defaultSRS, defaultSRSDim, axisReverted,
                   targetPointArray, settings);
    
    // 
    // At least 3 coordinates must exist.
    // 
    if (targetPointArray.size() < 3) {
      // Fewer than three positions, including an absent LinearRing child, give no part. The points
      // already read stay in targetPointArray, and the caller clears them.
      return null;
    }
    
    // 
    // Convert points to moveTo and lineTo.
    // 
    SPart spath = new SPart(settings.targetModel);
    for (int i = 0; i < targetPointArray.size(); i++) {
      if (i == 0) {
        spath.moveTo(targetPointArray.get(i));
      }
      else spath.lineTo(targetPointArray.get(i));
    }
    
    // 
    // Close this spath.
    // 
    spath.close();
    return spath;
  }
  
  /**
   * Parse position.
   *
   * @param  positionElement    The element to be parsed.
   * @param  srsName            The name of SRS.
   * @param  srsDimen           The SRS dimension.
   * @param  axisReverted       Axis reversal.
   * @param  targetPointArray   The destination or target point array.
   * @param  settings           The settings to parse geometry elements.
   */
  private static void parsePositions(
    Element                 positionElement,
    String                  srsName,
    int                     srsDimen,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    GMLGeometryParserSettings settings)
  {
    // Positions are appended in a fixed order: pos, posList, coordinates, coord, lowerCorner, then
    // upperCorner. Envelope relies on lowerCorner preceding upperCorner.
    if (positionElement == null) {
      return;
    }
    
    // 
    // Parse pos names.
    // 
    for (Element posElement : XMLUtil.getChildren(positionElement, "pos")) {
      parsePosList(posElement, srsName, srsDimen, axisReverted, targetPointArray, settings);
    }
    
    // 
    // Parse pos list.
    // 
    Element sElement = null;
    if ((sElement = XMLUtil.getChild(positionElement, "posList")) != null) {
      parsePosList(sElement, srsName, srsDimen, axisReverted, targetPointArray, settings);
    }
    
    // 
    // Parse coordinates names.
    // 
    if ((sElement = XMLUtil.getChild(positionElement, "coordinates")) != null) {
      // Tuples in "coordinates" and "coord" carry their own axis count, so srsDimen is not passed
      // on.
      parseCoordinatesText(sElement, srsName, axisReverted, targetPointArray, settings);
    }
    
    // 
    // Parse coord names.
    // 
    for (Element posElement : XMLUtil.getChildren(positionElement, "coord")) {
      parseCoordElement(posElement, srsName, axisReverted, targetPointArray, settings);
    }
    
    // 
    // Parse lowerCorner and upperCorner names.
    // 
    if ((sElement = XMLUtil.getChild(positionElement, "lowerCorner")) != null) {
      parsePosList(sElement, srsName, srsDimen, axisReverted, targetPointArray, settings);
    }
    if ((sElement = XMLUtil.getChild(positionElement, "upperCorner")) != null) {
      parsePosList(sElement, srsName, srsDimen, axisReverted, targetPointArray, settings);
    }
  }
  
  /**
   * Parse the GML coord element, and add it to the coordinate list.
   *
   * @param  coord              The GML coord element.
   * @param  srsName            The name of SRS.
   * @param  axisReverted       Axis reversal.
   * @param  targetPointArray   The destination or target point array.
   * @param  settings           The settings to parse geometry elements.
   */
  private static void parseCoordElement(
          Element                 coord,
          String                  srsName,
          boolean                 axisReverted,
          List<Coordinate>   targetPointArray,
          GMLGeometryParserSettings settings){
    String xVal = XMLUtil.getChildValue(coord, "X");
    String yVal = XMLUtil.getChildValue(coord, "Y");
    String zVal = XMLUtil.getChildValue(coord, "Z");
    Coordinate    spoint = null;
    // Z is used only when X, Y and Z are all present. Without X or Y, nothing is added. Malformed
    // numbers throw NumberFormatException.
    if (xVal != null && yVal != null && zVal != null) {
      double x = Double.parseDouble(xVal);
      double y = Double.parseDouble(yVal);
      double z = Double.parseDouble(zVal);
      // The swap happens before the CRS transform, so the transform always receives the axis order
      // of the target model.
      if (axisReverted) {
          double tmp = y;
          y = x;
          x = tmp;
      }
      spoint = settings.targetModel.createXYZ(x, y, z);
    } else if (xVal != null && yVal != null){
      double x = Double.parseDouble(xVal);
      double y = Double.parseDouble(yVal);
      if (axisReverted) {
        double tmp = y;
        y = x;
        x = tmp;
      }
      spoint = settings.targetModel.createXY(x, y);
    }
    if (spoint != null) {
      // 
      // Transform object`s CRS if specified.
      // 
      if (settings.targetCRS != null && srsName != null &&
          !settings.targetCRS.equals(srsName)) {
        // The coordinate is transformed in place, with source and destination being the same
        // object. This is skipped when no target CRS is set, the SRS is unknown, or both names are
        // equal.
        CRSTransform.transformCoordinateTo(
          spoint, spoint, srsName, settings.targetCRS);
      }

      // Add spoint to the array.
      targetPointArray.add(spoint);
    }
  }
  
  /**
   * Parse position list.
   *
   * @param  posListElement     The element to be parsed.
   * @param  defaultSRS         The name of SRS.
   * @param  defaultSRSDim      The default SRS dimension.
   * @param  axisReverted       Axis reversal.
   * @param  targetPointArray   The destination or target point array.
   * @param  settings           The settings to parse geometry elements.
   */
  private static void parsePosList(
    Element                 posListElement,
    String                  defaultSRS,
    int                     defaultSRSDim,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    GMLGeometryParserSettings settings)
  {
    if (posListElement == null) {
      return;
    }
    
    // 
    // SRS name.
    // 
    String  srsName  = parseSrsName(posListElement);
    Integer srsDimen = parseSrsDimension(posListElement);
    
    // 
    // Parse SRS.
    // 
    if (srsName != null) {
      // A posList, pos or corner element may carry its own srsName and srsDimension, overriding
      // those of its parent geometry.
      defaultSRS = srsName;
      if (settings.axisReversalAllowed) {
        axisReverted = CRSUtil.isAxisOrderReversed(
          settings.wmsVersion, srsName, settings.crsPreferences);
      }
      defaultSRSDim = CRSFactory.findCRS(srsName).getAxes().length;
    }
    if (srsDimen != null) {
      // 
      // Use local or current SRS_DIMENSION variable.
      // 
      defaultSRSDim = srsDimen;
    }
    
    // 
    // Parse positions.
    // 
    String   posList = XMLDocuments.getTextValue(posListElement, "");
    posList = Strings.trim(posList);
    String[] posTups = Strings.split(posList, " ");
    // Each position takes defaultSRSDim consecutive tokens. With dimension 2, "10 20 30 40" gives
    // (10,20) and (30,40). With dimension 3, "1 2 3 4 5 6" gives (1,2,3) and (4,5,6).
    int      posCnt  = Numbers.divInt(posTups.length, defaultSRSDim);
    
    // 
    // Enum positions.
    // 
    for (int i = 0; i < posCnt; i++) {
      // 
      // Extract.
      // 
      double   x = (defaultSRSDim > 0 ? Numbers.getDouble(posTups[i * defaultSRSDim + 0], 0.0) : 0.0);
      // Missing axes stay 0.0, so 2D data still produces a XYZ coordinate with z = 0.0. Unreadable
      // tokens fall back to 0.0.
      double   y = (defaultSRSDim > 1 ? Numbers.getDouble(posTups[i * defaultSRSDim + 1], 0.0) : 0.0);
      double   z = (defaultSRSDim > 2 ? Numbers.getDouble(posTups[i * defaultSRSDim + 2], 0.0) : 0.0);
      
      // 
      // Swap axis.
      // 
      if (axisReverted && (defaultSRSDim > 1)) {
        // 
        // Exchange X, Y => Y, X.
        // 
        double tmp = x;
        // There is no swap for one-dimensional data.
        x = y;
        y = tmp;
      }
      
      // 
      // An object instance.
      // 
      Coordinate spoint = settings.targetModel.createXYZ(x, y, z);
      
      // 
      // Transform object`s CRS if specified.
      // 
      if (settings.targetCRS != null && defaultSRS != null &&
          !settings.targetCRS.equals(defaultSRS))
      {
        CRSTransform.transformCoordinateTo(
          spoint, spoint, defaultSRS, settings.targetCRS);
      }
      
      // 
      // Add spoint to the array.
      // 
      targetPointArray.add(spoint);
    }
  }
  
  /**
   * Gets the sanitized srsName from a Geometry Element.
   */
  private static String parseSrsName(Element e) {
    String  srsName = null;
    // The namespaced attribute is checked first, then the plain one. Either value passes through
    // CRSUtil.parseOrbitCRS, and null means no srsName is present.
    if (e.hasAttributeNS("*", "srsName")) {
      srsName = e.getAttributeNS("*", "srsName");
      // Names read from the attribute are normalized here, so later equality checks compare the
      // parsed form.
      srsName = CRSUtil.parseOrbitCRS(srsName);
    }
    else if ((srsName = XMLDocuments.getAttributeValue(e, "srsName", null)) != null) {
      srsName = CRSUtil.parseOrbitCRS(srsName);
    }
    return srsName;
  }
  
  /**
   * Gets the sanitized srsDimension from a Geometry Element.
   */
  private static Integer parseSrsDimension(Element e) {
    Integer srsDimen = null;
    if (e.hasAttributeNS("*", "srsDimension")) {
      // A non-numeric srsDimension throws NumberFormatException in both branches.
      srsDimen = Integer.parseInt(e.getAttributeNS("*", "srsDimension"));
    }
    else {
      String  temp = XMLDocuments.getAttributeValue(e, "srsDimension", null);
      if (temp != null) {
        srsDimen = Integer.valueOf(temp);
      }
    }
    return srsDimen;
  }
  
  /**
   * Parse coordinates.
   *
   * @param  coordinatesElement  The element to be parsed.
   * @param  srsName             The name of SRS.
   * @param  axisReverted        Axis reversal.
   * @param  targetPointArray    The destination or target point array.
   * @param  settings            The settings to parse geometry elements.
   */
  private static void parseCoordinatesText(
    Element                 coordinatesElement,
    String                  srsName,
    boolean                 axisReverted,
    ArrayList<Coordinate>   targetPointArray,
    GMLGeometryParserSettings settings)
  {
    if (coordinatesElement == null) {
      return;
    }
    
    // 
    // Parse pos list.
    // 
    String   posList = XMLDocuments.getTextValue(coordinatesElement, "");
    // Tuples are space separated and axes comma separated. For example, "1,2 3,4" gives (1,2) and
    // (3,4).
    String[] posTups = Strings.split(posList, " ");
    
    // 
    // Enum positions.
    // 
    for (int i = 0; i < posTups.length; i++) {
      // 
      // Split the comma separated tuple.
      // 
      String   coordS = posTups[i];
      String[] coordA = Strings.split(coordS, ",");
      
      // 
      // Extract.
      // 
      double   x = (coordA.length > 0 ? Numbers.getDouble(coordA[0], 0.0) : 0.0);
      // A tuple without a comma gives y = 0.0 and is not swapped.
      double   y = (coordA.length > 1 ? Numbers.getDouble(coordA[1], 0.0) : 0.0);
      double   z = (coordA.length > 2 ? Numbers.getDouble(coordA[2], 0.0) : 0.0);
      
      // 
      // Swap axis.
      // 
      if (axisReverted && (coordA.length > 1)) {
        // 
        // Exchange X, Y => Y, X.
        // 
        double tmp = x;
        x = y;
        y = tmp;
      }
      
      // 
      // An object instance.
      // 
      Coordinate spoint = settings.targetModel.createXYZ(x, y, z);
      
      // 
      // Transform object`s CRS if specified.
      // 
      if (settings.targetCRS != null && srsName != null &&
          !settings.targetCRS.equals(srsName))
      {
        CRSTransform.transformCoordinateTo(spoint, spoint, srsName, settings.targetCRS);
      }
      
      // 
      // Add spoint to the array.
      // 
      targetPointArray.add(spoint);
    }
  }
}
