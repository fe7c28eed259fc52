/*
 * Maps the native VORTEX reading toolkit through JNA. It covers toolkit setup and version queries,
 * opening POD files, listing and bounding scenes, reading scene metadata, and creating queries
 * that copy points into buffers. Most calls return int handles or status codes, and Pointer
 * arguments are native buffers the caller allocates and the library fills.
 */
package com.torvibex.orbitx.pointcloud.format.vortex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

/**
 * The VORTEX API defines the VORTEX API JNA interface.
 */
public interface VortexAPI extends Library {

    // Defined values

    public static final int PTV_SUCCESS = 1;
    /**
     * PTV_SUCCESS and PTV_NO_ERROR share the value 1, so either constant can be used to test a
     * status.
     */
    public static final int PTV_NO_ERROR = 1;

    /**
     * The PT_HAS values are distinct bits that can be combined. They differ from the POD_Cloud
     * flags of the writer; RGB is 2 here and 4 there, for example.
     */
    public static final int PT_HAS_INTENSITY = 1;
    public static final int PT_HAS_RGB = 2;
    public static final int PT_HAS_NORMAL = 4;
    public static final int PT_HAS_FILTER = 8;
    public static final int PT_HAS_CLASSIFICATION = 16;

    /**
     * The maximum length of a metadata string, usable for sizing the buffers given to the metadata
     * calls.
     */
    public static final int PT_MAX_META_STR_LEN = 1024;

    /* VORTEX toolkit initialization and information */
    public boolean ptInitialize(Pointer lpTitanParams);
    public boolean ptIsInitialized();
    public void ptSetWorkingFolder(WString wstrPath);
    public WString ptGetWorkingFolder();
    public WString ptGetVersionString();
    public void ptGetVersionNum(Pointer dwVersionNum);
    public void ptRelease();

    /* VORTEX POD file handling functions */
    public int ptOpenPOD(WString wstrFileName);
    public int ptIsOpen(WString wstrFileName);

    /* VORTEX scene handling functions */
    public int ptNumScenes();
    public int ptGetSceneHandles(Pointer hSceneHandles);
    public int ptSceneBoundsd(int hSceneHandle, Pointer minPnt, Pointer maxPnt);
    public int ptShowScene(int hSceneHandle, boolean bShow);
    public int ptRemoveScene(int hSceneHandle);

    /* VORTEX scene metadata functions */
    public int ptGetMetaDataHandle(int hScene);
    /**
     * The type, data size and width come back through the by-reference arguments, while the value
     * itself is written into the data buffer.
     */
    public boolean ptGetMetaData(int hMetaData, Pointer zKey, IntByReference dwType, LongByReference lDataSize, IntByReference dwWidth, Pointer data, Pointer nullPoint);
    public boolean ptGetMetaTag(int hMetaData, Pointer zKey, Pointer data);

    /* VORTEX error handling functions */
    public WString ptGetLastErrorString();

    /* VORTEX Query Handling functions */
    public int ptCreateSelPointsQuery();
    public int ptCreateVisPointsQuery();
    public int ptCreateAllPointsQuery();
    /**
     * The box is given by six separate doubles: left, top, front, right, bottom and back.
     */
    public int ptCreateBoundingBoxQuery(double dBoxLeft, double dBoxTop,
        double dBoxFront, double dBoxRight, double dBoxBottom,
        double dBoxBack);
    public int ptCreateBoundingSphereQuery(Pointer centre, double dRadius);
    /**
     * Queries are identified by the int handle that a create call returns, and that handle is
     * passed here to delete them.
     */
    public boolean ptDeleteQuery(int hQueryHandle);

    public int ptSetQueryScope(int hQueryHandle, int hSceneHandle);
    /**
     * Points are copied into the caller's coordinate, RGB and intensity buffers, up to nMaxPnts
     * points per call, for a query limited to one scene by ptSetQueryScope.
     */
    public int ptGetQueryPointsd(int hQueryHandle, int nMaxPnts,
        Pointer paCoords, Pointer paRgb, Pointer paIntensity, Pointer pdwNum,
        Pointer lFlags);
}
