/*
 * Reads Pointools POD point clouds through a native library loaded once with JNA and shared by
 * every provider. Opening a file initialises the library if needed, opens the file as a scene and
 * creates an all-points query limited to that scene. nextPoint and skipPoints consume the query in
 * batches of up to 65536 points copied into native buffers. rewind replaces the query to restart
 * from the first point. close deletes the query and then removes the scene.
 */
package com.torvibex.orbitx.pointcloud.format.vortex;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.library.Library;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.WString;

import java.io.File;

/**
 * Provides the points of a Pointools POD file through the native VORTEX library. The library
 * exists only for Windows; without it a POD file cannot be opened.
 */
public final class VortexProvider implements PointCloudProvider {

    /** The number of points fetched from the library at once. */
    private static final int BATCH_SIZE = 65536;

    /** The library, loaded at most once. */
    private static VortexAPI library = null;
    /**
     * Set after the first load attempt, even a failed one, so a missing library is reported once
     * and later calls return null at once.
     */
    private static boolean loaded = false;
    /**
     * Guards library and loaded, so concurrent first opens load the library only once.
     */
    private static final Object lock = new Object();

    private String filePath;
    private VortexAPI api;
    /**
     * Scene handle from ptOpenPOD; positive while open, 0 after close.
     */
    private int scene;
    /**
     * Handle of the all-points query being read; 0 means there is no query to delete.
     */
    private int query;

    /** The current batch of points. */
    private Memory coords;
    /**
     * Three unsigned bytes (red, green, blue) per point; intensity holds one 2-byte short per
     * point.
     */
    private Memory rgb;
    private Memory intensity;
    /**
     * batchCount is the number of points in the buffers; batchPosition is the next one to return,
     * so batchPosition >= batchCount means the batch is used up.
     */
    private int batchCount;
    private int batchPosition;
    /**
     * Once true, nextBatch stops querying the library until rewind clears it.
     */
    private boolean exhausted;

    private long pointIndex;
    private long pointCountEstimate;
    /**
     * The one CloudPoint that nextPoint refills and returns each time, so callers must copy its
     * values before the next call.
     */
    private CloudPoint point;

    /**
     * Load the library.
     *
     * @return the library or null when the library has not been found.
     */
    private static VortexAPI loadLibrary() {
        synchronized (lock) {
            // A failed load is not retried.
            if (!loaded) {
                String name = Settings.get("vortex.dll.name", "PointoolsVortexAPI.dll");
                File file = Library.findLibrary(name);
                if (file != null && file.exists()) {
                    try {
                        // The synchronized wrapper serialises every call into the native library
                        // across threads, because one instance is shared by all providers.
                        library = (VortexAPI) Native.synchronizedLibrary(Native.load(file.getPath(), VortexAPI.class));
                    } catch (UnsatisfiedLinkError error) {
                        Message.printError("VortexProvider", error, "Error while loading the VORTEX library");
                    }
                }
                if (library == null) {
                    Message.printError("VortexProvider", "Unable to load the native VORTEX library '" + name + "'");
                }
                loaded = true;
            }
        }
        return library;
    }

    /**
     * Returns true for files with the pod extension.
     *
     * @param filePath the file path
     * @return true if the file is a POD file
     */
    public static boolean canOpen(String filePath) {
        // The extension is matched ignoring case.
        return filePath.toLowerCase().endsWith(".pod");
    }

    /**
     * Opens a POD file.
     *
     * @param filePath the file path
     * @return the point provider
     * @throws Exception if the library is absent or the file cannot be opened
     */
    public static VortexProvider open(String filePath) throws Exception {
        return new VortexProvider(filePath);
    }

    /**
     * Returns the CRS of a POD file, as given by the DataSetCRS line of its ".ord" file, or null
     * when it has none.
     *
     * @param filePath the file path
     * @return the CRS or null
     * @throws Exception if the ".ord" file cannot be read
     */
    public static CRS getFileCRS(String filePath) throws Exception {
        String crs = ResourceCRS.getResourceCRS(filePath);
        if (crs == null) {
            return null;
        }
        return CRS.findCRS(crs);
    }

    private VortexProvider(String filePath) throws Exception {
        this.filePath = filePath;
        Message.print("VortexProvider", "Opening POD file '" + filePath + "'");
        api = loadLibrary();
        if (api == null) {
            throw new RuntimeException("VortexProvider : VORTEX native library not found, "
                + "cannot open POD file '" + filePath + "'");
        }
        // The library is initialised once per process; a provider opened later finds it already
        // initialised and skips ptInitialize.
        if (!api.ptIsInitialized() && !api.ptInitialize(null)) {
            throw new RuntimeException("VortexProvider : Failed to initialize the VORTEX library: "
                + api.ptGetLastErrorString());
        }
        scene = api.ptOpenPOD(new WString(filePath));
        if (scene <= 0) {
            throw new RuntimeException("VortexProvider : Failed to open POD file '" + filePath + "': "
                + api.ptGetLastErrorString());
        }
        // Each point takes three doubles of 8 bytes: 65536 × 24 = 1,572,864 bytes for coordinates,
        // 196,608 for colors and 131,072 for intensities.
        coords = new Memory(BATCH_SIZE * 3L * 8L);
        rgb = new Memory(BATCH_SIZE * 3L);
        intensity = new Memory(BATCH_SIZE * 2L);
        pointCountEstimate = -1;
        // rewind needs the scene opened above, because it limits the new query to that scene.
        rewind();
    }

    /** Fetch the next batch of points from the query. */
    private boolean nextBatch() {
        if (exhausted) {
            return false;
        }
        // The library fills the three buffers from the start and returns how many points it wrote,
        // which is at most BATCH_SIZE.
        batchCount = api.ptGetQueryPointsd(query, BATCH_SIZE, coords, rgb, intensity, null, null);
        batchPosition = 0;
        if (batchCount <= 0) {
            exhausted = true;
            return false;
        }
        return true;
    }

    @Override
    public final PointCloudReader hasReader() {
        return null;
    }

    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        // An empty array: the library exposes only color and intensity, and hasPointData reports
        // those two.
        return new PointAttribute[0];
    }

    @Override
    public final boolean hasPointData(String name) throws Exception {
        return StandardAttributes.COLOR.hasName(name) || StandardAttributes.INTENSITY.hasName(name);
    }

    @Override
    public final long getPointCountEstimate() throws Exception {
        // The library gives no count, so it is counted once with a query of its own.
        if (pointCountEstimate < 0) {
            int countQuery = api.ptCreateAllPointsQuery();
            api.ptSetQueryScope(countQuery, scene);
            Memory countCoords = new Memory(BATCH_SIZE * 3L * 8L);
            long count = 0;
            int n;
            // Colors and intensities are not requested, so only the coordinate buffer is filled;
            // the loop stops at the first call that returns 0 or less.
            while ((n = api.ptGetQueryPointsd(countQuery, BATCH_SIZE, countCoords, null, null, null, null)) > 0) {
                count += n;
            }
            api.ptDeleteQuery(countQuery);
            pointCountEstimate = count;
        }
        return pointCountEstimate;
    }

    @Override
    public final CloudPoint nextPoint() throws Exception {
        // A used-up batch is replaced by the next one; null marks the end of the points.
        if (batchPosition >= batchCount && !nextBatch()) {
            return null;
        }
        int i = batchPosition++;
        point.setIndex(pointIndex++);
        point.setX(coords.getDouble(i * 24L));
        point.setY(coords.getDouble(i * 24L + 8));
        point.setZ(coords.getDouble(i * 24L + 16));
        // The mask drops the sign of the byte, so a stored 0xFF gives 255 and not -1; for example
        // r=0x12, g=0x34, b=0x56 gives the color 0x123456.
        int r = rgb.getByte(i * 3L) & 0xff;
        int g = rgb.getByte(i * 3L + 1) & 0xff;
        int b = rgb.getByte(i * 3L + 2) & 0xff;
        point.setColor((r << 16) | (g << 8) | b);
        // Intensities are signed shorts centred on 0
        point.setIntensity(intensity.getShort(i * 2L) + 32768);
        return point;
    }

    @Override
    public final long skipPoints(long count) throws Exception {
        long skipped = 0;
        while (skipped < count) {
            if (batchPosition >= batchCount && !nextBatch()) {
                break;
            }
            // Each step skips what remains of the batch or of the request, whichever is less;
            // skipping 100000 points takes 65536 from the first batch and 34464 from the second.
            // The skipped points are still fetched from the library.
            int n = (int) Math.min(count - skipped, batchCount - batchPosition);
            batchPosition += n;
            pointIndex += n;
            skipped += n;
        }
        return skipped;
    }

    @Override
    public final void close() {
        // The query is deleted before its scene is removed.
        if (api != null && query != 0) {
            api.ptDeleteQuery(query);
        }
        if (api != null && scene > 0) {
            api.ptRemoveScene(scene);
            Message.print("VortexProvider", "Closed POD file '" + filePath + "'");
        }
        // Clearing both handles makes a second close do nothing.
        query = 0;
        scene = 0;
    }

    @Override
    public final void rewind() throws Exception {
        // The previous query is deleted so that it does not stay allocated in the library.
        if (query != 0) {
            api.ptDeleteQuery(query);
        }
        query = api.ptCreateAllPointsQuery();
        api.ptSetQueryScope(query, scene);
        batchCount = 0;
        batchPosition = 0;
        exhausted = false;
        pointIndex = 0;
        // A fresh CloudPoint, so a point returned before the rewind is not overwritten by later
        // reads.
        point = new CloudPoint();
    }
}
