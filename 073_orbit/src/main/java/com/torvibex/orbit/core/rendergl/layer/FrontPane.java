package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;

import java.util.ArrayList;

/**
 * Class for generating fixed-size triangle objects for placing 
 * a rectangle front pane in view.
 * <p/>
 * Triangle coordinates are packed as 3D points in the viewer CRS.
 * </p>
 */
public final class FrontPane
{
    /**
     * Only static helpers, no instances.
     */
    private FrontPane() {
    }
    
    /** Packing format for a single triangle object */
    public static final int PACKING_FORMAT =
        ObjectFormat.TYPE_TRIANGLE +
        ObjectFormat.ATTR_POS_XY +
        ObjectFormat.ATTR_POS_Z;


    /** 
     * Compute 3D coordinates of front-pane triangles in world space, the 
     * coordinates are ready to be packed as world points or for computing 
     * bounds 
     */
    public static ArrayList<OPoint3D> createFrontPlaneTriangles(ViewProjection viewProjection)
    {
        // find view space coordinates in raster space +- 1 pixel of viewport
        OPoint3D bl = OPoint3D.create();
        OPoint3D tl = OPoint3D.create();
        OPoint3D br = OPoint3D.create();
        OPoint3D tr = OPoint3D.create();

        OPoint3D refPoint = OPoint3D.create(); // ref points for near plane

        // Corners are taken one pixel outside the viewport on every side (-1 and width+1 /
        // height+1), so the pane fully covers the edges.
        viewProjection.getRaster().pixelToView(-1, -1, refPoint, bl);
        viewProjection.getRaster().pixelToView(-1, viewProjection.getHeight()+1, refPoint, tl);
        viewProjection.getRaster().pixelToView(viewProjection.getWidth()+1, -1, refPoint, br);
        viewProjection.getRaster().pixelToView(viewProjection.getWidth()+1, viewProjection.getHeight()+1, refPoint, tr);

        // Converted in place, so each corner point holds its own world-space result.
        viewProjection.viewToWorld(bl, bl);
        viewProjection.viewToWorld(tl, tl);
        viewProjection.viewToWorld(br, br);
        viewProjection.viewToWorld(tr, tr);

        // create coordinate vertices for the 2 triangles : [BL,TL,BR] & [BR,TL,TR] 
        ArrayList<OPoint3D> vertices = new ArrayList(6);

        // Both triangles share the same winding, so face culling treats them alike.
        vertices.add(bl);
        vertices.add(tl);
        vertices.add(br);

        vertices.add(br);
        vertices.add(tl);
        vertices.add(tr);

        return vertices;
    }


    /** Create the ObjectPool for building our front-pane triangle */
     public static ObjectPool createTriangleObjectPool(String crs) {
         // The stride is getObjectSize(PACKING_FORMAT): 3 vertices of 12 bytes (XY 8 + Z 4), so 36
         // bytes per triangle.
         return new ObjectPool(crs, OPoint3D.ZERO, PACKING_FORMAT, ObjectFormat.getObjectSize(PACKING_FORMAT)); 
     }


    /** 
     * Create an ObjectBlock using the front-pane triangles vertices 
     * coordinates in world space 
     */
    public static ObjectBlock createTriangleObjectBlock(int id, ArrayList<OPoint3D> pointList, OPoint3D orig)
    {
        int pointCount = pointList.size();
        // Integer division: 6 points give 2 triangles. Points beyond a multiple of 3 are packed
        // but not counted.
        int triangleCount = pointCount/3;

        // pack our triangle positions in data area
        ByteBuffer blockData = new ByteBuffer(pointCount*12);
        // 12 bytes per point, three float32 values with no color or other attribute, matching
        // PACKING_FORMAT; 6 points take 72 bytes.
        Float32Buffer dataBuffer = new Float32Buffer(blockData, 0, pointCount*3);

        // build bounds
        OBounds3D objectBounds = new OBounds3D();

        for(int i=0; i<pointCount; i++) {
            OPoint3D p = pointList.get(i);
            // Coordinates and bounds are both stored relative to orig. Subtracting before the
            // float cast keeps values small, so less precision is lost.
            objectBounds.add(p.subtract(orig));

            // pack attributes without packing color or anything else, our triangles are packed like that
            dataBuffer.set((i*3) + 0, (float) (p.getX() - orig.getX()));
            dataBuffer.set((i*3) + 1, (float) (p.getY() - orig.getY()));
            dataBuffer.set((i*3) + 2, (float) (p.getZ() - orig.getZ()));
        }

        // create a block with our points
        return new ObjectBlock(id, triangleCount, blockData, objectBounds);
    }


    /**
     * Update an existing Block containing an already packed set of triangles.
     */
    public static void updateTriangleObjectBlock(ObjectBlock block, ArrayList<OPoint3D> pointList, OPoint3D orig)
    {
        // Writes into the existing block data, so pointList must not hold more points than the
        // block was built with. The block's triangle count is not changed.
        int pointCount = pointList.size();

        // pack our triangle positions in data area
        Float32Buffer dataBuffer = new Float32Buffer(block.getBlockData(), 0, pointCount*3);

        // build bounds
        OBounds3D objectBounds = block.getObjectBounds();
        // The block's own bounds object is cleared and refilled in place, so any holder of it sees
        // the new bounds.
        objectBounds.clear();

        for(int i=0; i<pointCount; i++) {
            OPoint3D p = pointList.get(i);
            objectBounds.add(p.subtract(orig));

            // pack attributes without packing color or anything else, our triangles are packed like that
            dataBuffer.set((i*3) + 0, (float) (p.getX() - orig.getX()));
            dataBuffer.set((i*3) + 1, (float) (p.getY() - orig.getY()));
            dataBuffer.set((i*3) + 2, (float) (p.getZ() - orig.getZ()));
        }
    }
}
