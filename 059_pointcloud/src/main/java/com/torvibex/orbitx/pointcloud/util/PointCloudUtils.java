/*
 * Static helpers for point cloud files and their conversion. The small helpers check a file's kind
 * by its extension and read header data by opening a reader and closing it again. They also manage
 * classification colors files: one beside each cloud, and one system file seeded from a bundled
 * resource. For conversion, createProvider picks a reader, and processFile may wrap it in a
 * TransformationProvider and then hands it to writeTarget. writeTarget either passes the points to
 * StandardWriters or builds one in-memory vector model and writes it through the client. When
 * splitting by class, processFile rewinds the shared provider before each class pass and filters
 * it with a ClassificationProvider.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;
import com.torvibex.orbitx.pointcloud.tool.classification.ClassificationProvider;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.text_import.TextImport;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Point cloud helpers of the tools: file kinds, classification files and the processing of a
 * point cloud into a target file.
 */
public final class PointCloudUtils {

    /** The LAS classification names, indexed by class code. */
    private static final String[] CLASS_TITLES = {
        "Created, never classified", "Unclassified", "Ground", "Low vegetation",
        "Medium vegetation", "High vegetation", "Building", "Noise point",
        "Model keypoint", "Water", "Reserved", "Reserved", "Overlap points"};

    /**
     * The constructor is private, so the class cannot be instantiated and all members are used
     * statically.
     */
    private PointCloudUtils() {
    }

    /**
     * Whether a file name is that of an OPC file, by its extension. The file need not exist.
     * @param fileName File name
     * @return True for an ".opc" name
     */
    public static boolean isOPCFile(String fileName) {
        // The name is lowercased first, so "A.OPC" matches too, while a name such as "a.opc.bak"
        // does not; a null name throws.
        return fileName.toLowerCase().endsWith(".opc");
    }

    /**
     * The cell size in meters an OPC (version 3) file was written with, or null for other files.
     * @param fileName File name
     * @return Cell size or null
     */
    public static Double getMetricCellSize(String fileName) {
        try {
            // A missing file, or an OPC file whose version is not VERSION_THAT_ALLOWS_SELECTIONS,
            // yields null without a reader being created.
            if (!FileSystem.exists(fileName) || OPCFile.getVersion(fileName) != OPCFile.VERSION_THAT_ALLOWS_SELECTIONS) {
                return null;
            }
            PointCloudReader reader = OPCFile.createReader(fileName);
            // The reader is cast to PointCloudReaderMR; if the cast fails, the exception is caught
            // below and the result is null.
            Object cellSize = ((PointCloudReaderMR) reader).getProperty("metricCellSize");
            reader.close();
            // An absent property, or one of another type, also gives null.
            return (cellSize instanceof Double) ? (Double) cellSize : null;
        } catch (Exception e) {
            // Every failure is only logged, so callers see nothing but the null.
            Message.printError("PointCloudUtils", e, "Error while reading the cell size of '" + fileName + "'");
            return null;
        }
    }

    /**
     * Set up the OPC write options panel for the given source files of the given format:
     * classification options when the sources can carry classes (LAS and LAZ), colorizing
     * options when every source is an OPC file.
     * @param panel Write options panel
     * @param sourceFiles Source files
     * @param sourceFormat Source format (extension)
     */
    public static void setWriteOptionsPanel(PointCloudWriteOptionsPanel panel, ArrayList<String> sourceFiles, String sourceFormat) {
        // The flag starts true only for a non-empty list, so an empty list leaves the OPC-only
        // colorizing options disabled.
        boolean allOPC = sourceFiles.size() > 0;
        for (String sourceFile : sourceFiles) {
            if (!isOPCFile(sourceFile)) allOPC = false;
        }
        // The format is compared exactly, so the caller must pass a lowercase extension without a
        // dot ("las", not ".LAS").
        boolean classes = sourceFormat.equals("las") || sourceFormat.equals("laz");
        panel.updateTargetFormatOptions("opc");
        panel.enabledComponents(true, classes, allOPC);
        // A disabled option group is also set to a fixed option here, not only disabled.
        if (!classes) panel.setClassificationIgnoreOption();
        if (!allOPC) panel.setColorizeFromSourceOption();
    }

    /**
     * The CRS stored in the header of a point cloud file (OPC file record, LAS GeoKeys), or null.
     * @param fileName File name
     * @return CRS or null
     */
    public static String getCRSHeader(String fileName) throws Exception {
        // OPC readers return the CRS string directly, while LAS headers give a CRS object whose
        // code becomes the string (code 25832 gives "25832"). Any other extension, including
        // ".laz", gives null, and read errors propagate to the caller.
        if (isOPCFile(fileName)) {
            PointCloudReader reader = OPCFile.createReader(fileName);
            String crs = reader.getCRS();
            reader.close();
            return crs;
        }
        if (fileName.toLowerCase().endsWith(".las")) {
            LASReader reader = new LASReader(fileName);
            CRS crs = reader.getHeaderRecord().getFileCRS();
            reader.close();
            return (crs == null) ? null : ("" + crs.getCode());
        }
        return null;
    }

    /**
     * The title of a LAS classification code, in the current language.
     * @param classCode Class code
     * @return Title
     */
    public static String getClassTitle(String classCode) {
        int code;
        try {
            // Trimming lets " 2 " parse; text that is not a number is returned unchanged as its
            // own title.
            code = Integer.parseInt(classCode.trim());
        } catch (NumberFormatException e) {
            return classCode;
        }
        // For example, "2" gives "Ground", "10" gives "Reserved", and "20" or "-1" give "Class 20"
        // or "Class -1". The result is then looked up under "pointcloud.classification.<code>",
        // with this English title as the fallback.
        String title = (code >= 0 && code < CLASS_TITLES.length) ? CLASS_TITLES[code] : ("Class " + code);
        return Settings.getLanguage("pointcloud.classification." + code, title);
    }

    /**
     * The classification colors file of a point cloud file: lines of class code, red, green and
     * blue.
     * @param fileName Point cloud file
     * @return File name
     */
    public static String getClassificationFileName(String fileName) {
        return FileSystem.replaceExtension(fileName, "classification.txt");
    }

    /**
     * The system classification colors file. Where it is missing, the colors of the standard LAS
     * classes that this module ships are written there.
     * @return File name
     */
    public static String getClassificationSystemFileName() {
        // The meta mapping resolves the system data path placeholder.
        String fileName = Settings.replaceMetaMappings("<SYSTEMDATAPATH>/pointcloud/classification.txt");
        // The bundled resource is opened only when the file is missing. If the resource is also
        // absent, nothing is written, but the name is still returned, so callers must check that
        // the file exists.
        InputStream standard = FileSystem.exists(fileName) ? null : ResourceManager.getResourceAsStream("/resources_driver_pointcloud/pointcloud/classification.txt");
        if (standard != null) {
            try {
                FileSystem.writeFileStream(fileName, standard, true);
            } catch (Exception e) {
                // A write failure is only logged; the name is returned regardless.
                Message.printError("PointCloudUtils", e, "Error while writing the system classification file '" + fileName + "'");
            }
        }
        return fileName;
    }

    /**
     * Whether a point cloud file has its classification colors file.
     * @param fileName Point cloud file
     * @return True if it exists
     */
    public static boolean existsClassificationFile(String fileName) {
        // Only the file's existence is checked, not its content.
        return FileSystem.exists(getClassificationFileName(fileName));
    }

    /**
     * Copy the system classification colors file beside a point cloud file.
     * @param fileName Point cloud file
     * @return True if copied, false when there is no system file or the copy failed
     */
    public static boolean copyClassificationFileFromSystemDirectory(String fileName) {
        String systemFile = getClassificationSystemFileName();
        // The system file can still be missing here if seeding it from the resource failed.
        if (!FileSystem.exists(systemFile)) {
            Message.printWarning("PointCloudUtils", "No system classification file '" + systemFile + "'");
            return false;
        }
        try {
            FileSystem.copyFile(systemFile, getClassificationFileName(fileName));
            return true;
        } catch (Exception e) {
            Message.printError("PointCloudUtils", e, "Error while copying the system classification file");
            return false;
        }
    }

    /**
     * Delete a color attribute file made by ColorCalculator, if any.
     * @param fileName Attribute file, or null
     */
    public static void deleteColorAttributeFile(String fileName) throws Exception {
        // A null name and a missing file are both silent no-ops.
        if (fileName == null || !FileSystem.exists(fileName)) {
            return;
        }
        // The file is released from FileMonitor before it is deleted.
        FileMonitor.releaseFile(fileName);
        // A failed delete is only warned about, not thrown.
        if (!FileSystem.deleteFile(fileName)) {
            Message.printWarning("PointCloudUtils", "Failed to delete color attribute file '" + fileName + "'");
        }
    }

    /**
     * Create the provider of a point cloud file. Text files are read with the given text import
     * properties when there are any.
     * @param fileName Point cloud file
     * @param sourceCRS CRS of the file (logged)
     * @param targetCRS CRS of the target (logged)
     * @param request What to read, or null for everything
     * @param importProperties Text import properties, or null
     * @return Provider, or null when no provider reads the file
     */
    public static PointCloudProvider createProvider(String fileName, String sourceCRS, String targetCRS,
            ReadRequest request, Properties importProperties) throws Exception {
        // The CRS values are used for logging only; no transform is applied here.
        Message.print("PointCloudUtils", "Opening '" + fileName + "' (crs " + sourceCRS + ", target crs " + targetCRS + ")");
        // The text reader is used only when properties are given and the file passes
        // checkTextImportFile; otherwise StandardReaders chooses the reader.
        if (importProperties != null && TextImport.checkTextImportFile(fileName)) {
            return new TextFileProvider(fileName, TextImport.getColumnNames(importProperties),
                TextImport.getSeparator(importProperties), TextImport.getSkipFirstLine(importProperties));
        }
        // A null request defaults to geometry and attributes. The result is null when no reader
        // fits.
        return StandardReaders.findProvider(fileName, (request == null) ? ReadRequest.getGeometryAndAttributes() : request);
    }

    /**
     * Write a point cloud to a target file. Point cloud targets go through StandardWriters; other
     * targets (vector data sets) get one point object per point through the orbit client. With
     * splitClassification every class is written to a folder "Class N" beside the target.
     * @param infoOnly True to only print the source information
     * @param provider Source points, in the source CRS
     * @param transform Transform from source to target CRS, or null
     * @param sourceCRS Source CRS
     * @param targetCRS Target CRS
     * @param targetFile Target file
     * @param writeOptions Write options, or null
     * @param preserveOid True to keep the point indexes as object ids of vector targets
     * @param splitClassification True to write each class apart
     * @param client Orbit client for vector targets
     * @param monitor Progress monitor, or null
     * @return Null when written, else the status of the first failing write
     */
    public static Code processFile(boolean infoOnly, PointCloudProvider provider, CoordinateTransform transform,
            String sourceCRS, String targetCRS, String targetFile, Properties writeOptions, boolean preserveOid,
            boolean splitClassification, I_OrbitClient client, ProgressMonitor monitor) throws Exception {
        Message.print("PointCloudUtils", "Processing point cloud from crs " + sourceCRS + " to '" + targetFile + "' (crs " + targetCRS + ")");
        Message.print("PointCloudUtils", "The source has about " + provider.getPointCountEstimate() + " points");
        // Info-only mode stops after logging the estimate and writes nothing; null is the success
        // status.
        if (infoOnly) {
            return null;
        }
        if (transform != null) {
            // The provider is wrapped before any write, so every target, including each class
            // target, receives target CRS coordinates.
            provider = new TransformationProvider(provider, transform);
        }
        if (!splitClassification) {
            return writeTarget(provider, targetCRS, targetFile, writeOptions, preserveOid, client, monitor);
        }

        // One target per class, in a folder beside the target file
        ArrayList<Integer> classes = ListClassifications.listClassifications(provider, monitor);
        File target = new File(targetFile);
        for (int classCode : classes) {
            // Each class pass reads the same provider, so it is rewound to start again at the
            // first point.
            provider.rewind();
            // For target "/data/out.opc" and class 2, the file is "/data/Class 2/out.opc". A bare
            // name has no parent, so the folder resolves against the working directory.
            File folder = new File(target.getParentFile(), "Class " + classCode);
            // The result of mkdirs is ignored; a folder that already exists is fine.
            folder.mkdirs();
            String classFile = new File(folder, target.getName()).getPath();
            Message.print("PointCloudUtils", "Writing class " + classCode + " to '" + classFile + "'");
            Code code = writeTarget(new ClassificationProvider(provider, classCode), targetCRS, classFile, writeOptions, preserveOid, client, monitor);
            // The loop stops at the first failing class, and targets already written for earlier
            // classes remain.
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    /** Write the points of a provider to one target. */
    private static Code writeTarget(PointCloudProvider provider, String targetCRS, String targetFile, Properties writeOptions,
            boolean preserveOid, I_OrbitClient client, ProgressMonitor monitor) throws Exception {
        // Formats known to StandardWriters take the point cloud path; every other target is
        // treated as a vector data set.
        if (StandardWriters.canWriteFile(targetFile)) {
            return StandardWriters.writeFile(targetFile, targetCRS, provider, writeOptions, monitor);
        }

        // A vector target: one point object per point, with color, intensity and attributes
        ArrayList<AttributeDefinition> attributes = new ArrayList<>();
        // Color and intensity always come first. That is why provider attributes with those names
        // are skipped below, since they would otherwise appear twice.
        attributes.add(PointCloudDataSet.ATTRIBUTE_COLOR);
        attributes.add(PointCloudDataSet.ATTRIBUTE_INTENSITY);
        PointAttribute[] pointAttributes = provider.getPointAttributes();
        if (pointAttributes != null) {
            for (PointAttribute attribute : pointAttributes) {
                // Only attribute types from 1 to 7 are copied as object attributes.
                if (attribute.getType() >= 1 && attribute.getType() <= 7
                        && !StandardAttributes.COLOR.hasName(attribute.getName())
                        && !StandardAttributes.INTENSITY.hasName(attribute.getName())) {
                    attributes.add(new AttributeDefinition(attribute.getName(), attribute.getDescription(), attribute.getType(), null));
                }
            }
        }
        // The model has one definition: id 1, named "Points", 3D coordinates, using the default
        // attribute set with the attributes collected above.
        ModelDefinition modelDefinition = ModelDefinition.create(1L, "Points",
            CoordinateModel.CM_3D, 1, 0,
            AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME, null, attributes));
        Model model = Model.create(modelDefinition);
        ReadRequest request = new ReadRequest();
        CloudPoint point;
        long index = 0;
        while ((point = provider.nextPoint()) != null) {
            // The index is changed on a copy, so the provider's own point is left unaltered.
            CloudPoint copy = point.copy();
            // Without preserveOid, object ids run from 0 upward in read order.
            if (!preserveOid) copy.setIndex(index);
            // All objects are held in the in-memory model until the whole data set is written
            // after the loop.
            model.addObject(PointCloudDataSet.createObject(copy, request, modelDefinition), true);
            index++;
            if (monitor != null && monitor.shouldCancel()) {
                // Cancellation is checked after each point; on cancel the data set is never
                // opened, so the target is not written.
                return OPCFile.CANCELLED_BY_USER;
            }
        }
        // The data set is opened, given the single model and closed before its CRS is recorded for
        // the target file.
        I_DataSet dataSet = client.openDataSet(targetFile);
        dataSet.setModels(new Model[] {model}, true);
        dataSet.close();
        DataSetCRS.setResourceCRS(targetFile, targetCRS);
        // After the loop, index equals the number of objects written.
        Message.print("PointCloudUtils", "Written " + index + " point objects to '" + targetFile + "'");
        return null;
    }
}
