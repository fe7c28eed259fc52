/*
 * Reads a list of point cloud files one after another, opening each by name with
 * StandardProvider.create and the shared ReadRequest only when the previous one is used up, so at
 * most one provider is open at a time. currentSource is -1 before the first open and equals
 * sources.length once all are done. With skipFailed, files that fail to open are logged and
 * skipped. Without it, the open exception reaches the caller of the constructor, rewind or
 * nextPoint.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.tool.message.Message;

public final class GroupProvider2 implements PointCloudProvider {

    private String[] sources;
    private ReadRequest request;
    private boolean skipFailed;
    private int currentSource;
    private PointCloudProvider provider;

    /**
     * The first source is opened here through rewind, so an open failure without skipFailed
     * surfaces from the constructor.
     */
    public GroupProvider2(String[] sources, ReadRequest request, boolean skipFailed) throws Exception {
        this.sources = sources;
        this.request = request;
        this.skipFailed = skipFailed;
        rewind();
    }

    public final void close() {
        if (provider != null) {
            provider.close();
        }
        provider = null;
    }

    /**
     * Closes the current provider and reopens the first source, because openNext advances from -1
     * to 0.
     */
    public final void rewind() throws Exception {
        currentSource = -1;
        openNext();
    }

    /**
     * While currentSource is below sources.length, provider holds an open source, so the call is
     * forwarded to it without a null check.
     */
    public final PointCloudReader hasReader() {
        if (currentSource >= sources.length) {
            return null;
        } else {
            return provider.hasReader();
        }
    }

    public final PointAttribute[] getPointAttributes() throws Exception {
        if (currentSource >= sources.length) {
            return null;
        } else {
            return provider.getPointAttributes();
        }
    }

    public final boolean hasPointData(String dataName) throws Exception {
        if (currentSource >= sources.length) {
            return false;
        } else {
            return provider.hasPointData(dataName);
        }
    }

    /**
     * The files are opened only as they are reached, so no total is known and -1 is returned.
     */
    public final long getPointCountEstimate() throws Exception {
        return -1;
    }

    /**
     * Any open provider is closed and cleared first. Once currentSource has reached the end, the
     * guard keeps repeated calls from moving it further.
     */
    private void openNext() throws Exception {
        if (provider != null) {
            provider.close();
        }
        provider = null;
        if (currentSource >= sources.length) {
            return;
        }
        if (!skipFailed) {
            currentSource++;
            if (currentSource >= sources.length) {
                return;
            }
            Message.print("GroupProvider2", "Switching to provider " + currentSource + " of " + sources.length);
            provider = StandardProvider.create(sources[currentSource], request);
        } else {
            // Keeps trying the next file until one opens or the list runs out. provider was reset
            // to null above, so the loop test reflects only the latest attempt.
            do {
                currentSource++;
                if (currentSource >= sources.length) {
                    return;
                }
                Message.print("GroupProvider2", "Switching to provider " + currentSource + " of " + sources.length);
                try {
                    provider = StandardProvider.create(sources[currentSource], request);
                } catch (Exception ex) {
                    Message.printError("GroupProvider2", ex, "Error while opening file '" + sources[currentSource] + "'");
                }
            } while (provider == null);
        }
    }

    /**
     * An empty file leads straight to openNext and another pass of the loop, so only the end of
     * the last source returns null.
     */
    public final CloudPoint nextPoint() throws Exception {
        while (currentSource < sources.length) {
            CloudPoint vPoint = provider.nextPoint();
            if (vPoint != null) {
                return vPoint;
            } else {
                openNext();
            }
        }
        return null;
    }

    /**
     * Skips by reading points one at a time and returns how many were actually consumed, which is
     * fewer than n if the sources run out.
     */
    public final long skipPoints(long n) throws Exception {
        long res = 0;
        while (n > 0) {
            CloudPoint vPoint = nextPoint();
            if (vPoint == null) {
                return res;
            }
            n--;
            res++;
        }
        return res;
    }
}
