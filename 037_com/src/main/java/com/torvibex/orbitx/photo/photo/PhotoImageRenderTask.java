/*
 * Wraps one PhotoImage render over view columns [start, end) as a Task, so that a render can be
 * split into column strips that run as separate tasks; runTask passes every stored field to
 * PhotoImage.renderPartial.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.task.Task;

/**
 * Renders one column strip of a photo image into a view buffer, so that
 * {@link PhotoImage#render(ViewProjection, com.torvibex.orbit.core.render.buffer.ColorBuffer)}
 * can run the strips as separate tasks.
 */
final class PhotoImageRenderTask implements Task {
    private PhotoImage img;
    private Object[] oaccess;
    private ViewProjection p;
    private int[] buf;
    private int start, end;

    /**
     * @param img Image to render.
     * @param oaccess Pixel access objects of the image.
     * @param p View projection.
     * @param buf Output buffer of the view.
     * @param start First view column (inclusive).
     * @param end Last view column (exclusive).
     */
    PhotoImageRenderTask(PhotoImage img, Object[] oaccess, ViewProjection p, int[] buf, int start, int end) {
        this.img = img;
        this.oaccess = oaccess;
        this.p = p;
        this.buf = buf;
        this.start = start;
        this.end = end;
    }

    /**
     * Tasks for different strips share the image, access objects, projection and output buffer;
     * the column range is the only state of their own.
     */
    public final void runTask() {
        PhotoImage.renderPartial(img, oaccess, p, buf, start, end);
    }

}
