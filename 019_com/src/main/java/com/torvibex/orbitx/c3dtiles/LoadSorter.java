/*
 * Orders 3D-tile blocks for loading so that tiles covering more of the current view come first.
 * compare casts both blocks to Tile and ranks them by projected screen area (larger first), then
 * by depth (smaller first), then by bounds volume (larger first). The area is recomputed on every
 * comparison from the view definition held since construction, and coordinates are transformed
 * between the view CRS and each tile set's CRS.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;

import java.util.Comparator;

/**
 * Sorts tiles for loading according to view definition.
 */
final class LoadSorter implements Comparator<DataModelBlock> {

    private ViewDefinition viewDefinition;
    
    LoadSorter(final ViewDefinition viewDefinition) {
        this.viewDefinition = viewDefinition;
    }
    
    private double projectedArea(final Tile tile) {
        
        SpatialBounds spatialBounds;
        
        // Missing or invalid bounds count as zero area, so such tiles sort after any tile with
        // visible area.
        if((spatialBounds = tile.getSpatialBounds()) == null)
            return 0.0d;
        
        if(spatialBounds.isInvalid())
            return 0.0d;
        
        // When the view origin, moved into the tile set's CRS, lies inside the bounds, the tile
        // counts as filling the whole view; for a 1920 by 1080 view that is 2,073,600.
        if(spatialBounds.contains3D(
                CRSTransform.transformCoordinate(this.viewDefinition.getOrigin3D(), 
                    this.viewDefinition.getCRS(), tile.getTileSet().getCRS())))
            return this.viewDefinition.getViewWidth() *
                this.viewDefinition.getViewHeight();
        
        SpatialBounds sb = new SpatialBounds();
        Coord3dDouble c = new Coord3dDouble(0,0,0);
        boolean b;
        OPoint3D p = OPoint3D.create();
        
        // Projects each of the eight box corners to pixels; a corner for which worldToPixel
        // returns false is skipped.
        for(int i = 0;i < 8;i++) {
            
            spatialBounds.getCorner(i, c);
            
            p.setCoordinate(
                CRSTransform.transformCoordinate(c, 
                    tile.getTileSet().getCRS(), this.viewDefinition.getCRS()));
            
            if((b = this.viewDefinition.getProjection().worldToPixel(p, p))) {
                
                double x = p.getX();
                double y = p.getY();
                
                // Clamping stops off-screen corners from inflating the area: a corner at x = -500
                // in a 1000-wide view counts as 0.
                if(x < 0)
                    x = 0;
                
                if(x > this.viewDefinition.getViewWidth())
                    x = this.viewDefinition.getViewWidth();
                
                if(y < 0)
                    y = 0;
                
                if(y > this.viewDefinition.getViewHeight())
                    y = this.viewDefinition.getViewHeight();
                
                sb.addXY(x, y);
            
            }
            
        }
        
        // If no corner projected, sb holds no points and the area is zero.
        if(sb.isInvalid())
            return 0.0d;
        
        
        // The area is the pixel bounding rectangle of the clamped corners, not the exact projected
        // outline.
        return sb.getSizeX() * sb.getSizeY();
        
    }
    
    
    @Override
    public final int compare(final DataModelBlock o1, final DataModelBlock o2) {
                
        Tile t1 = (Tile) o1;
        Tile t2 = (Tile) o2;
        
        
        // The larger area returns -1 so it sorts first; equal areas fall through to the depth
        // test.
        double compareArea = projectedArea(t1) - projectedArea(t2);
        
        if(compareArea < 0)
            return 1;
        else if(compareArea > 0)
            return -1;
        
        // The smaller depth sorts first.
        int compareDepth = t1.getDepth() - t2.getDepth(); 
        if(compareDepth != 0)
            return compareDepth;

        // Null bounds count as zero volume, and the larger volume sorts first; if all three keys
        // tie, the tiles compare equal.
        double compareVolume = 
            (t1.getSpatialBounds() == null ? 0.0d : t1.getSpatialBounds().getVolume()) -
            (t2.getSpatialBounds() == null ? 0.0d : t2.getSpatialBounds().getVolume());
        
        if(compareVolume > 0)
            return -1;
        else if(compareVolume < 0)
            return 1;
        
        return 0;
        
    }
    
}
