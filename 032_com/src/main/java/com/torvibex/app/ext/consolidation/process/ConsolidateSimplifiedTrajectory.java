package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.MetricFrame;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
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
 * Consolidate simplified trajectory.<br>
 * The <i>simplified trajectory</i> is a sequence of parts. Each part is a continuous sub-trajectory made from
 * positions where the distance between two consecutive positions does not exceed a given value.<br>
 * The <i>point separation distance</i> limits the distance between two consecutive positions in each part in order
 * to avoid redundant positions.
 */
public final class ConsolidateSimplifiedTrajectory {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private ConsolidateSimplifiedTrajectory() {
    }

    /**
     * Collect the photo positions from the data set.
     * @param project Project
     * @param photoDataSet Photo data set
     * @param modelDefinition Model definition
     * @param photoCoordinates Results: photo coordinates table, key = photo identifier
     * @throws Exception if an error occurs
     */
    private static void collectPhotoPositions(Project project, I_DataSet photoDataSet, ModelDefinition modelDefinition, TreeMap<String,Coordinate> photoCoordinates) throws Exception {
        ModelIterator modelIterator = photoDataSet.getModel(modelDefinition.getId(), null, true, true, null);
        Model model;
        SpatialInformationObject sio;
        ObjectWrapper objectWrapper;
        String photoId;
        // nextBlock returns null once all blocks are read, and each block can hold several
        // objects.
        while ((model = modelIterator.nextBlock()) != null) {
            for (int i = 0; i < model.getObjectCount(); i++) {
                sio = model.getObject(i);

                // Get photo id
                objectWrapper = new ObjectWrapper(photoDataSet, modelDefinition, sio);
                // Objects without a photo id are skipped. Only the first coordinate of each object
                // is kept, and a repeated id replaces the earlier position. The TreeMap orders
                // positions by id as strings, so "10" sorts before "9", and that order becomes the
                // trajectory order.
                if ((photoId = project.getPhotoId(objectWrapper)) != null) {
                    // Add the position
                    photoCoordinates.put(photoId, sio.getSpatialObject().listCoordinates()[0].copy());
                }
            }
        }
        modelIterator.close();
    }

    /**
     * Create the simplified trajectory for the positions.
     * @param project Project
     * @param crs CRS of the positions
     * @param positions Positions
     * @param maxDistance Maximum distance between two consecutive positions of a part
     * @throws Exception if an error occurs
     */
    private static void buildSimplifiedTrajectory(Project project, String crs, ArrayList<Coordinate> positions, double maxDistance) throws Exception {
        // Zero or negative values, including the 0.0 fallback, are replaced by 25 m. So the
        // separation is always positive from here on.
        double pointSeparationDistance = Numbers.getDouble(project.getProjectProperties().getProperty("simplified.trajectory.point.separation"), 0.0);
        if (pointSeparationDistance <= 0) {
            pointSeparationDistance = 25.0;
        }

        Message.print("ConsolidateSimplifiedTrajectory", "Point separation distance is "+pointSeparationDistance+" (meter)");

        Message.print("ConsolidateSimplifiedTrajectory", "Creating simplified trajectory");

        // Every part gets the project directory name as its Run attribute.
        String runIdentifier = project.getProjectDirectory().getName();

        // Model
        Model trajectory = Model.create(new ModelDefinition(1L, "Model", CoordinateModel.CM_3D, 5, 1));

        // Create parts
        MetricFrame metricFrame = null;
        SPart part = new SPart(CoordinateModel.CM_3D);
        // To compute the distance between two consecutives positions
        Coord3dDouble previousMetricPosition = null;
        Coordinate previousPosition = null;
        // To remove the position that are too close from the previous position
        Coord3dDouble previousMetricPosition2 = null;
        // Create the parts from the positions
        for (Coordinate position : positions) {
            if (metricFrame == null) {
                // The frame is anchored at the first position and reused for all others, so every
                // distance is in meters within one frame.
                metricFrame = new MetricFrame(crs, position);
            }
            Coord3dDouble currentMetricPosition = metricFrame.toMetric(position);
            // The very first position always opens the first part.
            if (previousMetricPosition == null) {
                part.moveTo(position.copy());
            } else {
                // Distance between 2 consecutive positions
                double distance = CoordinateUtils.distance3D(currentMetricPosition, previousMetricPosition);
                // A gap only splits a part that already has at least two coordinates. A part's
                // lone starting point is joined to the next position whatever the distance, so a
                // saved part never has a single coordinate.
                boolean newPart = part.getCoordinateCount() >= 2 && distance > maxDistance;
                if (newPart) {
                    // New part
                    part.lineTo(previousPosition.copy());
                    // Parts are numbered from 1 in creation order.
                    trajectory.addObject(new SpatialInformationObject(trajectory.getObjectCount()+1, new SpatialLine(SPath.fromPart(part)), null), true);
                    // The empty part makes the moveTo below start the new part at the position
                    // after the gap.
                    part = new SPart(CoordinateModel.CM_3D);
                } else {
                    // Check the point separation distance
                    if (pointSeparationDistance > 0 && previousMetricPosition2 != null) {
                        distance = CoordinateUtils.distance3D(currentMetricPosition, previousMetricPosition2);
                        // Only positions closer than the separation to the last kept position are
                        // dropped, and identical positions (distance 0) are kept. Example with 25
                        // m: points at 0, 10, 20 and 30 m keep 0 and 30.
                        if (distance > 0 && distance < pointSeparationDistance) {
                            // Too close: ignore the position
                            previousMetricPosition = currentMetricPosition;
                            previousPosition = position.copy();
                            continue;
                        }
                    }
                }
                if (part.getCoordinateCount() == 0) {
                    part.moveTo(position.copy());
                } else {
                    part.lineTo(position.copy());
                }
            }
            previousPosition = position.copy();
            previousMetricPosition = currentMetricPosition;
            // previousMetricPosition2 moves only for kept positions, and the separation check
            // measures from it.
            previousMetricPosition2 = currentMetricPosition;
        }
        // A trailing part with fewer than two coordinates is not saved.
        if (part.getCoordinateCount() >= 2) {
            // Add last part
            trajectory.addObject(new SpatialInformationObject(trajectory.getObjectCount()+1, new SpatialLine(SPath.fromPart(part)), null), true);
        }

        // Add the attribute set to the model
        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributeSetDefinition.add(new AttributeDefinition("Run", null, 8, null));
        trajectory.getDefinition().addAttributeSet(attributeSetDefinition);
        // The raw cast relies on listObjects holding only SpatialInformationObject instances, the
        // only type added above.
        for (SpatialInformationObject sio : (List<SpatialInformationObject>) (List) trajectory.listObjects()) {
            sio.addAttributeSet(AttributeSet.create(attributeSetDefinition, 0L, new Object[] { runIdentifier }, true));
        }

        Message.print("ConsolidateSimplifiedTrajectory", "Simplified trajectory contains "+trajectory.getObjectCount()+" parts");
        // With no parts nothing is written, but this method still returns normally, so the callers
        // return true.
        if (trajectory.getObjectCount() == 0) {
            // No object
            return;
        }

        // Save the trajectory
        String file = project.getSimplifiedTrajectoryFile().getPath();
        File dir = new File(file).getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Message.print("ConsolidateSimplifiedTrajectory", "Saving simplified trajectory '"+file+"'");
        DataSetDescription dataSetDescription = new DataSetDescription(file);
        // The file carries the CRS of the input positions. The metric frame is only used for
        // distances.
        dataSetDescription.setCRS(crs);
        DataSetUnit.saveFile(file, dataSetDescription, new Model[] { trajectory });

        Message.print("ConsolidateSimplifiedTrajectory", "Created simplified trajectory");
    }

    /**
     * Create the simplified trajectory from the photo positions.
     * @param project Project
     * @param maxDistance Maximum distance between two consecutive positions of a part
     * @return TRUE if the simplified trajectory was created
     */
    private static boolean createFromPhotoPositions(Project project, double maxDistance) {
        if (project == null) {
            return false;
        }
        try {
            // Only local projects are handled. Others return false so the caller can try the next
            // source.
            if (!(project.getType() instanceof LocalProject)) {
                return false;
            }

            Message.print("ConsolidateSimplifiedTrajectory", "Creating simplified trajectory for project '" + project.getProjectFile() + "'");
            Message.print("ConsolidateSimplifiedTrajectory", "From the photo positions with maximum distance "+maxDistance);

            // A Panorama data set is preferred, and Planar is used only when there is none.
            I_DataSet photoDataSet = project.getDataSet("Panorama");
            if (photoDataSet == null) {
                photoDataSet = project.getDataSet("Planar");
            }
            if (photoDataSet == null) {
                Message.print("ConsolidateSimplifiedTrajectory", "No photo dataset");
                return false;
            }
            String photoCRS = photoDataSet.getDataSetDescription().getCRS();
            ModelDefinition[] modelDefinitionList = photoDataSet.getModelDefinitions();
            if (modelDefinitionList.length <= 0) {
                Message.print("ConsolidateSimplifiedTrajectory", "No photo model(s)");
                return false;
            }
            // Create the photo sequence
            Message.print("ConsolidateSimplifiedTrajectory", "Creating photo sequence by 'PhotoId'");
            TreeMap<String, Coordinate> photoCoordinates = new TreeMap<>();

            // Only the first model definition of the photo data set is read.
            collectPhotoPositions(project, photoDataSet, modelDefinitionList[0], photoCoordinates);

            // Photo positions
            ArrayList<Coordinate> photoPositions = new ArrayList<>(photoCoordinates.values());
            Message.print("ConsolidateSimplifiedTrajectory", "Found "+photoPositions.size()+" photo positions");
            // Fewer than two positions cannot form a part. Returning false lets
            // createSimplifiedTrajectory fall back to the trajectories.
            if (photoPositions.size() < 2) {
                return false;
            }

            buildSimplifiedTrajectory(project, photoCRS, photoPositions, maxDistance);
            return true;
        } catch (Exception e) {
            // Errors are logged and turned into false, which also triggers the fallback to the
            // trajectories.
            Message.printError("ConsolidateSimplifiedTrajectory", e, "Error while creating simplified trajectory from photo positions");
        }
        return false;
    }

    /**
     * Create the simplified trajectory from the trajectory.
     * @param project Project
     * @param maxDistance Maximum distance between two consecutive positions of a part
     * @return TRUE if the simplified trajectory was created
     */
    private static boolean createFromTrajectories(Project project, double maxDistance) {
        if (project == null) {
            return false;
        }
        try {
            if (!(project.getType() instanceof LocalProject)) {
                return false;
            }

            Message.print("ConsolidateSimplifiedTrajectory", "Creating simplified trajectory for project '" + project.getProjectFile() + "'");
            Message.print("ConsolidateSimplifiedTrajectory", "From the trajectory");

            Trajectory[] trajectories = project.getType().getTrajectories();
            if (trajectories == null || trajectories.length == 0) {
                Message.print("ConsolidateSimplifiedTrajectory", "No trajectories");
                return false;
            }
            // Use the CRS of the first trajectory
            String crs = trajectories[0].getCRS();
            // Positions
            Message.print("ConsolidateSimplifiedTrajectory", "Creating trajectory positions");
            ArrayList<Coordinate> trajectoryPositions = new ArrayList<>();
            CRSTransform crsTransform;
            int i;
            int j;
            // Trajectories are appended in array order, so the jump from the end of one to the
            // start of the next is treated like any other gap.
            for (Trajectory trajectory : trajectories) {
                // Transform the coordinates of the current trajectory into the CRS of the first trajectory
                crsTransform = new CRSTransform(trajectory.getCRS(), crs);
                for (i = 0, j = trajectory.getPointList().size(); i < j; i++) {
                    trajectoryPositions.add(trajectory.getPoint(i, crsTransform));
                }
            }
            Message.print("ConsolidateSimplifiedTrajectory", "Found "+trajectoryPositions.size()+" trajectory positions");
            if (trajectoryPositions.size() < 2) {
                return false;
            }

            buildSimplifiedTrajectory(project, crs, trajectoryPositions, maxDistance);
            return true;
        } catch (Exception e) {
            // Errors are logged and reported as false.
            Message.printError("ConsolidateSimplifiedTrajectory", e, "Error while creating simplified trajectory from trajectory");
        }
        return false;
    }


    /**
     * Create the simplified trajectory from the photo positions (if available) or from the full trajectory.
     * @param project Project
     * @param maxDistance Maximum distance between two consecutive positions of a part
     * @return TRUE if the simplified trajectory was created
     */
    public static boolean createSimplifiedTrajectory(Project project, double maxDistance) {
        // Photo positions take priority. The full trajectories are used only when that path
        // returns false.
        boolean result = createFromPhotoPositions(project, maxDistance);
        if (result) {
            Message.print("ConsolidateSimplifiedTrajectory", "Simplified trajectory created from photo positions");
        } else {
            result = createFromTrajectories(project, maxDistance);
            if (result) {
                Message.print("ConsolidateSimplifiedTrajectory", "Simplified trajectory created from trajectory");
            } else {
                Message.printWarning("ConsolidateSimplifiedTrajectory", "Simplified trajectory not created");
            }
        }
        return result;
    }
}
