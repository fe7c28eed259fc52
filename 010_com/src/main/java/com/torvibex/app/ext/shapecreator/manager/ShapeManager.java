/*
 * Finds the shape locations of the shape creator and reads and writes the files that belong to a
 * shape. refreshShapeLocations scans the shape_creator folder of the user data at construction and
 * again on demand. It refills the one list that getList hands out. The static helpers work on
 * files alone: readObjects and writeObjects carry the direction line and anchor points as model 1
 * of a dataset, deleteOptionFile clears the .ovf, .ord and .olg of one base name, and
 * setBackgroundColor swaps the 2D map background and hands back the old color.
 */
package com.torvibex.app.ext.shapecreator.manager;

import com.torvibex.app.ext.shapecreator.ShapeCreatorExtension;
import com.torvibex.app.ext.shapecreator.control.ControlPanel;
import com.torvibex.app.ext.shapecreator.model.ShapeLocation;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * The shape locations of the shape creator (the shapes_&lt;type&gt; directories of the user data,
 * each with its settings.ini), and the files of a shape: the shape itself (one 2D area in model 1
 * of an .ovf), its legend and its optional direction line and anchor points.
 */
public final class ShapeManager {

    private final ShapeCreatorExtension extension;
    /**
     * The same list instance is cleared and refilled by refreshShapeLocations, so a caller holding
     * it from getList sees the new locations.
     */
    private final ArrayList<ShapeLocation> list = new ArrayList<ShapeLocation>();

    public ShapeManager(ShapeCreatorExtension extension) {
        this.extension = extension;
        refreshShapeLocations();
    }

    public ArrayList<ShapeLocation> getList() {
        return list;
    }

    /**
     * Reads the shape locations again from the shape creator directory of the user data.
     */
    public void refreshShapeLocations() {
        // Cleared first, so a missing shape_creator folder leaves the list empty rather than
        // stale.
        list.clear();
        File[] directories = new File(Settings.replaceMetaMappings("<USERDATAPATH>"), "shape_creator").listFiles();
        // File.listFiles returns null when the folder does not exist or cannot be listed.
        if (directories == null) {
            return;
        }
        // Sorting the File objects orders the locations by path, so the list order does not depend
        // on the order the file system returns.
        Arrays.sort(directories);
        for (File directory : directories) {
            if (!directory.isDirectory() || !directory.getName().startsWith("shapes_")) {
                continue;
            }
            File settingsFile = new File(directory, "settings.ini");
            // A missing settings.ini, or a null result from Resources.getProperties, becomes empty
            // properties, so every key below falls back to its default.
            Properties settings = settingsFile.exists() ? Resources.getProperties(settingsFile.getPath()) : null;
            if (settings == null) {
                settings = new Properties();
            }
            // Without DisplayName the name is the folder name after the prefix, for example
            // shapes_profiles gives profiles; Direction and Anchorpoint are read with false as
            // fallback.
            String name = settings.getProperty("DisplayName", directory.getName().substring("shapes_".length()));
            list.add(new ShapeLocation(name, directory, Numbers.getBoolean(settings.getProperty("Direction"), false),
                    Numbers.getBoolean(settings.getProperty("Anchorpoint"), false)));
        }
        Message.print("ShapeManager", "Number of shape locations for the extension '" + extension.getExtensionName() + "' : " + list.size());
    }

    //------------------------------------------------------------------ shape files

    /** The legend file of a shape. */
    public static File getOlgFile(File shapeFile) {
        // Only the extension changes, in the same folder, for example gate.ovf gives gate.olg.
        return new File(Files.replaceExtension(shapeFile.getPath(), "olg"));
    }

    /** An empty shape model: model 1 of 2D areas. */
    public static Model createShapeModel() {
        // Model id 1 is the one getShapeObject and readObjects look up.
        return Model.create(new ModelDefinition(1L, "Shape", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
    }

    /** The objects of the shape, to select them for editing. */
    public static ObjectWrapper[] getShapeObject(I_DataSet dataSet) {
        ArrayList<ObjectWrapper> wrappers = new ArrayList<ObjectWrapper>();
        try {
            Model model = dataSet.getModel(1L);
            // A dataset without model 1 yields an empty array.
            for (int i = 0; model != null && i < model.getObjectCount(); i++) {
                wrappers.add(new ObjectWrapper(dataSet, model.getDefinition(), model.getObject(i)));
            }
        } catch (Exception e) {
            // On an error the wrappers gathered so far are still returned.
            Message.printError("ShapeManager", e, "Error while get shape objects");
        }
        return wrappers.toArray(new ObjectWrapper[0]);
    }

    private static SpatialInformationObject[] readObjects(File file) {
        // Null stands for a null or missing file; an empty array means the file has no model 1.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // Each call opens its own client and closes the dataset and the client after copying
            // the objects of model 1 into the array.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(file.getPath());
            Model model = dataSet.getModel(1L);
            SpatialInformationObject[] objects = new SpatialInformationObject[model == null ? 0 : model.getObjectCount()];
            for (int i = 0; i < objects.length; i++) {
                objects[i] = model.getObject(i);
            }
            client.closeDataSet(file.getPath());
            client.close();
            return objects;
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while read '" + file + "'");
            // Read failures are logged and reported as null, the same as a missing file.
            return null;
        }
    }

    /** The direction line of a shape, or null when the file is missing or empty. */
    public static SpatialInformationObject getDirectionLine(File directionFile) {
        SpatialInformationObject[] objects = readObjects(directionFile);
        // Only the first object counts as the direction line; any further objects are ignored.
        return objects == null || objects.length == 0 ? null : objects[0];
    }

    /** The anchor points of a shape, or null when the file is missing. */
    public static SpatialInformationObject[] getAnchorpoints(File anchorpointFile) {
        return readObjects(anchorpointFile);
    }

    private static boolean writeObjects(File file, int spatialType, SpatialInformationObject[] objects) {
        try {
            // The parent folder is created first, then old files of the same base name are removed
            // so the save starts without them.
            file.getAbsoluteFile().getParentFile().mkdirs();
            deleteOptionFile(file);
            // Model id 1 matches what readObjects reads back; the model takes its name from the
            // folder, for example shapes_profiles.
            Model model = Model.create(new ModelDefinition(1L, file.getParentFile().getName(), CoordinateModel.CM_2D, spatialType, 1));
            for (int i = 0; i < objects.length; i++) {
                // Objects are renumbered from 1 in array order and keep only their geometry,
                // without attributes; a null array throws inside the try and makes the method
                // return false.
                model.addObject(new SpatialInformationObject(i + 1, objects[i].getSpatialObject(), null), true);
            }
            DataSetDescription description = new DataSetDescription(file.getPath());
            Model[] models = new Model[] { model };
            new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, models,
                    LegendFactory.createDefaultModelsLegend(description, models)).saveFile(file.getPath(), true, true);
            return true;
        } catch (Exception e) {
            Message.printError("ShapeManager", e, "Error while write '" + file + "'");
            return false;
        }
    }

    /** Writes the direction line of a shape. */
    public static boolean createDirectionFile(File directionFile, SpatialInformationObject directionLine) {
        return writeObjects(directionFile, SpatialLine.TYPE, new SpatialInformationObject[] { directionLine });
    }

    /** Writes the anchor points of a shape. */
    public static boolean createAnchorpointFile(File anchorpointFile, SpatialInformationObject[] anchorpoints) {
        return writeObjects(anchorpointFile, SpatialPoint.TYPE, anchorpoints);
    }

    /** Deletes a direction or anchor point file with its descriptor and legend. */
    public static boolean deleteOptionFile(File optionFile) {
        boolean deleted = true;
        // All three files are tried even if one delete fails, and the non-short-circuit &= keeps
        // any failure in the result, which is true when nothing existed.
        for (String extension : new String[] { "ovf", "ord", "olg" }) {
            File file = new File(Files.replaceExtension(optionFile.getPath(), extension));
            if (file.exists()) {
                deleted &= file.delete();
            }
        }
        return deleted;
    }

    //------------------------------------------------------------------ map

    /**
     * Sets the background of the 2D map, and returns the one it had.
     */
    public static Color setBackgroundColor(ControlPanel controlPanel, Color color) {
        I_ViewportComponent viewport = controlPanel.getViewportComponent2D();
        ViewDefinition view = viewport.getViewport().getViewDefinition();
        Color previous = view.getBackground();
        view.setBackground(color);
        // The changed view definition is handed back through setViewDefinition and rendered, so
        // the map shows the new color at once; the returned previous color lets a caller restore
        // it.
        viewport.getViewport().setViewDefinition(view);
        viewport.render();
        return previous;
    }
}
