/*
 * Viewport function that deletes one part of the editor's path on a click. It does no hit testing
 * of its own. Instead it reads the hovered index that PathEditor3D records while drawing in remove
 * mode, the mode in force while this function is active. The result is stored back through
 * setPath, so editor listeners are notified, and the view is re-rendered.
 */
package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.mouse.MouseGesture;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

final class PathRemoveFunction extends AbstractFunction implements SimpleClickListener {

    private PathEditor3D editor ;
    private SimpleClick click ;
    private Cursor cursor;

     PathRemoveFunction( PathEditor3D editor ) {
        this.editor = editor ;
        this.click = new SimpleClick( editor.getViewer() , this , this ) ;
        this.cursor = new Cursor ( Cursor.CROSSHAIR_CURSOR ) ;
    }

    public final ViewportFunctionGroup getGroup(){
        return this.editor.getFunctionGroup();
    }

    public final String getName(){
        return this.editor.getRemovePartAction().getLabel() ;
    }

    public final String getDisplayName(){
        return this.getName();
    }

    public final Image getDisplayIcon(){
        return this.getDisplayIcon( this.editor.getRemovePartAction()  )  ;
    }

    public final void setEnabled( boolean value ){
        /*DO NOTHING*/
    }

    public final void activate(){
        // Activation replaces all current mouse gestures with the removal click, then adds the
        // basic pan gestures when a PanFunction3D is registered, so the view can still be moved.
        this.editor.getViewer().getViewComponent().getMouseController().clearGestures();
        this.editor.getViewer().getViewComponent().getMouseController().addGesture( this.click );
        PanFunction3D pan = (PanFunction3D)this.editor.getViewer().
                getViewFunctionManager().findFunction( PanFunction3D.class );
        if( pan!=null ){
            MouseGesture[] gestures = pan.getBasicGestures(false);
            for( MouseGesture gesture : gestures ){
                this.editor.getViewer().getViewComponent().getMouseController().addGesture( gesture );
            }
        }
    }

    public final Cursor getActiveCursor(){
        return this.cursor ;
    }

    public final void doMouseClicked( SimpleClick click , MouseEvent event ){

        int index = this.editor.getHoveredPartIndex();
        // A click with no part under the mouse does nothing.
        if( index<0 ) return ;
        SPart[] parts = this.editor.getParts();
        if( parts.length==0 ) return ;
        // Removing the only part leaves no path at all rather than an empty one.
        if( parts.length==1 ){
            this.editor.setPath(null);
        }else{
            // Rebuilds the path from every other part: with three parts and index 1, parts 0 and 2
            // remain, in order.
            ArrayList<SPart> list = new ArrayList<SPart>( parts.length - 1 );
            for( int i=0 ; i<parts.length ; i++ ){
                if( i!=index ) list.add( parts[i]);
            }
            this.editor.setPath( SPath.fromParts( list.toArray( new SPart[0] ) ) );
        }

        this.editor.getViewer().getViewComponent().render(true);


    }

    

}
