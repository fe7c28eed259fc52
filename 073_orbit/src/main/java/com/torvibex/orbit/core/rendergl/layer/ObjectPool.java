package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.DataBlockTimeSorter;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.identifier.IdentifierMap;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Pool of object blocks
 */
public final class ObjectPool {
    /** CRS associated with our object pool */
    private String crs;

    /** Packed array begin coordinate */
    private OPoint3D origin;
    
    /** Origin of time */
    private double timeOrigin;
    
    /** Smaller time in pool, equal to max if no range */
    private double timeRangeMin;
    
    /** Larger time in pool, equal to min if no range */
    private double timeRangeMax;
    
    /** Data packing format */
    private int packingFormat;

    /** Size of a single object, in bytes */
    private int byteStride;
    
    /** Map of data blocks */
    private IdentifierMap<ObjectBlock> blocks;
    
    /**
     * Create an object pool
     */
    public ObjectPool(String pCRS, OPoint3D pOrigin, int packingFormat, int byteStride) {
        // The time range starts at 0..0, which means no range: every interval overlaps and no time
        // is outside.
        crs = pCRS;
        origin = pOrigin;
        timeOrigin = 0;
        timeRangeMin = 0;
        timeRangeMax = 0;
        this.packingFormat = packingFormat;
        this.byteStride = byteStride;
        blocks = new IdentifierMap();
    }


    // ******************************************************
    // FUNCTIONS
    // ******************************************************
    
    /** Return CRS associated to the object pool */
    public final String getCRS() {
        return crs;
    }

    /** Set CRS associated to the object pool */
    public final void setCRS(String pCRS) {
        crs = pCRS;
    }

    /** Return world origin of the pool */
    public final OPoint3D getOrigin() {
        return origin;
    }

    /** Change origin of pool */
    public final void setOrigin(OPoint3D originPoint) {
        // Blocks are not repacked; their data stays relative to the origin they were built with.
        origin = originPoint;
    }

    /** Return X origin of the pool */
    public final double getOriginX() {
        return origin.getX();
    }

    /** Return Y origin of the pool */
    public final double getOriginY() {
        return origin.getY();
    }

    /** Return Z origin of the pool */
    public final double getOriginZ() {
        return origin.getZ();
    }
    
    /** Get origin of time for object pool */
    public final double getTimeOrigin() {
        return timeOrigin;
    }
    
    /** Set origin of time for object pool */
    public final void setTimeOrigin(double time) {
        timeOrigin = time;
    }
    
    /** Get smaller time in pool */
    public final double getTimeRangeMin() {
        return timeRangeMin;
    }

    /** Get larger time in pool */
    public final double getTimeRangeMax() {
        return timeRangeMax;
    }
    
    /** Set smaller & larger time in pool, pass equal values for no range */
    public final void setTimeRange(double min, double max) {
        timeRangeMin = min;
        timeRangeMax = max;
    }
    
    /** Return true if time ranges exist */
    public final boolean hasTimeRange() {
        // A range exists only when max is strictly larger than min; equal values mean none.
        if(timeRangeMax>timeRangeMin)
            return true;
        return false;
    }
    
    /** Return true if passed time interval overlaps (or touches) our time range. no range is always matching */
    public final boolean hasTimeRangeOverlap(double min, double max) {
        // With no range, any interval matches. Touching counts as overlap, so max equal to
        // timeRangeMin returns true.
        if(timeRangeMax==timeRangeMin)
            return true;
        if(max<timeRangeMin)
            return false;
        if(min>timeRangeMax)
            return false;
        return true;
    }
    
    /** Return true if time is outside our ranges */
    public final boolean isOutsideTimeRange(double time) {
        // With no range, no time is outside. Bounds are inclusive, so a time equal to min or max
        // is inside.
        if(timeRangeMax==timeRangeMin)
            return false;
        if(time<timeRangeMin)
            return true;
        if(time>timeRangeMax)
            return true;
        return false;
    }
        
    /** Return object pool data packing format */
    public final int getPackingFormat() {
        return packingFormat;
    }
    
    /** Return size of an object, in bytes, in packing stream */
    public final int getByteStride() {
        return byteStride;
    }
    
    /** Set object pool data packing format (and change stride) */
    public final void setPackingFormat(int pFormat, int pByteStride) {
        // The stride is not derived from the format; callers pass a matching value, such as
        // ObjectFormat.getObjectSize(pFormat).
        packingFormat = pFormat;
        byteStride = pByteStride;
    }
    
    /** Add ObjectBlock to this pool */
    public final void addBlock(ObjectBlock pBlock) {
        // Blocks are keyed by getBlockIndex(), so each block in a pool needs its own index.
        blocks.put(pBlock.getBlockIndex(), pBlock);
    }
    
    /** Remove ObjectBlock from this pool */
    public final void removeBlock(int pIndex) {
        blocks.remove(pIndex);
    }
    
    /** Find data-block by index  */
    public final ObjectBlock findBlock(int pIndex) {
        return blocks.get(pIndex);
    }

    /** Return number of blocks in this object pool */
    public final int countBlocks() {
        return blocks.size();
    }

    /** List data blocks */
    public final ArrayList<DataBlock> listDataBlocks() {
        // make a copy of identifier map values as list of DataBlocks
        ArrayList<DataBlock> list = new ArrayList(blocks.size());
        // The list is a copy, so callers may remove blocks from the pool while walking it;
        // doGarbageCollect relies on this.
        for(ObjectBlock d : blocks.values()) {
            list.add(d);
        }
        return list;
    }    
    

    /** List data blocks */
    public final ArrayList<ObjectBlock> listBlocks() {
        // make a copy of identifier map values
        ArrayList<ObjectBlock> list = new ArrayList(blocks.size());
        for(ObjectBlock d : blocks.values()) {
            list.add(d);
        }
        return list;
    }
    
    /** Clear all blocks from this pool */
    public final void clearBlocks() {
        // clear used data then clear everything
        for(ObjectBlock b : blocks.values())
            b.close();
        // Each block is closed (zero count, cleared bounds) before the map is emptied.
        blocks.clear();
    }

    
    // ****************************************************************************
    // VISIBILITY FUNCTIONS
    // ****************************************************************************

    /** Return true if this ObjectBlock is visible */
    public static boolean isVisibleBlock(ObjectBlock block, GLMatrix transform, ViewProjection projection, Rectangle viewport) {
        // build transform bounds, apply matrix if we have one
        OBounds3D transObjectBounds = block.getObjectBounds();
        // Block bounds are relative to the pool origin; without a transform they are tested as
        // they are.
        if(transform!=null) {
            transObjectBounds = transform.transformBounds(block.getObjectBounds());
        }
         
        return projection.isVisible(transObjectBounds, viewport);
    }

    /** Return true if this ObjectBlock is visible */
    public static boolean isVisibleBlockZMode(ObjectPool objectPool, ObjectBlock block, GLMatrix transform, ViewProjection projection, double zGround, Rectangle viewport, int zMode, double zValue) {
        // build transform bounds, apply matrix if we have one
        OBounds3D transObjectBounds = block.getObjectBounds();

        // adjust Z elevation
        if(zMode==RenderRequest.Z_MODE_GROUND) {
            // force z flat at ground elevation
            transObjectBounds = transObjectBounds.copy();
            // Working on a copy leaves the block's bounds untouched. zGround is a world Z, so the
            // origin Z is subtracted to reach block space.
            transObjectBounds.setFlatZ(zGround - objectPool.getOrigin().getZ());
        }
        if(zMode==RenderRequest.Z_MODE_GROUND_OFFSET) {
            // force z in ground space with offset
            transObjectBounds = transObjectBounds.copy();
            // zGround 100, zValue 5 and origin Z 20 give a flat Z of 85.
            transObjectBounds.setFlatZ(zGround + zValue - objectPool.getOrigin().getZ());
        }
        if(zMode==RenderRequest.Z_MODE_3D_OFFSET) {
            // shift z range by offset
            transObjectBounds = transObjectBounds.copy();
            // The offset is relative, so the origin is not subtracted; only the Z range moves,
            // while X and Y stay.
            double minZ = transObjectBounds.getMinZ();
            double maxZ = transObjectBounds.getMaxZ();
            transObjectBounds.setMinMaxZ(minZ + zValue, maxZ + zValue);
        }

        // apply matrix if we have some
        if(transform!=null) {
            // Z adjustment happens in pool-local space, before the model transform. Z_MODE_3D and
            // any other value reach here with the bounds unchanged.
            transObjectBounds = transform.transformBounds(transObjectBounds);
        }

        return projection.isVisible(transObjectBounds, viewport);
    }
    
    /** Find a list of visible blocks, given a view model matrix and viewer projection */
    public final ArrayList<ObjectBlock> getVisibleBlocks(GLMatrix transform, ViewProjection projection, Rectangle viewport) {
        // create list of filtered blocks
        ArrayList<ObjectBlock> visible = new ArrayList<ObjectBlock>();
        // Builds a new list on each call, in map iteration order.
        for(ObjectBlock block : blocks.values()) {
            if(isVisibleBlock(block, transform, projection, viewport))
                visible.add(block);
        }
        return visible;
    }
    
    
    // **************************************************************************
    // GARBAGE COLLECT
    // **************************************************************************
    
    /** Clear some object blocks from this pool, return number of blocks removed */
    public final int doGarbageCollect(ViewRenderManager renderLayer, int pMaxGarbageCount) {
        // find number of data blocks
        ArrayList<DataBlock> postRenderList = this.listDataBlocks();

        // An int sum of block byte sizes, used only for the log message.
        int totalBlockSize = 0;
        for(DataBlock data : postRenderList)
            totalBlockSize += data.getBlockData().size();
        
        Message.print("ObjectPool", "Garbage collect of " + postRenderList.size() + " object blocks");
        Message.print("ObjectPool", "The block count threshold for collection is " + pMaxGarbageCount);
        Message.print("ObjectPool", "Memory size is " + Numbers.toDottedNumber(Numbers.intToLong(totalBlockSize)));

        // if we don't have more than count of allowed blocks then we are done
        if(postRenderList.size()<=pMaxGarbageCount) {
            // At or below the threshold, nothing is sorted or removed.
            Message.print("ObjectPool", "Block count threshold not exceeded");
            return 0;
        }
        
        // sort data according to time, collect data that is marked as "GC" until getting to max count
        Collections.sort(postRenderList, new DataBlockTimeSorter());

        // collect data if we can, starting at max count
        int removeMemory = 0;
        int removeCount = 0;
        // Blocks sorted before position pMaxGarbageCount are always kept. Later ones go only if
        // renderLayer reports them as garbage, so more than pMaxGarbageCount may remain.
        // pMaxGarbageCount must not be negative, since the scan starts at that index.
        for(int i=pMaxGarbageCount; i<postRenderList.size(); i++) {
            DataBlock gc = postRenderList.get(i);

            // remove from pool & close
            if(renderLayer.isGarbageDataBlock(gc)) {
                // remove data block from map and close resource
                removeMemory += gc.getBlockData().size();
                // The size is read before close. Removal targets the map while the loop walks the
                // separate sorted copy, so iteration is unaffected.
                blocks.remove(gc.getBlockIndex());
                gc.close();
                removeCount++;
            }
        }
        
        Message.print("ObjectPool", "Found " + removeCount + " blocks to remove");
        Message.print("ObjectPool", "Remove size is " + Numbers.toDottedNumber(Numbers.intToLong(removeMemory)));
            
        // May be fewer than the number of blocks above the threshold.
        return removeCount;
    }
}
