/*
 * Reads trajectory points from a dataset like DataSetReader, but under different attribute names,
 * with a fallback to DataSetReader's timestamp name. It also keeps each object's first attribute
 * set on the TPoint. Writing is a copy: model 1 of a source dataset at path2 provides the model
 * definition. Each trajectory point and its attribute set then goes into a new model, which
 * replaces the models of the target dataset at path. The CRS stored for the target is the explicit
 * argument when given, otherwise the trajectory's. readFromFile pairs this reader with
 * Trajectory.read.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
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

/**
 * Reads and writes trajectories stored in TorviBex datasets, keeping each point's attribute set.
 */
public final class DataSetReader2 implements TrajectoryReader {

    /**
     * Only the time and adjustment names differ from DataSetReader; the error value is still read
     * as "OrbitErrorValue", and only the time falls back to the older name.
     */
    public static final String GPS_TIME_ATTRIBUTE = "OrbitTimestamp";
    public static final String TA_DX_ATTRIBUTE    = "OrbitTrajectoryAdjustmentDX";
    public static final String TA_DY_ATTRIBUTE    = "OrbitTrajectoryAdjustmentDY";
    public static final String TA_DZ_ATTRIBUTE    = "OrbitTrajectoryAdjustmentDZ";

    private String                datasetPath;
    private I_DataSet             dataSet;
    private ModelDefinition       modelDefinition;
    private ModelIterator         modelIterator;
    /**
     * Read cursor: a null block means the next one must be fetched, and objectIndex is the next
     * unread object in it.
     */
    private Model                 currentBlock;
    private int                   objectIndex;

    /**
     * New reader.
     *
     * @param path dataset path
     * @throws Exception
     */
    public DataSetReader2(String path) throws Exception {
        this.datasetPath = path;

        Message.print("DataSetReader2", "Opening dataset trajectory '" + this.datasetPath + "'");

        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        dataSet = client.openDataSet(this.datasetPath);
        // Only the first model definition is used; its id picks the model whose blocks are
        // iterated.
        modelDefinition = dataSet.getModelDefinitions()[0];
        modelIterator = dataSet.getModel(modelDefinition.getId(), null, true, true, null);
        // The first block is prefetched; if it is null, readPoint's first call asks the iterator
        // again.
        currentBlock = modelIterator.nextBlock();
        objectIndex = 0;
    }

    @Override
    public void close() {
        // Errors are logged, not thrown, so the client is still closed after an iterator failure;
        // nulling the fields makes a second call skip both steps.
        if (modelIterator != null) {
            try {
                modelIterator.close();
            } catch (Exception ex) {
                Message.printError("DataSetReader2", ex, "Error while closing model data");
            }
        }
        modelIterator = null;

        if (dataSet != null) {
            try {
                dataSet.getOrbitClient().close();
            } catch (Exception ex) {
                Message.printError("DataSetReader2", ex, "Error while closing dataset");
            }
        }
        dataSet = null;
    }

    @Override
    public boolean readPoint(TPoint p) throws Exception {
        // Loops until an object is returned or no block is left. With blocks of 2 and 1 objects,
        // three calls return true and the fourth false; a block with no objects is dropped and the
        // next one is fetched.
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

                // Each object is cast to SpatialPoint, and only its first coordinate is used.
                Coordinate coord = ((SpatialPoint) object.getSpatialObject()).getCoordinate(0);
                p.x = coord.getX();
                p.y = coord.getY();
                p.z = coord.getZ();

                // Attributes missing from the "Attributes" set default to 0.0, or to "" for the
                // time.
                AttributeSetDefinition attributeSet = modelDefinition.findAttributeSet("Attributes");

                int index;

                if ((index = attributeSet.indexOf("OrbitErrorValue")) < 0) {
                    p.e = 0.0;
                } else {
                    // The value becomes text by concatenation and is parsed by Numbers.getDouble,
                    // with 0.0 as the fallback argument.
                    p.e = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes",
                        "OrbitErrorValue"), 0.0);
                }

                // The new timestamp name is tried first, then DataSetReader's "gpsTime"; a dataset
                // written by DataSetReader.writeToFile has only "gpsTime", so it takes the inner
                // else branch.
                if ((index = attributeSet.indexOf(GPS_TIME_ATTRIBUTE)) < 0) {
                    if ((index = attributeSet.indexOf(DataSetReader.GPS_TIME_ATTRIBUTE)) < 0) {
                        p.gpsTime = "";
                    } else {
                        p.gpsTime = object.getAttribute(modelDefinition, "Attributes",
                            DataSetReader.GPS_TIME_ATTRIBUTE).toString();
                    }
                } else {
                    p.gpsTime = object.getAttribute(modelDefinition, "Attributes", GPS_TIME_ATTRIBUTE).toString();
                }

                if ((index = attributeSet.indexOf(TA_DX_ATTRIBUTE)) < 0) {
                    p.ta_dx = 0.0;
                } else {
                    p.ta_dx = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes",
                        TA_DX_ATTRIBUTE), 0.0);
                }

                if ((index = attributeSet.indexOf(TA_DY_ATTRIBUTE)) < 0) {
                    p.ta_dy = 0.0;
                } else {
                    p.ta_dy = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes",
                        TA_DY_ATTRIBUTE), 0.0);
                }

                if ((index = attributeSet.indexOf(TA_DZ_ATTRIBUTE)) < 0) {
                    p.ta_dz = 0.0;
                } else {
                    p.ta_dz = Numbers.getDouble("" + object.getAttribute(modelDefinition, "Attributes",
                        TA_DZ_ATTRIBUTE), 0.0);
                }

                // The whole first attribute set is kept, so the copy in createTargetModel can
                // write every source attribute, not only the five parsed here.
                p.attributes = object.getAttributeSetAt(0);
                return true;
            } else {
                // Clearing the exhausted block makes the next pass fetch another one and reset
                // objectIndex.
                currentBlock = null;
            }
        }
    }

    /**
     * Copy and write a trajectory to dataset.
     *
     * @param path  path to dataset
     * @param path2 path to a source dataset
     * @param tr    trajectory
     * @throws Exception
     */
    public static void writeToFile(String path, String path2, Trajectory tr) throws Exception {
        // With no CRS and no progress monitor, the stored CRS comes from the trajectory.
        writeToFile(path, path2, tr, null, null);
    }

    /**
     * Create a model with the definition of the source dataset's model holding the trajectory points.
     *
     * @param dataSet  source DataSet
     * @param trajectory Trajectory
     * @param pm progress monitor
     * @return Model, or null when the source dataset has no model or building the model fails
     */
    private static Model createTargetModel( I_DataSet dataSet,  Trajectory trajectory, ProgressMonitor pm){
        // Returns null when the source has no model 1. Errors are logged, not thrown, and a failure
        // partway returns null so that no partial model is written.
        Model m1 = null;
        try {
            // Model id 1 is looked up; DataSetReader.writeToFile creates its model with that id.
            Model m = dataSet.getModel(1L);

            if(m!=null){
                // The new model reuses the source definition, so each point's attribute set must
                // fit that definition.
                m1 = Model.create(m.getDefinition());

                //Write point
                int points = trajectory.getPointList().size();
                Message.print("DataSetReader2", "Number of trajectory points : " + points);

                if (pm != null) { pm.newTask(Settings.getLanguage("ext_panorama.generic.importtrajectory.model.import", "Importing Trajectory"), 0, points); }

                for (int i = 0; i < points; i++) {
                    if (pm != null) {
                        if (pm.shouldCancel()) {
                            // On cancel the loop stops, but the partly filled model is still
                            // returned and written.
                            break;
                        } else {
                            pm.position(i);
                        }
                    }

                    TPoint p = trajectory.getPointList().get(i);
                    Coord3dDouble coord = new Coord3dDouble(0, 0, 0);
                    // Coordinates come from trajectory.getPoint; the attribute set comes from the
                    // TPoint.
                    trajectory.getPoint(i, coord, null);
                    //Attributes
                    AttributeSet aSet = p.getAttributes();
                    //Add point
                    SpatialPoint      gPoint = SpatialPoint.create(CoordinateModel.CM_3D, coord);
                    // Object ids follow the running count, starting at 1.
                    SpatialInformationObject object = SpatialInformationObject.create(m1.getObjectCount() + 1, gPoint, aSet);
                    m1.addObject(object, true);
                }
            }
        } catch (Exception ex){
            Message.printError("DataSetReader2", ex, "Error while create target model.");
            m1 = null;
        }

        return m1;
    }

    /**
     * Copy and write a trajectory to dataset.
     *
     * @param path       path to target dataset
     * @param path2      path to a source dataset
     * @param trajectory trajectory
     * @param crs        coordinate reference system
     * @param pm         progress monitor
     */
    public static void writeToFile(String path, String path2, Trajectory trajectory, String crs, ProgressMonitor pm) throws Exception {
        //Open client
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        I_DataSet dataSet = client.openDataSet(path2);
        I_DataSet dataTargetSet = null ;

        // A source with no objects leaves the target unopened and unwritten, but the CRS is still
        // stored for path below.
        if( dataSet.getObjectCount() > 0){
            dataTargetSet = client.openDataSet(path);

            if(dataTargetSet!= null){
                Model m = createTargetModel(dataSet, trajectory, pm);

                // A null model, from a missing source model or a build error, leaves the target's
                // models unchanged.
                if(m!=null)
                    dataTargetSet.setModels(new Model[]{m}, true);
            }
        }
        //Close all
        if(dataTargetSet!=null) dataTargetSet.close();
        if(dataSet!=null) dataSet.close();
        client.close();

        //CRS
        if(crs!=null){
            Message.print("DataSetReader2", "Set resource CRS '" + crs + "'");
            DataSetCRS.setResourceCRS(path, crs);
        } else {
            Message.print("DataSetReader2", "Set resource CRS '" + trajectory.getCRS() + "' (from trajectory)");
            DataSetCRS.setResourceCRS(path, trajectory.getCRS());
        }
        Message.print("DataSetReader2", "Written trajectory to '" + path + "'");
    }

    /**
     * Read a trajectory from a dataset.
     *
     * @param dataSetPath dataset path
     * @param deltaTime   time split
     * @return trajectory
     * @throws Exception
     */
    public static Trajectory readFromFile(String dataSetPath, double deltaTime) throws Exception {
        // The CRS is read before the reader opens the dataset, then passed to Trajectory.read with
        // deltaTime.
        String trajectoryCRS = DataSetCRS.getResourceCRS(dataSetPath);
        Trajectory trajectory = new Trajectory();
        DataSetReader2 reader = new DataSetReader2(dataSetPath);
        trajectory.read(reader, deltaTime, false, trajectoryCRS);
        reader.close();
        return trajectory;
    }
}
