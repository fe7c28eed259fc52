/*
 * Lets the user build a multi-part path in a 3D viewer, either as a line or as an area, and shows
 * it. Toolbar actions switch the viewer between a point-placing function and a remove function.
 * The placing function's finished paths are appended to the held path, and the remove function
 * deletes the part under the mouse. How the path is drawn depends on getInteractionMode. While
 * removing, each part is projected to screen space and drawn in the viewport overlay with hover
 * highlighting, which records hoveredPartIndex for the remove click to read; otherwise the whole
 * path is drawn into the display buffer. Listeners are told whenever setPath runs or a placement
 * finishes.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferOverlay;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.BasicFunctionGroup;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;

public final class PathEditor3D
        implements DisplayBufferOverlay,
        I_ViewportOverlay,
        PlacePointFunction3DListener,
        ToolAction.Listener {

    private UIFApplication application;
    private Viewer viewer;
    /**
     * Chooses between line and area editing; it sets the placement mode, which spatial object type
     * is returned, and whether parts are filled and hit-tested by containment.
     */
    private boolean area;
    /**
     * Optional visibility toggle; when it is null the path counts as always shown.
     */
    private JCheckBox checkBox ;
    private ArrayList<Listener> listeners;
    private BasicFunctionGroup functionGroup;
    private ToolAction drawAction ;
    private ToolAction copySelectedObjectAction ;
    private ToolAction clearAction ;
    private ToolAction addPartAction ;
    private ToolAction editPartAction ;
    private ToolAction removePartAction ;
    private PlacePointFunction3D addPartFunction;
    private PathRemoveFunction removePartFunction;
    /**
     * Current multi-part path, or null when nothing has been drawn; replaced through setPath or
     * grown in finishedPointPlacement.
     */
    private SPath path ;

    // runtime display attributes :

    private SPart[] parts;

    /**
     * Screen-space parts and their areas as last projected by renderViewportOverlay, index-aligned
     * with the path's parts; entries stay null for parts that could not be projected, and areas
     * stay null in line mode.
     */
    private Area[] areas;

    /**
     * Index of the part under the mouse at the last viewport overlay paint, or -1; the remove
     * function reads it on click.
     */
    private int hoveredPartIndex = -1;


    public PathEditor3D(UIFApplication application, Viewer viewer, boolean area, JCheckBox checkBox){
        this.application = application ;
        this.viewer = viewer ;
        this.area =area ;
        this.checkBox = checkBox ;

        //Actions
        this.drawAction  = ToolAction.create("","Draw","Draw","",this);
        this.drawAction.setIcon(Resources.getImageIcon("fence_part_add.gif"));
        this.copySelectedObjectAction  = ToolAction.create("","Select","Select","",this);
        this.copySelectedObjectAction.setIcon(Resources.getImageIcon("fence_part_add_selected.gif"));
        this.clearAction = ToolAction.create("","Clear","Clear","",this);
        this.clearAction.setIcon(Resources.getImageIcon("fence_remove.gif"));
        this.addPartAction = ToolAction.create("","Add part","Add Part","",this);
        this.addPartAction.setIcon(Resources.getImageIcon("fence_part_add.gif"));
        this.editPartAction = ToolAction.create("","Edit","Edit","",this);
        this.editPartAction.setIcon(Resources.getImageIcon("fence_pointmove.gif"));
        this.removePartAction = ToolAction.create("","Remove part","Rem Part","",this);
        this.removePartAction.setIcon(Resources.getImageIcon("fence_part_remove.gif"));

        //Create the 3D functions
        this.functionGroup = new BasicFunctionGroup(this.viewer.getViewFunctionManager(),"PathEditor3D");
        // The group is registered with the viewer's function manager before any function is added
        // to it.
        this.viewer.getViewFunctionManager().add(this.functionGroup);
        this.addPartFunction = new PlacePointFunction3D( this.getViewer() , this.getFunctionGroup() , this);
        // Placement mode follows the area flag here and again in setArea.
        this.addPartFunction.setMode(this.area ? 4 : 3 );
        this.functionGroup.addFunction(this.addPartFunction);

        this.removePartFunction = new PathRemoveFunction(this);
        this.functionGroup.addFunction(this.removePartFunction);

        //Add viewport overlay
        this.viewer.getViewComponent().addDynamicViewOverlay(this);
        // Registering for both kinds of overlay lets the path be drawn either in screen space or
        // into the display buffer, as getInteractionMode chooses.
        this.viewer.getViewComponent().addDisplayBufferOverlay(this);

        this.listeners = new ArrayList<Listener>();
    }

    public final UIFApplication getApplication() {
        return application;
    }

    public final Viewer getViewer() {
        return viewer;
    }

    public final boolean isArea() {
        return area;
    }

    public final void setArea(boolean area) {
        if( area != this.area ){
            this.area = area;
            // The mode is pushed to the placement function only when the flag actually changes.
            this.addPartFunction.setMode( this.area ? 4 : 3 );
        }
    }

    public final ToolAction getDrawAction() {
        return drawAction;
    }

    public final ToolAction getCopySelectedObjectAction() {
        return copySelectedObjectAction;
    }

    public final ToolAction getClearAction() {
        return clearAction;
    }

    public final ToolAction getAddPartAction() {
        return addPartAction;
    }

    public final ToolAction getEditPartAction() {
        return editPartAction;
    }

    public final ToolAction getRemovePartAction() {
        return removePartAction;
    }

    public final Color getColorGraphics() {
        return this.addPartFunction.getColorGraphics();
    }

    public final void setColorGraphics(Color colorGraphics) {
        this.addPartFunction.setColorGraphics(colorGraphics);
    }

    public final float getLineWidth() {
        return this.addPartFunction.getLineWidth();
    }

    public final void setLineWidth(float lineWidth) {
        this.addPartFunction.setLineWidth( lineWidth );
    }

    public final SPath getPath(){
        return this.path;
    }

    public final void setPath( SPath value ){
        // The projected caches are dropped so they never describe a different path before the next
        // overlay paint.
        this.path = value;
        this.parts = null;
        this.areas = null;
        this.notifyListeners();
    }

    public final SPart[] getParts(){
        // Returns an empty array rather than null when there is no path, so callers can simply
        // test the length.
        if( this.path==null ) return new SPart[0];
        return this.path.listParts();
    }

    final int getHoveredPartIndex(){
        return this.hoveredPartIndex ;
    }

    public final SpatialLine getSpatialLine(){
        // Asking an area editor for a line throws, as getSpatialArea does the other way round.
        if( this.area ) throw new RuntimeException("PathEditor3D : Cannot get a line from an area editor");
        if( this.path==null) return null;
        return new SpatialLine(this.path);
    }

    public final SpatialArea getSpatialArea(){
        if( !this.area ) throw new RuntimeException("PathEditor3D : Cannot get an area from a line editor");
        if( this.path==null) return null;
        return new SpatialArea(this.path);
    }

    public final SpatialObject getSpatialObject(){
        if( this.area ) {
            return this.getSpatialArea();
        }else{
            return this.getSpatialLine();
        }
    }

    public final ViewportFunctionGroup getFunctionGroup(){
        return functionGroup;
    }

    public final PlacePointFunction3D getAddPartFunction(){
        return this.addPartFunction;
    }

    public final ViewportFunction getRemovePartFunction(){
        return this.removePartFunction;
    }

    public final ViewportFunction getEditPartFunction(){
        return null ;
    }

    public final void actionPerformed( ToolAction action ){
        // Clear discards both the pending points and the path, then re-renders. Draw does the same
        // reset but then activates placement, so the next finished placement starts a new path.
        if( action== this.clearAction ){
            this.addPartFunction.clearPoints();
            this.setPath(null);
            this.viewer.getViewComponent().render(true);
        }else if( action== this.drawAction ){
            this.setPath(null);
            this.addPartFunction.clearPoints();
            this.viewer.getViewFunctionManager().setActiveFunction( this.addPartFunction );
        }else if( action==this.addPartAction){
            this.addPartFunction.clearPoints();
            this.viewer.getViewFunctionManager().setActiveFunction(this.addPartFunction);
        }else if( action== this.removePartAction){
            this.viewer.getViewFunctionManager().setActiveFunction(this.removePartFunction);
        }
    }

    public final void finishedPointPlacement( PlacePointFunction3D function ){
        if( function==this.addPartFunction  ){
            // Placement ends by returning the viewer to its default function.
            this.viewer.getViewFunctionManager().setActiveFunction( this.viewer.getViewFunctionManager().getDefaultFunction() );
            // The placed path is taken from the function before its points are cleared.
            SPath path = function.getPath();
            this.addPartFunction.clearPoints();
            if( path==null ) return;
            // The first placement adopts the placed path object itself, and later ones append its
            // parts. The field is set directly rather than through setPath, so the projected
            // caches are left as they are.
            if( this.path == null ) this.path = path;
            else this.path.addParts(path);
            this.notifyListeners();
            // Ticking the checkbox makes the new path visible, since getInteractionMode returns 0
            // while it is unticked.
            if( this.checkBox !=null ){
                if( !this.checkBox.isSelected() ){
                    this.checkBox.setSelected(true);
                }
            }
            this.viewer.getViewComponent().render(true);
        }
    }

    public final void pointPlaced( PlacePointFunction3D function , OPoint3D pt ) {
        /*Do nothing */
    }

    /**
     * Picks how the path is drawn. 0 draws nothing: there is no path, the checkbox is unticked, or
     * points are being placed. 1 draws each part in screen space while the remove function is
     * active. 2 draws the whole path into the display buffer for any other active function.
     */
    private int getInteractionMode(){
        //0 = none
        //1 = over view
        //2 = in rendering

        if( this.path==null ) return 0 ;

        boolean ok = (this.checkBox==null)?true:this.checkBox.isSelected() ;
        if( !ok ) return 0 ;

        if( this.viewer.getActiveFunction()== this.addPartFunction ){
            return 0 ;
        }else if( this.viewer.getActiveFunction()== this.removePartFunction){
            return 1 ;
        } else{
            return 2 ;
        }
    }

    public final void renderViewportOverlay(
            Graphics2D g, ViewDefinition view, TreeMap<String, Object> hints){

        // Only the remove mode draws here, because that is when hover detection is needed to pick
        // the part to delete.
        if( this.getInteractionMode()!=1 ) return ;

        this.parts = null ;
        this.areas = null ;
        if( this.path==null ) return ;
        ViewProjection proj = view.getProjection();
        if( proj==null ) return;
        // The mouse position may be null when the pointer is outside the component; then no part
        // is hovered.
        Point point = this.viewer.getViewComponent().getComponent().getMousePosition();

        // Reset before the loop so that a part no longer under the mouse stops being the removal
        // target.
        this.hoveredPartIndex = -1 ;

        BasicStroke stroke = new BasicStroke( this.getLineWidth() );
        g.setStroke(stroke);

        Composite composite = g.getComposite();
        // Area parts are filled at 10% opacity under their outline; lines get no fill, so no
        // composite is built for them.
        AlphaComposite alphaComposite = (!this.area)
                ? null : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.10f);

        SPart[] partsp = this.path.listParts();
        this.parts = new SPart[partsp.length] ;
        this.areas = new Area[partsp.length] ;
        for( int i=0 ; i<partsp.length ; i++ ){
            SPart partp = partsp[i];
            // Each part is projected on its own so that hit testing and the stored results stay
            // per part.
            SPath pathi = SPath.fromPart(partp);
            SPath spath = ObjectProjection.projectPath( pathi , null , proj , this.area);
            // A part that cannot be projected is skipped, leaving its cache slots null.
            if( spath==null ) continue;
            Area shape = (!this.area)?null:new Area( spath );
            boolean hovered;
            if( point==null ){
                hovered = false;
            }else if( this.area ){
                hovered = shape.contains( point.x, point.y );
            }else{
                // A line part counts as hovered when the mouse lies within 5 pixels of its
                // projected path: a distance of 4.2 hovers, 5.0 does not.
                Double distance = Lines.getPointDistanceToPath(
                        new OPoint2D( point.x, point.y , false) , spath );
                hovered = distance!=null && distance < 5.0;
            }
            // When several parts are hit, the last one keeps the index, but each hit part is drawn
            // yellow in its own iteration. With parts 0 and 2 both under the mouse, both are
            // yellow and the index ends at 2.
            if( hovered ) this.hoveredPartIndex = i ;
            Color color = ( i==this.hoveredPartIndex )?
                    Color.YELLOW:
                    this.getColorGraphics();
            g.setColor(color);
            if( this.area ){
                // The original composite is restored right after the fill so the outline and later
                // drawing stay opaque.
                g.setComposite(alphaComposite);
                g.fill(spath);
                g.setComposite(composite);
            }
            g.draw(spath);
            // The projection of a single part is itself a one-part path, so its first part is what
            // gets stored.
            this.parts[i] = spath.getPart(0);
            if( this.area ){
                this.areas[i] = new Area(spath);
            }
        }

    }

    public final boolean hasTransparentRendering(I_Viewport viewport,DisplayBuffer buffer,Map<String,Object> hints){
        return true ;
    }

    public final void renderOverlay(
            DisplayBuffer buffer, Map<String, Object> hints){
        if( this.getInteractionMode()!=2 ) return ;
        if( this.path==null ) return ;

        // There is no hover in this mode, so any stale index from the screen-space mode is
        // cleared.
        this.hoveredPartIndex = -1 ;
        if( !this.area ){
            SpatialLine spline = new SpatialLine(this.path);
            // Lines are drawn with a stroke only; areas also pass a brighter copy of the colour
            // and a value of 0.5.
            buffer.drawPath(spline, null, new BasicStroke(this.getLineWidth()) , this.getColorGraphics() , null , 0 );
        }else{
            SpatialArea spline = new SpatialArea(this.path);
            buffer.drawPath(spline, null, new BasicStroke(this.getLineWidth()) , this.getColorGraphics() ,
                    this.getColorGraphics().brighter() , 0.5 );
        }

    }

    public final void addListener(Listener l){
        this.listeners.add(l);
    }

    public final void removeListener(Listener l){
        this.listeners.remove(l);
    }

    private void notifyListeners(){
        // The listeners are copied first, so one can add or remove listeners during its callback
        // without disturbing the loop.
        Listener[] ls = this.listeners.toArray(new Listener[0]);
        for( Listener l : ls ){
            l.changedPath(this);
        }
    }

    public static interface Listener {
        void changedPath(PathEditor3D man) ;
    }

}
