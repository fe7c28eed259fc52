package com.torvibex.app.torvibex.tool.clipextract.panel.ext;

/**
 * These listener will be call when the area change.
 */
public interface I_AreaListener {
    /**
     * The area has changed.
     * @param isEmpty true if the area is empty.
     */
    public void changedArea(boolean isEmpty);
}
