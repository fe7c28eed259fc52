/*
 * Locates, checks and places the 2D shapes that detectors use. checkShapesDirectories seeds
 * shape_creator/shapes_<extension> in the user data from each extension's 'shapes' directory.
 * getShapesDirectory, getShapesFiles and the direction and anchor point lookups then resolve files
 * inside those copies. Shape files are read by opening them in a fresh I_OrbitClient, taking model
 * 1, and closing the data set and the client again. To draw a detected point object,
 * getObjectShapePath finds its shape through the object's shape or template id, and placeShape
 * maps the shape's local x and y onto two world axes at the object's first coordinate, either
 * lying flat and turned by the orientation or standing upright across the normal.
 */
package com.torvibex.detection.util.shape;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Class with some parameters of the shapes used by detectors (templates, traffic signs, clash
 * profiles). A shape is an .ovf file with one 2D area; its optional direction line and anchor
 * points are .ovf files of the same short name in the sub directories 'direction' and
 * 'anchorpoint'. The shapes of a feature type are in the directory shape_creator/shapes_&lt;type&gt;
 * of the user data, filled from the 'shapes' directories of the extensions.
 */
public final class ShapeParameters {

    /**
     * Names of the sub directories, beside the shapes, that hold the matching direction and anchor
     * point files.
     */
    private static final String DIRECTION_DIR = "direction";
    private static final String ANCHORPOINT_DIR = "anchorpoint";

    /**
     * Get the shape creator directory of the user data, created when missing.
     */
    private static File getShapeCreatorDirectory() {
        // The directory is created on demand so callers can use the returned path directly, even
        // on a first run.
        File shapesDir = new File(Settings.replaceMetaMappings("<USERDATAPATH>"), "shape_creator");
        if (!shapesDir.exists()) {
            shapesDir.mkdirs();
        }
        return shapesDir;
    }

    /**
     * Creates the user shapes directory of every extension that has a 'shapes' directory
     * (&lt;SYSTEMPATH&gt;/ext/&lt;extension&gt;/shapes becomes shape_creator/shapes_&lt;extension&gt;) with a copy of
     * its shapes and settings. Existing user directories are left as they are.
     */
    public static void checkShapesDirectories() {
        try {
            File scd = ShapeParameters.getShapeCreatorDirectory();
            Message.print("ShapeParameters", "Check the shapes directories on location : " + scd.getAbsolutePath());
            // listFiles gives null when the ext directory is missing, which ends the check without
            // copying anything.
            File[] extensionDirectories = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/ext")).listFiles();
            if (extensionDirectories == null) {
                return;
            }
            for (File extensionDirectory : extensionDirectories) {
                File shapesSourceDir = new File(extensionDirectory, "shapes");
                // Entries without a 'shapes' sub directory, plain files included, are skipped.
                if (!shapesSourceDir.isDirectory()) {
                    continue;
                }
                File shapesDir = new File(scd, "shapes_" + extensionDirectory.getName());
                // A user directory that already exists is never refreshed, so user edits survive,
                // but shapes added to the extension later are not merged in.
                if (!shapesDir.exists()) {
                    Message.print("ShapeParameters", "Create target-shapes-directory '" + shapesDir.getAbsolutePath()
                        + "' from '" + shapesSourceDir.getAbsolutePath() + "'");
                    Files.copyDirectory(shapesSourceDir, shapesDir, true, null, false);
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole loop, so extensions after the failing one are not
            // checked on this run.
            Message.printError("ShapeParameters", e, "Error while check shapes directories in USERDATA-directory.");
        }
    }

    /**
     * Returns the shapes directory of a feature type, or null when there is none.
     */
    public static String getShapesDirectory(String featureType) {
        if (featureType == null) {
            return null;
        }
        // The directory name is built from PropertiesUtils.getName of the feature type, not from
        // the type itself.
        File shapesDir = new File(ShapeParameters.getShapeCreatorDirectory(), "shapes_" + PropertiesUtils.getName(featureType));
        // A missing directory, or a plain file with that name, gives null.
        if (!shapesDir.isDirectory()) {
            return null;
        }
        return shapesDir.getAbsolutePath();
    }

    /**
     * Returns the shape files of a feature type, an empty list when there are none.
     */
    public static ArrayList<File> getShapesFiles(String featureType) {
        ArrayList<File> shapes = new ArrayList<File>();
        String directory = ShapeParameters.getShapesDirectory(featureType);
        if (directory == null) {
            return shapes;
        }
        File[] files = new File(directory).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only plain .ovf files count; the direction and anchorpoint sub directories and other
            // files are left out.
            if (files[i].isFile() && ShapeParameters.getShortName(files[i]) != null) {
                shapes.add(files[i]);
            }
        }
        return shapes;
    }

    /**
     * Returns the short name of a shape file ("sign.ovf" gives "sign"), or null when it is no .ovf
     * file.
     */
    public static String getShortName(File shapeFile) {
        String name = shapeFile.getName();
        // The suffix test is case-sensitive, so "sign.OVF" gives null and is not listed as a
        // shape.
        if (!name.endsWith(".ovf")) {
            return null;
        }
        // Drops the four characters of ".ovf".
        return name.substring(0, name.length() - 4);
    }

    public static File getDirectionFile(File shapeFile) {
        // The companion file keeps the shape's full name inside the sub directory:
        // shapes_x/sign.ovf maps to shapes_x/direction/sign.ovf.
        return new File(new File(shapeFile.getParentFile(), DIRECTION_DIR), shapeFile.getName());
    }

    public static File getAnchorpointFile(File shapeFile) {
        return new File(new File(shapeFile.getParentFile(), ANCHORPOINT_DIR), shapeFile.getName());
    }

    public static File getExistingDirectionFile(File shapeFile) {
        File file = ShapeParameters.getDirectionFile(shapeFile);
        // Null marks an absent companion, for callers that need the file only when it exists.
        return file.exists() ? file : null;
    }

    public static File getExistingAnchorpointFile(File shapeFile) {
        File file = ShapeParameters.getAnchorpointFile(shapeFile);
        return file.exists() ? file : null;
    }

    public static File getExistingDirectionFile(File shapesDirectory, String shortName) {
        // Rebuilds the shape path from the short name so the same lookup as for a shape file
        // applies.
        return ShapeParameters.getExistingDirectionFile(new File(shapesDirectory, shortName + ".ovf"));
    }

    public static File getExistingAnchorpointFile(File shapesDirectory, String shortName) {
        return ShapeParameters.getExistingAnchorpointFile(new File(shapesDirectory, shortName + ".ovf"));
    }

    /**
     * Deletes the settings (.ini) file of a shape.
     */
    public static void deleteShapeIniFile(File shapeFile) {
        // The settings file is the shape path with its extension replaced by "ini", so sign.ovf
        // goes with sign.ini.
        File iniFile = new File(Files.replaceExtension(shapeFile.getAbsolutePath(), "ini"));
        if (iniFile.exists()) {
            Files.deleteFile(iniFile, false);
        }
    }

    /**
     * Saves the settings of a shapes directory: its display name and whether its shapes have a
     * direction and anchor points.
     */
    public static void saveSettings(File shapesDirectory, String displayName, boolean direction, boolean anchorpoint) throws Exception {
        File settingsFile = new File(shapesDirectory, "settings.ini");
        // Existing settings are loaded first so that keys not written below are kept.
        Properties properties = settingsFile.exists() ? Resources.getProperties(settingsFile.getAbsolutePath()) : null;
        if (properties == null) {
            properties = new Properties();
        }
        // A blank name leaves the stored name as it is
        if (displayName != null && displayName.trim().length() != 0) {
            properties.put("DisplayName", displayName);
        }
        // Flags are stored as the text "true" or "false".
        properties.put("Direction", "" + direction);
        properties.put("Anchorpoint", "" + anchorpoint);
        Resources.setProperties(settingsFile.getAbsolutePath(), properties, "Shape Creator");
    }

    /**
     * Returns null when the shape passes all checks (a model 1 with a 2D area), otherwise a short
     * reason text. Exceptions give "Error".
     */
    public static String correctShape(File shapeFile) {
        try {
            if (shapeFile == null || !shapeFile.exists()) {
                return "Shape not exists";
            }
            // Each check opens its own client and closes it again before returning.
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String error = null;
            I_DataSet dataset = orbitClient.openDataSet(shapeFile.getPath());
            if (dataset != null) {
                Model model = dataset.getModel(1L);
                // The checks run in order and the first failing one sets the reason: no objects in
                // model 1, then an object type other than SpatialArea, then a coordinate model
                // other than 2D.
                if (model == null || model.getObjectCount() == 0) {
                    error = "No area objects found";
                } else if (model.getDefinition().getSpatialObjectType() != SpatialArea.TYPE) {
                    error = "No spatial area found";
                } else if (!model.getDefinition().getCoordinateModel().same(CoordinateModel.CM_2D)) {
                    error = "No 2D structure found";
                }
                // The data set is closed before the client, for passing and failing shapes alike.
                orbitClient.closeDataSet(shapeFile.getPath());
            }
            orbitClient.close();
            return error;
        } catch (Exception e) {
            Message.printError("ShapeParameters", e, "Error while check correct shape.");
            return "Error";
        }
    }

    /**
     * Returns the path of the area of a shape file. A shape is drawn around its path (the origin);
     * a shape that does not enclose the origin horizontally is reported.
     *
     * @param shapeFile Shape file.
     * @return Path of the shape, or null when the file holds no area.
     */
    public static SPath getShapePathAndCheckPosition(File shapeFile) throws Exception {
        I_OrbitClient orbitClient = OrbitClientFactory.create();
        orbitClient.open();
        SPath path = null;
        I_DataSet dataset = orbitClient.openDataSet(shapeFile.getPath());
        if (dataset != null) {
            Model model = dataset.getModel(1L);
            if (model != null && model.getObjectCount() > 0) {
                // Only the first object of model 1 is used; any further areas in the file are
                // ignored.
                path = model.getObject(0).getSpatialObject().getPath().copy(true);
            }
            orbitClient.closeDataSet(shapeFile.getPath());
        }
        orbitClient.close();
        // The data set and the client are already closed here, so a file without a shape returns
        // null with only a warning.
        if (path == null) {
            Message.printWarning("ShapeParameters", "No shape in '" + shapeFile.getPath() + "'");
            return null;
        }
        SpatialBounds bounds = path.addBounds(new SpatialBounds());
        // The shape must span x = 0: x from 0.5 to 2, or from -3 to -1, gives the warning, while x
        // from -1 to 1 does not. The path is returned either way.
        if (bounds.getMinX() > 0.0 || bounds.getMaxX() < 0.0) {
            Message.printWarning("ShapeParameters", "The shape '" + shapeFile.getName() + "' is not positioned on the path (x from "
                + bounds.getMinX() + " to " + bounds.getMaxX() + ")");
        }
        return path;
    }

    /**
     * Returns a value of a detected object: its detector value, else its attribute of that name.
     */
    private static String getObjectValue(ModelDefinition md, SpatialInformationObject sio, String name) {
        // A detector value takes priority over an attribute of the same name.
        String value = DetectionAttributes.getDetectorValue(md, sio, name);
        if (value != null) {
            return value;
        }
        // The fallback reads only the attribute set named "Attributes", and only when that set
        // declares the name, so other sets are never searched.
        AttributeSetDefinition asd = md.findAttributeSet("Attributes");
        if (asd == null || asd.indexOf(name) < 0) {
            return null;
        }
        Object object = sio.getAttribute(md, asd.getName(), name);
        return (object == null) ? null : object.toString();
    }

    /**
     * Returns the path of the shape of a detected object (named by its shape or template id), or
     * null when the feature type has no such shape.
     */
    private static SPath getObjectShapePath(String featureType, ModelDefinition md, SpatialInformationObject sio) throws Exception {
        String shapeName = ShapeParameters.getObjectValue(md, sio, FeatureAttributes.SHAPE);
        if (shapeName == null) {
            // Falls back to the template id when the object has no shape value.
            shapeName = ShapeParameters.getObjectValue(md, sio, FeatureAttributes.TEMPLATE_ID);
        }
        String directory = ShapeParameters.getShapesDirectory(featureType);
        if (shapeName == null || directory == null) {
            return null;
        }
        // The shape is the file <shape name>.ovf in the feature type's shapes directory; a missing
        // file gives null instead of an error.
        File shapeFile = new File(directory, shapeName + ".ovf");
        if (!shapeFile.exists()) {
            return null;
        }
        return ShapeParameters.getShapePathAndCheckPosition(shapeFile);
    }

    /**
     * Places a 2D shape at a position: local x along the axis (ax, ay), local y along (bx, by, bz).
     */
    private static SPath placeShape(SPath shape, Coordinate position, double ax, double ay, double bx, double by, double bz) {
        SPath path = new SPath(CoordinateModel.CM_3D);
        // Works on the line-path form of the shape so each part is a plain list of coordinates.
        // Every coordinate (x, y) becomes position plus x times (ax, ay, 0) plus y times (bx, by,
        // bz).
        SPart[] parts = shape.toLinePath(0.01).listParts();
        for (SPart part : parts) {
            Coord3dDouble[] coordinates = new Coord3dDouble[part.getCoordinateCount()];
            for (int i = 0; i < coordinates.length; i++) {
                Coordinate c = part.getCoordinate(i);
                coordinates[i] = new Coord3dDouble(position.getX() + c.getX() * ax + c.getY() * bx,
                    position.getY() + c.getX() * ay + c.getY() * by, position.getZ() + c.getY() * bz);
            }
            // Empty parts are dropped instead of being added to the result.
            if (coordinates.length > 0) {
                path.addPart(SPart.fromCoordinates(coordinates, true));
            }
        }
        return path;
    }

    /**
     * Returns the shape of a detected point object laid horizontally at its position, turned by
     * its absolute orientation (degrees), or null when there is no shape.
     */
    public static SPath getHorizontalShapePath(String featureType, ModelDefinition md, SpatialInformationObject sio) {
        try {
            SPath shape = ShapeParameters.getObjectShapePath(featureType, md, sio);
            if (shape == null) {
                return null;
            }
            // A missing orientation reads as 0 degrees.
            double angle = Numbers.getDouble(ShapeParameters.getObjectValue(md, sio, FeatureAttributes.ORIENTATION_ABSOLUTE), 0.0);
            // The marker value FeatureAttributes.MISSING_VALUE also counts as no turn.
            if (angle == FeatureAttributes.MISSING_VALUE) {
                angle = 0.0;
            }
            double cos = Math.cos(Math.toRadians(angle));
            double sin = Math.sin(Math.toRadians(angle));
            // The shape is anchored at the first coordinate of the object.
            Coordinate position = sio.getSpatialObject().getCoordinateIterator().next();
            // The axes (cos, sin) and (-sin, cos) turn the shape counterclockwise in the
            // horizontal plane and leave z unchanged. At 90 degrees the local point (1, 0) lands
            // one unit along +y from the position, and (0, 1) lands one unit along -x.
            return ShapeParameters.placeShape(shape, position, cos, sin, -sin, cos, 0.0);
        } catch (Exception e) {
            // Any failure, including a shape file that cannot be read, is logged and gives null,
            // so callers treat it like an object without a shape.
            Message.printError("ShapeParameters", e, "Error while get horizontal shape path");
            return null;
        }
    }

    /**
     * Returns the shape of a detected point object standing vertically at its position, facing its
     * normal, or null when there is no shape.
     */
    public static SPath getVerticalShapePath(String featureType, ModelDefinition md, SpatialInformationObject sio) {
        try {
            SPath shape = ShapeParameters.getObjectShapePath(featureType, md, sio);
            if (shape == null) {
                return null;
            }
            double nx = Numbers.getDouble(ShapeParameters.getObjectValue(md, sio, FeatureAttributes.NORMAL_X), 0.0);
            // Without stored values the normal defaults to (0, 1).
            double ny = Numbers.getDouble(ShapeParameters.getObjectValue(md, sio, FeatureAttributes.NORMAL_Y), 1.0);
            double length = Math.sqrt(nx * nx + ny * ny);
            // A zero-length normal, or either component equal to MISSING_VALUE, falls back to the
            // normal (0, 1) with length 1. This also keeps the divisions below from dividing by
            // zero.
            if (length == 0.0 || nx == FeatureAttributes.MISSING_VALUE || ny == FeatureAttributes.MISSING_VALUE) {
                nx = 0.0;
                ny = 1.0;
                length = 1.0;
            }
            // The horizontal axis of the shape is perpendicular to the normal
            Coordinate position = sio.getSpatialObject().getCoordinateIterator().next();
            // For the normal (3, 4), with length 5, the shape's x runs along (0.8, -0.6) and its y
            // along +z. The default normal (0, 1) makes the shape's x run along world +x.
            return ShapeParameters.placeShape(shape, position, ny / length, -nx / length, 0.0, 0.0, 1.0);
        } catch (Exception e) {
            Message.printError("ShapeParameters", e, "Error while get vertical shape path");
            return null;
        }
    }

    /**
     * Private constructor: all members are static.
     */
    private ShapeParameters() {
    }
}
