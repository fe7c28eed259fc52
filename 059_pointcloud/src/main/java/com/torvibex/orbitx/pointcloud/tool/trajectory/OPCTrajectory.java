package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.ocp.file.FileItem;
import com.torvibex.orbitx.pointcloud.format.ocp.file.OCPItem;
import com.torvibex.orbitx.pointcloud.format.ocp.file.OCPReader;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.formula.TimeRangeSelection;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.SelectionProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProviderMR;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;

import java.io.File;
import java.util.Properties;

/**
 * This class groups methods for adjusting and clipping pointcloud trajectories in OPC files.
 */
public final class OPCTrajectory
{
    private OPCTrajectory()
    {
    }
    
    /**
     * Open the source pointcloud ready for adjustment testing
     * @param source The pointcloud filename
     * @return The opened reader (don't forget to close it!)
     */
    public static PointCloudReaderMR openPointCloud (String source)
        throws Exception
    {
        // The cast throws if the created reader is not a PointCloudReaderMR.
        PointCloudReaderMR sourceFile = (PointCloudReaderMR)OPCFile.createReader(source);
        // Check that we have the gps time
        int gpsTimeIndex = PointAttribute.indexOfName(sourceFile.getPointAttributes(), StandardAttributes.GPS_TIME.getName());
        if (gpsTimeIndex < 0)
        {
            // The reader is closed before throwing so the file is not left open.
            sourceFile.close();
            throw new RuntimeException ("OPCTrajectory : Pointcloud '" + source + "' does not have the '" + StandardAttributes.GPS_TIME.getName() +
                    "' attribute");
        }
        
        return sourceFile;
    }
    
    /**
     * Create a selection file with the time range adjustment
     * @param source The source pointcloud
     * @param startTime The start time of the selection
     * @param endTime The end time of the selection
     * @param selectFile The write path for the selection file
     */
    public static void createSelectionFile
    (
        final PointCloudReaderMR source,
        final double startTime,
        final double endTime,
        final String selectFile
    )
        throws Exception
    {
        final File selectF;
        // An existing selection file is released before being overwritten.
        if ((selectF = new File(selectFile)).exists())
            FileMonitor.releaseFile(selectFile);
        // Create the adjustment
        TAdjustment adjustment = new TAdjustment ("Adjust", startTime, endTime);
        TimeRangeSelection timeSelection;
        timeSelection = new TimeRangeSelection(adjustment.getStartTime(), adjustment.getEndTime());
        // The selection attribute defaults to FALSE for points outside the time range.
        PointAttribute attr = new PointAttribute ("Selection", "Time-based selection", (short)1, AttributeValue.FALSE);
        OPCFile.createSelectionFile (source.getFileName(), selectFile, attr, timeSelection, null);
    }
    
    /**
     * Adjust a part from the source pointcloud, using a selection file. The adjusted part is written to the
     * destination file, and an OCP link file combining it with the selected source is written beside it.
     * Nothing is written for a 'Remove' adjustment.
     * @param source The source pointcloud
     * @param adjustment The adjustment to apply.
     * @param selectFile The selection file to apply
     * @param destFile The destination file
     * @param monitor The progress monitor
     */
    public static void adjustPart
    (
        final PointCloudReaderMR source,
        final TAdjustment adjustment,
        final String selectFile,
        final String destFile,
        ProgressMonitor monitor
    )
        throws Exception
    {
        String mode = adjustment.getMode();
        Message.print ("OPCTrajectory", "Mode adjust part : " + mode);
            
        // Modes are compared ignoring case. Any mode other than Remove or Adjust throws.
        if (mode.equalsIgnoreCase("Remove"))
        {
            // Nothing to write
        }
        else if (mode.equalsIgnoreCase("Adjust"))
        {
            // Apply the selection file to get the selected points
            PointCloudReaderMR clipped = source.clipToSelection(new PointCloudSelectionParameters(Files.getAbsolute(destFile, selectFile)));
            // Write the trajectory file. Adjust using a selection
            StandardProviderMR sp = new StandardProviderMR
                    (
                        clipped,
                        false,
                        0,
                        new ReadRequest ()
                    );
            // With a single adjustment in clip mode, only points inside its time range come out,
            // displaced by its offset.
            AdjustmentProvider ap = new AdjustmentProvider
            (
                sp,
                source.getFileCRS(),
                new TAdjustments(adjustment),
                AdjustmentProvider.MODE_CLIP
            );

            // Write the adjusted points
            OPCFile.writeFile (destFile, 0, new WriteRequest(ap, source.getFileCRS(), null, null), monitor);
            DataSetCRS.setResourceCRS(destFile, source.getFileCRS() + "");

            // Write the created files into an OCP link
            FileItem clipped_part = new FileItem
            (
                source.getFileName(),
                new PointCloudSelectionParameters(selectFile)
            );
            FileItem unclipped_part = new FileItem
            (
                "./" + new File(destFile).getName()
            );
            String linkFile = Files.replaceExtension(destFile, "combined.ocp");
            OCPReader.writeFile(linkFile, new OCPItem[] { clipped_part, unclipped_part });
            DataSetCRS.setResourceCRS(linkFile, source.getFileCRS() + "");
        }
        else
            throw new RuntimeException ("OPCTrajectory : Invalid trajectory adjustment mode '" + mode + "'");
    }
    
    /**
     * Adjust a pointcloud using a set of adjustments
     * @param source The source pointcloud
     * @param adjustments The adjustments to apply
     * @param destFile The destination pointcloud
     * @param monitor The progress manager
     */
    public static void adjustAll
    (
        final PointCloudReaderMR source,
        final TAdjustments adjustments,
        final String destFile,
        ProgressMonitor monitor
    )
        throws Exception
    {
        // Provider over the source pointcloud
        StandardProviderMR sp = new StandardProviderMR
                (
                    source,
                    false,
                    0,
                    new ReadRequest ()
                );
        // AdjustmentProvider would throw without GPS time, so the points are copied unchanged
        // instead.
        if (! PointAttribute.hasAttribute(sp.getPointAttributes(), StandardAttributes.GPS_TIME))
        {
            // Without GPS time nothing can be adjusted: copy the points
            OPCFile.writeFile (destFile, 0, new WriteRequest(sp, source.getFileCRS(), null, null), monitor);
        }
        else
        {
            AdjustmentProvider ap = new AdjustmentProvider
            (
                sp,
                source.getFileCRS(),
                adjustments,
                AdjustmentProvider.MODE_ADJUST
            );

            // Write
            OPCFile.writeFile (destFile, 0, new WriteRequest(ap, source.getFileCRS(), null, null), monitor);
        }
    }
    

    /**
     * Clip part of a pointcloud by a time range.
     * @param source The trajectory file to convert
     * @param startTime The start of the time range
     * @param endTime The end of the time range
     * @param exclude Set TRUE to exclude, or FALSE to clip
     * @param destFile The destination filename
     * @param monitor The progress monitor
     */
    public static void clipPart
    (
        // The pointcloud data
        final String source,
        // The start of the time range
        final double startTime,
        // The end of the time range
        final double endTime,
        // Set TRUE to exclude, or FALSE to clip
        final boolean exclude,
        // The destination filename
        final String destFile,
        // The progress monitor
        final ProgressMonitor monitor
    )
            throws Exception
    {
        // No writing properties are passed, and the returned code is dropped.
        clipPart(source, startTime, endTime, exclude, destFile, null, monitor);
    }

    /**
     * Clip part of a pointcloud by a time range.
     * @param source The trajectory file to convert
     * @param startTime The start of the time range
     * @param endTime The end of the time range
     * @param rejectIntersection Set TRUE to exclude, or FALSE to clip
     * @param destFile The destination filename
     * @param properties Writing properties (if any)
     * @param monitor The progress monitor
     */
    public static Code clipPart
    (
        // The pointcloud data
        final String source,
        // The start of the time range
        final double startTime,
        // The end of the time range
        final double endTime,
        // Set TRUE to exclude, or FALSE to clip
        final boolean rejectIntersection,
        // The destination filename
        final String destFile,
        // The writing properties
        Properties properties,
        // The progress monitor
        final ProgressMonitor monitor
    )
            throws Exception
    {
        // Read the trajectory file
        PointCloudProvider reader = StandardProvider.create(source, ReadRequest.getGeometryAndAttributes());
        String crs = DataSetCRS.getResourceCRS(source);

        // Select the points by the time range
        TimeSelection timeSelection = new TimeSelection (startTime, endTime);
        // With rejectIntersection TRUE, points inside the time range are dropped. With FALSE, only
        // those points are kept.
        SelectionProvider ap = new SelectionProvider(reader, timeSelection, rejectIntersection);

        // Write

        WriteRequest writeRequest = new WriteRequest(ap, crs, null, null);
        // The same properties serve as both write properties and target options.
        if (properties != null)
        {
            writeRequest.setProperties(properties);
            writeRequest.setTargetOptions(properties);
        }
        Code code = OPCFile.writeFile(destFile, 0, writeRequest, monitor);
        // Appending "" stores a null CRS as the text "null".
        DataSetCRS.setResourceCRS(destFile, crs + "");

        // Close
        reader.close();

        return code;
    }
}
