/*
 * Serves as a viewport function in the same group as its BlurFunction. It shows a crosshair cursor
 * and renders its blur viewer again both when it becomes active and when it stops, so the overlays
 * appear or disappear at once. It does not keep its own enabled state: enabling is passed to the
 * BlurFunction, so the two switch together.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.objects.BlurViewer;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;

import java.awt.Cursor;

/**
 * The function of the image viewer of a blur viewer while blurring is active: the image viewer
 * takes it as its default function (BlurFunction.activate), so the photo shows the blur cursor and
 * its blur regions (BlurImageOverlay) and delete buttons (DeleteImageOverlay) instead of panning.
 */
public final class ImageFunction extends AbstractFunction {

    /**
     * The name under which the viewport knows this function.
     */
    public static final String NAME = "BlurImage";

    private final BlurFunction blurFunction;
    private final BlurViewer blurViewer;

    public ImageFunction(BlurFunction blurFunction, BlurViewer blurViewer) {
        this.blurFunction = blurFunction;
        this.blurViewer = blurViewer;
    }

    @Override
    public ViewportFunctionGroup getGroup() {
        return blurFunction.getGroup();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Cursor getActiveCursor() {
        return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    }

    @Override
    public void activate() {
        blurViewer.render();
    }

    @Override
    public void deactivate() {
        blurViewer.render();
    }

    @Override
    public void setEnabled(boolean enabled) {
        blurFunction.setEnabled(enabled);
    }
}
