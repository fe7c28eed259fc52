/*
 * A base content type whose defaults report content that is not ready and cannot render, give no
 * renderer, and do nothing on close or GL reset.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbitx.gltf.GLTFRenderer;

public class TileContentFormat {
    public boolean isContentReady() {
        return false;
    }

    public boolean canRender() {
        return false;
    }

    public GLTFRenderer getGLTFRenderer() {
        return null;
    }

    public void close(GLGraphics context) {
    }

    public void resetGL(GLGraphics context) {
    }
}
