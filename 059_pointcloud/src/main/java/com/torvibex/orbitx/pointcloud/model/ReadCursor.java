/*
 * Abstract base class whose only method, close, does nothing unless a subclass overrides it.
 */
package com.torvibex.orbitx.pointcloud.model;

public abstract class ReadCursor {

    public void close() { }

}
