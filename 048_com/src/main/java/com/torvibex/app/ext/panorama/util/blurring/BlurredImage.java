/*
 * Blurs rectangular areas of an image into a copy created on first use, so the source buffer is
 * never written. blurArea clips the requested rectangle to the bounds, shifts and scales it into
 * buffer coordinates, creates the back buffer, and calls blurRegion. blurRegion runs five Gaussian
 * convolutions: each one has a smaller radius than the last and covers a larger area. Kernels are
 * cached by radius in a static map that all instances share.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.tool.image.buffer.IntBufferImage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Kernel;
import java.util.TreeMap;

public final class BlurredImage {

    /**
     * Together these give the starting kernel radius as baseSigma + sigmaScale * k, so with the
     * defaults k=1 starts at radius 5.
     */
    static double baseSigma = 0;
    static double sigmaScale = 5;

    //
    // Kernel cache
    //

    private static TreeMap<Integer,Kernel> kernelCache = new TreeMap<>();

    //
    // Managed image
    //

    private Integer width;
    private IntBufferImage source, blurred;
    private boolean clampEdges;
    private Float scale;
    /**
     * bounds and scale map caller coordinates into this buffer: the bounds origin is subtracted
     * first, then the result is multiplied by scale. The public constructor uses the full image
     * and scale 1.
     */
    private Rectangle bounds;

    //
    // Constructors
    //

    public BlurredImage(IntBufferImage source, boolean clampEdges) {

        this.width = source.getWidth();
        this.source = source;
        this.clampEdges = clampEdges;
        this.scale = 1f;
        this.bounds = new Rectangle(0, 0, source.getWidth(), source.getHeight());

    }

    /**
     * The width given here can differ from the buffer's width. BlurZone compares zone widths
     * against it to decide whether a zone wraps.
     */
    BlurredImage(Integer size, IntBufferImage source, boolean clampEdges, Float scale, Rectangle rectangle) {

        this.width = size;
        this.source = source;
        this.clampEdges = clampEdges;
        this.scale = scale;
        this.bounds = rectangle;

    }

    final Integer getWidth() {

        return width;

    }

    /**
     * Returns the unmodified source until a blurArea call has created the back buffer.
     */
    final IntBufferImage getBlurred() {

        if (blurred == null) {

            return source;

        } else {

            return blurred;

        }

    }

    //
    // Returns the kernel corresponding to the given radius
    //

    private static Kernel createGaussianKernel(int radius) {

        //
        // Test cache
        //

        Kernel cached;
        // Only the cache lookup and store are synchronized, not the computation. Two threads can
        // build the same radius at once, and the later put replaces an identical kernel.
        synchronized (kernelCache) {
            cached = kernelCache.get(radius);
        }
        if (cached != null) {
            return cached;
        }

        //
        // Calculate kernel
        //

        double sigma = radius / 3.0;
        // sigma is a third of the radius; for example, radius 6 gives sigma 2 and a 13x13 kernel.
        double sigmaSquare = sigma * sigma;
        int total = radius + 1 + radius;
        float[] data = new float[total * total];
        double sum = 0;

        for (int row=0; row<total; row++) {
            for (int col=0; col<total; col++) {

                double distance = (col - radius) * (col - radius) + (row - radius) * (row - radius);
                double value = Math.exp(-distance / (sigmaSquare * 2.0)) / (sigmaSquare * (2.0 * Math.PI));
                data[row * total + col] = (float) value;

                sum += value;

            }
        }

        //
        // Normalize
        //

        for (int i=0; i<data.length; i++) {

            // Dividing by the sum makes the weights add up to 1, so the convolution keeps overall
            // brightness.
            data[i] = (float) (data[i] / sum);

        }

        //
        // Store in cache
        //

        Kernel kernel = new Kernel(total, total, data);
        synchronized (kernelCache) {
            kernelCache.put(radius, kernel);
        }

        return kernel;

    }

    //
    // Calculate image blur for area
    //

    private void blurRegion(Rectangle rectangle, double k) {

        double kLocal = baseSigma + sigmaScale * k;
        BufferedImage sourceBuffer = source.asBufferedImage();
        BufferedImage backBuffer = blurred.asBufferedImage();
        int step = 3;
        int pass = 5;
        // Trace for k=1 with the defaults: the radii run 5,4,3,2,1 while x runs -6,-3,0,3,6. The
        // first, strongest pass covers the rectangle shrunk by 6 pixels per side, and the last,
        // weakest pass covers it grown by 6, which feathers the border.
        int x = -2 * step;

        double kNext = 1.00;

        // The radius moves linearly from its starting value down to 1.0 over the passes.
        double kStep = (kNext - kLocal) / (pass - 1);

        for (int i = 0; i < pass; i++) {

            int size=0;
            Rectangle enlarged = (Rectangle) rectangle.clone();

            enlarged.x -= x;
            enlarged.y -= x;
            enlarged.width += 2 * x;
            enlarged.height += 2 * x;

            kernel:
            {

                size = (int) Math.round(kLocal);

                //
                // Create kernel
                //

                Kernel kernel = createGaussianKernel(size);

                //
                // First pass reads the original image, later passes the back buffer
                //

                BufferedImage source = (i == 0 ? sourceBuffer : backBuffer);

                //
                // Convolve area
                //

                BlurWithKernel.applyKernel(source, backBuffer, enlarged, kernel, clampEdges, clampEdges);

            }

            x += step;
            kLocal += kStep;

        }

    }

    final void blurArea(Rectangle rectangle) {

        //
        // Calculated area
        //

        int area = rectangle.width * rectangle.height;
        // This is integer division: an area below 2500 gives 0, and k is then clamped to 1. A
        // 100x100 rectangle gives 10000/2500=4, so k=2. k is taken from the area before clipping.
        double k = Math.sqrt(area / 2500);
        if (k < 1) {

            k = 1;

        }

        //
        // Fit rectangle into image rectangle
        //

        rectangle = rectangle.intersection(bounds);
        // A rectangle entirely outside the bounds returns here, before any back buffer is
        // allocated.
        if (rectangle.isEmpty()) {

            return;

        }

        //
        // Adjust for subsample areas
        //

        rectangle.x -= bounds.x;
        rectangle.y -= bounds.y;

        //
        // Adjust for subsample images
        //

        rectangle.x *= scale;
        rectangle.y *= scale;
        rectangle.width *= scale;
        rectangle.height *= scale;

        //
        // Prepare back buffer on first blur
        //

        if (blurred == null) {

            // Because the back buffer starts as a copy of the source pixels, areas that are never
            // blurred stay identical to the source.
            int[] copy = source.getIntBuffer().clone();
            blurred = new IntBufferImage(source.getType(), copy, source.getWidth(), source.getHeight());

        }

        //
        // Blur area
        //

        blurRegion(rectangle, k);

    }

}
