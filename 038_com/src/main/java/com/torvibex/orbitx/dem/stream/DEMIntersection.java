/*
 * Finds where a 3D ray meets one block of height samples, treating each sample as a flat-topped
 * column over its pixel. The ray is first clipped to the valid height band, which gives a pixel
 * window. Three passes then append ray parameters to the caller's list: hits on a pixel's flat
 * top, crossings of column edges where the ray passes between two neighbouring heights in X, and
 * the same test for row edges in Y. The list is neither cleared nor sorted here.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class is used to compute the intersections of a ray with the height samples of a DEM tile
 */
final class DEMIntersection {
    private int imageWidth;
    private int imageHeight;
    /**
     * Holds the heights row by row, imageWidth values per row, indexed y * imageWidth + x.
     */
    private float[] samples;
    /**
     * Holds the valid height band, min in x and max in y; it bounds the ray search and the edge
     * tests.
     */
    private Point2D.Double sampleRange;
    private double invalidSample;
    /**
     * Maps pixels to CRS coordinates; only its scale and translation are used, which is why shear
     * is rejected.
     */
    private AffineTransform geoTransform;

    DEMIntersection(int width, int height, float[] samples, Point2D.Double sampleRange,
                    float invalidSample, AffineTransform geoTransform) {
        if (geoTransform.getShearX() != 0.0)
            throw new RuntimeException("DEMIntersection : Cannot use a shear geo transform: " + geoTransform);
        if (geoTransform.getShearY() != 0.0)
            throw new RuntimeException("DEMIntersection : Cannot use a shear geo transform: " + geoTransform);

        this.imageWidth = width;
        this.imageHeight = height;
        this.samples = samples;
        this.sampleRange = sampleRange;
        this.invalidSample = invalidSample;
        this.geoTransform = geoTransform;
    }

    final void collectIntersections(OLine3D ray, ArrayList<Double> iList) {
        // If either end of the band is the invalid value or an outlier, the method adds nothing.
        if (sampleRange.getX() == invalidSample)
            return;
        if (DEMFile.isOutlier(sampleRange.getX()))
            return;
        if (sampleRange.getY() == invalidSample)
            return;
        if (DEMFile.isOutlier(sampleRange.getY()))
            return;
        // These are the ray parameters at the lowest and highest valid heights; only the ray
        // between them can touch a sample.
        double fRayZ0 = ray.getPointAtZ(sampleRange.getX());
        double fRayZ1 = ray.getPointAtZ(sampleRange.getY());

        double fRayX0, fRayX1;
        double fRayY0, fRayY1;
        int iLeft, iRight;
        int iTop, iBottom;

        // Converts a world X to a pixel X as (worldX - translateX) / scaleX. For example,
        // translate 500000, scale 30 and worldX 500450 give pixel 15.0.
        fRayX0 = (ray.getPointX(fRayZ0) - geoTransform.getTranslateX()) / geoTransform.getScaleX();
        fRayX1 = (ray.getPointX(fRayZ1) - geoTransform.getTranslateX()) / geoTransform.getScaleX();

        // Floor and ceil widen the range to whole pixels, and min/max cover a negative scale that
        // swaps the ends.
        iLeft = (int) Math.floor(Math.min(fRayX0, fRayX1));
        iRight = (int) Math.ceil(Math.max(fRayX0, fRayX1));

        // A window that lies wholly left or right of the image ends the search. A window that
        // overlaps the image is clamped, with the right bound exclusive and at most imageWidth.
        if (iRight < 0)
            return;

        if (iLeft > imageWidth)
            return;

        if (iLeft < 0)
            iLeft = 0;

        if (iRight >= imageWidth)
            iRight = imageWidth;

        fRayY0 = (ray.getPointY(fRayZ0) - geoTransform.getTranslateY()) / geoTransform.getScaleY();
        fRayY1 = (ray.getPointY(fRayZ1) - geoTransform.getTranslateY()) / geoTransform.getScaleY();

        iTop = (int) Math.floor(Math.min(fRayY0, fRayY1));
        iBottom = (int) Math.ceil(Math.max(fRayY0, fRayY1));

        if (iBottom < 0)
            return;

        if (iTop > imageHeight)
            return;

        if (iTop < 0)
            iTop = 0;

        if (iBottom >= imageHeight)
            iBottom = imageHeight;

        int iTestCount = 0;

        // Top-face pass: for each valid pixel, finds where the ray is at that pixel's height and
        // keeps the hit only if that point falls in the same pixel. A pixel at (15,7) with height
        // 120 counts if the ray at height 120 lies in [15,16) x [7,8).
        for (int y = iTop; y < iBottom; y++)
            for (int x = iLeft; x < iRight; x++) {
                float fHeight = samples[(y * imageWidth) + x];

                if (fHeight == invalidSample)
                    continue;

                if (DEMFile.isOutlier(fHeight))
                    continue;

                double fPixelZ = ray.getPointAtZ(fHeight);

                double fIntX = (ray.getPointX(fPixelZ) - geoTransform.getTranslateX()) / geoTransform.getScaleX();

                if ((fIntX < x) || (fIntX >= x + 1))
                    continue;

                double fIntY = (ray.getPointY(fPixelZ) - geoTransform.getTranslateY()) / geoTransform.getScaleY();

                if ((fIntY < y) || (fIntY >= y + 1))
                    continue;

                // Stores the ray parameter, not a height or a point, so the caller can sort hits
                // along the ray.
                iList.add(fPixelZ);
                ++iTestCount;
            }

        // Column-edge pass: at the world X of the left edge of column x, fCurrentY holds the ray
        // parameter and fCurrentZ the ray height there. The row that the crossing falls in is
        // found next.
        for (int x = iLeft; x < iRight; x++) {
            double fCurrentX = ((double) x * geoTransform.getScaleX()) + geoTransform.getTranslateX();
            double fCurrentY = ray.getPointAtX(fCurrentX);
            double fCurrentZ = ray.getPointZ(fCurrentY);

            // A crossing outside the valid band cannot meet any sample.
            if (fCurrentZ < sampleRange.getX())
                continue;

            if (fCurrentZ > sampleRange.getY())
                continue;

            int iStartY = (int) Math.floor((ray.getPointY(fCurrentY) - geoTransform.getTranslateY()) / geoTransform.getScaleY());
            if (iStartY < 0)
                continue;

            if (iStartY >= imageHeight)
                continue;

            int iIndex = iStartY * imageWidth + x;

            // The first column has no left neighbour to compare with
            if (x == 0)
                continue;

            // The edge at x lies between pixels x-1 and x in row iStartY. The ray passes through
            // the wall between them only if its height lies between their two heights: with
            // heights 100 and 140, a ray at 125 is a hit and a ray at 150 passes over.
            float fV0 = samples[iIndex - 1];
            if (fV0 == invalidSample)
                continue;

            if (DEMFile.isOutlier(fV0))
                continue;

            float fV1 = samples[iIndex];
            if (fV1 == invalidSample)
                continue;

            if (DEMFile.isOutlier(fV1))
                continue;

            // Equal neighbours leave no wall at this edge.
            if (fV0 == fV1)
                continue;

            if (fCurrentZ < Math.min(fV0, fV1))
                continue;

            if (fCurrentZ > Math.max(fV0, fV1))
                continue;

            iList.add(fCurrentY);
            ++iTestCount;
        }

        // Row-edge pass: the same test across the top edge of row y, comparing rows y-1 and y in
        // column iStartX. Here fCurrentX holds the ray parameter.
        for (int y = iTop; y < iBottom; y++) {
            double fCurrentY = ((double) y * geoTransform.getScaleY()) + geoTransform.getTranslateY();
            double fCurrentX = ray.getPointAtY(fCurrentY);
            double fCurrentZ = ray.getPointZ(fCurrentX);

            if (fCurrentZ < sampleRange.getX())
                continue;

            if (fCurrentZ > sampleRange.getY())
                continue;

            int iStartX = (int) Math.floor((ray.getPointX(fCurrentX) - geoTransform.getTranslateX()) / geoTransform.getScaleX());
            if (iStartX < 0)
                continue;

            if (iStartX >= imageWidth)
                continue;

            int iIndex = y * imageWidth + iStartX;

            // The first row has no upper neighbour to compare with
            if (y == 0)
                continue;

            float fV0 = samples[iIndex - imageWidth];
            if (fV0 == invalidSample)
                continue;

            if (DEMFile.isOutlier(fV0))
                continue;

            float fV1 = samples[iIndex];
            if (fV1 == invalidSample)
                continue;

            if (DEMFile.isOutlier(fV1))
                continue;

            if (fV0 == fV1)
                continue;

            if (fCurrentZ < Math.min(fV0, fV1))
                continue;

            if (fCurrentZ > Math.max(fV0, fV1))
                continue;

            iList.add(fCurrentX);
            ++iTestCount;
        }

        // The logged size is the clamped pixel window, not the number of valid samples tested.
        Message.print("DEMIntersection", "Intersect test of " + (iRight - iLeft) + "x" +
                (iBottom - iTop) + " DEM pixels, " +
                iTestCount + " intersections");
    }

}
