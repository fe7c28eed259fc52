/*
 * Builds a texture strip for one mesh quad and the textured triangles that use it. fromQuad splits
 * the quad along the diagonal whose two triangles span the smaller z range and sizes a strip
 * minSize pixels high. accumulate projects coloured sample points onto both triangles and adds
 * their colour into per-pixel sums, buildImage averages those sums into an image, and fillGaps
 * fills unsampled pixels from the left. fillGaps needs buildImage to have run first, and
 * addTexturedPaths needs bounds to be set to the strip's place in an atlas.
 */
package com.torvibex.orbitx.mesh.overview;

import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * A quad split into two triangles, sampled into its own texture strip.
 */

final class OverviewQuad {

    /**
     * The two world triangles; each comes from normalizeTriangleOrder, so point0 is the vertex
     * with the largest summed distance to the other two.
     */
    private OPlane3D firstPlane, secondPlane;
    private boolean flipped;
    /** angles in degrees between the plane normals and the z axis, folded into 0..90 */
    private double firstTilt, secondTilt;
    /** the two triangles in pixel coordinates of the texture */
    private OPlane3D firstUvPlane, secondUvPlane;
    /** dimensions of the analyzed texture */
    private int width, height;
    /** per-pixel colour sums and sample counts */
    private int[] redSum, greenSum, blueSum, sampleCount;
    /**
     * Mean of all sampled pixel colours, set by buildImage; fillGaps uses it for rows that have no
     * samples at all.
     */
    private int averageColor;
    private BufferedImage image;
    /**
     * Position of this strip inside the atlas, null until OverviewTexture.layoutRow assigns it;
     * addTriangles dereferences it, so it must be set first.
     */
    Rectangle bounds;

    private OverviewQuad(OPlane3D _first, OPlane3D _second, int minsize,
            double mintexsize, boolean _flipped) {
        firstPlane = _first;
        secondPlane = _second;
        flipped=_flipped;
        // calculate angles ...
        firstTilt=57.29577951308232*OPoint3D.getAngle(firstPlane.getNormal(),OPoint3D.UNIT_Z);
        // Folding makes the tilt independent of which way the normal points, e.g. a downward
        // normal at 150° counts as 30°.
        if(firstTilt>90.0) firstTilt=180.0-firstTilt;
        secondTilt=57.29577951308232*OPoint3D.getAngle(secondPlane.getNormal(),OPoint3D.UNIT_Z);
        if(secondTilt>90.0) secondTilt=180.0-secondTilt;
        //calculate width and height
        double maxEdge=Math.max(maxEdgeLength(firstPlane), maxEdgeLength(secondPlane));
        // Number of minsize-wide cells along the strip, e.g. maxEdge 50, mintexsize 0.5, minsize 4
        // gives round(25) = 25 cells, so width 100 and height 4.
        int cells = (int) Math.round(maxEdge / mintexsize / minsize);
        if (cells <= 0) cells = 1;
        this.height = 1 * minsize;
        width = cells * minsize;
        // The cap matches the 1024-pixel row width used by OverviewTexture, and it may leave a
        // width that is not a multiple of minsize.
        if(width>1024) this.width=1024;
        //calculate plane for the uv texture
        OPoint3D p0=new OPoint3D(width, 0, 0, false);
        OPoint3D p1=new OPoint3D(0, 0, 0, false);
        OPoint3D p2=new OPoint3D(0, height, 0, false);
        OPoint3D p3=new OPoint3D(width, height, 0, false);
        firstUvPlane=new OPlane3D(p0,p1,p2);
        secondUvPlane=new OPlane3D(p2,p3,p0);
        // The sum arrays are indexed row-major, one slot per strip pixel.
        int pixSize=this.width * this.height;
        redSum = new int[pixSize];
        greenSum = new int[pixSize];
        blueSum = new int[pixSize];
        sampleCount = new int[pixSize];
        bounds=null;
    }

    private static double maxEdgeLength(OPlane3D _plane) {
        double dis = _plane.getPoint0().getDistance(_plane.getPoint1());
        dis = Math.max(dis, _plane.getPoint1().getDistance(_plane.getPoint2()));
        return Math.max(dis, _plane.getPoint2().getDistance(_plane.getPoint0()));
    }

    /**
     * Rotates the vertices, never reorders them, so the winding is kept, and it puts first the
     * vertex whose summed distance to the other two is largest; ties prefer c, then b.
     */
    private static OPlane3D normalizeTriangleOrder(OPoint3D a, OPoint3D b, OPoint3D c) {
        double distA = a.getDistance(b) + a.getDistance(c);
        double distB = b.getDistance(a) + b.getDistance(c);
        double distC = c.getDistance(a) + c.getDistance(b);
        if (distC >= distA && distC >= distB) {
            return new OPlane3D(c, a, b);
        }
        if (distB >= distA && distB >= distC) {
            return new OPlane3D(b, c, a);
        }
        return new OPlane3D(a, b, c);
    }

    private static double zRange(OPoint3D a, OPoint3D b, OPoint3D c) {
        double max = Math.max(Math.max(a.getZ(), b.getZ()), c.getZ());
        double min = Math.min(Math.min(a.getZ(), b.getZ()), c.getZ());
        return max - min;
    }

    static OverviewQuad fromQuad(OPoint3D p0, OPoint3D p1, OPoint3D p2, OPoint3D p3, int minSize, double minExtent, boolean extrude) {
        // Each cost is the summed z extent of the two triangles on one diagonal: cost1 splits
        // along p0–p2, cost2 along p1–p3, and on a tie the p0–p2 split is kept.
        double cost1 = zRange(p0, p1, p2) + zRange(p0, p2, p3);
        double cost2 = zRange(p1, p2, p3) + zRange(p1, p3, p0);
        if (cost2 < cost1) {
            OPlane3D first = normalizeTriangleOrder(p1, p2, p3);
            OPlane3D second = normalizeTriangleOrder(p1, p3, p0);
            return new OverviewQuad(first, second, minSize, minExtent, false);
        }
        OPlane3D first = normalizeTriangleOrder(p0, p1, p2);
        OPlane3D second = normalizeTriangleOrder(p0, p2, p3);
        return new OverviewQuad(first, second, minSize, minExtent, false);
    }

    final double area() {
        // Each triangle's area is half its point0–point1 edge times the distance of point2 from
        // the line through that edge.
        double a1 = firstPlane.getPoint0().getDistance(firstPlane.getPoint1()) * 0.5
                * new OLine3D(firstPlane.getPoint0(), firstPlane.getPoint1(), false).getDistance(firstPlane.getPoint2());
        double a2 = secondPlane.getPoint0().getDistance(secondPlane.getPoint1()) * 0.5
                * new OLine3D(secondPlane.getPoint0(), secondPlane.getPoint1(), false).getDistance(secondPlane.getPoint2());
        return a1 + a2;
    }

    final int getWidth() {
        return this.width;
    }

    final int getHeight() {
        return this.height;
    }

    final int getPixelCount() {
        return this.width * this.height;
    }

    private void accumulateSample(OPlane3D plane, double tilt, OPlane3D uvplane,
            OPoint3D origin, OPoint3D up, int color, OPoint3D intersection,
            OPoint3D uvInt, OPoint3D pixel, OLine3D tmpLine) {
        //project the origin onto the plane along the z axis if the plane's tilt
        //is at most 45°, otherwise along the up vector
        if (tilt <= 45.0) {
            tmpLine.getPoint0().set(origin);
            tmpLine.getPoint1().set(origin);
            //L=P0+t*dir=original+t*unit_z
            tmpLine.getPoint1()._add(OPoint3D.UNIT_Z);
            // A NaN parameter means the line has no usable intersection with the plane, so the
            // sample is dropped.
            double pos = plane.getLineIntersectionParameter(tmpLine);
            
            if(!Double.isNaN(pos)){
                tmpLine.getPointTo(pos, intersection);
            }
            else return;
        } else {
            tmpLine.getPoint0().set(origin);
            tmpLine.getPoint1().set(origin);
            tmpLine.getPoint1()._add(up);
            double pos = plane.getLineIntersectionParameter(tmpLine);
            
            if(!Double.isNaN(pos)){
                tmpLine.getPointTo(pos, intersection);
            }
            else return;
        }
            // Samples whose projection lands more than 10 units from the origin are ignored.
            double pp = intersection.getDistance(origin);
        if (pp > 10.0) {
            return;
            //distanza troppo grande, non c'entra niente...
        }
        //si calcolano u e v
        plane.worldToUV(intersection, uvInt);
        // The following checks keep only points with t1 and t2 in 0..1 and t1 + t2 at most 1, that
        // is, points inside this triangle.
        double t1 = uvInt.getX();
        double t2 = uvInt.getY();
        // out of the triangle?
        if (t1 < 0.0 || t1 > 1.00) {
            return;
        }
        if (t2 < 0.0 || t2 > 1.00) {
            return;
        }
        
        if (t1 + t2 > 1.00) {
            return;
        }
        // Applying the same parameters to the strip triangle yields the sample's position in
        // pixels.
        uvplane.uvToWorld(uvInt, pixel);
        
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3.6 becomes 4.
        int x = (int) (0.5 + pixel.getX());
        int y = (int) (0.5 + pixel.getY());
        
        if (x < 0 || x >= width) {
            return;
        }
        if (y < 0 || y >= height) {
            return;
        }
        
        int index = y * width + x;
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;
        // The four arrays are updated together under one lock, so concurrent callers of accumulate
        // don't lose increments or leave sums and counts out of step.
        synchronized (sampleCount) {
            redSum[index] += red;
            greenSum[index] += green;
            blueSum[index] += blue;
            sampleCount[index]++;
        }
    }

    /**
     * Tests the sample against both triangles; a point on the shared diagonal can be counted in
     * both. The scratch points and line are overwritten, so each concurrent caller must pass its
     * own.
     */
    final void accumulate(OPoint3D origin, OPoint3D up, int color,
            OPoint3D intersection, OPoint3D uvInt, OPoint3D pixel, OLine3D tmpLine) {
        accumulateSample(firstPlane, firstTilt, firstUvPlane, origin, up, color, intersection, uvInt, pixel, tmpLine);
        accumulateSample(secondPlane, secondTilt, secondUvPlane, origin, up, color, intersection, uvInt, pixel, tmpLine);
    }

    /**
     * Pixels with samples get the truncated mean of their sums, e.g. red sum 301 over 2 samples
     * gives 150; pixels without samples keep foregroundColor so fillGaps can find them.
     */
    final void buildImage() {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int offset = 0;
        int rs = 0;
        int gs = 0;
        int bs = 0;
        int ps = 0;
        final int foregroundColor = -8355712;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int color = foregroundColor;
                int count = sampleCount[offset];
                if (count > 0) {
                    int r = redSum[offset] / count;
                    if (r < 0) {
                        r = 0;
                    } else if (r > 255) {
                        r = 255;
                    }
                    int g = greenSum[offset] / count;
                    if (g < 0) {
                        g = 0;
                    } else if (g > 255) {
                        g = 255;
                    }
                    int b = blueSum[offset] / count;
                    if (b < 0) {
                        b = 0;
                    } else if (b > 255) {
                        b = 255;
                    }
                    color = (0xFF << 24) + (r << 16) + (g << 8) + b;
                    rs += r;
                    gs += g;
                    bs += b;
                    ps++;
                }
                image.setRGB(col, row, color);
                offset++;
            }
        }
        // averageColor is the mean over sampled pixels only, and it falls back to foregroundColor
        // when nothing was sampled.
        if (ps > 0) {
            averageColor = (0xFF << 24) + ((rs / ps) << 16) + ((gs / ps) << 8)
                    + (bs / ps);
        } else {
            averageColor = foregroundColor;
        }
    }

    final BufferedImage getImage() {
        return image;
    }

    /**
     * In each row, an unsampled first pixel takes the first sampled colour to its right, or
     * averageColor if the row has none. Each later gap then copies its left neighbour, so F F c F
     * becomes c c c c. A sampled pixel whose mean equals foregroundColor is treated as a gap too.
     */
    final void fillGaps() {
        final int foregroundColor = -8355712;
        int colorVal;
        for (int row = 0; row < height; row++) {
            if (image.getRGB(0, row) == foregroundColor) {
                colorVal = image.getRGB(0, row);
                for (int col = 1; col < width; col++) {
                    colorVal = image.getRGB(col, row);
                    if (colorVal != foregroundColor) {
                        break;
                    }
                }
                if (colorVal == foregroundColor) {
                    colorVal = averageColor;
                }
                image.setRGB(0, row, colorVal);
            }
            for (int col = 1; col < width; col++) {
                if (image.getRGB(col, row) == foregroundColor) {
                    image.setRGB(col, row, image.getRGB(col - 1, row));
                }
            }
        }
    }

    /**
     * Moves strip corners half a pixel inward so texture lookups hit pixel centres: 0 becomes 0.5
     * and a width of 100 becomes 99.5.
     */
    private static double centerOffset(double x) {
        if (x == 0.0) {
            return 0.5;
        } else {
            return x - 0.5;
        }
    }

    private void addTriangles(BufferedImage bufferedImage, ArrayList<SPath> paths,
            OPlane3D worldPlane, OPlane3D uvPlane) {
        OPoint3D uv0 = uvPlane.getPoint0();
        OPoint3D xyz0 = worldPlane.getPoint0();
        // Atlas texture coordinates are normalised by the atlas size, e.g. bounds.x 200, strip x
        // 100 and atlas width 1024 give (200 + 99.5) / 1024.
        double u0 = (0.0
                + bounds.x
                + centerOffset(uv0.getX())) / bufferedImage.getWidth();
        double v0 = (0.0
                + bounds.y
                + centerOffset(uv0.getY())) / bufferedImage.getHeight();
        TexCoord3d x0 = new TexCoord3d(xyz0.getX(), xyz0.getY(), xyz0.getZ(),
                u0, v0);
        OPoint3D uv1 = uvPlane.getPoint1();
        OPoint3D xyz1 = worldPlane.getPoint1();
        double u1 = (0.0
                + bounds.x
                + centerOffset(uv1.getX())) / bufferedImage.getWidth();
        double v1 = (0.0
                + bounds.y
                + centerOffset(uv1.getY())) / bufferedImage.getHeight();
        TexCoord3d x1 = new TexCoord3d(xyz1.getX(), xyz1.getY(), xyz1.getZ(),
                u1, v1);
        OPoint3D uv2 = uvPlane.getPoint2();
        OPoint3D xyz2 = worldPlane.getPoint2();
        double u2 = (0.0
                + bounds.x
                + centerOffset(uv2.getX())) / bufferedImage.getWidth();
        double v2 = (0.0
                + bounds.y
                + centerOffset(uv2.getY())) / bufferedImage.getHeight();
        TexCoord3d x2 = new TexCoord3d(xyz2.getX(), xyz2.getY(), xyz2.getZ(),
                u2, v2);
        // Each triangle becomes its own single-part SPath, so one quad adds two paths.
        SPart part = SPart.fromTriangle3D(x0, x1, x2);
        paths.add(SPath.fromPart(part));
    }

    final void addTexturedPaths(BufferedImage bufferedImage, ArrayList<SPath> paths) {
        addTriangles(bufferedImage, paths, firstPlane, firstUvPlane);
        addTriangles(bufferedImage, paths, secondPlane, secondUvPlane);
    }
}
