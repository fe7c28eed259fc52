/*
 * Lets the user reshape, move and rotate a SpatialBox in a map viewer by dragging handle images
 * drawn at its corners, edge points, rotation points and move point. The static draw methods paint
 * the box and its handles, and register a DisplayHotspotCircle per handle whose identifier is the
 * handle index and whose name is the hotspot name. acceptsPress and mousePressed look that hotspot
 * up again under the cursor and store the handle index, the box, its heading and its nearest side
 * in fields. mouseDragged casts the mouse pixel into a world ray, intersects it with a line or
 * plane chosen by handle kind and modifier keys, and updates origin, half-sizes or directions.
 * Each step is pushed to the DragBoxContext as non-final, and mouseReleased commits it as final.
 */
package com.torvibex.orbitx.uif.viewer.handler;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.mouse.MouseDrag;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;

public final class DragBoxHandle extends MouseDrag{
    /**
     * Shared by all instances and by the static getHandleImage; filled only by the constructor.
     */
    private static Image yellowHandle;
    private static Image redHandle;
    private static Image greenHandle;
    private static Image blueHandle;

    // Handle ids: 0-7 corners, 8-15 edge handles, 16-19 rotation, 20 move
    private static final int[] handleIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    private MapViewer viewer;
    private DragBoxContext context;
    
    private int pressX;
    private int handleIndex;
    private String hotspotName;
    private int sideIndex;
    private double startAngle;
    private SpatialBox box;
    
    /**
     * Fixed far corner used by plain corner drags; cleared on each press and captured on the first
     * drag step that needs it.
     */
    private OPoint3D anchorPoint;

    /**
     * Each construction reloads the four static handle images, so the static drawing code sees
     * images from the most recent construction.
     */
    public DragBoxHandle(MapViewer viewer, DragBoxContext context) {
        this.viewer = viewer;
        this.context = context;

        yellowHandle = Resources.getImage("vertex_handler_yellow.png");
        greenHandle = Resources.getImage("vertex_handler_green.png");
        redHandle = Resources.getImage("vertex_handler_red.png");
        blueHandle = Resources.getImage("vertex_handler_blue.png");
    }

    @Override
    public final String getName() {
        return "DragBoxHandle";
    }

    public final boolean isActive() {
        return true;
    }

    /**
     * Clears the stored box first, so a rejected press leaves mouseDragged and mouseReleased with
     * no box to act on. Only the left button is accepted, and only when a hotspot lies under the
     * cursor and the context has a box for that hotspot in this viewer's CRS.
     */
    public final boolean acceptsPress(MouseEvent e) {
        DisplayHotspotList handles;
        DisplayHotspot hotspot;
        SpatialBox box;

        this.box=null;
        
        if(e.getButton()!=MouseEvent.BUTTON1)return false;

        handles = this.context.getDisplayHandles(this.viewer.getViewerId());

        if (handles == null) {
        return false;
        }

        hotspot = handles.find(e.getX(), e.getY());

        if (hotspot == null) {
        return false;
        }

        box = this.context.getDisplayBox(this.viewer.getViewCRS(), hotspot.getName());

        if (box == null) {
        return false;
        }
        
        return true;
    }

    /**
     * Assumes the lookups acceptsPress just made at the same pixel still succeed; hotspot and box
     * are used without null checks.
     */
    public final void mousePressed(MouseEvent e) {
        this.pressX = e.getX();

        DisplayHotspot hotspot = this.context.getDisplayHandles(this.viewer.getViewerId()).find(e.getX(), e.getY());
        // The identifier is parsed through its string form; a non-numeric identifier gives -1,
        // which matches none of the drag branches.
        this.handleIndex = Numbers.getInteger("" + hotspot.getIdentifier(), -1);
        this.hotspotName = hotspot.getName();
        
        // Cleared so that a corner drag captures its opposite corner from the box as it stands at
        // the start of this drag.
        this.anchorPoint=null;
        
        this.box=context.getDisplayBox(this.viewer.getViewCRS(),this.hotspotName);
        
        // Heading of the box X direction in the XY plane, e.g. direction (0,1) gives π/2; rotation
        // drags add their offset to this fixed start.
        this.startAngle = Math.atan2(this.box.getDirectionX().getY(), this.box.getDirectionX().getX());
        
        // Chosen once per press, so the face whose plane guides a corner drag does not switch
        // while the box changes shape.
        this.sideIndex = findNearestSideIndex(this.viewer.getViewComponent(), this.box);

        // Fast rendering stays on for the whole drag and is switched off in mouseReleased.
        this.viewer.getViewComponent().setFastRender(true);
    }

    /**
     * Commits the box with isFinal true only when a press was accepted, then leaves fast mode and
     * requests a full render.
     */
    public final void mouseReleased(MouseEvent e) {
        if(this.box!=null){
            this.context.setDisplayBox(this.box,this.hotspotName,true);
        }

        this.viewer.getViewComponent().setFastRender(false);
        this.viewer.getViewComponent().render(true);
    }
    

    /**
     * Same index ranges as getHandleImage and getCursor: move 20, rotation 16-19, and both edge
     * groups 8-11 and 12-15 share one colour.
     */
    public  static Color getHandleColor(int handleIndex){
        if(handleIndex==20)return Color.GREEN;
        if(handleIndex>=16 && handleIndex<=19)return Color.RED;
        if(handleIndex>=12 && handleIndex<=15)return Color.BLUE;
        if(handleIndex>=8 && handleIndex<=11)return Color.BLUE;
        return Color.YELLOW;
    }

    public  static Image getHandleImage(int handleIndex){
        if(handleIndex==20)return greenHandle;
        if(handleIndex>=16 && handleIndex<=19)return redHandle;
        if(handleIndex>=12 && handleIndex<=15)return blueHandle;
        if(handleIndex>=8 && handleIndex<=11)return blueHandle;
        return yellowHandle;
    }
        
    /**
     * A null identifier, or one that does not parse to a known range, falls back to the hand
     * cursor.
     */
    public static Cursor getCursor(DisplayHotspot hotspot){
        Object identifier=hotspot.getIdentifier();
        if(identifier==null)return new Cursor(Cursor.HAND_CURSOR);
        
        int handleIndex=Numbers.getInteger(identifier.toString(),-1);
        
        if(handleIndex==20)return new Cursor(Cursor.MOVE_CURSOR);
        if(handleIndex>=16 && handleIndex<=19)return new Cursor(Cursor.E_RESIZE_CURSOR);
        if(handleIndex>=12 && handleIndex<=15)return new Cursor(Cursor.N_RESIZE_CURSOR);
        if(handleIndex>=8 && handleIndex<=11)return new Cursor(Cursor.N_RESIZE_CURSOR);
        return new Cursor(Cursor.HAND_CURSOR);
    }

    
    
    /**
     * Every branch works in world coordinates: p is the grabbed handle's current position and
     * line3 is the pick ray through the mouse pixel.
     */
    public final void mouseDragged(MouseEvent e) {
        
        if(this.box==null)return;
        
        ViewProjection vp;
        MapViewer v;
        DisplayBuffer dbuffer;
        ViewBuffer vbuffer;
        
        v=this.viewer;
        
        dbuffer=v.getViewComponent().getDisplayBuffer();
        // Uses the projection of the display buffer's view buffer when a display buffer exists,
        // otherwise the component's own display projection.
        vp=(dbuffer!=null ? (vbuffer=v.getViewComponent().getDisplayBuffer().getViewBuffer(v.getViewComponent().getDisplayViewDefinition())).getProjection() : (v.getViewComponent().getDisplayViewProjection()));

        OPoint3D p = this.box.getPoint(this.handleIndex);
        vp.worldToPixel(p, OPoint3D.create());

        OLine3D line3 = OLine3D.create();
        vp.pixelToWorld(e.getX(), e.getY(), line3);

        // Move handle: with Shift the ray is intersected with a vertical line through the handle,
        // so the box only moves up or down; otherwise with a plane through the handle built from
        // the vertical (0,0,1) vector, keeping its height.
        if (this.handleIndex == 20) {
            
            OPoint3D p3;
            
            if (e.isShiftDown()) {
                OLine3D line2 = new OLine3D(p, p.move(0, 0, 1), false);
                p3 = line2.getIntersectionPoint(line3);
            } else {
                OPlane3D plane2 = OPlane3D.create(p, new OPoint3D(0, 0, 1, false));
                p3 = plane2.getLineIntersection(line3);
            }
            
            this.box.setOrigin(p3);
            
        } else if (this.handleIndex >= 12 && this.handleIndex <= 15) {
	            
            // Vertical resize: half the handle's vertical motion moves the origin, then sizeZ is
            // the half-extent to the new point. E.g. origin z 0, handle z 10 dragged to z 14:
            // origin becomes 2 and sizeZ 12, so the face at z -10 stays put.
            if (e.isShiftDown()) {
                OLine3D line2 = new OLine3D(p, p.move(0, 0, 1), false);
                OPoint3D ppp = line2.getIntersectionPoint(line3);
                OPoint3D wmove = ppp.subtract(p);

                this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));

                wmove = ppp.subtract(this.box.getOrigin());
                double sz = Math.abs(this.box.getDirectionZ().dotProduct(wmove));
                this.box.setSizeZ(sz);
            } else {

                // Handles 10, 11, 14, 15 resize along Y and 8, 9, 12, 13 along X; only one axis
                // changes per handle.
                boolean cy = handleIndex == 10 || handleIndex == 11 || handleIndex == 14 || handleIndex == 15;
                boolean cx = handleIndex == 8 || handleIndex == 9 || handleIndex == 12 || handleIndex == 13;

                // Line from the box centre (at the handle's height) through the handle, so the new
                // handle position is constrained to that axis.
                OPoint3D bp = new OPoint3D(this.box.getOrigin().getX(), this.box.getOrigin().getY(), p.getZ(), true);
                OLine3D baseLine = new OLine3D(bp, p, false);
                OPoint3D intPoint = baseLine.getIntersectionPoint(line3);

                // Without Alt the origin shifts by half the handle's motion, keeping the opposite
                // face fixed. E.g. origin x 0, sizeX 5, handle dragged from 5 to 7: origin 1,
                // sizeX 6, far face still at -5. With Alt the box grows about its fixed centre.
                if(!e.isAltDown()){
                    OPoint3D wmove = intPoint.subtract(p);
                    this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));
                }

                OPoint3D wmove = intPoint.subtract(this.box.getOrigin());

                if(cy)this.box.setSizeY(Math.abs(this.box.getDirectionY().dotProduct(wmove)));
                if(cx)this.box.setSizeX(Math.abs(this.box.getDirectionX().dotProduct(wmove)));
	
            }
            
        } else if (this.handleIndex >= 8 && this.handleIndex <= 11) {
                        
            // Same vertical resize as in the 12-15 branch.
            if (e.isShiftDown()) {
                OLine3D line2 = new OLine3D(p, p.move(0, 0, 1), false);
                OPoint3D ppp = line2.getIntersectionPoint(line3);
                OPoint3D wmove = ppp.subtract(p);

                this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));

                wmove = ppp.subtract(this.box.getOrigin());
                double sz = Math.abs(this.box.getDirectionZ().dotProduct(wmove));
                this.box.setSizeZ(sz);

            } else {

                // Same axis choice, constraint line and half-shift of the origin as in the 12-15
                // branch.
                boolean cy = handleIndex == 10 || handleIndex == 11 || handleIndex == 14 || handleIndex == 15;
                boolean cx = handleIndex == 8 || handleIndex == 9 || handleIndex == 12 || handleIndex == 13;

                OPoint3D bp = new OPoint3D(this.box.getOrigin().getX(), this.box.getOrigin().getY(), p.getZ(), true);
                OLine3D baseLine = new OLine3D(bp, p, false);
                OPoint3D intPoint = baseLine.getIntersectionPoint(line3);

                if(!e.isAltDown()){
                    OPoint3D wmove = intPoint.subtract(p);
                    this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));
                }

                OPoint3D wmove = intPoint.subtract(this.box.getOrigin());

                if(cy)this.box.setSizeY(Math.abs(this.box.getDirectionY().dotProduct(wmove)));
                if(cx)this.box.setSizeX(Math.abs(this.box.getDirectionX().dotProduct(wmove)));


            }
            
        } else if (this.handleIndex >= 16 && this.handleIndex <= 19) {
            // Horizontal mouse travel since the press maps to rotation: 300 pixels right turns the
            // box by π (180 degrees), left turns it back.
            double dt = (e.getX() - this.pressX) / 300.0 * Math.PI;
            double xangle = this.startAngle + dt;
            OPoint3D dirx = new OPoint3D(Math.cos(xangle), Math.sin(xangle), 0.0, false);
            // Y is rebuilt as Z × X so the three directions stay perpendicular while Z is kept
            // unchanged.
            OPoint3D diry = this.box.getDirectionZ().crossProduct(dirx);
            this.box.setDirections(dirx, diry, this.box.getDirectionZ());
        } else if (this.handleIndex >= 0 && this.handleIndex <= 7) {

            // Keep-ratio corner drag: the handle moves along the diagonal from the diagonally
            // opposite corner (index 7 minus the handle index), so all three half-sizes scale
            // together.
            if(this.context.getKeep3DRatio()){

                int hi=-1;

                if(handleIndex==0)hi=7;
                else if(handleIndex==1)hi=6;
                else if(handleIndex==2)hi=5;
                else if(handleIndex==3)hi=4;
                else if(handleIndex==4)hi=3;
                else if(handleIndex==5)hi=2;
                else if(handleIndex==6)hi=1;
                else if(handleIndex==7)hi=0;


                if(hi<0)return;

                OPoint3D bp = this.box.getPoint(hi);
                OLine3D baseLine = new OLine3D(bp, p, false);

                OPoint3D p3 = baseLine.getIntersectionPoint(line3);

                // Without Alt the origin moves by half the corner's motion, so the opposite corner
                // stays fixed; with Alt the box grows about its centre.
                if(!e.isAltDown()){
                    OPoint3D wmove = p3.subtract(p);
                    this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));
                }

                OPoint3D wmove = p3.subtract(this.box.getOrigin());

                this.box.setSizeY(Math.abs(this.box.getDirectionY().dotProduct(wmove)));
                this.box.setSizeX(Math.abs(this.box.getDirectionX().dotProduct(wmove)));
                this.box.setSizeZ(Math.abs(this.box.getDirectionZ().dotProduct(wmove)));

            }else{
            	
                // Corner drags without keep-ratio work within the side found at press time; no
                // side means no change.
                if(this.sideIndex<0)return;

                int[] sc=getSideCorners(this.sideIndex);

                if(sc==null)return;

                // With Control the corner slides along the face diagonal towards the opposite
                // corner of that face, scaling the face's two in-plane sizes together.
                if( e.isControlDown()){

                    int hi=getOppositeInSide(sc,handleIndex);

                    if(hi<0)return;

                    OPoint3D bp = this.box.getPoint(hi);

                    OLine3D baseLine = new OLine3D(bp, p, false);

                    OPoint3D p3 = baseLine.getIntersectionPoint(line3);

                    if(!e.isAltDown()){
                        OPoint3D wmove = p3.subtract(p);
                        this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));
                    }

                    OPoint3D wmove = p3.subtract(this.box.getOrigin());

                    this.box.setSizeY(Math.abs(this.box.getDirectionY().dotProduct(wmove)));
                    this.box.setSizeX(Math.abs(this.box.getDirectionX().dotProduct(wmove)));
                    this.box.setSizeZ(Math.abs(this.box.getDirectionZ().dotProduct(wmove)));

                }else{

                    // Plane through the face's other three corners, so the dragged corner stays on
                    // the current face plane.
                    OPlane3D hp=getHandlePlane(this.box,sc,handleIndex);

                    if(hp==null)return;

                    OPoint3D p3 = hp.getLineIntersection(line3);

                    // Shift switches to the vertical resize used by the edge handles; the face
                    // intersection is not used then.
                    if(e.isShiftDown()){
                        OLine3D line2 = new OLine3D(p, p.move(0, 0, 1), false);
                        OPoint3D ppp = line2.getIntersectionPoint(line3);
                        OPoint3D wmove = ppp.subtract(p);

                        this.box.setOrigin(this.box.getOrigin().add(wmove.scale(0.5)));

                        wmove = ppp.subtract(this.box.getOrigin());
                        double sz = Math.abs(this.box.getDirectionZ().dotProduct(wmove));
                        this.box.setSizeZ(sz);

                    }else{

                        // Without Alt the centre is placed midway between the new corner and the
                        // opposite corner captured at the first step, so that corner stays fixed
                        // throughout the drag.
                        if(!e.isAltDown()){

                            if(this.anchorPoint==null){
                                this.anchorPoint=this.box.getPoint(SpatialBox.getOppositeCorner(handleIndex));
                            }

                            OPoint3D np=OPoint3D.getAverage2(p3, this.anchorPoint);
                            this.box.setOrigin(np);
                        }

                        // All three half-sizes are taken from the new corner's offset to the
                        // centre along each box direction.
                        OPoint3D wmove = p3.subtract(this.box.getOrigin());

                        this.box.setSizeX(Math.abs(this.box.getDirectionX().dotProduct(wmove)));
                        this.box.setSizeY(Math.abs(this.box.getDirectionY().dotProduct(wmove)));
                        this.box.setSizeZ(Math.abs(this.box.getDirectionZ().dotProduct(wmove)));
                    }

                }
            }
        }
        
        
        // Reached by every branch that did not return early: the context gets a non-final box and
        // the view redraws in fast mode.
        this.context.setDisplayBox(this.box,this.hotspotName,false);
        this.viewer.getViewComponent().render(false);
    }
    
    /**
     * Maps side indices 0-5 to the SIDE_MX, SIDE_PX, SIDE_MY, SIDE_PY, SIDE_MZ, SIDE_PZ corner
     * arrays; any other index, including -1, gives null.
     */
    private static int[] getSideCorners(int sideIndex){

        if(sideIndex==0)return SpatialBox.SIDE_MX_CORNERS;
        if(sideIndex==1)return SpatialBox.SIDE_PX_CORNERS;
        if(sideIndex==2)return SpatialBox.SIDE_MY_CORNERS;
        if(sideIndex==3)return SpatialBox.SIDE_PY_CORNERS;
        if(sideIndex==4)return SpatialBox.SIDE_MZ_CORNERS;
        if(sideIndex==5)return SpatialBox.SIDE_PZ_CORNERS;
        return null;
    }
    
    /**
     * Treats the side's first four entries as a cycle and returns the entry two places on, e.g.
     * for {a,b,c,d} and c it returns a; -1 when the corner is not on the side.
     */
    private static int getOppositeInSide(int[] corners, int cornerIndex){
        for(int j=0; j<corners.length; j++){
            int ci=corners[j];

            if(ci!=cornerIndex)continue;

            if(j==0)return corners[2];
            if(j==1)return corners[3];
            if(j==2)return corners[0];
            if(j==3)return corners[1];

        }
        return -1;
    }
    
    /**
     * Builds the plane from the three side corners other than cornerIndex, taken in cyclic order
     * after it; null when the corner is not on the side.
     */
    private static OPlane3D getHandlePlane(SpatialBox box, int[] corners, int cornerIndex){

        for(int j=0; j<corners.length; j++){
            int ci=corners[j];

            if(ci!=cornerIndex)continue;

            if(j==0)return new OPlane3D(box.getPoint(corners[1]), box.getPoint(corners[2]),box.getPoint(corners[3]));
            if(j==1)return new OPlane3D(box.getPoint(corners[2]), box.getPoint(corners[3]),box.getPoint(corners[0]));
            if(j==2)return new OPlane3D(box.getPoint(corners[3]), box.getPoint(corners[0]),box.getPoint(corners[1]));
            if(j==3)return new OPlane3D(box.getPoint(corners[0]), box.getPoint(corners[1]),box.getPoint(corners[2]));
        }

        return null;
    }

    
    
 /**
  * Passes sizeX false to drawBoxHandles, so handles 8-15 are never drawn or made clickable from
  * here.
  */
 public static void drawClipBox(Graphics2D graphics, ViewerComponent viewerComponent, ViewProjection viewProjection, DisplayHotspotList displayHotspots, DisplayHotspotList displayClickableHotspots, SpatialBox spatialBox, float boxOpacity, Color boxColor, float boxWidth, float handleOpacity, DisplayHotspotHandler hotspotHandler, boolean showHandles, boolean showSizes, boolean useCorners, String hotspotName){
        
        if(spatialBox==null)return;
        
        spatialBox.drawBox(graphics, viewProjection,boxColor,boxWidth,boxOpacity);
        
        if(showHandles){
            drawBoxHandles(graphics,viewerComponent,viewProjection,displayHotspots,displayClickableHotspots,spatialBox,false,handleOpacity,hotspotHandler,showSizes,useCorners,hotspotName);        
        }
 
 }

    /**
     * Transforms each candidate point from the box CRS into the view CRS and returns the one
     * closest to the viewer position. Ties keep the earlier index because the comparison is
     * strict; an empty array gives -1.
     */
    private static int findNearestPointIndex(ViewerComponent vc, SpatialBox spatialBox, int[] indices){

        int ni=-1;
        Double nd=null;

        MapViewer mv=vc.getMapViewer();

        String viewCRS=mv.getViewCRS();
        OPoint3D viewPosition=mv.getViewPosition();

        OPoint3D tmp=OPoint3D.create();
        for(int i:indices){
            spatialBox.getPointTo(i,tmp);

            CRSCoordinate ctmp=new CRSCoordinate(spatialBox.getCRS(),tmp.getCoordinate());
            OPoint3D pp=OPoint3D.fromCoordinateI(ctmp.transformTo(viewCRS).getCoordinate());

            double d=pp.getDistance(viewPosition);

            if(nd==null || d<nd){
                ni=i;
                nd=d;
            }
        }

        return ni;
    }

    /**
     * Same nearest-to-viewer search as findNearestPointIndex, using the centre of each side's
     * bounds instead of single points.
     */
    private static int findNearestSideIndex(ViewerComponent vc, SpatialBox spatialBox){

        int ni=-1;
        Double nd=null;

        MapViewer mv=vc.getMapViewer();

        String viewCRS=mv.getViewCRS();
        OPoint3D viewPosition=mv.getViewPosition();

        for(int i:SpatialBox.SIDES){
            SPart sp=spatialBox.getSide(i);
            SpatialBounds sb=new SpatialBounds();
            sp.addBounds(sb);

            OPoint3D tmp=sb.getCenterPoint3D();

            CRSCoordinate ctmp=new CRSCoordinate(spatialBox.getCRS(),tmp.getCoordinate());
            OPoint3D pp=OPoint3D.fromCoordinateI(ctmp.transformTo(viewCRS).getCoordinate());

            double d=pp.getDistance(viewPosition);

            if(nd==null || d<nd){
                ni=i;
                nd=d;
            }
        }

        return ni;
    }

    
    
    public static void drawBoxHandles(Graphics2D graphics, ViewerComponent viewerComponent, ViewProjection viewProjection, DisplayHotspotList displayHotspots, DisplayHotspotList clickableHotspots, SpatialBox spatialBox, boolean sizeX, float opacity, DisplayHotspotHandler editHandler, boolean showSizes, boolean useCorners, String hotspotName){
        
        if(spatialBox==null)return;

        // Size mode draws only white labels and returns before any handles or hotspots are made,
        // so nothing is draggable while sizes are shown.
        if(showSizes){

                // The nearest of points 10/11 is labelled with the full X size, the nearest of 8/9
                // with the full Y size and the nearest rotation point with the full Z size. Sizes
                // are doubled because they are half-extents, e.g. sizeX 2.5 shows "5.00".
                int hip1=findNearestPointIndex(viewerComponent,spatialBox,new int[]{10, 11});

                int hip2=findNearestPointIndex(viewerComponent,spatialBox,new int[]{8, 9});

                int hipr=findNearestPointIndex(viewerComponent,spatialBox,new int[]{16, 17, 18, 19});

                OPoint3D tmp=OPoint3D.create();
                for(int i:handleIndices){

                    String s=null;
                    if(hip1==i) s=Numbers.doubleToString(2*spatialBox.getSizeX(), 2);
                    if(hip2==i) s=Numbers.doubleToString(2*spatialBox.getSizeY(), 2);
                    if(hipr==i) s=Numbers.doubleToString(2*spatialBox.getSizeZ(), 2);

                    if(s==null)continue;
                    spatialBox.getPointTo(i,tmp);

                    OPoint3D pp=OPoint3D.create();
                    boolean b=viewProjection.worldToPixel(tmp, pp);

                    // Points the projection cannot place on screen get no label.
                    if(!b)continue;

                    int px=(int)pp.getX();
                    int py=(int)pp.getY();

                    graphics.setColor(Color.WHITE);
                    graphics.drawString(s, px, py);
                }

                return;
        }
        
        int[] activeCornerIndices;
        
        // Without useCorners only the corners of the side nearest the viewer get handles;
        // otherwise all corners do.
        if(!useCorners){
            int si=findNearestSideIndex(viewerComponent,spatialBox);
            activeCornerIndices=getSideCorners(si);

        }else{
            activeCornerIndices=SpatialBox.CORNERS;
        }
        
        // Only the nearest rotation point is drawn, and edge handles only when sizeX is set; the
        // move handle 20 passes every filter.
        int hini=findNearestPointIndex(viewerComponent,spatialBox,new int[]{16, 17, 18, 19});
       
        int tp=-1;
        if(sizeX){
            tp=findNearestPointIndex(viewerComponent,spatialBox,new int[]{12, 13, 14, 15});
        }
        
        int tpc=-1;
        if(sizeX){
            tpc=findNearestPointIndex(viewerComponent,spatialBox,new int[]{8, 9, 10, 11});
        }
        
        OPoint3D tmp=OPoint3D.create();
        for(int i:handleIndices){
            if(i>=16 && i<=19){ // SKIP ROTATION POINTS
                if(hini!=i)continue;
            }

            if(i>=12 && i<=15){ 
                if(tp!=i)continue;
            }
            
            if(i>=8 && i<=11){ 
                if(tpc!=i)continue;
            }
            
            if(i>=0 && i<=7){ 
                boolean contains=false;
                if(activeCornerIndices!=null){
                    int ii=i;
                    for(int ci:activeCornerIndices){
                        if(ci==ii){
                            contains=true;
                            break;
                        }
                    }
                }

                if(!contains)continue;
            }

            spatialBox.getPointTo(i,tmp);
            OPoint3D pp=OPoint3D.create();
            boolean b=viewProjection.worldToPixel(tmp, pp);
            if(!b)continue;
            Image img=getHandleImage(i);
            int px=(int)pp.getX();
            int py=(int)pp.getY();

            // The previous composite is saved and restored so the handle opacity does not leak
            // into later drawing.
            Composite cc=graphics.getComposite();
            
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

            int w=img.getWidth(null);
            int h=img.getHeight(null);

            // The image is centred on the projected point.
            graphics.drawImage(img, px-w/2,py-h/2, w, h, null);
            
            graphics.setComposite(cc);

            if(displayHotspots!=null){
                
                // Identifier i is the handle index that mousePressed and getCursor parse back; the
                // circle radius is half the image width, so the clickable area matches the drawn
                // handle. Hotspots are only registered when a list is given.
                DisplayHotspotCircle hotspot=new DisplayHotspotCircle(editHandler,i,0.0,hotspotName,px,py,(img.getWidth(null)/2));
                displayHotspots.add(hotspot);
                
                if(clickableHotspots!=null){
                    clickableHotspots.add(hotspot);
                }

            }

       
        }
    }

}
