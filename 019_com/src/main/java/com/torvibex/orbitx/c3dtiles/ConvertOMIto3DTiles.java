package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.c3dtiles.util.MeshUtils;
import com.torvibex.orbitx.gltf.GLTFWriteOptions;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyToJSON;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.Code;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Tool to convert an image to 3d tiles.
 */
public final class ConvertOMIto3DTiles
{
    //Private constructor in order to disable the implicit one
    private ConvertOMIto3DTiles(){}

    /**
     * Compute the total number of tiles at all levels.
     *
     * @param input       The input image.
     * @param textureSize The target texture size.
     *
     * @return    The total number of tiles at all levels.
     */
    private static long computeTileCount(StandardImageMR input, int textureSize){
        // Must count tiles exactly as convertImage does, so the progress total matches the number
        // of tiles processed.
        long totalCount = 0;
        for(int level=input.getLevelCount()-1; level>=0; level--){

            // Get the image size at this level
            int size_x = input.getLevelWidth(level);
            int size_y = input.getLevelHeight(level);

            // Compute the number of tiles in x and y
            int count_x = (size_x - 1) / textureSize + 1;
            int count_y = (size_y - 1) / textureSize + 1;

            // Increase number of tiles
            totalCount += count_x*count_y;
        }
        return totalCount;
    }
    
    /**
     * Converts the SourceFile to a 3d tiles (output stored in the targetFile).
     * The JPEG encoding quality is between 0 (low quality) and 100 (high quality).
     * The image is georeferenced with the world file of the source file, and its
     * coordinates are transformed from the source CRS to the target CRS.
     *
     * @param sourceFile         Name of the source image file.
     * @param targetFile         Name of the target 3dtiles directory.
     * @param geoReferenceFile   Source CRS of the image. Can be null, then the
     *                           CRS of the source file is used.
     * @param targetCRS          CRS for the target 3d tiles files. Can be null.
     * @param jpegEncodingQuality Quality of the JPEG encoding (100 is the best)
     * @param worldZ             Z for the world file (default is zero)
     * @param pm                 Progress monitor (or null when not needed)
     *
     * @throws Exception If the file can not be converted
     *
     * @return    Error code : null if everything is OK (no error)
     */
    public static Code convertImage(String sourceFile, String targetFile, String geoReferenceFile, String targetCRS,
                                    int jpegEncodingQuality, double worldZ, ProgressMonitor pm) throws Exception{
        // Check that the target format is a valid 3dtiles file
        if(!targetFile.endsWith(".3dtiles")){
            // Returned as a code rather than thrown, and before any directory or file is created.
            return new Code(1, "Wrong target format");
        }

        // Log source and target file
        Message.print("ConvertOMIto3DTiles", "The source image file is '" + sourceFile + "'");
        Message.print("ConvertOMIto3DTiles", "The target image file is '" + targetFile + "'");
        Message.print("ConvertOMIto3DTiles", "The initial target CRS '" + targetCRS + "'");
        Message.print("ConvertOMIto3DTiles", "The JPEG quality is " + jpegEncodingQuality );
        Message.print("ConvertOMIto3DTiles", "The world Z is " + worldZ );

        // Create parent directory is needed
        File parentDir = new File(targetFile).getParentFile();
        if(parentDir!=null && !parentDir.exists()){
            parentDir.mkdirs();
        }

        // Create the image reference transform
        AffineTransform crs = GeoreferenceFile.read(sourceFile);
        // The world file maps full-resolution pixel coordinates to the source CRS. Without it no
        // tile can be placed.
        if(crs==null){
            throw new RuntimeException("ConvertOMIto3DTiles : Impossible to convert image to 3D tiles with geo reference");
        }

        // Get the source CRS
        String sourceCRS = geoReferenceFile;
        if(sourceCRS==null){
            sourceCRS = DataSetCRS.getResourceCRS(sourceFile);
        }

        // If the target CRS is not set, use source CRS
        if(targetCRS==null){
            // If neither a CRS argument nor a resource CRS exists, both stay null and no CRS is
            // written at the end.
            targetCRS = sourceCRS;
        }

        // Log the source and target coordinate reference system
        Message.print("ConvertOMIto3DTiles", "The source CRS '" + sourceCRS + "'");
        Message.print("ConvertOMIto3DTiles", "The target CRS '" + targetCRS + "'");

        // Set JPEG encoding quality
        Properties jpegProperties = new Properties();
        jpegProperties.setProperty("quality", ""+jpegEncodingQuality);

        // Open the old image file
        Message.print("ConvertOMIto3DTiles", "Opening image '" + sourceFile + "'");
        I_ImageReader reader = ImageReadManager.read(sourceFile);
        reader.open(sourceFile);
        StandardImageMR input = (StandardImageMR)reader.getImage(0);
        Message.print("ConvertOMIto3DTiles", "The level count is " + input.getLevelCount());
        Message.print("ConvertOMIto3DTiles", "The source image size is " + input.getWidth() + " x " + input.getHeight() + " pixels");
        Message.print("ConvertOMIto3DTiles", "The texture size is " + 2048 + " x " + 2048);

        // Initialise the mesh lists
        ArrayList<String>         textureFileNames = new ArrayList<String>();
        ArrayList<SPath>          triangles        = new ArrayList<SPath>();
        // The writer takes a list of meshes. This single mesh wraps the triangles list, which is
        // refilled for each tile.
        ArrayList<ArrayList<SPath>> gltfMesh         = new ArrayList<ArrayList<SPath>>();
        gltfMesh.add(triangles);
        SpatialBounds sb = new SpatialBounds();

        // Prepare the DataKey structure
        DataKey schema = new DataKey( "", "" );
        DataKey mainKey = schema.addChild( new DataKey( "asset", "" ));
        mainKey.addChild(new DataKey("generator", "TorviBex"));
        mainKey.addChild(new DataKey("version", "0.0"));
        mainKey.addChild(new DataKey("gltfUpAxis", "Z"));

        // Get the number of tiles
        long totalTileCount = 0;
        if(pm!=null){
            // The count is only needed for progress, so without a monitor the total stays 0.
            totalTileCount = computeTileCount(input, 2048);
            Message.print("ConvertOMIto3DTiles", "Number of tiles to process = " + totalTileCount);
        }

        // Start a new progress task
        if(pm!=null){
            pm.newTask("Convert tiles", 0, totalTileCount);
        }

        // Convert all the tiles, from the top level down
        ArrayList<String>  allFiles      = new ArrayList<String>();
        TreeMap<String,DataKey> dataKeys       = new TreeMap<String, DataKey>();
        int     totalTiles      = 0;
        String  fileSuffix      = ".b3dm";
        // Top level first, so every parent tile is already in dataKeys when its children look it
        // up below.
        for(int level=input.getLevelCount()-1; level>=0; level--){
            // Stop if the user want to cancel the process
            if(pm!=null && pm.shouldCancel()){
                break;
            }

            // Get the image size at this level
            int size_x = input.getLevelWidth(level);
            int size_y = input.getLevelHeight(level);

            // Compute the number of tiles in x and y
            int tileCountX = (size_x - 1) / 2048 + 1;
            int tileCountY = (size_y - 1) / 2048 + 1;

            // Compute the level factor
            int levelFactor = 1 << level;

            // Test if this is the top level or the bottom level of decomposition
            boolean isTopLevel    = (level + 1 == input.getLevelCount());
            boolean isBottomLevel = (level == 0);
            Message.print("ConvertOMIto3DTiles", "Level " + level + " has " + tileCountX + " x " + tileCountY + " tiles");

            // Throw an exception if the top level is wrong
            if(isTopLevel && tileCountX!=1){
                throw new RuntimeException("ConvertOMIto3DTiles : Expected top level tile count x to be 1, not " + tileCountX);
            }
            if(isTopLevel && tileCountY!=1){
                throw new RuntimeException("ConvertOMIto3DTiles : Expected top level tile count y to be 1, not " + tileCountY);
            }

            // Explore all tiles at the current level
            for(int tile_y=0; tile_y<tileCountY; tile_y++){
                // Stop if the user want to cancel the process
                if(pm!=null && pm.shouldCancel()){
                    // These inner breaks only leave the loops. Cleanup relies on the shouldCancel
                    // check after the levels loop.
                    break;
                }

                // Explore the level
                for(int tile_x=0; tile_x<tileCountX; tile_x++){
                    // Stop if the user want to cancel the process
                    if(pm!=null && pm.shouldCancel()){
                        break;
                    }

                    // Set the progress
                    totalTiles++;
                    if(pm!=null){
                        pm.positionWithMessage(totalTiles, "Convert tiles " + totalTiles + "/" + totalTileCount);
                    }

                    // Prepare the name of all files and extract viewer image
                    int ox = tile_x * 2048;
                    int oy = tile_y * 2048;
                    String fileName = "tile" + "_L" + level + "_x" + tile_x + "_y" + tile_y;
                    // Edge tiles shrink: with size_x 5000 and tile_x 2, ox is 4096 and 904 pixels
                    // are grabbed.
                    int GRABBED_SIZE_X = Math.min(ox + 2048, size_x) - ox;
                    int GRABBED_SIZE_Y = Math.min(oy + 2048, size_y) - oy;
                    BufferedImage tileImage = input.grabLevel(level, ox, oy, GRABBED_SIZE_X, GRABBED_SIZE_Y).asBufferedImage();

                    // Save the viewer image
                    String   jpegFileName = FileSystem.getSiblingFile(targetFile, fileName + ".jpg");
                    ImageWriteManager.write(jpegFileName, tileImage, jpegProperties, null);
                    // Only files that really exist are recorded, so a cancel deletes just what
                    // this run wrote.
                    if(FileSystem.exists(jpegFileName)){
                        allFiles.add(jpegFileName);
                    }

                    // Transform the tile corners with the image georeference
                    Point2D.Double p = new Point2D.Double(ox*levelFactor, oy*levelFactor);
                    crs.transform(p, p);
                    Point2D.Double q = new Point2D.Double((ox+GRABBED_SIZE_X)*levelFactor, (oy+GRABBED_SIZE_Y)*levelFactor);
                    crs.transform(q, q);

                    // Transform all points to the target CRS
                    Coordinate pLL    = CRSTransform.transformCoordinate(new Coord3dDouble(p.getX(), p.getY(), worldZ), sourceCRS, targetCRS);
                    Coordinate pLU = CRSTransform.transformCoordinate(new Coord3dDouble(p.getX(), q.getY(), worldZ), sourceCRS, targetCRS);
                    Coordinate pRL   = CRSTransform.transformCoordinate(new Coord3dDouble(q.getX(), p.getY(), worldZ), sourceCRS, targetCRS);
                    Coordinate pRU = CRSTransform.transformCoordinate(new Coord3dDouble(q.getX(), q.getY(), worldZ), sourceCRS, targetCRS);

                    // Calculate geometry
                    TexCoord3d p00 = new TexCoord3d( pLL.getX(), pLL.getY(), pLL.getZ(), 0.0, 0.0);
                    TexCoord3d p01 = new TexCoord3d( pLU.getX(), pLU.getY(), pLU.getZ(), 0.0, 1.0);
                    TexCoord3d p10 = new TexCoord3d( pRL.getX(), pRL.getY(), pRL.getZ(), 1.0, 0.0);
                    TexCoord3d p11 = new TexCoord3d( pRU.getX(), pRU.getY(), pRU.getZ(), 1.0, 1.0);
                    // The two triangles share the diagonal p00-p11 and cover the quad. Copies give
                    // each triangle its own vertex objects.
                    SPath   t0 = SPath.fromPart(SPart.fromTriangle3D(p00.copy(), p01.copy(), p11.copy()));
                    SPath   t1 = SPath.fromPart(SPart.fromTriangle3D(p00.copy(), p11.copy(), p10.copy()));

                    // Compute the geometric error
                    double g = CoordinateUtils.distance3D(pLL, pRL) / GRABBED_SIZE_X;

                    // Prepare the texture and triangle lists
                    textureFileNames.clear();
                    textureFileNames.add(fileName + ".jpg");
                    // The triangles list is shared with gltfMesh, so it must hold exactly this
                    // tile's two triangles before writing.
                    triangles.clear();
                    triangles.add(t0);
                    triangles.add(t1);

                    // Convert this content tile
                    String fn = FileSystem.getSiblingFile(targetFile, fileName + fileSuffix);
                    GLTFWriteOptions options = new GLTFWriteOptions();
                    WebReadyScalableMesh.updateGltfWriteOptions(options);
                    GLTFWriter.writeFile(fn, textureFileNames, gltfMesh, options);
                    if(FileSystem.exists(fn)){
                        allFiles.add(fn);
                    }

                    // Add this data key and the parent child relationship
                    DataKey dataKey = new DataKey("", "");
                    // Keyed by the tile's file name, so child tiles can find this entry as their
                    // parent.
                    dataKeys.put(fileName, dataKey);

                    // Prepare boundary box
                    sb.clear();
                    sb.addCoordinate(p00);
                    sb.addCoordinate(p11);
                    DataKey box = dataKey.addChild(new DataKey( "boundingVolume", "" ));
                    // A 3D Tiles box has 12 numbers: the center, then the x, y and z half-axis
                    // vectors. Here the axes are aligned, so only the diagonal holds half-sizes.
                    box.addChild(new DataKey( "box", "" + sb.getCenterX() ));
                    box.addChild(new DataKey( "box", "" + sb.getCenterY() ));
                    box.addChild(new DataKey( "box", "" + sb.getCenterZ() ));
                    box.addChild(new DataKey( "box", ""+0.5*sb.getSizeX()));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", ""+0.5*sb.getSizeY()));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", "0.0"));
                    box.addChild(new DataKey( "box", ""+0.5*sb.getSizeZ()));

                    // Add mandatory fields
                    if(!isBottomLevel){
                        dataKey.addChild(new DataKey( "refine", "REPLACE" ));
                    }
                    dataKey.addChild(new DataKey( "geometricError", ""+g));
                    DataKey content = dataKey.addChild(new DataKey( "content", "" ));
                    content.addChild(new DataKey( "url", fileName+fileSuffix));

                    // If this is the top level, replace the root DataKey, otherwise add this child
                    if(isTopLevel){
                        // The single top-level tile becomes "root" under the schema. Every other
                        // tile is attached to its parent under "children".
                        dataKey.setName("root");
                        dataKey.setValue("");
                        schema.addChild(dataKey);
                    }
                    else{
                        dataKey.setName("children");
                        dataKey.setValue("[]");
                        // The parent is one level up with halved indices: tile_L0_x5_y3 goes to
                        // tile_L1_x2_y1. This relies on each level being half the size of the one
                        // below.
                        DataKey parent = dataKeys.get("tile" + "_L" + (level + 1) + "_x" + (tile_x / 2) + "_y" + (tile_y / 2));
                        parent.addChild(dataKey);
                    }
                }
            }
        }

        // Close the old image file
        input.close(true);
        reader.close();

        // If the progress was cancelled by the user, clean all files
        if(pm!=null && pm.shouldCancel()){
            // Remove all created file
            Message.print("ConvertOMIto3DTiles", "Delete " + allFiles.size() + "files that were created");
            for(int i=0; i<allFiles.size(); i++){
                String fileName = allFiles.get(i);
                if(FileSystem.exists(fileName)){
                    FileSystem.deleteFile(fileName);
                }
            }

            // Return the error code to user
            return MeshUtils.CANCELLED_BY_USER;
        }
        Message.print("ConvertOMIto3DTiles", "Processed " + totalTiles + " tiles");

        // Write the tileset description and the companion files
        WebReadyScalableMesh.addTreeConfigurationProperties(schema, targetCRS);
        // The tileset JSON, the empty .w3sm and the empty .ini all take the target's name with the
        // extension replaced.
        DataKeyToJSON.dataKeyToJSON(schema, FileSystem.replaceExtension(targetFile, ".json"));
        FileSystem.writeWholeTextFile(FileSystem.replaceExtension(targetFile, ".w3sm"), new ArrayList<String>());
        FileSystem.writeWholeTextFile(FileSystem.replaceExtension(targetFile, ".ini"), new ArrayList<String>());

        // Also set the CRS
        if(targetCRS!=null){
            DataSetCRS.setResourceCRS(targetFile, targetCRS);
        }
        
        // No error message
        return null;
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
            Message.print("ConvertOMIto3DTiles", "ConvertOMIto3DTiles tool");
            
            // Retrieves command line arguments (mandatory)
            String fileName = arguments.getValue("file", "");
            if(fileName.length()==0) {
                Message.print("ConvertOMIto3DTiles", "Missing argument 'file'");
                Start.exit(2);
            }

            // Retrieves command line arguments (optional)
            int jpegQuality = Integer.parseInt(arguments.getValue("jpegQuality", "0"));
            // The quality is clamped to 50..99, so the default of "0" becomes 50.
            if(jpegQuality<50){
                jpegQuality = 50;
            }
            if(jpegQuality>99){
                jpegQuality = 99;
            }
            double worldZ = Double.parseDouble(arguments.getValue("worldZ", "0.0"));
            
            // Retrieves command line argument for the target file destination path
            String targetFile = arguments.getValue("targetFile", "");
            if(targetFile.length()==0){
                // The default target is a "3dtiles" subdirectory beside the source image.
                targetFile = FileSystem.getParentFile(fileName)+
                             "/3dtiles/"+FileSystem.getName(fileName, false)+".3dtiles";
            }
            
            // Get the target coordinate reference system
            String pcsCode = arguments.getValue("targetCRS", "");
            if(pcsCode.length()==0){
                // Empty becomes null so convertImage falls back to the source CRS.
                pcsCode = null;
            }
            
            // Perform the conversion
            Code code = convertImage(fileName, targetFile, null, pcsCode, jpegQuality, worldZ, null);
            if(code!=null){
                Message.print("ConvertOMIto3DTiles", "Conversion failed: " + code);
                Start.exit(1);
                return;
            }
            
            // End of the application.
            Message.print("ConvertOMIto3DTiles", "Done");
            Start.exit(0);
        }
        catch(Exception ex){
            Message.printError("ConvertOMIto3DTiles", ex, "Error");
            Start.exit(1);
        }
    }
}
