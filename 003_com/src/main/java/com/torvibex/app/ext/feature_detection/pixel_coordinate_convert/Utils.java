package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.setting.Settings;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * An Utility class
 *
 *
 */
public class Utils {
    /**
     * This method prints the given message to the terminal
     * @param debug
     * @param msg
     */
    protected static void print(boolean debug, String msg){
        // Nothing is printed unless debug is set.
        if (debug){
            System.out.println(msg);
        }
    }

    /**
     * This method returns a list of images found in a given room
     * @param project   The project
     * @param dataSet   The dataset
     * @param cameraName    The camera name to be validated
     * @param roomPoint     The point inside the room
     * @param roomLayerName The name of the rroom layer
     * @param distanceRoom  The similarity distance
     * @return  The list of images found in the room
     * @throws Exception
     */
    protected static List<PhotoImage> getImages(Project project, I_DataSet dataSet, String cameraName, OPoint3D roomPoint, String roomLayerName, double distanceRoom) throws Exception{
        ObjectWrapper [] imagesRoom = MobileMapping.findPhotos(dataSet,roomLayerName, roomPoint, distanceRoom);
        List<PhotoImage> photos = new ArrayList<PhotoImage>();
        for (int i = 0; i < imagesRoom.length;i++){
            ObjectWrapper photoWrapper = imagesRoom[i];
            PhotoImage imageRoom = project.getType().getPhotoImage(null,photoWrapper,null,null,null,null);
            PhotoCamera c = imageRoom.getCamera();
            // A null camera name accepts every camera. Otherwise the name match ignores case.
            if (cameraName == null || c.getName().equalsIgnoreCase(cameraName)){
                photos.add(imageRoom);
            }
        }
        return photos;
    }

    /**
     * This method returns the spart found for the given spath objects
     * @param paths The spaths
     * @return  The spart array
     */
    protected static SPart []getSParts(SPath [] paths){
        SPart [] parts = new SPart[paths.length];
        for (int i = 0; i < paths.length;i++){
            // Only the first part of each path is kept, at the same index as its path.
            parts[i] = paths[i].getFirstPart();
        }
        return parts;
    }

    /**
     * This method removes the null points found in the given input point array
     * @param points    The points to be processed
     * @return The returning points without null values
     */
    protected static Coord3dDouble [] removeNulls(Coord3dDouble [] points){
        List<Coord3dDouble> coords = new ArrayList<Coord3dDouble>();
        // The original order is kept, and an all-null or empty input gives an empty array.
        for (Coord3dDouble p: points){
            if ( p!=null){
                coords.add(p);
            }
        }
        return coords.toArray(new Coord3dDouble[coords.size()]);
    }

    /**
     * This method returns an array containing all the coordinate that can be found for the given input rectangle
     * @param rectangle
     * @return  Coordinate array
     */
    protected static Coordinate [] getRectangleCoordinates(Rectangle2D.Double rectangle) {
        // The corners follow the rectangle's outline in order and the ring is not closed. For
        // example, x 2, y 3, width 4 and height 5 give (2,3), (6,3), (6,8), (2,8).
        Coordinate [] coordinates = new Coordinate[4];
        coordinates[0] = new Coord2dDouble(rectangle.getMinX(), rectangle.getMinY());
        coordinates[1] = new Coord2dDouble(rectangle.getMaxX(), rectangle.getMinY());
        coordinates[2] = new Coord2dDouble(rectangle.getMaxX(), rectangle.getMaxY());
        coordinates[3] = new Coord2dDouble(rectangle.getMinX(), rectangle.getMaxY());
        return coordinates;
    }

    /**
     * This method returns the center coordinate for a given array of coordinates
     * @param coordinates   The coordinates
     * @return  An OPoint3D object
     */
    protected static OPoint3D getCenterDirection(OPoint3D [] coordinates){
        double x = 0;
        double y = 0;
        double z = 0;
        for (int i = 0; i< coordinates.length;i++){
            x+=coordinates[i].getX();
            y+=coordinates[i].getY();
            z+=coordinates[i].getZ();
        }
        // An empty array divides by zero and gives NaN for each axis. For example, (0,0,0) and
        // (2,4,6) average to (1,2,3).
        double newX = x/(1.0*coordinates.length);
        double newY = y/(1.0*coordinates.length);
        double newZ = z/(1.0*coordinates.length);
        return new OPoint3D(newX, newY, newZ, true);
    }


    /**
     * This method moves the input coordinate in the direction specified by the second input coordinate
     * @param coordinate
     * @param direction
     * @return  The moved coordinate
     */
    protected static Coord3dDouble moveCoordinate(Coord3dDouble coordinate, OPoint3D direction){
        // Builds a new coordinate from the component-wise sum, so neither input is modified. For
        // example, (1,2,3) moved by (0,0,5) gives (1,2,8).
        return new Coord3dDouble(coordinate.getX()+direction.getX(), coordinate.getY()+direction.getY(), coordinate.getZ()+direction.getZ());
    }

    /**
     * This method removes the coordinates with an altitude below the given value
     * @param coordinates The coordinates to be analyzed
     * @param zMin  The minimum altitude
     * @param converter The converter object
     * @return  The list of targeted coordinates
     */
    protected static List<Coord3dDouble> removeBelowZ(List<Coord3dDouble> coordinates, double zMin, PixelToCoordinateConverter converter) {
        List<Coord3dDouble> returningCoords = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble p: coordinates){
            // On stop or cancel, the points accepted so far are returned as a partial result.
            if (converter.monitorStopOrCancel()){
                break;
            }
            // The comparison is strict, so points exactly at zMin are removed.
            if (p.getZ()>zMin){
                returningCoords.add(p);
            }
        }
        return returningCoords;
    }

    /**
     * This method returns the smallest distance, along the given line, between the projections of the coordinates
     * and the given projection value
     * @param coordinates   The target coordinates
     * @param line  The line to be projected in
     * @param proj  The projection of the searched point along the given line
     * @param converter The converter object
     * @return  The targeted distance
     */
    protected static double getDistance(List<Coord3dDouble> coordinates, OLine3D line, double proj,PixelToCoordinateConverter converter){
        // A null list yields 0, which reads as "touching", not as "far away".
        if (coordinates==null){
            return 0;
        }
        double minDistance = Double.MAX_VALUE;
        // The minimum is taken along the line's projection parameter and converted to a distance
        // only once, at the end. An empty list passes Double.MAX_VALUE to the conversion.
        for (Coord3dDouble p: coordinates){
            // On stop or cancel the smallest value found so far is converted and returned, not an
            // error.
            if (converter.monitorStopOrCancel()){
                break;
            }
            double projP = line.getProjection(OPoint3D.fromCoordinate(p,true));
            double tmp = Math.abs(projP - proj);
            if (tmp<minDistance){
                minDistance = tmp;
            }
        }
        return LineUtils.convertFromLineDistance(line, minDistance);
    }

    /**
     * This method returns the distance between two set of coordinates
     * @param coordinates0  The first set of coordinates
     * @param coordinates1  The second set of coordinates
     * @return  The minimum distance between the two sets
     */
    protected static double getDistance(List<Coord3dDouble> coordinates0, List<Coord3dDouble> coordinates1){
        SpatialBounds b0 = PointsUtils.getBounds(coordinates0);
        SpatialBounds b1 = PointsUtils.getBounds(coordinates1);
        // Empty or invalid bounds on either side make the sets count as infinitely far apart, so
        // the pairwise loop never runs on them.
        if (b0 == null || b0.isInvalid() || b1 == null || b1.isInvalid()){
            return Double.MAX_VALUE;
        }
        double minDistance = Double.MAX_VALUE;
        // This compares every pair, so the cost grows with the product of the two list sizes.
        for (Coord3dDouble p0: coordinates0){
            for (Coord3dDouble p1: coordinates1){
                double distance = CoordinateUtils.distance3D(p0,p1);
                if (distance<minDistance){
                    minDistance = distance;
                }
            }
        }
        return minDistance;
    }

    /**
     * This method returns the coordinates belong to two similar area, the first one above and the second one below
     * the given input coordinates.
     * @param coordinates   The coordinates to be analyzed
     * @param belowZMax The maximum altitude for the below set of points
     * @param upZMin    The minimum altitude for the upper set of points
     * @param undergroundZLim   The minimum altitude for the lower set of points
     * @param converter The converter object
     * @return A list of targeted points
     */
    protected static List<Coord3dDouble> getCoordinatesUpDown(List<Coord3dDouble> coordinates, double belowZMax, double upZMin, double undergroundZLim, PixelToCoordinateConverter converter){
        List<Coord3dDouble> returningCoords = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble p: coordinates){
            if (converter.monitorStopOrCancel()){
                break;
            }
            // Points with upZMin >= z >= belowZMax are dropped, as are points below
            // undergroundZLim. The upper test runs first, so a point above upZMin is kept even
            // when the ranges overlap. For example, belowZMax 0.5, upZMin 2 and undergroundZLim -1
            // keep z 3 and z 0 but drop z 1 and z -2.
            if (p.getZ() > upZMin) {
                returningCoords.add(p);
            } else if (p.getZ() < belowZMax && p.getZ()>=undergroundZLim){
                returningCoords.add(p);
            }
        }
        return returningCoords;
    }

    /**
     * This method returns the average coordinate for the given set of points
     * @param coordinates   The coordinates
     * @return  The average coordinate
     */
    protected static Coord3dDouble getAverageCoordinate(List<Coord3dDouble> coordinates){
        double x = 0;
        double y = 0;
        double z = 0;
        for (Coord3dDouble p: coordinates){
            x+=p.getX();
            y+=p.getY();
            z+=p.getZ();
        }
        // An empty list gives NaN for every axis. For example, (1,1,0) and (3,5,2) average to
        // (2,3,1).
        double newX = (x/(1.0*coordinates.size()));
        double newY = (y/(1.0*coordinates.size()));
        double newZ = (z/(1.0*coordinates.size()));
        return new Coord3dDouble(newX,newY,newZ);
    }

    /**
     * This method removes the file extension for the given fileName
     * @param fileName  THe file name
     * @return  The file name without the extension
     */
    protected static String removeFileExtension(String fileName){
        // Only the last dot counts, so "a.b.jpg" becomes "a.b", and a name without a dot is
        // returned unchanged.
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0){
            return fileName;
        }
        return fileName.substring(0,dotIndex);
    }

    /**
     * This method saves the given image to the given path
     * @param image The image to be printed
     * @param path  The path to the target file
     * @param quality The output quality
     */
    protected static void printImage(BufferedImage image, String path, int quality){
        // A null image writes nothing.
        if (image==null){
            return;
        }
        Properties properties = new Properties();
        // The quality is passed as a string property.
        properties.put("quality",""+quality);
        try {
            // Write failures are swallowed, so the caller cannot tell whether the file was
            // written.
            ImageWriteManager.write(path, image, properties, null);
        } catch (Exception e) {
        }
    }

    /**
     * This method returns a snapshot of an image
     * @param photoImage The image
     * @param pixel The coordinate in pixel in the given image
     * @param height    The height of the image snapshot
     * @param width The width of the image snapshot
     * @return  A basic image
     */
    protected static BufferedImage getSnapshot(PhotoImage photoImage, Coord2dDouble pixel, int height, int width) {
        int totalWidth = photoImage.getWidth();
        int totalHeight = photoImage.getHeight();
        double minx = (pixel.getX() - 0.5 * width);
        double maxx = (pixel.getX() + 0.5 * width);
        double miny = (pixel.getY() - 0.5 * height);
        double maxy = (pixel.getY() + 0.5 * height);
        // The window is clamped, not shifted, so near an edge the snapshot is smaller than
        // requested. For example, pixel (10,10), width 40 and height 20 in a 1000x800 image give
        // the rectangle x 0, y 0, 30x20 instead of 40x20.
        minx = minx < 0 ? 0 : minx;
        maxx = maxx > totalWidth ? totalWidth : maxx;
        miny = miny < 0 ? 0 : miny;
        maxy = maxy > totalHeight ? totalHeight : maxy;
        SpatialBounds bounds = SpatialBounds.fromXY(minx, miny, maxx, maxy);
        Rectangle rect;
        try {
            // Floor of the start plus ceil of the size never runs past the clamped edge. For
            // example, min 10.5 and max 100 in a 100-pixel image give x 10 and width 90.
            rect = new Rectangle((int) Math.floor(bounds.getMinX()), (int) Math.floor(bounds.getMinY()), (int) Math.ceil(bounds.getSizeX()), (int) Math.ceil(bounds.getSizeY()));
        }catch (Exception e){
            return null;
        }
        // A centre outside the image gives an empty or inverted rectangle, and getSubimage throws.
        // That failure is printed and the method returns null, so callers must expect null.
        try {
            return photoImage.toBuffered().asBufferedImage(0).getSubimage(rect.x,
                    rect.y, rect.width, rect.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method returns a subet of the original image
     * @param photoImage    The photoImage
     * @param rectangle The target rectangle
     * @return  A subset of the original image
     */
    protected static BufferedImage getSnapshot(PhotoImage photoImage, Rectangle2D.Double rectangle){
        // The double rectangle is cast to int, truncating toward zero rather than flooring. A
        // rectangle outside the image makes getSubimage fail, and the method then returns null.
        try {
            return photoImage.toBuffered().asBufferedImage(0).getSubimage((int) rectangle.x,
                        (int) rectangle.y, (int) rectangle.width, (int) rectangle.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /*
        this method returns if the system is running in debug mode or not
     */
    protected static boolean systemDebug(){
        // A missing "system.debug" setting, or one that cannot be read as a boolean, means false.
        return Numbers.getBoolean(Settings.get("system.debug","false"),false);
    }

    /**
     * This method returns the project model definition for the given entity type and the given input attributes.
     * @param type  The entity type
     * @param definition    The attributes
     * @return  The built project model definition object
     */
    public static ModelDefinition getProjectModelDefinition(int type, AttributeSetDefinition definition){
        // A null or empty attribute set, and any type other than 1, 5, 6 or 7, give null. Types 6
        // and 7 produce the same definition.
        if (definition==null || definition.size()==0){
            return null;
        }
        if ( type == 1){
            // The given set becomes the only attribute set of the model.
            AttributeSetDefinition [] sets = new AttributeSetDefinition[1];
            sets[0] = definition;
            return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, sets);
        } else if ( type == 5){
            AttributeSetDefinition [] sets = new AttributeSetDefinition[1];
            sets[0] = definition;
            return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, sets);
        } else if ( type == 6 || type == 7 ){
            AttributeSetDefinition [] sets = new AttributeSetDefinition[1];
            sets[0] = definition;
            return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, sets);
        }
        return null;
    }

    /**
     * This method returns the bounds expressed in pixel coordinate for a given photo image and a give entity
     * @param sphere    The entity spatial bounds
     * @param code The photo code
     * @param photoProjection The photo projection of the photo where to look for the pixel bounds
     * @return  A bounds expressed in pixels
     */
    protected static SpatialBounds convertToPixelBounds(SpatialBounds sphere, String code, PhotoProjection photoProjection) {
        // Projects the eight corners of the 3D box and keeps the 2D extent of the results. A
        // corner whose projection throws is skipped. If every corner fails, the new, empty bounds
        // are returned.
        List<Point2D.Double> points = new ArrayList<Point2D.Double>();
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection, code, new OPoint3D(sphere.getMinX(), sphere.getMinY(), sphere.getMinZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMaxX(), sphere.getMinY(), sphere.getMinZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMinX(), sphere.getMaxY(), sphere.getMinZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMaxX(), sphere.getMaxY(), sphere.getMinZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMinX(), sphere.getMinY(), sphere.getMaxZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMaxX(), sphere.getMinY(), sphere.getMaxZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMinX(), sphere.getMaxY(), sphere.getMaxZ(), true)));
        } catch (Exception e){

        }
        try {
            points.add(MobileMapping.getPixelPosition(photoProjection,code,new OPoint3D(sphere.getMaxX(), sphere.getMaxY(), sphere.getMaxZ(), true)));
        } catch (Exception e){

        }
        SpatialBounds bounds = new SpatialBounds();
        for (Point2D.Double p: points){
            bounds.addXY(p.getX(), p.getY());
        }
        return bounds;
    }

    /**
     * This method returns the image bounds for the given coordinates, in the given photo image
     * @param coordinates   The coordinates
     * @param code The photo code
     * @param photoProjection   The photo projection object
     * @return  The pixel bounds
     */
    protected static SpatialBounds convertToPixelBounds(List<Coord3dDouble> coordinates, String code, PhotoProjection photoProjection) {
        SpatialBounds imageBounds = new SpatialBounds();
        // Points whose projection throws or returns null add nothing. The bounds stay empty when
        // no point projects.
        for (Coord3dDouble p: coordinates){
            Point2D.Double pixel = null;
            try {
                pixel = MobileMapping.getPixelPosition(photoProjection, code, OPoint3D.fromCoordinate(p, true));
            } catch (Exception e){

            }
            if (pixel!=null) {
                imageBounds.addXY(pixel.getX(), pixel.getY());
            }
        }
        return imageBounds;
    }
}
