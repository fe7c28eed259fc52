package com.torvibex.orbitx.pointcloud.format.vortex;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

/**
 * The PODWriterLibrary interface defines the PODWriter assembly libraries.
 */
public interface PODWriterLibrary extends Library {

    // Cloud properties

    public static final int POD_CloudRetainOrder = 1;
    public static final int POD_CloudRowMajor = 2;
    /**
     * The cloud flags are bit values combined into the attributeFlags of ptioAddCloudW.
     */
    public static final int POD_CloudRGB = 4;
    public static final int POD_CloudIntensity = 8;
    public static final int POD_CloudNormal = 16;
    public static final int POD_CloudClassification = 32;
    // Group properties
    public static final int POD_GroupCombine = 1;
    /**
     * The group flags are also bits; PODWriter uses only POD_GroupCombine.
     */
    public static final int POD_GroupGenNormals = 2;
    public static final int POD_GroupRescaleIntensities = 4;
    // Spatial filter types
    public static final int POD_SpatialFilterAny = 1;
    /**
     * The filter types are plain values, not bits, and are passed as the type of
     * ptioSpatialFiltering.
     */
    public static final int POD_SpatialFilterAverage = 2;
    public static final int POD_SpatialFilterCenterMost = 3;

    // Error codes
    public static final int POD_False = 0;
    /**
     * Only POD_Success means success; PODWriter treats 0 and every code from 2 to 8 as an error.
     */
    public static final int POD_Success = 1;
    public static final int POD_Fail = 2;
    public static final int POD_WriteFailure = 3;
    public static final int POD_Uninitialised = 4;
    public static final int POD_InvalidParameter = 5;
    public static final int POD_ReadStreamFailure = 6;
    public static final int POD_OutOfMemory = 7;
    public static final int POD_NoPoints = 8;

    // Activates a stream for writing
    public int ptioStartStreamW(WString wsOutFile);

    // Closes an active stream
    public int ptioEndStream();

    // Closes an active stream and discard the file
    public int ptioDiscardStream();

    // Adds a new group
    public int ptioAddGroupW(int flags, WString wsName);

    // Adds a new cloud
    public int ptioAddCloudW(int attributeFlags, WString wsName,
        Pointer matTrans, int diffuse, int opacity);

    // Adds a new point to the active cloud
    public int ptioAddPoint(Pointer coords, Pointer rgb, short intensity,
        Pointer normal, byte classification);

    // Adds a null point to the active cloud
    public int ptioAddNullPoint();

    // Function for manually specified normals
    public int ptioSetNormalQuality(float weakThreshold);

    // Provide a spatial filter specifying it type and radius
    public int ptioSpatialFiltering(float radius, int type);

    // Sets a meta tag
    public int ptioSetMetaTagW(WString wsKey, WString wsValue);

    // Sets a user meta tag
    public int ptioSetUserMetaTagW(WString wsKey, WString wsValue);

    // Get the last error string
    public WString ptioGetLastErrorW();

    // Builds the PODFile
    public int ptioBuildPODFile();

    // Sets the compression tolerance
    public int ptioSetCompressionTolerance(float compressionTolerance);

    // Sets the callback that receives the progress
    public int ptioSetProgressCallbackW(PTIO_PROGRESSCALLBACK ptioPROGRESSCALLBACK);

    /**
     * The callback object passed to ptioSetProgressCallbackW must stay referenced from Java while
     * native code may still call it, or JNA may free its native stub.
     */
    public interface PTIO_PROGRESSCALLBACK extends Callback {

        void progressCallback(float value);
    }
}
