/*
 * Maps the name of a mamt data directory, one of eight fixed type names, to its CSV file, its
 * expected field count, the 1-based column holding the row ID, a line or area model definition,
 * and a table of attribute columns. Rows are then turned into geometry and attributes:
 * getSpatialObject builds one line or area from a group of rows, and getAttributeSets copies each
 * row's attribute columns into attribute sets. The TreeMap from getMetaDataFields is the shared
 * key: addAttributeDefinitions, getIndexAttributeName and getAttributeSets all walk it in
 * ascending column order. addAttributeDefinitions(ModelDefinition, …) must run before
 * getAttributeSets, which looks up the attribute set it adds.
 */
package com.torvibex.app.ext.inventory_suite.mamt;

import com.torvibex.app.ext.inventory_suite.client.RequiredAttributes;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * {@link MamtUtils}
 * This class traverse mamt data, create model definitions and create spatial objects
 */
public class MamtUtils {
    /**
     * The same eight strings are matched again in every if-chain below, so adding a type means
     * extending each chain as well as this array.
     */
    private static final String[] typeNames = { "ChannelizingStrip", "InterSectionArea",
            "LaneLink", "RoadEdge", "RoadLine", "RoadMark", "RoadSign", "TunnelBorder"};

    /**
     * Check if directory is a directory to be imported
     * @param dirName Name of the directory
     * @return TRUE directory can be imported, FALSE otherwise
     */
    public static boolean isCorrectImportDirectory(String dirName) {
        // Exact, case-sensitive match against the directory's name; "roadsign" would be rejected.
        for (int i = 0; i < typeNames.length; i ++)
            if (typeNames[i].equals(dirName))
                return true;

        return false;
    }

    /**
     * Get the CSV file a the mamt data with the specific type
     *
     * @param root Root directory of mamt data
     * @return CSVFile for a specific mamt type
     */
    public static File getCSVFile(File root) {
        // Stays null when the directory name is not one of the eight types, which makes the method
        // return null before touching the file system.
        String csvFileName = null;

        String rootName;
        // Only the last path element is compared, so a directory ".../RoadSign" resolves to
        // "MERGED_roadSign.csv" inside that same directory.
        if ((rootName = root.getName()).equals("ChannelizingStrip"))
            csvFileName = "MERGED_channelizingStrip.csv";
        else if (rootName.equals("InterSectionArea"))
            csvFileName = "interSectionArea.csv";
        else if (rootName.equals("LaneLink"))
            csvFileName = "laneLink.csv";
        else if (rootName.equals("RoadEdge"))
            csvFileName = "MERGED_roadEdge.csv";
        else if (rootName.equals("RoadLine"))
            csvFileName = "MERGED_roadLine.csv";
        else if (rootName.equals("RoadMark"))
            csvFileName = "MERGED_roadMark.csv";
        else if (rootName.equals("RoadSign"))
            csvFileName = "MERGED_roadSign.csv";
        else if (rootName.equals("TunnelBorder"))
            csvFileName = "MERGED_tunnelBorder.csv";

        if (csvFileName == null)
            return null;

        File csvFile;
        // A known type whose CSV file is absent also yields null, so callers cannot tell an
        // unknown type from a missing file.
        if ((csvFile = new File(root, csvFileName)).exists())
            return csvFile;

        return null;
    }

    /**
     * Get the number of attributes for a specific mamt data set
     *
     * @param root Root directory of mamt data
     * @return Number of attributes for this type of data
     */
    public static int getNumberOfAttributes(File root) {
        // -1 marks an unknown directory. The count is the exact number of comma-separated fields a
        // row must have for getAttributes to accept it, and for each type it equals the highest
        // column key in getMetaDataFields, for example 15 for RoadLine.
        int n = -1;

        String rootName;
        if ((rootName = root.getName()).equals("ChannelizingStrip"))
            n = 7;
        else if (rootName.equals("InterSectionArea"))
            n = 5;
        else if (rootName.equals("LaneLink"))
            n = 8;
        else if (rootName.equals("RoadEdge"))
            n = 9;
        else if (rootName.equals("RoadLine"))
            n = 15;
        else if (rootName.equals("RoadMark"))
            n = 17;
        else if (rootName.equals("RoadSign"))
            n = 21;
        else if (rootName.equals("TunnelBorder"))
            n = 7;

        return n;
    }

    /**
     * Returns the 1-based column of the row ID, read by MamtObject.getFilteredlist as line[indexID
     * - 1], or -1 for an unknown name. It points at the type's ID field in getMetaDataFields:
     * RoadLine uses 5 (LD_ID) rather than its first attribute column 4, and RoadMark and RoadSign
     * use 13 because their first twelve columns hold coordinates.
     */
    public static int getIndexID(File root) {
        int n = -1;

        String rootName;
        if ((rootName = root.getName()).equals("ChannelizingStrip"))
            n = 4;
        else if (rootName.equals("InterSectionArea"))
            n = 4;
        else if (rootName.equals("LaneLink"))
            n = 4;
        else if (rootName.equals("RoadEdge"))
            n = 4;
        else if (rootName.equals("RoadLine"))
            n = 5;
        else if (rootName.equals("RoadMark"))
            n = 13;
        else if (rootName.equals("RoadSign"))
            n = 13;
        else if (rootName.equals("TunnelBorder"))
            n = 4;

        return n;
    }

    /**
     * Create Model definition object based on line data
     * @return Model definition object
     */
    private static ModelDefinition createLineModelDefinition() {
        // Differs from the area definition only in the two integer arguments after the coordinate
        // model.
        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5,
                1, null);
    }

    /**
     * Create Model definition object based on objects like polygons
     * @return Model defintion object
     */
    private static ModelDefinition createAreaModelDefinition() {
        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6,
                2, null);
    }

    /**
     * Get the model definition object based on the expected type
     *
     * @param type Expected mamt data
     * @return Model definition
     */
    public static ModelDefinition getModelDefinition(String type) {
        // Stays null for an unknown type. RoadMark and RoadSign get the area definition and the
        // other six the line definition, which decides which branch of getSpatialObject their rows
        // go through.
        ModelDefinition modelDef = null;

        if (type.equals("ChannelizingStrip"))
            modelDef = createLineModelDefinition();
        else if (type.equals("InterSectionArea"))
            modelDef = createLineModelDefinition();
        else if (type.equals("LaneLink"))
            modelDef = createLineModelDefinition();
        else if (type.equals("RoadEdge"))
            modelDef = createLineModelDefinition();
        else if (type.equals("RoadLine"))
            modelDef = createLineModelDefinition();
        else if (type.equals("RoadMark"))
            modelDef = createAreaModelDefinition();
        else if (type.equals("RoadSign"))
            modelDef = createAreaModelDefinition();
        else if (type.equals("TunnelBorder"))
            modelDef = createLineModelDefinition();

        return modelDef;
    }

    //---------------------------------------------------------------------------------------------------------
    // Attributes
    //----------

    /**
     * Get the list of attributes names for in this mamt data set
     *
     * @param type Expected mamt data
     * @return List of attribute names
     */
    public static TreeMap<Integer, String> getMetaDataFields(String type) {
        // Keys are 1-based CSV column numbers and values are "NAME;description" pairs later split
        // on ";". Columns below the lowest key hold coordinates: 1 to 3 for line types, 1 to 12
        // for RoadMark and RoadSign. An unknown type gives an empty map.
        TreeMap<Integer, String> set = new TreeMap<Integer, String>();

        if (type.equals("ChannelizingStrip")) {
            set.put(4, "ZZ_ID" + ";" + "Zebra zone ID");
            set.put(5, "LDL_ID" + ";" + "Lane division line ID");
            set.put(6, "FN_BM" + ";" + "File No Before merged");
            set.put(7, "ZZ_ID_BM" + ";" + "Zebra Zone ID Before merged");
        } else if (type.equals("InterSectionArea")) {
            set.put(4, "ISA_ID" + ";" + "Inter section Area ID");
            set.put(5, "PRE_ERR" + ";" + "Prediction error");
        } else if (type.equals("LaneLink")) {
            set.put(4, "LL_ID" + ";" + "Lane link ID");
            set.put(5, "RLD_ID" + ";" + "Right Lane division line ID");
            set.put(6, "LLD_ID" + ";" + "Left Lane division line ID");
            set.put(7, "SLD_ID" + ";" + "Straddling Lane division line ID");
            set.put(8, "PRE_ERR" + ";" + "Prediction error");
        } else if (type.equals("RoadEdge")) {
            set.put(4, "SE_ID" + ";" + "Shoulder edge ID");
            set.put(5, "ALE_FL" + ";" + "Alert flag");
            set.put(6, "PRE_ERR" + ";" + "Prediction error");
            set.put(7, "ACC_FL" + ";" + "Access flag");
            set.put(8, "FN_BM" + ";" + "File No Before merged");
            set.put(9, "SE_ID_BM" + ";" + "Shoulder edge ID Before merged");
        } else if (type.equals("RoadLine")) {
            set.put(4, "DL_COD" + ";" + "Dashed line Code");
            set.put(5, "LD_ID" + ";" + "Lane division line ID");
            set.put(6, "SUB_ID" + ";" + "Sub ID");
            set.put(7, "DF_VEH" + ";" + "Distance from vehicle");
            set.put(8, "LT_COD" + ";" + "Line type code");
            set.put(9, "DS_COD" + ";" + "Deceleration sign code");
            set.put(10, "LW_SP" + ";" + "Line width of start point");
            set.put(11, "LW_EP" + ";" + "Line width of end point");
            set.put(12, "ALE_FL" + ";" + "Alert flag");
            set.put(13, "PRE_ERR" + ";" + "Prediction error");
            set.put(14, "FN_BM" + ";" + "File No Before merged");
            set.put(15, "LD_ID_BM" + ";" + "Lane division line ID Before merged");
        } else if (type.equals("RoadMark")) {
            set.put(13, "RM_ID" + ";" + "ID");
            set.put(14, "RM_COD" + ";" + "Road mark code");
            set.put(15, "RM_ACC" + ";" + "Accuracy");
            set.put(16, "FN_BM" + ";" + "File No Before merged");
            set.put(17, "RM_ID_BM" + ";" + "Road mark ID Before merged");
        } else if (type.equals("RoadSign")) {
            set.put(13, "SUB_ID" + ";" + "ID-subID");
            set.put(14, "RS_COD" + ";" + "Road sign code");
            set.put(15, "SH_COD" + ";" + "Shape code");
            set.put(16, "CO_COD" + ";" + "Color code");
            set.put(17, "SS_COD" + ";" + "Support sign code");
            set.put(18, "MAX_VEL" + ";" + "Max velocity");
            set.put(19, "RS_ACC" + ";" + "Accuracy");
            set.put(20, "FN_BM" + ";" + "File No Before merged");
            set.put(21, "RS_ID_BM" + ";" + "Road sign ID Before merged");
        } else if (type.equals("TunnelBorder")) {
            set.put(4, "TB_ID" + ";" + "Tunnel border ID");
            set.put(5, "LR_FL" + ";" + "Left/Right flag");
            set.put(6, "FN_BM" + ";" + "File No Before merged");
            set.put(7, "TB_ID_BM" + ";" + "Tunnel border ID Before merged");
        }

        return set;
    }

    //--------------------------------------------------------------------------------------------------
    // Create spatial objects
    //----------------------

    private static Coord3dDouble parseCoordinate(int start, String[] line, String sourceCRS, String outputCRS) {
        // Fields are read as latitude, longitude, altitude from three consecutive columns, but the
        // coordinate is built with longitude first. An unparseable field becomes 0.
        double latitude = Numbers.getDouble(line[start + 0], 0);
        double longitude = Numbers.getDouble(line[start + 1], 0);
        double altitude = Numbers.getDouble(line[start + 2], 0);

        // Skips the transform only when the two CRS strings are equal text.
        if (sourceCRS.equals(outputCRS))
            return new Coord3dDouble(longitude, latitude, altitude);

        return CRSTransform.transformCoordinate(new Coord3dDouble(longitude, latitude, altitude), sourceCRS, outputCRS);
    }

    /**
     * Get spatial object from a given line
     *
     * @param def       Model definition
     * @param line      Line
     * @param sourceCRS Source CRS
     * @param outCRS    Output CRS
     * @return Spatial object
     */
    public static SpatialObject getSpatialObject(ModelDefinition def, ArrayList<String[]> line, String sourceCRS, String outCRS) {
        // Line branch: each row contributes one vertex from its first three columns. The first row
        // starts the path and every later row extends it, so the list order is the vertex order;
        // an empty list gives a line over an empty path.
        if (def.getSpatialObjectType() == SpatialLine.TYPE) {
            SPath path = new SPath(CoordinateModel.CM_3D);

            for (int i = 0; i < line.size(); i++) {
                Coord3dDouble coord = parseCoordinate(0, line.get(i), sourceCRS, outCRS);

                if (path.isEmpty())
                    path.moveTo(coord);
                else
                    path.lineTo(coord);
            }

            return new SpatialLine(path);
        } else if (def.getSpatialObjectType() == SpatialArea.TYPE) {
            SPath path = new SPath(CoordinateModel.CM_3D);

            // Area branch: each row is one closed quadrilateral built from four coordinate triples
            // at offsets 0, 3, 6 and 9, and each row becomes a separate part of a single area. A
            // definition of any other spatial type falls through to null.
            for (int i = 0; i < line.size(); i++) {
                String[] datas = line.get(i);

                SPart part = new SPart(CoordinateModel.CM_3D);

                part.moveTo(parseCoordinate(0, datas, sourceCRS, outCRS));
                part.lineTo(parseCoordinate(3, datas, sourceCRS, outCRS));
                part.lineTo(parseCoordinate(6, datas, sourceCRS, outCRS));
                part.lineTo(parseCoordinate(9, datas, sourceCRS, outCRS));
                part.close();

                path.addPart(part);
            }

            return new SpatialArea(path);
        }

        return null;
    }

    //----------------------------------------------------------------------------------------------------
    // Create attribute set definition and store the datas
    //-----------------------------
    /**
     * Return a list of parts
     * @param line Line of attributes
     * @param size Size of the list
     * @return Part list
     */
    public static String[] getAttributes(String line, int size) {
        String[] attrs;

        // A row is rejected with null when splitting on "," gives nothing or a field count other
        // than size. For RoadLine, with size 15, a row of 14 or 16 fields is dropped.
        if ((attrs = Strings.split(line, ",")) == null || attrs.length == 0) {
            return null;
        }

        if (attrs.length != size)
            return null;

        return attrs;
    }

    public static String[] getAttributeNameAndDescription(String line) {
        // Splits a getMetaDataFields value into [short name, description], for example
        // "RM_COD;Road mark code" into "RM_COD" and "Road mark code".
        return Strings.split(line, ";");
    }

    /**
     * Create the list of attribute definitions based on the meta data fields
     * @param def Model definition
     * @param metaDataFields Meta data fields
     */
    public static void addAttributeDefinitions(ModelDefinition def, TreeMap<Integer, String> metaDataFields) {
        // One definition is built per metadata entry in ascending column order. That order is the
        // position each attribute takes in the set, and getAttributeSets fills its values in the
        // same order.
        ArrayList<AttributeDefinition> set = new ArrayList<AttributeDefinition>();

        for (Integer i : metaDataFields.keySet()) {
            String line = metaDataFields.get(i);

            String[] nameAndDescription = getAttributeNameAndDescription(line);

            // The short code becomes the attribute name and the description becomes its
            // user-facing name.
            AttributeDefinition def1 = new AttributeDefinition(nameAndDescription[0], null, 8, null);
            def1.setUserName(nameAndDescription[1]);

            set.add(def1);
        }

        // Registered under the default attribute set ID, which is the ID getAttributeSets looks
        // up.
        AttributeSetDefinition setDef = AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes", null, set);

        def.addAttributeSet(setDef);
    }

    public static ArrayList<ThemaAttribuut> addAttributeDefinitions(ArrayList<ThemaAttribuut> thema, TreeMap<Integer, String> metaDataFields) {
        // Returns a new list: the given theme attributes come first and are left unchanged, then
        // one string-typed attribute is appended per metadata entry in column order.
        ArrayList<ThemaAttribuut> tA = new ArrayList<ThemaAttribuut>();

        for (int i = 0; i < thema.size(); i ++)
            tA.add(thema.get(i));

        for (Integer i : metaDataFields.keySet()) {
            String line = metaDataFields.get(i);

            String[] nameAndDescription = getAttributeNameAndDescription(line);

            String attrName = nameAndDescription[0];
            String description = nameAndDescription[1];

            tA.add(new ThemaAttribuut ( attrName, description, RequiredAttributes.ATTRIBUTE_TYPES_STRING, true, null, null, null, "add"));
        }

        return tA;
    }

    /**
     * Returns the 1-based column key whose short name matches exactly, for example 14 for "RM_COD"
     * in the RoadMark table, or -1 when no entry matches.
     */
    public static int getIndexAttributeName(TreeMap<Integer, String> metaDataFields, String attrName) {
        for (Integer i : metaDataFields.keySet()) {
            String line = metaDataFields.get(i);

            String[] nameAndDescription = getAttributeNameAndDescription(line);

            String name = nameAndDescription[0];

            if (name.equals(attrName))
                return i;
        }

        return -1;
    }

    public static AttributeSet[] getAttributeSets(ModelDefinition def, TreeMap<Integer, String> metaDataFields, ArrayList<String[]> list) {
        // Finds the set added by addAttributeDefinitions(ModelDefinition, …); the model must have
        // been through that call first.
        AttributeSetDefinition setDef = def.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);

        ArrayList<AttributeSet> array = new ArrayList<AttributeSet>();

        for (int i = 0; i < list.size(); i ++) {
            String[] datas = list.get(i);

            // Each row gets its own default attribute set, created with the row's position i in
            // the list.
            AttributeSet set = AttributeSet.createDefault(setDef, i);

            int k = 0;
            // k counts attribute positions from 0 while j is the 1-based CSV column. For RoadMark,
            // position 0 takes datas[12] (column 13, RM_ID) and position 4 takes datas[16] (column
            // 17). Both loops walk the same TreeMap, so values line up with the definitions.
            for (Integer j : metaDataFields.keySet()) {
                set.setObject(setDef, k, datas[j - 1]);

                k ++;
            }

            array.add(set);
        }

        return array.toArray(new AttributeSet[0]);
    }
}
