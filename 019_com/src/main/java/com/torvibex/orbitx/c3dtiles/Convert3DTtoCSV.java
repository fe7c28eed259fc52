package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Tool to convert a 3d tiles tileset to a CSV file.
 */
public final class Convert3DTtoCSV
{
    /**
     * Write all the leaf triangles.
     *
     * @param fwTriangles  The writer for the triangles
     * @param tile         The current tile
     * @param triangles    List of triangles for tempory usage
     * @param tileCount    The count of tiles
     * @param leafCount    The count of leafs
     * @param triangleCount The count of triangles
     * @param pointCount    The count of points
     */
    private static void writeLeafTriangles(BufferedWriter fwTriangles, Tile tile, ArrayList<TextureTriangle> triangles,
                                           MInteger tileCount, MInteger leafCount,
                                           MInteger triangleCount, MInteger pointCount)throws Exception{
        // Content is loaded for every visited tile and released at the end, after all children are
        // done, so only the tiles on the current root-to-leaf path hold content at once.
        tile.readContent();
        tileCount.increase();
        if(tile.getChildCount()==0){
            Message.print("Convert3DTtoCSV", "Found leaf tile '" + tile.getContentURL() + "'");
            leafCount.increase();
            GLTFRenderer gltfRenderer=null;
            TileContentFormat tileContentFormat = tile.getContent();
            // Content that is neither B3DM nor GLTF leaves the renderer null. The tile still
            // counts as a leaf but writes no lines.
            if(tileContentFormat instanceof FormatB3DM){
                gltfRenderer = ((FormatB3DM)tileContentFormat).getGLTFRenderer();
            }
            if(tileContentFormat instanceof FormatGLTF){
                gltfRenderer = ((FormatGLTF)tileContentFormat).getGLTFRenderer();
            }
            if(gltfRenderer!=null){
                // The list is shared by the whole recursion. Clearing it before and after each
                // leaf keeps one leaf's triangles out of another's output.
                triangles.clear();
                gltfRenderer.getMeshTriangles(null, triangles, null);
                triangleCount.add(triangles.size());
                for(TextureTriangle triangle:triangles){
                    OPoint3D c = triangle.getPositionCenter();
                    // One line per triangle, its position center, with i, r, g and b all 0 so
                    // there are seven columns to match the header "x y z i r g b".
                    fwTriangles.write(c.getX() + " " + c.getY() + " " + c.getZ() + " " + 0 + " " + 0 + " " + 0 + " " + 0);
                    fwTriangles.newLine();
                    // One point per triangle, so the final point count always equals the triangle
                    // count.
                    pointCount.increase();
                }
                triangles.clear();
            }
        }
        else{
            for(Tile childTile : tile.getChildren()){
                writeLeafTriangles(fwTriangles, childTile, triangles, tileCount, leafCount, triangleCount, pointCount);
            }
        }
        tile.clearContent();
    }

    /**
     * Convert the given 3d tiles to the custom format PTS.
     *
     * @param fileName     Name of the 3D Tiles tileset file
     * @param targetFile   Name of the target file (or null to build automatic name)
     * @param pm           The progress monitor.
     * @throws Exception   If there was a problem
     */
    public static void convert3DTtoCSV(String fileName, String targetFile, ProgressMonitor pm)
        throws Exception{
        Message.print("Convert3DTtoCSV", "Opening 3D Tiles tile '" + fileName + "'");

        // If target file is not set, use default value
        if(targetFile==null){
            // Without an explicit target, the output is written beside the tileset with
            // "export_rgb.pts" in place of its extension.
            targetFile = FileSystem.replaceExtension(fileName, "export_rgb.pts");
        }

        // Create the target file in PTS format
        BufferedWriter fwTriangles;
        // The 64 MiB buffer keeps the many short lines from each turning into a separate file
        // write.
        fwTriangles = new BufferedWriter(new FileWriter(targetFile), 64*1024*1024);
        fwTriangles.write("x y z i r g b");
        fwTriangles.newLine();

        // Open the 3D Tiles layer (no CRS given)
        C3DTilesLayer c3dtiles;
        c3dtiles = new C3DTilesLayer(fileName, null);

        // Explore the hierarchy of the content
        if(pm!=null){
            pm.newIndeterminateTask(Settings.getLanguage("driver.gltf.convert_to_pts", "Getting triangles"));
        }
        ArrayList<TextureTriangle> triangles = new ArrayList<TextureTriangle>();
        MInteger tileCount     = new MInteger(0);
        MInteger leafCount     = new MInteger(0);
        MInteger triangleCount = new MInteger(0);
        MInteger pointCount    = new MInteger(0);
        // Recursion depth equals the tileset depth. The counters are mutable so every level adds
        // to the same totals.
        writeLeafTriangles(fwTriangles, c3dtiles.getTileSet().getRootTile(), triangles, tileCount, leafCount, triangleCount, pointCount);
        c3dtiles.close(null);

        fwTriangles.close();
        if(pm!=null){
            pm.finishTask();
        }
        Message.print("Convert3DTtoCSV", "Found " + tileCount.get() + " tiles");
        Message.print("Convert3DTtoCSV", "Found " + leafCount.get() + " leafs");
        Message.print("Convert3DTtoCSV", "Found " + triangleCount.get() + " triangles");
        Message.print("Convert3DTtoCSV", "Found " + pointCount.get() + " points");
    }

    /**
     * Start the application.
     * @param args Program arguments.
     */
    public static void main(String[] args){
        try{
            // Start of the application.
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            Message.print("Convert3DTtoCSV", "Convert3DTtoCSV tool");

            // Retrieves command line arguments
            String fileName = arguments.getValue("file", "");
            if(fileName.length()==0) {
                Message.print("Convert3DTtoCSV", "Missing argument 'fileName'");
                Start.exit(2);
            }

            // Perform the export
            convert3DTtoCSV(fileName, null, null);

            // End of the application.
            Message.print("Convert3DTtoCSV", "Done");
            Start.exit(0);
        }
        catch(Exception ex){
            Message.printError("Convert3DTtoCSV", ex, "Error");
            Start.exit(1);
        }
    }
}
