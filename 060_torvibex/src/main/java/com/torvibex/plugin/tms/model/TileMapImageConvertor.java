/*
 * Converts a georeferenced source image into a tile map: one image file per zoom level in CRS
 * "3395", plus an XML descriptor that lists the level range, tile format and each level's tile
 * extent. The source transform is taken from a georeference side file when one exists, otherwise
 * from the image metadata, and the CRS from the resource CRS before the image's own CRS. The
 * source pixel size is measured in CRS "3395" and compared against the pixel sizes of the
 * WorldFormat levels to choose the finest level. getLevels runs the same level search without
 * writing anything. convertViewportImage renders levels from a viewport that is already in CRS
 * "3395", and main drives convertImage from command-line arguments with both levels chosen
 * automatically.
 */
package com.torvibex.plugin.tms.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.tool.image.ViewportImage;
import com.torvibex.orbit.tool.image.WarpedImage;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageInfo;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class TileMapImageConvertor {
    /**
     * Appended to the target path minus its extension to name the descriptor; for target
     * "out/map.omi" the descriptor is "out/map_tilemap.xml" and the level files are
     * "out/map_levelN.omi".
     */
    public static final String TARGET_SUFFIX = "_tilemap.xml";

    /**
     * Only static methods are offered, so instances are never needed.
     */
    private TileMapImageConvertor() {
    }
    /**
     * Returns true when a CRS is found either as a resource CRS or in the first image's metadata;
     * any exception while reading is logged and reported as false.
     */
    public static boolean hasSourceCRS(String sourceFile){
        try{
            String crs;
            // The image reader is opened only when no resource CRS is registered, so the cheaper
            // lookup short-circuits file access.
            if((crs = DataSetCRS.getResourceCRS(sourceFile)) == null){
                I_ImageReader reader = ImageReadManager.read(sourceFile);
                reader.open(sourceFile);
                ImageInfo info = reader.getImageInfo(0);
                crs = info.getCRS();
                reader.close();
            }
            if(crs==null){
                return false;
            }else {
                return true;
            }
        } catch(Exception ex){
            Message.printError("ImageConvertor", ex, "Error while check source CRS.");
            return false;
        }
    }
    /**
     * Returns {topLevel, bottomLevel} using the same automatic choice that convertImage makes when
     * both levels are negative, or null if any step throws.
     */
    public static Integer[] getLevels(String sourceFile){
        try{
            I_ImageReader reader = ImageReadManager.read(sourceFile);
            reader.open(sourceFile);
            ImageInfo info = reader.getImageInfo(0);
            AffineTransform transform;
            if ( ( transform = GeoreferenceFile.read( sourceFile ) ) == null ) {
                transform = info.getTransform();
            }
            String crs;
            if ( ( crs = DataSetCRS.getResourceCRS( sourceFile ) ) == null ) {
                crs = info.getCRS();
            }
            Message.print("ImageConvertor", "Opened source image '" + sourceFile + "'");
            Message.print("ImageConvertor", "Source CRS is '" + crs + "'");
            Message.print("ImageConvertor", "Source transform is " + transform);
            // Pixel size is measured by mapping image pixels (0,0) and (1,0) to world, converting
            // both to CRS "3395" and taking their distance; with a transform of scale 10 in a
            // source already in "3395" this gives 10.
            Point2D.Double point_src = new Point2D.Double(0, 0);
            Point2D.Double point;
            transform.transform( point_src, point_src );

            Coord2dDouble coord2dSrc = new Coord2dDouble(point_src.x, point_src.y);
            Coordinate srcCoordinate = new CRSCoordinate(crs, coord2dSrc).transformTo("3395").getCoordinate();

            Point2D.Double point_srcFinal = new Point2D.Double(1, 0);
            transform.transform( point_srcFinal, point_srcFinal );
            Coord2dDouble coord2dSrcFinal = new Coord2dDouble(point_srcFinal.x, point_srcFinal.y);

            Coordinate srcDstCoordinate = new CRSCoordinate(crs, coord2dSrcFinal).transformTo("3395").getCoordinate();
            double pixelSize = CoordinateUtils.distance2D(srcCoordinate, srcDstCoordinate);
            // Same pixel width in source CRS units, used only for logging.
            double temp = CoordinateUtils.distance2D(coord2dSrc, coord2dSrcFinal);

            Message.print("ImageConvertor", "Source pixel size is " + temp + " (CRS " + crs + ")");
            Message.print("ImageConvertor", "Source pixel size is " + pixelSize + " (tilemap CRS 3395)");

            // find the first level not coarser than the source, then step back one
            int worldFormatLevel = 0;
            // Example with level pixel sizes 100, 50, 25 and a source pixel size of 40: the loop
            // stops at level 2 (25 <= 40) and the decrement below yields level 1, the finest level
            // still coarser than the source; if level 0 already qualifies the result is -1.
            for (;; worldFormatLevel++) {
                AffineTransform levelImageToWorld = WorldFormat.getLevelImageToWorld(worldFormatLevel);
                double pixelsize = levelImageToWorld.getScaleX();
                Message.print("ImageConvertor", "Level " + worldFormatLevel + " pixelsize is " + pixelsize);
                if (pixelsize <= pixelSize) {
                    break;
                }
            }
            worldFormatLevel--;
            // Each of the four image corners is mapped to world and added to the bounds, so
            // rotated or flipped transforms still yield the full extent before conversion to
            // "3395".
            CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, new SpatialBounds());
            point = new Point2D.Double( 0.0, 0.0 );
            point.x = 0.0;
            point.y = 0.0;
            transform.transform( point, point );
            crsSpatialBounds.getBounds().addXY( point.x, point.y );
            point.x = info.getWidth();
            point.y = 0.0;
            transform.transform( point, point );
            crsSpatialBounds.getBounds().addXY( point.x, point.y );
            point.x = info.getWidth();
            point.y = info.getHeight();
            transform.transform( point, point );
            crsSpatialBounds.getBounds().addXY( point.x, point.y );
            point.x = 0.0;
            point.y = info.getHeight();
            transform.transform( point, point );
            crsSpatialBounds.getBounds().addXY( point.x, point.y );
            Message.print("ImageConvertor", "Source bounds are " + crsSpatialBounds.getBounds() + " (CRS " + crsSpatialBounds.getCRS() + ")");
            SpatialBounds bounds2 = crsSpatialBounds.transformTo("3395").getBounds();
            Message.print("ImageConvertor", "Source bounds are " + bounds2 + " (tilemap CRS 3395)");

            // The four corners of the converted bounds are what findTileExtent uses to work out
            // which tiles a level covers.
            List<Point2D> tileWGSBounds = new ArrayList<Point2D>();
            tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMinY()));
            tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMinY()));
            tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMaxY()));
            tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMaxY()));
            Message.print("ImageConvertor", "Level tile extents:");
            int topLevel = 0;
            // The loop ascends and overwrites, so topLevel ends as the deepest level whose extent
            // is a single tile; if no level is 1x1 it stays 0.
            for (int i = 0; i <= worldFormatLevel; i++) {
                Rectangle rect = WorldFormat.findTileExtent(i, tileWGSBounds);
                if ((rect.width == 1) && (rect.height == 1)) {
                    topLevel = i;
                }
                Message.print("ImageConvertor", "Level " + i + " tile extent is " + rect.x + "," + rect.y + " size " + rect.width + "x" + rect.height);
            }
            // Closed only on the success path; the reader is opened separately in each call.
            reader.close();
            return new Integer[]{topLevel, worldFormatLevel};
        } catch(Exception ex){
            Message.printError("ImageConvertor", ex, "Error while get levels.");
            return null;
        }
    }

    /**
     * Same as the full overload, with no progress reporting or cancellation.
     */
    public static String convertImage(String sourceFile, String targetFile, int topLevel, int bottomLevel, String tileEncoding, double jpegQuality) throws Exception {
        return convertImage(sourceFile, targetFile, topLevel, bottomLevel, tileEncoding, jpegQuality, null);
    }

    /**
     * A negative bottomLevel or topLevel is chosen automatically as in getLevels; a non-negative
     * value is used as given. Returns the descriptor path, or null when cancelled.
     */
    public static String convertImage(String sourceFile, String targetFile, int topLevel, int bottomLevel, String tileEncoding, double jpegQuality, ProgressMonitor progressMonitor) throws Exception {
        // A null encoding falls back to "jpg"; only exactly "jpg" or "png" (case-sensitive) passes
        // the check below.
        if (tileEncoding == null) {
            tileEncoding = "jpg";
        }
        if (!tileEncoding.equals("jpg") && !tileEncoding.equals("png")) {
            throw new IllegalArgumentException("ImageConvertor : Invalid tilemap encoding format '" + tileEncoding + "'");
        }
        if (progressMonitor != null) {
            progressMonitor.setMessage("Converting...");
        }
        // Base path for all outputs; targetFile must contain a '.', otherwise substring throws
        // before any file is read.
        String string2 = targetFile.substring(0, targetFile.lastIndexOf("."));
        I_ImageReader reader = ImageReadManager.read(sourceFile);
        reader.open(sourceFile);
        ImageInfo info = reader.getImageInfo(0);
        AffineTransform transform;
        if ((transform = GeoreferenceFile.read(sourceFile)) == null) {
            transform = info.getTransform();
        }
        String crs;
        if ((crs = DataSetCRS.getResourceCRS(sourceFile)) == null) {
            crs = info.getCRS();
        }
        Message.print("ImageConvertor", "Opened source image '" + sourceFile + "'");
        Message.print("ImageConvertor", "Source image size is " + info.getWidth() + "x" + info.getHeight());
        Message.print("ImageConvertor", "Source CRS is '" + crs + "'");
        Message.print("ImageConvertor", "Source transform is " + transform);
        // Zoom factors the source reader can deliver, or null; index 0 is the one used for the
        // finest output level.
        double[] dArr = info.getSupportsZoom();
        if (dArr != null) {
            Message.print("ImageConvertor", "Source has " + dArr.length + " zoom levels");
        } else {
            Message.print("ImageConvertor", "Source has no zoom levels");
        }
        Point2D.Double point_src = new Point2D.Double(0, 0);
        Point2D.Double point;
        transform.transform( point_src, point_src );

        Coord2dDouble coord2dSrc = new Coord2dDouble(point_src.x, point_src.y);
        Coordinate srcCoordinate = new CRSCoordinate(crs, coord2dSrc).transformTo("3395").getCoordinate();

        Point2D.Double point_srcFinal = new Point2D.Double(1, 0);
        transform.transform( point_srcFinal, point_srcFinal );
        Coord2dDouble coord2dSrcFinal = new Coord2dDouble(point_srcFinal.x, point_srcFinal.y);

        Coordinate srcDstCoordinate = new CRSCoordinate(crs, coord2dSrcFinal).transformTo("3395").getCoordinate();
        double pixelSize = CoordinateUtils.distance2D(srcCoordinate, srcDstCoordinate);
        double temp = CoordinateUtils.distance2D(coord2dSrc, coord2dSrcFinal);

        Message.print("ImageConvertor", "Source pixel size is " + temp + " (CRS " + crs + ")");
        Message.print("ImageConvertor", "Source pixel size is " + pixelSize + " (tilemap CRS 3395)");
        // Without a requested bottom level, pick the finest level still coarser than the source
        // pixel size, as explained in getLevels.
        if (bottomLevel < 0) {
            // find the first level not coarser than the source, then step back one
            bottomLevel = 0;
            for (;; bottomLevel++) {
                AffineTransform levelImageToWorld = WorldFormat.getLevelImageToWorld(bottomLevel);
                double pixelsize = levelImageToWorld.getScaleX();
                Message.print("ImageConvertor", "Level " + bottomLevel + " pixelsize is " + pixelsize);
                if (pixelsize <= pixelSize) {
                    break;
                }
            }
            bottomLevel--;
        }
        // The image's four corners are accumulated in source CRS and converted to "3395" so tile
        // extents can be computed per level.
        CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, new SpatialBounds());
        point = new Point2D.Double( 0.0, 0.0 );
        point.x = 0.0;
        point.y = 0.0;
        transform.transform( point, point );
        crsSpatialBounds.getBounds().addXY( point.x, point.y );
        point.x = info.getWidth();
        point.y = 0.0;
        transform.transform( point, point );
        crsSpatialBounds.getBounds().addXY( point.x, point.y );
        point.x = info.getWidth();
        point.y = info.getHeight();
        transform.transform( point, point );
        crsSpatialBounds.getBounds().addXY( point.x, point.y );
        point.x = 0.0;
        point.y = info.getHeight();
        transform.transform( point, point );
        crsSpatialBounds.getBounds().addXY( point.x, point.y );
        Message.print("ImageConvertor", "Source bounds are " + crsSpatialBounds.getBounds() + " (CRS " + crsSpatialBounds.getCRS() + ")");
        SpatialBounds bounds2 = crsSpatialBounds.transformTo("3395").getBounds();
        Message.print("ImageConvertor", "Source bounds are " + bounds2 + " (tilemap CRS 3395)");
        List<Point2D> tileWGSBounds = new ArrayList<Point2D>();
        tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMinY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMinY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMaxY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMaxY()));
        Message.print("ImageConvertor", "Level tile extents:");
        // An explicit topLevel is kept; only a negative one is replaced by the deepest level
        // covered by a single tile, or 0 if none is.
        boolean determineTopLevel = false;
        if (topLevel < 0) {
            topLevel = 0;
            determineTopLevel = true;
        }
        for (int i = 0; i <= bottomLevel; i++) {
            Rectangle rect = WorldFormat.findTileExtent(i, tileWGSBounds);
            if ((determineTopLevel) && (rect.width == 1) && (rect.height == 1)) {
                topLevel = i;
            }
            Message.print("ImageConvertor", "Level " + i + " tile extent is " + rect.x + "," + rect.y + " size " + rect.width + "x" + rect.height);
        }
        Message.print("ImageConvertor", "Top level is " + topLevel);
        Message.print("ImageConvertor", "Bottom level is " + bottomLevel);
        Message.print("ImageConvertor", "Level count is " + (bottomLevel - topLevel + 1));

        Message.print("ImageConvertor", "Creating main tilemap file");
        // The descriptor is built here but written only after every level succeeds, so a failed or
        // cancelled run leaves no descriptor.
        DataKey xmlTileMap = new DataKey("TileMap", "");
        xmlTileMap.addChild(new DataKey("TopLevel", topLevel + ""));
        xmlTileMap.addChild(new DataKey("BottomLevel", bottomLevel + ""));
        xmlTileMap.addChild(new DataKey("Format", tileEncoding));
        xmlTileMap.addChild(new DataKey("JPGQuality", "" + jpegQuality));
        xmlTileMap.addChild(new DataKey("CRS", "3395"));
        xmlTileMap.addChild(new DataKey("TileSize", "256"));
        // Each level entry stores the tile offset (TileX, TileY) and the count of tiles (SizeX,
        // SizeY) from findTileExtent.
        for (int i = topLevel; i <= bottomLevel; i++) {
            Message.print("ImageConvertor", "Adding tilemap level " + i);
            Rectangle rect = WorldFormat.findTileExtent(i, tileWGSBounds);
            DataKey key = xmlTileMap.addChild(new DataKey("Level" + i, ""));
            key.addChild(new DataKey("TileX", rect.x + ""));
            key.addChild(new DataKey("TileY", rect.y + ""));
            key.addChild(new DataKey("SizeX", rect.width + ""));
            key.addChild(new DataKey("SizeY", rect.height + ""));
        }
        if (progressMonitor != null) {
            // Task length is the number of levels; with top 3 and bottom 7 it is 5 and the counter
            // i runs from 1 to 5.
            progressMonitor.newTask("Writing levels...", 0.0D, bottomLevel - topLevel + 1);
        }
        List listener = new ArrayList();
        // One transform from source CRS to "3395" is shared by every level's warped image.
        CRSTransform crsTransform = new CRSTransform(crs, "3395");
        Properties properties = new Properties();
        properties.setProperty("multiresolution", "false");
        properties.setProperty("tilesize", "256");
        properties.setProperty("compression", tileEncoding);
        properties.setProperty("JPEGQuality", "" + jpegQuality);
        int i = 1;
        // Levels are written from finest to coarsest, so the output level distance from
        // bottomLevel selects the matching source zoom level.
        for (int i2 = bottomLevel; i2 >= topLevel; i2--) {
            if (progressMonitor != null) {
                progressMonitor.positionWithMessage(i, "Writing level " + i2 + "/" + bottomLevel);
                i++;
            }
            // On cancel the reader is closed and any descriptor at the target path is deleted;
            // level files already written are kept and null is returned.
            if ((progressMonitor != null) && (progressMonitor.shouldCancel())) {
                Message.printWarning("ImageConvertor", "Converting an image has been canceled!");
                reader.close();
                String pathFileXmlTemp = string2 + TARGET_SUFFIX;
                File fileXmlTemp = new File(pathFileXmlTemp);
                if (fileXmlTemp.exists()) {
                    fileXmlTemp.delete();
                }
                return null;
            }
            Message.print("ImageConvertor", "Writing level " + i2);

            // tiles are 256 pixels wide and high
            Rectangle rect = WorldFormat.findTileExtent(i2, tileWGSBounds);
            // Tile counts become pixels by shifting left 8 bits (times 256); an extent of 3x2
            // tiles yields a 768x512 image.
            int width = rect.width << 8;
            int height = rect.height << 8;

            int bestimagelevel = 0;
            // The transform is copied because it is rescaled for a reduced source image and the
            // original must stay unchanged for the next level.
            AffineTransform transformCopy = Transforms.copy(transform);
            MDouble mzoom = new MDouble(1.0);

            if ((dArr != null) && (dArr.length > 1)) {
                // For bottomLevel 7 and level 5 the target is source level 2, clamped to the last
                // available zoom; with a zoom of 0.5 the copy is scaled by 2 so each reduced pixel
                // still maps to the right world area.
                int imageLevel_target = (bottomLevel - i2);
                bestimagelevel = Math.min(imageLevel_target, dArr.length - 1);
                Message.print("ImageConvertor", "Target image level is " + imageLevel_target);
                Message.print("ImageConvertor", "Source image level is " + bestimagelevel);
                mzoom.set(dArr[bestimagelevel]);
                transformCopy.scale(1.0 / mzoom.get(), 1.0 / mzoom.get());
            }
            double mZoomRequested = mzoom.get();
            // The reader may return a different zoom in mzoom than requested; the difference is
            // only logged.
            StandardImage img = reader.getImage(bestimagelevel, 0, 0, info.getWidth(), info.getHeight(), mzoom);
            if (mzoom.get() != mZoomRequested) {
                Message.print("ImageConvertor", "Requested source image zoom " + mZoomRequested + " but got " + mzoom.get());
            }else
            {
                Message.print("ImageConvertor", "Using source image zoom " + mZoomRequested);
            }
            //create warpedimage
            AffineTransform levelImageToWorld = WorldFormat.getLevelImageToWorld(i2);
            Message.print("ImageConvertor", "Target pixel size is " + levelImageToWorld.getScaleX());
            // Shifting by the extent's tile offset in pixels (x of 5 tiles becomes 1280) makes
            // output pixel (0,0) the corner of the first tile of the extent.
            levelImageToWorld.translate(rect.x << 8, rect.y << 8);
            WarpedImage warpedImage = new WarpedImage(img, transformCopy, crsTransform, 
                                                      4, false, width, height, levelImageToWorld);
            // Each level goes to its own file, e.g. base "out/map" and level 5 give
            // "out/map_level5.omi".
            String string3 = string2 + "_level" + i2 + ".omi";
            WriteStatus writeStatus;
            if ( ( writeStatus = ImageWriteManager.write( string3, warpedImage, properties, null ) ) != null ) {
                Message.print( "ImageConvertor", "Target '" + string3 + "' write status is " + writeStatus );
            }
            // A georeference side file and resource CRS "3395" are written next to each level so
            // it can be read back with its placement.
            GeoreferenceFile.write( string3, levelImageToWorld );
            DataSetCRS.setResourceCRS( string3, "3395" );

            // The source image for this level is closed before the next level requests a different
            // zoom.
            img.close(true);
        }
        reader.close();
        //write tilemap
        String pathFileXml = string2 + TARGET_SUFFIX;
        // The descriptor is written last and its path returned to the caller.
        DataKeyStore.writeFile(pathFileXml, "Orbit Tile Map", new DataKey[]{xmlTileMap});
        return pathFileXml;
    }

    /**
     * Renders each level by reconfiguring the viewport's view size and area and writing the
     * viewport itself as an image; the parent folder of targetFile is created when missing.
     */
    public static void convertViewportImage(ViewportImage viewportImage, int topLevel, int bottomLevel, String targetFile, String tileEncoding, double jpegQuality) throws Exception {
        String parentPath = FileSystem.getParentFile(targetFile);
        if (!FileSystem.exists(parentPath)) {
            File pathFile = new File(parentPath);
            pathFile.mkdirs();
        }

        // targetFile must contain a '.', otherwise substring throws.
        String string2 = targetFile.substring(0, targetFile.lastIndexOf("."));
        ViewDefinition viewDef = viewportImage.getViewDefinition();
        String crs = viewDef.getCRS();

        // Only a viewport already in "3395" is accepted, since the tile levels and the written CRS
        // are fixed to it.
        if (!crs.equals("3395")) {
            throw new IllegalArgumentException("ImageConvertor : The viewport image should have CRS 3395, not " + crs);
        }
        AffineTransform transform = viewDef.getWorkSet().getRenderToSystemTransform();

        int viewWidth = viewDef.getViewWidth();
        int viewHeight = viewDef.getViewHeight();
        
        // The view's four corners are mapped through the render-to-system transform to get the
        // world extent covered by the viewport.
        CRSSpatialBounds crsSpatialBounds = new CRSSpatialBounds(crs, new SpatialBounds());

        Point2D.Double point = new Point2D.Double(0.0, 0.0);
        point.x = 0.0;
        point.y = 0.0;
        transform.transform(point, point);
        crsSpatialBounds.getBounds().addXY(point.x, point.y);

        point.x = viewWidth;
        point.y = 0.0;
        transform.transform(point, point);
        crsSpatialBounds.getBounds().addXY(point.x, point.y);

        point.x = viewWidth;
        point.y = viewHeight;
        transform.transform(point, point);
        crsSpatialBounds.getBounds().addXY(point.x, point.y);

        point.x = 0.0;
        point.y = viewHeight;
        transform.transform(point, point);
        crsSpatialBounds.getBounds().addXY(point.x, point.y);
        Message.print("ImageConvertor", "Source bounds are " + crsSpatialBounds.getBounds() + " (CRS " + crsSpatialBounds.getCRS() + ")");

        SpatialBounds bounds2 = crsSpatialBounds.transformTo("3395").getBounds();
        Message.print("ImageConvertor", "Source bounds are " + bounds2 + " (CRS 3395)");
        List<Point2D> tileWGSBounds = new ArrayList<Point2D>();
        tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMinY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMinY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMinX(), bounds2.getMaxY()));
        tileWGSBounds.add(new Point2D.Double(bounds2.getMaxX(), bounds2.getMaxY()));

        // Unlike convertImage, the descriptor is written before any level, so it exists even if a
        // later level fails.
        DataKey xmlTileMap = new DataKey("TileMap", "");
        xmlTileMap.addChild(new DataKey("TopLevel", topLevel + ""));
        xmlTileMap.addChild(new DataKey("BottomLevel", bottomLevel + ""));
        xmlTileMap.addChild(new DataKey("Format", tileEncoding));
        xmlTileMap.addChild(new DataKey("JPGQuality", "" + jpegQuality));
        xmlTileMap.addChild(new DataKey("CRS", "3395"));
        xmlTileMap.addChild(new DataKey("TileSize", "256"));
        for (int i2 = topLevel; i2 <= bottomLevel; i2++) {
            Rectangle rect = WorldFormat.findTileExtent(i2, tileWGSBounds);
            DataKey key = xmlTileMap.addChild(new DataKey("Level" + i2, ""));
            key.addChild(new DataKey("TileX", rect.x + ""));
            key.addChild(new DataKey("TileY", rect.y + ""));
            key.addChild(new DataKey("SizeX", rect.width + ""));
            key.addChild(new DataKey("SizeY", rect.height + ""));
        }        

        String pathFileXml = string2 + TARGET_SUFFIX;
        DataKeyStore.writeFile(pathFileXml, "Orbit Tile Map", new DataKey[]{xmlTileMap});

        Properties properties = new Properties();
        properties.setProperty("multiresolution", "false");
        properties.setProperty("tilesize", "256");
        properties.setProperty("compression", tileEncoding);
        properties.setProperty("JPEGQuality", "" + jpegQuality);
        // For png, pixelsize 32 is set and the background becomes white with alpha 0, which is
        // fully transparent, so uncovered areas stay clear in the tiles.
        if (tileEncoding.equalsIgnoreCase("png")) {
           properties.setProperty("pixelsize", "32");
            // transparent background for png tiles
            viewportImage.getViewDefinition().setBackground(new Color(0xFFFFFF, true));
            viewportImage.getViewDefinition().setFillBackground(true);
        }
        // Levels are written from coarsest to finest; the same ViewDefinition is mutated each
        // pass, so its size and area are left at the last level's values afterwards.
        for (int i3 = topLevel; i3 <= bottomLevel; i3++) {
            Message.print("ImageConvertor", "Writing level " + i3);

            // tiles are 256 pixels wide and high
            Rectangle rect = WorldFormat.findTileExtent(i3, tileWGSBounds);
            int width = rect.width << 8;
            int height = rect.height << 8;

            // The image-to-world transform for the level is anchored at the first tile of the
            // extent, and its x scale is taken as the target pixel size.
            AffineTransform i2wtransform = WorldFormat.getTileImageToWorld(i3, rect.x, rect.y);
            double targetPixelSize = i2wtransform.getScaleX();

            viewDef = viewportImage.getViewDefinition();
            viewDef.setViewSize(width, height);
            Point2D.Double center = new Point2D.Double(0.0, 0.0);
            i2wtransform.transform( center, center );
            // The middle of the output image in world coordinates becomes the view centre so the
            // rendered area covers exactly the tile extent.
            Point2D.Double centerFinal = new Point2D.Double(0.5 * width, 0.5 * height);//middle
            i2wtransform.transform(centerFinal, centerFinal);
            // Scale passed to the view is the inverse of pixel size times render resolution; a
            // pixel size of 2 with resolution 1 gives 0.5.
            double areatSize = 1.0 / (targetPixelSize * viewDef.getRenderResolution());
            viewDef.setPointSystemArea(centerFinal.getX(), centerFinal.getY(), areatSize, 0.0);
            String string3 = string2 + "_level" + i3 + ".omi";
            WriteStatus writeStatus;
            if ( ( writeStatus = ImageWriteManager.write( string3, viewportImage, properties, null ) ) != null ) {
                Message.print( "ImageConvertor", "Target '" + string3 + "' write status is " + writeStatus );
            }
            // As in convertImage, each level gets a georeference side file and resource CRS
            // "3395".
            GeoreferenceFile.write( string3, i2wtransform );
            DataSetCRS.setResourceCRS( string3, "3395" );
        }
    }

    /**
     * Command-line entry: arguments source, target, format (default "jpg") and jpgQuality (default
     * "90"); exits with 0 on success and 1 on any exception, including a non-numeric quality.
     */
    public static void main( String[] args ) {
        try{
            Arguments argument;
            Start.init( argument = new Arguments( args ) );

            Message.print( "ImageConvertor", "TMS ImageConvertor" );

            String sourceFile = argument.getValue( "source", "" ).trim();
            String targetFile = argument.getValue( "target", "" ).trim();
            String tileEncoding = argument.getValue( "format", "jpg" ).trim();
            String jpegQualityStr = argument.getValue( "jpgQuality", "90" ).trim();

            Message.print( "ImageConvertor", "The sourceFile is '" + sourceFile + "'" );
            Message.print( "ImageConvertor", "The targetFile is '" + targetFile + "'" );
            Message.print( "ImageConvertor", "The format is '" + tileEncoding + "'" );
            Message.print( "ImageConvertor", "The jpgQuality is '" +  jpegQualityStr + "'"  );
            Watermark.setTool(true);
            // Both levels are passed as -1 so the top and bottom levels are chosen automatically;
            // the progress monitor is null, so the run cannot be cancelled.
            TileMapImageConvertor.convertImage(sourceFile, targetFile, -1, -1, tileEncoding, Double.parseDouble(jpegQualityStr));

            Message.print( "ImageConvertor", "Done" );

            Start.exit( 0 );
        } catch(Exception ex){
            Message.printError( "ImageConvertor", ex, "Error" );
            Start.exit( 1 );
        }
    }
}
