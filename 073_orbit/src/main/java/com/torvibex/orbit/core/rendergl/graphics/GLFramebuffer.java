/*
 * Closable framebuffer handle exposing an integer id, as returned by GLGraphics.createFramebuffer.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.tool.CanClose;

public interface GLFramebuffer extends CanClose {

    int getId();
}
