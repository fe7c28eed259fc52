/*
 * Writes a point cloud to a file whose format is picked from the file name's ending. Formats that
 * StandardWriters accepts go to it. A ".txt" name gets a tab-separated text table. For the
 * multi-resolution reader overload only, ".ovf", ".ovt" and ".shp" names are built into an
 * in-memory Model and stored through an Orbit client data set. Any other name is only reported
 * with a message and raises no exception. The two extension methods return parallel arrays, so
 * entry i of one describes entry i of the other.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Properties;

public final class Export {

    private Export() {}

    /**
     * Builds the StandardWriters extensions first, then appends txt, ovt, ovf and shp in that
     * order. The descriptions method appends its texts in the same order, so index i in both
     * arrays refers to the same format.
     */
    public static String[] getFileExtensions() {
        ArrayList<String> extensions = new ArrayList<String>();
        for (int i = 0; i < StandardWriters.getFileExtensions().length; i++) {
            extensions.add(StandardWriters.getFileExtensions()[i]);
        }
        extensions.add("txt");
        extensions.add("ovt");
        extensions.add("ovf");
        extensions.add("shp");
        return extensions.toArray(new String[]{});
    }

    /**
     * Must stay in step with getFileExtensions: the StandardWriters descriptions come first, then
     * the four texts for txt, ovt, ovf and shp.
     */
    public static String[] getFileExtensionDescriptions() {
        ArrayList<String> descriptions = new ArrayList<String>();
        for (int i = 0; i < StandardWriters.getFileExtensionDescriptions().length; i++) {
            descriptions.add(StandardWriters.getFileExtensionDescriptions()[i]);
        }
        descriptions.add("Ascii Text format");
        descriptions.add("Orbit Vector Tiled");
        descriptions.add("Orbit Vector File");
        descriptions.add("ESRI Shape format");
        return descriptions.toArray(new String[]{});
    }

    /**
     * Only standard writer formats and ".txt" are handled here; an ".ovf", ".ovt" or ".shp" name
     * falls through to the unsupported message. The Code from StandardWriters is returned for its
     * formats, and null after the text branch or an unsupported name. The endsWith test is
     * case-sensitive, so "a.TXT" is not treated as text.
     */
    public static Code export(PointCloudProvider cloud, String crs, String fileName, Properties properties, ProgressMonitor progressMonitor) throws Exception {
        if (StandardWriters.canWriteFile(fileName)) {
            return StandardWriters.writeFile(fileName, crs, cloud, properties, progressMonitor);
        } else if (fileName.endsWith(".txt")) {
            // The text output is buffered in 256 KiB blocks, and close at the end flushes it.
            BufferedWriter wrt = new BufferedWriter(new TrackedFileWriter(fileName), 256 * 1024);
            // Header row of seven tab-separated columns, matching the order of the values written
            // for each point below.
            wrt.write("x");
            wrt.write("\t");
            wrt.write("y");
            wrt.write("\t");
            wrt.write("z");
            wrt.write("\t");
            wrt.write("red");
            wrt.write("\t");
            wrt.write("green");
            wrt.write("\t");
            wrt.write("blue");
            wrt.write("\t");
            wrt.write("intensity");
            wrt.newLine();
            CloudPoint vPoint;
            // Reads from the provider's current position until nextPoint returns null, with no
            // rewind first, so a partly consumed provider exports only its remaining points.
            while ((vPoint = cloud.nextPoint()) != null) {
                wrt.write("" + vPoint.getX());
                wrt.write("\t");
                wrt.write("" + vPoint.getY());
                wrt.write("\t");
                wrt.write("" + vPoint.getZ());
                wrt.write("\t");
                // The colour is taken as packed RGB in the low 24 bits. For example, 0x00FF8040
                // gives red (rgb>>16)&0xFF = 255, green (rgb>>8)&0xFF = 128, and blue rgb&0xFF =
                // 64.
                int rgb = vPoint.getColor();
                wrt.write("" + ((rgb >> 16) & 0xFF));
                wrt.write("\t");
                wrt.write("" + ((rgb >> 8) & 0xFF));
                wrt.write("\t");
                wrt.write("" + (rgb & 0xFF));
                wrt.write("\t");
                wrt.write("" + vPoint.getIntensity());
                wrt.newLine();
            }
            wrt.close();
        } else
            Message.print("Export", "Export to '" + fileName + "' not supported");
        return null;
    }

    /**
     * Returns nothing, so the StandardWriters status is dropped. Extra steps after a successful
     * standard write attach the CRS to the output and pass the source and target names to
     * PointCloudStyle.
     */
    public static void export(PointCloudReaderMR pcReader, String crs, String fileName, Properties properties, ProgressMonitor progressMonitor) throws Exception {
        Message.print("Export", "Exporting pointcloud '" + pcReader.getClass().getName() + "' (crs " + crs + ") to '" + fileName + "'");
        if (StandardWriters.canWriteFile(fileName)) {
            // Wraps the reader in a plain provider, because StandardWriters consumes a
            // PointCloudProvider and not the reader.
            PointCloudProvider cloud = StandardProvider.create(pcReader, false);
            StandardWriters.writeFile(fileName, crs, cloud, properties, progressMonitor);
            // The CRS is set only after the file has been written, so it applies to the finished
            // resource.
            DataSetCRS.setResourceCRS(fileName, crs);
            PointCloudStyle.writeOlgWhenSourceFileIsOPC(pcReader.getFileName(), fileName);
        } else if (fileName.endsWith(".txt")) {
            // Requests geometry and attributes so that colour and intensity are available for the
            // columns below.
            StandardProviderMR cloud = new StandardProviderMR(pcReader, false, 0, ReadRequest.getGeometryAndAttributes());
            BufferedWriter wrt = new BufferedWriter(new TrackedFileWriter(fileName), 256 * 1024);
            wrt.write("x");
            wrt.write("\t");
            wrt.write("y");
            wrt.write("\t");
            wrt.write("z");
            wrt.write("\t");
            wrt.write("red");
            wrt.write("\t");
            wrt.write("green");
            wrt.write("\t");
            wrt.write("blue");
            wrt.write("\t");
            wrt.write("intensity");
            wrt.newLine();
            CloudPoint vPoint;
            while ((vPoint = cloud.nextPoint()) != null) {
                wrt.write("" + vPoint.getX());
                wrt.write("\t");
                wrt.write("" + vPoint.getY());
                wrt.write("\t");
                wrt.write("" + vPoint.getZ());
                wrt.write("\t");
                int rgb = vPoint.getColor();
                wrt.write("" + ((rgb >> 16) & 0xFF));
                wrt.write("\t");
                wrt.write("" + ((rgb >> 8) & 0xFF));
                wrt.write("\t");
                wrt.write("" + (rgb & 0xFF));
                wrt.write("\t");
                wrt.write("" + vPoint.getIntensity());
                wrt.newLine();
            }
            wrt.close();
        } else if (fileName.endsWith(".ovf") || fileName.endsWith(".ovt") || fileName.endsWith(".shp")) {
            StandardProviderMR cloud = new StandardProviderMR(pcReader, false, 0, ReadRequest.getGeometryAndAttributes());
            // A default ReadRequest is created once and reused for every object built from a
            // point.
            ReadRequest rr = new ReadRequest();
            ModelDefinition md = PointCloudDataSet.createModelDefinition(pcReader);
            Model model = Model.create(md);
            CloudPoint cPoint;
            while ((cPoint = cloud.nextPoint()) != null) {
                model.addObject(PointCloudDataSet.createObject(cPoint, rr, md), true);
            }
            // The client is opened before the data set and closed after it. The CRS is set on the
            // file only once both are closed.
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet ds = client.openDataSet(fileName);
            ds.setModels(new Model[]{model}, true);
            ds.close();
            client.close();
            DataSetCRS.setResourceCRS(fileName, crs);
        } else
            Message.print("Export", "Export to '" + fileName + "' not supported");
    }
}
