/*
 * Reads trajectory points one at a time from the first model of a dataset, and writes a trajectory
 * back as a single model of 3D point objects. The constructor opens a client and the dataset and
 * fetches the first block of objects. readPoint then walks the objects of each block, pulling the
 * next block when one runs out, and fills a TPoint with coordinates and optional attributes. close
 * releases the iterator and the client. writeToFile builds a fixed five-attribute model, adds one
 * object per trajectory point, replaces the dataset's models and then stores the CRS; readFromFile
 * pairs the reader with Trajectory.read and the path's stored CRS.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes trajectories stored in TorviBex datasets.
 */
public final class DataSetReader implements TrajectoryReader {

    /**
     * Attribute names are shared by the write path and by the lookups in readPoint; DataSetReader2
     * also uses GPS_TIME_ATTRIBUTE as a fallback timestamp name.
     */
    public static final String GPS_TIME_ATTRIBUTE = "gpsTime";
    public static final String TA_DX_ATTRIBUTE = "orbit_ta_dx";
    public static final String TA_DY_ATTRIBUTE = "orbit_ta_dy";
    public static final String TA_DZ_ATTRIBUTE = "orbit_ta_dz";
    private String datasetPath;

    private I_DataSet dataSet;
    private ModelDefinition modelDefinition;
    private ModelIterator modelIterator;
    /**
     * currentBlock and objectIndex form the read cursor: a null block means the next block must be
     * fetched, and objectIndex is the next unread object within it.
     */
    private Model currentBlock;
    private int objectIndex;

    /**
     * New reader.
     *
     * @param datasetPath dataset path
     * @throws Exception
     */
    public DataSetReader(String datasetPath) throws Exception {
        this.datasetPath = datasetPath;

        Message.print("DataSetReader", "Opening dataset trajectory '" + this.datasetPath + "'");

        // The client is not kept in a field; close reaches it again through
        // dataSet.getOrbitClient().
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        dataSet = client.openDataSet(this.datasetPath);
        // Only the first model definition is used, and its id selects the model whose blocks are
        // iterated.
        modelDefinition = dataSet.getModelDefinitions()[0];
        modelIterator = dataSet.getModel(modelDefinition.getId(), null, true, true, null);
        // The first block is fetched here, so the first readPoint call starts at object 0; if this
        // is null, readPoint asks the iterator again.
        currentBlock = modelIterator.nextBlock();
        objectIndex = 0;
    }

    @Override
    public void close() {
        // Each close error is logged rather than thrown, so the client close is still attempted
        // when the iterator close fails; fields are nulled so a repeat call skips both steps.
        if (modelIterator != null) {
            try {
                modelIterator.close();
            } catch (Exception ex) {
                Message.printError("DataSetReader", ex, "Error while closing model data");
            }
        }
        modelIterator = null;

        if (dataSet != null) {
            try {
                dataSet.getOrbitClient().close();
            } catch (Exception ex) {
                Message.printError("DataSetReader", ex, "Error while closing dataset");
            }
        }
        dataSet = null;
    }

    @Override
    public boolean readPoint(TPoint p) throws Exception {
        // Loops until an object is returned or the iterator runs dry. With blocks of 2 and 1
        // objects, calls return true, true; the third call finds index 2 equal to the count, drops
        // the block, fetches the next and returns true; the fourth returns false. Blocks with no
        // objects are skipped the same way.
        while (true) {
            if (currentBlock == null) {
                currentBlock = modelIterator.nextBlock();
                objectIndex = 0;
                if (currentBlock == null) {
                    return false;
                }
            }

            if (objectIndex < currentBlock.getObjectCount()) {
                SpatialInformationObject object = currentBlock.getObject(objectIndex);
                objectIndex++;

                // Each object is cast to SpatialPoint, and only its first coordinate is read.
                Coordinate coord = ((SpatialPoint) object.getSpatialObject()).getCoordinate(0);
                p.x = coord.getX();
                p.y = coord.getY();
                p.z = coord.getZ();

                // Any attribute absent from the "Attributes" set yields 0.0, or "" for the time,
                // instead of failing.
                AttributeSetDefinition attributeSet = modelDefinition.findAttributeSet("Attributes");

                int index;

                if ((index = attributeSet.indexOf("OrbitErrorValue")) < 0) {
                    p.e = 0.0;
                } else {
                    // The value is turned into text by concatenation and parsed by
                    // Numbers.getDouble, with 0.0 as the fallback argument.
                    p.e = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes", "OrbitErrorValue"), 0.0);
                }

                if ((index = attributeSet.indexOf(GPS_TIME_ATTRIBUTE)) < 0) {
                    p.gpsTime = "";
                } else {
                    // The time keeps the value's text form and is not parsed as a number.
                    p.gpsTime = object.getAttribute(modelDefinition, "Attributes", GPS_TIME_ATTRIBUTE).toString();
                }

                if ((index = attributeSet.indexOf(TA_DX_ATTRIBUTE)) < 0) {
                    p.ta_dx = 0.0;
                } else {
                    p.ta_dx = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes", TA_DX_ATTRIBUTE), 0.0);
                }

                if ((index = attributeSet.indexOf(TA_DY_ATTRIBUTE)) < 0) {
                    p.ta_dy = 0.0;
                } else {
                    p.ta_dy = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes", TA_DY_ATTRIBUTE), 0.0);
                }

                if ((index = attributeSet.indexOf(TA_DZ_ATTRIBUTE)) < 0) {
                    p.ta_dz = 0.0;
                } else {
                    p.ta_dz = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes", TA_DZ_ATTRIBUTE), 0.0);
                }

                return true;
            } else {
                // Clearing the exhausted block makes the next loop pass fetch a new one and reset
                // objectIndex.
                currentBlock = null;
            }
        }
    }

    /**
     * Write a trajectory to dataset.
     *
     * @param path path to dataset
     * @param trajectory trajectory
     * @throws Exception
     */
    public static void writeToFile(String path, Trajectory trajectory) throws Exception {
        writeToFile(path, trajectory, null);
    }

    /**
     * Write a trajectory to dataset.
     *
     * @param path path to dataset
     * @param trajectory trajectory
     * @param pm progress monitor
     * @throws Exception
     */
    public static void writeToFile(String path, Trajectory trajectory, ProgressMonitor pm) throws Exception {
        //Open client
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        I_DataSet dataSet = client.openDataSet(path);

        //Build the model
        List<AttributeDefinition> attDefList = new ArrayList<>();
        // The order here must match the oAtt array built per point, because the values are passed
        // to AttributeSet.create as a plain array.
        attDefList.add(new AttributeDefinition(GPS_TIME_ATTRIBUTE, "", 8, null));
        attDefList.add(new AttributeDefinition("OrbitErrorValue", "", 7, null));
        attDefList.add(new AttributeDefinition(TA_DX_ATTRIBUTE, "", 7, null));
        attDefList.add(new AttributeDefinition(TA_DY_ATTRIBUTE, "", 7, null));
        attDefList.add(new AttributeDefinition(TA_DZ_ATTRIBUTE, "", 7, null));
        AttributeSetDefinition attSet = AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes", "", attDefList);
        List<AttributeSetDefinition> attSetList = new ArrayList<>();
        attSetList.add(attSet);
        // Model id 1 is the id that DataSetReader2.createTargetModel later reads from a source
        // dataset.
        ModelDefinition modelDefinition = ModelDefinition.create2(1L, "Model", CoordinateModel.CM_3D, 1, 0, attSetList);

        Model model = Model.create(modelDefinition);

        //Write point
        int points = trajectory.getPointList().size();
        if (pm != null) {
            // The task runs from 0 to the point count, and position is reported before each point.
            pm.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import", "Importing Trajectory"), 0, points);
        }

        for (int i = 0; i < points; i++) {
            if (pm != null) {
                if (pm.shouldCancel()) {
                    // Cancelling stops adding points, but the points already added are still
                    // written below.
                    break;
                } else {
                    pm.position(i);
                }
            }

            TPoint p = trajectory.getPointList().get(i);
            Coord3dDouble coord = new Coord3dDouble(0, 0, 0);
            // Coordinates come from trajectory.getPoint for index i, not from the TPoint's own
            // fields.
            trajectory.getPoint(i, coord, null);
            SpatialPoint gPoint = SpatialPoint.create(CoordinateModel.CM_3D, coord);
            //Attributes
            Object[] oAtt = {p.getGPSTime(), p.e, p.ta_dx, p.ta_dy, p.ta_dz};
            AttributeSet aSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, oAtt, true);
            //Add point
            SpatialInformationObject object = SpatialInformationObject.create(model.getObjectCount() + 1, gPoint, aSet);
            model.addObject(object, true);
        }

        // The single built model replaces the dataset's models.
        dataSet.setModels(new Model[]{model}, true);

        //Close client
        dataSet.close();
        client.close();

        //CRS
        DataSetCRS.setResourceCRS(path, trajectory.getCRS());

        Message.print("DataSetReader", "Written trajectory to '" + path + "'");
    }

    /**
     * Read a trajectory from a dataset.
     *
     * @param path path to dataset
     * @param deltaTime time split
     * @return trajectory
     * @throws Exception
     */
    public static Trajectory readFromFile(String path, double deltaTime) throws Exception {
        // The CRS is read before the reader opens the dataset, and it is passed to Trajectory.read
        // together with deltaTime.
        String trajectoryCRS = DataSetCRS.getResourceCRS(path);
        Trajectory trajectory = new Trajectory();
        DataSetReader reader = new DataSetReader(path);
        trajectory.read(reader, deltaTime, false, trajectoryCRS);
        reader.close();
        return trajectory;
    }
}
