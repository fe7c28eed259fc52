/*
 * Closable buffer handle exposing an integer id, as returned by GLGraphics.createBuffer.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.tool.CanClose;

public interface GLBuffer extends CanClose {
    public int getId();
}
