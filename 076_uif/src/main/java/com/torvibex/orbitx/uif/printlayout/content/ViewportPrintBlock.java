package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.printlayout.Margins;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A block representing a map viewport.
 */
public final class ViewportPrintBlock extends PrintBlock {
    
    /** The underlying viewport. */
    private I_Viewport viewport;
    
    /** True if the printed viewport is in preview mode. */
    private boolean preview;
    
    /** The layers to be printed. */
    private LayerList layerList;
    
    /** The viewport object that handles the rendering of the viewport. */
    private I_PrintView printView;
    
    /** The print overlays for this view. */
    private ArrayList<I_ViewportOverlay> overlays;
    
    /** The title for this view. */
    private TextPrintBlock title;
    
    /** The text for displaying the scale. */
    private TextPrintBlock scaleText;
    
    /** The prefix for the label for the scale. */
    private String scalePrefix;
    
    /** The suffix for the label for the scale. */
    private String scaleSuffix;
    
    /** The precision for the scale. */
    private int scalePrecision;
    
    /** The text for displaying the lower left coordinate. */
    private TextPrintBlock fromText;
    
    /** The prefix for the label for the lower left coordinate. */
    private String fromPrefix;
    
    /** The separator for the label for the lower left coordinate. */
    private String fromSeparator;
    
    /** The suffix for the label for the lower left coordinate. */
    private String fromSuffix;
    
    /** The precision for the lower left coordinate. */
    private int fromPrecision;
    
    /** The text for displaying the upper right coordinate. */
    private TextPrintBlock toText;
    
    /** The prefix for the label for the upper right coordinate. */
    private String toPrefix;
    
    /** The separator for the label for the upper right coordinate. */
    private String toSeparator;
    
    /** The suffix for the label for the upper right coordinate. */
    private String toSuffix;
    
    /** The precision for the upper right coordinate. */
    private int toPrecision;
    
    /** Flag to tell if the print view has been validated. */
    private boolean validated;
    
    /** Counter to make sure the render is properly called. */
    private int renderCount;
    
    
    /**
     * Creates a new instance.
     *
     * @param viewport  The viewport to render.
     * @param preview   True if the hosting print scheme uses preview.
     */
    public ViewportPrintBlock(I_Viewport viewport, boolean preview) {
        // This uses the viewport's own layer list, so viewport must not be null here.
        this(viewport, preview, viewport.getLayerList());
    }
    
    /**
     * Creates a new instance.
     *
     * @param viewport  The viewport to render.
     * @param preview   True if the hosting print scheme uses preview.
     * @param layerList The layers to print (copied), or null.
     */
    public ViewportPrintBlock(I_Viewport viewport, boolean preview, LayerList layerList) {
        this.viewport = viewport;
        this.preview = preview;
        // Only a non-null list is copied. Null stays null, which makes getPreferredPrintSystem
        // check every dataset of the client.
        if (layerList != null) this.layerList = layerList.copy();
        overlays = new ArrayList<I_ViewportOverlay>();
    }
    
    /**
     * Returns the underlying viewport.
     *
     * @return The viewport.
     */
    public final I_Viewport getViewport() {
        return viewport;
    }
    
    /**
     * Tells if the print scheme that hosts this view
     * is applying the preview during print.
     *
     * @return True when applying preview.
     */
    public final boolean isPreview() {
        return preview;
    }
    
    /**
     * Gets a copy of the layer list that is used to
     * print this viewport.
     *
     * @return The layer list or null.
     */
    public final LayerList getLayerList() {
        return layerList;
    }
    
    /**
     * Sets the layers to be used for printing.
     *
     * @param layerList The layer list to use.
     */
    public final void setLayerList(LayerList layerList) {
        try {
            // Unlike the constructor, this keeps the list as given rather than a copy, so later
            // changes to it reach this block. If there is no print view yet, createPrintView uses
            // this list when it runs.
            this.layerList = layerList;
            if (printView != null) printView.setLayerList(layerList);
        } catch (Exception e) {
            Message.printError("ViewportPrintBlock", e,
                               "Error while setting layer list");
        }
    }
    
    /**
     * Gets the title text of this viewport.
     *
     * @return The title text or null.
     */
    public final TextPrintBlock getTitleText() {
        return title;
    }
    
    /**
     * Sets the block for the title text.
     *
     * @param textBlock     The title text block.
     */
    public final void setTitleText(TextPrintBlock textBlock) {
        this.title = textBlock;
    }
    
    
    /**
     * Identify the text element used to display the scale.
     * Some text can be added before and after the scale.
     * The scale generated is equal to 1/scale.
     *
     * @param prefix    A text to be added before the scale.
     * @param textBlock The text block for the scale label.
     */
    public final void setScaleText(String prefix, TextPrintBlock textBlock) {
        setScaleLabel(textBlock, prefix, null, 0);
    }
    
    /**
     * Identify the text element used to display the scale.
     * Some text can be added before and after the scale.
     * The scale generated is equal to 1/scale.
     *
     * @param textBlock The text block for the scale label.
     * @param prefix    A text to be added before the scale.
     * @param suffix    A text to be added after the scale.
     */
    public final void setScaleLabel(TextPrintBlock textBlock, String prefix, String suffix,
                                    int precision) {
        this.scaleText = textBlock;
        this.scalePrefix = prefix;
        this.scaleSuffix = suffix;
        this.scalePrecision = precision;
    }
    
    
    /**
     * Identify the text element used to display the lower left coordinate.
     * Some text can be added before.
     *
     * @param prefix    A text to be added before the coordinate.
     * @param textBlock The text block for the coordinate label.
     */
    public final void setFromText(String prefix, TextPrintBlock textBlock) {
        setFromLabel(textBlock, prefix, null, null, 0);
    }
    
    /**
     * Identify the text element used to display the lower left coordinate.
     * Some text can be added before, between and after the coordinates.
     *
     * @param textBlock The text block for the coordinate label.
     * @param prefix    A text to be added before the x value.
     * @param separator A text to be added between the x and y values.
     * @param suffix    A text to be added after the y value.
     */
    public final void setFromLabel(TextPrintBlock textBlock, String prefix, String separator,
                                   String suffix, int precision) {
        this.fromText = textBlock;
        this.fromPrefix = prefix;
        this.fromSeparator = separator;
        this.fromSuffix = suffix;
        this.fromPrecision = precision;
    }
    
    
    /**
     * Identify the text element used to display the upper right coordinate.
     * Some text can be added before.
     *
     * @param prefix    A text to be added before the coordinate.
     * @param textBlock The text block for the coordinate label.
     */
    public final void setToText(String prefix, TextPrintBlock textBlock) {
        setToLabel(textBlock, prefix, null, null, 0);
    }
    
    /**
     * Identify the text element used to display the upper right coordinate.
     * Some text can be added before, between and after the coordinates.
     *
     * @param textBlock The text block for the coordinate label.
     * @param prefix    A text to be added before the x value.
     * @param separator A text to be added between the x and y values.
     * @param suffix    A text to be added after the y value.
     */
    public final void setToLabel(TextPrintBlock textBlock, String prefix, String separator,
                                 String suffix, int precision) {
        this.toText = textBlock;
        this.toPrefix = prefix;
        this.toSeparator = separator;
        this.toSuffix = suffix;
        this.toPrecision = precision;
    }
    
    
    /**
     * Gets the preferred width of this block, in points:
     * the view width divided by the render resolution of the view.
     *
     * @return The preferred width.
     */
    @Override
    protected final double getPreferredWidth() {
        // Converts view pixels to points at 72 per inch. For example, 1440 pixels at 96 DPI give
        // 15 inches, which is 1080 points.
        return viewport.getViewDefinition().getViewWidth() /
               viewport.getViewDefinition().getRenderResolutionDPI() * 72.0;
    }
    
    /**
     * Gets the preferred height of this block, in points:
     * the view height divided by the render resolution of the view.
     *
     * @return The preferred height.
     */
    @Override
    protected final double getPreferredHeight() {
        return viewport.getViewDefinition().getViewHeight() /
               viewport.getViewDefinition().getRenderResolutionDPI() * 72.0;
    }
    
    /**
     * Invalidates the layout of this print block.
     */
    @Override
    public final void invalidate() {
        validated = false;
    }
    
    /**
     * Validates the layout of this print block.
     */
    @Override
    public final void validate() {
        try {
            // The flag is set before the work and cleared only when the size is invalid. A later
            // call then retries once the block has room.
            if (validated) return;
            validated = true;
            
            // create the print view (if needed)
            if (printView == null) createPrintView();
            
            // calculate the size of the viewport
            Margins margins = getMargins();
            // The view size is the available size less the margins, the same rule render() uses.
            // Both places must set the same size, or the labels will not match the print.
            double viewWidth = getAvailableWidth() - margins.left() - margins.right();
            double viewHeight = getAvailableHeight() - margins.top() - margins.bottom();
            if ((viewWidth <= 0.0) || (viewHeight <= 0.0)) {
                validated = false;
                return;
            }
            
            // set the requested size of the viewport
            // this will adjust the scale whenever the print view
            // does not have a fixed scale.
            printView.setSize(viewWidth, viewHeight);
            
            ViewportPrintBlock p = this;
            // The view definition is read after setSize, so the labels show the scale and bounds
            // the view will print with.
            ViewDefinition viewDef = printView.getViewDefinition();
            
            // display the scale
            if (p.scaleText != null) {
                StringBuffer str = new StringBuffer();
                if (p.scalePrefix != null) str.append(p.scalePrefix);
                // display the scale
                str.append(!viewDef.hasSystemArea() ?
                           "" :
                           ("1/" + Numbers.doubleToString(1.0 / viewDef.getScale(), p.scalePrecision)));
                if (p.scaleSuffix != null) str.append(p.scaleSuffix);
                p.scaleText.getParagraph().setText(str.toString());
            }
            
            // display the lower left coordinate
            if (p.fromText != null) {
                StringBuffer str = new StringBuffer();
                if (p.fromPrefix != null) str.append(p.fromPrefix);
                // the lower left coordinate
                Coord2dDouble from = !viewDef.hasSystemArea() ?
                                     new Coord2dDouble(0.0, 0.0) :
                                     viewDef.getWorkSet().getMinSystemBound();
                // display the lower left coordinate
                str.append(Numbers.doubleToString(from.getX(), p.fromPrecision));
                if (p.fromSeparator != null) str.append(p.fromSeparator);
                str.append(Numbers.doubleToString(from.getY(), p.fromPrecision));
                if (p.fromSuffix != null) str.append(p.fromSuffix);
                p.fromText.getParagraph().setText(str.toString());
            }
            
            // display the upper right coordinate
            if (p.toText != null) {
                StringBuffer str = new StringBuffer();
                if (p.toPrefix != null) str.append(p.toPrefix);
                // the upper right coordinate
                Coord2dDouble to = !viewDef.hasSystemArea() ?
                                   new Coord2dDouble(0.0, 0.0) :
                                   viewDef.getWorkSet().getMaxSystemBound();
                // display the upper right coordinate
                str.append(Numbers.doubleToString(to.getX(), p.toPrecision));
                if (p.toSeparator != null) str.append(p.toSeparator);
                str.append(Numbers.doubleToString(to.getY(), p.toPrecision));
                if (p.toSuffix != null) str.append(p.toSuffix);
                p.toText.getParagraph().setText(str.toString());
            }
        } catch (Exception e) {
            Message.printError("ViewportPrintBlock", e,
                               "Error while adjusting text labels");
        }
    }
    
    
    /**
     * Creates a new print view for the viewport.
     * The created print view is kept internally.
     *
     * @throws Exception  If the print view cannot be created.
     */
    private void createPrintView() throws Exception {
        // The print view is built from this block's list. That is the copy made by the
        // constructor, the list given to setLayerList, or null.
        printView = viewport.createPrintView(layerList, preview);
        printView.setResolution(300.0);
    }
    
    /**
     * Gets the print view that handles the rendering of the viewport.
     * If the print view does not exist, it creates and caches a new one.
     *
     * @return The print view.
     */
    public final I_PrintView getPrintView() throws Exception {
        // The print view is created lazily. After close(), the next call builds a new one.
        if (printView == null) createPrintView();
        return printView;
    }
    
    
    /**
     * Tells if the specified dataset resides on a remote system
     * (and thus requires a different print pipeline).
     *
     * @param dataset The dataset.
     * @return True if the dataset is remote, false otherwise.
     */
    private static boolean isRemoteDataSet(I_DataSet dataset) {
        String s = dataset.getDataSetLocation().getType();
        // Only these two location types count as remote, compared without case. Every other type
        // is treated as local.
        if (s.equalsIgnoreCase("EOS") ||
            s.equalsIgnoreCase("IOS")) return true;
        
        return false;
    }
    
    /**
     * Tells if one of the datasets in the specified layer list
     * resides on a remote server.
     *
     * @param list      The layer list.
     * @param client    The orbit client to use to query the datasets.
     * @return True if at least one of the datasets is remote.
     */
    private static boolean hasRemoteDataSet(LayerList list, I_OrbitClient client) {
        int sz = list == null ? 0 : list.size();
        for (int i = 0; i < sz; ++i) {
            Layer layer = list.get(i);
            if (layer == null) continue;
            // Cosmetic layers, layers without a dataset name, and names the client cannot find are
            // all skipped.
            if (layer.isCosmetic()) continue;
            String dataSetName = layer.getDataSetName();
            if (dataSetName == null) continue;
            // find the underlying dataset
            try {
                I_DataSet dataSet = client.findDataSet(dataSetName);
                if (dataSet == null) continue;
                // get the location
                if (!isRemoteDataSet(dataSet)) continue;
                
                Message.print("ViewportPrintBlock", "Viewport print block"
                                                   + " has remote dataset"
                                                   + " '" + dataSetName + "'");
                // The scan stops at the first remote dataset, so only that one is logged.
                return true;
            } catch (Exception e2) {
                Message.printError("ViewportPrintBlock", e2,
                                   "Error while finding dataset"
                                   + " '" + dataSetName + "'");
            }
        }
        return false;
    }
    
    /**
     * If the viewport (and the layer list of the viewport)
     * uses at least a remote dataset, then it needs to be printed
     * using the print system that can handle remote data.
     * Otherwise, the default system is allowed.
     *
     * @return The preferred print system.
     */
    @Override
    protected final String getPreferredPrintSystem() {
        // Without a viewport no dataset can be checked, so the default print system applies.
        if (viewport == null) return null;
        
        boolean hasRemoteDataSet = false;
        // check the layer list (if it's specified)
        if (layerList == null) {
            // did not specify a layerlist: check all the
            // datasets to see if there's a remote dataset
            I_OrbitClient client = viewport.getOrbitClient();
            int sz = client.getDataSetCount();
            for (int i = 0; i < sz; ++i) {
                I_DataSet dataSet = client.getDataSet(i);
                // get the location
                if (!isRemoteDataSet(dataSet)) continue;
                
                hasRemoteDataSet = true;
                Message.print("ViewportPrintBlock", "Viewport print block"
                                                   + " has remote dataset"
                                                   + " '" + dataSet.getDataSetName() + "'");
                break;
            }
        } else {
            // a layer list has been specified: check only that one
            hasRemoteDataSet = hasRemoteDataSet(layerList, viewport.getOrbitClient());
        }
        
        if (hasRemoteDataSet) {
            return "com.torvibex.orbitx.uif.printsystem.printjob.PrintJobSystem";
        }
        
        // Null leaves the choice of print system to the default.
        return null;
    }
    
    
    /**
     * Renders all the overlays.
     *
     * @param g2                The target graphics.
     * @param blockToPageMap    The mapping to convert from block
     *                          space to page space.
     */
    private void renderOverlays(Graphics2D g2, AffineTransform blockToPageMap) {
        // The transform is copied, so adding the render-to-user mapping leaves the caller's
        // transform unchanged.
        AffineTransform originalMap = new AffineTransform(blockToPageMap);
        
        // apply the mapping from the render space of the map to world space
        AffineTransform toUser = printView.getRenderToUserTransform();
        originalMap.concatenate(toUser);
        
        // Every overlay gets this same map. ForPrint is always true, and ForPrintPreview follows
        // the constructor flag.
        TreeMap hintMap = new TreeMap();
        // add all the print specific hints
        hintMap.put("ForPrint", Boolean.TRUE);
        hintMap.put("ForPrintPreview", preview ? Boolean.TRUE : Boolean.FALSE);
        
        // get the view definition of the map
        ViewDefinition viewDef = printView.getViewDefinition();
        
        // render all the overlays
        I_ViewportOverlay[] overlays = getOverlays();
        for (int i = 0; i < overlays.length; ++i) {
            try {
                // reset the map in the graphics context
                g2.setTransform(originalMap);
                overlays[i].renderViewportOverlay(g2, viewDef, hintMap);
            } catch (Exception e) {
                Message.printError("ViewportPrintBlock", e,
                                   "Error while rendering overlay");
            }
        }
        // This leaves g2 in overlay space. render() puts back the caller's original transform
        // afterward.
        g2.setTransform(originalMap);
    }
    
    
    /**
     * Gets the view definition for the viewport.
     *
     * @return The currently set view definition.
     * @throws Exception    If the view definition cannot be retrieved.
     */
    public final ViewDefinition getViewDefinition() throws Exception {
        I_PrintView printView = getPrintView();
        return printView.getViewDefinition();
    }
    
    /**
     * Renders this block.
     *
     * @param renderManager     The manager for this rendering.
     * @param g2                The target graphics.
     * @param x                 The x coordinate of the block in the target graphics.
     * @param y                 The y coordinate of the block in the target graphics.
     */
    @Override
    public final void render(RenderManager renderManager, Graphics2D g2, double x, double y) {
        // draw the background
        if (background != null) background.render(this, renderManager, g2, x, y);
        
        // The counter goes up on every call, including calls that end early. The logged number
        // counts callbacks, not finished renders.
        ++renderCount;
        Message.print("ViewportPrintBlock", "Inside print callback " + renderCount);
        // The clip and transform are saved before any change so they can be restored after the
        // view and overlays are drawn.
        Shape clipShape = g2.getClip();
        
        // get the currently set map
        AffineTransform originalMap = g2.getTransform();
        
        try {
            // calculate the viewport size
            Margins margins = getMargins();
            double viewWidth;
            double viewHeight;
            
            // create the print view for this viewport
            if (printView == null) createPrintView();
            
            // do not render the viewport when it has invalid size
            viewWidth = getAvailableWidth() - margins.left() - margins.right();
            viewHeight = getAvailableHeight() - margins.top() - margins.bottom();
            // A block with no room returns before setSize, so the print view never gets a zero or
            // negative size.
            if ((viewWidth <= 0.0) || (viewHeight <= 0.0)) return;
            
            // set the requested size of the viewport
            // this will adjust the scale whenever the viewport
            // does not have a fixed scale.
            printView.setSize(viewWidth, viewHeight);
            
            // calculate the area of this block that needs
            // to be rendered.
            double[] clipRect = renderManager.getClip();
            double[] bounds = null;
            
            // calculate the boundaries of the printable area
            double minx, miny, maxx, maxy;
            Margins m = getMargins();
            minx = m.left();
            maxx = getAvailableWidth() - m.right();
            miny = m.top();
            maxy = getAvailableHeight() - m.bottom();
            
            AffineTransform blockToPage = getBlockToPageTransform();
            AffineTransform pageToBlock = blockToPage.createInverse();
            
            // convert the top left corner of the clip rect into block space
            Point2D.Double pt1 = new Point2D.Double(clipRect[0],
                                                    clipRect[1]);
            // The clip from the render manager is in page space as {x, y, width, height}. Each
            // corner is mapped back into block space and then clamped to the area inside the
            // margins.
            pageToBlock.transform(pt1, pt1);
            // keep that point into bounds
            if (pt1.x < minx) {
                pt1.x = minx;
            } else if (pt1.x > maxx) {
                pt1.x = maxx;
            }
            if (pt1.y < miny) {
                pt1.y = miny;
            } else if (pt1.y > maxy) {
                pt1.y = maxy;
            }
            
            // convert the bottom right corner of the clip rect into block space
            Point2D.Double pt2 = new Point2D.Double(clipRect[0] + clipRect[2],
                                                    clipRect[1] + clipRect[3]);
            pageToBlock.transform(pt2, pt2);
            // keep that point into bounds
            if (pt2.x < minx) {
                pt2.x = minx;
            } else if (pt2.x > maxx) {
                pt2.x = maxx;
            }
            if (pt2.y < miny) {
                pt2.y = miny;
            } else if (pt2.y > maxy) {
                pt2.y = maxy;
            }
            
            // calculate the clip rectangle as a rectangle that when
            // converted to page space completely covers the 2 points found above.
            double x1 = Math.min(pt1.x, pt2.x);
            double y1 = Math.min(pt1.y, pt2.y);
            double w1 = Math.max(pt1.x, pt2.x) - x1;
            double h1 = Math.max(pt1.y, pt2.y) - y1;
            bounds = new double[] {x1, y1, w1, h1};
            
            // An empty width or height means the requested clip lies wholly in the margins or
            // outside the block. In that case nothing of the view is drawn.
            if ((bounds[2] <= 0.0) ||
                (bounds[3] <= 0.0)) return;
            
            // shift the origin of the coordinates by the
            // amount corresponding to the top left margin.
            // this associates the 0,0 of block space with the
            // top margin point.
            bounds[0] -= margins.left();
            bounds[1] -= margins.top();
            
            // get the transform that maps the coordinates of
            // the block into the coordinates of the page
            AffineTransform blockSpaceMap = new AffineTransform(originalMap);
            {
                // This is a pure translation by the block position plus the top-left margin, so
                // block coordinate (0,0) lands on the top-left corner of the view area.
                blockSpaceMap.concatenate(new AffineTransform(1.0, 0.0, 0.0, 1.0,
                                                              x + margins.left(),
                                                              y + margins.top()));
            }
            
            // set the map
            g2.setTransform(blockSpaceMap);
            // restrict rendering to the block area
            g2.clip(new Rectangle2D.Double(bounds[0], bounds[1], bounds[2], bounds[3]));
            // set again the map that might have been reset by the clip operation above
            g2.setTransform(blockSpaceMap);
            
            // draw the viewport
            printView.render(new ViewGraphics(g2), bounds[0], bounds[1], bounds[2], bounds[3]);
            
            // draw the overlays
            renderOverlays(g2, blockSpaceMap);
        } catch (Exception e) {
            Message.printError("ViewportPrintBlock", e,
                               "Error while rendering viewport print block");
        }
        
        
        // restore the original mapping and clip
        g2.setTransform(originalMap);
        g2.setClip(clipShape);
        
        // draw the border
        if (border != null) border.render(this, renderManager, g2, x, y);
    }
    
    /**
     * Adjust the transformations of this block
     * based on the different configurations specified (via PrintBlock.moveTo),
     * and based on the print settings in use.
     * Usually a block just applies the transformation via setXShift, setYShift,
     * and setPageToBlockTransform. Conversely child blocks will adjust the
     * transformations specified for this parent block through
     * setBlockToPageTransform.
     */
    @Override
    protected final void adjustChildTransformations() {
        // nothing: this block has no children
    }
    
    /**
     * Adds this block to the specified list.
     *
     * @param blockList The list of blocks.
     */
    @Override
    public final void addToList(PrintBlockList blockList) {
        blockList.add(this);
    }
    
    /**
     * Closes this block and releases all the open resources for it.
     */
    @Override
    public final void close() {
        // close the print view
        if (printView != null) {
            try {
                printView.close();
            } catch (Exception e) {
                Message.printError("ViewportPrintBlock", e,
                                   "Error while closing print view");
            }
            // The reference is cleared even when close fails, so getPrintView or validate can
            // build a new print view if the block is used again.
            printView = null;
        }
        // remove all the print overlays
        overlays.clear();
    }
    
    /**
     * Shows the context menu for this block.
     * The menu is shown at the specified position.
     * The position is relative to the block.
     *
     * @param c The parent component to show the menu next to.
     * @param x The x location of the mouse within the block.
     * @param y The y location of the mouse within the block.
     * @param offsetX   The x offset in points from this block
     *                  in the hosting print view.
     * @param offsetY   The y offset in points from this block
     *                  in the hosting print view.
     */
    @Override
    public final void showContextMenu(Component c, int x, int y,
                                      double offsetX, double offsetY) {
        // this block has no context menu
    }
    
    /**
     * Adds an overlay (usually a selection) to this viewport.
     * The overlay is an instance of the I_ViewportOverlay class.
     *
     * @param overlay   The overlay.
     */
    public final void addOverlay(I_ViewportOverlay overlay) {
        // Null overlays are ignored here. Nulls can only enter the list through setOverlays.
        if (overlay == null) return;
        
        synchronized (overlays) {
            overlays.add(overlay);
        }
    }
    
    /**
     * Removes an overlay (usually a selection) from this viewport.
     * The overlay is an instance of the I_ViewportOverlay class.
     *
     * @param overlay   The overlay.
     */
    public final void removeOverlay(I_ViewportOverlay overlay) {
        if (overlay == null) return;
        
        synchronized (overlays) {
            overlays.remove(overlay);
        }
    }
    
    /**
     * Gets all the overlays associated with this viewport.
     *
     * @return An array of overlays.
     */
    public final I_ViewportOverlay[] getOverlays() {
        synchronized (overlays) {
            // Returns a snapshot that callers iterate outside the lock.
            return overlays.toArray(new I_ViewportOverlay[0]);
        }
    }
    
    /**
     * Sets all the overlays associated with this viewport.
     *
     * @param overlays  An array of overlays.
     */
    public final void setOverlays(I_ViewportOverlay[] overlays) {
        synchronized (this.overlays) {
            this.overlays.clear();
            // The array must not be null. Null entries are stored as they are.
            for (int i = 0; i < overlays.length; ++i) {
                this.overlays.add(overlays[i]);
            }
        }
    }
    
    
    /**
     * Given a block tries to find the first block
     * of type viewport block.
     *
     * @param block The block.
     * @return The first viewport block found or null.
     */
    public static ViewportPrintBlock find(PrintBlock block) {
        // Stub blocks are followed one level only. A reference that is not itself a viewport block
        // is not searched any further.
        if (block instanceof ViewportPrintBlock) return (ViewportPrintBlock)block;
        
        if (block instanceof StubPrintBlock) {
            PrintBlock ref = ((StubPrintBlock)block).getReference();
            if (ref instanceof ViewportPrintBlock) return (ViewportPrintBlock)ref;
        }
        
        // recursive search
        PrintBlock[] c = block.getChildren();
        for (int i = 0; i < c.length; ++i) {
            ViewportPrintBlock result = find(c[i]);
            if (result != null) return result;
        }
        
        return null;
    }
}
