/*
 * Reads line objects from a dataset file through an Orbit client, turns them into ClashLine values
 * (optionally reprojected into a target CRS), and defines and writes the two roll attributes those
 * lines can carry. A model counts as having rolls only when its default attribute set holds both
 * ROLL_1 and ROLL_2. When it does, getClashLines makes one ClashLine per object with its two
 * rolls; otherwise it makes one roll-less ClashLine per pair of consecutive vertices.
 * setRollValues looks both attributes up by name, so addRollAttributeDefinitions must have added
 * them to the same definition first. Both reading methods open a client, open the dataset, read
 * model 1, then close the dataset before the client.
 */
package com.torvibex.detection.util.clash;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * This class check if the model used to check clashes contains roll attribute or not.
 */
public class ClashUtils {

    /******************************************************************
     * DEFINITION, ADD AND UPDATE ATTRIBUTES "ROLLS"
	 *******************************************************************/

    /**
     * Add definition of attribute "Rolls 1" and "Rolls 2" to model definition.
     *
     * @param attributeSetDefinition Definition of {@link AttributeSetDefinition}.
     */
    public static void addRollAttributeDefinitions(AttributeSetDefinition attributeSetDefinition) {
        // The keys ROLL_1 and ROLL_2 must match the strings looked up in setRollValues,
        // getClashLines and hasRollValues; the user name is set separately from that key.
        AttributeDefinition roll1 = new AttributeDefinition("ROLL_1", null, 7, null);
        roll1.setUserName("Roll 1");
        attributeSetDefinition.add(roll1);

        AttributeDefinition roll2 = new AttributeDefinition("ROLL_2", null, 7, null);
        roll2.setUserName("Roll 2");
        attributeSetDefinition.add(roll2);
    }

    /**
     * Update roll values.
     *
     * @param attributeSetDefinition Definition of {@link AttributeSetDefinition}.
     * @param attributeSet           Attributes.
     * @param cline                  Line.
     */
    public static void setRollValues(AttributeSetDefinition attributeSetDefinition, AttributeSet attributeSet,
                                     ClashLine cline) {
        // Positions come from indexOf by name, so both roll attributes must already be in this
        // definition. A ClashLine built without rolls holds 0 for both, so writing it stores 0 and
        // 0.
        attributeSet.setObject(attributeSetDefinition,
                attributeSetDefinition.indexOf("ROLL_1"),
                cline.getRoll1());
        attributeSet.setObject(attributeSetDefinition,
                attributeSetDefinition.indexOf("ROLL_2"),
                cline.getRoll2());
    }

    /******************************************************************
     * FUNCTIONS
	 *******************************************************************/

    /**
     * Get All lines in the dataset model contained into "path" parameter.
     *
     * @param path      File to use to get the lines.
     * @param targetCRS Coordinate Reference System code in which to return values. Can be null to take the model CRS.
     * @return All the lines.
     */
    public static ArrayList<ClashLine> getClashLines(String path, String targetCRS) {
        I_OrbitClient orbitClient = null;
        I_DataSet dataSet = null;
        try {
            // A null or non-existent path returns null. This differs from the empty list returned
            // when the dataset opens but has no model 1 or no objects.
            if (path == null || !FileSystem.exists(path)) {
                return null;
            }
            ArrayList<ClashLine> list = new ArrayList<>();
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            dataSet = orbitClient.openDataSet(path);
            if (dataSet != null) {
                // Only the model with id 1 is read; any other model in the dataset is not looked
                // at.
                Model model = dataSet.getModel(1L);
                if (model != null) {
                    int count = model.getObjectCount();
                    if (count > 0) {
                        // The dataset CRS is the source of every transform below, and it is the
                        // CRS stored on each line when targetCRS is null.
                        String crsValue = dataSet.getDataSetDescription().getCRS();
                        ModelDefinition mdef = model.getDefinition();
                        AttributeSetDefinition attributeSetDefinition = mdef
                                .findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);

                        // The roll branch runs only when both lookups are non-negative. If either
                        // attribute is absent, the rolls are not read and lines are built segment
                        // by segment in the else branch.
                        int id1 = attributeSetDefinition.indexOf("ROLL_1");
                        int id2 = attributeSetDefinition.indexOf("ROLL_2");
                        if (id1 >= 0 && id2 >= 0) {
                            for (int i = 0; i < count; i++) {
                                SpatialInformationObject spatialInformationObject = model.getObject(i);
                                // The cast expects every object in the model to be a SpatialLine.
                                // Any other spatial type throws a ClassCastException, which the
                                // catch below turns into a null result for the whole call.
                                SpatialLine spatialLine = (SpatialLine) spatialInformationObject.getSpatialObject();
                                SPath path2 = spatialLine.getPath();
                                // Only the start of the first part and the end of the last part
                                // are used, so a polyline becomes one straight chord. For example,
                                // vertices (0,0), (5,5), (10,0) give a single line from (0,0) to
                                // (10,0).
                                OPoint3D startPoint = OPoint3D
                                        .fromCoordinate(path2.getFirstPart().getStartCoordinate(), true);
                                if (targetCRS != null) {
                                    startPoint = CRSTransform.transformPoint(startPoint, crsValue, targetCRS);
                                }
                                OPoint3D endPoint = OPoint3D.fromCoordinate(path2.getLastPart().getEndCoordinate(),
                                        true);
                                if (targetCRS != null) {
                                    endPoint = CRSTransform.transformPoint(endPoint, crsValue, targetCRS);
                                }
                                OLine3D line = OLine3D.fromPoints(startPoint, endPoint);
                                // The attribute is concatenated with an empty string, so a null
                                // value becomes the text "null" before parsing. The 0 is the
                                // fallback passed to Numbers.getDouble.
                                double roll1 = Numbers.getDouble(
                                        "" + spatialInformationObject.getAttribute(mdef, attributeSetDefinition.getName(),
                                                "ROLL_1"),
                                        0);
                                double roll2 = Numbers.getDouble(
                                        "" + spatialInformationObject.getAttribute(mdef, attributeSetDefinition.getName(),
                                                "ROLL_2"),
                                        0);
                                // The CRS stored on the line records the system its points are now
                                // in: the target when a transform was applied, the dataset CRS
                                // otherwise.
                                if (targetCRS != null) {
                                    list.add(new ClashLine(line, targetCRS, roll1, roll2));
                                } else {
                                    list.add(new ClashLine(line, crsValue, roll1, roll2));
                                }
                            }

                        } else {
                            // Each consecutive vertex pair becomes its own ClashLine, so a line
                            // with n coordinates adds n-1 entries. Three vertices give two lines;
                            // a single vertex gives none.
                            for (int i = 0; i < count; i++) {
                                SpatialInformationObject oin = model.getObject(i);
                                SpatialLine spatial = (SpatialLine) oin.getSpatialObject();
                                Coordinate[] coordinates = spatial.listCoordinates();
                                for (int it = 0; it < coordinates.length - 1; it++) {
                                    if (targetCRS == null) {
                                        OLine3D line = OLine3D.fromCoordinates(coordinates[it], coordinates[it + 1]);
                                        list.add(new ClashLine(line, crsValue));
                                    } else {
                                        // Both endpoints are transformed one at a time, so an
                                        // interior vertex shared by two adjacent segments is
                                        // transformed twice.
                                        OLine3D line = OLine3D.fromCoordinates(
                                                CRSTransform.transformCoordinate(coordinates[it], crsValue, targetCRS),
                                                CRSTransform.transformCoordinate(coordinates[it + 1], crsValue,
                                                        targetCRS));
                                        list.add(new ClashLine(line, targetCRS));
                                    }
                                }
                            }
                        }
                    }
                }
                // The dataset is closed only when openDataSet returned one, but the client is
                // closed in both cases before returning.
                orbitClient.closeDataSet(path);
            }
            orbitClient.close();
            return list;
        } catch (Exception e) {
            // Any failure gives null rather than a partial list, and whatever was opened is
            // closed here.
            Message.printError("ClashUtils", e, "Error while get clash lines");
            // The client reference is checked because the exception may come from the factory or
            // from open, before a client exists. Errors during this cleanup are discarded so that
            // the method still returns null.
            if (orbitClient != null) {
                try {
                    if (dataSet != null) {
                        orbitClient.closeDataSet(path);
                    }
                    orbitClient.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Check if the model contains attribute "Roll 1" and "Roll 2".
     *
     * @param file The {@link File} to check.
     * @return True if there is Roll definition, False otherwise.
     */
    public static boolean hasRollValues(File file) {
        try {
            // A missing file, an absent roll attribute and any exception all return false, so a
            // caller cannot tell them apart.
            if (file == null || !FileSystem.exists(file.getAbsolutePath())) {
                return false;
            }
            boolean roll = false;
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            I_DataSet dataSet = orbitClient.openDataSet(file.getAbsolutePath());
            if (dataSet != null) {
                Model model = dataSet.getModel(1L);
                ModelDefinition mdef = model.getDefinition();
                AttributeSetDefinition attributeSetDefinition = mdef
                        .findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);

                int id1 = attributeSetDefinition.indexOf("ROLL_1");
                int id2 = attributeSetDefinition.indexOf("ROLL_2");
                // Both attributes are required, matching the test in getClashLines. A model with
                // only one of them reports false and gets roll-less lines.
                if (id1 >= 0 && id2 >= 0) {
                    roll = true;
                }
                orbitClient.closeDataSet(file.getAbsolutePath());
            }
            orbitClient.close();
            return roll;
        } catch (Exception e) {
            Message.printError("ClashUtils", e, "Error while check roll values");
            return false;
        }
    }
}
