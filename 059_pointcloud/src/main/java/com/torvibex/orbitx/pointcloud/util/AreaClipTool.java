/*
 * Reads the area of the first object in a clip dataset, passes the source pointcloud through an
 * AreaClipProvider, and writes the points that are kept to a new OPC file in the given CRS.
 * Arguments are parsed and handed to Start.init, then the clip file, source file, target file and
 * crs are checked in that order. The clip area is read and the client is closed before any point
 * is read. Any exception thrown along the way is reported, and the tool exits with code 1, while
 * success exits with code 0.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.geom.Area;
import java.io.File;

/**
 * Simple tool to copy a pointcloud and clip
 * it given an area dataSet as a reference.
 *
 */

public final class AreaClipTool {

    /**
     * The class only holds the static entry point, so no instances are made.
     */
    private AreaClipTool() {
    }

    /**
     * Program entry point.
     * @param args the arguments.
     */

    public static void main(String[] args) {

        try {

            // Initialize orbit

            Arguments arguments = new Arguments(args);

            Start.init(arguments);

            // Check clip file

            String clipfile = arguments.getValue("clipfile");

            // The clip and source paths must already exist on disk. Each failed check prints an
            // error and calls Start.exit(1).
            if (!(new File(clipfile)).exists()) {
                Message.printError("AreaClipTool", "Clip file '" + clipfile + "' not found");
                Start.exit(1);
            }

            // Check source file

            String sourcefile = arguments.getValue("sourcefile");

            if (!(new File(sourcefile)).exists()) {
                Message.printError("AreaClipTool", "Source file '" + sourcefile + "' not found");
                Start.exit(1);
            }

            // Check target file

            String targetfile = arguments.getValue("targetfile");

            // The check is reversed here: an existing target file is refused, so output never
            // lands on a file already present.
            if ((new File(targetfile)).exists()) {
                Message.printError("AreaClipTool", "Target file '" + targetfile + "' exists");
                Start.exit(1);
            }

            // Retrieve CRS

            String crs = arguments.getValue("crs");

            // The crs value is passed unchanged to the WriteRequest as the CRS of the written
            // file.
            if (crs == null) {
                Message.printError("AreaClipTool", "Missing argument 'crs'");
                Start.exit(1);
            }

            // Start work

            Message.print("AreaClipTool", "Pointcloud 'area clip' tool");
            Message.print("AreaClipTool", "Clip file is '" + clipfile + "'");
            Message.print("AreaClipTool", "Source file is '" + sourcefile + "'");
            Message.print("AreaClipTool", "Target file is '" + targetfile + "'");
            Message.print("AreaClipTool", "CRS is '" + crs + "'");

            // Retrieve clip area

            String  clipDataSet = clipfile;

            // Open client

            I_OrbitClient client = OrbitClientFactory.create();
            client.open();

            // Open the clip dataset and read the area of its first object

            I_DataSet dataSet = client.openDataSet(clipDataSet);
            // Only the first model definition and object 0 of that model are read. If that object
            // is not a SpatialArea, the cast throws ClassCastException, which reaches the catch
            // below.
            long modelId = dataSet.getModelDefinitions()[0].getId();
            SpatialArea spatialObject = (SpatialArea) dataSet.getModel(modelId).getObject(0).getSpatialObject();
            // The Area is built from the object's path. AreaClipProvider first rejects points by
            // its bounds, then tests them against this Area.
            Area area = new Area(spatialObject.getPath());
            dataSet.close();

            // Close client

            client.close();

            Area clipArea = area;

            Message.print("AreaClipTool", "Read clip area " + clipArea);

            // Open source providers

            PointCloudProvider provider = StandardProvider.create(sourcefile, new ReadRequest());
            // The source is opened with a default ReadRequest. Points outside the area are dropped
            // as OPCFile.writeFile pulls them through the clip provider.
            AreaClipProvider clipProvider = new AreaClipProvider(provider, clipArea);

            // Copy all points

            OPCFile.writeFile(targetfile, 0, new WriteRequest(clipProvider, crs, null, null), null);

            // The providers are closed only after writeFile has returned.
            clipProvider.close();
            provider.close();

            Message.print("AreaClipTool", "Done");
            Start.exit(0);

        } catch (Exception e) {
            // Errors from the dataset, the cast, or the writing all end here with exit code 1.
            Message.printError("AreaClipTool", e, "Error while clipping");
            Start.exit(1);
        }

    }
}
