/*
 * Hands out group ids for feature lines one pick at a time. The first setGroup after construction
 * or clearGroup scans the given lines for the highest group id and takes the next one. Later
 * setGroup calls reuse that id until clearGroup resets it. setUngroup only sets a line's id to 0
 * and leaves the group being formed as it is.
 */
package com.torvibex.app.ext.parallel_extraction.manager;

import com.torvibex.app.ext.parallel_extraction.model.FeatureLine;

import java.util.ArrayList;

/**
 * Groups feature lines: the lines picked one after the other get the same group id (1, 2, 3...;
 * 0 is no group) until the group is cleared, after which the next pick starts a new group.
 */
public class GroupManager {

    /** The group being formed, 0 when none. */
    private int groupId;

    public GroupManager() {
        groupId = 0;
    }

    /**
     * Put the line in the group being formed; the first line of a group takes the next free id.
     */
    public void setGroup(FeatureLine candidateLine, ArrayList<FeatureLine> featureLines) {
        if (candidateLine == null) {
            return;
        }
        // Example: lines with group ids 0, 2 and 1 give a maximum of 2, so the new group is 3; an
        // empty list gives 1.
        if (groupId == 0) {
            int maximum = 0;
            for (FeatureLine line : featureLines) {
                maximum = Math.max(maximum, line.getGroupId());
            }
            groupId = maximum + 1;
        }
        candidateLine.setGroupId(groupId);
    }

    /**
     * Take the line out of its group.
     */
    public void setUngroup(FeatureLine candidateLine, ArrayList<FeatureLine> featureLines) {
        if (candidateLine == null) {
            return;
        }
        candidateLine.setGroupId(0);
    }

    /**
     * End the group being formed.
     */
    public void clearGroup() {
        groupId = 0;
    }
}
