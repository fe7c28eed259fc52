/*
 * Holds the byte totals in and out for one OperationLogKey, which become the traffic_in and
 * traffic_out columns.
 */
package com.torvibex.mapping3d.service.storage;

/**
 * Service log item.
 */
final class OperationLogItem {
    long trafficIn = 0;
    long trafficOut = 0;

    OperationLogItem() {
    }
}
