/*
 * Builds a line dataset that follows the photo positions of a local project.
 * createFromPhotoPositions picks the "Panorama" photo dataset, or "Planar" when it is absent, and
 * reads only its first model. collectPhotoPositions maps each photo Id to its object's first
 * coordinate in a TreeMap, so the positions come out in ascending string order of Id.
 * buildSimplifiedTrajectory then thins and splits that sequence into lines, tags each with the run
 * name and saves them in the photo dataset's CRS. Any exception is logged by
 * createFromPhotoPositions and nothing is returned to the caller.
 */
package com.torvibex.app.ext.consolidation.process2;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Creates the simplified trajectory dataset from the photo positions
 */
public final class ConsolidateSimplifiedTrajectory {
    // The tag name
    private static final String TAG = "ConsolidateSimplifiedTrajectory";


    /**
     * ConsolidateSimplifiedTrajectory - private constructor
     */
    private ConsolidateSimplifiedTrajectory() {
        // Empty
    }


    /**
     * Read the photo positions
     *
     * @param project  Project
     * @param dataset  Photo DataSet
     * @param modeldef Model definition
     * @param posList  Photo positions (key is photo Id)
     * @throws Exception
     */
    private static void collectPhotoPositions(Project project, I_DataSet dataset, ModelDefinition modeldef, TreeMap<String, Coordinate> posList) throws Exception {
        // Initialisation
        int i;
        Coordinate oneCoordinate;
        Model model;
        String photoId;
        SpatialInformationObject object;
        ObjectWrapper objectWrapper;

        // Read the model
        ModelIterator itModel = dataset.getModel(modeldef.getId(), null, true, true, null);
        // Models arrive block by block, and every object of every block is visited.
        while ((model = itModel.nextBlock()) != null) {
            for (i = 0; i < model.getObjectCount(); i++) {
                object = model.getObject(i);
                // Wrapper object
                objectWrapper = new ObjectWrapper(dataset, modeldef, object);
                // Get photo Id
                photoId = project.getPhotoId(objectWrapper);
                // Objects for which the project yields no photo Id never reach the trajectory.
                if (photoId == null) {
                    continue;
                }
                // Get starting coordinate
                oneCoordinate = object.getSpatialObject().listCoordinates()[0];
                // Only the first coordinate of each object is used, and a photo Id met again
                // replaces the earlier position in the map.
                posList.put(photoId, oneCoordinate.copy());
            }
        }
        itModel.close();
    }

    /**
     * buildSimplifiedTrajectory - builds and saves the simplified trajectory from the photo positions
     *
     * @param currentProject     Current project
     * @param crs                CRS
     * @param positions          List of photo positions
     * @param maxDistance        Maximum distance
     * @throws Exception
     */
    private static void buildSimplifiedTrajectory(Project currentProject, String crs,
            ArrayList<Coordinate> positions, double maxDistance) throws Exception {
        // Initialisation
        Coordinate pos;
        Coordinate previousPos;
        MetricFrame frame;
        Coord3dDouble metricPos;
        Coord3dDouble previousMetricPos;
        Coord3dDouble previousKeptMetricPos;
        double value;
        SPart trajectoryPart;

        // A zero or negative value, including the 0.0 default handed to Numbers.getDouble, falls
        // back to 25 meters.
        double pointSeparation = Numbers.getDouble(currentProject.getProjectProperties().
                getProperty("simplified.trajectory.point.separation"), 0.0);
        //by default, set pointSeparation at 25 meters
        if (pointSeparation <= 0.0) {
            pointSeparation = 25.0;
        }//if
        Message.print(TAG, "Point separation distance is " + pointSeparation + " (meter)");

        Message.print(TAG, "Creating simplified trajectory");

        // The project directory name becomes the "Run" value written on every saved line.
        String runName = currentProject.getProjectDirectory().getName();

        // Create the model definition
        ModelDefinition modeldef = new ModelDefinition(1L, "Model", CoordinateModel.CM_3D,
                5, 1);

        // Create the model
        Model model = Model.create(modeldef);

        trajectoryPart = null;

        previousPos = null;
        frame = null;
        previousMetricPos = null;
        previousKeptMetricPos = null;

        // For each position
        for (int currentLine = 0; currentLine < positions.size(); currentLine++) {
            pos = positions.get(currentLine);

            if (frame == null) {
                // The frame is anchored once, at the first position, so every distance compared
                // against maxDistance and pointSeparation is measured in this one metric frame.
                frame = new MetricFrame(crs, pos);
            }//if
            metricPos = frame.toMetric(pos);

            // The first position skips all tests and opens the first part.
            if (previousPos != null) {
                value = CoordinateUtils.distance3D(metricPos, previousMetricPos);
                // Do we have to create a new line ?
                if ((trajectoryPart.getCoordinateCount() >= 2) && (value > maxDistance)) {
                    // The line is closed on the last position read before the gap, which can be a
                    // position that was skipped for being too close.
                    trajectoryPart.lineTo(previousPos.copy());
                    // Create a new simple line
                    model.addObject(new SpatialInformationObject(1 + model.getObjectCount(),
                            new SpatialLine(SPath.fromPart(trajectoryPart)), null), true);
                    // Clearing the part makes the code below open a new line at the current
                    // position, and because this branch bypasses the separation test, the first
                    // point after a gap is always kept.
                    trajectoryPart = null;
                }//if
                // Test 3D
                else if ((pointSeparation > 0.0) && (previousKeptMetricPos != null)) {
                    // Closeness is measured from the last kept point, not the last read one. With
                    // separation 25, points at 0, 10 and 30 m keep 0 and 30 and skip 10.
                    value = CoordinateUtils.distance3D(metricPos, previousKeptMetricPos);
                    // Skip the position ?
                    if ((value > 0.0) && (value < pointSeparation)) {
                        // A skipped point still becomes the previous position, so the next gap
                        // test and a line closure use it.
                        previousPos = pos.copy();
                        previousMetricPos = metricPos;
                        continue;
                    }//if
                }//else if

                if (trajectoryPart == null) {
                    trajectoryPart = new SPart(CoordinateModel.CM_3D);
                    trajectoryPart.moveTo(pos.copy());
                } else {
                    trajectoryPart.lineTo(pos.copy());
                }
            }//if
            else {
                trajectoryPart = new SPart(CoordinateModel.CM_3D);
                trajectoryPart.moveTo(pos.copy());
            }

            previousPos = pos.copy();
            previousMetricPos = metricPos;
            previousKeptMetricPos = metricPos;
        }//for line

        // Close the line
        if ((trajectoryPart != null) && (trajectoryPart.getCoordinateCount() >= 2)) {
            // A trailing part with a single coordinate, such as a lone point after the last gap,
            // is dropped. Object Ids run 1, 2, 3, and so on, in creation order.
            model.addObject(new SpatialInformationObject(1 + model.getObjectCount(),
                    new SpatialLine(SPath.fromPart(trajectoryPart)), null), true);
        }//if

        // Create the attribute set
        AttributeSetDefinition attbsetdef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes");
        attbsetdef.add(new AttributeDefinition("Run", null, 8, null));
        model.getDefinition().addAttributeSet(attbsetdef);
        // Set the unique value
        for (SpatialInformationObject object : (List<SpatialInformationObject>) (List) model.listObjects()) {
            // Every line gets the same attribute set holding only the run name.
            object.addAttributeSet(AttributeSet.create(attbsetdef, 0L, new Object[]{runName}, true));
        }

        Message.print(TAG, "Simplified trajectory contains " + model.getObjectCount() + " parts");
        // No file is written when no line survives. For example, two positions 10 m apart give one
        // point in the part and then 0 parts.
        if (model.getObjectCount() == 0) {
            return;
        }

        // Geobase file
        File file = currentProject.getSimplifiedTrajectoryFile();
        String geobaseName = file.getPath();
        // The parent directory of the trajectory file is created before saving, if it is missing.
        File parent = new File(geobaseName).getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }

        Message.print(TAG, "Saving simplified trajectory '" + geobaseName + "'");

        DataSetDescription description = new DataSetDescription(geobaseName);
        // The output uses the photo dataset's CRS, while the metric frame served only for the
        // distance tests.
        description.setCRS(crs);
        DataSetUnit.saveFile(geobaseName, description, new Model[]{model});
        Message.print(TAG, "Created simplified trajectory");
    }

    /**
     * createFromPhotoPositions
     *
     * @param currentProject     Current project
     * @param maxDistance        Maximum distance
     */
    public static void createFromPhotoPositions(Project currentProject, double maxDistance) {
        // A null project is ignored without any message.
        if (currentProject == null) {
            return;
        }

        I_DataSet dataset;
        String crs;
        ModelDefinition[] modelDefList;
        ArrayList<Coordinate> positions;

        try {
            // The current project must be a local one
            if (!(currentProject.getType() instanceof LocalProject)) {
                // Projects that are not local return silently.
                return;
            }

            Message.print(TAG, "Creating simplified trajectory for project '" + currentProject.getProjectFile() + "'");
            Message.print(TAG, "From the photo positions with maximum distance " + maxDistance);

            // Panorama photos take precedence; planar images are only looked up when no panorama
            // dataset exists.
            dataset = currentProject.getDataSet("Panorama");
            if (dataset == null) {
                // Planar images
                dataset = currentProject.getDataSet("Planar");
            }
            if (dataset == null) {
                Message.print(TAG, "No photo dataset");
                return;
            }
            crs = dataset.getDataSetDescription().getCRS();

            // The first model
            modelDefList = dataset.getModelDefinitions();
            // Only modelDefList[0] is read further down; any other photo models are ignored.
            if (modelDefList.length <= 0) {
                Message.print(TAG, "No photo model(s)");
                return;
            }

            Message.print(TAG, "Creating photo sequence by 'PhotoId'");
            // Read the photo positions
            TreeMap<String, Coordinate> treeMap = new TreeMap<String, Coordinate>();
            // The TreeMap orders photos by Id as strings, so "10" sorts before "9".
            collectPhotoPositions(currentProject, dataset, modelDefList[0], treeMap);
            // Positions ordered by photo Id
            positions = new ArrayList<>(treeMap.values());
            Message.print(TAG, "Found " + positions.size() + " photo positions");
            // At least two positions are needed to form any line.
            if (positions.size() < 2) {
                return;
            }

            // Create the simplified trajectory
            buildSimplifiedTrajectory(currentProject, crs, positions, maxDistance);
        }//try
        catch (Exception e) {
            // Errors from reading, building or saving end here as a logged message, so callers
            // cannot tell a failure from a normal run.
            Message.printError(TAG, e, "Error while creating simplified trajectory");
        }//catch
    }
}
