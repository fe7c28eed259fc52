/*
 * Accumulates the largest scaled and unscaled extents reported, each with its own flag that marks
 * it as unknown.
 */
package com.torvibex.orbit.core.render;

public final class RenderExtent {
    private double scaledExtent = 0.0;
    private boolean unknownScaledExtent = false;

    private double unscaledExtent = 0.0;
    private boolean unknownUnscaledExtent = false;

    /**
     * Keeps the maximum; since the start value is 0.0, values at or below the current one,
     * negatives included, are ignored.
     */
    public final void addScaledExtent(double scaledExtent) {
        if (scaledExtent > this.scaledExtent) {
            this.scaledExtent = scaledExtent;
        }
    }

    public final double getScaledExtent() {
        return scaledExtent;
    }

    /**
     * Once set, the flag stays set; nothing in this class clears it.
     */
    public final void setUnknownScaledExtent() {
        unknownScaledExtent = true;
    }

    public final boolean isUnknownScaledExtent() {
        return unknownScaledExtent;
    }

    public final void addUnscaledExtent(double unscaledExtent) {
        if (unscaledExtent > this.unscaledExtent) {
            this.unscaledExtent = unscaledExtent;
        }
    }

    public final double getUnscaledExtent() {
        return unscaledExtent;
    }

    public final void setUnknownUnscaledExtent() {
        unknownUnscaledExtent = true;
    }

    public final boolean isUnknownUnscaledExtent() {
        return unknownUnscaledExtent;
    }

}
