/*
 * Mouse gesture that ends point placement on a left double click, by calling doFinishPlacing,
 * while its PlacePointFunction3D is the active function.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.mouse.MouseClick;

import java.awt.event.MouseEvent;

final class PlacePointDoubleClick extends MouseClick {
    
    private MapViewer viewer ;
    private PlacePointFunction3D function ;
    
    public PlacePointDoubleClick( MapViewer viewer , 
            PlacePointFunction3D function ) {
        this.viewer = viewer ;
        this.function = function ;
    }
    
    public final String getName(){
        return "PlacePointDoubleClick" ;
    }
    
    public final boolean isActive(){
        return true ;
    }
    
    public final boolean acceptsClick( MouseEvent e ){
        if( this.viewer.getActiveFunction()!=this.function ){
            return false ;
        }
        // Only a click count of exactly 2 ends placement. The first click of the pair arrives with
        // a count of 1 and is taken by the single-click gesture, so it still adds a point.
        if( e.getClickCount()!=2 ){
            return false ;
        }
        if( e.getButton()!= MouseEvent.BUTTON1 ){
            return false ;
        }
        return true ;
    }
    
    public final void mouseClicked( MouseEvent e ){
        this.function.doFinishPlacing() ;
    }
    
}
