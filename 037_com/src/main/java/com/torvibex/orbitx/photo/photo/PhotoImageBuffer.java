package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.PixelInterpolation;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskManager;
import com.torvibex.toolx.image.ext.imageio.IIOTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * A photographic image which pixel values are stored in a buffer.
 */
public class PhotoImageBuffer extends PhotoImage {
    /**
     * The pixel buffers, each as an array of ARGB int values (0xAARRGGBB).
     */
    private int[][] pixelBuffers;

    /** Is the buffer image complete or partial? */
    private boolean complete;


    /**
     * Create an image with a pixel buffer and a projection system
     * @param pixelBuffers Pixel buffers to use
     * @param projection Projection system to use
     */
    public PhotoImageBuffer(int[][] pixelBuffers, PhotoProjection projection) {
        super(projection);
        // The number of buffers must match what the camera expects, e.g. the six faces of a cubic
        // camera.
        if(pixelBuffers.length != projection.getCamera().getPixelBufferCount()) {
            throw new IllegalArgumentException("PhotoImageBuffer : Invalid pixel buffer count "+pixelBuffers.length+
                    ", expected "+projection.getCamera().getPixelBufferCount());
        }
        this.pixelBuffers = pixelBuffers;
        // New images start as complete. setComplete can mark them as partial.
        this.complete = true;
    }


    /**
     * Set the complete flag
     * @param complete Complete flag
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }


    /**
     * Is the image complete?
     * @return True/False
     */
    public boolean isComplete() {
        return complete;
    }


    @Override
    public void close() {
        // After close, the buffers are null, so every pixel read or buffer getter fails.
        pixelBuffers = null;
        super.close();
    }

    /**
     * Get the pixel buffers
     * @return Pixel buffers
     */
    public int[][] getPixelBuffers() {
        // This is the internal array, not a copy, so writes to it change the image.
        return pixelBuffers;
    }


    /**
     * Get one pixal buffer
     * @return Pixel buffer
     */
    public int[] getPixelBuffer(int bufferIndex) {
        return pixelBuffers[bufferIndex];
    }


    /**
     * Get a BufferedImage from a pixel buffer
     * @return Buffered image
     */
    public BufferedImage asBufferedImage(int bufferIndex) {
        return BufferedImageFactory.createRGBInt(getWidth(), getHeight(), pixelBuffers[bufferIndex], false);
    }


    /**
     * Get the size of the photo in memory bytes
     * @return Size of image (bytes)
     */
    public long getByteSize() {
        long byteSize = 0L;
        for(int[] pixels : pixelBuffers) {
            // Each ARGB int takes 4 bytes, e.g. one 1000 x 500 buffer gives 2,000,000 bytes. The
            // total is kept as a long, summed over all buffers.
            byteSize = Numbers.addLongInt(byteSize, pixels.length << 2);
        }
        return byteSize;
    }


    @Override
    public Object[] getPixelAccess(ViewProjection viewProjection) throws Exception {
        // The pixels are already in memory, so no access state is needed and an empty array is
        // returned.
        return new Object[0];
    }


    @Override
    public Object[] getPixelAccessWorld(ViewProjection viewProjection, double markedAccurateMaxRelativeError)
            throws Exception {
        return new Object[0];
    }


    @Override
    public void closePixelAccess(Object[] pixelAccess) throws Exception {
    }


    @Override
    public Object[] getPixelCursor() {
        return new Object[0];
    }


    @Override
    public int getPixelColor(Object[] pixelAccess, Object[] pixelCursor, BufferPixelPosition pixelPosition) {
        int pixelIndex = pixelPosition.pixelIndex;
        // A negative index means the position falls outside the image. -1 is 0xFFFFFFFF, which is
        // opaque white in ARGB.
        if(pixelIndex < 0) {
            return -1;
        } else if(pixelInterpolation != 0) {
            // When interpolation is on, the fractional position fx/fy is used. Otherwise the
            // nearest pixel index is used directly.
            return PixelInterpolation.getColor(pixelInterpolation, pixelBuffers[pixelPosition.bufferIndex],
                    getWidth(), getHeight(), pixelPosition.fx, pixelPosition.fy);
        } else {
            return pixelBuffers[pixelPosition.bufferIndex][pixelIndex];
        }
    }


    @Override
    public PhotoImageBuffer toBuffered() throws Exception {
        return this;
    }


    /**
     * Compute the RGB pixels of a normalized panorama
     * @param photo Photo to process
     * @param pixelAccess Photo pixel access
     * @param width Resulting image width
     * @param height Resulting image height
     * @param pixels Pixel buffer to fill
     * @param rotatePan Precalculated pan rotation of each column
     * @param firstRow First row to process
     * @param rowCount Number of rows to process
     */
    private static void renderPanoramaRows(PhotoImage photo, Object[] pixelAccess, int width, int height, int[] pixels,
                                    Rotation3D[] rotatePan, int firstRow, int rowCount) {
        PhotoProjection photoProjection = photo.getProjection();

        // Angle between consecutive pixels
        double diU = width / 2.0;
        // One column spans 360 / width degrees, e.g. 0.088 degrees for width 4096. stepYValue is
        // negative so that row 0 looks up: dv = +90 at row 0, 0 at row height/2, and close to -90
        // at the last row.
        double diV = height / 2.0;
        double stepXValue = 180.0 / diU;
        double stepYValue = -stepXValue;

        // The scratch points, the pixel position and the cursor are created per call, so each task
        // has its own and none are shared between threads.
        OPoint3D base = OPoint3D.create();
        OPoint3D rotated = OPoint3D.create();
        BufferPixelPosition pixelPosition = BufferPixelPosition.create();
        Object[] pixelCursor = photo.getPixelCursor();

        int iV = firstRow;
        // The end row is clamped to the height, so a band can never run past the image.
        int iVE = Math.min(firstRow + rowCount, height);
        // Each task writes only its own rows, starting at firstRow * width, so the tasks never
        // write the same pixel of the shared buffer.
        int pixelIndex = iV * width;

        for( ; iV < iVE; iV++) {
            double dv = stepYValue * (iV - diV);

            // Rotate around tilt axis by angle dv degrees
            base.setXYZ(0.0, 0.0, 1.0);
            // The tilt is applied once per row, then the pan for each column. Swapping the order
            // would change the sampled direction.
            ViewProjection.rotateTilt(base, dv);

            for(int iU = 0; iU < width; iU++) {
                // Rotate around pan axis
                base.copyTo(rotated);
                // rotatePan is shared by all tasks and is only read here.
                rotatePan[iU].rotate(rotated);

                // Get the pixel position
                photoProjection.getPixelPositionView(rotated, pixelPosition, true);

                // Get the pixel color
                pixels[pixelIndex++] = photo.getPixelColor(pixelAccess, pixelCursor, pixelPosition);
            }
        }
    }

    /**
     * Get a 2:1 spherical image from a panorama image, using spherical mapping of coordinates. Image creation is
     * multithreaded.
     * If the input is already a normalized spherical image, return it. Else, compute it.
     * @param photo Input photo
     * @param width Image width (if 0 together with height, automatic computation)
     * @param height Image height (if 0 together with width, automatic computation)
     * @param pixels Buffer of pixels with length &gt;= width * height (if null create)
     * @return Nornalized image
     * @throws Exception If image is not a panorama image or buffer is too small
     */
    public static PhotoImageBuffer createNormalizedPanoramaSphericImage(PhotoImage photo, int width, int height,
                                                                        int[] pixels) throws Exception {
        long tStart = System.currentTimeMillis();

        // The projection of the source must be a panoramic camera
        if(photo.getProjection().getCamera() instanceof PanoramaCamera) {
            // OK
        } else {
            throw new RuntimeException("PhotoImageBuffer : Cannot normalize a non-panorama image "+photo);
        }

        // If the image is a file image, convert it to a buffered image
        if(photo instanceof PhotoImageFile) {
            // File images are loaded into a buffer first, so the normalized check below can apply
            // to them.
            photo = ((PhotoImageFile)photo).toBuffered();
        }

        // If already normalized (spherical type 0, centered origin, no rotation)
        PhotoImageBuffer photoNormalized;
        // An already normalized buffer is returned as is, not copied, and the given pixels array
        // is then neither filled nor used. Callers must not count on getting a fresh image or on
        // their buffer being written.
        if(photo instanceof PhotoImageBuffer &&
                (photoNormalized = (PhotoImageBuffer)photo).getProjection().getPan() == 0.0 &&
                photoNormalized.getProjection().getTilt() == 0.0 &&
                photoNormalized.getProjection().getRoll() == 0.0) {
            PanoramaCamera panoramaCamera = ((PanoramaCamera) photoNormalized.getProjection().getCamera());
            if(panoramaCamera.getType() == 0 &&
                    panoramaCamera.getOriginX() == 0.5 &&
                    panoramaCamera.getOriginY() == 0.5) {
                return photoNormalized;
            }
        }

        PhotoProjection projection;
        PanoramaCamera camera = ((PanoramaCamera) (projection = photo.getProjection()).getCamera());

        // Image size
        if(width == 0 && height == 0) {
            // With no size given, type 0 keeps the source size, and types 1 and 2 use four face
            // widths, e.g. 1024-pixel faces give 4096 x 2048. An explicit size is used as given
            // for any type.
            if(camera.getType() == 0) {
                width = photo.getWidth();
                height = photo.getHeight();
            } else if(camera.getType() == 1 ||
                    camera.getType() == 2) {
                width = (photo.getWidth() << 2);
                height = (width / 2);
            } else {
                throw new RuntimeException("PhotoImageBuffer : Unknown panorama projection type "+camera.getType());
            }
        }

        // The size ratio must be 2:1 for spherical mapping
        if((height << 1) != width) {
            // The width must be exactly twice the height, so an odd width such as 4097 is always
            // rejected.
            throw new IllegalArgumentException("PhotoImageBuffer : The height ("+height+") "+
                    "should be half the width ("+width+")");
        }

        // Allocate a new pixel buffer if none is given
        if(pixels == null) {
            pixels = new int[width * height];
        }

        // The pixel buffer must have enough pixels
        if(pixels.length < (width * height)) {
            // A caller buffer may be larger than width * height. Only the first width * height
            // pixels are written.
            throw new IllegalArgumentException("PhotoImageBuffer : The pixel buffer size "+pixels.length+
                    " is too small for image ("+width+","+height+")");
        }

        // Angle between consecutive pixels
        double diU = width / 2.0;
        double stepXValue = 180.0 / diU;

        // Precalculate the pan rotations
        final Rotation3D[] rotatePan = new Rotation3D[width];
        for(int iU = 0; iU < width; iU++) {
            // The longitude runs from -180 at column 0 to 0 at column width/2, and stays just
            // under +180 at the last column.
            double longitude = (iU - diU) * stepXValue;
            rotatePan[iU] = ViewProjection.getPanRotation(longitude);
        }

        // Get pixel access on the photo
        final Object[] finalPixelAccess = photo.getPixelAccess(null);
        final PhotoImage finalPhoto = photo;
        final int finalWidth = width;
        final int finalHeight = height;
        final int[] finalPixels = pixels;

        // Compute the tasks
        ParameterTaskRunner parameterTaskRunner = new ParameterTaskRunner() {
            @Override
            public void runTask(Object... parameters) {
                // Task parameters, the rows to process
                int firstRow = (Integer) parameters[0];
                int rowCount = (Integer) parameters[1];

                renderPanoramaRows(finalPhoto, finalPixelAccess, finalWidth, finalHeight, finalPixels, rotatePan,
                        firstRow, rowCount);
            }
        };

        // 32 tasks
        int taskCount = 32;
        // Rows are split into 32 bands, the last one also taking the leftover rows, e.g. height
        // 2048 gives 32 tasks of 64 rows. With fewer than 64 rows each task gets one row and there
        // is one task per row.
        int rowCount = height / taskCount;
        if(rowCount <= 0) {
            rowCount = 1;
        }
        if(rowCount == 1) {
            taskCount = height;
        }
        List<ParameterTask> tasks = new ArrayList<ParameterTask>(taskCount);
        for(int iTask = 0; iTask < taskCount; iTask++) {
            int taskRowCount = (iTask == taskCount - 1) ? height - iTask*rowCount : rowCount;
            tasks.add(new ParameterTask(parameterTaskRunner, new Object[]{iTask*rowCount, taskRowCount}));
        }

        // Execute
        TaskManager.run("Normalizing panorama", tasks,
                // "normalize.panorama.threaded" = "true" by default
                Strings.equalsIgnoreCase(Settings.get("normalize.panorama.threaded", "true"), "false"));

        // Close the pixel access
        photo.closePixelAccess(finalPixelAccess);

        // The shared pixel access is closed only after TaskManager.run returns. The result uses
        // camera type 0, origin 0.5/0.5 and pan, tilt and roll 0, which is exactly the
        // early-return test above, so normalizing the result again returns it unchanged.
        PanoramaCamera panoramaSphereCamera = new PanoramaCamera("camera", 0,
                width, height, 0.5, 0.5);
        PhotoProjection projectionSphere = new PhotoProjection(panoramaSphereCamera, projection.getPositionCRS(),
                projection.getPosition(),
                0.0, 0.0, 0.0
        );
        // The pixels array is wrapped directly, including a caller-supplied one longer than width
        // * height.
        PhotoImageBuffer pixelBufferSphere = new PhotoImageBuffer(new int[][] {pixels}, projectionSphere);
        pixelBufferSphere.copyImageParameters(photo);

        Message.print("PhotoImageBuffer", "Normalized panorama image ("+width+","+height+") in "+
                (System.currentTimeMillis() - tStart)+" ms");

        return pixelBufferSphere;
    }


    /**
     * Project six cube faces into a 2:1 spherical image.
     * The face size is taken from the first face.
     * @param north First cube face image
     * @param west Second cube face image (may be null)
     * @param south Third cube face image (may be null)
     * @param east Fourth cube face image (may be null)
     * @param south2 Fifth cube face image (may be null)
     * @param north2 Sixth cube face image (may be null)
     * @param cubeSize Cube face size (not used)
     * @param width Wanted image width
     * @param height Wanted image height
     * @return Spherical image
     * @throws Exception If a problem arises
     */
    public static BufferedImage cubeToSphere(BufferedImage north, BufferedImage west, BufferedImage south,
                                             BufferedImage east, BufferedImage south2, BufferedImage north2,
                                             int cubeSize, int width, int height) throws Exception {

        // The face size comes from north, so north must not be null. Every other non-null face
        // must be at least this size for getRGB. cubeSize is never read.
        int faceWidth = north.getWidth();
        int faceHeight = north.getHeight();
        PanoramaCamera cubicCamera = new PanoramaCamera("cubic", 1, faceWidth,
                faceHeight, 0.5, 0.5);
        PhotoProjection cubicProjection = new PhotoProjection(cubicCamera, "3395", new OPoint3D(0.0, 0.0, 0.0, false),
                0.0, 0.0, 0.0
        );
        // A missing face keeps all-zero ints, which is transparent black in ARGB.
        int[][] pixelBuffers = new int[6][];
        pixelBuffers[0] = new int[faceWidth * faceHeight];
        if(north != null) {
            north.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[0], 0, faceWidth);
        }
        pixelBuffers[1] = new int[faceWidth * faceHeight];
        if(west != null) {
            west.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[1], 0, faceWidth);
        }
        pixelBuffers[2] = new int[faceWidth * faceHeight];
        if(south != null) {
            south.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[2], 0, faceWidth);
        }
        pixelBuffers[3] = new int[faceWidth * faceHeight];
        if(east != null) {
            east.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[3], 0, faceWidth);
        }
        pixelBuffers[4] = new int[faceWidth * faceHeight];
        if(south2 != null) {
            south2.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[4], 0, faceWidth);
        }
        pixelBuffers[5] = new int[faceWidth * faceHeight];
        if(north2 != null) {
            north2.getRGB(0, 0, faceWidth, faceHeight, pixelBuffers[5], 0, faceWidth);
        }
        // Six buffers are passed; the constructor throws unless the cubic camera expects this
        // count.
        PhotoImageBuffer photo = new PhotoImageBuffer(pixelBuffers, cubicProjection);

        // Passing 0 for both width and height gives a 4 * faceWidth by 2 * faceWidth image.
        PhotoImageBuffer photoSphere = PhotoImageBuffer.createNormalizedPanoramaSphericImage(
                photo, width, height, null);
        return BufferedImageFactory.createRGBInt(photoSphere.getWidth(), photoSphere.getHeight(),
                photoSphere.getPixelBuffer(0), false);
    }


    /**
     * Set a pixel in a bounded image
     * @param image Image
     * @param px Pixel coordinates
     * @param py Pixel coordinates
     * @param rgb Color to set
     */
    private static void setPixelIfInBounds(IntBufferImage image, int px, int py, int rgb) {
        // Points outside the image are dropped without error, so markers can cross the border.
        if(px >= 0 && py >= 0 && px < image.getWidth() && py < image.getHeight()) {
            image.setPixel(image.getBufferIndex(px, py), rgb);
        }
    }


    /**
     * Draw a simple cross
     * @param image       Image
     * @param x           Center coordinates
     * @param y           Center coordinates
     * @param markerSize  Half size of the cross
     * @param markerColor RGB color
     */
    static void drawCross(IntBufferImage image, double x, double y, int markerSize, int markerColor) {
        // The center is rounded to the nearest pixel. Each arm covers 2 * markerSize + 1 pixels,
        // and the center pixel is set by both arms.
        int fx = (int) Math.round(x);
        int fy = (int) Math.round(y);

        for(int i = -markerSize; i <= markerSize; i++) {
            setPixelIfInBounds(image, fx, fy + i, markerColor);
        }
        for(int i = -markerSize; i <= markerSize; i++) {
            setPixelIfInBounds(image, fx + i, fy, markerColor);
        }
    }


    /**
     * Draw test markers
     */
    public void drawTestMarkers() {
        // Only single-buffer images are drawn on. Cube-face images are left untouched.
        if(pixelBuffers.length != 1) {
            Message.print("PhotoImageBuffer", "Cannot draw test markers on multiple pixel buffers");
            return;
        }

        IntBufferImage image = new IntBufferImage(201, pixelBuffers[0], getWidth(), getHeight());
        boolean result;
        BufferPixelPosition position = BufferPixelPosition.create();
        OPoint3D point = OPoint3D.create();

        // Horizontal circle
        for(int iV = 0; iV < 360; iV++) {
            // One point per degree on a unit circle around the camera position, in world
            // coordinates.
            point.setXYZ(0.0, 1.0, 0.0);
            Rotation3D.rotateZ(point, iV);
            point._add(getProjection().getPosition());
            result = getProjection().getPixelPositionWorld(point, position, true);
            if(result) {
                drawCross(image, position.fx, position.fy, 5, Color.CYAN.getRGB());
            }
        }

        // Vertical lines every 45 degrees
        for(int iU = 0; iU < 8; iU++) {
            // Each vertical line covers -90 to 89 degrees, one point per degree, repeated at every
            // 45 degrees of pan.
            for(int iV = -90; iV < 90; iV++) {
                point.setXYZ(0.0, 1.0, 0.0);
                Rotation3D.rotateX(point, iV);
                Rotation3D.rotateZ(point, 45.0 * iU);
                point._add(getProjection().getPosition());
                result = getProjection().getPixelPositionWorld(point, position, true);
                if(result) {
                    drawCross(image, position.fx, position.fy, 5, Color.CYAN.getRGB());
                }
            }
        }

        // Direction (0,1,0)
        point.setXYZ(0.0, 1.0, 0.0);
        // The reference direction gets a larger red cross, so it stands out from the cyan grid.
        point._add(getProjection().getPosition());
        result = getProjection().getPixelPositionWorld(point, position, true);
        if(result) {
            drawCross(image, position.fx, position.fy, 15, Color.RED.getRGB());
        }

        // Direction rotated by -45 degrees around Z
        point.setXYZ(0.0, 1.0, 0.0);
        // The two rotated directions get green crosses for comparison with the red one.
        Rotation3D.rotateZ(point, -45.0);
        point._add(getProjection().getPosition());
        result = getProjection().getPixelPositionWorld(point, position, true);
        if(result) {
            drawCross(image, position.fx, position.fy, 15, Color.GREEN.getRGB());
        }

        // Direction rotated by 45 degrees around X
        point.setXYZ(0.0, 1.0, 0.0);
        Rotation3D.rotateX(point, 45.0);
        point._add(getProjection().getPosition());
        result = getProjection().getPixelPositionWorld(point, position, true);
        if(result) {
            drawCross(image, position.fx, position.fy, 15, Color.GREEN.getRGB());
        }

        getCamera().drawTestMarkers(image);
    }


    /**
     * Draw a mask image on a photo buffer
     * @param mask Mask image, same size as the photo
     */
    public void drawMask(BufferedImage mask) {
        if(pixelBuffers.length != 1) {
            Message.print("PhotoImageBuffer", "Cannot draw mask on multiple pixel buffers");
            return;
        }

        IntBufferImage image = new IntBufferImage(201, pixelBuffers[0], getWidth(), getHeight());
        // The loops follow the mask size, not the photo size. A mask pixel of 0 is skipped, and
        // any other value replaces the photo pixel without blending.
        for(int i = 0; i < mask.getWidth(); i++) {
            for(int j = 0; j < mask.getHeight(); j++) {
                int rgb = mask.getRGB(i, j);
                if(rgb != 0) {
                    image.setPixelXY(i, j, rgb);
                }
            }
        }
    }


    /**
     * Draw a segmentation ocver a photo buffer
     * @param segmentImageFile Image File
     * @param backgroundValue  Value of the background
     * @param segmentationColor Color of the segmentations
     * @param opacity Opacity of segementation color of the photo
     */
    public void drawSegmentation(String segmentImageFile, int backgroundValue, Color segmentationColor, double opacity) {
        try {
            if (pixelBuffers.length != 1) {
                Message.printWarning("PhotoImageBuffer", "Cannot draw segmentation on multiple pixel buffers!");
                return;
            }

            IntBufferImage segmentImage = new IntBufferImage(201, pixelBuffers[0],
                    getWidth(), getHeight());

            // Read the segmentation image file
            Dimension dimension = new Dimension();
            int[] imageSamples;
            // For omi files the photo size is used as the dimension, so the size checks below
            // always pass for them. Other files take the dimension from the file.
            if (Files.hasExtension(segmentImageFile, "omi")) {
                dimension = new Dimension(getWidth(), getHeight());
                imageSamples = ImageReadManager.readRasterInt16(segmentImageFile);
            } else {
                imageSamples = IIOTools.readBandSamplesAsInt32(segmentImageFile, 0, 0, dimension);
            }
            if (segmentImage.getWidth() != dimension.width) {
                Message.printWarning("PhotoImageBuffer", "Image width is not the same!");
                return;
            }
            if (segmentImage.getHeight() != dimension.height) {
                Message.printWarning("PhotoImageBuffer", "Image height is not the same!");
                return;
            }

            IntBufferImage image = new IntBufferImage(201, imageSamples, dimension.width,
                    dimension.height);
            for (int i = 0; i < image.getWidth(); i++) {
                for (int j = 0; j < image.getHeight(); j++) {
                    // Only samples that differ from backgroundValue are tinted. The photo pixel
                    // and the color are combined with weights opacity and 1 - opacity.
                    if (image.getPixelXY(i, j) != backgroundValue) {
                        segmentImage.setPixelXY(i, j, Colors.combine(segmentImage.getPixelXY(i, j), segmentationColor.getRGB(), opacity, 1 - opacity));
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and not thrown, so the photo may be left partly tinted.
            Message.printError("PhotoImageBuffer", e, "Error while drawing segmentation");
        }
    }

    /**
     * Get the buffered image with segmentation
     * @param bufferedImage Image buffer
     * @param segmentImageFile Image File
     * @param segmentationColor Color of the segmentations
     * @param opacity Opacity of segementation color of the photo
     * */
    public static StandardImage getSegmentationPlanarImage(StandardImage bufferedImage, String segmentImageFile,
                                                           Color segmentationColor, double opacity) {
        try {
            BufferedImage image = bufferedImage.asBufferedImage();

            // Read the segmentation image file
            Dimension dimension = new Dimension();
            int[] imageSamples;
            // Unlike drawSegmentation, any non-zero sample counts as a segment here.
            imageSamples = IIOTools.readBandSamplesAsInt32(segmentImageFile, 0, 0, dimension);
            int w = image.getWidth();
            int h = image.getHeight();
            if (w != dimension.width) {
                Message.printWarning("PhotoImageBuffer", "Image width is not the same!");
                // Null is returned on a size mismatch or on any error.
                return null;
            }
            if (h != dimension.height) {
                Message.printWarning("PhotoImageBuffer", "Image height is not the same!");
                return null;
            }

            // Add segmentation color on the current buffer image
            IntBufferImage image2 = new IntBufferImage(201, imageSamples, dimension.width,
                    dimension.height);
            for (int i = 0; i < image2.getWidth(); i++) {
                for (int j = 0; j < image2.getHeight(); j++) {
                    if (image2.getPixelXY(i, j) != 0) {
                        image.setRGB(i, j, Colors.combine(image.getRGB(i, j), segmentationColor.getRGB(), opacity, 1 - opacity));
                    }
                }
            }

            // The result is a new array copied out of the tinted image.
            int[] pixels = new int[w * h];
            image.getRGB(0, 0, w, h, pixels, 0, w);
            return new WrapperIntArray(pixels, w, h);

        }
        catch (Exception e) {
            Message.printError("PhotoImageBuffer", e, "Error while get segmentation planar image");
            return null;
        }
    }


    /**
     * Check the panoramic image if need be 2:1.
     * If the width of the input panoramic image is larger than 2*height, the height is extended to width/2
     * and the added rows are filled with black.
     * If width &lt;= 2*height then it return the same image, no problem
     */
    public static PhotoImage check2x1PanoramaImage (PhotoImage photo) throws Exception {
        PhotoProjection projection;
        PanoramaCamera camera;
        // Non-panorama photos and panorama types other than 0 are returned unchanged.
        if(!(photo.getProjection().getCamera() instanceof PanoramaCamera) ||
                (camera = ((PanoramaCamera) (projection = photo.getProjection()).getCamera())).getType() !=
                        0) {
            return photo;
        } else {
            int photoW = photo.getWidth();
            int photoH = photo.getHeight();
            int excess;
            int ratioHalf = photoH*2;
            // Images no wider than twice their height are returned unchanged. Only too-wide images
            // are padded.
            if(photoW == ratioHalf || photoW <= ratioHalf){
                return photo;
            } else {
                excess = photoW - ratioHalf;
            }
            PhotoImageBuffer photoBuffer = photo.toBuffered();
            // Only the first buffer is used, which is the only one for type 0.
            int[] photoBufferData = photoBuffer.getPixelBuffer(0);
            int w2 = photoW;
            // The height becomes half the width, e.g. 4000 x 1500 becomes 4000 x 2000. Rows are
            // copied in row-major order, so the original rows keep their places and the new rows
            // are added at the bottom.
            int h2 = photoW/2;
            PanoramaCamera cameraPano = new PanoramaCamera(camera.getName(), 0,
                    w2, h2, 0.5, 0.5);
            // Pan, tilt and roll are kept, unlike normalization, which resets them to 0.
            PhotoProjection projection2 = new PhotoProjection(cameraPano, projection.getPositionCRS(),
                    projection.getPosition(),
                    projection.getPan(), projection.getTilt(), projection.getRoll()
            );
            int[] pixels = new int[w2*h2];
            for(int i=0; i<pixels.length; i++){
                if(i<=(photoBufferData.length-1)){
                    pixels[i] = photoBufferData[i];
                } else {
                    // The padding uses opaque black, 0xFF000000.
                    int p1 = Color.BLACK.getRGB();
                    pixels[i] = p1;
                }
            }
            PhotoImageBuffer pixelBufferSphere = new PhotoImageBuffer(new int[][] {pixels}, projection2);
            pixelBufferSphere.copyImageParameters(photo);
            return pixelBufferSphere;
        }
    }

}
