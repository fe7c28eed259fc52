package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.torvibex.tool.georeferencing.geom.Point2DList;
import com.torvibex.app.torvibex.tool.georeferencing.geom.Point3DList;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.geom.Transforms;
import com.torvibex.orbit.core.geom.Transforms3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.SetModels;
import com.torvibex.orbit.system.dataset.operation.change.TransformDataSet;
import com.torvibex.orbitx.pointcloud.util.TransformationTool;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Finds a transform from source to target control points and applies it to datasets and files. The
 * 2D and 3D calculate overloads share the coordinate lists, so the most recent call decides which
 * points later methods use.
 */
public class GeoreferenceCalculator {

    private int dimensions;
    private String transformType;
    private Point2DList sourcePoints2D;
    private Point2DList targetPoints2D;
    private Point3DList sourcePoints3D;
    private Point3DList targetPoints3D;
    private List<Coordinate> sourceCoordinates;
    private List<Coordinate> targetCoordinates;
    private AffineTransform transform2D;
    private Transform3D transform3D;
    private double meanSquareError;

    /**
     * Creates a new geo referencer for the given dimension mode.
     */
    public GeoreferenceCalculator(int dimensions) {
        this.dimensions = dimensions;
    }

    /**
     * Executes the geo referencing with the given transform type and
     * the given source and target points.
     * Returns the mean quadratic error occuring with this transformation.
     */
    public double calculate(String transformType, Point2DList sourcePoints, Point2DList targetPoints) {
        try {
            this.transformType = transformType;
            this.sourcePoints2D = sourcePoints;
            this.targetPoints2D = targetPoints;
            // These lists are kept for errorOnPoint and writeGeoreferenceFile.
            sourceCoordinates = this.sourcePoints2D.getCoordinateList();
            targetCoordinates = this.targetPoints2D.getCoordinateList();
            this.transform2D = Transforms.find(this.transformType, sourceCoordinates, targetCoordinates);
            this.meanSquareError = Transforms.getMeanSquareError(sourceCoordinates, targetCoordinates, transform2D);
            return this.meanSquareError;
        } catch (Exception e) {
            Message.printError("GeoreferenceCalculator", e, "Error during transformation calculation '" + transformType + "'");
            return 0;
        }
    }

    /**
     * Executes the geo referencing with the given transform type and
     * the given source and target points.
     * Returns the mean quadratic error occuring with this transformation.
     */
    public double calculate(String transformType, Point3DList sourcePoints, Point3DList targetPoints) {
        try {
            this.transformType = transformType;
            this.sourcePoints3D = sourcePoints;
            this.targetPoints3D = targetPoints;
            sourceCoordinates = this.sourcePoints3D.getCoordinateList();
            targetCoordinates = this.targetPoints3D.getCoordinateList();
            this.transform3D = Transforms3D.find(this.transformType, sourceCoordinates, targetCoordinates);
            this.meanSquareError = Transforms3D.getMeanSquareError(sourceCoordinates, targetCoordinates, transform3D);
            return this.meanSquareError;
        } catch (Exception e) {
            Message.printError("GeoreferenceCalculator", e, "Error during transformation calculation '" + transformType + "'");
            return 0;
        }
    }

    /**
     * Writes a georeference file. Given are the file and the actual
     * CRS of the reference map.
     */
    public boolean writeGeoreferenceFile(File file, String crsName, String sourceCrsName) {
        Message.print("GeoreferenceCalculator", "Write georeference file");
        Message.print("GeoreferenceCalculator", "Source CRS (new) = " + crsName);
        Message.print("GeoreferenceCalculator", "Target CRS (ref) = " + sourceCrsName);

        if (dimensions == 2) {
            CoordinateTransform3D transform = new CoordinateTransform3D(this.transform3D);
            // Each control point list is converted with its own CRS before writing.
            List<Coordinate> sourceCoordinates = CreateGeoreferenceFile.transformCoordinates(this.sourceCoordinates, crsName, null);
            List<Coordinate> targetCoordinates = CreateGeoreferenceFile.transformCoordinates(this.targetCoordinates, sourceCrsName, null);
            return CreateGeoreferenceFile.
                    writeGeoreferenceFile(file, transform, transformType, sourceCoordinates, targetCoordinates);
        } else {
            AffineTransform2D transform = AffineTransform2D.fromAffineTransform(this.transform2D, null);
            List<Coordinate> sourceCoordinates = CreateGeoreferenceFile.transformCoordinates(this.sourceCoordinates, crsName, null);
            List<Coordinate> targetCoordinates = CreateGeoreferenceFile.transformCoordinates(this.targetCoordinates, sourceCrsName, null);
            return CreateGeoreferenceFile.
                    writeGeoreferenceFile(file, transform, transformType, sourceCoordinates, targetCoordinates);
        }
    }

    /**
     * Gets the 2D transform for this georeferencing. This is null,
     * if the geo referencer works in 3D.
     */
    public AffineTransform getTransform2D() {
        return transform2D;
    }

    /**
     * Gets the 3D transform for this georeferencing. This is null,
     * if the geo referencer works in 2D.
     */
    public Transform3D getTransform3D() {
        return transform3D;
    }

    /**
     * Gets the error occurring on the point with the given name when
     * transforming the points.
     */
    public double errorOnPoint(int dim, String pointName) {
        int index;
        if (dim == 2) {
            index = sourcePoints3D.getPointIndex(pointName);
            // A name not in the list gives 0, not an error.
            if (index < 0) {
                return 0;
            }
            return Transforms3D.getError(sourceCoordinates, targetCoordinates, index, transform3D);
        } else {
            index = sourcePoints2D.getPointIndex(pointName);
            if (index < 0) {
                return 0;
            }
            return Transforms.getError(sourceCoordinates, targetCoordinates, index, transform2D);
        }
    }

    /**
     * Transforms the dataset with the given name and returns a new
     * transformed dataset.
     */
    public I_DataSet transformDataSet_NEW_TEST(I_OrbitClient client, String dataSetName) throws Exception {

        //get/read path and models
        I_OrbitClient readClient = OrbitClientFactory.create();
        readClient.open();
        I_DataSet readDataset = readClient.openDataSet(dataSetName);
        Model[] models = readDataset.getModels();
        readDataset.close();
        readClient.close();

        //rename path
        String filename = dataSetName;
        I_OrbitClient OC = client;
        String[] names = Files.split3(filename);
        String res;
        int i = 1;
        boolean isFree = false;
        // Tries counters 1, 2, ... inserted between the second and third part of the split name,
        // and takes the first name the client does not already have open.
        while (!isFree) {
            res = names[0] + names[1] + i + names[2];
            if (OC.findDataSet(res) != null) {
                i++;
            } else {
                filename = res;
                isFree = true;
            }
        }

        //open, save, and transform the dataset
        I_DataSet dataSet = client.openDataSet(filename);
        SetModels sm = new SetModels(models);
        TransformDataSet change = new TransformDataSet(AffineTransform2D.
                fromAffineTransform(transform2D, null));
        // Models are set before the transform in one change list, so the transform applies to the
        // copied models.
        dataSet.change(new DataSetChangeList(new DataSetChange[]{sm, change}), false);

        // load the legend
        GeoreferenceModule.readLegend(dataSet, filename);
        return dataSet;
    }

    /**
     * Transforms the dataset with the given name and returns a new
     * transformed dataset.
     */
    public I_DataSet transformDataSet(I_OrbitClient client, String dataSetName, CoordinateTransform transform) throws Exception {
        // If the dataset was already opened, close it first
        I_DataSet oldInstance = client.findDataSet(dataSetName);
        if (oldInstance != null) {
            oldInstance.close();
        }
        I_DataSet dataSet = client.openDataSet(dataSetName);
        // The legend is read before the transform is applied.
        GeoreferenceModule.readLegend(dataSet, dataSetName);
        TransformDataSet change = new TransformDataSet(transform);
        dataSet.change(new DataSetChangeList(new DataSetChange[]{change}), false);
        return dataSet;
    }

    /**
     * Transforms the dataset with the given name and returns a new
     * transformed dataset.
     */
    public I_DataSet transformDataSet(I_OrbitClient client, String dataSetName) throws Exception {
        return transformDataSet(client, dataSetName, AffineTransform2D.
                fromAffineTransform(transform2D, null));
    }

    /**
     * Transforms a point cloud dataset.
     */
    public I_DataSet transformPointCloudDataSet(I_OrbitClient client, String dataSetName) throws Exception {
        // Case-sensitive check; only ".ovf" datasets are transformed in place through the client.
        if (dataSetName.endsWith(".ovf")) {
            return this.transformDataSet(client, dataSetName, new CoordinateTransform3D(this.transform3D));
        } else {
            File inputFile = new File(dataSetName);
            String input = inputFile.getPath();
            String[] inputParts = Files.split3(input);
            // Other point clouds are written to a new file, with "_transform" inserted between the
            // second and third part of the split input path.
            String cmdOutput = inputParts[0] +
                    inputParts[1] + "_transform" + inputParts[2];

            TransformationTool.transform(input,
                    cmdOutput,
                    new CoordinateTransform3D(this.transform3D),
                    new Properties(), null);
            // Copy the ord file
            String inputOrd = Files.replaceExtension(input, "ord");
            File ordFile = new File(inputOrd);
            if (ordFile.exists()) {
                File outputOrdFile = new File(Files.replaceExtension(cmdOutput, "ord"));
                Files.copyFile(ordFile, outputOrdFile, null);
            }
            // Copy the olg file
            String inputOlg = Files.replaceExtension(input, "olg");
            File olgFile = new File(inputOlg);
            if (olgFile.exists()) {
                File outputOlgFile = new File(Files.replaceExtension(cmdOutput, "olg"));
                Files.copyFile(olgFile, outputOlgFile, null);
            }
            return client.openDataSet(cmdOutput);
        }
    }
}
