/*
 * Streams every point of a PointCloudProvider into a POD file through a native library loaded with
 * JNA. A geographic CRS is rejected first, then the provider is asked which optional attributes it
 * has, and these answers decide both the cloud flags and which fields are copied per point. The
 * library is shared by all callers in a static field behind a lock. The calls must run in order:
 * compression tolerance, start stream, add group, add cloud, one ptioAddPoint per point, then end
 * the stream and build the file. An exception during the group, cloud or point steps discards the
 * stream before it is rethrown.
 */
package com.torvibex.orbitx.pointcloud.format.vortex;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.library.Library;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.WString;

import java.io.File;
import java.util.Properties;

/**
 * The PODWriter class defines a point cloud writer for the VORTEX API POD file
 * format. The POD format only supports the Metric CRS. Geographic CRS are not
 * supported.
 */
public final class PODWriter {

    //Members
    /**
     * The library.
     */
    private static PODWriterLibrary library = null;
    /**
     * The lock.
     */
    private static Object lock = new Object();

    /**
     * Disables the PODWriter instantiation.
     */
    private PODWriter() {
    }

    /**
     * Load the library.
     *
     * @return the library or null when the library has not been found.
     */
    private static PODWriterLibrary loadLibrary() {
        // The lock makes the lazy load happen once when several threads call at the same time. If
        // the file is not found, library stays null and the next call searches again.
        synchronized (lock) {
            if (library == null) {
                File libraryFile = Library.findLibrary("PODWriter.dll");
                if (libraryFile != null && libraryFile.exists()) {
                    // Native.synchronizedLibrary serializes every call on the proxy. The native
                    // calls carry no stream handle, so the open stream is state held inside the
                    // library and shared by all callers.
                    library = (PODWriterLibrary)Native.synchronizedLibrary(
                        Native.load(
                        libraryFile.getPath(), PODWriterLibrary.class));
                }
            }
        }
        // The result is read outside the lock; it is null only when PODWriter.dll was not found.
        return library;
    }

    /**
     * Write the specified file.
     *
     * @param filePath      The output file path.
     * @param preCrs        The CRS of the point cloud.
     * @param pointProvider The cloud point provider.
     * @param properties    The writer properties.
     * @param monitor       The progress monitor.
     * @return The operation result.
     * @throws Exception if the operation failed.
     */
    public static Code writeFile(
        String filePath,
        String preCrs,
        PointCloudProvider pointProvider,
        Properties properties,
        ProgressMonitor monitor) throws Exception {
        // Initialize the log
        Message.print("PODWriter", "Writing POD file '" + filePath + "'");
        // Parse the CRS
        Message.print("PODWriter", "The CRS is '" + preCrs + "'");
        // The CRS is checked before the library is loaded or any stream is started, so a
        // geographic CRS fails without creating output.
        boolean geoGraphic = CRS.getCRS(preCrs).isGeoGraphic();
        Message.print("PODWriter", "Geographic? " + geoGraphic);
        if (geoGraphic) {
            throw new RuntimeException("PODWriter : The POD writer expects a "
                + "metric pointcloud CRS, "
                + "but '" + preCrs + "' is geographic");
        }
        // Determine the cloud point attributes that should be used
        boolean hasColor = pointProvider.hasPointData(
            StandardAttributes.COLOR.getName());
        // Each hasPointData answer is taken once here and applies to every point written below.
        boolean hasIntensity = pointProvider.hasPointData(
            StandardAttributes.INTENSITY.getName());
        boolean hasClassification = pointProvider.hasPointData(
            StandardAttributes.CLASSIFICATION.getName());
        // Normals are detected only by the name normalX; normalY and normalZ are looked up per
        // point without being checked here.
        boolean hasNormal = pointProvider.hasPointData("normalX");
        Message.print("PODWriter", "Has color? " + hasColor);
        Message.print("PODWriter", "Has intensity? " + hasIntensity);
        Message.print("PODWriter", "Has classification? " + hasClassification);
        Message.print("PODWriter", "Has normal? " + hasNormal);
        // Load the library
        PODWriterLibrary lib = loadLibrary();
        // Without the native library nothing can be written, so the call fails before touching the
        // output file.
        if (lib == null) {
            throw new RuntimeException("PODWriter : PODWriter native library "
                + "not found");
        }
        // Set the compression tolerance value
        float compressTolerance = 0.001f;
        if (geoGraphic) {
            compressTolerance = 9.000001e-09f;
        }
        // The metric tolerance of 0.001 is set before the stream starts.
        int result = lib.ptioSetCompressionTolerance(compressTolerance);
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioSetCompressionTolerance method");
        }
        // Initialize the point cloud output file
        result = lib.ptioStartStreamW(new WString(filePath));
        // The stream is started outside the try, so a failure here has no stream to discard.
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioStartStreamW method");
        }
        // Everything from here to the end of the point loop runs under a handler that calls
        // ptioDiscardStream and then rethrows, so a failed write ends with the stream discarded.
        try {
        // Configure the group
        result = lib.ptioAddGroupW(PODWriterLibrary.POD_GroupCombine,
            new WString("Group"));
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioAddGroup method");
        }
        // Set the default cloud attribute flags
        int cloudFlags = 0;
        // Each flag is a distinct power of two, so adding them equals a bitwise OR. For example,
        // color and intensity give 4 + 8 = 12.
        if (hasColor) {
            cloudFlags += PODWriterLibrary.POD_CloudRGB;
        }
        if (hasIntensity) {
            cloudFlags += PODWriterLibrary.POD_CloudIntensity;
        }
        if (hasClassification) {
            cloudFlags += PODWriterLibrary.POD_CloudClassification;
        }
        if (hasNormal) {
            cloudFlags += PODWriterLibrary.POD_CloudNormal;
        }
        Message.print("PODWriter", "The attributeFlags are " + cloudFlags);
        // Configure the default cloud
        result = lib.ptioAddCloudW(cloudFlags, new WString("Cloud"),
            null, 0, 0);
        // A single cloud is added with a null transform pointer and diffuse and opacity set to 0;
        // every point below goes into it.
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioAddCloud method");
        }
        // Create the point arguments arrays
        Memory coordsMemory = new Memory(3 * 8);
        // The coordinate buffer holds three doubles at offsets 0, 8 and 16. It is allocated once
        // and overwritten for each point instead of being allocated per point.
        coordsMemory.setDouble(0 * 8, 0);
        coordsMemory.setDouble(1 * 8, 0);
        coordsMemory.setDouble(2 * 8, 0);
        // The color and normal buffers stay null when the attribute is absent, and JNA then passes
        // a null pointer to ptioAddPoint.
        Memory colorMemory = null;
        if (hasColor) {
            colorMemory = new Memory(3);
            colorMemory.setByte(0, (byte)(0));
            colorMemory.setByte(1, (byte)(0));
            colorMemory.setByte(2, (byte)(0));
        }
        // intensity and classificationCode live outside the loop, so a point whose classification
        // value is null is written with the code of the previous point that had one.
        short intensity = 0;
        byte classificationCode = 0;
        Memory normalMemory = null;
        if (hasNormal) {
            normalMemory = new Memory(3 * 8);
            normalMemory.setDouble(0 * 8, 0);
            normalMemory.setDouble(1 * 8, 0);
            normalMemory.setDouble(2 * 8, 0);
        }
        // For each point
        Message.print("PODWriter", "Writing all points");
        // The monitor is optional and only receives an indeterminate task, because the total count
        // is not used here.
        if (monitor != null) {
            monitor.newIndeterminateTask("Writing all points");
        }
        long number = 0;
        CloudPoint point;
        // The loop ends when the provider's nextPoint returns null.
        while ((point = pointProvider.nextPoint()) != null) {
            number++;
            // Update the point arguments object
            coordsMemory.setDouble(0 * 8, point.getX());
            coordsMemory.setDouble(1 * 8, point.getY());
            coordsMemory.setDouble(2 * 8, point.getZ());
            if (hasColor) {
                // The color int holds red in bits 16 to 23, green in 8 to 15 and blue in 0 to 7,
                // and the byte cast keeps only the low 8 bits. For example, 0xFF336699 gives 0x33,
                // 0x66 and 0x99.
                colorMemory.setByte(0, (byte)(point.getColor() >> 16));
                colorMemory.setByte(1, (byte)(point.getColor() >> 8));
                colorMemory.setByte(2, (byte)(point.getColor()));
            }
            if (hasIntensity) {
                // The cast keeps the low 16 bits, so an intensity of 65535 is passed as the short
                // -1 with the same bit pattern.
                intensity = (short)point.getIntensity();
            }
            if (hasClassification) {
                AttributeValue classification =
                    point.getNamedAttributeValue(
                        StandardAttributes.CLASSIFICATION.getName());
                if (classification != null) {
                    // Only the low 8 bits of the classification survive the byte cast, so a value
                    // of 300 is written as 44.
                    classificationCode = (byte)classification.asInt();
                }
            }
            if (hasNormal) {
                AttributeValue attributeValue =
                    point.getNamedAttributeValue("normalX");
                // Each normal component is overwritten only when present; a missing one keeps the
                // value written for an earlier point.
                if (attributeValue != null) {
                    normalMemory.setDouble(0 * 8, attributeValue.asDouble());
                }
                attributeValue = point.getNamedAttributeValue("normalY");
                if (attributeValue != null) {
                    normalMemory.setDouble(1 * 8, attributeValue.asDouble());
                }
                attributeValue = point.getNamedAttributeValue("normalZ");
                if (attributeValue != null) {
                    normalMemory.setDouble(2 * 8, attributeValue.asDouble());
                }
            }
            // Send the point to the writer
            result = lib.ptioAddPoint(coordsMemory, colorMemory,
                intensity, normalMemory, classificationCode);
            // Any status other than POD_Success stops the loop, and the handler below discards the
            // stream.
            if (result != PODWriterLibrary.POD_Success) {
                throw new RuntimeException("PODWriter : Error " + result
                    + " after call to the ptioAddPoint method");
            }
            // Show progress
            if (number % 100000 == 0) {
                // Progress is logged once every 100000 points.
                Message.print("PODWriter", "Written " + number + " points");
            }
        }
        // Show progress
        Message.print("PODWriter", "Written all " + number + " points");
        } catch (Exception e) {
            // The stream is discarded first, and the original exception is then rethrown
            // unchanged.
            lib.ptioDiscardStream();
            throw e;
        }
        // Close the stream
        result = lib.ptioEndStream();
        // The stream is ended only after all points were added, and ptioBuildPODFile runs after
        // ptioEndStream.
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioEndStream method");
        }
        // Build the POD file
        result = lib.ptioBuildPODFile();
        // A non-success status from the build step is reported with its code.
        if (result != PODWriterLibrary.POD_Success) {
            throw new RuntimeException("PODWriter : Error " + result
                + " after call to the ptioBuildPODFile method");
        }
        // Log
        Message.print("PODWriter", "Done");
        // Finished
        return null;
    }

}
