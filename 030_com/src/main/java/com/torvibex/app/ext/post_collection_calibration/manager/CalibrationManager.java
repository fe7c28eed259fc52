/*
 * Manages per-camera calibration data kept in a "calibration" folder under the camera directory: a
 * points dataset (calibration_points.ovf plus an .ord sidecar), a lever-arm result log
 * (calibration_results.txt) and a CSV of photo parameters. Every dataset method goes through the
 * one orbit client opened in the constructor, and each follows the same cycle: open the file, work
 * on model 1, save, close. Calibration points are added as zero placeholders, then filled in
 * separately through updateObjectToPointsDataSet (coordinate) and updateAttributesInPointsDataSet
 * (photo id and pixel). Only points with both parts set are copied into a temporary dataset.
 * Reading points back builds CalibrationPoint objects and computes each one's reprojection pixel
 * error against the camera's photo project. Close the client with closeOrbitClient when done.
 */
package com.torvibex.app.ext.post_collection_calibration.manager;

import com.torvibex.app.ext.panorama.util.adjustment.LeverArm;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.app.ext.post_collection_calibration.model.LeverError;
import com.torvibex.app.ext.post_collection_calibration.model.LeverResult;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.tool_photo.debugger.PhotoDebugger;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 *
 *
 * calibration_points.ovf:
 *   Containing the calibration-points and the selected photo.
 *   We only save the projected point on the photo (photo-id, photo-px and world coordinate).
 *
 *
 */



public class CalibrationManager {



    /**
     * Shared by every non-static dataset method. If OrbitClientFactory.create throws in the
     * constructor, this stays null and those methods then fail inside their own try blocks, which
     * only log the error.
     */
    private I_OrbitClient orbitClient;


    /**
     * Opening errors are logged, not thrown, so a caller always gets an instance, even one whose
     * client is not usable.
     */
    public CalibrationManager() {
        try {
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
        } catch (Exception e) {
            Message.printError("CalibrationPointsManager", e, "Error while opening orbit client");
        }
    }


    /**
     * Counterpart to the constructor; call it once the manager is no longer needed. A failure here
     * is logged only.
     */
    public void closeOrbitClient() {
        try {
            orbitClient.close();
        } catch (Exception e) {
            Message.printError("CalibrationPointsManager", e, "Error while closing orbit client");
        }
    }



    /**
     * Builds a wildcard pattern from the extension, so ".jpg" gives "*.jpg". It returns the first
     * name Files.listFiles gives back, or null when nothing matches. Which file comes first
     * depends on the listing order.
     */
    public static File getImageFile(File photoParentDirectory, String photoExtension) {
        File dir = photoParentDirectory;
        String[] photoFiles = Files.listFiles(dir, "*" + photoExtension, true);
        if (photoFiles == null || photoFiles.length == 0)
            return null;

        File photoFile = new File(photoFiles[0]);
        return photoFile;
    }



    /**
     * Returns the path of the calibration folder whether or not the folder exists. It returns null
     * only when the camera directory itself is missing, and every path helper below passes that
     * null on.
     */
    private static File getCalibrationDirectory(CameraDefinition cameraDefinition) {
        File photoDirectory = cameraDefinition.getCameraDirectory();
        if (!photoDirectory.exists())
            return null;
        File dir = new File(photoDirectory, "calibration");
        return dir;
    }
    /**
     * mkdir creates only the last level. The camera directory is known to exist here because a
     * missing one makes dir null.
     */
    public void checkCalibrationDirectory(CameraDefinition cameraDefinition) {
        File dir = getCalibrationDirectory(cameraDefinition);
        if ((dir!=null) && !dir.exists()) {
            dir.mkdir();
        }
    }



    /**
     * Returns the path even when the file does not exist yet; checkPointsFile relies on this to
     * decide whether to create it.
     */
    private static File getPointsFile(CameraDefinition cameraDefinition) {
        //<camera directory>/calibration/calibration_points.ovf:
        //  Containing the calibration-points and the selected photos.
        File dir = getCalibrationDirectory(cameraDefinition);
        if (dir==null)
            return null;
        File file = new File(dir, "calibration_points.ovf");
        return file;
    }
    /**
     * Same file as getPointsFile, but returns null unless the file already exists on disk.
     */
    public static String getControlPointFileName(CameraDefinition cameraDefinition) {
        File dir = getCalibrationDirectory(cameraDefinition);
        if (dir==null)
            return null;
        File file = new File(dir, "calibration_points.ovf");
        if (!file.exists())
            return null;
        return file.getPath();
    }



    /**
     * Returns the path whether or not the log exists; getLeverResult checks existence itself.
     */
    public static String getResultLogFileName(CameraDefinition cameraDefinition) {
        File dir = getCalibrationDirectory(cameraDefinition);
        if (dir==null)
            return null;
        File file = new File(dir, "calibration_results.txt");
        return file.getPath();
    }



    /**
     * Returns every line in file order, or null after an I/O error. Callers treat null as "no
     * result available".
     */
    private static ArrayList<String> readLines(String filename) {
        try {
            ArrayList<String> lines = new ArrayList<>();
            FileReader fileReader = new FileReader(filename);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line);
            }
            bufferedReader.close();
            return lines;
        } catch (IOException ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while get result strings");
            return null;
        }
    }



    /**
     * Keeps file order and returns the text after the prefix on each matching line, so prefix "X =
     * " on line "X = 0.125" gives "0.125". Lines that merely contain the prefix elsewhere do not
     * match.
     */
    private static ArrayList<String> extractValuesWithPrefix(ArrayList<String> lines, String prefix) {
        ArrayList<String> values = new ArrayList<>();
        for (int i=0; i<lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith(prefix)) {
                String value = line.substring(prefix.length(), line.length());
                values.add(value);
            }
        }
        return values;
    }



    /**
     * When a key appears on several lines, the first one wins; with none, the default is returned.
     */
    private static String getResultValue(ArrayList<String> lines, String prefix, String defaultValue) {
        ArrayList<String> values = extractValuesWithPrefix(lines, prefix);
        if (values.size()==0)
            return defaultValue;
        return values.get(0);
    }

    /**
     * Returns an empty LeverResult when the camera, the log path or the file is missing, or the
     * file cannot be read. Otherwise the six pose values are passed as raw strings, each null if
     * its "Name = " line is absent. calibrationPoints must not be null. Points without a photo
     * pixel are skipped.
     */
    public static LeverResult getLeverResult(CameraDefinition cameraDefinition, ArrayList<CalibrationPoint> calibrationPoints) {
        if (cameraDefinition == null)
            return new LeverResult();
        String filename = getResultLogFileName(cameraDefinition);
        if (filename == null)
            return new LeverResult();
        File file = new File(filename);
        if (!file.exists())
            return new LeverResult();
        ArrayList<String> lines = readLines(file.getPath());
        if (lines==null)
            return new LeverResult();

        String x = getResultValue(lines, "X = ", null);
        String y = getResultValue(lines, "Y = ", null);
        String z = getResultValue(lines, "Z = ", null);
        String pan = getResultValue(lines, "Pan = ", null);
        String tilt = getResultValue(lines, "Tilt = ", null);
        String roll = getResultValue(lines, "Roll = ", null);

        LeverResult leverResult = new LeverResult(x, y, z, pan, tilt, roll);
        for (int i=0; i<calibrationPoints.size(); i++) {
            CalibrationPoint calibrationPoint = calibrationPoints.get(i);
            OPoint2D pixelCoord = calibrationPoint.getPhotoPixel();
            if (pixelCoord == null)
                continue;
            // Casting truncates toward zero, so pixel 812.7 becomes 812. The prefix built below
            // must match the integer pixel that LeverArm wrote into the log, or no error lines
            // will be found.
            int px = (int) pixelCoord.getX();
            int py = (int) pixelCoord.getY();
            long objectId = calibrationPoint.getObjectId();
            // The prefix identifies one point (object id, photo id and pixel); the log is expected
            // to hold two lines with it: first the x error, then the y error.
            String prefix = LeverArm.getCPErrorString(objectId, calibrationPoint.getPhotoId(), px, py);
            ArrayList<String> errorValues = extractValuesWithPrefix(lines, prefix);
            // Zero, one or three or more matching lines all count as malformed. Such a point gets
            // no LeverError, and only a warning is logged.
            if (errorValues.size()==2) {
                String xerror = errorValues.get(0);
                String yerror = errorValues.get(1);
                leverResult.addLeverError(new LeverError(objectId, xerror, yerror));
            } else {
                Message.printWarning("CalibrationPointsManager", "Wrong size of results (must be 2 values)");
            }
        }
        return leverResult;
    }



    /**
     * Creates the points dataset only when the calibration folder path is known and the file is
     * missing, so an existing dataset is never overwritten. It does not create the folder itself.
     */
    public void checkPointsFile(CameraDefinition cameraDefinition) {
        File pointsFile = getPointsFile(cameraDefinition);
        if ((pointsFile != null) && !pointsFile.exists()) {
            createPointsDataSet(cameraDefinition, pointsFile);
        }
    }



    /**
     * Compares only the last path element with the camera name, case-sensitively: "/data/CamA"
     * against camera "CamA" gives true, "camA" gives false. cameraDefinition must not be null.
     */
    public static boolean checkCameraDirectory(CameraDefinition cameraDefinition, String dir) {
        if (dir == null) {
            Message.printWarning("CalibrationPointsManager", "Camera directory is null!");
            return false;
        }
        String photoDatasetName = cameraDefinition.getCameraName();
        dir = (new File(dir)).getName();
        Message.print("CalibrationPointsManager", "Check image directory '" + dir + "' <--> '" + photoDatasetName + "'");
        return dir.equals(photoDatasetName);
    }



    /**
     * Casts a ray through the view pixel and takes the ray's first point as the world position, in
     * the view's CRS. That position is then projected into the photo by the overload below.
     */
    public static Point getPhotoPixel(ViewProjection viewProjection, PhotoProjection photoProjection, Point viewPixel) {
        double x = viewPixel.getX();
        double y = viewPixel.getY();
        OLine3D ray = OLine3D.create();
        viewProjection.pixelToWorld(x, y, ray);
        OPoint3D rayStart = ray.getPoint1();
        Coord3dDouble worldCoord = new Coord3dDouble(rayStart.getX(), rayStart.getY(), rayStart.getZ());
        return getPhotoPixel(photoProjection, new CRSCoordinate(viewProjection.getCRS(), worldCoord));
    }
    /**
     * Transforms the coordinate into the photo projection's position CRS, projects it, and returns
     * the integer pixel (ix, iy) from the buffer. The fractional fx and fy that updatePhotoData
     * uses are dropped here.
     */
    public static Point getPhotoPixel(PhotoProjection photoProjection, CRSCoordinate coordinate) {
        CRSCoordinate photoCoordinate = coordinate.transformTo(photoProjection.getPositionCRS());
        OPoint3D photoPos = OPoint3D.fromCoordinate(photoCoordinate.getCoordinate(), true);
        BufferPixelPosition bufPos = BufferPixelPosition.create();
        photoProjection.getPixelPositionWorld(photoPos, bufPos, true);
        int ix = bufPos.ix;
        int iy = bufPos.iy;
        return new Point(ix, iy);
    }



    /**
     * The header row, "PhotoId" followed by the debugger's parameter header, is written only when
     * the CSV is first created. Every later call appends one row, "photoId,values". Returns false
     * when the camera directory is missing or any write fails.
     */
    public static boolean saveValuesToCsvFile(CameraDefinition cameraDefinition, String photoId, PhotoDebugger photoDebugger) {
        try {
            File dir = getCalibrationDirectory(cameraDefinition);
            if (dir==null)
                return false;
            File csvFile = new File(dir, "calibration_save.csv");

            Message.print("CalibrationPointsManager", "Save values to '" + csvFile + "'");
            if (!csvFile.exists()) {
                //New file: save header + content
                BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile));
                writer.write("PhotoId," + photoDebugger.getHeaderPhotoParameters());
                writer.newLine();
                writer.write((photoId + "," + photoDebugger.getValuesPhotoParameters()));
                writer.newLine();
                writer.close();
            } else {
                //Only append text
                BufferedWriter writer = new BufferedWriter(new FileWriter(csvFile, true));
                writer.write((photoId + "," + photoDebugger.getValuesPhotoParameters()));
                writer.newLine();
                writer.close();
            }
            return true;
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while save values to csv file");
            return false;
        }
    }




    /**
     * Case-insensitive, so a definition named "centerx" also counts as "CenterX".
     */
    private static boolean hasFunctionDefinition(String name) {
        FunctionDefinition functionDef[] = AttributeFunctionManager.filterFunctionDefinitions(true, true, true);
        for (int i=0; i<functionDef.length; i++) {
            String fname = functionDef[i].getName();
            if (fname.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }
    /**
     * The attribute names set here (x, y, z, OrbitPhotoID, Photo_Px_X, Photo_Px_Y) are looked up
     * by name in every other dataset method, so renaming one needs the same change there. x, y and
     * z get the Center functions as expressions only when those functions exist; otherwise they
     * stay plain attributes. Returns null if creating the model throws.
     */
    private static Model createPointsModel() {
        Model model = null;
        try {
            ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 1, 0);
            model = Model.create(modelDefinition);
            AttributeSetDefinition attSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            attSetDef.setShouldHaveAttributeSets(true);
            AttributeDefinition attDef = new AttributeDefinition("x", null, 7, null);
            if (hasFunctionDefinition("CenterX"))
                attDef.setExpression("CenterX");
            attSetDef.add(attDef);
            attDef = new AttributeDefinition("y", null, 7, null);
            if (hasFunctionDefinition("CenterY"))
                attDef.setExpression("CenterY");
            attSetDef.add(attDef);
            attDef = new AttributeDefinition("z", null, 7, null);
            if (hasFunctionDefinition("CenterZ"))
                attDef.setExpression("CenterZ");
            attSetDef.add(attDef);
            attSetDef.add(new AttributeDefinition("OrbitPhotoID", null, 8, null));
            attSetDef.add(new AttributeDefinition("Photo_Px_X", null, 4, null));
            attSetDef.add(new AttributeDefinition("Photo_Px_Y", null, 4, null));
            modelDefinition.addAttributeSet(attSetDef);
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while get points model");
        }
        return model;
    }
    /**
     * Writes the dataset description, with its localized display name and the camera's photo CRS,
     * and the single points model into the file at the given path, then saves it. The dataset is
     * closed whether or not a model could be built. Errors are logged only.
     */
    private void createPointsDataSet(CameraDefinition cameraDefinition, File file) {
        try {
            String filename = file.getPath();
            I_DataSet pointsDataSet = orbitClient.openDataSet(filename);
            if (pointsDataSet==null)
                return;
            Model pointsModel = createPointsModel();
            if (pointsModel!=null) {
                DataSetDescription dataSetDesc = new DataSetDescription(filename);
                dataSetDesc.setUserName(Settings.getLanguage("post_collection_calibration.dataset.points.username", "Calibration Points"));
                dataSetDesc.setCRS(cameraDefinition.getPhotoCRS());
                pointsDataSet.setDataSetDescription(dataSetDesc);

                pointsDataSet.setModels(new Model[] {pointsModel});
                pointsDataSet.save();

                // The .ord sidecar shares the dataset's base name and holds the description and
                // model definition. Any existing one is deleted first so it is written fresh.
                File ordFile = new File(Files.replaceExtension(filename, "ord"));
                if (ordFile.exists())
                    ordFile.delete();
                ModelDefinition[] modelDef = new ModelDefinition[] {pointsModel.getDefinition()};
                ResourceDescriptor.writeFile(ordFile.getPath(), dataSetDesc, modelDef);
            }
            orbitClient.closeDataSet(filename);
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while create points dataset");
        }
    }
    /**
     * Returns the new object id, or 0 when the file is missing, cannot be opened, has no model 1,
     * or an error occurs, so 0 means "nothing added". The new point sits at the origin with an
     * empty photo id and pixel (0,0). createTempPointsDataSet treats exactly these values as "not
     * yet set".
     */
    public long addNewObjectToPointsDataSet(CameraDefinition cameraDefinition) {
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile == null) || !pointsFile.exists())
                return 0;
            String filname = pointsFile.getPath();
            I_DataSet pointsDataSet = orbitClient.openDataSet(filname);
            if (pointsDataSet==null)
                return 0;

            Model pointsModel = pointsDataSet.getModel(1);
            long objectId = 0;
            if (pointsModel!=null) {
                ModelDefinition pointsModelDefinition = pointsModel.getDefinition();
                AttributeSetDefinition pointsModelAttSetDef = pointsModelDefinition.findAttributeSet("Attributes");
                SpatialPoint curFullPos = SpatialPoint.create(CoordinateModel.CM_3D, new Coord3dDouble(0,0,0));
                // The value array is sized to the attribute count, and each value is placed by
                // looking its name up, so it does not depend on the attribute order.
                AttributeSet curPointAtts = new AttributeSet(pointsModelAttSetDef.getId(), AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, new Object[pointsModelAttSetDef.size()]);
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("x"), 0.0);
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("y"), 0.0);
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("z"), 0.0);
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("OrbitPhotoID"), "");
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("Photo_Px_X"), 0);
                curPointAtts.setObject(pointsModelAttSetDef, pointsModelAttSetDef.indexOf("Photo_Px_Y"), 0);
                // The id is one above the current maximum: with ids 3 and 5 present, the new point
                // gets 6.
                objectId = pointsModel.getMaxObjectId() + 1;
                SpatialInformationObject curObject = SpatialInformationObject.create(objectId, curFullPos, curPointAtts);
                pointsModel.addNewObject(curObject, true);
                pointsDataSet.save();
            }
            orbitClient.closeDataSet(filname);
            return objectId;
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while add new object to points dataset");
        }
        return 0;
    }
    /**
     * Finds the object by id and replaces its first coordinate with the given one, transformed
     * into the camera's photo CRS. An unknown id changes nothing, but the dataset is still saved.
     * The cast assumes every object is a SpatialPoint, as addNewObjectToPointsDataSet creates
     * them.
     */
    public void updateObjectToPointsDataSet(CameraDefinition cameraDefinition, long objectId, CRSCoordinate coordinate) {
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile == null) || !pointsFile.exists())
                return;
            String filname = pointsFile.getPath();
            I_DataSet pointsDataSet = orbitClient.openDataSet(filname);
            if (pointsDataSet != null) {
                Model pointsModel = pointsDataSet.getModel(1);
                if (pointsModel != null) {
                    for (int i = 0; i < pointsModel.getObjectCount(); i++) {
                        SpatialInformationObject curObject = pointsModel.getObject(i);
                        if (curObject.getObjectId() == objectId) {
                            SpatialPoint curPoint = (SpatialPoint) curObject.getSpatialObject();
                            curPoint.setCoordinate(0, coordinate.transformTo(cameraDefinition.getPhotoCRS()).getCoordinate());
                            break;
                        }
                    }
                    pointsDataSet.save();
                }
                orbitClient.closeDataSet(filname);
            }
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while update object in points dataset");
        }
    }
    /**
     * Removes the first object with this id. The loop stops right after the removal, so the
     * shifted indices are never read.
     */
    public void removeObjectInPointsDataSet(CameraDefinition cameraDefinition, long objectId) {
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile == null) || !pointsFile.exists())
                return;
            String filname = pointsFile.getPath();
            I_DataSet pointsDataSet = orbitClient.openDataSet(filname);
            if (pointsDataSet != null) {
                Model pointsModel = pointsDataSet.getModel(1);
                if (pointsModel != null) {
                    for (int i = 0; i < pointsModel.getObjectCount(); i++) {
                        SpatialInformationObject curObject = pointsModel.getObject(i);
                        if (curObject.getObjectId() == objectId) {
                            pointsModel.removeObject(curObject);
                            break;
                        }
                    }
                    pointsDataSet.save();
                }
                orbitClient.closeDataSet(filname);
            }
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while remove object in points dataset");
        }
    }



    /**
     * Builds temp_calibration_points.ovf next to the points file and copies into it only points
     * that have both a world position and a photo pixel. For example, a point at (0,0,0), or one
     * with pixel (0,0), is left out. Returns that file, or null when the points file is missing.
     * The source and temporary datasets are open at the same time.
     */
    public File createTempPointsDataSet(CameraDefinition cameraDefinition) {
        File tmpPointsFile = null;
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile == null) || !pointsFile.exists())
                return tmpPointsFile;
            String filname = pointsFile.getPath();
            I_DataSet pointsDataSet = orbitClient.openDataSet(filname);
            if (pointsDataSet != null) {
                Model pointsModel = pointsDataSet.getModel(1);
                if (pointsModel != null) {
                    ModelDefinition pointsModelDefinition = pointsModel.getDefinition();
                    File dir = getCalibrationDirectory(cameraDefinition);
                    tmpPointsFile = (dir==null) ? null : new File(dir, "temp_calibration_points.ovf");
                    createPointsDataSet(cameraDefinition, tmpPointsFile);
                    I_DataSet tmpCPDataSet = orbitClient.openDataSet(tmpPointsFile.getPath());
                    Model tmpPointsModel = tmpCPDataSet.getModel(1);
                    for (int i=0; i<pointsModel.getObjectCount(); i+=1) {
                        SpatialInformationObject curObject = pointsModel.getObject(i);
                        Coordinate coordinate = ((SpatialPoint)curObject.getSpatialObject()).getCoordinate(0);
                        double x = coordinate.getX();
                        double y = coordinate.getY();
                        double z = coordinate.getZ();
                        // A point counts as placed when any axis is non-zero, so (0, 0, 4.2) is
                        // kept; only the exact origin, as set by addNewObjectToPointsDataSet, is
                        // skipped.
                        if ((x!=0.0) || (y!=0.0) || (z!=0.0)) {
                            int ix = (Integer) curObject.getAttribute(pointsModelDefinition, "Attributes", "Photo_Px_X");
                            int iy = (Integer) curObject.getAttribute(pointsModelDefinition, "Attributes", "Photo_Px_Y");
                            // Same rule for the pixel: (0, 17) passes, only (0, 0) fails.
                            if ((ix != 0) || (iy != 0)) {
                                //copy the calibration point object
                                tmpPointsModel.addNewObject(curObject.copy(true), true);
                            }
                        }
                    }
                    tmpCPDataSet.save();
                    orbitClient.closeDataSet(tmpPointsFile.getPath());
                }
                orbitClient.closeDataSet(filname);
            }
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while create temp points dataset");
        }
        return tmpPointsFile;
    }



    /**
     * Finds the photo whose id matches the point's photo id in the camera's photo project. It sets
     * the point's photo position from it, then computes the pixel error. Does nothing for a null
     * camera or a blank photo id. The project file is opened and closed on every call.
     */
    private void updatePhotoData(CameraDefinition cameraDefinition, CalibrationPoint calibrationPoint) {
        if (cameraDefinition == null)
            return;
        String photoId = calibrationPoint.getPhotoId();
        if ((photoId == null) || (photoId.trim().length() == 0))
            return;
        // 4326 is the WGS 84 geographic code. The camera position is read in it below, and the
        // code treats its X as latitude and Y as longitude in degrees.
        String photoCrsCode = "4326";
        CRS photoCrs = CRS.getCRS(photoCrsCode);
        String photoCRS = cameraDefinition.getPhotoCRS();
        Dimension dim = cameraDefinition.getPhotoDimension();
        try {
            File projectFile = cameraDefinition.getFileLocations();
            if ((projectFile != null) && projectFile.exists()) {
                String pFilename = projectFile.getPath();
                I_DataSet projectDataSet = orbitClient.openDataSet(pFilename);
                PhotoProject project;
                if (projectDataSet != null) {
                    // The project is built from the first model of the project dataset, with
                    // positions in the camera's photo CRS.
                    project = new PhotoProject(pFilename, photoCRS, projectDataSet.getModels()[0]);
                    for (int i = 0; i < project.getPhotoCount(); i++) {
                        DataSetObject photo = project.getPhoto(i);
                        String id = PhotoProject.getPhotoId(photo);
                        if (id == null)
                            Message.printWarning("CalibrationPointsManager", "Photo " + i + ", " + photo + " does not have a photo-id");
                        else if (id.equals(photoId)) {
                            OPoint3D wpos = PhotoProject.getPosition(photo);
                            calibrationPoint.setPhotoPosition(new CRSCoordinate(photoCRS, wpos.getCoordinate()));
                            Coordinate globalCoordinate = calibrationPoint.getTransformCoordinate(photoCRS);
                            OPoint2D  photoCoordinate = calibrationPoint.getPhotoPixel();
                            // The error is computed only when the point has both a world
                            // coordinate and a stored pixel; otherwise the pixel error is left as
                            // it was.
                            if ((globalCoordinate != null) && (photoCoordinate != null)) {
                                //compute error
                                OPoint3D photoPos3d = PhotoProject.getPosition(photo, "4326");
                                double camLat = photoPos3d.getX();
                                double camLng = photoPos3d.getY();
                                // Builds a local tangent-plane CRS centered on the camera, with
                                // degrees converted to radians (e.g. 48.0 degrees becomes about
                                // 0.8378). The name includes the photo id, so each photo gets its
                                // own plane.
                                CRS lcgtPhotoCrs = LocalGeoGraphicPlane.createLocalCRS("LocalPhotoCRS:" + id, photoCrs, camLat*(Math.PI/180.0), camLng*(Math.PI/180.0), true);
                                PhotoProjection photoProjection = PhotoProject.createPhotoProjection(photo, dim, "" + lcgtPhotoCrs.getCode());
                                Coord3dDouble startRayOnLCS = CRSTransform.transformCoordinate(globalCoordinate, photoCRS, photoProjection.getPositionCRS());
                                BufferPixelPosition bufPos = BufferPixelPosition.create();
                                photoProjection.getPixelPositionWorld(OPoint3D.fromCoordinate(startRayOnLCS, true), bufPos, true);
                                // fx and fy are fractional, so the error compares sub-pixel
                                // projection with the stored integer pixel. For example, projected
                                // (103.0, 204.0) against stored (100, 200) gives errX 3, errY 4
                                // and an error of 5.
                                double errX = bufPos.fx - photoCoordinate.getX();
                                double errY = bufPos.fy - photoCoordinate.getY();
                                double error = Math.sqrt(errX*errX + errY*errY);
                                calibrationPoint.setPixelError(error);
                            }
                            // Stops at the first photo with this id; any later duplicates are
                            // ignored.
                            break;
                        }
                    }
                }
                orbitClient.closeDataSet(pFilename);
            }

        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while get extra attributes");
        }
    }



    /**
     * Turns each stored object into a CalibrationPoint and enriches it with updatePhotoData, which
     * reopens the photo project once per point. Returns an empty array when the file is missing.
     * If an error occurs part-way, only the points read so far are returned. The pixel attributes
     * must hold Integer values, or the casts throw.
     */
    public CalibrationPoint[] getCalibrationPoints(CameraDefinition cameraDefinition) {
        ArrayList<CalibrationPoint> calibrationPoints = new ArrayList<>();
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile != null) && pointsFile.exists()) {
                I_DataSet pointsDataSet;
                Model pointsModel;
                String filname = pointsFile.getPath();
                // Both the dataset and model 1 must be present before any object is read. The
                // dataset is closed whenever the file existed, even if opening returned null.
                if (((pointsDataSet = orbitClient.openDataSet(filname)) != null) && ((pointsModel = pointsDataSet.getModel(1)) != null)) {
                    ModelDefinition pointsModelDefinition = pointsModel.getDefinition();
                    for (int i=0; i<pointsModel.getObjectCount(); i+=1) {
                        SpatialInformationObject curObject = pointsModel.getObject(i);

                        String photoId = (String) curObject.getAttribute(pointsModelDefinition, "Attributes", "OrbitPhotoID");
                        // A point still at its placeholder reads back as pixel (0,0) with an empty
                        // photo id.
                        int ix = (Integer) curObject.getAttribute(pointsModelDefinition, "Attributes", "Photo_Px_X");
                        int iy = (Integer) curObject.getAttribute(pointsModelDefinition, "Attributes", "Photo_Px_Y");
                        Point photoCoordinate = new Point(ix, iy);

                        String cameraName = cameraDefinition.getCameraName();
                        String photoCRS = cameraDefinition.getPhotoCRS();
                        CalibrationPoint calibrationPoint = new CalibrationPoint(cameraName, photoCRS, curObject, photoId, photoCoordinate);

                        updatePhotoData(cameraDefinition, calibrationPoint);
                        calibrationPoints.add(calibrationPoint);
                    }
                }
                orbitClient.closeDataSet(filname);
            }
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while get calibration-points");
        }
        return calibrationPoints.toArray(new CalibrationPoint[0]);
    }




    /**
     * Writes the photo id and pixel into the attribute set of the object with this id. An unknown
     * id changes nothing, but the dataset is still saved.
     */
    public void updateAttributesInPointsDataSet(CameraDefinition cameraDefinition, long objectId, String photoId, Point px) {
        try {
            File pointsFile = getPointsFile(cameraDefinition);
            if ((pointsFile == null) || !pointsFile.exists())
                return;
            String filname = pointsFile.getPath();
            I_DataSet controlDataSet = orbitClient.openDataSet(filname);
            if (controlDataSet != null) {
                Model controlPointModel = controlDataSet.getModel(1);
                if (controlPointModel != null) {
                    ModelDefinition modelDef = controlPointModel.getDefinition();
                    AttributeSetDefinition attSetDef = modelDef.findAttributeSet("Attributes");
                    for (int i = 0; i < controlPointModel.getObjectCount(); i++) {
                        SpatialInformationObject curControlPointObj = controlPointModel.getObject(i);
                        if (curControlPointObj.getObjectId() == objectId) {
                            // The set is taken from the object within this dataset, and the
                            // changes are persisted by the save below.
                            AttributeSet set = curControlPointObj.getAttributeSet(controlDataSet, modelDef, attSetDef);
                            set.setObject(attSetDef, attSetDef.indexOf("OrbitPhotoID"), photoId);
                            set.setObject(attSetDef, attSetDef.indexOf("Photo_Px_X"), px.x);
                            set.setObject(attSetDef, attSetDef.indexOf("Photo_Px_Y"), px.y);
                            break;
                        }
                    }
                    controlDataSet.save();
                }
                orbitClient.closeDataSet(filname);
            }
        } catch (Exception ex) {
            Message.printError("CalibrationPointsManager", ex, "Error while update attributes in points dataset");
        }
    }

}
