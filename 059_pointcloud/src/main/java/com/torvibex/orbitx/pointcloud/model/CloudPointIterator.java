/*
 * Supplies cloud points one at a time through next.
 */
package com.torvibex.orbitx.pointcloud.model;

public interface CloudPointIterator {
    public CloudPoint next() throws Exception;
}
