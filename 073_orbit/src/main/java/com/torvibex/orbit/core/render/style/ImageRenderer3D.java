/*
 * Draws a georeferenced image into a 3D view by slicing the view into 40-pixel square blocks and
 * rendering each block as a separate task. For each block, renderBlock intersects view rays with
 * the horizontal plane at height z. It approximates any reprojection between the view CRS and the
 * image CRS by an affine transform fitted to the block's four corners, and picks a pyramid level
 * from the view's pixel size at the block centre. It then maps each screen pixel to an image pixel
 * and reads its colour from a shared ImagePixelCache. All tasks write into the same ViewBuffer and
 * read the same image cache.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transforms;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.tool.image.database.ImageObject;
import com.torvibex.tool.image.RenderHints;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.UsesRemoteResources;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskManager;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class ImageRenderer3D {

    /**
     * Only static members are used; the class is not instantiated.
     */
    private ImageRenderer3D() {
    }
    
    /*-----------------------------------------------------------
    Methods used to implement the rendering of an image in a view.
    -----------------------------------------------------------*/

    protected static void renderBlock(RenderObject renderObject,
                                      SpatialImage spatialImage,
                                      double z,
                                      ImagePixelCache.ImageCache imageCache,
                                      ViewBuffer buffer,
                                      int blockX, int blockY,
                                      int blockSize) throws Exception {

        /*------------------------------------------------------------------
        Find the transforms.
        ------------------------------------------------------------------*/

        /* Image projected corners.                                         */

        ViewProjection projection;
        // These scratch objects are created on every call rather than held in fields, so blocks
        // rendered by concurrent tasks never share them.
        OLine3D line;
        OPoint3D point;
        OPoint3D p00, p10, p01, p11;
        Point2D.Double pxl;

        projection = buffer.getProjection();
        line = OLine3D.create();
        point = OPoint3D.create();
        pxl = new Point2D.Double();

        // The last block in a row or column is clipped to the view. For example, a view 1010
        // pixels wide with blockSize 40 gives block 25 x = 1000 and w = min(1010, 1040) - 1000 =
        // 10.
        int x = blockX * blockSize;
        int y = blockY * blockSize;
        int w = Math.min(projection.getWidth(), x + blockSize) - x;
        int h = Math.min(projection.getHeight(), y + blockSize) - y;

        double z00, z10, z01, z11;

        // getPointAtZ gives the ray parameter where the ray meets the plane at height z, and
        // getPoint turns that parameter into the world point; the sign of the parameter is tested
        // below.
        projection.pixelToWorld(x, y, line);
        z00 = line.getPointAtZ(z);
        p00 = line.getPoint(z00); 

        projection.pixelToWorld(x + w, y, line);
        z10 = line.getPointAtZ(z);
        p10 = line.getPoint(z10); 

        projection.pixelToWorld(x, y + h, line);
        z01 = line.getPointAtZ(z);
        p01 = line.getPoint(z01); 

        projection.pixelToWorld(x + w, y + h, line);
        z11 = line.getPointAtZ(z);
        p11 = line.getPoint(z11); 

        /* Quit if all corners are under the view.                          */

        if (z00 < 0 && z10 < 0 && z01 < 0 && z11 < 0) {

            // The block is skipped only when all four corner parameters are negative; a block with
            // some negative corners still goes on, and its pixels are filtered one by one in the
            // loop.
            return;

        }

        /*-------------------------------------------------------------
        Use the projected corners to approximate the CRS transform
        between the view and the image by an affine transform.
        -------------------------------------------------------------*/

        /* Image geo transforms.                                            */

        AffineTransform tg;
        AffineTransform itg;

        StandardImageMR image;
        int imgWidth, imgHeight;

        // The cast requires the image to be a StandardImageMR; any other image class raises
        // ClassCastException here.
        image = (StandardImageMR) spatialImage.getImage();
        tg = spatialImage.getGeoTransform();
        itg = spatialImage.getInvGeoTransform();
        imgWidth = image.getWidth();
        imgHeight = image.getHeight();

        /* Image CRS and view CRS.                                          */

        String imgCRS, viewCRS;

        imgCRS = renderObject.getDataSet().getDataSetDescription().getCRS();

        // viewCRS stays null, meaning no reprojection, when the dataset has no CRS or its CRS
        // equals the view's; otherwise it holds the image CRS and becomes the target of the
        // transform below.
        viewCRS = null;
        if (imgCRS != null && !projection.getCRS().equals(imgCRS)) {

            viewCRS = imgCRS;

        }

        /* Transform image coordinates from image CRS to the view CRS.      */

        if (viewCRS != null) {

            CRSTransform transform;
            AffineTransform ttg, ittg;
            ArrayList list1, list2;
            Coord3dDouble coord;

            // Maps coordinates from the view CRS into the image CRS.
            transform = new CRSTransform(projection.getCRS(), viewCRS);

            list1 = new ArrayList<>();
            list2 = new ArrayList<>();

            // list1 and list2 pair each corner in the view CRS with the same corner transformed
            // into the image CRS, in matching order.
            coord = p00.getCoordinate();
            list1.add(coord);
            list2.add(transform.transform(coord));

            coord = p10.getCoordinate();
            list1.add(coord);
            list2.add(transform.transform(coord));

            coord = p01.getCoordinate();
            list1.add(coord);
            list2.add(transform.transform(coord));

            coord = p11.getCoordinate();
            list1.add(coord);
            list2.add(transform.transform(coord));

            // The fitted affine stands in for the full CRS transform across this one block only,
            // which is why the fit is repeated for every block.
            ttg = Transforms.findAffine(list1, list2);
            // createInverse throws NoninvertibleTransformException if the four corners give a
            // degenerate fit; that exception leaves renderBlock and is reported by the task.
            ittg = ttg.createInverse();

            // The transforms are copied before being changed, so the objects returned by
            // spatialImage are left as they were. After concatenate, itg first applies ttg (view
            // CRS to image CRS), then the image's inverse geo transform (image CRS to pixels).
            itg = new AffineTransform(itg);
            itg.concatenate(ttg);

            // After preConcatenate, tg maps image pixels to the image CRS and then through ittg
            // back into the view CRS. This is the transform the pixel size below is measured with.
            tg = new AffineTransform(tg);
            tg.preConcatenate(ittg);

        }

        /*------------------------------------------------------------------
        Find the image level that is the closest to the image rendering scale.
        ------------------------------------------------------------------*/

        /* Distance between origin and the center point.                     */

        double cz;
        double scale;
        int level;

        // Pixel-centre of the block, used as the single sample point for choosing a level.
        projection.pixelToWorld(x + (double) w * 0.5,
                y + (double) h * 0.5, line);
        line.getPointAtZTo(z, point);
        cz = point.getDistance(projection.getOrigin());
        // Ratio of the view's pixel size at that distance to the image's pixel size; it is handed
        // to getBestLevel together with the number of levels the image has.
        scale = projection.getRaster().getPixelSizeAtDistance(cz);
        scale /= ImageObject.getPixelSize(tg);
        level = ImagePixelCache.getBestLevel(scale, image.getLevelCount());

        /*------------------------------------------------------------------
        Initialize rendering.
        ------------------------------------------------------------------*/

        /* Prepare the view graphics.                                       */

        ViewGraphics graphics;
        ImagePixelCache.ImageLevelCache imageLevelCache;
        Object[] accessCursor;
        long time;
        double od, sd;
        double maxDistance;

        graphics = new ViewGraphics(buffer);
        imageLevelCache = imageCache.getLevel(level);
        // One access cursor and one timestamp are shared by every cache read in this block.
        accessCursor = ImagePixelCache.ImageLevelCache.createAccessCursor();
        time = System.currentTimeMillis();

        // Pixels farther than 16 times the eye height above the plane are dropped. With the origin
        // at z = 100 and z = 0, the limit is 1600 and the squared limit is 2,560,000; squaring
        // also removes the sign when the origin is below the plane.
        maxDistance = 16;
        od = projection.getOrigin().getZ() - z;
        maxDistance *= od;
        maxDistance *= maxDistance;

        /*------------------------------------------------------------------
        Render image.
        ------------------------------------------------------------------*/

        int imgX, imgY;
        int color;

        // x and y are reused as loop counters, running over the same w by h area computed from the
        // corners.
        for (y = blockY * blockSize; y < blockY* blockSize + h; y++) {

            for (x = blockX * blockSize; x < blockX * blockSize + w; x++) {

                projection.pixelToWorld(x, y, line);
                // sd first holds the ray parameter; rays that meet the plane at or behind
                // parameter 0 draw nothing.
                sd = line.getPointAtZ(z);
                if (sd <= 0) {

                    continue;

                }

                // Z is set to exactly z rather than computed from the ray, so the point lies on
                // the image plane.
                point.setX(line.getPointX(sd));
                point.setY(line.getPointY(sd));
                point.setZ(z);

                pxl.x = point.getX();
                pxl.y = point.getY();

                // Converts the view-CRS plane position into full-resolution image pixel
                // coordinates, in place.
                itg.transform(pxl, pxl);

                // The int cast truncates toward zero, so fractional coordinates between -1 and 0
                // become 0 and pass the bounds test.
                imgX = (int) pxl.x;
                if (imgX < 0 || imgX >= imgWidth) {

                    continue;

                }

                imgY = (int) pxl.y;
                if (imgY < 0 || imgY >= imgHeight) {

                    continue;

                }

                // sd is reused as the squared distance to the origin and compared with the squared
                // limit, so no square root is taken.
                sd = point.getSquaredDistance(projection.getOrigin());
                if (sd > maxDistance) {

                    continue;

                }

                // Full-resolution pixel indices are divided by 2^level for the chosen level; at
                // level 2, pixel (1000, 600) reads (250, 150).
                color = imageLevelCache.getColor(imgX >> level, imgY >> level,
                        time, accessCursor);

                // The squared distance is passed as the pixel's depth value.
                graphics.drawPixelFast(renderObject, x, y, sd, color);

            }

        }

    }

    /**
     * Splits the view into blocks and runs one BlockRenderTask per block through TaskManager.
     * Images that report remote resources are skipped with a message instead of being drawn.
     */
    public static void render(RenderObject renderObject,
                              SpatialImage spatialImage,
                              double z,
                              ViewBuffer buffer,
                              RenderHints hints) throws Exception {

        /* Check if the image doesn't use remote resources.                 */

        StandardImageMR image;

        image = (StandardImageMR) spatialImage.getImage();
        if (image instanceof UsesRemoteResources) {

            if (((UsesRemoteResources) image).hasRemoteResources()) {

                Message.print("ImageRenderer3D",
                        "Not rendering remote image in 3D view");
                return;

            }

        }

        /* Get the image cache.                                             */

        ImagePixelCache.ImageCache imageCache;

        // A single cache is obtained here and shared by every task.
        imageCache = ImagePixelCache.getInstance().getImageCache(image, hints);

        /* Create the tasks.                                                */

        int x, y, w, h, bs;
        ArrayList arrayList;
        BlockRenderTask task;

        bs = 40;

        w = buffer.getProjection().getWidth();
        h = buffer.getProjection().getHeight();

        // Ceiling division gives the block count. For example, 1010 pixels gives (1009 / 40) + 1 =
        // 26 blocks, the last one 10 pixels wide.
        w = (w - 1) / bs + 1;
        h = (h - 1) / bs + 1;

        arrayList = new ArrayList<>(w * h);

        for (y = 0; y < h; y++) {

            for (x = 0; x < w; x++) {

                // Every task holds the same shared objects; only blockX and blockY differ.
                task = new BlockRenderTask();

                task.renderObject = renderObject;
                task.spatialImage = spatialImage;
                task.z = z;

                task.imageCache = imageCache;
                task.buffer = buffer;

                task.blockX = x;
                task.blockY = y;
                task.blockSize = bs;

                arrayList.add(task);

            }

        }

        Message.print("ImageRenderer3D", "Rendering 3D image");

        /* Run tasks.                                                       */

        TaskManager.run("Image renderer 3D", arrayList);

    }

    /*--------------------------------------------------------------------------
    BlockRenderTask
    --------------------------------------------------------------------------*/

    private static class BlockRenderTask implements Task {

        /**
         * Set by render before the task is handed to TaskManager.
         */
        private RenderObject renderObject;
        private SpatialImage spatialImage;
        private double z;

        private ImagePixelCache.ImageCache imageCache;
        private ViewBuffer buffer;

        private int blockX, blockY, blockSize;

        public void runTask() {

            try {

                renderBlock(renderObject,
                        spatialImage,
                        z,
                        imageCache,
                        buffer,
                        blockX, blockY, blockSize);

            } catch (Exception e) {

                // The exception is printed and not rethrown, so runTask returns normally even when
                // a block fails.
                Message.printError("ImageRenderer3D", e,
                        "Error while rendering block");

            }

        }

    }

}
