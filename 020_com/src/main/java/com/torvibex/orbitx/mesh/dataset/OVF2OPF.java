/*
 * Converts a texture triangle file, named by the "file" argument, into an object pool file with
 * the same name and an "opf" extension. The triangles and their CRS id are read first. The center
 * of the box bounding every vertex becomes the shared origin. The triangles are then grouped into
 * blocks, each block is built relative to that origin, and the blocks are added to a pool carrying
 * the same CRS id and origin. Any exception is printed and ends the run with status 1; otherwise
 * it exits with 0.
 */
package com.torvibex.orbitx.mesh.dataset;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.orbitx.mesh.rendergl.ObjectPoolWriter;
import com.torvibex.orbitx.mesh.rendergl.TextureTriangleFileReader;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * Utility class for converting an OVF file to an OPF file.
 */
public final class OVF2OPF {

    public static void main (String[] args) {
        try {

            // catch the command-line arguments
            Arguments ar = new Arguments(args);

            // initialise the application
            Start.init(args);

            // get the name of the file to read
            String fileName = ar.getValue("file");

            // read the mesh file
            Message.print("OVF2OPF", "Reading texture triangle file '" + fileName + "'");
            ArrayList<TextureTriangle> triangles = new ArrayList<TextureTriangle>();
            // The reader fills the supplied list in place and returns the CRS id, which is carried
            // unchanged into the pool.
            String crsId = TextureTriangleFileReader.readTriangleFile(fileName, triangles);
            Message.print("OVF2OPF", "Read " + triangles.size() + " triangles (crs " + crsId + ")");

            // center the object around the origin
            SpatialBounds bounds = new SpatialBounds();
            // All three corners of each triangle extend the bounds, so the origin is the midpoint
            // of the full extent rather than an average of the vertices.
            for (TextureTriangle t: triangles) {
                bounds.addPoint(t.getPoint0().getPosition());
                bounds.addPoint(t.getPoint1().getPosition());
                bounds.addPoint(t.getPoint2().getPosition());
            }
            OPoint3D objectOrigin = OPoint3D.fromCoordinate(bounds.getCenter3D(), false);
            Message.print("OVF2OPF", "Object origin is " + objectOrigin);
            
            // group the triangles with a 2000 border size
            int border = 2000;
            ArrayList<ArrayList<TextureTriangle>> blockTriangleSets = TextureTriangle.groupTriangles(triangles, border);
            ArrayList<ObjectBlock> blocks = new ArrayList<ObjectBlock>();
            for (int i=0; i<blockTriangleSets.size(); i++) {
                // The loop index becomes the block number, so blocks are numbered 0, 1, 2 in the
                // order groupTriangles returned them.
                ObjectBlock block = TextureTriangleModel.createObjectBlock(i, blockTriangleSets.get(i), objectOrigin);
                blocks.add(block);
            }
            // The per-block figure uses integer division, so 10 triangles in 3 blocks are reported
            // as 3 per block.
            Message.print("OVF2OPF", "Grouped triangles into " + blockTriangleSets.size() + " object blocks (" + (triangles.size() / blockTriangleSets.size()) + " per block)");

            // create the object pool
            int objectFormatId = 7938;
            // The object size is looked up from the same format id, which keeps the two in step if
            // the id is changed.
            ObjectPool pool = new ObjectPool(crsId, objectOrigin, objectFormatId, ObjectFormat.getObjectSize(objectFormatId));
            for (ObjectBlock block : blocks){
                pool.addBlock(block);
            }
            Message.print("OVF2OPF", "Created object pool");
            
            // write the object pool to an OPF file
            String outputFileName = FileSystem.replaceExtension(fileName, "opf");
            Message.print("OVF2OPF", "Writing object pool file '" + outputFileName + "'");
            ObjectPoolWriter.writeFile(outputFileName, pool);
            Message.print("OVF2OPF", "Done");

            Start.exit(0);

        } catch (Exception e) {
            Message.printError("OVF2OPF", e, "Error");
            Start.exit(1);
        }
    }

}
