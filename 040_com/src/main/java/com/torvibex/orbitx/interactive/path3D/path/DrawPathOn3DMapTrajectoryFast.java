package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.model.AreaTrajectoryObject;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Viewport function for the 3D viewer that builds a path from trajectory-areas with two left
 * clicks. The first click must land inside an area's screen bounds. The second click picks the end
 * area, and every area whose object id lies between the two ids becomes the path. While active,
 * visible areas are drawn blue and the chain under the mouse is drawn red.
 */
public final class DrawPathOn3DMapTrajectoryFast extends AbstractFunction implements
    I_ViewportOverlay, MouseListener, MouseMotionListener, MouseWheelListener {
 
  ///////////////////////////////////////////////////////
  // instance variables
  
  private ControlManager controlManager;
  
  private ViewportFunctionGroup functionGroup;
  
  private ViewerComponent viewerComponent;
    
  private Cursor activeCursor;
  
  // last view definition
  
  private ViewDefinition lastViewDefinition;
  
  // current first point, if needed
  
  private Coordinate firstPoint;
  private Coordinate secondPoint;
    
  // list of visible trajectory-areas
  
  private ArrayList<AreaTrajectoryObject> filteredAreas;
  
  // list of the current selected trajectory-areas during mouse move
  
  private ArrayList<AreaTrajectoryObject> highlightedAreas;

  private AreaTrajectoryObject firstArea;
  
  // is the function activated or not
  
  private boolean activated;
 
  ///////////////////////////////////////////////////////
  // construction

  public DrawPathOn3DMapTrajectoryFast(ControlManager controlManager)
      throws Exception {
    this.controlManager = controlManager;
    functionGroup = this.controlManager.getBasicFunctionGroup();
    viewerComponent = this.controlManager.getViewerComponent3D();
    activeCursor=new Cursor(Cursor.CROSSHAIR_CURSOR);
    highlightedAreas=new ArrayList<AreaTrajectoryObject>();
  }

  /**
   * this function belongs to the functions group
   */
  public final ViewportFunctionGroup getGroup() {
    return functionGroup;
  }

  /**
   * get name of the function
   */
  public final String getName() {
    return "Draw Path";
  }

  public final String getDisplayName() {
    return getName();
  }
  
  public final Image getDisplayIcon() {
    return ControlManager.getConstructionCursorImageName();
  }
  
  /**
   * function can/should be enabled ?
   */
  public final void setEnabled(boolean v) {
  }

  public final Cursor getActiveCursor() {
    return activeCursor;
  }
  
  public final void setActiveCursor(Cursor c) {
    activeCursor=c;
  }
  
  /**
   * activation
   */
  public final void activate() {
    Message.print("DrawPathOn3DMapTrajectoryFast", "Activate Function");
    activated=true;
    viewerComponent.addOverlay(this);
    viewerComponent.getComponent().addMouseListener(this);
    viewerComponent.getComponent().addMouseMotionListener(this);
    viewerComponent.getComponent().addMouseWheelListener(this);
    viewerComponent.getComponent().repaint();
    // do a first highlight
    updateHighlight(null);
  } // end activate
  
  /**
   * deactivation
   */
  public final void deactivate() {

    // Returning early makes a repeated deactivate a no-op. Without it, listener removal and the
    // path reset would run twice.
    if (!activated) return;
    
    Message.print("DrawPathOn3DMapTrajectoryFast", "Deactivate Function");

    activated=false;
    
    viewerComponent.removeOverlay(this);
    viewerComponent.getComponent().removeMouseListener(this);   
    viewerComponent.getComponent().removeMouseMotionListener(this);   
    viewerComponent.getComponent().removeMouseWheelListener(this);
    close();
    // secondPoint is reset only here, so null means no second click happened since activation. In
    // that case the path is rebuilt from all trajectory-areas. After a second click, the path set
    // in mouseClicked is kept.
    if (secondPoint==null)
    {
      controlManager.getPathController().createPathDataSetWithTrajectoryAreas();
      controlManager.getPathComponent().informPathListener(true);
    }
    firstPoint=null;
    firstArea=null;
    secondPoint=null;
    highlightedAreas.clear();
    filteredAreas=null;
    lastViewDefinition=null;    
    controlManager.getPathComponent().clearAllToggleButtons(false, false, false, false, false, false, false, false, 
    		true, false, false, false, false, false, false, false, false);
    controlManager.getPathComponent().setToggleButtonDrawTrajectory3DMapFast();
    viewerComponent.getComponent().repaint();

  } // end deactivate

  
  /**
   * get if the function have been activated or not
   */
  public final boolean isActivated() {
    return activated;
  }
  
  ///////////////////////////////////////////////////////
  // operations
  
  /**
   * test if the given view definition is in range of trajectory-areas
   * ATTENTION: view and trajectory-areas must be in the same crs
   * 
   * @param controlManager
   * @param viewDefinition
   * @return true if actual center point of view is in distance to all trajectory-areas
   */
  private static boolean isViewInRange(ControlManager controlManager, 
      ViewDefinition viewDefinition) {
    if (viewDefinition==null) return false;
    // get bounds of list with all trajectory-areas
    CRSSpatialBounds crsBounds=controlManager.getPathController().getBoundsTrajectoryAreas();
    // Without trajectory-area bounds the view never counts as in range, so clicks and the visible
    // list are disabled.
    if (crsBounds==null) return false;
    // test distance of view center point to list center of trajectory-areas
    // if distance greater than some specific distance - return false
    crsBounds=crsBounds.transformTo(viewDefinition.getCRS());
    final double MAX_CENTER_POINT_DISTANCE_TO_LIST=500.0;
    SpatialBounds spatialBounds=crsBounds.getBounds();
    double d=spatialBounds.getDistance3D(viewDefinition.getOrigin3D());
    if (d>MAX_CENTER_POINT_DISTANCE_TO_LIST) 
    {
      Message.print("DrawPathOn3DMapTrajectoryFast", "Distance from center to origin is to big : "+
          d+" (max="+ MAX_CENTER_POINT_DISTANCE_TO_LIST +")");
      return false;
    }
    return true;
  }
  
  /**
   * Projects a 3D Point to the pixel 3D Point
   * 
   * @param viewProjection
   * @param coordinate
   * @return Pixel Coordinate if projection was successful, otherwise null
   */
  private static Coord3dDouble projectToPixel(ViewProjection viewProjection, Coordinate coordinate) 
  {
    OPoint3D pWorld=new OPoint3D(coordinate.getX(),coordinate.getY(),coordinate.getZ(),false);
    OPoint3D pPixel=OPoint3D.create();
    boolean r=viewProjection.worldToPixel(pWorld, pPixel);
    // error in projection
    if (r==false) return null;
    return new Coord3dDouble(pPixel.getX(),pPixel.getY(),pPixel.getZ());
  }

  /**
   * Rendering
   */
  public final void renderViewportOverlay(Graphics2D g, 
      ViewDefinition viewDefinition,TreeMap renderMap) {

    // Nothing is drawn unless this is the active function of the 3D function manager.
    if (!controlManager.getViewportFunctionManager3D().isActiveFunction(this)) return;
    
    ViewProjection viewProjection=viewDefinition.getProjection();
    
    Graphics2D rc=g;
    
    // The graphics state is saved here and restored in the finally block, which also runs after
    // the catch returns. Other overlays sharing this Graphics2D see unchanged settings.
    Composite oldComposite=rc.getComposite();
    RenderingHints oldRenderingHints=rc.getRenderingHints();
    Color oldColor=rc.getColor();
    Stroke oldStroke=rc.getStroke();
    rc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    try {
      
      String crs=viewProjection.getCRS();
      
      // special highlight by mouse move over areas
      
      if (highlightedAreas.size()>0)
      {
        // get composite to mark areas semi transparent red
        rc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
        rc.setColor(Color.RED);
        rc.setStroke(new BasicStroke(12.0f));
        int k=0;
        // path to collect all
        SPath path=new SPath(CoordinateModel.CM_3D);
        
        while (k<highlightedAreas.size())
        {
          AreaTrajectoryObject object=highlightedAreas.get(k);
          SpatialLine line=object.getLine(crs);
  
          // Only the first part of each line is used. It is drawn as one straight segment from its
          // start pixel to its end pixel, and vertices between them are ignored.
          SPart part=line.getPath().getFirstPart();
    
          // start- and end coordinate in 3D coords
          Coordinate cs=part.getStartCoordinate();
          Coordinate ce=part.getEndCoordinate();
    
          Coord3dDouble cdPixel=projectToPixel(viewProjection,cs);
          Coord3dDouble cdPixelEnd=projectToPixel(viewProjection,ce);
          // skip segments with an endpoint that cannot be projected
          if ((cdPixel==null)||(cdPixelEnd==null))
          {
            k++;
            continue;
          }
    
          // temporary path, to connect both pixel points
          SPath pathLine=new SPath(CoordinateModel.CM_3D);
          pathLine.moveTo(cdPixel);
          pathLine.lineTo(cdPixelEnd);
    
          // All red segments are collected into one path and drawn with a single call. Where
          // segments overlap, the half-transparent stroke is blended once instead of darkening.
          path.addParts(pathLine);
          k++;
        }
        // draw the path of highlighted trajectory-areas
        rc.draw(path);
        
      }
      
      // normally only the trajectory-areas are displayed, which are visible on the screen
      
      if (filteredAreas!=null)
      {
        // get composite to mark lines blue undercolored
        rc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f));
        rc.setColor(Color.BLUE);
        rc.setStroke(new BasicStroke(2.0f));  
        int k=0;
        while (k<filteredAreas.size())
        {
          AreaTrajectoryObject object=filteredAreas.get(k);
          SpatialLine line=object.getLine(crs);
  
          SPart part=line.getPath().getFirstPart();
    
          // start- and end coordinate in 3D coords
          Coordinate cs=part.getStartCoordinate();
          Coordinate ce=part.getEndCoordinate();
    
          Coord3dDouble cdPixel=projectToPixel(viewProjection,cs);
          Coord3dDouble cdPixelEnd=projectToPixel(viewProjection,ce);
          // skip segments with an endpoint that cannot be projected
          if ((cdPixel==null)||(cdPixelEnd==null))
          {
            k++;
            continue;
          }
    
          // temporary path, to connect both pixel points
          SPath pathLine=new SPath(CoordinateModel.CM_3D);
          pathLine.moveTo(cdPixel);
          pathLine.lineTo(cdPixelEnd);
    
          // draw the path
          rc.draw(pathLine);
          k++;
        }
      }
    }
    catch (Exception e)
    {
      Message.printError("DrawPathOn3DMapTrajectoryFast", e, 
          "Error while rendering");
      return;
    }
    finally
    {
      rc.setComposite(oldComposite);
      rc.setRenderingHints(oldRenderingHints);
      rc.setColor(oldColor);
      rc.setStroke(oldStroke);
    }
  }
  
  /**
   * Mouse events.
   * For 3D-System we only allow the simple mouse handling.
   */ 
  public final void mouseClicked(MouseEvent e) {
    
    // test if we are active
    
    if (!controlManager.getViewportFunctionManager3D().isActiveFunction(this)) return;
    
    // only handle left button
    
    if (e.getButton() != MouseEvent.BUTTON1) return;
    
    // be sure that the actual view center point is in range of trajectory areas

    if (!isViewInRange(controlManager,controlManager.getViewDefinition())) return;
 
    // test if we must register the start point or not

    if (firstPoint==null)
    {
      // one-click
      
      firstPoint=new Coord2dDouble(e.getX(),e.getY());
      Message.print("DrawPathOn3DMapTrajectoryFast", "First point : "+firstPoint);
      // test if we are above a trajectory-area
      // we need a valid first-area, otherwise we will ignore this point
      
      boolean success=findFirstArea(); 
      Message.print("DrawPathOn3DMapTrajectoryFast", "Have we a first trajectory-area? "+success); 
      // Without a hit the click is dropped, so the next click is again treated as a first click.
      if (!success) 
      {
        // invalid action - reset
        firstPoint=null;
      }
      // repaint
      viewerComponent.getComponent().repaint();
    } // first clicking
    else
    {
      // two-click
      
      secondPoint=new Coord2dDouble(e.getX(),e.getY());
      Message.print("DrawPathOn3DMapTrajectoryFast", "Second point : "+secondPoint);   
      
      // the list with all selected areas
      
      ViewDefinition viewDefinition=controlManager.getViewDefinition();
      ArrayList<AreaTrajectoryObject> pathObjects=new ArrayList<AreaTrajectoryObject>();
      ArrayList<AreaTrajectoryObject> areaSource=controlManager.getPathController().getListAreaTrajectoryObjects();      
      // The second click is matched against the full area list, not filteredAreas. The end area
      // therefore need not be among the areas drawn as visible.
      selectAreasBetween(viewDefinition,pathObjects,areaSource,firstArea,secondPoint);

      // Only firstPoint is cleared; firstArea stays set. Mouse moves keep highlighting chains from
      // it until the next first click replaces it through findFirstArea.
      firstPoint=null;
      
      // create the path
      
      if (pathObjects.size()==0)
        // reset, we will create the whole list
        controlManager.getPathController().createPathDataSetWithTrajectoryAreas();
      else
        // create the path
        controlManager.getPathController().setPathWithTrajectoryAreas(pathObjects);

      controlManager.getPathComponent().informPathListener(true);
      controlManager.getPathComponent().clearPanel();
      controlManager.getPathComponent().setToggleButtonDrawTrajectory3DMapFast();
        
      // repaint is needed
      viewerComponent.getComponent().repaint();
      
    }// second clicking
    
  } // end_of_mouse_clicked
  
  /**
   * find the first trajectory-area
   * 
   * @return true if found a trajectory-area, otherwise false
   */
  private boolean findFirstArea()
  {
    // Clearing up front means a failed search leaves no first area and no highlight.
    firstArea=null;
    highlightedAreas.clear();

    if (firstPoint==null) return false;
    ViewDefinition vd;
    if ((vd=controlManager.getViewDefinition())==null) return false;
    
    // get complete source list of all selected areas
    
    ArrayList<AreaTrajectoryObject> allAreas=
      controlManager.getPathController().getListAreaTrajectoryObjects();
    if (allAreas==null) return false;
    
    Coord2dDouble retPoint=new Coord2dDouble(firstPoint.getX(), firstPoint.getY());
    
    int k=0;
    while (k<allAreas.size())
    {
      AreaTrajectoryObject object=allAreas.get(k);
      // do the test if the mouse point is inside the area
      SPath screenBounds;
      if ((screenBounds=object.getScreenBoundsMap3D(vd))!=null)
      {
        boolean r=Areas.pointInside(retPoint, screenBounds, true);
        if (r)
        {
          Message.print("DrawPathOn3DMapTrajectoryFast", "-We have a first trajectory*area");
          firstArea=object;
          highlightedAreas.add(firstArea);
          return true;
        }
      }
      k++;
    }
    return false;
  } // end findFirstArea

  public final void mouseEntered(MouseEvent e) {
  }
  
  public final void mouseExited(MouseEvent e) {
  } 
  
  public final void mouseReleased(MouseEvent e) {
  }

  public final void mousePressed(MouseEvent e) {
  }
  
  /**
   * Limit all area trajectories to a list, which are only visible on the screen
   * 
   * @param controlManager
   * @param viewDefinition
   * @return a list of visible trajectory-areas
   */
  private static ArrayList<AreaTrajectoryObject> buildVisibleAreaList(ControlManager controlManager,
      ViewDefinition viewDefinition) {

    ArrayList<AreaTrajectoryObject> set=new ArrayList<AreaTrajectoryObject>();
    
    try
    {
      // be sure that the actual view center point is in range of trajectory areas

      if (!isViewInRange(controlManager,viewDefinition)) return null;
           
      // the original list with all selected areas
      
      ArrayList<AreaTrajectoryObject> source=
        controlManager.getPathController().getListAreaTrajectoryObjects();
      if (source==null) return null;

      ViewProjection vp=viewDefinition.getProjection();
      CursorManager.setBusyCursor();
      Message.print("DrawPathOn3DMapTrajectoryFast","Number of full trajectory-areas : "+source.size());
      int k=0;
      while (k<source.size())
      {
        AreaTrajectoryObject trajectoryObject=source.get(k);
        SpatialArea spatialArea=trajectoryObject.getArea(viewDefinition.getCRS());
        // we will use only the center point of the boundaries of the trajectory-path
        SpatialBounds bounds=spatialArea.getBounds();
        OPoint3D p1=bounds.getCenterPoint3D();
        // the destination point in pixel
        OPoint3D pPixel1=OPoint3D.create();
        // get 3D-point in pixel dimension
        boolean r=vp.worldToPixel(p1,pPixel1);
        if (r)
        {
          if (vp.isPixelInside(pPixel1)) set.add(trajectoryObject);
        }
        k++;
      } // end while for all objects in source list
      CursorManager.clearBusyCursor();
    }
    catch (Exception e)
    {
      Message.printError("DrawPathOn3DMapTrajectoryFast", e, 
          "Error while create list with trajectory-areas");
      CursorManager.clearBusyCursor();
    }

    Message.print("DrawPathOn3DMapTrajectoryFast", "Number of filtered trajectory-areas : "+set.size());
    
    return set;
  } // end_of_buildVisibleAreaList
  
  /**
   * Create a view description text; using important view
   * aspects in a compressed form. 
   * <b>Inside of this text some number formatting could be
   * missing and the resolution of doubles will go down.</b>
   * 
   * @param viewDefinition
   * @return view description text
   */
  private static String describeView(ViewDefinition viewDefinition) {
    // Only origin, scale and orientation go into the text. Any other change of the view does not
    // trigger a rebuild of the visible list.
    StringBuffer rc=new StringBuffer();
    
    rc.append("[ViewDefinition:");
    rc.append(",originX=");
    rc.append(viewDefinition.getOriginX());
    rc.append(",originY=");
    rc.append(viewDefinition.getOriginY());
    rc.append(",originZ=");
    rc.append(viewDefinition.getOriginZ());
    rc.append(",scale=");
    rc.append(viewDefinition.getScale());
    rc.append(",orientation=");
    rc.append(viewDefinition.getOrientation());
    rc.append("]");
    
    return rc.toString();
  } // end_of_describeView
  
  /**
   * select all areas between first area and the point
   * 
   * @param vd
   * @param pathObjects
   * @param allAreas
   * @param firstArea
   * @param secondPoint
   */
  private static void selectAreasBetween(ViewDefinition vd,
      ArrayList<AreaTrajectoryObject> pathObjects,ArrayList<AreaTrajectoryObject> allAreas,
      AreaTrajectoryObject firstArea,Coordinate secondPoint)
  {
    if (vd==null) return;
    int k;
    k=0;
    // find area for last point
    while (k<allAreas.size())
    {
      AreaTrajectoryObject object=allAreas.get(k);
      // do the test if the mouse point is inside the area
      SPath screenBounds;
      if ((screenBounds=object.getScreenBoundsMap3D(vd))!=null)
      {
        boolean r=Areas.pointInside(secondPoint, screenBounds, true);
        if (r)
        {
          if (firstArea!=null)
          {
            long firstId=firstArea.getObjectId();
            long secondId=object.getObjectId();
            int m=0;
            while (m<allAreas.size())
            {
              int k1=m;
              AreaTrajectoryObject objectM=allAreas.get(k1);
              long actualId=objectM.getObjectId();
              // second area at or after the first area
              if (secondId>=firstId)
              {
                if (actualId==firstId) pathObjects.add(objectM);
                else
                if ((actualId>=firstId)&&(actualId<=secondId)) 
                  pathObjects.add(objectM);
              }
              else
              // second area before the first area
              {
                if (actualId==firstId) pathObjects.add(objectM);
                else
                if ((actualId<firstId)&&(actualId>=secondId)) 
                  pathObjects.add(objectM);
              }
              m++;
            }
          }
          else
          {
            // the object is a single trajectory-area
            pathObjects.add(object);
          }
          // Only the first area containing the point counts, so where screen bounds overlap, the
          // earlier list entry wins.
          break;
        }
      }
      k++;
    } // end found
    // we have the case, that mouse point are outside of the lowest
    // or the highest trajectory-object
    if ((pathObjects.size()==0)&&(firstArea!=null))
    {
      pathObjects.add(firstArea);
    }
  }
  
  /**
   * update highlighting for a given mouse event
   */
  private void updateHighlight(MouseEvent e) {
    highlightedAreas.clear();

    ViewDefinition vd;
    if ((vd=controlManager.getViewDefinition())==null) return;
    
    // do we need to create a new filteredlist or not?
    
    if (lastViewDefinition==null)
    {
      filteredAreas=
        buildVisibleAreaList(controlManager,vd);
      lastViewDefinition=vd.copy();
    }
    else
    {
      // quick test if the view definition is changed (this is only a compressed string !!!)
      String s1=describeView(vd);
      String s2=describeView(lastViewDefinition);

      if (!s1.equals(s2)) 
      {
        // be notified, that all area-objects will be used to create local list
        filteredAreas=
          buildVisibleAreaList(controlManager,vd);
        lastViewDefinition=vd.copy();
      }
    }
    // if failed
    if (filteredAreas==null) return;
    
    // A null event, as sent from activate, refreshes the visible list without selecting a chain.
    if (e!=null)
    {
      Coord2dDouble point=new Coord2dDouble(e.getX(), e.getY());
      // check if the trajectory-areas are in a chain
      selectAreasBetween(vd,highlightedAreas,filteredAreas,firstArea,point);
    }
  } // end updateHighlight
  
  /**
   * Mouse moved is used to react on set over the first trajectory-area and the second trajectory-area
   */
  public final void mouseMoved(MouseEvent e) {
    
    // test if we are active
    
    if (!controlManager.getViewportFunctionManager3D().isActiveFunction(this)) return;
      
    updateHighlight(e);    
    viewerComponent.getComponent().repaint();
    
  } // end_of_mouse_moved

  public final void mouseDragged(MouseEvent e) {
  }
  
  public final void mouseWheelMoved(MouseWheelEvent e) {
    // test if we are active
    
    if (!controlManager.getViewportFunctionManager3D().isActiveFunction(this)) return;
    // Wheel events carry a mouse position and are handled like a move. If the view has changed by
    // then, the visible list is rebuilt first.
    updateHighlight(e);
    viewerComponent.getComponent().repaint();
  }

} // end class DrawPathOn3DMapTrajectoryFast
