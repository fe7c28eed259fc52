/*
 * Draws trajectories as coloured ribbons over panorama views, in two ways. For flat viewport
 * rendering, renderViewportOverlay steps along each trajectory at a view-dependent index stride
 * and keeps the steps that have an end in the view. For each kept step it fills two gradient
 * triangles in render-space pixels and also collects them into the path returned by getSPath. For
 * display buffers, renderOverlay walks each trajectory with findVisibleSegment to pick
 * pixel-visible segments, then draws the same triangle pairs as world geometry in each mono or
 * stereo view buffer. Both routes build triangles with buildSegmentPaths, which mitres joints
 * through getPerpendicularLine, colour each end by its point's error value, and add a chevron from
 * createSegmentArea on one segment in five.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.LayerTrajectory;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.surface.WorldObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferOverlay;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public final class TrajectoryOverlay implements DisplayBufferOverlay, I_ViewportOverlay{

  /**
   * Supplies the trajectories to draw and the overlay size in pixels used to choose the index
   * stride in viewport rendering.
   */
  private Project project;

  /**
   * Gives the visibility switch checked by renderOverlay and maps each point's error value to a
   * colour.
   */
  private LayerTrajectory.RenderParameters renderParameters;

  /**
   * Rebuilt on every renderViewportOverlay call from all filled triangles in render-space
   * coordinates; it stays null when the view is 3D or there are no trajectories.
   */
  private SPath overlayPath;

  //---------------------------------------------------------------------------
  //	Constructor
  //---------------------------------------------------------------------------

  /**
   * Constructor.
   * @param _project Project
   * @param _renderParameters LayerTrajectory.RenderParameters
   */
  public TrajectoryOverlay(Project _project,
      LayerTrajectory.RenderParameters _renderParameters){
    project = _project;
    renderParameters = _renderParameters;
  }

  //---------------------------------------------------------------------------
  //	Public Static Methods
  //---------------------------------------------------------------------------

  /**
   * True if trajectory overlay can be shown.
   * ie. if there is no trajectory data set or if its item in current
   * mapping type is hidden.
   * 
   * @param _viewer PanoramaViewer
   * @param _project Project
   * @return boolean
   */
  public static boolean canShowTrajectoryOverlay(PanoramaViewer _viewer,
      Project _project){
    try{
      I_DataSet ds;
      // With no "Trajectory" data set there is nothing for the overlay to conflict with, so it may
      // be shown.
      if ((ds = _project.getDataSet("Trajectory")) == null) return true;
      String mappingType = _viewer.getMappingType();
      DataSetList list = _viewer.getDataSetList();
      DataSetItem item;
      // Only the first list item that belongs to the viewer's current mapping type and has the
      // same data set name decides the result: hidden gives true, visible gives false; if no item
      // matches, the loop ends and true is returned.
      for (int i = 0; i < list.size(); i++){
        boolean inGroup;
        if ((inGroup = (item = list.get(i)).isInGroup(mappingType)) == false) continue;
        if (ds.getDataSetName().equals(item.getDataSetName()) == false) continue;
        if (item.isVisible() == false) return true;
        return false;
      }
      return true;
    }catch (Exception e){
      Message.printError("TrajectoryOverlay",
          e,
          "Error while check if trajectory can be shown as overlay.");
    }
    // Reached only after an exception, which is logged; the overlay then defaults to being shown.
    return true;
  }

  /**
   * Returns true if given point falls in view.
   * @param _point Coord3dDouble
   * @param _view ViewDefinition
   * @param _pt Point2D.Double which is modified
   * @return boolean
   */
  private static boolean isPointInView(Coord3dDouble _point,
      ViewDefinition _view,
      Point2D.Double _pt){
    // The caller's _pt is reused as scratch space and holds the render-space position on return;
    // only X and Y are transformed, Z is ignored.
    _pt.x = _point.getX();
    _pt.y = _point.getY();
    _view.getWorkSet().getSystemToRenderTransform().transform(_pt, _pt);
    int x, y;
    // Casting truncates toward zero, so a point at x = -0.7 becomes 0 and counts as inside the
    // left edge.
    x = (int)_pt.x;
    y = (int)_pt.y;
    if ((x >= 0) &&
        (y >= 0) &&
        (x < _view.getViewWidth()) &&
        (y < _view.getViewHeight())){
      return true;
    }
    return false;
  }

  /**
   * Returns perpendicular which passes through given coordinate.
   * @param _pt0 Coord3dDouble
   * @param _pt1 Coord3dDouble
   * @param _pt2 Coord3dDouble
   * @return OLine3D
   */
  private static OLine3D getPerpendicularLine(Coord3dDouble _pt0,
      Coord3dDouble _pt1,
      Coord3dDouble _pt2){
    OLine3D output = null;
    // A missing previous point is mirrored through _pt1 from _pt2, so an open end is treated as a
    // straight continuation: _pt1 = (5,5), _pt2 = (7,5) gives _pt0 = (3,5).
    if (_pt0 == null) _pt0 = new Coord3dDouble(
        _pt1.getX() - (_pt2.getX() - _pt1.getX()),
        _pt1.getY() - (_pt2.getY() - _pt1.getY()),
        _pt1.getZ() - (_pt2.getZ() - _pt1.getZ())
        );
    // Same mirroring for a missing next point; if both neighbours are null the first mirror
    // already dereferences a null.
    if (_pt2 == null) _pt2 = new Coord3dDouble(
        _pt1.getX() - (_pt0.getX() - _pt1.getX()),
        _pt1.getY() - (_pt0.getY() - _pt1.getY()),
        _pt1.getZ() - (_pt0.getZ() - _pt1.getZ())
        );
    OPoint2D pt0, pt1, pt2;
    OLine2D line0, line1;
    OLine2D perpendicular;
    OPoint3D pt;
    // Work is done in 2D on X and Y only; Z is restored from _pt1 when the result is built.
    pt0 = OPoint2D.fromCoordinate(_pt0, false);
    pt1 = OPoint2D.fromCoordinate(_pt1, false);
    pt2 = OPoint2D.fromCoordinate(_pt2, false);

    //
    // Special cases
    //
    if (pt0.isEqual(pt1)) return output;
    if (pt2.isEqual(pt1)) return output;

    line0 = new OLine2D(pt1, pt0, false);
    line1 = new OLine2D(pt1, pt2, false);

    // We compute floating points on line0 and line1
    pt0 = line0.getPointAtDistance(1.0);
    pt2 = line1.getPointAtDistance(1.0);

    perpendicular = new OLine2D(pt0, pt2, false);
    perpendicular = perpendicular.getPerpendicular(pt1);

    // Both ends of the bisector carry _pt1's height, so offsets along it stay level with the track
    // point.
    pt = new OPoint3D(perpendicular.getPoint0().getX(),
        perpendicular.getPoint0().getY(), _pt1.getZ(),
        false);
    output = new OLine3D(pt,
        new OPoint3D(perpendicular.getPoint1().getX(),
            perpendicular.getPoint1().getY(), _pt1.getZ(),
            false),
        false);
    return output;
  }

  /**
   * Builds paths.
   * @param _track Trajectory
   * @param _indexes double[]
   * @param _trans CRSTransform
   * @param _w0 double
   * @param _w1 double
   * @param _view ViewDefinition
   * @param _inRenderSpace boolean
   * @return SPath[] Segment 0 and 1. Can be null.
   */
  private static SPath[] buildSegmentPaths(Trajectory _track,
      double[] _indexes,
      CRSTransform _trans,
      double _w0, double _w1,
      ViewDefinition _view,
      boolean _inRenderSpace){
    SPath[] output = null;
    Coord3dDouble pt0 = null, pt1 = null, pt2 = null, pt3 = null;
    OLine3D perpendicular0, perpendicular1;

    int index, indexP, indexN, indexP2;
    // Each fractional index is rounded to the nearest point (2.6 becomes 3); negative values stay
    // -1 and are passed to isValidPointIndex, which is how a missing neighbour is signalled.
    index = -1;
    if (_indexes[0] >= 0) index = (int)(_indexes[0] + 0.5);
    if (_track.isValidPointIndex(index) == true){
      pt0 = new Coord3dDouble(0,0,0);
      _track.getPoint(index, pt0, _trans);
    }
    indexP = -1;
    if (_indexes[1] >= 0) indexP = (int)(_indexes[1] + 0.5);
    if (_track.isValidPointIndex(indexP) == true){
      pt1 = new Coord3dDouble(0,0,0);
      _track.getPoint(indexP, pt1, _trans);
    }
    indexN = -1;
    if (_indexes[2] >= 0) indexN = (int)(_indexes[2] + 0.5);
    if (_track.isValidPointIndex(indexN) == true){
      pt2 = new Coord3dDouble(0,0,0);
      _track.getPoint(indexN, pt2, _trans);
    }
    indexP2 = -1;
    if (_indexes[3] >= 0) indexP2 = (int)(_indexes[3] + 0.5);
    if (_track.isValidPointIndex(indexP2) == true){
      pt3 = new Coord3dDouble(0,0,0);
      _track.getPoint(indexP2, pt3, _trans);
    }
    // The segment's own start and end points are required; the outer neighbours are optional and
    // only shape the mitre.
    if (pt1 == null) return output;
    if (pt2 == null) return output;

    // The start edge is mitred from the previous, start and end points, and the end edge from the
    // start, end and next points. Neighbouring segments that share a point therefore share an edge
    // without gaps.
    perpendicular0 = getPerpendicularLine(pt0, pt1, pt2);
    perpendicular1 = getPerpendicularLine(pt1, pt2, pt3);
    if (perpendicular0 == null) return output;
    if (perpendicular1 == null) return output;

    // pt00 and pt10 lie _w0 to either side of the start point, and pt01 and pt11 lie _w1 to either
    // side of the end point; the ribbon is 2 * w wide at each end.
    OPoint3D pt00 = perpendicular0.getPointAtDistance(_w0);
    OPoint3D pt10 = perpendicular0.getPointAtDistance(-_w0);
    OPoint3D pt01 = perpendicular1.getPointAtDistance(_w1);
    OPoint3D pt11 = perpendicular1.getPointAtDistance(-_w1);

    // Offsets are applied in system units before this conversion, so the widths passed in must be
    // system-unit values; only X and Y go to render space and Z is kept.
    if (_inRenderSpace){
      Point2D.Double pt;
      pt = new Point2D.Double(pt00.getX(), pt00.getY());
      _view.getWorkSet().getSystemToRenderTransform().transform(pt, pt);
      pt00 = new OPoint3D(pt.x, pt.y, pt00.getZ(), false);
      pt = new Point2D.Double(pt10.getX(), pt10.getY());
      _view.getWorkSet().getSystemToRenderTransform().transform(pt, pt);
      pt10 = new OPoint3D(pt.x, pt.y, pt10.getZ(), false);
      pt = new Point2D.Double(pt01.getX(), pt01.getY());
      _view.getWorkSet().getSystemToRenderTransform().transform(pt, pt);
      pt01 = new OPoint3D(pt.x, pt.y, pt01.getZ(), false);
      pt = new Point2D.Double(pt11.getX(), pt11.getY());
      _view.getWorkSet().getSystemToRenderTransform().transform(pt, pt);
      pt11 = new OPoint3D(pt.x, pt.y, pt11.getZ(), false);
    }

    SPart part;
    // The quadrilateral is split along the diagonal pt00 to pt11: triangle 0 holds the whole start
    // edge plus pt11, and triangle 1 holds the whole end edge plus pt00. createGradientPaint and
    // createSegmentArea rely on this vertex order.
    part = new SPart(CoordinateModel.CM_3D);
    part.moveTo(pt00.getCoordinate());
    part.lineTo(pt10.getCoordinate());
    part.lineTo(pt11.getCoordinate());
    part.close();
    SPath child0, child1;
    child0 = SPath.fromPart(part);
    part = new SPart(CoordinateModel.CM_3D);
    part.moveTo(pt01.getCoordinate());
    part.lineTo(pt11.getCoordinate());
    part.lineTo(pt00.getCoordinate());
    part.close();
    child1 = SPath.fromPart(part);

    output = new SPath[]{child0, child1};

    return output;
  }

  /**
   * Create color gradient.
   * @param _path SPath
   * @param _c0 Color
   * @param _c1 Color
   * @return GradientPaint
   */
  private static GradientPaint createGradientPaint(SPath _path,
      Color _c0,
      Color _c1){
    OPoint2D pt0, pt1, pt2, pt3;
    SPart part;
    // Takes the triangle's first two vertices as one edge and the third as the opposite corner;
    // the gradient runs from the foot of the corner on that edge to the corner itself. With
    // buildSegmentPaths' order, triangle 0 fades from the start edge to the end, and triangle 1
    // from the end edge to the start.
    part = _path.getPart(0);
    pt0 = OPoint2D.fromCoordinate(part.getCoordinate(0), false);
    pt2 = OPoint2D.fromCoordinate(part.getCoordinate(1), false);
    pt3 = OPoint2D.fromCoordinate(part.getCoordinate(2), false);
    OLine2D line = new OLine2D(pt0, pt2, false);
    pt1 = line.getPoint(line.getProjection(pt3));
    Point2D.Double pt0D = new Point2D.Double(pt1.getX(), pt1.getY());
    Point2D.Double pt1D = new Point2D.Double(pt3.getX(), pt3.getY());
    return new GradientPaint(pt0D, _c0, pt1D, _c1);
  }

  //
  // Area
  //
  /**
   * Create area.
   * @param _segment SPath[]
   * @return SpatialArea
   */
  private static SpatialArea createSegmentArea(SPath[] _segment){

    Coord3dDouble ptA, ptB, ptC, ptD, ptE, ptF;
    OPoint3D ptG, ptH, ptI;
    int index;
    SPath currentPath;
    SPart currentPart;
    // Vertices 0 and 1 of triangle 1 are the end edge (A and B), with C its midpoint; those of
    // triangle 0 are the start edge (D and E), with F its midpoint.
    index = 1;
    currentPath = _segment[index];
    currentPart = currentPath.getPart(0);
    ptA = (Coord3dDouble)currentPart.getCoordinate(0);
    ptB = (Coord3dDouble)currentPart.getCoordinate(1);
    ptC = new Coord3dDouble(0.5 * (ptA.getX() + ptB.getX()),
        0.5 * (ptA.getY() + ptB.getY()),
        0.5 * (ptA.getZ() + ptB.getZ()));
    index = 0;
    currentPath = _segment[index];
    currentPart = currentPath.getPart(0);
    ptD = (Coord3dDouble)currentPart.getCoordinate(0);
    ptE = (Coord3dDouble)currentPart.getCoordinate(1);
    ptF = new Coord3dDouble(0.5 * (ptD.getX() + ptE.getX()),
        0.5 * (ptD.getY() + ptE.getY()),
        0.5 * (ptD.getZ() + ptE.getZ()));

    OLine3D lineD, lineF, lineA;
    // Three lines run forward from the start edge along both ribbon sides and the centre line.
    lineD = OLine3D.fromCoordinates(ptD, ptA);
    lineF = OLine3D.fromCoordinates(ptF, ptC);
    lineA = OLine3D.fromCoordinates(ptE, ptB);

    double distance;
    distance = CoordinateUtils.distance3D(ptD, ptE);
    double distanceH = 0.75 * distance;
    double distanceI = 0.25 * distance;
    ptG = lineD.getPointAtDistance(distanceI);
    ptH = lineF.getPointAtDistance(distanceH + distanceI);
    ptI = lineA.getPointAtDistance(distanceI);

    SPath path;
    path = new SPath(CoordinateModel.CM_3D);
    // The outline visits D, G, tip, I, E, then the notch, forming an arrow pointing from the start
    // toward the end of the segment.
    path.moveTo(lineD.getPoint0().getCoordinate());
    path.lineTo(ptG.getCoordinate());
    path.lineTo(ptH.getCoordinate());
    path.lineTo(ptI.getCoordinate());
    path.lineTo(lineA.getPoint0().getCoordinate());
    path.lineTo(lineF.getPointAtDistance(distanceH).getCoordinate());
    path.close();

    return new SpatialArea(path);
  }

  private static Color fadeTowardGray(Color _color){
    // Factor 0.5 puts the colour halfway toward gray; the int constructor yields an opaque colour
    // whatever alpha the input had.
    return new Color(Colors.interpolate(_color.getRGB(), Color.GRAY.getRGB(), 0.5));
  }

  //---------------------------------------------------------------------------
  //	Class Implementation
  //---------------------------------------------------------------------------

  /**
   * Returns overlay main geometry.
   * @return SPath
   */
  public final SPath getSPath(){
    return overlayPath;
  }

  //---------------------------------------------------------------------------
  //	I_ViewportOverlay
  //---------------------------------------------------------------------------

  /**
   * (non-Javadoc)
   * @see com.torvibex.orbit.system.client.I_ViewportOverlay#renderViewportOverlay(java.awt.Graphics2D, com.torvibex.orbit.core.render.ViewDefinition, java.util.TreeMap)
   */
  public final void renderViewportOverlay(Graphics2D _g2D,
      ViewDefinition _view,
      TreeMap _data){
    // Cleared first so that an early return never leaves geometry from an earlier render in
    // getSPath.
    overlayPath = null;

    if (_view.is3D()) return;

    Trajectory[] tracks = null;
    try{
      tracks = project.getType().getTrajectories();
    }catch (Exception e){
      Message.printError("TrajectoryOverlay",
          e,
          "Error while getting trajectories");
    }
    if (tracks == null) return;
    if (tracks.length == 0) return;

    String crs = _view.getCRS();
    Point2D.Double pt;
    pt = new Point2D.Double();
    // Six pixels converted to system units, used as the half-width at both ends, giving a ribbon
    // about twelve pixels wide on screen.
    double w = 6.0 * _view.getWorkSet().getRenderToSystemScale();
    // The caller's composite is saved and restored at the end; triangles are drawn at 60% opacity
    // and chevrons fully opaque.
    Composite composite = _g2D.getComposite();
    AlphaComposite composite0 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
    AlphaComposite composite1 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    _g2D.setComposite(composite0);

    overlayPath = new SPath(CoordinateModel.CM_3D);
    for (Trajectory track : tracks){
      double incrementD;
      // Non-positive strides skip the track; strides below 1 are raised to 1 so the loop always
      // advances by at least one point.
      incrementD = track.getIndexStepForView(_view, project.getTrajectoryOverlaySizePixels());
      if (incrementD <= 0.0) continue;
      if (incrementD < 1.0) incrementD = 1.0;

      CRSTransform trans = null;
      // Track points are converted only when the track's CRS differs from the view's, compared
      // case-insensitively; null means no conversion.
      if (crs.equalsIgnoreCase(track.getCRS()) == false){
        trans = new CRSTransform(track.getCRS(), crs);
      }

      int index0, index1;
      boolean inView;
      inView = false;

      SPath[] paths;
      Color color0, color1;
      int polygonCount = 0;
      double indexD = 0.0;
      // indexD moves in fractional strides and is rounded at each use; with a stride of 2.5, steps
      // cover points 0 to 3, then 3 to 5, then 5 to 8.
      while ((int)(indexD + 0.5) < track.getPointList().size()){
        // Check if point is visible
        inView = false;
        index0 = (int)(indexD + 0.5);
        if (track.isValidPointIndex(index0) == true){
          index1 = (int)(indexD + 0.5 + incrementD);
          if (track.isValidPointIndex(index1) == true){
            Coord3dDouble pt0, pt1;
            pt0 = new Coord3dDouble(0,0,0);
            track.getPoint(index0, pt0, trans);
            pt1 = new Coord3dDouble(0,0,0);
            track.getPoint(index1, pt1, trans);
            // A step counts as in view when either rounded endpoint falls inside the view; a step
            // crossing the view with both ends outside is skipped.
            if ((isPointInView(pt0, _view, pt) == true) ||
                (isPointInView(pt1, _view, pt) == true)) inView = true;
          }
        }
        if (inView){
          // The neighbours one stride before and after give the mitres; a negative previous index
          // means no neighbour, and the edge is mirrored.
          paths = buildSegmentPaths(track,
              new double[]{
              indexD - incrementD,
              indexD,
              indexD + incrementD,
              indexD + incrementD * 2.0}, trans, w, w, _view, true);
          if (paths != null){
            // Each end takes its colour from its own point's error value, and the two triangles
            // blend between them.
            color0 = renderParameters.getErrorColor(track.getPointList().get((int)(indexD + 0.5)).e);
            color1 = renderParameters.getErrorColor(track.getPointList().get((int)(indexD + 0.5 + incrementD)).e);
            SPath childPath0 = paths[0];
            SPath childPath1 = paths[1];
            overlayPath.addParts(childPath0);
            overlayPath.addParts(childPath1);
            _g2D.setPaint(createGradientPaint(childPath0, color0, color1));
            _g2D.fill(childPath0);
            _g2D.setPaint(createGradientPaint(childPath1, color1, color0));
            _g2D.fill(childPath1);

            // Only steps that produced triangles are counted, so every fifth drawn step gets an
            // opaque chevron; the 60% composite is restored afterwards for the next triangles.
            polygonCount++;
            if ((polygonCount % 5) == 0){
              SpatialArea segmentGeometry = createSegmentArea(paths);
              _g2D.setColor(fadeTowardGray(color0));
              _g2D.setComposite(composite1);
              _g2D.fill(segmentGeometry.getPath());
              _g2D.setComposite(composite0);
            }
          }
        }
        indexD += incrementD;
      }
    }
    _g2D.setComposite(composite);
  }

  //---------------------------------------------------------------------------
  //	Private Static Methods
  //---------------------------------------------------------------------------

  /**
   * Returns true if given point is visible.
   * @param _track Trajectory
   * @param _index int
   * @param _transform CRSTransform
   * @param _projection ViewProjection
   * @param _pt OPoint3D Contains results too.
   * @param _rect Rectangle2D.Double
   * @return boolean
   */
  private static boolean isPointVisible(Trajectory _track,
      int _index,
      CRSTransform _transform,
      ViewProjection _projection,
      OPoint3D _pt,
      Rectangle2D.Double _rect){
    // _pt receives the projected pixel position, with Z reset to 0 afterwards; a point that does
    // not project, as reported by worldToPixel, is treated as invisible.
    Coord3dDouble coordinate = new Coord3dDouble(0,0,0);
    _track.getPoint(_index, coordinate, _transform);
    _pt.setX(coordinate.getX());
    _pt.setY(coordinate.getY());
    _pt.setZ(coordinate.getZ());
    boolean isVisible = _projection.worldToPixel(_pt, _pt);
    _pt.setZ(0.0);
    if (isVisible == false) return false;
    // check if pixel is in rectangle
    return _rect.contains(_pt.getX(), _pt.getY());
  }

  /**
   * Returns two point indexes if segment falls in given _projection
   * and longer than 10 pixels.
   * @param _track Trajectory
   * @param _offset int
   * @param _transform CRSTransform
   * @param _projection ViewProjection
   * @param _length double
   * @param _rect Rectangle2D.Double
   * @return int[] Index of points to read for this segment. Can be null.
   */
  private static int[] findVisibleSegment(Trajectory _track,
      int _offset,
      CRSTransform _transform,
      ViewProjection _projection,
      double _length,
      Rectangle2D.Double _rect){
    // The search starts at _offset and returns the first pair of point indexes forming a usable
    // segment, or null when the end of the track is reached without one.
    int[] output = null;
    // We start at given offset
    int index0 = _offset;
    int index1;
    OPoint3D pt0, pt1;
    pt0 = OPoint3D.create();
    pt1 = OPoint3D.create();

    for (int index = index0 + 1; index < _track.getPointList().size(); index++){
      boolean index0Visible, index1Visible;
      // check if vertices are visible
      // This method updates points coodrinates
      index0Visible = isPointVisible(_track, index0,
          _transform, _projection, pt0, _rect);
      index1Visible = isPointVisible(_track, index,
          _transform, _projection, pt1, _rect);
      // Case 1: no visible point
      if ((index0Visible == false) && (index1Visible == false)){
        // With neither end visible both indexes advance together, so index always stays greater
        // than index0.
        index0++;
        continue;
      }
      // Case 2: half visible line
      if (index0Visible == false){
        // A segment with exactly one visible end is returned whatever its length, so lines leaving
        // or entering the rectangle are kept.
        output = new int[]{index0, index};
        break;
      }
      if (index1Visible == false){
        // First point is visible and second is not
        output = new int[]{index0, index};
        break;
      }
      else{
        // Squared segment length in pixels
        double length = pt1.getSquaredDistance(pt0);
        if (length < 100.0){
          // Current segment is too short. Take next point
          continue;
        }
        else{
          // We found a visible line segment
          output = new int[]{index0, index};
          break;
        }
      }
    }

    return output;
  }

  private void drawTrajectoriesInBuffer(ViewBuffer _viewBuffer){
    Trajectory[] tracks = null;
    try{
      tracks = project.getType().getTrajectories();
    }catch (Exception e){
      Message.printError("TrajectoryOverlay",
          e,
          "Error while getting trajectories");
    }
    if (tracks == null) return;
    if (tracks.length == 0) return;
    ViewProjection projection = _viewBuffer.getProjection();
    Coord3dDouble origin =
      projection.getOrigin().getCoordinate();
    // The 64-pixel margin lets segments just outside the view be found so ribbons reach the edges.
    int marge = 64;
    Rectangle2D.Double rect = new Rectangle2D.Double((double)-marge,
        (double)-marge,
        (double)(projection.getWidth() + marge * 2),
        (double)(projection.getHeight() + marge * 2));

    ViewGraphics viewGraphics = new ViewGraphics(_viewBuffer);
    for (Trajectory track : tracks){
      CRSTransform trans = null;
      if (projection.getCRS().equalsIgnoreCase(track.getCRS()) == false){
        trans = new CRSTransform(track.getCRS(),
            projection.getCRS());
      }

      //
      // Segments to draw
      //
      ArrayList<int[]> segments = new ArrayList<int[]>();
      int[] segment;
      int incrementIndex = 0;
      double minimumSegmentLengthPixel = 100.0;
      // Each search resumes at the previous segment's end, and a returned segment always ends
      // after its start, so the loop advances and stops when null is returned.
      while ((segment = findVisibleSegment(track,
          incrementIndex,
          trans, projection,
          minimumSegmentLengthPixel, rect)) != null){
        segments.add(segment);
        incrementIndex = segment[1];
      }
      Message.print("TrajectoryOverlay", "Trajectory size is " + track.getPointList().size());
      Message.print("TrajectoryOverlay", "Found "+segments.size()+" line segments for view "+projection);

      int[] segmentN;
      int i0, i1, i0P, i1N;
      double w0, w1;
      Coord3dDouble coordinate;
      for (int index = 0; index < segments.size(); index++){
        // i0 and i1 are mandatory. i0P, i1N are not.
        // Index -1 means no point.
        segment = segments.get(index);
        i0 = segment[0];
        i1 = segment[1];
        i0P = -1;
        i1N = -1;
        // A neighbour index is used only when the adjacent segment touches this one at the shared
        // point; otherwise it stays -1 and that edge is mirrored.
        if (index > 0) if (segments.get(index - 1)[1] == i0){
          i0P = segments.get(index - 1)[0];
        }
        if (index < segments.size() - 1) if (segments.get(index + 1)[0] == i1){
          i1N = segments.get(index + 1)[1];
        }
        // Compute segment width depending on distance to camera
        coordinate = new Coord3dDouble(0,0,0);
        track.getPoint(i0, coordinate, trans);
        // Half-width is three pixels at the point's distance from the projection origin, so the
        // ribbon keeps a steady screen width; it is never below 0.5.
        w0 = 3.0 * projection.getRaster().getPixelSizeAtDistance(CoordinateUtils.distance3D(coordinate, origin));
        if (w0 < 0.5) w0 = 0.5;
        coordinate = new Coord3dDouble(0,0,0);
        track.getPoint(i1, coordinate, trans);
        w1 = 3.0 * projection.getRaster().getPixelSizeAtDistance(CoordinateUtils.distance3D(coordinate, origin));
        if (w1 < 0.5) w1 = 0.5;
        // No view is passed because geometry stays in world coordinates here; the conversion in
        // buildSegmentPaths is used only by the viewport route.
        SPath[] paths = buildSegmentPaths(track, new double[]{i0P, i0, i1, i1N}, trans, w0, w1, null, false);
        if (paths != null){
          // Paint first part
          Color color0 = renderParameters.getErrorColor(track.getPointList().get(i0).e);
          Color color1 = renderParameters.getErrorColor(track.getPointList().get(i1).e);

          SpatialArea spath;
          // First triangle
          spath = new SpatialArea(paths[0]);
          viewGraphics.drawWorldPath(null,
              spath,
              null,
              new WorldObject(projection, spath, null),	// object
              null,
              null,
              color0,
              0.4);
          // Second triangle
          spath = new SpatialArea(paths[1]);
          viewGraphics.drawWorldPath(null,
              spath,
              null,
              new WorldObject(projection, spath, null),	// object
              null,
              null,
              color1,
              0.4);
          // Here the chevron goes on segments at list positions 0, 5, 10 and so on, shifted with a
          // depth offset of -0.25, unlike the triangles.
          if ((index % 5) == 0){
            SpatialArea segmentGeometry = createSegmentArea(paths);
            WorldObject object;
            object = new WorldObject(projection, segmentGeometry, null);
            object.setDepthOffset(-0.25);
            viewGraphics.drawWorldPath(null,
                segmentGeometry,
                null,
                object,	// object
                null,
                null,
                fadeTowardGray(color0),
                0.0);
          }
        }
      }
    } // End loop on trajectories
  }

  //---------------------------------------------------------------------------
  //	DisplayBufferOverlay
  //---------------------------------------------------------------------------
  public final void renderOverlay(DisplayBuffer _displayBuffer,
      Map<String, Object> _data){
    // Nothing is drawn while the trajectory layer's render parameters are not visible.
    if (renderParameters.isVisible() == false) return;
    if (_displayBuffer instanceof DisplayBufferMono){
      DisplayBufferMono mono = (DisplayBufferMono)_displayBuffer;
      ViewBuffer buffer = mono.getViewBuffer();
      mono.getViewBuffer().getHotspotList();
      drawTrajectoriesInBuffer(buffer);
    }
    else if (((Object)_displayBuffer) instanceof DisplayBufferStereo){
      // In stereo the trajectories are found and drawn separately for the left and right view
      // buffers, since each has its own projection.
      DisplayBufferStereo stereo = (DisplayBufferStereo)(Object)_displayBuffer;
      ViewBuffer buffer = stereo.getLeftViewBuffer();
      stereo.getLeftViewBuffer().getHotspotList();
      drawTrajectoriesInBuffer(buffer);
      buffer = stereo.getRightViewBuffer();
      stereo.getRightViewBuffer().getHotspotList();
      drawTrajectoriesInBuffer(buffer);
    }
  }
}
