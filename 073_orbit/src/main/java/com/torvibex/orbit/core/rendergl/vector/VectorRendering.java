package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.index.PointObject;
import com.torvibex.orbit.core.object.spatial.index.PointSpatialIndex;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.object.ObjectPoint;
import com.torvibex.orbit.core.rendergl.object.ObjectTriangle;
import com.torvibex.orbit.core.rendergl.object.SpatialLineLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialPointRenderer;
import com.torvibex.orbit.core.rendergl.object.SpatialTriangleRenderer;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.earcut.EarcutMethod;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper functions for rendering vector objects
 * in a vector-based format
 */
public final class VectorRendering {

    /**
     * The class holds only static helpers, and the private constructor keeps it from being
     * instantiated.
     */
    private VectorRendering() {
    }

    /**
     * Calculate the distance between two points
     * @param c1 A point
     * @param c2 A different point
     * @return The straight-line distance between the two points
     */
    private static double distance(Coordinate c1, Coordinate c2) {
        // Get the differences in all dimensions
        double dx = c2.getX() - c1.getX();
        // Z is included, so this is the full 3D edge length that splitTriangle compares against
        // maxLen.
        double dy = c2.getY() - c1.getY();
        double dz = c2.getZ() - c1.getZ();
        // Calculate the distance
        double len = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));
        // And we're done
        return len;
    }

    /**
     * Get the midpoint between two coordinates
     * @param a The first coordinate
     * @param b The second coordinate
     * @return The midpoint between the first and second coordinate
     */
    private static Coordinate midpoint(Coordinate a, Coordinate b) {
        // Create the coordinate
        Coordinate c = a.copy();
        // Calculate the midpoint
        c.setX(0.5 * (b.getX() + a.getX()));
        // The copy keeps any other state of a; only X, Y and Z are replaced by the averages.
        c.setY(0.5 * (b.getY() + a.getY()));
        c.setZ(0.5 * (b.getZ() + a.getZ()));
        // And we're done
        return c;
    }

    /**
     * Blend two colors together
     * @param a The first color
     * @param b The second color
     * @return The first and second colors, averaged
     */
    private static int blendColors(int a, int b) {
        // If they're the same color, they become the same color!
        if (a == b) { return a; }
        // Get the alpha
        int alpha = Numbers.divInt((a >>> 24) + (b >>> 24), 2);
        // Get the red
        int red = Numbers.divInt(((a >> 16) & 0xFF) + ((b >> 16) & 0xFF), 2);
        // Get the green
        int green = Numbers.divInt(((a >> 8) & 0xFF) + ((b >> 8) & 0xFF), 2);
        // Get the blue
        int blue = Numbers.divInt((a & 0xFF) + (b & 0xFF), 2);
        // Merge these
        int c = alpha << 24;
        // The alpha is read with >>> so a negative ARGB int still gives 0..255 instead of a
        // sign-extended value. Each channel is at most 255, so shifting the channels into separate
        // bytes and adding them cannot carry into a neighbouring channel. Example with even sums:
        // 0xFF204060 and 0x01000000 give alpha 128, red 0x10, green 0x20 and blue 0x30, which is
        // 0x80102030. An alpha of 128 or more makes the result a negative int, which is the normal
        // signed form of such an ARGB value.
        c += red << 16;
        c += green << 8;
        c += blue;
        // And we're done
        return c;
    }

    /**
     * Split a large triangle into several smaller ones
     * @param tri The triangle to split
     * @param maxLen The maximum length
     * @param list The output list
     * @param depth The depth of this split
     */
    private static void splitTriangle(ObjectTriangle tri, double maxLen,
                                      ArrayList<ObjectTriangle> list, int depth) {
        // Get the points of the triangle
        Coordinate p1 = tri.getPoint0();
        Coordinate p2 = tri.getPoint1();
        Coordinate p3 = tri.getPoint2();
        // Calculate the three lengths
        double d12 = distance(p1, p2);
        // All three edges are measured so that the longest one decides whether to split.
        double d23 = distance(p2, p3);
        double d31 = distance(p3, p1);
        // Calculate the maximum distance
        double len = d12;
        if (d23 > len) { len = d23; }
        if (d31 > len) { len = d31; }
        // If the triangle is small enough, add it to the output and we're done
        if (len <= maxLen) { list.add(tri); return; }
        // Likewise, if the recursion depth is large enough
        if (depth > 8) { list.add(tri); return; }
        // Calculate the midpoints between the points to form four smaller
        // triangles
        Coordinate pm12 = midpoint(p1, p2);
        // Reaching this point means the longest edge exceeds maxLen and depth is at most 8, so a
        // triangle is split at most nine levels deep. One input triangle can therefore yield at
        // most 4^9 = 262,144 pieces. Each split halves every edge, so an edge of 1000 with maxLen
        // 250 needs two splits (1000 to 500 to 250, which passes the <= test) and gives 16
        // triangles.
        Coordinate pm23 = midpoint(p2, p3);
        Coordinate pm31 = midpoint(p3, p1);
        // The colors are the same, except we need to blend the midpoints
        // together to form better triangles
        int c1 = tri.getColor0();
        // Corner colors pass unchanged to the corner triangles; only the new midpoint vertices get
        // blended colors, so a color gradient across the triangle is kept.
        int c2 = tri.getColor1();
        int c3 = tri.getColor2();
        // Also calculate the midpoint color
        int cm12 = blendColors(c1, c2);
        // Equal colors return unchanged, so triangles colored with a single color keep that exact
        // color in every piece.
        int cm23 = blendColors(c2, c3);
        int cm31 = blendColors(c3, c1);
        // Analyze each of the four smaller triangles to add
        // The four small triangles are:
        //   (p1,pm12,pm31)
        //   (pm12,p2,pm23)
        //   (pm23,p3,pm31)
        //   (pm12,pm23,pm31)
        ObjectTriangle t1 = new ObjectTriangle(tri.getObjectIndex(),
                p1, pm12, pm31).setColors(c1, cm12, cm31);
        // The midpoint Coordinate objects are shared between the new triangles (pm12 is used by
        // t1, t2 and t4), so changing one in place would move a corner of several triangles. All
        // four pieces keep the source object index, so split pieces still resolve to the same
        // object.
        ObjectTriangle t2 = new ObjectTriangle(tri.getObjectIndex(),
                pm12, p2, pm23).setColors(cm12, c2, cm23);
        ObjectTriangle t3 = new ObjectTriangle(tri.getObjectIndex(),
                pm23, p3, pm31).setColors(cm23, c3, cm31);
        ObjectTriangle t4 = new ObjectTriangle(tri.getObjectIndex(),
                pm12, pm23, pm31).setColors(cm12, cm23, cm31);
        // Every piece is tested against maxLen again, because one split can leave edges that are
        // still too long.
        splitTriangle(t1, maxLen, list, depth + 1);
        splitTriangle(t2, maxLen, list, depth + 1);
        splitTriangle(t3, maxLen, list, depth + 1);
        splitTriangle(t4, maxLen, list, depth + 1);
    }

    /**
     * Split only large triangles into smaller ones
     * @param list The list to split
     * @return The input triangles, but with no triangle
     *         being larger than a certain size
     */
    private static ArrayList<ObjectTriangle>
        splitLargeTriangles(ArrayList<ObjectTriangle> list) {
        // Retrieve the maximum size that we allow
        double maxLen = Numbers.getDouble(
                Settings.get("orbit.gl.triangle.split.size", "250.0"), 250.0);
        // If the maximum size is larger than zero, we actually do split
        // triangles
        if (maxLen <= 0) { return list; }
        // Create the output list
        ArrayList<ObjectTriangle> out = new ArrayList<ObjectTriangle>();
        // Now check each triangle
        for (ObjectTriangle tri : list) {
            // If the longest distance between two points in this triangle is
            // larger than maxLen, we actually split the triangle into
            // four new triangles
            splitTriangle(tri, maxLen, out, 0);
        }
        // Print a message if we had success
        if (out.size() != list.size()) {
            // Splitting only ever adds triangles, so an unchanged count means nothing was split.
            // When the setting is zero or negative, the input list itself was already returned
            // before this point.
            Message.print("VectorRendering", "Split " + list.size() +
                    " large triangles into " + out.size() + " smaller ones");
        }
        // And we're done
        return out;
    }

    /**
     * Group the given list of triangles into groups to pass to the
     * {@see ObjectBlock} constructor to create block columns
     * @param list The list to group
     * @param maxPer The maximum number of points or triangles per block
     * @return The grouped list
     */
    private static ArrayList<ArrayList<ObjectTriangle>>
            groupTriangles(ArrayList<ObjectTriangle> list, int maxPer) {
        // If there are too few triangles, just mix them all together
        if (list.size() <= maxPer) {
            // The input list itself becomes the only group, not a copy. A list of exactly maxPer
            // triangles still stays in one group.
            ArrayList<ArrayList<ObjectTriangle>> res =
                    new ArrayList<ArrayList<ObjectTriangle>>();
            res.add(list);
            return res;
        }
        // Create a list of PointObject out of the triangles
        ArrayList<PointObject> points = new ArrayList<PointObject>(list.size());
        for (int i = 0; i < list.size(); i++) {
            // Each triangle is placed in the index by its center point. The index i records its
            // position so that groups can be mapped back to triangles.
            points.add(new PointObject(i, list.get(i).getCenterPoint3D()));
        }
        // Now use a point tree to group those points together
        PointSpatialIndex tree = PointSpatialIndex.create(points, maxPer);
        // Retrieve the actual groups
        ArrayList<ArrayList<PointObject>> idxs = tree.getGroups();
        // Copy each group of triangles
        ArrayList<ArrayList<ObjectTriangle>> res =
                new ArrayList<ArrayList<ObjectTriangle>>();
        // The tree is built with maxPer as its group limit, and its groups decide which triangles
        // share a block.
        for (ArrayList<PointObject> group : idxs) {
            // Only take this group of triangles
            ArrayList<ObjectTriangle> rg =
                    new ArrayList<ObjectTriangle>(group.size());
            for (PointObject po : group) {
                // po.getIndex() is the position assigned above, so each group holds the original
                // triangle objects.
                rg.add(list.get(po.getIndex()));
            }
            res.add(rg);
        }
        // And we're done
        return res;
    }

    /**
     * Create the triangles of filled objects
     * @param model The model to render
     * @param mod The modifier
     * @return The fill triangles
     */
    private static ArrayList<ObjectTriangle> createFillTriangles(Model model,
                                                       Modifier mod) {
        // Create the output list of triangles
        ArrayList<ObjectTriangle> list =
                new ArrayList<ObjectTriangle>(model.getObjectCount() * 10);
        // Loop through all the model objects, triangulating any polygons
        for (int i = 0; i < model.getObjectCount(); i++) {
            // Retrieve the object of interest
            SpatialInformationObject obj = model.getObject(i);
            // Retrieve the geometry
            SpatialObject so = obj.getSpatialObject();
            // Objects without geometry or path are skipped, but i still counts them, so triangle
            // object indices remain model indices.
            if (so == null) { continue; }
            // Retrieve the paths and parts
            SPath path = so.getPath();
            if (path == null) { continue; }
            // Get the color of this element
            int co = 0xFFFF0000;
            // Opaque red is kept when there is no modifier, when the modifier returns null, or
            // when it throws.
            if (mod != null) {
                try {
                    // Apply the modifier
                    Color c = mod.getColorValue(null, null, null,
                            model.getDefinition(), obj);
                    if (c != null) { co = c.getRGB(); }
                } catch (Exception ex) {
                    // Just print an error, but we shouldn't terminate the
                    // entire rendering task
                    Message.printError("VectorRendering", ex,
                            "Error while getting object color");
                }
            }
            // Check if the geometry has exclusively triangles
            boolean isTri = true;
            // A path counts as triangles only if every part has exactly three coordinates. A
            // single other part sends the whole path through earcut. A path with no parts passes
            // this test and adds nothing.
            for (int j = 0; j < path.getPartCount(); j++) {
                if (path.getPart(j).getCoordinateCount() != 3) { isTri = false; }
            }
            // If it is composed exclusively of triangles, just use as is
            if (isTri) {
                for (int j = 0; j < path.getPartCount(); j++) {
                    ObjectTriangle tri = ObjectTriangle.fromPart(i,
                            path.getPart(j));
                    // Set the three colors to the color of the entire object
                    // and add to the list
                    list.add(tri.setColors3(co));
                }
            }
            // If the shape does not consist of triangles, try to triangulate
            else {
                // Triangulate each part
                SPart[] parts = EarcutMethod.triangulatePolygon(path);
                // And add the parts individually
                for (SPart part : parts) {
                    // Every earcut piece gets the same object index i, so all triangles of one
                    // polygon map back to one object.
                    ObjectTriangle tri = ObjectTriangle.fromPart(i, part);
                    // Set the three colors to the color of the entire object
                    // and add to the list
                    list.add(tri.setColors3(co));
                }
            }
        }
        // Split the input triangles into smaller triangles (if necessary)
        return splitLargeTriangles(list);
    }

    /**
     * Construct an array list of outlined object triangles from an array list
     * of spatial objects
     *
     * @param objects The spatial objects to outline
     * @param stroke The stroke to use for outlining
     * @return The created triangles
     */
    private static ArrayList<ObjectTriangle> createLineTriangles(
            List<SpatialObject> objects, BasicStroke stroke) {
        // Retrieve the maximum size that we allow
        double maxLen = Numbers.getDouble(
                Settings.get("orbit.gl.triangle.split.size", "250.0"), 250.0);

        // Create the output list of triangles
        ArrayList<ObjectTriangle> list =
                new ArrayList<ObjectTriangle>(objects.size() * 10);

        // Iterate through every geometry
        for (int i = 0 ; i < objects.size() ; ++i) {
            // Null entries are skipped while i keeps counting, so triangle object indices are
            // positions in objects.
            final SpatialObject spatialObj = objects.get(i);
            if (spatialObj == null) {
                continue;
            }

            final SPath path = spatialObj.getPath();
            if (path == null) {
                continue;
            }

            // Retrieve the parts of the path
            final SPart[] spatialParts = path.listParts();

            // Строим треугольники для каждого парта
            for (final SPart spatialPart : spatialParts) {
                // maxLen from the split-size setting is handed to the stroke builder here. These
                // triangles do not pass through splitLargeTriangles.
                SpatialLineLayer.getLineStrokeTriangles(
                        i,
                        spatialPart,
                        stroke,
                        list,
                        true,
                        maxLen);
            }
        } // for

        // We're done, return the triangles
        return list;
    }

    /**
     * Create the line/outline triangles of a model
     * @param model The model to render
     * @param p The stroke to use for outlining
     * @param mod The modifier
     * @return The line triangles
     */
    private static ArrayList<ObjectTriangle> createModelLineTriangles(
            Model model, BasicStroke p, Modifier mod) {
        // Retrieve the maximum size that we allow
        double maxLen = Numbers.getDouble(
                Settings.get("orbit.gl.triangle.split.size", "250.0"), 250.0);

        // Create the output list of triangles
        ArrayList<ObjectTriangle> list =
                new ArrayList<ObjectTriangle>(model.getObjectCount() * 10);

        // Temporary list for the triangles of a single part
        ArrayList<ObjectTriangle> vecList = new ArrayList<ObjectTriangle>();

        // Now loop through every object and build the line rendering triangles
        for (int i = 0; i < model.getObjectCount(); i++) {
            // Retrieve the object of interest
            SpatialInformationObject obj = model.getObject(i);
            // Retrieve the geometry
            SpatialObject so = obj.getSpatialObject();
            // Skipped objects still advance i, so triangle indices are model indices, as in
            // createFillTriangles.
            if (so == null) { continue; }
            // Retrieve the path
            SPath path = so.getPath();
            if (path == null) { continue; }
            // Get the color of this element
            int co = 0xFFFF0000;
            // This is the same color rule as the fill path: opaque red unless the modifier returns
            // a color.
            if (mod != null) {
                try {
                    // Apply the modifier
                    Color c = mod.getColorValue(null, null, null,
                            model.getDefinition(), obj);
                    if (c != null) { co = c.getRGB(); }
                } catch (Exception ex) {
                    // Just print an error, but we shouldn't terminate the
                    // entire rendering task
                    Message.printError("VectorRendering", ex,
                            "Error while getting object color");
                }
            }

            // Iterate through every geometry of the model object
            for (SPart part : path.listParts()) {
                // vecList is reused for every part and is cleared after its triangles are copied.
                // Without the clear, the triangles of earlier parts would be recolored and added
                // to list again.
                SpatialLineLayer.getLineStrokeTriangles(i, part, p, vecList,
                        true, maxLen);
                // Set the colors
                for (ObjectTriangle t : vecList) {
                    // The color is applied before the triangle enters the output, and every
                    // triangle of one object gets the same color.
                    list.add(t.setColors3(co));
                }

                // Clear the temporary list
                vecList.clear();
            }
        }
        // We're done, return the triangles
        return list;
    }

    /**
     * Create the fill triangles of a model
     * @param model The model to render
     * @param key The object key
     * @param pos The position
     * @param inMem Put object triangle data in memory?
     * @param mod The modifier
     * @return An object pool that can be used to render the vectors
     */
    static ObjectPool createFillPool(Model model, String key, OPoint3D pos,
                                     boolean inMem, Modifier mod) {

        Message.print("VectorRendering", "Creating fill triangles of model " + model.getId() +
                " with " + model.getObjectCount() + " objects at position " + pos +
                " (" + key+")");
        // Determine the object format
        int fmt = 33538;
        if (inMem) { fmt = 1794; }
        // The modifier format is assigned last, so with a modifier it replaces both the default
        // and the in-memory format. In-memory output with a modifier uses the modifier format.
        if (mod != null) { fmt = 4866; }
        // Create the object pool
        ObjectPool pool = new ObjectPool(key, pos, fmt,
                ObjectFormat.getObjectSize(fmt));
        // Now loop through every object
        ArrayList<ObjectTriangle> list = createFillTriangles(model, mod);
        // Now group the triangles into column groups of less than 4096 triangles
        ArrayList<ArrayList<ObjectTriangle>> col = groupTriangles(list, 4096);
        // Now create the object blocks for each column
        ArrayList<ObjectBlock> objs = new ArrayList<ObjectBlock>();
        // Each block gets its column position i as its index and the same fmt as the pool.
        for (int i = 0; i < col.size(); i++) {
            objs.add(SpatialTriangleRenderer.createObjectBlock(
                    i, col.get(i), pos, fmt));
        }
        // And add all the object blocks to the pool
        for (ObjectBlock ob : objs) { pool.addBlock(ob); }
        // Print a message
        Message.print("VectorRendering", "Created the fill object pool, " +
                objs.size() + " blocks, " + list.size() + " triangles");
        // We're done, return the pool
        return pool;
    }

    /**
     * Build the fill renderer for a list of spatial objects.
     * The key can be used to determine visibility, the position to determine
     * where the origin is located. The objects must be rendered in-memory if
     * memRender is true.<br>
     * The objects are split into blocks, so not more than 4096 triangles are
     * rendered in a single block.
     *
     * @param objs The objects to render
     * @param key The object key
     * @param pos The position
     * @param memRender Render the object in memory?
     * @return An object pool that can be used to render the vectors
     */
    public static ObjectPool createSpatialFillObjects(List<SpatialObject> objs,
                                     String key, OPoint3D pos,
                                     boolean memRender) {
        Message.print("VectorRendering", "Creating fill triangles of " +
                objs.size() + " objects at position " + pos + " (" + key + ")");
        // Determine the object format
        int fmt = 33538;
        if (memRender) { fmt = 1794; }
        // Create the object pool
        ObjectPool pool = new ObjectPool(key, pos, fmt,
                ObjectFormat.getObjectSize(fmt));
        // Create the output list of triangles
        ArrayList<ObjectTriangle> list =
                new ArrayList<ObjectTriangle>(objs.size() * 10);
        // Now loop through all the objects, triangulating any polygons
        for (int i = 0; i < objs.size(); i++) {
            // Retrieve the object of interest
            SpatialObject so = objs.get(i);
            // Null entries are skipped, yet i keeps counting, so each triangle's object index is
            // its position in objs.
            if (so == null) { continue; }
            // Retrieve the paths and parts
            SPath path = so.getPath();
            if (path == null) { continue; }
            // Check if the geometry has exclusively triangles
            boolean isTri = true;
            for (int j = 0; j < path.getPartCount(); j++) {
                if (path.getPart(j).getCoordinateCount() != 3) { isTri = false; }
            }
            // If it is composed exclusively of triangles, just use as is
            if (isTri) {
                // No colors are set on this path, so triangles keep whatever fromPart gives them.
                for (int j = 0; j < path.getPartCount(); j++) {
                    ObjectTriangle tri = ObjectTriangle.fromPart(i,
                            path.getPart(j));
                    // Add to the list
                    list.add(tri);
                }
            }
            // If the shape does not consist of triangles, try to triangulate
            else {
                // Triangulate each part
                SPart[] parts = EarcutMethod.triangulatePolygon(path);
                // And add the parts individually
                for (SPart part : parts) {
                    ObjectTriangle tri = ObjectTriangle.fromPart(i, part);
                    // Add to the list
                    list.add(tri);
                }
            }
        }
        // Splitting happens before grouping, so groupTriangles counts the final triangles against
        // the 4096 limit.
        list = splitLargeTriangles(list);
        // Now group the triangles into column groups of less than 4096 triangles
        ArrayList<ArrayList<ObjectTriangle>> col = groupTriangles(list, 4096);
        // Now create the object blocks for each column
        ArrayList<ObjectBlock> objBlocks = new ArrayList<ObjectBlock>();
        for (int i = 0; i < col.size(); i++) {
            objBlocks.add(SpatialTriangleRenderer.createObjectBlock(
                    i, col.get(i), pos, fmt));
        }
        // And add all the object blocks to the pool
        for (ObjectBlock ob : objBlocks) { pool.addBlock(ob); }
        // Print a message
        Message.print("VectorRendering", "Created the fill object pool, " +
                objBlocks.size() + " blocks, " + list.size() + " triangles");
        // We're done, return the pool
        return pool;
    }

    /**
     * Create the line triangles of a model
     * @param model The model to render
     * @param key The object key
     * @param pos The position
     * @param penWidth The pen width
     * @param mod The modifier
     * @return An object pool that can be used to render the vectors
     */
    static ObjectPool createLinePool(Model model, String key, OPoint3D pos,
                                     double penWidth, Modifier mod) {
        Message.print("VectorRendering", "Creating line triangles of model " + model.getId() +
                " with " + model.getObjectCount() + " objects at position " + pos +
                " (" + key+")");
        // Determine the object format
        int fmt = 2818;
        // A modifier selects a different format. The pool and every block below must use the same
        // fmt value.
        if (mod != null) { fmt = 6914; }
        // Create the object pool
        ObjectPool pool = new ObjectPool(key, pos, fmt,
            ObjectFormat.getObjectSize(fmt));
        // Now we need to construct a renderer that only draws outlines
        BasicStroke p = new BasicStroke((float)penWidth);
        // Now loop through every object
        ArrayList<ObjectTriangle> list = createModelLineTriangles(model, p, mod);
        // Now group the triangles into column groups of less than 4096 triangles
        ArrayList<ArrayList<ObjectTriangle>> col = groupTriangles(list, 4096);
        // Now create the object blocks for each column
        ArrayList<ObjectBlock> objs = new ArrayList<ObjectBlock>();
        for (int i = 0; i < col.size(); i++) {
            objs.add(SpatialTriangleRenderer.createObjectBlock(
                i, col.get(i), pos, fmt));
        }
        // And add all the object blocks to the pool
        for (ObjectBlock ob : objs) { pool.addBlock(ob); }
        // Print a message
        Message.print("VectorRendering", "Created the line object pool, " +
            objs.size() + " blocks, " + list.size() + " triangles");
        // We're done, return the pool
        return pool;
    }

    /**
     * Build the line renderer of a list of objects.
     * The key can be used to determined visibility, the position to figure out
     * where the origin is located. The lines/shapes will be rendered with a line
     * thickness of penWidth.
     * The objects are split into blocks, so not more than 4096 triangles
     * are rendered in a single block.
     *
     * @param objs The objects to render
     * @param key The object key
     * @param pos The position
     * @param penWidth The pen width
     * @return An object pool that can be used to render the vectors
     */
    public static ObjectPool createSpatialLineObjects(List<SpatialObject> objs,
                                              String key, OPoint3D pos,
                                              double penWidth) {
        Message.print("VectorRendering", "Creating line triangles of a list of " +
                objs.size() + " objects at position " + pos + " (" + key + ")");
        // Determine the object format
        int fmt = 2818;
        // Create the object pool
        ObjectPool pool = new ObjectPool(key, pos, fmt,
                ObjectFormat.getObjectSize(fmt));
        // Now we need to construct a renderer that only draws outlines
        BasicStroke p = new BasicStroke((float)penWidth);
        // We actually create all the line triangles at once
        ArrayList<ObjectTriangle> list = createLineTriangles(objs, p);
        // Now group the triangles into column groups of less than 4096 triangles
        ArrayList<ArrayList<ObjectTriangle>> col = groupTriangles(list, 4096);
        // Now create the object blocks for each column
        ArrayList<ObjectBlock> objBlocks = new ArrayList<ObjectBlock>();
        for (int i = 0; i < col.size(); i++) {
            objBlocks.add(SpatialTriangleRenderer.createObjectBlock(
                    i, col.get(i), pos, fmt));
        }
        // And add all the object blocks to the pool
        for (ObjectBlock ob : objBlocks) { pool.addBlock(ob); }
        // Print a message
        Message.print("VectorRendering", "Created the line object pool, " +
                objBlocks.size() + " blocks, " + list.size() + " triangles");
        // We're done, return the pool
        return pool;
    }

    /**
     * Create the object points of a model
     * @param model The model of interest
     * @param mod The modifier
     * @param lib The symbol library
     * @return A list of points
     */
    private static ArrayList<ObjectPoint> createPointObjects(Model model,
            Modifier mod, SymbolLibrary lib) {
        // Create the output list
        ArrayList<ObjectPoint> list = new ArrayList<ObjectPoint>(
                model.getObjectCount());
        // Create a point renderer
        PointRenderer rend = new PointRenderer();
        // Now loop through every object of the point model and create
        // a default point
        for (int i = 0; i < model.getObjectCount(); i++) {
            // Retrieve the object of interest
            SpatialInformationObject obj = model.getObject(i);
            // Retrieve the geometry
            SpatialPoint sp = (SpatialPoint)obj.getSpatialObject();
            // Only the first coordinate of each point geometry is used. Null geometries are
            // skipped while i still counts them, so point indices stay model indices.
            if (sp == null) { continue; }
            // Now determine the symbol index
            int idx = 0;
            // The symbol index falls back to 0, the first symbol, in these cases: there is no
            // modifier or library, the name is null, the lookup gives a negative index, or the
            // modifier throws.
            if (mod != null && lib != null) {
                try {
                    // Retrieve the symbol name
                    String sym = mod.getStringValue(null, rend, null,
                            model.getDefinition(), obj);
                    // Now retrieve the index in the library
                    if (sym != null) { idx = lib.getSymbolIndex(sym); }
                    if (idx < 0) { idx = 0; }
                } catch (Exception ex) {
                    // Just print an error, but we shouldn't terminate the
                    // entire rendering task
                    Message.printError("VectorRendering", ex,
                            "Error while getting symbol name from modifier");
                    idx = 0;
                }
            }
            // Retrieve the point vertex
            OPoint3D vert = OPoint3D.fromCoordinate(sp.getCoordinate(0), false);
            // Add the element to the output
            list.add(new ObjectPoint(i, vert, idx));
        }
        return list;
    }

    /**
     * Create the rendering points of a model.
     * @param model The model to render
     * @param key The object key
     * @param pos The position
     * @param mod The modifier
     * @param lib The symbol library
     * @return An object pool that can be used to render the points
     */
    static ObjectPool createPointPool(Model model, String key, OPoint3D pos,
            Modifier mod, SymbolLibrary lib) {
        // Print a message
        Message.print("VectorRendering", "Creating points of model " + model.getId() +
                " with " + model.getObjectCount() + " objects at position " + pos +
                " (" + key + ")");
        // Determine the default object format for point objects
        int fmt = 99073;
        // Create the object pool
        ObjectPool pool = new ObjectPool(key, pos, fmt,
                ObjectFormat.getObjectSize(fmt));
        // Print the first symbol
        Message.print("VectorRendering", "The default (first) symbol name " +
            "is '" + lib.getSymbol(0).getName() + "'");
        // Now loop through every object and retrieve the point object
        ArrayList<ObjectPoint> list = createPointObjects(model, mod, lib);
        // Now group the points into column groups of less than 4096 points
        ArrayList<ArrayList<ObjectPoint>> col =
                new ArrayList<ArrayList<ObjectPoint>>();
        // Points are grouped as in groupTriangles, but inline because the list holds ObjectPoint.
        // 4096 points or fewer stay in one group, and that group is the list itself.
        if (list.size() <= 4096) {
            col.add(list);
        } else {
            // Create a list of PointObject out of the points
            ArrayList<PointObject> points = new ArrayList<PointObject>(list.size());
            for (int i = 0; i < list.size(); i++) {
                // Each point is indexed by its own position, and i maps the groups back to list.
                points.add(new PointObject(i, list.get(i).getPoint()));
            }
            // Use a point tree to group those points together
            ArrayList<ArrayList<PointObject>> idxs =
                    PointSpatialIndex.create(points, 4096).getGroups();
            for (ArrayList<PointObject> group : idxs) {
                ArrayList<ObjectPoint> rg = new ArrayList<ObjectPoint>(group.size());
                for (PointObject po : group) {
                    rg.add(list.get(po.getIndex()));
                }
                col.add(rg);
            }
        }
        // Now create the object blocks for each column
        ArrayList<ObjectBlock> objs = new ArrayList<ObjectBlock>();
        for (int i = 0; i < col.size(); i++) {
            // Point blocks take no format argument; the pool uses the fixed point format chosen
            // above.
            objs.add(SpatialPointRenderer.createObjectBlock(i, col.get(i), pos));
        }
        // And add all the object blocks to the pool
        for (ObjectBlock ob : objs) { pool.addBlock(ob); }
        // Print a message
        Message.print("VectorRendering", "Created the point object pool, " +
                objs.size() + " blocks, " + list.size() + " points");
        // We're done, return the pool
        return pool;
    }

    /**
     * Create a texture image for a symbol library
     * @param lib The symbol library of interest
     * @param symSize The symbol size, in pixels
     * @param margin The margin, in pixels
     * @param color The color to use for rendering the symbols
     * @param accent The color to use for rendering fill sections of symbols
     *               that use an accent color. Options for rendering these
     *               fill areas are dependent on the individual symbol classes
     * @return The texture image
     */
    static BufferedImage createSymbolTexture(SymbolLibrary lib, int symSize,
            int margin, Color color, Color accent) {
        // Print a message
        Message.print("VectorRendering", "Creating texture of symbol library '" +
                lib.getName() + "' with " + lib.getSymbolCount() + " symbols");
        // Calculate the cell size
        int cellSize = margin + symSize + margin;
        Message.print("VectorRendering", "The symbol size is " + symSize + " (margin " + margin + ")");
        // Create the texture image
        int tw = cellSize * lib.getSymbolCount();
        // Symbols sit side by side in one row of square cells. Example: symSize 32 and margin 4
        // give cellSize 40, and ten symbols give a 400x40 image.
        int th = cellSize;
        // With no symbols the width is 0, and the BufferedImage constructor throws
        // IllegalArgumentException.
        BufferedImage image = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Clear the image
        g.setColor(Colors.fromRGBA(0, 0, 0, 0));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // Print info about the image
        Message.print("VectorRendering", "The texture size is " + image.getWidth() + "x" + image.getHeight());
        // Create a Graphics2D Orbit GIS view render
        ViewGraphics view = new ViewGraphics(g);
        // Create a hash map for storing renderer data
        HashMap<String, Object> rendData = new HashMap<String, Object>();
        // Render each symbol
        for (int i = 0; i < lib.getSymbolCount(); i++) {
            // Retrieve the symbol of interest
            Symbol sym = lib.getSymbol(i);
            // Scale to the symbol size and center in the symbol's cell
            AffineTransform tr = new AffineTransform(
                    symSize, 0, 0, -symSize,
                    ((i + 0.5) * cellSize), 0.5 * cellSize);
            // The matrix scales by symSize, flips Y so that positive symbol Y points up in the
            // image, and moves the origin to the cell center. Example: cellSize 40 and i = 2 place
            // the origin at (100, 20), and one symbol unit spans 32 pixels when symSize is 32.
            g.setTransform(tr);
            // setTransform replaces the transform rather than composing with it, so each symbol
            // starts from its own cell transform and not from the previous one. The same rendData
            // map is passed to every symbol of the library.
            g.setColor(color);
            // Now render the symbol
            Message.print("VectorRendering", "Rendering symbol[" + i + "] '" + sym.getName() + "'");
            sym.render(view, color, accent, rendData);
        }
        // Release the graphics context
        g.dispose();

        Message.print("VectorRendering", "The default pixel is " + image.getRGB(0, 0));
        boolean binary = true;
        Message.print("VectorRendering", "Convert to binary alpha? " + binary);
        int apb0 = 0;
        int apb1 = 0;
        // Convert to a binary alpha
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Get this pixel color
                int c = image.getRGB(x, y);
                // Get the alpha
                int a = c >>> 24;
                // Replace the alpha by 0 or 255
                int na = (a <= 200) ? 0 : 255;
                // Alpha above 200 becomes 255 and keeps its RGB. Alpha of 200 or below clears the
                // whole pixel to 0, dropping its color. Example: alpha 180 becomes 0x00000000, and
                // alpha 230 becomes 255 with the same RGB. Pixels already at 0 or 255 are left
                // alone and are not counted.
                if (na != a) {
                    // Write the pixel back to the image
                    if (na == 0) {
                        image.setRGB(x, y, 0x00000000);
                    } else {
                        image.setRGB(x, y, c | 0xFF000000);
                    }
                    if (na == 0) {
                        apb0++;
                    } else {
                        apb1++;
                    }
                }
            }
        }
        Message.print("VectorRendering", "The alpha-to-0 pixel count is " + apb0);
        Message.print("VectorRendering", "The alpha-to-1 pixel count is " + apb1);
        Message.print("VectorRendering", "The non-default pixel count is " + apb1);
        return image;
    }

    /**
     * Retrieve the texture of a single symbol
     * @param lib The symbol library
     * @param index The symbol index
     * @param symSize The symbol size, in pixels
     * @param margin The margin, in pixels
     * @param color The color to use for rendering the symbols
     * @param accent The color to use for rendering fill sections of symbols
     * @return The texture image
     */
    public static BufferedImage getSymbolTexture(SymbolLibrary lib, int index, int symSize,
            int margin, Color color, Color accent) {
        // Retrieve the requested symbol
        Symbol sym = lib.getSymbol(index);
        // Now create the little library
        lib = new SymbolLibrary("", new Symbol[] { sym });
        // Create the requested texture
        return createSymbolTexture(lib, symSize, margin, color, accent);
    }

}
