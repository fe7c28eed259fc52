package com.torvibex.orbit.core.render.support.collision;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Color;

/**
 * Utility class that allows to detect collision between drawings in a view.
 * First call {@link #getCheckinGraphics()} to get access to a graphics object
 * that vectors (such as moving symbols) shall be drawn. After drawing to the 
 * graphics object the graphics object must be returned to this collision
 * detection utility. If there is no collision then the pixels of the
 * drawing are completely drawn in this collision detection tool. In the case of
 * a collision, there is no way of getting rid of the drawing. 
 */
public final class CollisionDetection {
    
    //---------------------------------------------------------------------------------------------
    // FIELDS//REGION

    /**
     * The color to be used when drawing vector primitives onto the collision map.
     */
    public static final Color COLOR=CollisionBitmap.COLOR;
    
    
    private ViewDefinition view;
    private CollisionBitmap occupiedBitmap;
    /**
     * Reused for every candidate drawing. occupiedBitmap only grows, by merging candidates that
     * did not collide.
     */
    private CollisionBitmap checkinBitmap; 
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // CONSTRUCTION//REGION

    /**
     * Create the collision detection utility class.
     * @param view The view definition.
     */
    public CollisionDetection(ViewDefinition view) {
        this.view=view;
        // Both bitmaps take the view size at construction. They do not follow later changes to the
        // view size.
        this.occupiedBitmap=new CollisionBitmap(view.getViewWidth(),view.getViewHeight());
        this.checkinBitmap=new CollisionBitmap(view.getViewWidth(),view.getViewHeight());
    }
    
    //_REGION_
    //---------------------------------------------------------------------------------------------
    // OPERATIONS//REGION
    
    public final ViewGraphics getCheckinGraphics() {
        // Cleared first so pixels of the previous candidate, accepted or not, cannot take part in
        // this check.
        checkinBitmap.clear();
        return checkinBitmap.createGraphics();
    }
    
    public final boolean hasCollision(ViewGraphics vg) {        
        // The graphics is disposed before its pixels are read. The caller must not draw with it
        // after this call.
        CollisionBitmap.disposeGraphics(vg);
        // On a collision nothing is merged; the candidate's pixels stay only in checkinBitmap
        // until the next getCheckinGraphics.
        if (occupiedBitmap.overlaps(checkinBitmap)) return true;
        // Merged only when there was no collision, so later candidates are tested against this
        // drawing too.
        occupiedBitmap.merge(checkinBitmap);
        return false;
    }

    //_REGION_
    //---------------------------------------------------------------------------------------------
    
}
