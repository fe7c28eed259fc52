/*
 * Keeps the path dataset of a path component in step with an in-memory list of path lines. Each
 * setter builds a list of DataSetPathLine from a drawn line, from picked trajectory parts, from
 * area center lines or from a selected object. setPath stores that list as the saved path, and
 * writePathDataSet rewrites path.ovf and its descriptor, then reopens the file as pathDataSet.
 * setDataSet has to be called whenever the path directory changes, because it closes the old
 * dataset and rebuilds the saved lines from the file. The showsTrajectory flag stops the whole
 * trajectory from being written again until another write clears it. The static helpers join a
 * dataset back into one path and log missing trajectory inputs.
 */
package com.torvibex.orbitx.interactive.path3D.path;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.DefaultLegends;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.PathComponent;
import com.torvibex.orbitx.interactive.path3D.model.AreaTrajectoryObject;
import com.torvibex.orbitx.interactive.path3D.model.DataSetPathLine;
import com.torvibex.orbitx.interactive.path3D.model.PathPart;
import com.torvibex.orbitx.interactive.path3D.publics.ITrajectoryListener;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * The PathController keeps the path dataset of a {@link PathComponent}: a line dataset in the
 * path directory with one object per path line, each with the GPS times of its ends. The path
 * last set is saved, so that an abandoned selection can show it again.
 */
public class PathController {
    /**
     * These names are used both for writing the attribute set and for reading times back in
     * toPathLine and checkTimestamp. Renaming them means the times in existing path files are no
     * longer found.
     */
    private static final String ATTRIBUTES = "Attributes";
    private static final String GPS_TIME_1 = "GPS_TIME_1";
    private static final String GPS_TIME_2 = "GPS_TIME_2";

    /**
     * Provides the path component, the path directory and the orbit client that opens and closes
     * datasets.
     */
    private ControlManager controlManager;
    /**
     * This stays null without a path file or after a failed open, and it is replaced after every
     * successful write.
     */
    private I_DataSet pathDataSet;
    /** The lines of the path last set. */
    private ArrayList<DataSetPathLine> savedPathLines = new ArrayList<DataSetPathLine>();
    /** True while the path dataset shows the whole trajectory instead of the path. */
    private boolean showsTrajectory;

    public PathController(ControlManager controlManager) {
        this.controlManager = controlManager;
    }

    //------------------------------------------------------------------ files

    /**
     * The trajectory directory of a resource directory; it is neither created nor checked.
     */
    public static File getTrajectDirectory(File resourceDirectory) {
        return new File(resourceDirectory, "trajectory");
    }

    /**
     * The path file in a directory.
     */
    public static File getPathFile(File directory) {
        return new File(directory, "path.ovf");
    }

    /**
     * These checks all log an error and return false on missing input, so callers can chain them
     * and simply stop on the first false.
     */
    public static boolean hasTrajectDirectory(File trajectDirectory) {
        if (trajectDirectory == null || !trajectDirectory.exists()) {
            Message.printError("PathController", "Can't find the 'trajectory' directory.");
            return false;
        }
        return true;
    }

    public static boolean hasTrajectFile(File trajectFile) {
        if (trajectFile == null || !trajectFile.exists()) {
            Message.printError("PathController", "Can't find the 'trajectory' file.");
            return false;
        }
        return true;
    }

    public static boolean canOpenTrajectDataSet(I_DataSet trajectDataSet) {
        if (trajectDataSet == null) {
            Message.printError("PathController", "Can't open the 'trajectory' dataset.");
            return false;
        }
        return true;
    }

    public static boolean hasTraject(SPath traject) {
        if (traject == null) {
            Message.printError("PathController", "Can't get the 'trajectory'.");
            return false;
        }
        return true;
    }

    /**
     * Joins the lines of model 1 of the dataset, in their order, into one path; a coordinate equal
     * to the one before is skipped. Returns null without lines or on error.
     */
    public static SPath getPath(I_DataSet dataSet) {
        // A null dataset, a missing model or a model without line coordinates all give null, never
        // an empty path.
        if (dataSet == null) {
            return null;
        }
        try {
            // Model 1 is the only model that writePathDataSet creates.
            Model model = dataSet.getModel(1L);
            if (model == null) {
                return null;
            }
            SPath path = new SPath(CoordinateModel.CM_3D);
            Coordinate last = null;
            for (int i = 0; i < model.getObjectCount(); i++) {
                SpatialObject object = model.getObject(i).getSpatialObject();
                // Non-line objects are skipped, so only lines add to the path.
                if (!(object instanceof SpatialLine)) {
                    continue;
                }
                for (Coordinate c : object.getPath().listCoordinates()) {
                    // The first coordinate of all starts the path, and every later one extends it.
                    // Lines A→B and B→C therefore become A, B, C, because the repeated B fails the
                    // exact X/Y/Z comparison and is skipped.
                    if (last == null) {
                        path.moveTo(c);
                    } else if (last.getX() != c.getX() || last.getY() != c.getY() || last.getZ() != c.getZ()) {
                        path.lineTo(c);
                    } else {
                        continue;
                    }
                    last = c;
                }
            }
            // When last is still null, no coordinate was ever added, so the result is null rather
            // than an empty path.
            return last == null ? null : path;
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while get the path");
            return null;
        }
    }

    /**
     * Shows the path of the dataset in the measure manager of the 3D viewer.
     */
    public static void showMeasurementsInViewer(MeasureManager measurementTool, I_DataSet dataSet) {
        try {
            SPath path = getPath(dataSet);
            String crs = dataSet == null ? null : dataSet.getDataSetDescription().getCRS();
            // Without a path or a CRS, nothing is shown and nothing is logged.
            if (path == null || crs == null) {
                return;
            }
            Message.print("PathController", "Show measurements in the 3D-viewer.");
            // The joined path replaces the spatial object of the measure manager in the dataset's
            // CRS.
            measurementTool.setNewSpatialObject(crs, new SpatialLine(path));
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while show measurements in the viewer");
        }
    }

    //------------------------------------------------------------------ path dataset

    public I_DataSet getPathDataSet() {
        return pathDataSet;
    }

    private PathComponent getPathComponent() {
        return controlManager.getPathComponent();
    }

    private File getPathFile() {
        File directory = getPathComponent().getPathDirectory();
        // Null when there is no path directory or it does not exist. Readers and writers then do
        // nothing.
        return directory == null || !directory.exists() ? null : getPathFile(directory);
    }

    /**
     * Opens the path dataset of the path directory; without a path file there is none. Its lines
     * become the saved path.
     */
    public void setDataSet() {
        // The old dataset is closed before the field is reset, otherwise the client would keep it
        // open with no reference to it. All state is reset first, so a missing file leaves an
        // empty saved path.
        closePathDataSet();
        pathDataSet = null;
        savedPathLines = new ArrayList<DataSetPathLine>();
        showsTrajectory = false;
        File file = getPathFile();
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // If reading fails after the open, pathDataSet stays set and the saved lines hold only
            // what was read before the error.
            pathDataSet = controlManager.getOrbitClient().openDataSet(file.getPath());
            String crs = pathDataSet.getDataSetDescription().getCRS();
            Model model = pathDataSet.getModel(1L);
            for (int i = 0; model != null && i < model.getObjectCount(); i++) {
                // Objects with fewer than two coordinates give null and are left out.
                DataSetPathLine line = toPathLine(model.getDefinition(), model.getObject(i), crs);
                if (line != null) {
                    savedPathLines.add(line);
                }
            }
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while set path dataset");
        }
    }

    /**
     * Errors are only logged. The field is not nulled here; callers overwrite it.
     */
    private void closePathDataSet() {
        try {
            if (pathDataSet != null) {
                controlManager.getOrbitClient().closeDataSet(pathDataSet.getDataSetName());
            }
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while close path dataset");
        }
    }

    /**
     * The first line of an object, with the GPS times of the path model when it has them.
     */
    private static DataSetPathLine toPathLine(ModelDefinition definition, SpatialInformationObject object, String crs) {
        SpatialObject spatialObject = object.getSpatialObject();
        // With fewer than two coordinates there is no line to keep.
        if (spatialObject == null || spatialObject.getPath() == null || spatialObject.getPath().getCoordinateCount() < 2) {
            return null;
        }
        SPath path = spatialObject.getPath();
        // Without a model definition the times cannot be looked up and stay null.
        Object time1 = definition == null ? null : object.getAttribute(definition, ATTRIBUTES, GPS_TIME_1);
        Object time2 = definition == null ? null : object.getAttribute(definition, ATTRIBUTES, GPS_TIME_2);
        // Only the first and last coordinates are kept, so vertices in between are dropped. The
        // times are stored as their toString text.
        return new DataSetPathLine(new OLine3D(OPoint3D.fromCoordinate(path.getCoordinate(0), true),
                OPoint3D.fromCoordinate(path.getCoordinate(path.getCoordinateCount() - 1), true), false), crs,
                time1 == null ? null : time1.toString(), time2 == null ? null : time2.toString());
    }

    /**
     * Rewrites the path file with one line object per path line, in the CRS of the first line
     * (else the reference CRS), then reopens it. Errors are logged.
     */
    private void writePathDataSet(ArrayList<DataSetPathLine> lines) {
        File file = getPathFile();
        // With no path directory nothing is written. When called from setPath, the saved lines are
        // already replaced, so the memory and the file can then differ.
        if (file == null) {
            return;
        }
        try {
            // An empty list takes the reference CRS, so even an empty file gets a CRS when one
            // exists. Otherwise all lines are written in the CRS of the first line.
            String crs = lines.isEmpty() ? getPathComponent().getReferenceCRS() : lines.get(0).getCRS();
            DefaultLegends.setLegend(file, DefaultLegends.getPathLegend(), false);
            // The current dataset is closed before the file is opened and rewritten.
            closePathDataSet();
            I_DataSet dataSet = controlManager.getOrbitClient().openDataSet(file.getPath());
            // The schema has one attribute set holding both GPS time attributes, in model 1. This
            // is the layout that getPath, setDataSet and checkTimestamp read back.
            AttributeSetDefinition attributeDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, ATTRIBUTES);
            attributeDef.add(new AttributeDefinition(GPS_TIME_1, null, 8, null));
            attributeDef.add(new AttributeDefinition(GPS_TIME_2, null, 8, null));
            ModelDefinition modelDef = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 5, 1);
            modelDef.addAttributeSet(attributeDef);
            Model model = Model.create(modelDef);
            // The dataset gets only this new, empty model, so the file holds only the lines added
            // below.
            dataSet.setModels(new Model[] { model });
            for (int i = 0; i < lines.size(); i++) {
                DataSetPathLine line = lines.get(i);
                SPath path = new SPath(CoordinateModel.CM_3D);
                // Each line is moved from its own CRS into the common one. Lines given in mixed
                // CRSs therefore end up in one dataset CRS.
                path.moveTo(ControlManager.transformCoordinateTo(line.getLine().getPoint0(), line.getCRS(), crs));
                path.lineTo(ControlManager.transformCoordinateTo(line.getLine().getPoint1(), line.getCRS(), crs));
                // Object ids follow list order and start at 1.
                SpatialInformationObject object = new SpatialInformationObject(i + 1, new SpatialLine(path), null);
                AttributeSet attributes = new AttributeSet(attributeDef.getId(), AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, new Object[attributeDef.size()]);
                attributes.setObject(attributeDef, attributeDef.indexOf(GPS_TIME_1), line.getGPSTime1());
                attributes.setObject(attributeDef, attributeDef.indexOf(GPS_TIME_2), line.getGPSTime2());
                object.addAttributeSet(attributes);
                model.addObject(object, true);
            }
            // The order matters. The data is saved first, then the .ord descriptor with the CRS is
            // written beside it. The file is then closed and reopened, so pathDataSet reflects the
            // saved content, and a change event is fired so that views refresh.
            dataSet.save();
            DataSetDescription description = new DataSetDescription(file.getPath());
            description.setUserName("Path");
            if (crs != null) {
                description.setCRS(crs);
            }
            ResourceDescriptor.writeFile(Files.replaceExtension(file.getPath(), "ord"), description, new ModelDefinition[] { modelDef });
            controlManager.getOrbitClient().closeDataSet(file.getPath());
            pathDataSet = controlManager.getOrbitClient().openDataSet(file.getPath());
            pathDataSet.fireChangeEvent();
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while write path dataset");
        }
    }

    /**
     * Writes the lines as the path and saves them.
     */
    private void setPath(ArrayList<DataSetPathLine> lines) {
        // The list is taken as it is, so the caller must not change it afterwards.
        savedPathLines = lines;
        showsTrajectory = false;
        writePathDataSet(lines);
    }

    /**
     * Sets the path from a line in the CRS crs. With onlyLines the path is the straight line from
     * its first to its last coordinate, otherwise every segment is kept.
     */
    public void setPathWithSpatialObject(boolean onlyLines, SpatialObject spatialObject, String crs) {
        SPath path = spatialObject.getPath();
        ArrayList<DataSetPathLine> lines = new ArrayList<DataSetPathLine>();
        // A path with fewer than two coordinates changes nothing, and the saved path and the file
        // stay as they were.
        if (path == null || path.getCoordinateCount() < 2) {
            return;
        }
        if (onlyLines) {
            // With coordinates A, B, C this gives the single line A→C.
            lines.add(new DataSetPathLine(new OLine3D(OPoint3D.fromCoordinate(path.getCoordinate(0), true),
                    OPoint3D.fromCoordinate(path.getCoordinate(path.getCoordinateCount() - 1), true), false), crs));
        } else {
            // With coordinates A, B, C this gives the lines A→B and B→C.
            for (LineSegment segment : LineSegmentIterator.getPathSegments(path)) {
                lines.add(new DataSetPathLine(new OLine3D(OPoint3D.fromCoordinate(segment.getPoint0(), true),
                        OPoint3D.fromCoordinate(segment.getPoint1(), true), false), crs));
            }
        }
        setPath(lines);
    }

    /**
     * Sets the path from trajectory parts picked on the path dataset, with their GPS times.
     */
    public void setPathWithTrajectoryParts(ArrayList<PathPart> parts) {
        ArrayList<DataSetPathLine> lines = new ArrayList<DataSetPathLine>();
        try {
            // Times are read with the model definition of the current path dataset, which normally
            // shows the trajectory the parts were picked from. Without a dataset the lines have no
            // times.
            ModelDefinition definition = pathDataSet == null ? null : pathDataSet.getModelDefinition(1L);
            for (PathPart part : parts) {
                DataSetPathLine line = toPathLine(definition, part.getSpatialInformationObject(), part.getCRS());
                if (line != null) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while set path with trajectory parts");
            return;
        }
        setPath(lines);
    }

    /**
     * Sets the path from the center lines of trajectory areas.
     */
    public void setPathWithTrajectoryAreas(ArrayList<AreaTrajectoryObject> areas) {
        setPath(getAreaLines(areas));
    }

    private static ArrayList<DataSetPathLine> getAreaLines(ArrayList<AreaTrajectoryObject> areas) {
        ArrayList<DataSetPathLine> lines = new ArrayList<DataSetPathLine>();
        // A null list gives no lines, and setPath then writes an empty path file.
        for (int i = 0; areas != null && i < areas.size(); i++) {
            String crs = areas.get(i).getCRS();
            // Each area's line is fetched in that area's own CRS. Only its first two coordinates
            // are used.
            SPath path = areas.get(i).getLine(crs).getPath();
            lines.add(new DataSetPathLine(new OLine3D(OPoint3D.fromCoordinate(path.getCoordinate(0), true),
                    OPoint3D.fromCoordinate(path.getCoordinate(1), true), false), crs));
        }
        return lines;
    }

    /**
     * Shows the saved path again.
     */
    public void createPathDataSetWithSavedDataSetPathLines() {
        // Rewrites the file from savedPathLines, for example to replace the trajectory view; the
        // saved lines themselves do not change.
        showsTrajectory = false;
        writePathDataSet(savedPathLines);
    }

    /**
     * Shows the center lines of all trajectory areas in the path dataset.
     */
    public void createPathDataSetWithTrajectoryAreas() {
        // The saved path is left untouched, so createPathDataSetWithSavedDataSetPathLines can
        // bring it back afterwards.
        showsTrajectory = false;
        writePathDataSet(getAreaLines(getListAreaTrajectoryObjects()));
    }

    /**
     * Shows the whole trajectory in the path dataset, to pick parts from; nothing is written when
     * it is shown already or there is no trajectory.
     */
    public void createPathDataSetWithTrajectory() {
        ITrajectoryListener listener = getPathComponent().getTrajectoryListener();
        if (showsTrajectory || listener == null || !listener.hasTrajectories()) {
            return;
        }
        // The flag is set after the write even when the write failed, because write errors are
        // only logged.
        writePathDataSet(listener.getDataSetPathLines(true));
        showsTrajectory = true;
    }

    /**
     * The trajectory areas of the trajectory source, or null without any.
     */
    public ArrayList<AreaTrajectoryObject> getListAreaTrajectoryObjects() {
        ITrajectoryListener listener = getPathComponent().getTrajectoryListener();
        if (listener == null || !listener.hasAreaTrajectoryObjects()) {
            // Returns null, not an empty list, so callers must check for null.
            return null;
        }
        return listener.getAreaTrajectoryObjects();
    }

    /**
     * The bounds of all trajectory areas, in the CRS of the first one; null without areas.
     */
    public CRSSpatialBounds getBoundsTrajectoryAreas() {
        ArrayList<AreaTrajectoryObject> areas = getListAreaTrajectoryObjects();
        if (areas == null || areas.isEmpty()) {
            return null;
        }
        String crs = areas.get(0).getCRS();
        // The bounds are copied so that add works on its own object, not on the one getBounds
        // returned. The loop adds the first area again, which does not change the result.
        SpatialBounds bounds = areas.get(0).getArea(crs).getBounds().copy();
        for (AreaTrajectoryObject area : areas) {
            bounds.add(area.getArea(crs).getBounds());
        }
        return new CRSSpatialBounds(crs, bounds);
    }

    /**
     * True if the GPS time span of the object overlaps a path that exists already, as the path
     * listener decides. An object without both times never overlaps.
     */
    public boolean checkTimestamp(ModelDefinition definition, SpatialInformationObject object) {
        try {
            // Times that do not parse as numbers give false. Exceptions thrown by getAttribute
            // itself are not caught here.
            Object time1 = object.getAttribute(definition, ATTRIBUTES, GPS_TIME_1);
            Object time2 = object.getAttribute(definition, ATTRIBUTES, GPS_TIME_2);
            if (time1 == null || time2 == null) {
                return false;
            }
            double t1 = Double.parseDouble(time1.toString());
            double t2 = Double.parseDouble(time2.toString());
            // The two times are ordered before the check, so attributes 200 and 100 test the span
            // 100 to 200.
            return getPathComponent().checkTimestamp(Math.min(t1, t2), Math.max(t1, t2));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets the path from the one selected line object. Returns null on success, otherwise a
     * message.
     */
    public String addObjectFromObjectList(ObjectList objectList) {
        try {
            // The checks run in order, and the first one that fails returns its message without
            // changing the path.
            if (objectList == null || objectList.size() != 1) {
                return "Select one object";
            }
            ObjectWrapper wrapped = objectList.get(0);
            I_DataSet dataSet = wrapped.getDataSet();
            if (!ResourceUtils.isVectorDataSet(dataSet)) {
                return "Select a vector dataset in Dataset List!";
            }
            String lineCRS = dataSet.getDataSetDescription().getCRS();
            if (lineCRS == null) {
                return "No dataset CRS available";
            }
            SpatialObject spatialObject = wrapped.getObject().getSpatialObject();
            if (!(spatialObject instanceof SpatialLine)) {
                return "No spatial line selected";
            }
            // The path is kept in the reference CRS when there is one, else in that of the line.
            String crs = getPathComponent().getReferenceCRS();
            if (crs == null) {
                crs = lineCRS;
            }
            // The selected line is converted from its dataset CRS into the path CRS, and every
            // segment is kept as its own path line.
            setPathWithSpatialObject(false, new SpatialLine(ControlManager.contourTo(spatialObject.getPath(), lineCRS, crs)), crs);
            // The listener is informed only after the path is written, so it sees the new file.
            getPathComponent().informPathListener(true);
            getPathComponent().clearPanel();
            return null;
        } catch (Exception e) {
            Message.printError("PathController", e, "Error while add object from objectlist");
        }
        // Reached only when an exception was logged above.
        return "Error";
    }
}
