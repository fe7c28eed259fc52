/*
 * Represents one element of a print layout as two print blocks and a page-space rectangle, which
 * the user can move and resize through editor handles and which can be saved to and restored from
 * a key tree. The handle framework calls createHandleBox for a screen-space box, then calls
 * movedBox or resized with screen deltas; these are scaled to page units and applied to the bounds
 * before the page display repaints. getType names the secondary block's kind, and writeProperties
 * and readComponent both branch on that name. Image pixels go into a shared list of byte arrays,
 * referenced by index.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleBox;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandledObject;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveBoxOperation;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.ResizeBoxOperation;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.border.Background;
import com.torvibex.orbitx.uif.printlayout.border.LineBorder;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.ImagePrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.ScaleBarPrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.StubPrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.tool.Colors;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Encapsulates a pair of PrintBlocks placed on a {@link com.torvibex.orbitx.uif.printmanager.layout.DynamicTemplate},
 * a primary and a secondary one, together with their page bounds
 * (x, y, width, height), lock state and depth.
 */
public final class DynamicComponent implements HandledObject, MoveBoxOperation.Listener, ResizeBoxOperation.Listener {
    /**
     * Owning template; it supplies the screen/page conversions, the cursor and the layout
     * component that is repainted after every edit.
     */
    private DynamicTemplate template;
    /**
     * Both blocks are built from the same saved values when read; getType and writeProperties look
     * only at the secondary block.
     */
    private PrintBlock primaryBlock;
    private PrintBlock secondaryBlock;
    /**
     * Stacking depth, only stored and restored here; it starts at 0 and a duplicate does not
     * inherit it.
     */
    private int depth;
    /**
     * Page-space rectangle as {x, y, width, height}; index 0 and 1 are shifted by moves, 2 and 3
     * are scaled by resizes, and clampToPage compares them to the page size.
     */
    private double[] bounds;
    private boolean locked;

    DynamicComponent(DynamicTemplate template, PrintBlock primaryBlock, PrintBlock secondaryBlock) {
        this.template = template;
        this.primaryBlock = primaryBlock;
        this.secondaryBlock = secondaryBlock;
        this.bounds = new double[]{0, 0, 0, 0};
        this.locked = false;
    }

    /**
     * The given array is kept as the live bounds, not copied, so later moves and resizes write
     * into the caller's array.
     */
    DynamicComponent(DynamicTemplate template, PrintBlock primaryBlock, PrintBlock secondaryBlock, double[] bounds) {
        this(template, primaryBlock, secondaryBlock);
        this.bounds = bounds;
    }

    public final DynamicTemplate getTemplate() {
        return template;
    }

    final PrintBlock getBlock(boolean primary) {
        return primary ? primaryBlock : secondaryBlock;
    }

    /**
     * Returns the live array, so writes by the caller change this component's position and size
     * directly.
     */
    public final double[] getBounds() {
        return bounds;
    }

    public final double getWidth() {
        return bounds[2];
    }

    public final double getHeight() {
        return bounds[3];
    }

    final void setSize(double width, double height) {
        bounds[2] = width;
        bounds[3] = height;
    }

    final void setBounds(double[] newBounds) {
        this.bounds = newBounds;
    }

    final boolean isLocked() {
        return locked;
    }

    final void setLocked(boolean value) {
        locked = value;
    }     

    @Override
    public final HandleBox createHandleBox(Object arg) {
        // Converts the page-space bounds to screen coordinates, because the handle box and its
        // operations work in screen pixels.
        Rectangle2D.Double getBounds = template.toScreenBounds(bounds);
        ArrayList<HandleOperation> operations = new ArrayList<HandleOperation>();
        // A null type, logged by getType for an unknown block class, is treated as an empty string
        // so the comparisons below cannot fail.
        String type = getType();
        if (type==null) {
            type = "";
        }
        boolean addResize = true;
        // Text components get no resize handle: they can be moved but not stretched.
        if (type.equalsIgnoreCase("Text")) {
            addResize = false;
        }
        // A locked component gets neither a resize nor a move operation, so its handle box carries
        // an empty operation array and cannot be edited.
        if (locked) {
            addResize = false;
        }
        if (addResize) {
            // Snapping is turned off right after construction, so resizes follow the mouse freely.
            ResizeBoxOperation resize = new ResizeBoxOperation(getBounds, this, true, true, true);
            resize.setSnap(false);
            operations.add(resize);
        }

        if (!locked) {
            operations.add(new MoveBoxOperation(this, false, false));
        }

        return new HandleBox(this, getBounds, template.getCursor(), operations.toArray(new HandleOperation[0]));
    }    

    @Override
    public final void drawPreview(Graphics2D g) {}
    @Override
    public final void transform(AffineTransform transform, MoveVector[] vectors) {}    
    @Override
    public final boolean defaultMouseClick() { return false; }
    @Override
    public final void dispose() {}

    @Override
    public final void movedBox(HandleEvent event, double tx, double ty, MoveVector moveVector) {
        // tx and ty are screen-pixel deltas; scaleToPage converts them so bounds stay in page
        // units regardless of the current zoom.
        bounds[0] += template.getLayoutComponent().scaleToPage(tx);
        bounds[1] += template.getLayoutComponent().scaleToPage(ty);
        template.getLayoutComponent().getPageDisplayComponent().repaint();
    }

    @Override
    public final void resized(HandleEvent event, Rectangle2D.Double newBounds, Rectangle2D.Double oldBounds) {
        // The position shift is the change of the box's screen origin, converted to page units, so
        // dragging a left or top handle also moves x or y.
        bounds[0] += template.getLayoutComponent().scaleToPage(newBounds.x - oldBounds.x);
        bounds[1] += template.getLayoutComponent().scaleToPage(newBounds.y - oldBounds.y);

        // Size changes as a ratio of new to old screen size rather than as a converted delta; e.g.
        // a box going from 100 to 150 screen pixels wide gives 1.5, turning a page width of 40
        // into 60.
        double changeWidth = newBounds.getWidth() / oldBounds.getWidth();
        double changeHeight = newBounds.getHeight() / oldBounds.getHeight();

        bounds[2] *= changeWidth;
        bounds[3] *= changeHeight;
        template.getLayoutComponent().getPageDisplayComponent().repaint();
    }

    /**
     * Makes an independent copy shifted by the given page-space offset; if either block cannot
     * copy itself the whole duplicate is abandoned and null is returned.
     */
    public final DynamicComponent duplicate(double offsetX, double offsetY) {
        PrintBlock primary = primaryBlock.copy();
        if (primary==null) {
            return null;
        }
        PrintBlock secondary = secondaryBlock.copy();
        if (secondary==null) {
            return null;
        }

        // Copies the bounds values into a new array so moving the copy leaves the original's
        // rectangle untouched.
        double[] newBounds = new double[bounds.length];
        for (int i=0; i<bounds.length; i++) {
            newBounds[i] = bounds[i];
        }
        newBounds[0] += offsetX;
        newBounds[1] += offsetY;
        // The copy is built with the basic constructor, so it starts unlocked and at depth 0
        // whatever this component's state.
        DynamicComponent d = new DynamicComponent(template, primary, secondary);
        d.bounds = newBounds;
        return d;
    }

    /**
     * Derives the type name only from the secondary block's class and, for annotations and stubs,
     * from its annotation type or reference name; the returned names are the exact strings written
     * as the saved Type value.
     */
    public final String getType() {
        if (secondaryBlock instanceof ImagePrintBlock) {
            return "Image";
        }
        if (secondaryBlock instanceof ScaleBarPrintBlock) {
            return "ScaleBar";
        }
        // An annotation that is neither a scaled text nor a line falls through to the failure
        // message at the end.
        if (secondaryBlock instanceof AnnotationPrintBlock) {
            AnnotationPrintBlock block = (AnnotationPrintBlock)secondaryBlock;
            int type = Annotations.getType(block.getAnnotation());
            if (ScaledTexts.hasType(type)) {
                return "Text";
            }
            if (Lines.hasType(type)) {
                return "Line";
            }
        }
        // Stub reference names are compared without regard to case; a stub whose name matches none
        // of these also falls through to the failure message.
        if (secondaryBlock instanceof StubPrintBlock) {
            StubPrintBlock block = (StubPrintBlock)secondaryBlock;
            if (block.getReferenceName().equalsIgnoreCase("MAP")) {
                return "Map";
            }

            if (block.getReferenceName().equalsIgnoreCase("MAP_LEGEND")) {
                return "Legend";
            }

            if (block.getReferenceName().equalsIgnoreCase("OBJECT_PROPERTIES")) {
                 return "ObjectProperties";
            }

            if (block.getReferenceName().equalsIgnoreCase("INFORMATION1")) {
                return "Information1";
            }

            if (block.getReferenceName().equalsIgnoreCase("INFORMATION2")) {
                return "Information2";
            }

            if (block.getReferenceName().equalsIgnoreCase("INFORMATION3")) {
                return "Information3";
            }

            if (block.getReferenceName().equalsIgnoreCase("SCALE")) {
                return "Scale";
            }

            if (block.getReferenceName().equalsIgnoreCase("DATE")) {
                return "Date";
            }

            if (block.getReferenceName().equalsIgnoreCase("TITLE")) {
                return "Title";
            }
        }

        // Reached for any unsupported block; callers treat the null result as "skip this
        // component".
        Message.print("DynamicComponent", "Failed to get type for print block [" + secondaryBlock.getClass().getName() + "]");
        return null;
    }

    /**
     * Stores the image size, settings and a resource index in the key, and appends the raw pixel
     * bytes to resources instead of putting them in the key tree.
     */
    private void writeImage(DataKey dataKey, ArrayList<byte[]> resources) throws Exception {
        ImagePrintBlock block = (ImagePrintBlock)secondaryBlock;

        dataKey.addChild(new DataKey("SizeMethod", "" + block.getSizeMethod()));
        dataKey.addChild(new DataKey("FollowMapOrientation", "" + block.getFollowMapOrientation()));

        // The image is turned into a BufferedImage so its pixels can be read as packed ARGB
        // integers.
        BufferedImage image = ImageUtil.toBufferedImage(block.getImage());
        dataKey.addChild(new DataKey("ImageWidth", "" + image.getWidth()));
        dataKey.addChild(new DataKey("ImageHeight", "" + image.getHeight()));
        dataKey.addChild(new DataKey("Encoding", "RawARGB"));

        // Four bytes per pixel in A, R, G, B order; e.g. a 2 by 3 image needs 24 bytes.
        byte [] values = new byte[image.getWidth() * image.getHeight() * 4];
        int counter = 0;
        int [] imageColors = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        for (int i=0; i<imageColors.length; i++) {
            int color = imageColors[i];

            // The byte casts below keep only the low 8 bits of each shifted value, which isolates
            // each channel; e.g. 0x80FF0000 yields bytes 0x80, 0xFF, 0x00, 0x00.
            int a = color >> 24;
            int r = color >> 16;
            int g = color >> 8;
            int b = color;

            values[counter++] = (byte) a;
            values[counter++] = (byte) r;
            values[counter++] = (byte) g;
            values[counter++] = (byte) b;
        }

        // The index is the list size before the add, so it is the position the new byte array
        // takes; the first image saved gets 0, the next 1.
        dataKey.addChild(new DataKey("ResourceIndex", "" + resources.size()));
        resources.add(values);
    }

    private void writeAnnotation(DataKey childKey) throws Exception {
        AnnotationPrintBlock block = (AnnotationPrintBlock)secondaryBlock;
        DataKey childAnnotation = childKey.addChild(new DataKey("AnnotationObject", ""));
        DataKeyWriter.addProperties(block.getAnnotation(), childAnnotation);
    }

    /**
     * Rebuilds the annotation from its saved properties and wraps the same annotation object in
     * two print blocks, each with its own annotation data set.
     */
    private static DynamicComponent readAnnotation(DynamicTemplate template, DataKey childKey) throws Exception {
        SpatialInformationObject annotation = (SpatialInformationObject) DataKeyReader.create(
                childKey.getChild("AnnotationObject"), SpatialInformationObject.class.getName());

        AnnotationPrintBlock primaryBlock = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(), annotation);
        AnnotationPrintBlock secondaryBlock = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(), annotation);
        return new DynamicComponent(template, primaryBlock, secondaryBlock);
    }

    /**
     * Saves the reference name and, only when set, the override font and color; absent keys mean
     * "no override" when read back.
     */
    private void writeStub(DataKey childKey) throws Exception {
        StubPrintBlock block = (StubPrintBlock)secondaryBlock;
        childKey.addChild(new DataKey("ReferenceName", block.getReferenceName()));

        Font f = block.getTextOverrideFont();
        if (f!=null) {
            childKey.addChild(new DataKey("TextFontName", "" + f.getName()));
            childKey.addChild(new DataKey("TextFontStyle", "" + f.getStyle()));
            childKey.addChild(new DataKey("TextFontSize", "" + f.getSize()));
        }

        Color color = block.getTextOverrideColor();
        if (color!=null) {
            childKey.addChild(new DataKey("TextColor", "" + Colors.toString(color)));
        }
    }

    /**
     * A missing reference name becomes an empty string, which getType later cannot classify.
     */
    private static DynamicComponent readStub(DynamicTemplate template, DataKey childKey) throws Exception {
        String referenceStr =  childKey.getChildValue("ReferenceName", "");
        StubPrintBlock primaryBlock = new StubPrintBlock(referenceStr);
        StubPrintBlock secondaryBlock = new StubPrintBlock(referenceStr);

        Font font = null;
        Color color = null;
        String fontName = childKey.getChildValue("TextFontName", "");
        // A font is created only when a font name was saved; style defaults to 0 (plain) and size
        // to 12.
        if (fontName.length()>0) {
            int fontStyle = childKey.getChildIntValue("TextFontStyle", 0);
            int fontSize = childKey.getChildIntValue("TextFontSize", 12);
            font = new Font(fontName, fontStyle, fontSize);
        }

        String colorStr = childKey.getChildValue("TextColor", "");
        if (colorStr.length()>0) {
            // null is passed as the fallback for the color parse.
            color = Colors.parseColor(colorStr, null);
        }
        
        // Both blocks get the same overrides so they render text identically.
        primaryBlock.setTextOverrides(font, color);
        secondaryBlock.setTextOverrides(font, color);

        return new DynamicComponent(template, primaryBlock, secondaryBlock);
    }

    /**
     * Appends this component's description to parentKey in a fixed order: Type, PageBounds,
     * type-specific values, optional border and background, then Locked and Depth; readComponent
     * reads keys by name.
     */
    final void writeProperties(DataKey parentKey, ArrayList<byte[]> resources) throws Exception {
        String type = getType();
        // An unclassifiable component writes nothing at all, so it leaves parentKey empty and is
        // dropped on the next load.
        if (type==null) {
            return;
        }
        parentKey.addChild(new DataKey("Type", "" + type));

        DataKey boundsKey = parentKey.addChild(new DataKey("PageBounds", ""));
        boundsKey.addChild(new DataKey("X", "" + bounds[0]));
        boundsKey.addChild(new DataKey("Y", "" + bounds[1]));
        boundsKey.addChild(new DataKey("Width", "" + bounds[2]));
        boundsKey.addChild(new DataKey("Height", "" + bounds[3]));

        if (type.equalsIgnoreCase("Image")) {
            writeImage(parentKey, resources);
        }
        if (type.equalsIgnoreCase("Text")) {
            writeAnnotation(parentKey);
        }
        if (type.equalsIgnoreCase("Line")) {
            writeAnnotation(parentKey);
        }
        if (type.equalsIgnoreCase("Map")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Legend")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("ObjectProperties")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Information1")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Information2")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Information3")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Scale")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Date")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("Title")) {
            writeStub(parentKey);
        }
        if (type.equalsIgnoreCase("ScaleBar")) {
            ScaleBarPrintBlock block = (ScaleBarPrintBlock)secondaryBlock;
            // String concatenation turns a null unit label into the text "null", which
            // readComponent maps back to null.
            parentKey.addChild(new DataKey("ScaleBarType", "" + block.getType()));
            parentKey.addChild(new DataKey("UnitLabel", "" + block.getUnitLabel()));
            parentKey.addChild(new DataKey("FontName", "" + block.getFont().getName()));
            parentKey.addChild(new DataKey("FontStyle", "" + block.getFont().getStyle()));
            parentKey.addChild(new DataKey("FontSize", "" + block.getFont().getSize()));
        }

        // Only a LineBorder is saved; any other border type is left out and is not restored.
        if (secondaryBlock.getBorder() instanceof LineBorder) {
            LineBorder border = (LineBorder)secondaryBlock.getBorder();
            DataKey borderKey = parentKey.addChild(new DataKey("LineBorder", ""));
            borderKey.addChild(new DataKey("Width", "" + border.getWidth()));
            borderKey.addChild(new DataKey("Color", "" + Colors.toString(border.getColor())));
            borderKey.addChild(new DataKey("Visibility", "" + border.isVisible()));
        }

        if (secondaryBlock.getBackground()!=null) {
            Background background = secondaryBlock.getBackground();
            DataKey backgroundKey = parentKey.addChild(new DataKey("Background", ""));
            backgroundKey.addChild(new DataKey("Visibility", "" + background.isVisible()));
            backgroundKey.addChild(new DataKey("Color", "" + Colors.toString(background.getColor())));
            backgroundKey.addChild(new DataKey("Transparency", "" + background.getTransparency()));
        }

        parentKey.addChild(new DataKey("Locked", "" + locked));
        parentKey.addChild(new DataKey("Depth", "" + depth));
    }

    /**
     * Rebuilds a component from a key written by writeProperties, taking image pixels from
     * resources by index; returns null with a logged message when the type is missing, unknown or
     * the image data does not fit.
     */
    static DynamicComponent readComponent(LayoutComponent layoutComponent, DynamicTemplate template, DataKey childKey, ArrayList<byte[]> resources) throws Exception {
        String type = childKey.getChildValue("Type", null);
        if (type==null) {
            return null;
        }

        DynamicComponent component = null;
        if (type.equalsIgnoreCase("Image")) {
            // These values are parsed with Integer.parseInt and an empty default, so a missing key
            // throws NumberFormatException to the caller rather than returning null.
            int sizeMethod = Integer.parseInt(childKey.getChildValue("SizeMethod", ""));
            int imageWidth = Integer.parseInt(childKey.getChildValue("ImageWidth", ""));
            int imageHeight = Integer.parseInt(childKey.getChildValue("ImageHeight", ""));
            childKey.getChildValue("Encoding", "");
            boolean followMapOrientation = childKey.getChildBooleanValue("FollowMapOrientation", false);
            int resourceIndex = Integer.parseInt(childKey.getChildValue("ResourceIndex", ""));
            // Rejects an index outside the resource list before indexing it.
            if (resourceIndex < 0 || resourceIndex >= resources.size()) {
                Message.print("DynamicComponent", "Invalid image resource index " + resourceIndex);
                return null;
            }
            byte [] values = resources.get(resourceIndex);
            // The needed byte count is computed in long so a large width and height cannot
            // overflow int; e.g. 50000 by 50000 by 4 is 10,000,000,000, beyond int range, and is
            // compared correctly.
            if (imageWidth < 0 || imageHeight < 0 || values == null
                    || (long) imageWidth * (long) imageHeight * 4L > values.length) {
                Message.print("DynamicComponent", "Invalid image size " + imageWidth + "x" + imageHeight);
                return null;
            }

            int counter = 0;
            int [] imageColors = new int[imageWidth * imageHeight];
            int colorCounter = 0;
            for (int y=0; y<imageHeight; y++) {
                for (int x=0; x<imageWidth; x++) {
                    // Masking with 0xFF undoes Java's sign extension of bytes; e.g. byte 0x80 is
                    // -128 but becomes 128 before being shifted back into place.
                    int a = ((int)values[counter++]) & 0xFF;
                    int r = ((int)values[counter++]) & 0xFF;
                    int g = ((int)values[counter++]) & 0xFF;
                    int b = ((int)values[counter++]) & 0xFF;
                    imageColors[colorCounter++] = (a << 24) | (r << 16) | (g << 8) | b;
                }
            }

            // One image object is shared by both blocks.
            BufferedImage image = BufferedImageFactory.createARGBInt(imageWidth, imageHeight, imageColors, false);
            ImagePrintBlock primaryBlock = new ImagePrintBlock(image, sizeMethod);
            ImagePrintBlock secondaryBlock = new ImagePrintBlock(image, sizeMethod);
            primaryBlock.setFollowMapOrientation(followMapOrientation);
            secondaryBlock.setFollowMapOrientation(followMapOrientation);
            component = new DynamicComponent(template, primaryBlock, secondaryBlock);
        }
        if (type.equalsIgnoreCase("Text")) {
            component = readAnnotation(template, childKey);
        }
        if (type.equalsIgnoreCase("Line")) {
            component = readAnnotation(template, childKey);
        }
        if (type.equalsIgnoreCase("Map")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Legend")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("ObjectProperties")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Information1")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Information2")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Information3")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Scale")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Date")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("Title")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("ObjectProperties")) {
            component = readStub(template, childKey);
        }
        if (type.equalsIgnoreCase("ScaleBar")) {
            int scaleBarType = childKey.getChildIntValue("ScaleBarType", 0);
            String unitLabel = childKey.getChildValue("UnitLabel", "");
            // A saved "null" string stands for a missing label and is turned back into a real
            // null.
            if (unitLabel.equals("null")) {
                unitLabel = null;
            }

            String fontName = childKey.getChildValue("FontName", "SansSerif");
            int fontStyle = childKey.getChildIntValue("FontStyle", 0);
            int fontSize = childKey.getChildIntValue("FontSize", 12);
            Font font = new Font(fontName, fontStyle, fontSize);

            // Both scale bars are tied to the reference name "MAP", the same name a map stub uses.
            ScaleBarPrintBlock primaryBlock = new ScaleBarPrintBlock(
                    scaleBarType, unitLabel, font, "MAP");
            ScaleBarPrintBlock secondaryBlock = new ScaleBarPrintBlock(
                    scaleBarType, unitLabel, font, "MAP");

            component = new DynamicComponent(template, primaryBlock, secondaryBlock);
        }

        // Covers any type string not matched above, such as a name written by a later format.
        if (component==null) {
            Message.print("DynamicComponent", "Failed to read print component type '" + type + "'");
            return null;
        }

        // Bounds are written straight into the new component's array; a missing value defaults to
        // 0.
        DataKey boundsKey = childKey.getChild("PageBounds");
        component.bounds[0] = boundsKey.getChildDoubleValue("X", 0.0);
        component.bounds[1] = boundsKey.getChildDoubleValue("Y", 0.0);
        component.bounds[2] = boundsKey.getChildDoubleValue("Width", 0.0);
        component.bounds[3] = boundsKey.getChildDoubleValue("Height", 0.0);

        DataKey borderKey = childKey.getChild("LineBorder");
        if (borderKey!=null) {
            double width = borderKey.getChildDoubleValue("Width", 1);
            String colorStr = borderKey.getChildValue("Color", null);
            Color color = Colors.parseColor(colorStr, Color.BLACK);
            String visibilityStr = borderKey.getChildValue("Visibility", "true");
            // Visibility is true unless the saved value is some text other than "true" (case
            // ignored).
            boolean visibility = visibilityStr.equalsIgnoreCase("true");

            component.getBlock(true).setBorder(new LineBorder(color, width, visibility));
            component.getBlock(false).setBorder(new LineBorder(color, width, visibility));
        }

        DataKey backgroundKey = childKey.getChild("Background");
        if (backgroundKey!=null) {
            // Unlike the border, a background defaults to invisible, and transparency defaults to
            // 1.0.
            String visibilityStr = backgroundKey.getChildValue("Visibility", "false");
            boolean visibility = visibilityStr.equalsIgnoreCase("true");
            String colorStr = backgroundKey.getChildValue("Color", null);
            Color color = Colors.parseColor(colorStr, Color.WHITE);
            double transparency = backgroundKey.getChildDoubleValue("Transparency", 1.0);

            // Each block gets its own Background instance built from the same values.
            component.getBlock(true).setBackground(new Background(visibility, color, transparency));
            component.getBlock(false).setBackground(new Background(visibility, color, transparency));
        }

        component.locked = childKey.getChildValue("Locked", "false").equalsIgnoreCase("true");
        component.depth = childKey.getChildIntValue("Depth", 0);

        return component;
    }

    /**
     * Moves the component back onto the page without resizing it; e.g. on a page 210 wide, x 200
     * with width 20 becomes x 190, and a negative x becomes 0.
     */
    final void clampToPage() {
        PageManager pageManager = template.getLayoutComponent().getPageManager();
        // The negative check comes first, so a component past the left edge is pinned to 0 even if
        // its right edge is also beyond the page.
        if (bounds[0] < 0) {
            bounds[0] = 0;
        } else if (bounds[0] + bounds[2] > pageManager.getWidth()) {
            bounds[0] = pageManager.getWidth() - bounds[2];
        }

        if (bounds[1] < 0) {
            bounds[1] = 0;
        } else if (bounds[1] + bounds[3] > pageManager.getHeight()) {
            bounds[1] = pageManager.getHeight() - bounds[3];
        }
    }
}
