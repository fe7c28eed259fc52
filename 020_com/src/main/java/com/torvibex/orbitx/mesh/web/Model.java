/*
 * Converts a list of textured triangles into a tiled web model and writes its files. The
 * constructor stores its inputs, fixes the scale and node threshold, and then runs buildModel, so
 * creating a Model does the whole conversion. buildModel first reads each material's texture once
 * to learn its size. It then keeps triangles whose texture pixels and areas are usable, and builds
 * a ModelNode tree from them. Next it lets the tree build textures through a short-lived image
 * cache. Last, it writes the JSON tileset, the CRS and two sibling files.
 */
package com.torvibex.orbitx.mesh.web;

import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OTriangle3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A model is made of triangles and materials.
 */
class Model {

    /**
     * The file containing the Object model.
     */
    private String filePath;

    /**
     * The coordinate reference system the model is in.
     */
    private String resourceCRS;

    /**
     * List of textured triangles loaded from the source Object file.
     */
    private ArrayList<TextureTriangle> triangles;

    /**
     * True to flip the Y texture coordinate.
     */
    private boolean flipY;

    /**
     * File to save the Web model to.
     */
    private String outputFile;

    /**
     * The model scale.
     */
    private double scale;

    /**
     * The tree node threshold.
     */
    private int threshold;

    /**
     * List of valid materials with their size loaded by the model.
     */
    private TreeMap<String,TextureMaterial> validMaterials;

    /**
     * List of valid triangles loaded by the model.
     */
    private ArrayList<TextureTriangle> validTriangles;

    /**
     * The root tree node.
     */
    private ModelNode rootNode;

    /**
     * The maximum tree node level.
     */
    private int maxLevel;

    /**
     * Cache of recently read images.
     */
    private TreeMap<String,BufferedImage> imageCache;

    /**
     * Constructor. The flipY argument selects whether the Y texture coordinate is flipped.
     */
    Model (String filePath, String resourceCRS, ArrayList<TextureTriangle> triangles, boolean flipY, String outputFile) throws Exception {
        this.filePath = filePath;
        this.resourceCRS = resourceCRS;
        this.triangles = triangles;
        // When this is true, isFlipY returns true and toPixel takes its flip
        // branch.
        this.flipY = flipY;
        this.outputFile = outputFile;
        this.scale = 1.0;
        // The threshold is fixed here rather than passed in; getThreshold is the only way to read
        // it.
        this.threshold = 80;
        // The conversion runs inside the constructor, so any failure while reading, validating or
        // writing is thrown out of the constructor and no Model is returned.
        buildModel ();
    } // Model

    /**
     * Return the output file.
     */
    final String getOutputFile () {
        return outputFile;
    } // getOutputFile

    /**
     * Return the tree node threshold.
     */
    final int getThreshold () {
        return threshold;
    } // getThreshold

    /**
     * True to flip the Y texture coordinate.
     */
    final boolean isFlipY () {
        return flipY;
    } // isFlipY

    /**
     * Set the maximum node level.
     */
    final void setMaxLevel (int level) {
        // Only ever raises the value, so after calls with levels 2, 1 and 3 maxLevel is 3; it
        // starts at 0 and the summary reports maxLevel+1 levels.
        if (level > maxLevel)
            maxLevel = level;
    } // setMaxLevel

    /**
     * Build the model from the material and triangle statements.
     */
    private void buildModel () throws Exception {
        int                         i, j;
        double                      mpix, sarea, tarea, ratio, warea, parea;
        Rectangle                   range;
        Dimension                   max, size;
        BufferedImage               image;
        TextureImage                textureImage;
        TextureMaterial             material;
        TextureTriangle             triangle;
        String                      name, path;
        StringBuffer                buffer;
        TreeMap<String,String>      invalid;
        ArrayList<String>           lines;

        // Validate the materials
        /////////////////////////
        Message.print ("Model","Creating the materials map");
        // Both maps are keyed by material name, so a material shared by many triangles has its
        // image read and checked only once, whether it turns out valid or invalid.
        validMaterials = new TreeMap<String,TextureMaterial> ();
        invalid = new TreeMap<String,String> ();
        mpix = 0.0;
        for (i=0; i<triangles.size (); i++) {
            triangle = triangles.get (i);
            material = triangle.getMaterial ();
            if (material == null)
                continue;
            name = material.getName ();
            if (invalid.containsKey (name))
                continue;
            if (validMaterials.containsKey (name))
                continue;
            path = material.getImagePath ();
            if (path == null) {
                invalid.put (name,name);
                Message.print ("Model","Material '" + name + "' does not have a texture image file");
                continue;
            }
            // The texture path is resolved next to the model file, and that resolved path is what
            // gets tested and read.
            path = FileSystem.getSiblingFile (filePath,path);
            if (!FileSystem.exists (path)) {
                invalid.put (name,name);
                Message.print ("Model","Material '" + name + "' texture image file '" + path + "' not found");
                continue;
            }
            image = ImageReadManager.readBufferedImage (path);
            if (image == null) {
                invalid.put (name,name);
                Message.print ("Model","Material '" + name + "' texture image file '" + path + "' could not be read");
                continue;
            }
            if ((image.getWidth () <= 0) || (image.getHeight () <= 0)) {
                invalid.put (name,name);
                Message.print ("Model","Material '" + name + "' texture image file '" + path + "' has invalid size (" + image.getWidth () + "," + image.getHeight () + ")");
                continue;
            }
            // The stored size is what computePixelArea and the texture-area step below rely on;
            // materials rejected above never get a size.
            material.setImageSize (new Dimension (image.getWidth (),image.getHeight ()));
            // Sums megapixels with 1024 by 1024 as the unit; a 2048 by 1024 image adds 2.0.
            mpix += image.getWidth ()/1024.0*image.getHeight ()/1024.0;
            Message.print ("Model","Adding material '" + name + "' size (" + image.getWidth () + "," + image.getHeight () + ")");
            validMaterials.put (name,material);
        }

        // Validate the triangles
        /////////////////////////
        Message.print ("Model","Validating the triangles");
        validTriangles = new ArrayList<TextureTriangle> (triangles.size ());
        // One Rectangle is reused for every triangle because computePixelArea resets and refills
        // it on each call.
        range = new Rectangle (0,0,0,0);
        max = new Dimension (0,0);
        sarea = tarea = 0.0;
        for (i=0; i<triangles.size (); i++) {
            triangle = triangles.get (i);
            material = triangle.getMaterial ();
            if (material == null)
                continue;
            if (!validMaterials.containsKey (material.getName ()))
                continue;
            size = material.getImageSize ();
            // A result of 0 or less drops the triangle: it has a vertex outside its image, or its
            // pixel box spans a single row or column.
            j = computePixelArea (triangle,range);
            if (j <= 0)
                continue;
            // Tracks the largest pixel box of any kept triangle, which the 1024 checks further
            // down enforce.
            if (range.width > max.width)
                max.width = range.width;
            if (range.height > max.height)
                max.height = range.height;
            warea = OTriangle3D.calculateArea (triangle.getPoint0 ().getPosition (),triangle.getPoint1 ().getPosition (),triangle.getPoint2 ().getPosition ());
            // Texture coordinates are scaled by the image size and lifted to z=0, so parea is the
            // triangle's area in pixels.
            parea = OTriangle3D.calculateArea (
               triangle.getPoint0 ().getTexturePosition ().scaleXY (size.width,size.height).to3D (0.0),
               triangle.getPoint1 ().getTexturePosition ().scaleXY (size.width,size.height).to3D (0.0),
               triangle.getPoint2 ().getTexturePosition ().scaleXY (size.width,size.height).to3D (0.0));
            // Skip degenerate triangles in world or texture space
            if (!((warea > 0.0) && (parea > 0.0)))
                continue;
            // The world area in square metres and the pixel area accumulate together and feed the
            // average pixel size printed below.
            sarea += warea;
            tarea += parea;
            validTriangles.add (triangle);
        }

        // Create the tree nodes
        ////////////////////////
        Message.print ("Model","Creating the tree nodes");
        // The tree is built only from validated triangles, with root id "0" at level 0.
        rootNode = new ModelNode (this,"0",0,validTriangles);
        rootNode.split (scale);

        // Give a summary of the model
        //////////////////////////////
        Message.print ("Model","Found " + validMaterials.size () + " valid materials (" + Numbers.doubleToString (mpix,2) + " mpix)");
        Message.print ("Model","Found " + validTriangles.size () + " valid triangles out of " + triangles.size () + ", so " + (triangles.size ()-validTriangles.size ()) + " invalids");
        Message.print ("Model","The maximum texture pixel width is " + max.width);
        Message.print ("Model","The maximum texture pixel height is " + max.height);
        Message.print ("Model","The total world surface size is " + sarea + " m^2");
        // Converts m² to cm² and divides by pixels; 1 m² over 10000 pixels gives a ratio of 1, so
        // sqrt prints 1 cm per pixel; with no valid triangles both sums are 0 and NaN is printed.
        ratio = sarea*100.0*100.0/tarea;
        Message.print ("Model","The average pixel size is " + Numbers.doubleToString (Math.sqrt (ratio),2) + " cm");
        Message.print ("Model","Split triangles into " + rootNode.countNodes () + " tree nodes over " + (maxLevel+1) + " levels");
        Message.print ("Model","With " + rootNode.countLeaves () + " leaf nodes");
        // These checks run after the summary, so the statistics are printed even when the model is
        // rejected, but no textures or files are written.
        if (max.width > 1024)
            throw new RuntimeException ("Model : The maximum texture width " + max.width + " exceeds 1024");
        if (max.height > 1024)
            throw new RuntimeException("Model : The maximum texture height " + max.height + " exceeds 1024");

        // Create the textures
        //////////////////////
        imageCache = new TreeMap<String,BufferedImage> ();
        Message.print ("Model","Saving the tree nodes");
        // The first argument equals the 1024 limit that every kept triangle's pixel box has just
        // been checked against.
        textureImage = new TextureImage (1024,0);
        rootNode.buildTextures (textureImage);

        // Create the main file
        ///////////////////////
        Message.print ("Model","Saving the main file");
        buffer = new StringBuffer ();
        // JSON is written with single quotes, and indentLine turns them into double quotes; each
        // line ends with CRLF.
        buffer.append (indentLine ("{",0));
        buffer.append (indentLine ("'asset':{",1));
        buffer.append (indentLine ("'version':'0.0',",2));
        buffer.append (indentLine ("'gltfUpAxis':'Z'",2));
        buffer.append (indentLine ("},",1));
        buffer.append (indentLine ("'geometricError':" + rootNode.getGeometricError () + ",",1));
        // The root tile's JSON is inserted between the asset and geometric error entries and the
        // closing brace.
        rootNode.appendTileJson (buffer,"'root':","");
        buffer.append (indentLine ("}",0));
        FileSystem.writeFile (outputFile,buffer.toString ().getBytes ("UTF-8"));
        // The CRS is attached to the output only when one was found for the input model.
        if (resourceCRS != null)
            DataSetCRS.setResourceCRS (outputFile,resourceCRS);
        // Writes an empty .3dtiles sibling and an .ini sibling whose only line is "type modelMR".
        FileSystem.writeWholeTextFile (FileSystem.replaceExtension (outputFile,"3dtiles"),new ArrayList<String> ());
        path = FileSystem.replaceExtension (outputFile,"ini");
        lines = new ArrayList<String> ();
        lines.add ("type modelMR");
        FileSystem.writeWholeTextFile (path,lines);
        // Clearing releases the cached images once all textures have been built.
        imageCache.clear ();
        Message.print ("Model","Done");
    } // buildModel

    /**
     * Convert a texture position to an image pixel.
     */
    private Point toPixel (OPoint2D texture, Dimension size) {
        double                      x, y;
        Point                       pixel;

        // Maps texture coordinates to pixels by scaling, optionally flipping Y, and rounding half
        // up; u=0.5 on width 100 gives x=50, and with flipY v=0.2 on height 100 gives y=80.
        x = texture.getX ()*size.width;
        y = texture.getY ()*size.height;
        if (flipY)
            y = size.height-y;
        pixel = new Point ();
        pixel.x = (int) Math.floor (x+0.5);
        pixel.y = (int) Math.floor (y+0.5);
        // Out-of-image results return null; u=1.0 or u=0.995 on width 100 rounds to 100 and is
        // rejected.
        if (pixel.x < 0)
            return (null);
        if (pixel.x >= size.width)
            return (null);
        if (pixel.y < 0)
            return (null);
        if (pixel.y >= size.height)
            return (null);
        return (pixel);
    } // toPixel

    /**
     * Return the triangle coverage in texture pixels.
     */
    final int computePixelArea (TextureTriangle triangle, Rectangle range) {
        Point                       p0, p1, p2;
        TextureMaterial             material;
        int                         xmin, ymin, xmax, ymax;
        Dimension                   size;

        // Test the triangle properties
        ///////////////////////////////
        if (range != null) {
            // The range is zeroed first so callers see an empty box on every early return.
            range.x = 0;
            range.y = 0;
            range.width = 0;
            range.height = 0;
        }
        material = triangle.getMaterial ();
        size = material.getImageSize ();
        if (size == null)
            return (0);
        p0 = toPixel (triangle.getPoint0 ().getTexturePosition (),size);
        p1 = toPixel (triangle.getPoint1 ().getTexturePosition (),size);
        p2 = toPixel (triangle.getPoint2 ().getTexturePosition (),size);
        // Any vertex outside the image makes the whole triangle count as zero pixels.
        if (p0 == null)
            return (0);
        if (p1 == null)
            return (0);
        if (p2 == null)
            return (0);

        // Analyze the range
        ////////////////////
        xmin = p0.x;
        ymin = p0.y;
        xmax = xmin;
        ymax = ymin;
        // The else-if is enough because xmin equals xmax at the start, so a value below the
        // minimum can never also be above the maximum.
        if (p1.x < xmin)
            xmin = p1.x;
        else if (p1.x > xmax)
            xmax = p1.x;
        if (p1.y < ymin)
            ymin = p1.y;
        else if (p1.y > ymax)
            ymax = p1.y;
        if (p2.x < xmin)
            xmin = p2.x;
        else if (p2.x > xmax)
            xmax = p2.x;
        if (p2.y < ymin)
            ymin = p2.y;
        else if (p2.y > ymax)
            ymax = p2.y;
        if (range != null) {
            range.x = xmin;
            range.y = ymin;
            // Width and height count pixels inclusively; vertices at x 0, 5 and 0 and y 0, 0 and 3
            // give a 6 by 4 box.
            range.width = (xmax-xmin+1);
            range.height = (ymax-ymin+1);
            // Every vertex already passed toPixel's bounds, so these checks restate that the box
            // lies inside the image.
            if (range.x < 0)
                throw new RuntimeException ("Model : Invalid range x: " + range.x);
            if (range.y < 0)
                throw new RuntimeException ("Model : Invalid range y: " + range.y);
            if (range.x >= size.width)
                throw new RuntimeException ("Model : Invalid range x: " + range.x + " for width " + size.width);
            if (range.y >= size.height)
                throw new RuntimeException ("Model : Invalid range y: " + range.y + " for height " + size.height);
            if (range.x+range.width > size.width)
                throw new RuntimeException ("Model : Invalid extent x: " + range.x + "+" + range.width + " for width " + size.width);
            if (range.y+range.height > size.height)
                throw new RuntimeException ("Model : Invalid extent y: " + range.y + "+" + range.height + " for height " + size.height);
        }
        // The returned area omits the +1, so the 6 by 4 example returns 5*3=15, and a box one
        // pixel wide returns 0.
        return ((xmax-xmin)*(ymax-ymin));
    } // computePixelArea

    /**
     * Read a texture image.
     */
    final BufferedImage loadTexture (TextureMaterial material) throws Exception {
        BufferedImage               image;
        String                      path;

        path = material.getImagePath ();
        path = FileSystem.getSiblingFile (filePath,path);
        // The cache is keyed by resolved path and holds at most 10 images; the 11th distinct path
        // empties it before being added. A null read result is stored as well, so it is returned
        // again without a reread.
        if (!imageCache.containsKey (path)) {
            if (imageCache.size () == 10)
                imageCache.clear ();
            image = ImageReadManager.readBufferedImage (path);
            imageCache.put (path,image);
        }
        return (imageCache.get (path));
    } // loadTexture

    /**
     * Perform single quote to double quote substitution, indent the line,
     * and add a line terminator sequence.
     * @param line The line to format.
     */
    static String indentLine (String line, int indent) {
        int                         i;
        String                      eol;

        // Every single quote in the line becomes a double quote, including any inside values; then
        // one space is prepended per indent level before CRLF is added.
        line = Strings.replace (line,"'","\"");
        for (i=0; i<indent; i++)
            line = " " + line;
        eol = "\r\n";
        return (line+eol);
    } // indentLine
} // Model
