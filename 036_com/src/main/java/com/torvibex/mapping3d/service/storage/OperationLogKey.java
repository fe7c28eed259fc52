/*
 * Identifies one traffic log entry by resource, organisation and user, with an ordering so it can
 * key the TreeMap that drainOperationLog returns.
 */
package com.torvibex.mapping3d.service.storage;

/**
 * A key for the service log.
 */
final class OperationLogKey
        implements
        Comparable<OperationLogKey> {
    long resourceId = 0;
    long organisationId = 0;
    long userId = 0;

    OperationLogKey() {
    }

    @Override
    public final int compareTo(OperationLogKey o2) {
        long c;

        // Keys compare by resourceId first, then organisationId, then userId, and return 0 only
        // when all three match, which is when a TreeMap treats them as the same entry. For
        // example, (5,1,9) sorts before (5,2,0).
        c = resourceId - o2.resourceId;
        if (c < 0) {
            return -1;
        } else if (c > 0) {
            return 1;
        }

        c = organisationId - o2.organisationId;
        if (c < 0) {
            return -1;
        } else if (c > 0) {
            return 1;
        }

        c = userId - o2.userId;
        if (c < 0) {
            return -1;
        } else if (c > 0) {
            return 1;
        }

        return 0;
    }
}
