package com.torvibex.app.ext.panorama.util.orientation;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Calculate new Pan and Tilt from the positions dataset
 * Base on the previous and next photo
 */
public final class PanTiltFromPositions {

    //Utility class
    private PanTiltFromPositions() {

    }

    /**
     * Calculate the Pan and Tilt angles for heading between cen1 and cen2
     * @param cen1 From
     * @param cen2 To
     * @return angles (Pan and Tilt in degrees)
     */
    private static Point2D.Double computePanTilt(
            final Coordinate cen1, final Coordinate cen2) {
        //
        // Vector
        final OPoint3D v1 = OPoint3D.fromCoordinate(cen1, false);
        //
        // End
        final OPoint3D v2 = OPoint3D.fromCoordinate(cen2, false);
        //
        // Vector
        final OPoint3D p = v2.subtract(v1);
        //
        // Angle
        final double pan = ViewProjection.getPanAngle(p);
        //
        final double tilt = ViewProjection.getTiltAngle(p);
        //
        // Result
        return new Point2D.Double(pan, tilt);
        //
    }

    /**
     * Get the photo id of the wrapped photo object, used as sort key
     * @param photo Wrapped photo object
     * @return Photo id as string
     * @throws Exception if error
     */
    private static String photoIdKey(final ObjectWrapper photo) throws Exception {
        //
        // Attribute indexes
        final AttributeSetDefinition attributeSetDefinition =
            photo.getModelDefinition().getAttributeSet(0);
        //
        final SpatialInformationObject photoObject =  photo.getObject();
        //
        final AttributeSet attributeSet = photoObject.getAttributeSetAt(0);
        //
        final int photoIdIndex = attributeSetDefinition.indexOf(PhotoAttributes.PHOTO_ID.getName());
        //
        return "" + attributeSet.getObjectAt(
            photoObject, attributeSetDefinition, attributeSetDefinition.get(photoIdIndex),
                    photoIdIndex,
                        photoObject.getObjectId() + "");
        //
    }

    /**
     * Calculate the Pan and Tilt angles for heading for each photo according to the
     * previous and next photo positions
     * @param inputFileName Input file name
     * @param outputFileName Output file name
     * @param calculatePan Set the pan value
     * @param calculateTilt Set the tilt value
     * @param monitor Optional progress monitor or null
     * @return True for success
     * @throws Exception if error
     */
    private static boolean calculateFromPositions(final String inputFileName,
            final String outputFileName, final boolean calculatePan,
                final boolean calculateTilt, final ProgressMonitor monitor) throws Exception {
        //
        // Connect to the client
        final I_OrbitClient client = OrbitClientFactory.create();
        //
        client.open();
        //
        final I_DataSet input = client.openDataSet(inputFileName);
        //
        // Source CRS, the local CRS is fixed at the first coordinate
        final String sourceCRS = input.getDataSetDescription().getCRS();
        //
        String localCRS = null;
        //
        Message.print("PanTiltFromPositions", "Photo CRS is " + sourceCRS);
        //
        // Prepare the model for output
        final Model sourceModel =
            input.getModel(input.getModelDefinitions()[0].getId());
        //
        Message.print("PanTiltFromPositions", "Read " + sourceModel.getObjectCount() + " objects");
        //
        // Indexes
        final AttributeSetDefinition modelDefinition = sourceModel.getDefinition().getAttributeSet(0);
        //
        // Wrap all positions
        final List<ObjectWrapper> sortedPositions = new ArrayList<ObjectWrapper>(sourceModel.getObjectCount());
        //
        for (int i = 0; i < sourceModel.getObjectCount(); i++) {
            //
            sortedPositions.add(new ObjectWrapper(
                    input, sourceModel.getDefinition(), sourceModel.getObject(i)));
        }
        //
        // Sort by photo id
        Collections.sort(sortedPositions, new Comparator<ObjectWrapper>() {

            // The order of this sort decides which photos count as neighbours, and so the heading
            // of every photo. Ids compare as plain strings, so "img10" sorts before "img9". Ids
            // must sort in capture order, for example zero padded, for the headings to follow the
            // track.
            @Override
            public int compare(final ObjectWrapper object1,
                    final ObjectWrapper object2) {
                //
                try {
                    // The photo id is looked up again for both objects on every comparison. Any
                    // exception is logged and the pair counts as equal, so the sort still
                    // completes.
                    return photoIdKey(object1).compareTo(photoIdKey(object2));
                } catch (final Exception e) {
                    //
                    Message.printError("PanTiltFromPositions", e, "Error while comparing photos");
                    //
                    return 0;
                    //
                }
                //
            }
            //
        });
        //
        // Number of position indexes
        final int positionCount = sortedPositions.size();
        //
        if (monitor != null) {
            // Cancelling returns false before the output dataset is opened, so nothing is written.
            // The file-based calculate then reports failure and never replaces the locations file.
            monitor.newTask("Calculating from positions", 0.0, positionCount);
        }
        //
        // Walk the models
        for (int i = 0; i < positionCount; i++) {
            //
            if (monitor != null) {
                // Each position gets a heading from its sorted neighbours. The first uses the leg
                // from it to the next position, the last uses the leg from the previous position
                // to it, and every other position averages both legs, with pan taken halfway along
                // the shorter arc between the two legs. For example, legs with pan 40 and 60 give
                // 50. The ends are detected by a null
                // transformed neighbour. The local CRS is fixed once from the first sorted
                // position, so all positions are measured in the same local plane. Pan and tilt
                // are written only when the matching flag is set, and other attributes are left as
                // read.
                monitor.positionWithMessage(i + 1, "Calculating " + (i + 1) + "/" + positionCount + " positions");
            }
            //
            // Check for user cancel
            if (monitor != null && monitor.shouldCancel()) {
                //
                // False to be ignored
                return false;
                //
            }
            //
            // Position
            final SpatialInformationObject object =
                (sortedPositions.get(i)).getObject();
            //
            final Coordinate coordinate0 = i == 0 ? null :
                (sortedPositions.get(i - 1)).getObject().getSpatialObject().listCoordinates()[0];
            //
            final Coordinate coordinate1 =
                (sortedPositions.get(i)).getObject().getSpatialObject().listCoordinates()[0];
            //
            final Coordinate coordinate2 = i == positionCount - 1 ? null :
                (sortedPositions.get(i + 1)).getObject().getSpatialObject().listCoordinates()[0];
            //
            // Get the local CRS
            if (localCRS == null) {
                //
                localCRS = LocalGeoGraphicPlane.getLocalCRS(sourceCRS, coordinate1);
                //
                Message.print("PanTiltFromPositions", "Local photo CRS is " + localCRS);
                //
            }
            //
            final Coord3dDouble coord0 =
                CRSTransform.transformCoordinate(coordinate0, sourceCRS, localCRS);
            //
            final Coord3dDouble coord1 =
                CRSTransform.transformCoordinate(coordinate1, sourceCRS, localCRS);
            //
            final Coord3dDouble coord2 =
                CRSTransform.transformCoordinate(coordinate2, sourceCRS, localCRS);
            //
            final Point2D.Double panTilt;
            //
            // Both ends
            if (coord0 == null) {
                //
                panTilt = computePanTilt(coord1, coord2);
                //
            } else if (coord2 == null) {
                //
                panTilt = computePanTilt(coord0, coord1);
                //
            } else {
                //
                final Point2D.Double panTilt1 = computePanTilt(coord0, coord1);
                //
                final Point2D.Double panTilt2 = computePanTilt(coord1, coord2);
                //
                // Result is in the center in degrees
                panTilt = new Point2D.Double(
                    panTilt1.x + 0.5 * Math.IEEEremainder(panTilt2.x - panTilt1.x, 360.0),
                    0.5 * (panTilt1.y + panTilt2.y));
            }
            //
            final double pan = panTilt.x;
            //
            final double tilt = panTilt.y;
            //
            // Update the pan and tilt
            final AttributeSet attributeSet = object.getAttributeSetAt(0);
            //
            if (calculatePan) {
                //
                attributeSet.setObject(modelDefinition,
                    modelDefinition.indexOf(PhotoAttributes.ORIENTATION_PAN.getName()), pan);
            }
            //
            if (calculateTilt) {
                //
                attributeSet.setObject(modelDefinition,
                    modelDefinition.indexOf(PhotoAttributes.ORIENTATION_TILT.getName()), tilt);
            }
            //
        }
        //
        // Check for user cancel
        if (monitor != null && monitor.shouldCancel()) {
            //
            // False to be ignored
            return false;
            //
        }
        //
        // Write
        Message.print("PanTiltFromPositions", "Writing " + sourceModel.getObjectCount() + " objects");
        //
        // Connect to the file
        final I_DataSet output = client.openDataSet(outputFileName);
        //
        // Set the target model
        output.setModels(new Model[] {sourceModel}, true);
        //
        output.close();
        //
        // Close the in file
        input.close();
        //
        // Close service
        client.close();
        //
        return true;
    }

    /**
     * Update the Pan and Tilt angle for heading for each photo according to the
     * previous and next photo positions
     * @param project Photo project
     * @param calculatePan Set the pan value
     * @param calculateTilt Set the tilt value
     * @throws Exception if error
     */
    public static void calculate(final Project project,
        final boolean calculatePan, final boolean calculateTilt) throws Exception {
        //
        // Local project only
        if (!(project.getType() instanceof LocalProject)) {
            //
            Message.printError("PanTiltFromPositions", "Calculate only for local projects");
            //
            return;
            //
        }
        //
        // Version 2 only
        if (project.getVersion() < 2) {
            //
            Message.printError("PanTiltFromPositions", "Calculate only for projects with version 2 or greater");
            //
            return;
            //
        }
        //
        Message.print("PanTiltFromPositions", "Calculate using photo positions");
        //
        Message.print("PanTiltFromPositions", "Pan? " + calculatePan);
        //
        Message.print("PanTiltFromPositions", "Tilt? " + calculateTilt);
        //
        // Prefix of the locations file names
        final String zonePrefix = project.getZonePrefix();
        //
        // Check each folder
        for (int i = 1; i < 10; i++) {
            //
            final String directoryName = project.getProjectDirectoryName() + "/panorama" + i;
            //
            // Folder exists
            if (!FileSystem.exists(directoryName)) {
                //
                // Next folder
                continue;
                //
            }
            //
            // Find the locations file
            String fileName = directoryName + "/" + zonePrefix + "locations.ovt";
            //
            if (!FileSystem.exists(fileName)) {
                //
                fileName = directoryName + "/" + zonePrefix + "locations.ovf";
                //
            }
            //
            if (!FileSystem.exists(fileName)) {
                //
                fileName = directoryName + "/" + zonePrefix + "locations.odb";
                //
            }
            //
            if (!FileSystem.exists(fileName)) {
                //
                fileName = directoryName + "/" + zonePrefix + "locations.shp";
                //
            }
            //
            if (!FileSystem.exists(fileName)) {
                //
                fileName = directoryName + "/" + zonePrefix + "locations.csv";
                //
            }
            //
            if (!FileSystem.exists(fileName)) {
                //
                // Next folder
                continue;
                //
            }
            //
            // Input and output files
            final String inputFileName = fileName;
            //
            final String outputFileName = inputFileName + ".new.ovt";
            //
            calculateFromPositions(inputFileName, outputFileName, calculatePan,
                calculateTilt, null);
            //
            Message.print("PanTiltFromPositions", "Photo positions file '" + inputFileName + "'");
            //
            Message.print("PanTiltFromPositions", "New photo positions file '" + outputFileName + "'");
            //
        }
        //
    }

    /**
     * Update the Pan and Tilt angle for heading for each photo according to the previous and next photo positions
     * @param cameraDirectory Directory with the camera files
     * @param calculatePan Set the pan value
     * @param calculateTilt Set the tilt value
     * @param monitor Optional progress monitor or null
     * @return True for success
     * @throws Exception if error
     */
    public static boolean calculate(final File cameraDirectory, final boolean calculatePan,
            final boolean calculateTilt, final ProgressMonitor monitor) throws Exception {
        //
        // Cameras directory exists
        if (!FileSystem.exists(cameraDirectory.getAbsolutePath())) {
            //
            Message.printError("PanTiltFromPositions", "Camera directory not exists");
            //
            return false;
            //
        }
        //
        // Locations file in the camera directory
        File fileName = new File(cameraDirectory, "locations.ovt");
        //
        // Locations file exists
        if (!FileSystem.exists(fileName.getAbsolutePath())) {
            //
            Message.printError("PanTiltFromPositions", "Locations file not exists");
            //
            return false;
            //
        }
        //
        Message.print("PanTiltFromPositions", "Calculate using photo positions");
        //
        Message.print("PanTiltFromPositions", "Pan? " + calculatePan);
        //
        Message.print("PanTiltFromPositions", "Tilt? " + calculateTilt);
        //
        // Input and output files
        final String inputFileName = fileName.getAbsolutePath();
        //
        final String outputFileName = inputFileName + ".pan_tilt.ovt";
        //
        Message.print("PanTiltFromPositions", "Photo positions file '" + inputFileName + "'");
        //
        Message.print("PanTiltFromPositions", "New photo positions file '" + outputFileName + "'");
        //
        // Calculate pan and tilt or return if error
        final boolean result;
        //
        result = calculateFromPositions(inputFileName, outputFileName,
            calculatePan, calculateTilt, monitor);
        //
        if (!result) {
            //
            Message.printError("PanTiltFromPositions", "Failed to calculated new Pan and Tilt");
            //
            return false;
            //
        }
        //
        // Remove existing file and rename the new file
        if (fileName.exists()) {
            //
            FileMonitor.releaseFile(fileName.getAbsolutePath());
            //
            fileName.delete();
            //
        }
        //
        // Rename the new file
        if (!new File(outputFileName).renameTo(fileName)) {
            //
            Message.printError("PanTiltFromPositions", "Failed to rename file '" + outputFileName + "' to '" +
                fileName.getAbsolutePath() + "'");
            //
            return false;
            //
        }
        //
        return true;
        //
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        try {
            final Arguments arguments;
            //
            Start.init(arguments = new Arguments(args));
            //
            Message.print("PanTiltFromPositions", "Calculating pan/tilt from positions");
            //
            LicenseManager.assertInhouse();
            //
            final String fileName0 = arguments.getValue("file");
            //
            // Check the input file
            if (!new File(fileName0).exists()) {
                //
                Message.printError("PanTiltFromPositions", "File '" + fileName0 + "' not found");
                //
                Start.exit(2);
                //
            }
            //
            Message.print("PanTiltFromPositions",  "Opening file '"  + fileName0 + "'");
            //
            // Calculate the pan and tilt from the positions
            calculateFromPositions(fileName0, fileName0 + ".new.ovf", true, true, null);
            //
            // End of run
            Message.print("PanTiltFromPositions",  "Done");
            //
            Start.exit(0);
            //
        } catch (final Exception e) {
            //
            Message.printError("PanTiltFromPositions", e, "Error while calculating");
            //
            Start.exit(1);
            //
        }
    }
}
