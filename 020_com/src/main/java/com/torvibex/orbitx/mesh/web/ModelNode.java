/*
 * Builds a tile tree from textured triangles and writes each tile's content next to the model's
 * output file. split divides a node's triangles into up to eight children around the median of
 * their centers. It recurses until a node has at most one triangle or its texture area fits a
 * megapixel budget, and it leaves triangles only in leaves. buildTextures then visits children
 * before parents: each leaf packs its texture pieces into one atlas and writes a JPEG and a glTF
 * mesh, then samples the atlas into colored 3D points. Each interior node thins its children's
 * points on a voxel grid into a .pnts file. appendTileJson runs after both and emits nested tile
 * entries whose geometric error comes from the texel or voxel size.
 */
package com.torvibex.orbitx.mesh.web;

import com.torvibex.orbit.core.coordinate.ext3d.ColCoord3d;
import com.torvibex.orbit.core.coordinate.ext3d.TexCoord3d;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.c3dtiles.PNTSWriter;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A single decomposed ModelNode node.
 */
class ModelNode {
    /**
     * Shared by every node of the tree; it supplies pixel-area computation, texture loading,
     * output location, Y flipping and quality settings.
     */
    private Model model;
    /**
     * Parent key plus one octant digit per level, so octant 5 under node "3" becomes "35"; it
     * names every output file of the node.
     */
    private String tileKey;
    private int depth;
    /**
     * Holds triangles only while the node is a leaf; split empties it once children exist.
     */
    private ArrayList<TextureTriangle> triangles;
    private SpatialBounds bounds;
    /**
     * Null marks a leaf; once set it holds only non-empty children, at most eight.
     */
    private ArrayList<ModelNode> children;
    /**
     * Set by buildTextures to a .gltf file for a leaf or a .pnts file for an interior node;
     * appendTileJson needs it set.
     */
    private String contentPath;
    /**
     * Sampled atlas points for a leaf, voxel-thinned child points for an interior node; emptied
     * once the parent has merged them.
     */
    private ArrayList<ColCoord3d> colorPoints;
    /**
     * World length of one texel for a leaf, final voxel edge for an interior node; it stays 0
     * until buildTextures runs and feeds getGeometricError.
     */
    private double texelSize;

    ModelNode(Model model, String tileKey, int depth, ArrayList<TextureTriangle> triangles) {

        this.model = model;
        this.tileKey = tileKey;
        this.depth = depth;

        // The passed list is copied, so split can later clear this node's list without touching
        // the list the parent built.
        this.triangles = new ArrayList<TextureTriangle>();
        this.bounds = new SpatialBounds();
        for (TextureTriangle t : triangles) {
            this.triangles.add(t);
            this.bounds.addPoint(t.getPoint0().getPosition());
            this.bounds.addPoint(t.getPoint1().getPosition());
            this.bounds.addPoint(t.getPoint2().getPosition());
        }

        this.children = null;
        this.contentPath = null;
        this.colorPoints = new ArrayList<ColCoord3d>();
        this.texelSize = 0.0;

        // Runs for every node created, including each child made by split, passing this node's
        // depth to the model.
        this.model.setMaxLevel(this.depth);
    }

    /**
     * Counts this node plus every descendant, recursively.
     */
    final int countNodes() {

        int count = 1;
        if (this.children != null) {
            for (ModelNode c : this.children) {
                count += c.countNodes();
            }
        }
        return count;
    }

    /**
     * A childless node counts as one leaf; an interior node sums its children's leaves.
     */
    final int countLeaves() {

        if (this.children == null) {
            return 1;
        } else {
            int count = 0;
            for (ModelNode c : this.children) {
                count += c.countLeaves();
            }
            return count;
        }
    }

    /**
     * Takes the median of each axis separately, so the result need not be one of the input points.
     * For an even count it takes the upper middle: x values [1,2,3,4] give index 2, so 3. The list
     * must be non-empty.
     */
    private static OPoint3D medianPoint(ArrayList<OPoint3D> points) {

        ArrayList<Double> xs = new ArrayList<Double>();
        for (OPoint3D p : points) {
            xs.add(p.getX());
        }
        Collections.sort(xs);
        double x = xs.get(xs.size() / 2);

        ArrayList<Double> ys = new ArrayList<Double>();
        for (OPoint3D p : points) {
            ys.add(p.getY());
        }
        Collections.sort(ys);
        double y = ys.get(ys.size() / 2);

        ArrayList<Double> zs = new ArrayList<Double>();
        for (OPoint3D p : points) {
            zs.add(p.getZ());
        }
        Collections.sort(zs);
        double z = zs.get(zs.size() / 2);

        return new OPoint3D(x, y, z, false);
    }

    /**
     * Stops when the node has at most one triangle or its texture megapixels are within maxMpix.
     * Otherwise it deals the triangles into octants, makes a child per non-empty octant, empties
     * this node and recurses into each child with the same budget.
     */
    final void split(double maxMpix) {

        Message.print("ModelNode", "Splitting " +
                      this.triangles.size() + " triangles (depth " + this.depth + ")");
        if (this.triangles.size() <= 1) {
            Message.print("ModelNode", "Nothing to split");
            return;
        }

        double totMpix = 0.0;
        for (TextureTriangle t : this.triangles) {
            // A null rectangle asks only for the pixel count; dividing by 1024 twice gives
            // megapixels, so 2,097,152 pixels count as 2.0.
            totMpix += (this.model.computePixelArea(t, null)) / 1024.0 / 1024.0;
        }
        if (totMpix <= maxMpix) {
            Message.print("ModelNode", "Total triangle mpix " +
                          Numbers.doubleToString(totMpix, 2) + " does not exceed max " +
                          Numbers.doubleToString(maxMpix, 2));
            return;
        }

        ArrayList<OPoint3D> centers = new ArrayList<OPoint3D>();
        for (TextureTriangle t : this.triangles) {
            centers.add(t.getPositionCenter());
        }
        // The median center rather than the bounds center keeps each side of every axis split
        // roughly half the triangles.
        OPoint3D middle = ModelNode.medianPoint(centers);

        ArrayList<ArrayList<TextureTriangle>> targetTriangles = new ArrayList<ArrayList<TextureTriangle>>();
        for (int i = 0; i < 8; i++) {
            targetTriangles.add(new ArrayList<TextureTriangle>(100));
        }
        for (TextureTriangle t : this.triangles) {
            OPoint3D c = t.getPositionCenter();
            // X, Y and Z each add a bit (1, 2, 4) when the center is at or above the median; a
            // center above in X and Z only lands in octant 5.
            int ind = 0;
            if (c.getX() >= middle.getX()) {
                ind++;
            }
            if (c.getY() >= middle.getY()) {
                ind += 2;
            }
            if (c.getZ() >= middle.getZ()) {
                ind += 4;
            }
            targetTriangles.get(ind).add(t);
        }

        int nonEmptyBoxes = 0;
        for (int tb = 0; tb < 8; tb++) {
            if (targetTriangles.get(tb).size() > 0) {
                nonEmptyBoxes++;
            }
        }
        // When every center falls in one octant, for example because all centers coincide, the
        // triangles are dealt round-robin instead; 10 triangles give octants 0 and 1 two each and
        // the rest one. Without this the child would equal the parent and recursion would not end.
        if (this.triangles.size() > 1 && nonEmptyBoxes == 1) {
            Message.print("ModelNode", "The spatial split of " + this.triangles.size() + " failed");
            for (int tb = 0; tb < 8; tb++) {
                targetTriangles.get(tb).clear();
            }
            int tb = 0;
            for (TextureTriangle t : this.triangles) {
                targetTriangles.get(tb).add(t);
                tb++;
                if (tb == 8) {
                    tb = 0;
                }
            }
        }

        this.children = new ArrayList<ModelNode>();
        for (int tb = 0; tb < 8; tb++) {
            if (targetTriangles.get(tb).size() > 0) {
                // The child key appends the character '0' + tb, so octant 3 under key "1" gives
                // "13".
                this.children.add(new ModelNode(this.model, this.tileKey + (char)('0' + tb), this.depth + 1, targetTriangles.get(tb)));
            }
        }
        // Interior nodes keep no triangles; buildTextures treats only childless nodes as mesh
        // tiles.
        this.triangles.clear();

        for (ModelNode c : this.children) {
            c.split(maxMpix);
        }
    }

    /**
     * Turns each atlas pixel that falls inside a triangle's placed rectangle and inside the
     * triangle itself into a 3D point with that pixel's color. Both maps are keyed by triangle
     * index, and a triangle missing from either map is skipped. A triangle is also skipped when
     * OPlane3D.check returns null for its 3D points or for its UV points.
     */
    private void sampleColors(BufferedImage image,
                              TreeMap<Integer, SPart> partMap,
                              TreeMap<Integer, Rectangle> rectangleMap) {

        this.colorPoints.clear();

        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        double[] wuv = new double[3];
        OPoint3D fromT0 = OPoint3D.create();
        OPoint3D fromT1 = OPoint3D.create();
        OPoint3D fromT2 = OPoint3D.create();
        OPoint3D fromTexPoint = OPoint3D.create();

        double sumTrianglePixels = 0.0;
        double triangleAreas = 0.0;

        for (int ind = 0; ind < this.triangles.size(); ind++) {
            Rectangle r = rectangleMap.get(ind);
            if (r == null) {
                continue;
            }
            TextureTriangle t = this.triangles.get(ind);
            SPart p = partMap.get(ind);
            if (p == null) {
                continue;
            }

            TexCoord3d tc0 = (TexCoord3d) p.getCoordinate(0);
            fromT0.setXYZ(tc0.getU(), tc0.getV(), 0.0);
            TexCoord3d tc1 = (TexCoord3d) p.getCoordinate(1);
            fromT1.setXYZ(tc1.getU(), tc1.getV(), 0.0);
            TexCoord3d tc2 = (TexCoord3d) p.getCoordinate(2);
            fromT2.setXYZ(tc2.getU(), tc2.getV(), 0.0);

            // fromPlane spans the triangle's 3D vertices; toPlane spans the same vertices' UV
            // positions with zero depth, so weights found in UV space can be carried over to 3D.
            OPlane3D fromPlane = OPlane3D.check(
                                     OPoint3D.fromCoordinate(tc0, false),
                                     OPoint3D.fromCoordinate(tc1, false),
                                     OPoint3D.fromCoordinate(tc2, false));
            if (fromPlane == null) {
                continue;
            }

            OPlane3D toPlane = OPlane3D.check(fromT0, fromT1, fromT2);
            if (toPlane == null) {
                continue;
            }

            // World area and pixel area are summed over the triangles that were sampled; their
            // ratio sets texelSize below.
            triangleAreas += OTriangle3D.calculateArea(
                                 OPoint3D.fromCoordinate(tc0, false),
                                 OPoint3D.fromCoordinate(tc1, false),
                                 OPoint3D.fromCoordinate(tc2, false));
            sumTrianglePixels += OTriangle3D.calculateArea(
                                     fromT0.scale3(imageWidth, imageHeight, 1),
                                     fromT1.scale3(imageWidth, imageHeight, 1),
                                     fromT2.scale3(imageWidth, imageHeight, 1));

            final int i0 = r.x;
            final int j0 = r.y;
            final int i1 = r.x + r.width;
            final int j1 = r.y + r.height;

            for (int j = j0; j < j1; j++) {
                for (int i = i0; i < i1; i++) {
                    // Uses the pixel's top-left corner, normalized by the atlas size that the
                    // stored UVs were divided by.
                    double u = (i + 0.0) / imageWidth;
                    double v = (j + 0.0) / imageHeight;
                    // Mirrors v when the model flips Y, so the pixel is compared in the same
                    // orientation as the stored UVs.
                    if (this.model.isFlipY()) {
                        v = 1.0 - v;
                    }
                    // Projects the pixel's UV point onto toPlane; the first two outputs serve as
                    // triangle weights and the third is passed on.
                    toPlane.getProjectionXYZ(u, v, 0.0, wuv);

                    final double w = wuv[0];
                    final double U = wuv[1];
                    final double V = wuv[2];
                    // Together with the next two checks, this keeps only pixels with w ≥ 0, U ≥ 0
                    // and w + U ≤ 1, that is, inside the UV triangle; corners of the bounding
                    // rectangle outside the triangle are dropped.
                    if (w < 0.0) {
                        continue;
                    }
                    if (U < 0.0) {
                        continue;
                    }
                    if (w + U > 1.0) {
                        continue;
                    }

                    // Applies the same weights on fromPlane to get the pixel's 3D position.
                    fromPlane.getPlanePointTo(w, U, V, fromTexPoint);

                    // Masking drops the alpha byte and keeps 24-bit RGB.
                    int rgb = image.getRGB(i, j) & 0xffffff;
                    this.colorPoints.add(new ColCoord3d(fromTexPoint.getX(),
                                                        fromTexPoint.getY(),
                                                        fromTexPoint.getZ(),
                                                        rgb));
                }
            }
        }

        // Square root of world area per pixel gives the edge of one texel; 1 m² over 10,000 pixels
        // gives 0.01 m, logged as 1 cm. With no sampled pixels it is 0.
        this.texelSize = sumTrianglePixels > 0.0 ? Math.sqrt(triangleAreas / sumTrianglePixels) : 0.0;
        Message.print("ModelNode", "Created " +
                      this.colorPoints.size() + " color points, texture pixel size " +
                      Numbers.doubleToString(100.0 * this.texelSize, 3) + " cm");
    }

    /**
     * Builds this interior node's point cloud from the children's points, keeping one point per
     * voxel; the first point in child order wins. The voxel edge starts at the smallest child
     * texel size above zero and grows by √2 per round until at most 4·64·96 = 24,576 points
     * remain. For example, 0.01 becomes 0.0141, then 0.02. Every child's colorPoints must already
     * be filled.
     */
    private void writePoints() throws Exception {

        // Zero texel sizes, from children that sampled nothing, are ignored when picking the
        // starting voxel edge.
        double minTexelSize = 0.0;
        for (int i = 0; i < this.children.size(); i++) {
            double ts = this.children.get(i).texelSize;
            if (ts > 0.0 && (minTexelSize == 0.0 || ts < minTexelSize)) {
                minTexelSize = ts;
            }
        }
        double voxelSize = minTexelSize;

        while (true) {
            double v = voxelSize;

            ModelNode n = this;
            final double x0 = n.bounds.getMinX();
            final double y0 = n.bounds.getMinY();
            final double z0 = n.bounds.getMinZ();
            // One more cell than the floor keeps points on the maximum bound inside the grid; a
            // size of 1.0 with v = 0.3 gives 3 + 1 = 4 cells.
            final long xd = 1 + (long)Math.floor(n.bounds.getSizeX() / v);
            final long yd = 1 + (long)Math.floor(n.bounds.getSizeY() / v);
            final long zd = 1 + (long)Math.floor(n.bounds.getSizeZ() / v);

            TreeSet<Long> voxels = new TreeSet<Long>();
            // The point list is rebuilt from scratch in each round with the current voxel edge.
            n.colorPoints.clear();

            for (ModelNode c : n.children) {
                for (ColCoord3d cc : c.colorPoints) {
                    // Cell indices relative to the bounds minimum; with xd = 10, yd = 5 and i, j,
                    // k = 3, 2, 1 the index below is 50 + 20 + 3 = 73.
                    int i = (int)Math.floor((cc.getX() - x0) / v);
                    int j = (int)Math.floor((cc.getY() - y0) / v);
                    int k = (int)Math.floor((cc.getZ() - z0) / v);
                    if (i < 0 || i >= xd || j < 0 || j >= yd || k < 0 || k >= zd) {
                        continue;
                    }
                    // This is a linear cell index. xd·yd·zd must stay within long range for indices
                    // to stay distinct.
                    Long ind = k * yd * xd + j * xd + i;
                    if (voxels.contains(ind)) {
                        continue;
                    }
                    voxels.add(ind);
                    n.colorPoints.add(cc);
                }
            }

            // A larger edge gives fewer cells, and once v exceeds every bounds size each axis has
            // one cell and at most one point, so the loop ends.
            if (this.colorPoints.size() <= 4 * 64 * 96) {
                break;
            }

            voxelSize *= Math.sqrt(2.0);
        }

        ModelNode n = this;
        // Storing the final voxel edge makes this node's geometric error, and its parent's
        // starting voxel edge, follow the thinned spacing.
        n.texelSize = voxelSize;
        int aggregatedPoints = 0;
        for (ModelNode c : n.children) {
            aggregatedPoints += c.colorPoints.size();
            // Children's points are no longer needed once merged; this node's points stay for its
            // own parent.
            c.colorPoints.clear();
        }
        Message.print("ModelNode", "Overview node " +
                      this.tileKey + " retained " +
                      this.colorPoints.size() + " points out of " +
                      aggregatedPoints);
        Message.print("ModelNode",
                      "Final voxel size " +
                      Numbers.doubleToString(100 * voxelSize, 3) + " cm from " +
                      Numbers.doubleToString(100 * minTexelSize, 3));

        this.contentPath = FileSystem.getSiblingFile(this.model.getOutputFile(),
                           "node_" + this.tileKey + ".pnts");
        PNTSWriter.writeFile(this.contentPath, this.colorPoints, true);
    }

    /**
     * Leaves build their atlas, mesh and color points; interior nodes first recurse into every
     * child so that child points and texel sizes exist before writePoints merges them. The one
     * page is reset and reused for each leaf in turn.
     */
    final void buildTextures(TextureImage page) throws Exception {

        if (this.children == null) {

            TextureImage texturePage = page;
            ModelNode n = this;

            // Keyed by material name, so each named texture is loaded once below.
            TreeMap<String, TextureMaterial> allMaterials = new TreeMap<String, TextureMaterial>();
            for (TextureTriangle t : n.triangles) {
                allMaterials.put(t.getMaterial().getName(), t.getMaterial());
            }

            TreeMap<Integer, Rectangle> rectangles = new TreeMap<Integer, Rectangle>();
            long p = 0L;
            for (int ind = 0; ind < n.triangles.size(); ind++) {
                TextureTriangle t = n.triangles.get(ind);
                Rectangle r = new Rectangle(0, 0, 0, 0);
                // Fills r with the triangle's source rectangle in its texture; a zero area means
                // no atlas space, no mesh part and no color points for that triangle.
                int ta = n.model.computePixelArea(t, r);
                if (ta == 0) {
                    continue;
                }
                rectangles.put(ind, r);
                p += r.width * r.height;
            }

            ArrayList<Integer> sortedIndexes = new ArrayList<Integer>();
            // Largest rectangles are placed first, which keeps first-fit packing tighter.
            TextureImage.sortByArea(rectangles, sortedIndexes);

            TreeMap<Integer, Rectangle> placements = new TreeMap<Integer, Rectangle>();
            // Reset before placing, so rectangles from an earlier leaf do not occupy space.
            texturePage.reset();
            for (Integer ind : sortedIndexes) {
                TextureTriangle t = n.triangles.get(ind);
                Rectangle r = rectangles.get(ind);
                Rectangle rectangle = texturePage.place(ind, r.width, r.height);
                placements.put(ind, rectangle);
            }
            Message.print("ModelNode", "Placed " + n.triangles.size() +
                          " triangles (" + p + " pixels)");

            // Crop size is read after every placement; the height must come first because
            // usedWidth scans only the used rows.
            int th = texturePage.usedHeight();
            int tw = texturePage.usedWidth(th);
            Message.print("ModelNode", "Texture page size is " + tw + " x " + th);

            TreeMap<Integer, SPart> partMap = new TreeMap<Integer, SPart>();
            ArrayList<SPath> allPaths = new ArrayList<SPath>();
            for (String k : allMaterials.keySet()) {
                TextureMaterial m = allMaterials.get(k);
                BufferedImage image = n.model.loadTexture(m);
                for (int ind = 0; ind < n.triangles.size(); ind++) {
                    TextureTriangle t = n.triangles.get(ind);
                    if (t.getMaterial() != m) {
                        continue;
                    }
                    Rectangle from = rectangles.get(ind);
                    if (from == null) {
                        continue;
                    }
                    Rectangle to = placements.get(ind);
                    if (to == null) {
                        continue;
                    }

                    // Copies the triangle's source rectangle into its atlas slot, pixel for pixel.
                    texturePage.copyPixels(image, from, to);

                    TexCoord3d t0 = new TexCoord3d(0, 0, 0, 0, 0);
                    t0.setX(t.getPoint0().getPosition().getX());
                    t0.setY(t.getPoint0().getPosition().getY());
                    t0.setZ(t.getPoint0().getPosition().getZ());
                    // Moves the UV into atlas space: texture pixel minus source origin plus atlas
                    // origin, divided by the cropped size. u = 0.5 on a 2048-wide texture is pixel
                    // 1024; with from.x = 1000, to.x = 16 and tw = 128 this gives 40 / 128 =
                    // 0.3125.
                    t0.setU((t.getPoint0().getTexturePosition().getX() * image.getWidth() -
                             from.x + to.x) / tw);
                    t0.setV((t.getPoint0().getTexturePosition().getY() * image.getHeight() -
                             from.y + to.y) / th);
                    TexCoord3d t1 = new TexCoord3d(0, 0, 0, 0, 0);
                    t1.setX(t.getPoint1().getPosition().getX());
                    t1.setY(t.getPoint1().getPosition().getY());
                    t1.setZ(t.getPoint1().getPosition().getZ());
                    t1.setU((t.getPoint1().getTexturePosition().getX() * image.getWidth() -
                             from.x + to.x) / tw);
                    t1.setV((t.getPoint1().getTexturePosition().getY() * image.getHeight() -
                             from.y + to.y) / th);
                    TexCoord3d t2 = new TexCoord3d(0, 0, 0, 0, 0);
                    t2.setX(t.getPoint2().getPosition().getX());
                    t2.setY(t.getPoint2().getPosition().getY());
                    t2.setZ(t.getPoint2().getPosition().getZ());
                    t2.setU((t.getPoint2().getTexturePosition().getX() * image.getWidth() -
                             from.x + to.x) / tw);
                    t2.setV((t.getPoint2().getTexturePosition().getY() * image.getHeight() -
                             from.y + to.y) / th);
                    SPart part = SPart.fromTriangle3D(t0, t1, t2);
                    partMap.put(ind, part);
                    allPaths.add(SPath.fromPart(part));
                }
            }

            // The atlas is cropped to exactly tw by th, the same sizes the UVs were divided by, so
            // the remapped UVs span it.
            BufferedImage atlas = texturePage.toImage(tw, th);
            String relativeImPath = "node_" + n.tileKey + ".jpg";
            Properties prop = new Properties();
            // The model's threshold is passed to the image writer as the quality property.
            prop.setProperty("quality", "" + n.model.getThreshold());
            ImageWriteManager.write(FileSystem.getSiblingFile(n.model.getOutputFile(),
                                    relativeImPath), atlas, prop, null);

            n.contentPath = FileSystem.getSiblingFile(n.model.getOutputFile(),
                            "node_" + n.tileKey + ".gltf");

            ArrayList imageNames = new ArrayList();
            imageNames.add(relativeImPath);

            ArrayList pathSets = new ArrayList();
            pathSets.add(allPaths);

            Message.print("ModelNode", "Writing texture tile '" +
                          n.contentPath + "' with " + allPaths.size() + " triangles");
            GLTFWriter.writeFileColorTextures(n.contentPath, imageNames,
                                              pathSets, true, false, false);

            // Sampling runs on the written atlas with placements, so the rectangles are in the
            // same pixel space as the remapped UVs in partMap.
            n.sampleColors(atlas, partMap, placements);
        } else {
            for (ModelNode c : this.children) {
                c.buildTextures(page);
            }
            this.writePoints();
            // The root has no parent to merge its points, so they are released once its .pnts file
            // is written.
            if (this.depth == 0) {
                this.colorPoints.clear();
            }
        }
    }

    /**
     * The texel or voxel size divided by 2.5, so a 0.01 edge gives an error of 0.004.
     */
    final double getGeometricError() {
        final double factor = 2.5;
        return this.texelSize / factor;
    }

    /**
     * Appends this tile and, recursively, its children as nested entries indented by depth.
     * contentPath must already be set, so buildTextures has to run first.
     */
    final void appendTileJson(StringBuffer j, String leadingComma, String trailingComma) {

        String center = this.bounds.getCenterX() + "," +
                        this.bounds.getCenterY() + "," + this.bounds.getCenterZ();
        // The 3D Tiles box form is the center followed by three half-axis vectors; this box is
        // axis-aligned, so sizes 10, 4 and 2 give 5,0,0 / 0,2,0 / 0,0,1.
        String boundsX = 0.5 * this.bounds.getSizeX() + "," + 0.0 + "," + 0.0;
        String boundsY = 0.0 + "," + 0.5 * this.bounds.getSizeY() + "," + 0.0;
        String boundsZ = 0.0 + "," + 0.0 + "," + 0.5 * this.bounds.getSizeZ();

        String box = "[" + center + "," + boundsX + "," + boundsY + "," + boundsZ + "]";

        j.append(Model.indentLine(leadingComma + "{", this.depth + 1));
        j.append(Model.indentLine("'boundingVolume':{'box':" + box + "},",
                                  this.depth + 1));
        // With REPLACE, a client shows the children instead of this tile's content once it refines
        // the tile.
        j.append(Model.indentLine("'refine':'REPLACE',",
                                  this.depth + 1));
        j.append(Model.indentLine("'geometricError':" + this.getGeometricError() + ",",
                                  this.depth + 1));
        // Content takes a comma only when a children array follows it.
        String commaAfterContent = this.children != null ? "," : "";
        j.append(Model.indentLine("'content':" +
                                  "{'url':'" + FileSystem.getName(this.contentPath, true) + "'}" + commaAfterContent,
                                  this.depth + 1));
        if (this.children != null) {
            j.append(Model.indentLine("'children':[", this.depth + 1));
            for (int i = 0; i < this.children.size(); i++) {
                // Siblings are separated by commas, with none after the last, so the list stays
                // valid.
                String comma = i + 1 < this.children.size() ? "," : "";
                ModelNode c = this.children.get(i);
                c.appendTileJson(j, "", comma);
            }
            j.append(Model.indentLine("]", this.depth + 1));
        }
        j.append(Model.indentLine("}" + trailingComma, this.depth + 1));
    }
}
