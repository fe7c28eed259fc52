package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskManager;

import java.util.ArrayList;

/**
 * A PhotoImage is a set of pixels associated with a projection that define how the image represents the
 * world.
 * <p/>
 * This is the base class for all image types.<br>
 * Images can be rendered by calling <code>{@link #render(ViewProjection, ColorBuffer)}</code>.
 */
public abstract class PhotoImage {
    /**
     * Black color.
     */
    protected static final int BLACK = 0xff000000;
    /**
     * Projection associated with the image.
     */
    protected PhotoProjection projection;
    /**
     * Method for interpolating two adjacent pixels (see BufferedPixelPosition)
     */
    protected int pixelInterpolation;

    /**
     * Gamma correction applied when displaying the image.
     */
    private float gamma;

    /**
     * LUT for gamma correction.
     */
    private int[] gammaTable;

    /**
     * close only sets this flag here, and nothing in this class reads it except isClosed.
     */
    private boolean closed;

    /**
     * Initialize a photo image.
     *
     * @param projection Projection associated with the image.
     */
    protected PhotoImage(PhotoProjection projection) {
        this.projection = projection;
        // The table must exist before setGammaCorrection, because that call fills it in.
        this.gammaTable = new int[256];
        this.setGammaCorrection(1);
        // Interpolation method 0 is the default until it is changed or copied from another image.
        this.pixelInterpolation = 0;
    }

    /**
     * Release any resources associated with the photo.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Return the photo projection.
     *
     * @return Projection.
     */
    public PhotoProjection getProjection() {
        return projection;
    }

    /**
     * Set the image photo projection.
     *
     * @param projection New projection.
     */
    public void setProjection(PhotoProjection projection) {
        this.projection = projection;
    }

    /**
     * Return the photo camera
     *
     * @return Camera
     */
    public PhotoCamera getCamera() {
        // This and the width and height getters need a non-null projection with a camera.
        return projection.getCamera();
    }

    /**
     * Get the method currently used for interpolating pixels.
     *
     * @return Method (see {@link BufferPixelPosition}).
     */
    public int getPixelInterpolationMethod() {
        return pixelInterpolation;
    }

    /**
     * Set the method used for interpolating pixels.
     *
     * @param method Method (see {@link BufferPixelPosition}).
     */
    public void setPixelInterpolationMethod(int method) {
        this.pixelInterpolation = method;
    }

    /**
     * Copy parameters of the specified image into this photo image.
     *
     * @param image Image
     */
    public void copyImageParameters(PhotoImage image) {
        // Only the interpolation method and gamma are copied; the projection is kept.
        setPixelInterpolationMethod(image.getPixelInterpolationMethod());
        setGammaCorrection(image.getGammaCorrection());
    }

    /**
     * Get the image width in pixels.
     *
     * @return Width.
     */
    public int getWidth() {
        return projection.getCamera().getWidth();
    }

    /**
     * Get the image height in pixels.
     *
     * @return Height.
     */
    public int getHeight() {
        return projection.getCamera().getHeight();
    }

    /**
     * Get the gamma correction.
     *
     * @return gamma value.
     */
    public float getGammaCorrection() {
        return gamma;
    }

    /**
     * Set the gamma correction.
     *
     * @param gamma New gamma value.
     */
    public void setGammaCorrection(float gamma) {
        this.gamma = gamma;
        for (int i = 0; i < 256; i++) {
            // Each entry maps an 8-bit channel value through the gamma curve. For example, with
            // gamma 2, entry 128 is round(255 * (128/255)^2) = round(64.25) = 64. The & 0xff keeps
            // every entry within 0..255, so it can be shifted into its channel without touching
            // the neighbouring one.
            this.gammaTable[i] = ((int) Math.round(255 * Math.pow(i / 255.0, gamma))) & 0xff;
        }
    }

    /**
     * Gamma-correct the specified color.
     *
     * @param color Color (NOT with alpha).
     * @return Corrected color (with alpha).
     */
    private int gammaCorrectColor(int color) {
        // Whatever alpha the input had is dropped, and the result is always fully opaque.
        return 0xff000000 |
                (gammaTable[(color >> 16) & 0xff] << 16) |
                (gammaTable[(color >> 8) & 0xff] << 8) |
                (gammaTable[(color) & 0xff]);
    }

    /**
     * Prepare access to the pixels for rendering this PhotoImage with the specified view projection parameters.
     * <p/>
     * Returns a set of data that can be passed to <code>{@link #renderPartial(PhotoImage, Object[],
     * com.torvibex.orbit.core.render.ViewProjection, int[], int, int)}</code>
     * for rendering. The object can then be disposed of by calling <code>{@link
     * #closePixelAccess(Object[] o)}</code>.<br>
     * It does not need to be duplicated for rendering from different threads.
     *
     * @param p Projection parameters.
     * @return Access objects. NULL for error or no-op.
     * @throws Exception Error.
     */
    public abstract Object[] getPixelAccess(ViewProjection p) throws Exception;

    /**
     * Prepare access to the pixels for rendering this PhotoImage in world scale. Similar to <code>{@link
     * #getPixelAccess(com.torvibex.orbit.core.render.ViewProjection)}</code> but for a view raster scale of <code>scale</code>
     * meters.
     * <p/>
     * Returns a set of data that can be passed to <code>{@link #renderPartialWorld(PhotoImage, Object[],
     * com.torvibex.orbit.core.render.ViewProjection, double, int[], int, int)}</code>
     * for rendering. The object can then be disposed of by calling <code>{@link
     * #closePixelAccess(Object[] o)}</code>.<br>
     * It does not need to be duplicated for rendering from different threads.
     *
     * @param scale Scale.
     * @param p     Projection parameters.
     * @return Access objects. NULL for error or no-op.
     * @throws Exception Error.
     */
    public abstract Object[] getPixelAccessWorld(ViewProjection p, double scale) throws Exception;

    /**
     * Release any resources associated with the pixel access set.
     *
     * @param o Access objects.
     * @throws Exception Error.
     */
    public abstract void closePixelAccess(Object[] o) throws Exception;

    /**
     * Return a reusable cursor to acces pixels at particular positions.
     *
     * @return Cursor.
     */
    public abstract Object[] getPixelCursor();

    /**
     * Get the RGB value of a pixel at given coordinates using given pixel access objects.
     * <p/>
     * This method needs to be thread-safe as it can be called concurrently.
     *
     * @param oaccess Image access objects.
     * @param ocursor Cursor.
     * @param pos     Position of the image.
     * @return Color.
     */
    public abstract int getPixelColor(Object[] oaccess, Object[] ocursor, BufferPixelPosition pos);

    /**
     * Generate a buffered image.
     *
     * @return Photo image buffer.
     * @throws Exception Error.
     */
    public abstract PhotoImageBuffer toBuffered() throws Exception;

    /**
     * Render the view columns from <code>start</code> (inclusive) to <code>end</code> (exclusive) into
     * <code>buf</code>. Pixels outside the photo are left untouched.
     */
    public static void renderPartial(PhotoImage img, Object[] oaccess, ViewProjection proj, int[] buf, int start,
                                     int end) {
        int w = proj.getRaster().getWidth();
        int h = proj.getRaster().getHeight();

        Transform3D viewToWorld = proj.getViewToWorldTransform(true);

        OPoint3D viewO = OPoint3D.create();
        OPoint3D v1 = OPoint3D.create();
        OPoint3D v2 = OPoint3D.create();
        OPoint3D vstep = OPoint3D.create();
        OPoint3D v = OPoint3D.create();

        // Cursor used for reading pixel colors.
        BufferPixelPosition ppos = BufferPixelPosition.create();
        Object[] ocursor = img.getPixelCursor();
        // A gamma of 1 gives an identity table, so the lookup is skipped for every pixel in that
        // case.
        boolean gc = img.gamma != 1;

        for (int x = start; x < end; x++) {
            // Compute vstep, the step taken for each pixel in view space.
            // World cursor.
            // Use (viewO,v1,v2) instead of absolute pixelToView.
            // This will avoid any rounding/interpolation issue and make the algorithm predictible.
            // Vertical screen lines will be rendered with the same vstep.
            proj.getRaster().pixelToView(x, 0, viewO, v1); // Use viewO instead of (0,0,0)
            proj.getRaster().pixelToView(x, 1, viewO, v2);
            viewToWorld.transform(v1, v1);
            // Both endpoints get the same Y/Z swap before the difference is taken, so vstep is in
            // the same axes as the points it is added to.
            ViewProjection.swapPointYZ(v1);
            viewToWorld.transform(v2, v2);
            ViewProjection.swapPointYZ(v2);
            vstep.set(v2);
            vstep._subtract(v1);
            int argb;
            // The buffer is row-major with a row width of w, so pixel (x, y) is at x + y*w. For
            // example, w=100, x=3, y=2 gives 203.
            int pos = x;

            // For each pixel in the column.
            for (int y = 0; y < h; y++) {
                // v1 stays the running position for the column, and the projection works only on
                // the copy v.
                v1.copyTo(v); // Less allocation overhead than using OPoint v = new OPoint(v1), repeated w*h times.

                boolean valid = true;

                valid = img.projection.getPixelPositionView(v, ppos, true);

                if (valid) {
                    // A position that projects but falls outside the camera frame is skipped like
                    // an invalid one.
                    valid = img.projection.getCamera().isInside(ppos);
                }

                if (valid) {
                    argb = img.getPixelColor(oaccess, ocursor, ppos);
                    if (gc) argb = img.gammaCorrectColor(argb);
                    // Only valid pixels are written, so anything already in buf shows through
                    // wherever the photo does not cover the view.
                    buf[pos] = argb;
                }

                // !!!Must do it at the end to avoid extra 1*h step (not noticable with small view sizes)
                v1._add(vstep);
                pos += w; // y*w
            }
        }
    }

    /**
     * Render this PhotoImage with the specified view parameters.
     *
     * @param p View parameters.
     * @param b Output buffer.
     * @throws Exception Error.
     */
    public void render(final ViewProjection p, final ColorBuffer b) throws Exception {
        Object[] oaccess;

        // Rendering is possible only when the view origin matches the photo position. Otherwise
        // the buffer is left unchanged.
        if (!p.getOrigin().isEqual(projection.getPosition())) {
            // The view position and projection position are different. Can't render that.
            return;
        }

        oaccess = getPixelAccess(p);
        // A null access set means there is nothing to render.
        if (oaccess == null) return;

        int w = p.getRaster().getWidth();
        p.getRaster().getHeight();

        int[] buf = b.getBuffer();

        final int rwidth = 25;
        // Columns are split into strips of 25. For example, w=60 gives imax = 59/25+1 = 3 strips:
        // 0-25, 25-50 and 50-60. With w=0, integer division gives imax=1 and a single empty strip.
        int imax = (w - 1) / rwidth + 1;

        int lmax = imax - 1;

        ArrayList<Task> tasks = new ArrayList<Task>(imax);
        for (int i = 0; i < imax; i++) {
            int xstart = i * rwidth;
            int xend = xstart + rwidth;
            // The last strip is clipped to the view width, so a partial strip never writes past
            // column w-1.
            if (i == lmax) xend = w;

            // All tasks share buf and oaccess. Their column ranges do not overlap, so no two tasks
            // write the same pixel. Each task makes its own cursor, but getPixelColor is still
            // called concurrently on the shared access set.
            Task task = new PhotoImageRenderTask(this, oaccess, p, buf, xstart, xend);
            tasks.add(task);
        }

        try {
            // Task errors are logged and not rethrown, so a failed render can leave the buffer
            // partly written.
            TaskManager.run("Photo render", tasks);
        } catch (Exception e) {
            Message.printError("PhotoImage", e, "Error while rendering photo");
        }
    }

    /**
     * Render the view columns from <code>start</code> (inclusive) to <code>end</code> (exclusive) into
     * <code>buf</code> at world scale. Pixels outside the photo are set to black.
     */
    protected static void renderPartialWorld(PhotoImage img, Object[] oaccess, ViewProjection proj, double scale, int[] buf, int start,
                                             int end) {
        int w = proj.getRaster().getWidth();
        int h = proj.getRaster().getHeight();

        Transform3D viewToWorld = proj.getViewToWorldTransform(true);
        // The raster must be a ViewRasterPerspective, or this cast throws. For example, scale 0.5
        // with focal 1000 gives vscale 0.0005.
        double vscale = scale / ((ViewRasterPerspective) proj.getRaster()).getFocal();

        OPoint3D viewO = OPoint3D.create();
        OPoint3D v1 = OPoint3D.create();
        OPoint3D v2 = OPoint3D.create();
        OPoint3D vstep = OPoint3D.create();
        OPoint3D v = OPoint3D.create();

        // Cursor used for reading pixel colors.
        BufferPixelPosition ppos = BufferPixelPosition.create();
        Object[] ocursor = img.getPixelCursor();

        for (int x = start; x < end; x++) {
            // Compute vstep, the step taken for each pixel in view space.
            // World cursor.
            // Use (viewO,v1,v2) instead of absolute pixelToView.
            // This will avoid any rounding/interpolation issue and make the algorithm predictible.
            // Vertical screen lines will be rendered with the same vstep.
            proj.getRaster().pixelToView(x, 0, viewO, v1); // Use viewO instead of (0,0,0)
            proj.getRaster().pixelToView(x, 1, viewO, v2);

            viewToWorld.transform(v1, v1);
            viewToWorld.transform(v2, v2);

            // Scaling must come before the origin is added. Scaling afterwards would also scale
            // the origin.
            v1._scale(vscale);
            v2._scale(vscale);

            v1._add(proj.getOrigin());
            v2._add(proj.getOrigin());

            vstep.set(v2);
            vstep._subtract(v1);

            int argb;
            int pos = x;

            // For each pixel in the column.
            for (int y = 0; y < h; y++) {
                // The colour is reset for every pixel, so pixels the photo does not cover are
                // written as black rather than left unchanged.
                argb = BLACK;
                v1.copyTo(v); // Less allocation overhead than using OPoint v = new OPoint(v1), repeated w*h times.
                boolean valid = true;
                valid = img.projection.getPixelPositionWorld(v, ppos, true);

                if (valid) {
                    valid = img.projection.getCamera().isInside(ppos);
                }

                if (valid) {
                    argb = img.getPixelColor(oaccess, ocursor, ppos);
                    // Unlike renderPartial, the gamma test here is repeated for every pixel.
                    if (img.gamma != 1) argb = img.gammaCorrectColor(argb);
                }

                // Every pixel in the column range is written, valid or not.
                buf[pos] = argb;

                // !!!Must do it at the end to avoid extra 1*h step (not noticable with small view sizes)
                v1._add(vstep);
                pos += w; // y*w
            }
        }
    }

    /**
     * Render this PhotoImage with the specified view parameters and given raster resolution in meters.
     *
     * @param scale in meters.
     * @param p     View parameters.
     * @param b     Output buffer.
     * @throws Exception Error.
     */
    public void renderWorld(final ViewProjection p, double scale, final ColorBuffer b) throws Exception {
        Object[] oaccess;

        oaccess = getPixelAccessWorld(p, scale);
        if (oaccess == null) return;

        int w = p.getRaster().getWidth();
        p.getRaster().getHeight();

        int[] buf = b.getBuffer();

        final int rwidth = 25;
        int imax = (w - 1) / rwidth + 1;

        int lmax = imax - 1;

        ArrayList<Task> tasks = new ArrayList<Task>(imax);
        for (int i = 0; i < imax; i++) {
            int xstart = i * rwidth;
            int xend = xstart + rwidth;
            if (i == lmax) xend = w;

            Task task = new RenderTaskWorld(this, oaccess, p, scale, buf, xstart, xend);
            tasks.add(task);
        }

        try {
            TaskManager.run("Photo render world", tasks);
        } catch (Exception e) {
            Message.printError("PhotoImage", e, "Error while rendering photo");
        }
    }

    /**
     * Holds the arguments for one column strip of renderWorld so that TaskManager can run the
     * strips as separate tasks.
     */
    private final static class RenderTaskWorld implements Task {
        private PhotoImage img;
        private Object[] oaccess;
        private ViewProjection p;
        private double scale;
        private int[] buf;
        private int start, end;

        private RenderTaskWorld(PhotoImage img, Object[] oaccess, ViewProjection p, double scale, int[] buf, int start, int end) {
            this.img = img;
            this.oaccess = oaccess;
            this.p = p;
            this.scale = scale;
            this.buf = buf;
            this.start = start;
            this.end = end;
        }

        public final void runTask() {
            renderPartialWorld(img, oaccess, p, scale, buf, start, end);
        }

    }
}
