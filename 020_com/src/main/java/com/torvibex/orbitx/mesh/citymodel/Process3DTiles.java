/*
 * Converts a 3D Tiles tileset into a city model. main parses a source, a target and a
 * semicolon-separated option string. convertTileSet then loads nested tilesets, picks the B3DM
 * tiles at a chosen bottom depth and turns each into one CityBuilding through readTileAsBuilding.
 * That first pass reprojects triangles, records texture sizes and corners, then drops the
 * polygons. An instance built with the same transform is handed to CityModelFactory as the
 * BuildingReader, which reads each tile again through readBuildingPolygons and readBuildingImage.
 * Optional settings divert the run to a point-cloud text file or an overview glTF, and both end
 * the process.
 */
package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.c3dtiles.FormatB3DM;
import com.torvibex.orbitx.c3dtiles.Tile;
import com.torvibex.orbitx.c3dtiles.TileSet;
import com.torvibex.orbitx.citymodel.CityBuilding;
import com.torvibex.orbitx.citymodel.CityPolygon;
import com.torvibex.orbitx.gltf.Image;
import com.torvibex.orbitx.mesh.overview.OverviewModel;
import com.torvibex.orbitx.mesh.textureset.TextureSet3DTile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderKTX;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public final class Process3DTiles implements BuildingReader {

    /**
     * Source-to-target CRS transform used by the instance reader methods when tiles are read again
     * during export; the static methods take it as an argument instead.
     */
    private CRSTransform transform;

    /**
     * Private: the only instance is made in convertTileSet with the transform that reprojected the
     * first pass, so rebuilt polygons land in the same target coordinates.
     */
    private Process3DTiles(CRSTransform transform) {
        this.transform = transform;
    }

    /**
     * Children that have JSON content are read and descended into, so their sub-tiles exist
     * before the depth search. Reading one makes the root of its nested tileset its only child,
     * which is descended into as well. Other children are not visited here.
     */
    private static void loadTileContents(Tile tile) throws Exception {
        for (Tile child : tile.getChildren()) {
            if (child.hasContentJSON()) {
                child.readContent();
                loadTileContents(child);
            } else if (tile.hasContentJSON()) {
                loadTileContents(child);
            }
        }
    }

    /**
     * Depth-first search over tile bottom depths. A tile whose bottom depth exceeds the requested
     * depth is looked through to its children. One equal to it is kept only if it carries B3DM
     * content, and one below it is dropped together with its subtree. Example with depth 2: a tile
     * at 4 recurses, a B3DM tile at 2 is added, and a tile at 1 is ignored.
     */
    private static void collectTilesAtDepth(int depth, Tile currentTile, ArrayList<Tile> tiles) {
        int tileDepth = currentTile.getBottomDepth();
        if (tileDepth > depth) {
            for (Tile tile : currentTile.getChildren()) {
                collectTilesAtDepth(depth, tile, tiles);
            }
        } else if (tileDepth == depth) {
            if (currentTile.hasContentB3DM()) {
                tiles.add(currentTile);
            }
        }
    }

    /**
     * Halves both sides together until neither exceeds 2000 pixels, keeping the aspect ratio up to
     * integer truncation, and logs only when a change was made. Example: 5000x3000 becomes
     * 2500x1500 and then 1250x750, while 4001x10 becomes 2000x5 in one step.
     */
    private static Dimension limitDimension(String fileName, Dimension d) {
        Dimension d2 = d;
        while (d2.width > 2000 || d2.height > 2000) {
            d2 = new Dimension(d2.width / 2, d2.height / 2);
        }
        if (d2.width != d.width || d2.height != d.height) {
            Message.print("Process3DTiles", "Scaled image '" + fileName + "' from " + "(" + d.width + "x" + d.height + ") to " + "(" + d2.width + "x" + d2.height + ")");
        }
        return d2;
    }

    /**
     * Writes at most one "x y z r.g.b" line per triangle, sampling the unscaled image at a point
     * given by barycentric weights.
     */
    private static void writePointCloud(CityBuilding building, BufferedImage image, ArrayList<TextureTriangle> triangles, BufferedWriter write) throws Exception {
        for (TextureTriangle triangle : triangles) {

            // u and v weight the second and third corners against the first; with both at zero the
            // position and texture coordinate are those of the first corner.
            double u = 0;
            double v = 0;

            OPoint3D p0 = triangle.getPoint0().getPosition();
            OPoint3D p1 = triangle.getPoint1().getPosition();
            OPoint3D p2 = triangle.getPoint2().getPosition();

            OPoint2D t0 = triangle.getPoint0().getTexturePosition();
            OPoint2D t1 = triangle.getPoint1().getTexturePosition();
            OPoint2D t2 = triangle.getPoint2().getTexturePosition();

            double x = p0.getX() + u * (p1.getX() - p0.getX()) + v * (p2.getX() - p0.getX());
            double y = p0.getY() + u * (p1.getY() - p0.getY()) + v * (p2.getY() - p0.getY());
            double z = p0.getZ() + u * (p1.getZ() - p0.getZ()) + v * (p2.getZ() - p0.getZ());

            double tx = t0.getX() + u * (t1.getX() - t0.getX()) + v * (t2.getX() - t0.getX());
            double ty = t0.getY() + u * (t1.getY() - t0.getY()) + v * (t2.getY() - t0.getY());

            // Texture coordinates map to pixel indices with the Y axis inverted: in a 1024x512
            // image, tx 0.5 and ty 0.25 give pixel (512, 384). A sample outside the image, such as
            // tx exactly 1.0, writes no line.
            int i = (int) (tx * image.getWidth());
            int j = (int) ((1 - ty) * image.getHeight());

            if (i >= 0 && i < image.getWidth()) {
                if (j >= 0 && j < image.getHeight()) {
                    int rgb = image.getRGB(i, j);
                    int r = (rgb >> 16) & 0xff;
                    int g = (rgb >> 8) & 0xff;
                    int b = rgb & 0xff;
                    // Channels are joined with dots so each line keeps four space-separated fields
                    // matching the "x y z rgb" header; red 12, green 200, blue 5 is written as
                    // 12.200.5.
                    write.write(x + " " + y + " " + z + " " + r + "." + g + "." + b);
                    write.newLine();
                }
            }
        }
    }

    /**
     * First-pass reader: turns one B3DM tile into one CityBuilding and adds to the shared running
     * totals. It leaves the building with summary data only; its polygons are rebuilt later by
     * readBuildingPolygons.
     */
    private static void readTileAsBuilding(Tile tile, ArrayList<CityBuilding> buildings,
                                           String parentDirectory, String targetCRS,
                                           CRSTransform transform,
                                           MDouble sourceImageSize, MDouble targetImageSize,
                                           MInteger imageCount, MInteger triangleCount,
                                           BufferedWriter pointCloudWriter) throws Exception {

        Message.print("Process3DTiles", "Reading tile '" + tile.getContentURL() + "'");
        tile.readContent();

        // The content object is taken before the tile is cleared, and it is closed on both the
        // early return and the normal end of this method.
        FormatB3DM b3dmContent = (FormatB3DM) tile.getContent();
        tile.clearContent();

        // Read all the images
        ArrayList images = b3dmContent.getGLTFModel().getImages();
        imageCount.increase(images.size());
        // A tile without images produces no building, so the building list, and with it the next
        // id, stays unchanged.
        if (images.size() == 0) {
            b3dmContent.close(null);
            return;
        }

        // Create the building for this tile
        String buildingID = "b" + buildings.size();
        // The id is the building's position in the list, so the third building is "b2" with index
        // 2. Since it never contains "_i", readBuildingImage can find the image index after the
        // first "_i".
        CityBuilding building = new CityBuilding(buildingID, buildingID);
        building.index = buildings.size();
        // The tile and transform are stored so that the exporter's callbacks can read the same
        // tile again.
        building.tile = tile;
        building.tileTransform = transform;
        // The building is added before any image is processed, so a tile whose images all fail
        // still yields a building with no polygons.
        buildings.add(building);

        for (int i = 0; i < images.size(); i++) {

            // Read the textured triangles
            Image image = (Image) images.get(i);
            ArrayList triangles = new ArrayList();
            b3dmContent.getGLTFRenderer().getMeshTriangles(null, triangles, image.getName());
            // Triangles are counted before the empty and failed-image checks, so they enter the
            // total even when their image is then skipped.
            triangleCount.increase(triangles.size());

            if (triangles.size() == 0) {
                continue;
            }

            // Load the texture image
            ImageLoader imageLoader = image.getImageLoader();
            BufferedImage bufferedImage = null;
            if (imageLoader != null) {
                bufferedImage = imageLoader.getBufferedImage();
            }
            if (bufferedImage == null) {
                // A missing or unreadable texture skips only this image's polygons; the image and
                // its triangles stay in the totals.
                Message.print("Process3DTiles", "Failed to read texture image " + i);
                continue;
            }

            // Must we flip the image on the Y axis
            boolean flip = true;
            // V is replaced by 1 - V for every loader except KTX, so a coordinate of 0.2 becomes
            // 0.8.
            if (imageLoader instanceof ImageLoaderKTX) {
                flip = false;
            }

            // Set the right dimension
            String imageID = buildingID + "_i" + i;
            // The texture is named by the tile content file name plus "#" and the image index, so
            // image 1 of a tile ends in "#1".
            String fileName = tile.getContentFileName() + "#" + i;
            Dimension scaledSizeOriginal = new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight());
            Dimension scaledSize = limitDimension(fileName, scaledSizeOriginal);
            // Totals are in megapixels: a 4096x4096 texture adds about 16.78 to the source total.
            // Limited to 1024x1024, it adds about 1.05 to the target total.
            sourceImageSize.increase((scaledSizeOriginal.getWidth() * scaledSizeOriginal.getHeight()) / 1000.0 / 1000.0);
            targetImageSize.increase((scaledSize.getWidth() * scaledSize.getHeight()) / 1000.0 / 1000.0);

            // Reproject the triangles from the local coordinates to the target coordinates
            ArrayList<TextureTriangle> targetTriangles = new ArrayList<>();
            // Triangles are changed in place, with positions replaced by reprojected ones, so the
            // polygons and point cloud below see target coordinates and flipped V.
            for (int j = 0; j < triangles.size(); j++) {
                TextureTriangle triangle = (TextureTriangle) triangles.get(j);
                triangle.getPoint0().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint0().getPosition().getCoordinate()), true));
                triangle.getPoint1().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint1().getPosition().getCoordinate()), true));
                triangle.getPoint2().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint2().getPosition().getCoordinate()), true));
                if (flip) {
                    triangle.getPoint0().getTexturePosition().setY(1 - triangle.getPoint0().getTexturePosition().getY());
                    triangle.getPoint1().getTexturePosition().setY(1 - triangle.getPoint1().getTexturePosition().getY());
                    triangle.getPoint2().getTexturePosition().setY(1 - triangle.getPoint2().getTexturePosition().getY());
                }
            }

            // Create the city polygons
            for (int j = 0; j < triangles.size(); j++) {
                TextureTriangle triangle = (TextureTriangle) triangles.get(j);
                String polygonID = imageID + "_p" + j;
                CityPolygon polygon = new CityPolygon("", polygonID);
                polygon.textureImageId = imageID;
                polygon.textureFileName = fileName;
                polygon.textureImageSizeOriginal = scaledSizeOriginal;
                polygon.textureImageSize = scaledSize;
                polygon.tile = tile;
                polygon.addTriangle(triangle);
                building.polygons.add(polygon);
            }

            // Write the point cloud
            if (pointCloudWriter != null) {
                // The point cloud samples the loaded image at its full size, not the limited size.
                writePointCloud(building, bufferedImage, triangles, pointCloudWriter);
            }
        }

        // These run while the polygons are still attached. After the corners are computed the
        // polygons are cleared, and the building keeps only what these calls stored until
        // readBuildingPolygons refills it.
        building.getImageMap();
        building.getBounds();
        building.getSurfaceArea();

        CityTools.computeGeneralCorners(building, null);
        building.polygons.clear();
        b3dmContent.close(null);

    }

    // Read the textured triangles of the building
    @Override
    public final void readBuildingPolygons(CityBuilding building) {

        // Second-pass reader for the exporter: re-reads the tile and rebuilds one polygon per
        // triangle with the same transform and flip rule as readTileAsBuilding. Ids match the
        // first pass because both come from the building id and image index. Images are not loaded
        // here, and no image is skipped. Both texture sizes are looked up in building.imageMap. On
        // failure the error is logged and any polygons added so far remain.
        try {

            Tile tile = building.tile;
            tile.readContent();

            FormatB3DM b3dmContent = (FormatB3DM) tile.getContent();
            tile.clearContent();

            Message.print("Process3DTiles", "Reading triangles of building " + building.index);
            building.polygons.clear();

            ArrayList images = b3dmContent.getGLTFModel().getImages();

            for (int i = 0; i < images.size(); i++) {

                Image image = (Image) images.get(i);
                String imageID = building.buildingId + "_i" + i;
                String fileName = tile.getContentFileName() + "#" + i;

                ArrayList triangles = new ArrayList();
                b3dmContent.getGLTFRenderer().getMeshTriangles(null, triangles, image.getName());

                // Must we flip the image on the Y axis
                ImageLoader imageLoader = image.getImageLoader();
                boolean flip = true;
                if (imageLoader instanceof ImageLoaderKTX) {
                    flip = false;
                }

                for (int j = 0; j < triangles.size(); j++) {
                    TextureTriangle triangle = (TextureTriangle) triangles.get(j);
                    triangle.getPoint0().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint0().getPosition().getCoordinate()), true));
                    triangle.getPoint1().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint1().getPosition().getCoordinate()), true));
                    triangle.getPoint2().setPosition(OPoint3D.fromCoordinate(transform.transform(triangle.getPoint2().getPosition().getCoordinate()), true));

                    if (flip) {
                        triangle.getPoint0().getTexturePosition().setY(1 - triangle.getPoint0().getTexturePosition().getY());
                        triangle.getPoint1().getTexturePosition().setY(1 - triangle.getPoint1().getTexturePosition().getY());
                        triangle.getPoint2().getTexturePosition().setY(1 - triangle.getPoint2().getTexturePosition().getY());
                    }

                    String polygonID = imageID + "_p" + j;

                    CityPolygon polygon = new CityPolygon("", polygonID);
                    polygon.textureImageId = imageID;
                    polygon.textureFileName = fileName;
                    polygon.textureImageSizeOriginal = building.imageMap.get(imageID);
                    polygon.textureImageSize = building.imageMap.get(imageID);
                    polygon.tile = tile;
                    polygon.addTriangle(triangle);
                    building.polygons.add(polygon);
                }
            }

            b3dmContent.close(null);

        } catch (Exception e) {
            Message.printError("Process3DTiles", e, "Error while reading building '" + building.buildingId + "'");
            return;
        }
    }

    // Read the texture image of the polygon
    @Override
    public final BufferedImage readBuildingImage(CityPolygon polygon) throws Exception {

        // Re-reads the polygon's tile and returns that image at full size. It returns null, with a
        // log line, when the loader is missing or yields no image, or when any exception occurs.
        try {

            Message.print("Process3DTiles", "Reading polygon image '" + polygon.textureImageId + "'");

            Tile tile = polygon.tile;
            tile.readContent();

            FormatB3DM b3dmContent = (FormatB3DM) tile.getContent();
            tile.clearContent();

            // The image index is the text after the first "_i": "b2_i3" gives 3.
            int imageIndex = Integer.parseInt(polygon.textureImageId.substring(polygon.textureImageId.indexOf("_i") + 2));
            ArrayList images = b3dmContent.getGLTFModel().getImages();
            Image image = (Image) images.get(imageIndex);

            // Read the image
            ImageLoader imageLoader = image.getImageLoader();
            BufferedImage bufferedImage = null;
            if (imageLoader != null) {
                bufferedImage = imageLoader.getBufferedImage();
            }

            if (bufferedImage == null) {
                Message.print("Process3DTiles", "Failed to read texture image '" + polygon.textureImageId + "'");
            }

            b3dmContent.close(null);

            return bufferedImage;

        } catch (Exception e) {
            Message.printError("Process3DTiles", e, "Error while reading image '" + polygon.textureImageId + "'");
            return null;
        }
    }

    // Convert the source 3D tiles to a city model in the target file
    private static void convertTileSet(String source, Properties parameters, String target) throws Exception {

        // Read the tile set from the source file
        Message.print("Process3DTiles", "----------------------------------------");
        Message.print("Process3DTiles", "Reading the source file '" + source + "'");
        Message.print("Process3DTiles", "To target file '" + target + "'");
        Message.print("Process3DTiles", "With options " + parameters);

        // The source CRS comes from the dataset. target.crs has no default, so an empty value
        // stops the run before any tile is read.
        String crs0 = DataSetCRS.getResourceCRS(source);
        String crs1 = parameters.getProperty("target.crs", "");
        if (crs1.length() == 0) {
            throw new RuntimeException("Process3DTiles : Missing target CRS in options");
        }
        CRSTransform transform = new CRSTransform(crs0, crs1);

        Message.print("Process3DTiles", "Source CRS: " + crs0);
        Message.print("Process3DTiles", "Target CRS: " + crs1);

        TileSet sourceTileSet = TileSet.fromFile(null, null, source, crs0, new Transform3D(), 1);
        // Nested tileset contents must be loaded before the depth search so their tiles are in the
        // tree.
        loadTileContents(sourceTileSet.getRootTile());

        // Collect the source tiles at the requested bottom depth
        int tileLevel = Integer.parseInt(parameters.getProperty("bottom.depth", "0"));
        // bottom.depth defaults to 0; a value that is not an integer throws here and ends in
        // main's error path.
        Message.print("Process3DTiles", "Finding the source tiles (bottom depth " + tileLevel + ")");
        ArrayList<Tile> containerTileActives = new ArrayList<>(0);
        collectTilesAtDepth(tileLevel, sourceTileSet.getRootTile(), containerTileActives);
        Message.print("Process3DTiles", "Found " + containerTileActives.size() + " source tiles");
        // With no matching tiles the conversion ends without writing anything, and main still
        // exits with 0.
        if (containerTileActives.size() == 0) {
            return;
        }

        Message.print("Process3DTiles", "----------------------------------------");
        Message.print("Process3DTiles", "Reading the source tiles as buildings");
        String parentDirectory = FileSystem.getParentFile(target);
        ArrayList<CityBuilding> buildings = new ArrayList<>();
        MDouble sourceImageSize = new MDouble(0);
        MDouble targetImageSize = new MDouble(0);
        MInteger imageCount = new MInteger(0);
        MInteger triangleCount = new MInteger(0);

        // Open the optional point cloud writer
        BufferedWriter pointCloudWriter = null;
        // export.pointcloud=true, in any case, opens pointcloud.txt next to the target with a 16
        // MiB buffer and writes its header line.
        if (parameters.getProperty("export.pointcloud", "false").equalsIgnoreCase("true")) {
            pointCloudWriter = new BufferedWriter(new FileWriter(FileSystem.getSiblingFile(target, "pointcloud.txt")), 16 * 1024 * 1024);
            pointCloudWriter.write("x y z rgb");
            pointCloudWriter.newLine();
        }

        // A max.tiles of 0 or less means no limit; with 3 the loop breaks after index 2, so three
        // tiles are read.
        int maxTiles = Integer.parseInt(parameters.getProperty("max.tiles", "0"));
        for (int i = 0; i < containerTileActives.size(); i++) {
            Message.print("Process3DTiles", "Processing source tile " + i + " of " + containerTileActives.size());
            Tile containerTile = containerTileActives.get(i);
            readTileAsBuilding(containerTile, buildings, parentDirectory, crs1, transform, sourceImageSize, targetImageSize, imageCount, triangleCount, pointCloudWriter);

            if (maxTiles > 0) {
                if (i == maxTiles - 1) {
                    break;
                }
            }
        }
        // In point-cloud mode the file is closed and the process stops here, so neither the
        // overview nor the city model is written.
        if (pointCloudWriter != null) {
            pointCloudWriter.close();
            System.exit(0);
        }

        Message.print("Process3DTiles", "Found " + containerTileActives.size() + " source tiles");
        Message.print("Process3DTiles", "Found " + buildings.size() + " buildings");
        Message.print("Process3DTiles", "Found " + imageCount.get() + " texture images (" + Numbers.doubleToString(sourceImageSize.get(), 2) + " mpix to " + Numbers.doubleToString(targetImageSize.get(), 2) + ")");
        Message.print("Process3DTiles", "Found " + triangleCount.get() + " triangles");

        // Optional overview export
        boolean isOverview = false;
        // Builds one texture set per building from its tile and the same transform, saves
        // overview.gltf next to the target and stops the process.
        if (parameters.getProperty("export.overview", "false").equalsIgnoreCase("true")) {
            isOverview = true;
            Message.print("Process3DTiles", "TEST OF OVERVIEW CREATION");
            ArrayList sets = new ArrayList<>();
            for (CityBuilding building : buildings) {
                TextureSet3DTile set = new TextureSet3DTile(building.tile, transform);
                sets.add(set);
            }
            OverviewModel overview = new OverviewModel("model", crs1, sets, 255, 4);
            String path = FileSystem.getSiblingFile(target, "overview.gltf");
            overview.saveToDisk(path);
            System.exit(0);
        }

        // Create the city model
        Message.print("Process3DTiles", "----------------------------------------");
        Message.print("Process3DTiles", "Exporting the city model");
        // TreeMap orders ids as strings, so "b10" comes before "b2".
        TreeMap<String, CityBuilding> buildingMap = new TreeMap<>();
        for (CityBuilding building : buildings) {
            buildingMap.put(building.buildingId, building);
        }
        // The new instance is the BuildingReader through which the exporter calls
        // readBuildingPolygons and readBuildingImage.
        CityModelFactory.exportCityModel(buildingMap, parameters, target, new Process3DTiles(transform));

        Message.print("Process3DTiles", "----------------------------------------");
        Message.print("Process3DTiles", "Found " + containerTileActives.size() + " source tiles");
        Message.print("Process3DTiles", "Found " + buildings.size() + " buildings");
        Message.print("Process3DTiles", "Found " + imageCount.get() + " texture images (" + Numbers.doubleToString(sourceImageSize.get(), 2) + " mpix to " + Numbers.doubleToString(targetImageSize.get(), 2) + ")");
        Message.print("Process3DTiles", "Found " + triangleCount.get() + " triangles");
    }

    public static void main(String[] arguments) {
        try {
            Arguments args = new Arguments(arguments);
            Start.init(args);
            Watermark.setTool(true);

            String source = args.getValue("source", "");
            String target = args.getValue("target", "");
            String options = args.getValue("options", "");
            // Options are key=value pairs separated by ";", for example
            // "target.crs=X;bottom.depth=2;max.tiles=10".
            Properties parameters = PropertyLine.read(options, "=", ";");

            convertTileSet(source, parameters, target);
            // The process exits with 0 on success; any exception is logged and the exit code is 1.
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("Process3DTiles", e, "Error");
            Start.exit(1);
        }
    }
}
