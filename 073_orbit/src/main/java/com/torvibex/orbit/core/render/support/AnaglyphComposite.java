/*
 * Carries a left/right flag and a blend weight for Java2D drawing; createContext hands both to an
 * AnaglyphCompositeContext, which blends only band 0 for the left side and only bands 1 and 2 for
 * the right.
 */
package com.torvibex.orbit.core.render.support;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public final class AnaglyphComposite implements Composite {

    private boolean left;
    private double alpha;

    public AnaglyphComposite (boolean left, double alpha) {
        this.left = left;
        this.alpha = alpha;
    }

    public final boolean isLeft () {
        return left;
    }

    public final boolean isRight () {
        return !isLeft ();
    }

    public final double getAlpha () {
        return alpha;
    }

    @Override
    public final CompositeContext createContext (ColorModel sourceColorModel, ColorModel destColorModel, RenderingHints hints) {
        return new AnaglyphCompositeContext (this, sourceColorModel, destColorModel, hints);
    }

}
