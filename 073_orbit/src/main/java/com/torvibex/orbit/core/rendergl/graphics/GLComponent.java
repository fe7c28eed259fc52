/*
 * Surface that reports hardware acceleration and accepts repaint requests.
 */
package com.torvibex.orbit.core.rendergl.graphics;

public interface GLComponent {

    boolean isHardwareAccelerated();

    void requestRepaint();

}
