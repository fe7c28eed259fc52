/*
 * Joins several point cloud providers into one stream that reads each provider until it is empty
 * and then moves to the next. currentIndex is the shared cursor: nextPoint and skipPoints advance
 * it, rewind resets it, and the per-source queries delegate to whichever provider it points at.
 * The constructor checks that the attribute lists match by position, and can either throw on a
 * mismatch or only log it. Once every provider is used up, the queries return null or false.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

public final class GroupProvider implements PointCloudProvider {

    private PointCloudProvider[] providers;
    private int currentIndex;

    /**
     * Returns true when there are fewer than two providers or when the first provider has no
     * attribute list. A later provider with a null list counts as a mismatch. Each provider is
     * checked in turn, and every mismatching one is logged, not just the first. Example: first
     * [x:int] and second [x:float] have the same length but different types, so the result is
     * false.
     */
    private static boolean attributesMatch(PointCloudProvider[] providers) throws Exception {
        if (providers.length < 2) {
            return true;
        }
        PointAttribute[] a1 = providers[0].getPointAttributes();
        if (a1 == null) {
            return true;
        }
        boolean result = true;
        for (int i = 1; i < providers.length; i++) {
            PointAttribute[] a2 = providers[i].getPointAttributes();
            if (a2 != null) {
                boolean ok = true;
                if (a2.length != a1.length) {
                    ok = false;
                } else {
                    for (int j = 0; j < a2.length; j++) {
                        if (!Strings.equals(a1[j].getName(), a2[j].getName())) {
                            ok = false;
                            break;
                        }
                        if (a1[j].getType() != a2[j].getType()) {
                            ok = false;
                            break;
                        }
                    }
                }
                if (ok) {
                    continue;
                }
            }
            result = false;
            Message.print("GroupProvider", "Attribute mismatch between source " + 0 + " and " + i + " :");
            Message.print("GroupProvider", "List 1:");
            if (a1 != null) {
                for (int j = 0; j < a1.length; j++) {
                    Message.print("GroupProvider", "Attribute " + j + ": '" + a1[j].getName() + "' type " + PointAttribute.getTypeName(a1[j].getType()));
                }
            }
            Message.print("GroupProvider", "List 2:");
            if (a2 != null) {
                for (int j = 0; j < a2.length; j++) {
                    Message.print("GroupProvider", "Attribute " + j + ": '" + a2[j].getName() + "' type " + PointAttribute.getTypeName(a2[j].getType()));
                }
            }
        }
        return result;
    }

    /**
     * With failOnMismatch false, mismatches are still logged but the group is accepted. The array
     * passed in is stored directly.
     */
    public GroupProvider(PointCloudProvider[] providers, boolean failOnMismatch) throws Exception {
        boolean ok = attributesMatch(providers);
        if (failOnMismatch && !ok)
            throw new RuntimeException("GroupProvider : Attribute mismatch between provider attributes");
        this.providers = providers;
        this.currentIndex = 0;
    }

    public GroupProvider(PointCloudProvider[] providers) throws Exception {
        this(providers, true);
    }

    public final PointCloudProvider[] getProviders() {
        return providers;
    }

    /**
     * Closes every provider but leaves currentIndex unchanged.
     */
    public final void close() {
        for (PointCloudProvider provider : providers) {
            provider.close();
        }
    }

    /**
     * Every provider is rewound, not just those already read, and reading then starts again from
     * provider 0.
     */
    public final void rewind() throws Exception {
        for (PointCloudProvider provider : providers) {
            provider.rewind();
        }
        currentIndex = 0;
    }

    /**
     * The answer follows currentIndex, so it can change as nextPoint moves to later providers.
     */
    public final PointCloudReader hasReader() {
        if (currentIndex >= providers.length) {
            return null;
        } else {
            return providers[currentIndex].hasReader();
        }
    }

    public final PointAttribute[] getPointAttributes() throws Exception {
        if (currentIndex >= providers.length) {
            return null;
        } else {
            return providers[currentIndex].getPointAttributes();
        }
    }

    public final boolean hasPointData(String dataName) throws Exception {
        if (currentIndex >= providers.length) {
            return false;
        } else {
            return providers[currentIndex].hasPointData(dataName);
        }
    }

    /**
     * Adds up the estimates, but if any provider returns a negative value the whole estimate is
     * -1. Example: 100 and 50 give 150, while 100 and -1 give -1.
     */
    public final long getPointCountEstimate() throws Exception {
        long res = 0;
        for (PointCloudProvider provider : providers) {
            long n = provider.getPointCountEstimate();
            if (n < 0)
                return Numbers.intToLong(-1);
            res = Numbers.addLong(res, n);
        }
        return res;
    }

    /**
     * A provider that returns null is treated as used up and skipped, so empty providers never end
     * the stream early. The switch message is also printed after the last provider, for example
     * "Switching to provider 3 of 3".
     */
    public final CloudPoint nextPoint() throws Exception {
        while (currentIndex < providers.length) {
            CloudPoint point = providers[currentIndex].nextPoint();
            if (point != null) {
                return point;
            } else {
                currentIndex++;
                Message.print("GroupProvider", "Switching to provider " + currentIndex + " of " + providers.length);
            }
        }
        return null;
    }

    /**
     * When a provider skips fewer points than asked, it is taken as used up and the rest is asked
     * of the next one. Example: with 5 and 10 points left, skipping 8 gets 5 from the first and 3
     * from the second, and returns 8. Unlike nextPoint, the switch is not logged.
     */
    public final long skipPoints(long n) throws Exception {
        long res = 0;
        while (n > 0) {
            if (currentIndex >= providers.length) {
                return res;
            }
            long n2 = providers[currentIndex].skipPoints(n);
            res = Numbers.addLong(res, n2);
            n = Numbers.subLong(n, n2);
            if (n <= 0) {
                return res;
            } else {
                currentIndex++;
            }
        }
        return res;
    }
}
