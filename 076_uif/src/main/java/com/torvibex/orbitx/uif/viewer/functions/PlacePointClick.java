/*
 * Mouse gesture that adds one point to a PlacePointFunction3D for each plain left click while that
 * function is the viewer's active one. The click is mapped to a 3D position through the view
 * cursor and snapped when the function asks for it. The point is then handed to addPoint, and the
 * view is rendered again.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

final class PlacePointClick extends MouseClick {
    
    private MapViewer viewer ;
    private PlacePointFunction3D function ;
    
    public PlacePointClick( MapViewer viewer , 
            PlacePointFunction3D function ) {
        this.viewer = viewer ;
        this.function = function ;
    }
    
    public final String getName(){
        return "PlacePointClick" ;
    }
    
    public final boolean isActive(){
        return true ;
    }
    
    /**
     * Only a single left click without Ctrl or Shift counts; double clicks are refused here and
     * handled by the double-click gesture.
     */
    public final boolean acceptsClick( MouseEvent e ){
        if( this.viewer.getActiveFunction()!=this.function ){
            return false ;
        }
        if( e.getClickCount()!=1 ){
            return false ;
        }
        if( e.getButton()!= MouseEvent.BUTTON1 ){
            return false ;
        }
        if( e.isControlDown() ) return false ;
        if( e.isShiftDown() ) return false ;
        return true ;
    }
    
    public final void mouseClicked( MouseEvent e ){
        OPoint3D P = this.viewer.getViewCursor().calculateAPosition( e.getX() , e.getY() );
        // Clicks that map to no 3D position are ignored.
        if( P==null ) return ;
        OPoint3D A = P ;
        // Snapping needs a group, because the snap manager is reached through the group's manager;
        // the snapped coordinate replaces the clicked position.
        if( this.function.getSnap() && this.function.getGroup()!=null ){
            Coordinate C = this.function.getGroup().getManager().getSnapManager().findSnap(P.getCoordinate(),null);
            A = OPoint3D.fromCoordinate(C, false);            
        }
        this.function.addPoint( A );
        this.viewer.getViewComponent().render(false) ;
    }
    
}
