package com.torvibex.orbitx.mesh.overview;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.gltf.GLTFWriteOptions;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.orbitx.mesh.textureset.TextureSet;
import com.torvibex.tool.Times;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardModels;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskManager;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Builds a generalized overview of many textured buildings. It makes one pass for the bounds, one
 * for the heights and one threaded pass for the colors, then merges all quad images into a single
 * texture page. saveToDisk writes the result as a GLTF file. Each pass depends on the result of
 * the pass before it.
 */
final public class OverviewModel implements ParameterTaskRunner {

    //The name of the overview model
    private String modelName;
    //The model CRS
    private String crs;
    //The building texture sets in the model
    private ArrayList<TextureSet> textureSets;
    //The number of cells on the largest geometry pixel grid axis
    private int geometryPixelCount;
    //The texture pixels are scaled up from the geometry pixels by this factor
    private int textureScale;

    //The spatial bounds of the model
    private SpatialBounds bounds;
    //The horizontal pixel world size
    private double pixelSizeXY;
    //The vertical pixel world size
    private double pixelSizeZ;
    //The (potentially smaller) geometry grid width
    private int gridWidth;
    //The (potentially smaller) geometry grid height
    private int gridHeight;
    //The min height for each grid cell (with nodata cells)
    private FloatRaster minHeightRaster;
    //The max height for each grid cell (with nodata cells)
    private FloatRaster maxHeightRaster;
    //The pixel to world transform (geometry and texture)
    private AffineTransform gridToWorld;
    //The world to pixel transform (geometry and texture)
    private AffineTransform worldToGrid;

    //The model quads (some quads might be null)
    private OverviewQuad[] quads;
    //The model quads (all with valid image)
    private ArrayList<OverviewQuad> quadList;
    //The number of building triangles
    private int triangleCount;
    //The texture page image (with all texture images merged)
    private BufferedImage textureImage;


    public OverviewModel(String modelName, String crs,
                         ArrayList<TextureSet> textureSets,
                         int geometryPixelCount, int textureScale) throws Exception {
        if (modelName == null)
            throw new IllegalArgumentException("OverviewModel : No model name");
        if (crs == null)
            throw new IllegalArgumentException("OverviewModel : No model CRS");
        // The cap of 255 keeps every grid corner index within 0..255. saveToDisk scales positions
        // by 255 pixels into unsigned bytes, so a 200 cell axis ends at model coordinate 200/255,
        // about 0.784.
        if ((geometryPixelCount < 16) || (geometryPixelCount > 255))
            throw new IllegalArgumentException("OverviewModel : Invalid " +
                                               "geometry pixel count " + geometryPixelCount);
        if ((textureScale <= 0) || (textureScale > 16))
            throw new IllegalArgumentException("OverviewModel : Invalid " +
                                               "texture scale " + textureScale);

        this.modelName = modelName;
        this.crs = crs;
        this.textureSets = textureSets;
        this.geometryPixelCount = geometryPixelCount;
        this.textureScale = textureScale;


        //Time the operation (in seconds)
        Message.print("OverviewModel","Creating generalized model '"+modelName+"'");
        double timeStart = Times.currentTime();

        //Create an empty spatial bounds
        Message.print("OverviewModel","Calculating spatial bounds of "+textureSets.size()+" buildings");
        bounds = new SpatialBounds();
        MInteger triangleCounter = new MInteger(0);
        // The bounds must be complete before initGrid, because the pixel sizes and the grid origin
        // are derived from them. The triangle count is only gathered in this pass.
        for (TextureSet textureSet : textureSets)
            processTextureSet(textureSet,true,false,false,triangleCounter);
        triangleCount = triangleCounter.get();
        Message.print("OverviewModel","Calculated spatial bounds "+bounds);
        Message.print("OverviewModel","The number of building trianges is "+triangleCount);
        // With no triangles the constructor stops here, and the rasters, quads, quadList and
        // textureImage stay null. saveToDisk tests the bounds before it touches any of them.
        if (bounds.isInvalid()) return;

        //Create the gridded height rasters
        initGrid(geometryPixelCount);

        //Samples triangle heights into the model rasters
        Message.print("OverviewModel","Getting height samples from "+textureSets.size()+" buildings");
        for (TextureSet textureSet : textureSets)
            processTextureSet(textureSet,false,true,false,null);

        //Create the model quads
        createQuads();

        //Get the color samples (threaded)
        Message.print("OverviewModel","Getting color samples from "+textureSets.size()+
                        " buildings (threaded: "+true+")");
        // One task per building. A task that fails is logged in runTask and does not stop the
        // others.
        ArrayList<ParameterTask> tasks = new ArrayList<>();
        for (TextureSet textureSet : textureSets)
            tasks.add(new ParameterTask(this, new Object[]{textureSet}));
        //Run the tasks in parallel
        TaskManager.run("Texture mesh overview of model "+modelName, tasks);

        //Create the texture page
        buildTexturePage();
        Message.print("OverviewModel","Created the texture page");

        //Done
        Message.print("OverviewModel","Created generalized model '" + modelName + "' in " +
            (int)(Times.currentTime() - timeStart) + " seconds");
    }


    /**
     * Releases the large buffers. saveToDisk fails after this because textureSets is null, so
     * close only after saving.
     */
    final public void close() {
        textureSets = null;
        bounds = null;
        minHeightRaster = null;
        maxHeightRaster = null;
        quads = null;
        quadList = null;
        textureImage = null;
    }


    /**
     * Anything other than a single TextureSet parameter is ignored without any message.
     */
    @Override final public void runTask(Object... taskParams) {
        //This is called by the task manger when running multi-
        //threaded to process a single texture set (building)

        //Parse the task parameters
        if ((taskParams.length == 1) && (taskParams[0] instanceof TextureSet)) {
            try {
                //The task parameter is a reference to the texture set
                processTextureSet((TextureSet)taskParams[0],false,false,true,null);
            } catch (Exception err) {
                // An error is logged and not rethrown. Colors already accumulated for this
                // building stay in the quads.
                Message.printError("OverviewModel", err, "Error while adding building");
            }
        }
    }


    private void initGrid(int geometryPixelCount) throws Exception {
        //Create the height rasters and record the pixel size

        double modelWidth = bounds.getSizeX();
        double modelHeight = bounds.getSizeY();

        //The model world has an X/Y aspect ratio
        pixelSizeXY = Math.max((modelWidth / geometryPixelCount),
                               (modelHeight / geometryPixelCount));
        // The height range is split into 255 steps, so rounded heights take 256 levels, from 0 at
        // min Z to 255 at max Z.
        pixelSizeZ = (bounds.getSizeZ() / 255.0);

        //Calculate the pixel grid size
        gridWidth = (int)Math.round(modelWidth / pixelSizeXY);
        // Rounding can give 0 on a very thin axis or go one past the count. The grid is therefore
        // kept within 1..geometryPixelCount.
        if (gridWidth <= 0) gridWidth = 1;
        if (gridWidth > geometryPixelCount) gridWidth = geometryPixelCount;

        gridHeight = (int)Math.round(modelHeight / pixelSizeXY);
        if (gridHeight <= 0) gridHeight = 1;
        if (gridHeight > geometryPixelCount) gridHeight = geometryPixelCount;

        Message.print("OverviewModel","Model world size X is "+modelWidth);
        Message.print("OverviewModel","Model world size Y is "+modelHeight);
        Message.print("OverviewModel","Geometry grid size is ("+gridWidth+","+gridHeight+")");
        Message.print("OverviewModel","The geometry pixel XY world size is " + pixelSizeXY);
        Message.print("OverviewModel","The geometry pixel Z world size is " + pixelSizeZ);
        Message.print("OverviewModel","The texture pixel size is " + (pixelSizeXY / textureScale) +
            " (scale "+textureScale+")");

        //The size of the grids are one larger in each direction
        //(is used to store the triangle corner positions)
        int rasterWidth = gridWidth+1;
        int rasterHeight = gridHeight+1;

        //Initialize a no-data float raster with the min height
        float[] sampleBuffer = new float[rasterWidth*rasterHeight];
        for (int index=0; index < sampleBuffer.length; index++)
            sampleBuffer[index] = -9999.0f;
        minHeightRaster = new FloatRaster(StandardModels.SM_RASTER_FLOAT,
            StandardModels.CM_GRAY.copy().setMissingValue(-9999.0),
            rasterWidth, rasterHeight, sampleBuffer);

         //Initialize a no-data float raster with the max height
        sampleBuffer = new float[rasterWidth*rasterHeight];
        for (int index=0; index < sampleBuffer.length; index++)
            sampleBuffer[index] = -9999.0f;
        maxHeightRaster = new FloatRaster(StandardModels.SM_RASTER_FLOAT,
            StandardModels.CM_GRAY.copy().setMissingValue(-9999.0),
            rasterWidth, rasterHeight, sampleBuffer);

        //Create the grid to world transformation in-between
        //the triangle positions and the height grid
        //The 'Y' axis has to be flipped, the 'X' axis stays the same
        gridToWorld = new AffineTransform(pixelSizeXY, 0.0, 0.0, -pixelSizeXY,
            bounds.getMinX(), bounds.getMaxY());
        //The world to grid is the same in-between
        //the triangle positions and texture pixels
        worldToGrid = gridToWorld.createInverse();
    }


    /**
     * Looks in a 5x5 window of the min height raster for the lowest valid height below
     * defaultHeight. Missing samples are skipped. If none is lower, defaultHeight comes back
     * unchanged.
     */
    private float minNearbyHeight(int x,int y,float defaultHeight) {
        //Continue to search nearby geometry pixels for a valid height
        //(lower then the default value) that we can use as substitute
        //This happens if the texture quad cannot be made due to any
        //missing geometry pixel, substitute these with a valid height
        for (int dy=-2;dy<=2;dy++)
            for (int dx=-2;dx<=2;dx++) {
                float h = RasterTools.checkSampleFloat4(minHeightRaster,0,x+dx,y+dy,-9999f);
                if ((h != -9999.0f) && (h < defaultHeight)) defaultHeight = h;
            }
        return defaultHeight;
    }


    /**
     * Quads are stored row by row at index y*gridWidth+x and are null where there is no geometry.
     * A quad exists only when its top-left corner has a height. Its other missing corners borrow a
     * nearby lower height, so ragged edges drop down instead of being left open.
     */
    private void createQuads() {
        //Create the quads we are going to texture
        //The quads may miss model edges if at least one
        //height map pixel of the quad is missing
        quads = new OverviewQuad[gridWidth*gridHeight];

        //The texture pixel size
        double texPixelSize = (pixelSizeXY / textureScale);

        int quadCount = 0;
        double surfaceArea = 0;
        double pixelCount = 0;

        double baseZ = bounds.getMinZ();
        Point2D.Double corner00 = new Point2D.Double();
        for (int y=0;y < gridHeight;y++)
            for (int x=0;x < gridWidth;x++) {
                //Get the world position of the quad corner
                corner00.x = x;
                corner00.y = y;
                gridToWorld.transform(corner00,corner00);
                //Get the four corner heights
                //(each grid pixel is shared by four quads, this means
                //the quad needs all four heights to be present to be valid)
                //(empty space is created when we have no heights for a quad)
                float h00 = RasterTools.getSampleFloat4(maxHeightRaster,0,x,y);
                float h10 = RasterTools.getSampleFloat4(maxHeightRaster,0,x+1,y);
                float h01 = RasterTools.getSampleFloat4(maxHeightRaster,0,x,y+1);
                float h11 = RasterTools.getSampleFloat4(maxHeightRaster,0,x+1,y+1);
                //Fill in missing corner heights by search nearby for a lower value
                if (h00 != -9999.0f) {
                    if ((h10 == -9999.0f) || (h01 == -9999.0f) || (h11 == -9999.0f)) {
                        // The fallback starts from the min height at the top-left corner. That
                        // cell is valid here because both rasters are written for the same sample.
                        float h = minNearbyHeight(x,y,RasterTools.getSampleFloat4(minHeightRaster,0,x,y));
                        if (h10 == -9999.0f) h10 = h;
                        if (h01 == -9999.0f) h01 = h;
                        if (h11 == -9999.0f) h11 = h;
                    }
                    //Round the heights to the 8-bit grid, se we can store
                    //geometry as an array of bytes at 256 height values
                    h00 = (float)(baseZ + pixelSizeZ * Math.round((h00-baseZ) / pixelSizeZ));
                    h10 = (float)(baseZ + pixelSizeZ * Math.round((h10-baseZ) / pixelSizeZ));
                    h01 = (float)(baseZ + pixelSizeZ * Math.round((h01-baseZ) / pixelSizeZ));
                    h11 = (float)(baseZ + pixelSizeZ * Math.round((h11-baseZ) / pixelSizeZ));
                    //Create the quad with the four corner heights
                    OPoint3D p00 = new OPoint3D(corner00.x, corner00.y, h00, false);
                    OPoint3D p10 = new OPoint3D(corner00.x + pixelSizeXY, corner00.y, h10, false);
                    // Moving one grid row down lowers world Y, because the grid Y axis is flipped.
                    OPoint3D p01 = new OPoint3D(corner00.x, corner00.y - pixelSizeXY, h01, false);
                    OPoint3D p11 = new OPoint3D(corner00.x + pixelSizeXY, corner00.y - pixelSizeXY, h11, false);
                    OverviewQuad quad = OverviewQuad.fromQuad(p10,p00,p01,p11,
                        textureScale, texPixelSize, false);
                    //Not empty
                    quads[y*gridWidth+x] = quad;

                    quadCount++;
                    surfaceArea += quad.area();
                    pixelCount += quad.getPixelCount();
                }
            }
        Message.print("OverviewModel","Created " + quadCount + " quads (" +
            (gridWidth*gridHeight) + " max)");
        Message.print("OverviewModel","Geometry quad total surface area is " + surfaceArea);
        Message.print("OverviewModel","Total texture pixel count is " + pixelCount);
    }


    /**
     * Only the three corner positions count, so the bounds cover every triangle vertex.
     */
    private void extendBounds(TextureTriangle texTri) {
        TexturePoint p0 = texTri.getPoint0();
        TexturePoint p1 = texTri.getPoint1();
        TexturePoint p2 = texTri.getPoint2();
        bounds.addPoint(p0.getPosition());
        bounds.addPoint(p1.getPosition());
        bounds.addPoint(p2.getPosition());
    }


    private void sampleTriangleHeights(TextureTriangle texTri,
                                       TexCoord3d reusableTexCoord3D,
                                       Point2D.Double reusablePosition) {
        //Sample the height of a single texture triangle into the model rasters

        if (!bounds.containsPoint3D(texTri.getTriangle().getPoint0()))
            throw new RuntimeException("OverviewModel : Texture triangle position 0: "+
                texTri.getTriangle().getPoint0()+" is outside of bounds: "+bounds);

        //Calculate the number of samples along both plane directions
        OPlane3D plane = texTri.getTriangle().getPlane();

        // Takes two samples per grid pixel along each plane direction so that no covered cell is
        // skipped. An edge of 12.5 with pixel size 5 gives 2*ceil(2.5) = 6 steps, which is 7
        // samples. getScaleX equals pixelSizeXY because the transform has no rotation.
        int steps = (2 * (int)Math.ceil(plane.getDirection1().getLength() / gridToWorld.getScaleX()));
        if (steps <= 0) steps = 1;
        int steps1 = (2 * (int)Math.ceil(plane.getDirection2().getLength() / gridToWorld.getScaleX()));
        if (steps1 <= 0) steps1 = 1;

        //Loop through the triangle pixels using it's UV space
        for (int i = 0; i <= steps; i++) {
            double u = (0.0 + i) / steps;
            for (int j = 0; j <= steps1; j++) {
                double v = (0.0 + j) / steps1;
                // Only (u,v) pairs with u+v <= 1 lie on the triangle; the rest of the square is
                // skipped.
                if ((u + v) <= 1.0) {
                    //Get the triangle sample world position
                    texTri.interpolateTriangle(u, v, reusableTexCoord3D);
                    //Lookup the raster pixel
                    reusablePosition.x = reusableTexCoord3D.getX();
                    reusablePosition.y = reusableTexCoord3D.getY();
                    worldToGrid.transform(reusablePosition, reusablePosition);
                    int x = (int)reusablePosition.x;
                    int y = (int)reusablePosition.y;
                    // The check uses the corner raster, which is one larger than the grid. Samples
                    // may therefore land on the last corner row and column.
                    if ((x >= 0) && (x < maxHeightRaster.getWidth()) &&
                        (y >= 0) && (y < maxHeightRaster.getHeight())) {
                        //Get the triangle height
                        float h = (float)reusableTexCoord3D.getZ();
                        //Get the raster position
                        int centerIndex = y * maxHeightRaster.getWidth() + x;
                        //Update the model raster minimum height
                        float[] heightBuffer = minHeightRaster.getFloatBuffer();
                        // A cell keeps the lowest and the highest height of all samples that fall
                        // on it, from every building.
                        if ((heightBuffer[centerIndex] == -9999.0f) ||
                            (h < heightBuffer[centerIndex]))
                            heightBuffer[centerIndex] = h;
                        //Update the model raster maximum height
                        heightBuffer = maxHeightRaster.getFloatBuffer();
                        if ((heightBuffer[centerIndex] == -9999.0f) ||
                            (h > heightBuffer[centerIndex]))
                            heightBuffer[centerIndex] = h;
                    } //Pixel is inside the rectangle
                } //u+v <= 1.0
            } //j
        } //i
    }


    /**
     * Projects each texel of the triangle's image area onto the world triangle. Its color is then
     * offered to the quads near the triangle's footprint.
     */
    private void paintTriangleColor(TextureTriangle texTri,
                                    BufferedImage textureImage,
                                    Point2D.Double reusablePosition) {
        //The building texture is loaded
        TexturePoint p0 = texTri.getPoint0();
        TexturePoint p1 = texTri.getPoint1();
        TexturePoint p2 = texTri.getPoint2();

        OPlane3D plane = texTri.getTriangle().getPlane();

        //Calculate the number of grid pixels involved in the triangle
        SpatialBounds gpBounds = new SpatialBounds();
        reusablePosition.x = texTri.getPoint0().getX();
        reusablePosition.y = texTri.getPoint0().getY();
        worldToGrid.transform(reusablePosition,reusablePosition);
        gpBounds.addXY(reusablePosition.x,reusablePosition.y);
        reusablePosition.x = texTri.getPoint1().getX();
        reusablePosition.y = texTri.getPoint1().getY();
        worldToGrid.transform(reusablePosition,reusablePosition);
        gpBounds.addXY(reusablePosition.x,reusablePosition.y);
        reusablePosition.x = texTri.getPoint2().getX();
        reusablePosition.y = texTri.getPoint2().getY();
        worldToGrid.transform(reusablePosition,reusablePosition);
        gpBounds.addXY(reusablePosition.x,reusablePosition.y);
        // A 5 pixel margin lets quads near the triangle, and not only those under it, receive its
        // colors. The result is clamped to the grid.
        gpBounds.extendMargin(5.0, false);
        int gpMinX = (int)Math.floor(gpBounds.getMinX());
        int gpMinY = (int)Math.floor(gpBounds.getMinY());
        int gpMaxX = (int)Math.ceil(gpBounds.getMaxX());
        int gpMaxY = (int)Math.ceil(gpBounds.getMaxY());
        if (gpMinX < 0) gpMinX = 0;
        if (gpMinY < 0) gpMinY = 0;
        if (gpMaxX > gridWidth) gpMaxX = gridWidth;
        if (gpMaxY > gridHeight) gpMaxY = gridHeight;

        //Calculate the UV parameters of the three texture
        //corners matching the image size (clamp the image pixels)..
        double up0 = (p0.getU() * textureImage.getWidth());
        // V is flipped because image row 0 is the top row.
        double vp0 = ((1.0 - p0.getV()) * textureImage.getHeight());
        double up1 = (p1.getU() * textureImage.getWidth());
        double vp1 = ((1.0 - p1.getV()) * textureImage.getHeight());
        double up2 = (p2.getU() * textureImage.getWidth());
        double vp2 = ((1.0 - p2.getV()) * textureImage.getHeight());

        //Create the parameter plane that will let us
        //calculate the relative UV space of the pixels
        OPlane3D planeUV = OPlane3D.check(
            new OPoint3D(up0,vp0,0.0, false),
            new OPoint3D(up1,vp1,0.0, false),
            new OPoint3D(up2,vp2,0.0, false));
        //Skip degenerated triangles
        if (planeUV == null) return;

        //Round the triangle corners to pixel positions
        //This makes the image triangle correspond
        //to the geometry triangle (in pixel space)
        up0 = (int)Math.floor(up0+0.5);
        vp0 = (int)Math.floor(vp0+0.5);
        up1 = (int)Math.floor(up1+0.5);
        vp1 = (int)Math.floor(vp1+0.5);
        up2 = (int)Math.floor(up2+0.5);
        vp2 = (int)Math.floor(vp2+0.5);
        //Find the extreme corner pixel positions
        //from the triangle in the texture page
        int minU = (int)Math.min(up0, Math.min(up1, up2));
        int minV = (int)Math.min(vp0, Math.min(vp1, vp2));
        int maxU = (int)Math.max(up0, Math.max(up1, up2));
        int maxV = (int)Math.max(vp0, Math.max(vp1, vp2));
        //Clamp to the image pixel range
        if (minU < 0) minU = 0;
        if (minV < 0) minV = 0;
        // The loops below stop before the max, so a max equal to the image size is still a valid
        // bound.
        if (maxU > textureImage.getWidth()) maxU = textureImage.getWidth();
        if (maxV > textureImage.getHeight()) maxV = textureImage.getHeight();

        //Create the reusable texture point holders
        OPoint3D texturePosition = OPoint3D.create();
        OPoint3D worldPosition = OPoint3D.create();
        //Create the reusable accumulation variables
        OPoint3D tempPoint3D = OPoint3D.create();
        OPoint3D tempPoint3D2 = OPoint3D.create();
        OPoint3D tempPoint3D3 = OPoint3D.create();
        OLine3D tempLine = OLine3D.create();
        //Loop through the triangle pixels using it's UV space
        for (int v = minV; v < maxV; v++) {
            for (int u = minU; u < maxU; u++) {

                //Check if the pixel center is inside of the texture triangle
                texturePosition.setXYZ(u,v, 0.0);
                planeUV.worldToUV(texturePosition,texturePosition);
                //Skip pixels outside of the texture triangle
                double uu = texturePosition.getX();
                double vv = texturePosition.getY();
                // The plane coordinates of the texel must be barycentric inside the triangle, with
                // both in 0..1 and their sum at most 1.
                if ((uu < 0.0) || (uu > 1.0) || (vv < 0.0) || (vv > 1.0)) continue;
                if ((uu+vv) > 1.0) continue;

                //Get the world position of the pixel and the texture color
                plane.uvToWorld(texturePosition,worldPosition);
                int c = textureImage.getRGB(u, v);

                //Add the color to all quads sharing the pixel
                for (int y=gpMinY;y<gpMaxY;y++)
                    for (int x=gpMinX;x<gpMaxX;x++) {
                        //Get the quad from the pixel location
                        //might be empty from missing geometry pixels
                        OverviewQuad quad = quads[y*gridWidth+x];
                        if (quad != null)
                            quad.accumulate(worldPosition, plane.getNormal(), c,
                                            tempPoint3D, tempPoint3D2, tempPoint3D3, tempLine);
                    }
            }
        }
    }


    /**
     * The flags choose the pass. triangleCount may be null, and then nothing is counted. The
     * building is loaded and unloaded again on every pass.
     */
    private void processTextureSet(TextureSet textureSet,boolean doBounds,
                                   boolean doHeights, boolean doColor,
                                   MInteger triangleCount) throws
                                   Exception {
        //Process the triangles of the texture set
        //The texture set is a single building

        //Open the texture set
        Message.print("OverviewModel","Adding building '"+textureSet.getAFileName()+"'");
        textureSet.load();

        //Reuse a TexCoord3D object for the building triangle sampling
        //This is the world position of the sampled pixel and the texture pixel color
        TexCoord3d texturePosition = new TexCoord3d(0.0, 0.0, 0.0, 0.0, 0.0);
        //Create the reusable position holders
        Point2D.Double reusablePosition = new Point2D.Double();

        //Loop through all material images
        for (Object streamName : textureSet.getImageList()) {
            //Get the material triangle list (some buildings for instance have NO
            //triangles and having textures without any images associated to them)
            ArrayList<TextureTriangle> texTriList = textureSet.getTriangleList(streamName);
            // Materials without triangles are neither counted nor painted.
            if (texTriList.size() == 0) continue;

            //Increase the triangle count
            if (triangleCount != null) triangleCount.increase(texTriList.size());

            //Try to load the texture image (if color is requested)
            BufferedImage textureImage = null;
            if (doColor) {
                try {
                    ImageLoader loader = textureSet.getImageLoader(streamName);
                    if (loader != null) textureImage = loader.getBufferedImage();
                } catch (Exception err) {
                    Message.printError("OverviewModel",err,"Error while reading texture file");
                }
            }
            //If we do color we need the texture images
            if (doColor && (textureImage == null)) {
                Message.print("OverviewModel","> failed to read texture image");
                continue;
            }

            //Extend the bounds
            if (doBounds)
                for (TextureTriangle texTri : texTriList)
                    extendBounds(texTri);

            //Sample the triangle heights
            if (doHeights)
                for (TextureTriangle texTri : texTriList)
                    sampleTriangleHeights(texTri,texturePosition,reusablePosition);

            //Add the texture color
            if (doColor)
                for (TextureTriangle texTri : texTriList)
                    paintTriangleColor(texTri,textureImage,reusablePosition);

        } //streamName

        //Close the texture set
        textureSet.unload();
    }


    /**
     * Returns with textureImage still null when no quad exists, and saveToDisk stops on that.
     */
    private void buildTexturePage() {
        //When done with the color phase we can create a texture page
        //by combining all generalized quad texture images into a single page

        //Get all non-null quads
        quadList = new ArrayList<OverviewQuad>(10000);
        for (int index=0;index < quads.length;index++)
            if (quads[index] != null) quadList.add(quads[index]);

        //Make sure we have quads
        int emptyCount = 0;
        Message.print("OverviewModel","Found " + quadList.size() + " quads (" +
            emptyCount + " empty)");
        if (quadList.size() == 0) return;

        //Create a texture page and copy all quad images into the texture
        OverviewTexture texture = new OverviewTexture(1024, quadList);
        Message.print("OverviewModel","Created texture page size (" +
            texture.getSize().width + "," + texture.getSize().height);
        textureImage = texture.createImage();

        //Copy the image of every quad into the texture page
        for (OverviewQuad quad : quadList) {
            //Create the quad image
            quad.buildImage();
            //Fill in non-painted image pixels
            quad.fillGaps();
            //Copy the quad image into the texture page
            OverviewTexture.copyInto(textureImage,quad.bounds,quad.getImage());
        }
    }


    /**
     * Returns null when there is nothing to write. Otherwise it returns the triangle paths, which
     * are converted in place to model coordinates and are not in world coordinates.
     */
    final public ArrayList<SPath> saveToDisk(String fileModel) throws Exception {
        //Saves all model details as a GLTF 3D file

        //We have nothing to save
        if (textureSets.size() == 0) {
            Message.print("OverviewModel","No buildings to save");
            return null;
        }

        //We have nothing to save
        if (bounds.isInvalid()) {
            Message.print("OverviewModel","No spatial bounds to save");
            return null;
        }

        //Make sure we have the texture page
        if (textureImage == null) {
            Message.print("OverviewModel","No texture image to save");
            return null;
        }

        //Make sure we have quads
        if (quadList.size() == 0) {
            Message.print("OverviewModel","No quads to save");
            return null;
        }

        //Make sure the parent folder exists
        String folder = FileSystem.getParentFile(fileModel);
        File folderFile = new File(folder);
        if (!folderFile.exists()) folderFile.mkdirs();

        //Get the texture file name (with extension)
        String name = FileSystem.getName(fileModel,false);
        String typeFormat = "jpg";
        // The GLTF file refers to the texture by this name relative to the same folder.
        String fileTexture = folder+"/"+name+"_0."+typeFormat;

        //Write the texture image
        //JPEG has lossy compression
        Properties textureOptions = new Properties();
        // The quality option is set only for JPEG.
        if (typeFormat.equalsIgnoreCase("jpg")) {
            textureOptions.setProperty("quality","75");
        }
        ImageWriteManager.write(fileTexture,textureImage,textureOptions,null);

        //Put the image into the array of image file names
        ArrayList<String> imageFileList = new ArrayList<String>();
        imageFileList.add(name+"_0."+typeFormat);

        //Get the vector paths for all quads with textures
        ArrayList<SPath> gltfPathList = new ArrayList<SPath>(quadList.size() << 1);
        for (OverviewQuad quad : quadList) quad.addTexturedPaths(textureImage,gltfPathList);

        //Make sure we have some triangle to store
        if (gltfPathList.size() == 0) {
            Message.print("OverviewModel","No polygons to save");
            return null;
        }

        //Get the material paths
        ArrayList<ArrayList<SPath>> materialPaths = new ArrayList<ArrayList<SPath>>();
        materialPaths.add(gltfPathList);

        //Transform the world coordinates into the scaled model space,
        //the model transform is stored as the geo transform of the GLTF file
        Transform3D texturePathToModel =
            Transform3D.createTranslation(bounds.getMinX(),bounds.getMaxY(),bounds.getMinZ());
        texturePathToModel.scale(255*pixelSizeXY,-255*pixelSizeXY,255*pixelSizeZ);
        Transform3D posTransform = texturePathToModel.createInverse();
        OPoint3D reusePosition = OPoint3D.create();
        for (SPath path : gltfPathList) {
            SPart[] parts = path.listParts();
            for (SPart part : parts) {
                Coordinate[] c3d = part.listCoordinates();
                for (Coordinate c : c3d) {
                    reusePosition.setXYZ(c.getX(), c.getY(), c.getZ());
                    // Coordinates are overwritten in place, so the paths cannot be saved twice.
                    posTransform.transform(reusePosition,reusePosition);
                    c.setX(reusePosition.getX());
                    c.setY(reusePosition.getY());
                    c.setZ(reusePosition.getZ());
                }
            }
        }

        //Write the GLTF file (and attribute textures)
        String gltfFile = folder+"/"+name+".gltf";
        GLTFWriteOptions gltfOptions = new GLTFWriteOptions();
        gltfOptions.exteriorCCW = true;
        gltfOptions.normalAttribute = false;
        gltfOptions.binZLIB = true;
        gltfOptions.geoTransform = texturePathToModel;
        //Positions as unsigned bytes, texture positions as unsigned shorts
        gltfOptions.positionCType = 5121;
        gltfOptions.texPositionCType = 5123;
        GLTFWriter.writeFile(gltfFile, imageFileList, materialPaths, gltfOptions);

        //Write the CRS of the model
        if (crs != null) DataSetCRS.setResourceCRS(gltfFile,crs);
        Message.print("OverviewModel","Written generalized model to '"+gltfFile+"'");

        //Dump some results
        Message.print("OverviewModel","The geometry CRS is "+crs);
        Message.print("OverviewModel","The geometry bounds are "+bounds);
        Message.print("OverviewModel","The geometry size X is "+bounds.getSizeX());
        Message.print("OverviewModel","The geometry size Y is "+bounds.getSizeY());
        Message.print("OverviewModel","The geometry size Z is "+bounds.getSizeZ());
        Message.print("OverviewModel","The number of city buildings is "+textureSets.size());
        Message.print("OverviewModel","The number of city triangles is "+triangleCount);
        Message.print("OverviewModel","The number of result triangles is "+gltfPathList.size());
        Message.print("OverviewModel","The geometry pixel XY size is "+pixelSizeXY);
        Message.print("OverviewModel","The geometry pixel Z size is "+pixelSizeZ);
        Message.print("OverviewModel","The texture pixel size is " +
            (pixelSizeXY / textureScale) + " (scale " + textureScale + ")");
        Message.print("OverviewModel","The texture image size is (" +
            textureImage.getWidth() + "," + textureImage.getHeight() +
            ") (type "+typeFormat+")");

        //Return the model triangles
        return gltfPathList;
    }


}
