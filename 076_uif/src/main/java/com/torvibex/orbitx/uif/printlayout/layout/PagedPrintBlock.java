package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 *  A print block that is 'paged'. This block is designed as a container where
 * multiple print blocks can be rendered across different pages.
 */
public class PagedPrintBlock extends PrintBlock {
    /** Autosize the content height/width*/
    private boolean autoSize;
    
    /** Spec of width. */
    private double contentWidth;

    /** Spec of height. */
    private double contentHeight;
    
    /** Child blocks */
    private ArrayList<PrintBlock> children = new ArrayList<PrintBlock>();
    
    /** Whether the page is valid. */
    private boolean valid;

    /**
     *  Constructs a PagedPrintBlock with no content area defined; the content
     * area grows with the added blocks.
     */
    public PagedPrintBlock() {
        // Content size starts at zero and grows in add() to the largest preferred size among the
        // children.
        autoSize = true;
    }
    
    /**
     *  Constructs a PagedPrintBlock with the specified content area.
     */
    public PagedPrintBlock(double width, double height) {
        // With a fixed content area, autoSize stays false, so add() never changes the area.
        this.contentWidth = width;
        this.contentHeight = height;
        setAvailableWidth(contentWidth);
        setAvailableHeight(contentHeight);
    }

    /**
     *  Adds a print block to the paged block.
     * 
     *  @param printBlock  The block to add.
     */
    public void add(PrintBlock printBlock) {
        children.add(printBlock);
        if (autoSize) {
            // Width and height grow independently; children of 100x50 and 80x200 give a 100x200
            // content area.
            contentWidth = Math.max(contentWidth, printBlock.getPreferredSize()[0]);
            contentHeight = Math.max(contentHeight, printBlock.getPreferredSize()[1]);
            setAvailableWidth(contentWidth);
            setAvailableHeight(contentHeight);
        }
        // Adding a child invalidates this block so the next validate() passes the area down to the
        // new child.
        invalidate();
    }

    /** Returns the preferred width given the supplied content and layout style. */
    @Override
    protected double getPreferredWidth() {
        // Margins are added around the content; margins of 10 each with content width 100 give
        // 120.
        return margins.left() + margins.right() + contentWidth;
    }

    /** Returns the preferred height given the supplied content and layout style. */
    @Override
    protected double getPreferredHeight() {
        return margins.top() + margins.bottom() + contentHeight;
    }

    /** Invalidates this box and all children. */
    @Override
    public void invalidate() {
        valid = false;
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock block = children.get(i);
            block.invalidate();
        }
    }

    /** Checks preferred size of content and child nodes. */
    @Override
    public void validate() {
        if (valid) {
            return;
        }

        // The flag is set before the children are visited, so a validate() reached again during
        // this loop returns at once.
        valid = true;
        // Children get the available area less margins; for example, 120 minus 10 and 10 leaves
        // 100.
        double availableWidth = getAvailableWidth() - margins.left() 
                - margins.right();
        double availableHeight = getAvailableHeight() - margins.top()
                                          - margins.bottom();
        
        Message.print("PagedPrintBlock", "Validating page to available size " + availableWidth + "," + availableHeight);

        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock block = children.get(i);
            block.setAvailableWidth(availableWidth);
            block.setAvailableHeight(availableHeight);
            block.validate();
        }
    }

    /** Returns the number of pages in this block (and all children). */
    @Override
    public int getPageCount() {
        // The children are validated first so their page counts use the area passed down.
        validate();
        int pageCount = 0;
        // Children occupy consecutive pages, so the total is their sum; no children gives 0.
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock block = children.get(i);
            pageCount += block.getPageCount();
        }
        return pageCount;
    }

    /** Renders this print block. */
    @Override
    public void render(RenderManager renderer, Graphics2D g2d, double x, double y) {
        validate();
        if (background != null) {
            background.render(this, renderer, g2d, x, y);
        }
        if (border != null) {
            border.render(this, renderer, g2d, x, y);
        }
        // Renderer page numbers are 1-based, so the index is one lower.
        int pageNumber = renderer.getPageNumber();
        int pageIndex = pageNumber - 1;

        int pageCount = getPageCount();
        // Background and border are already drawn when an out-of-range page is rejected; with no
        // children every page is out of range.
        if (pageNumber <= 0 || pageNumber > pageCount)
        {
            Message.printWarning("PagedPrintBlock", "Illegal page number " + pageNumber + " for a set of " + pageCount + " pages");
            return;
        }
        
        // find the child that holds the requested page
        PrintBlock child = null;
        // This subtracts each child's page count until the index falls inside a child. With
        // children of 2 and 3 pages, page 4 gives index 3, then 1 in the second child, which
        // renders its local page 2.
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock block = children.get(i);
            int blockPageCount = block.getPageCount();
            if (pageIndex < blockPageCount) {
                child = block;
                break;
            }
            pageIndex -= blockPageCount;
        }

        if (child == null)
        {
            Message.printWarning("PagedPrintBlock", "Unable to find page number " + pageNumber + " for a set of " + pageCount + " pages");
            return;
        }
        
        // The renderer is switched to the child's own page number and restored afterwards, so the
        // caller sees its own page again.
        int oldPageNum = renderer.getPageNumber();
        renderer.setPageNumber(pageIndex+1);
        child.render(renderer, g2d, x + margins.left(), y + margins.top());
        renderer.setPageNumber(oldPageNum);
    }

    /** Adjust the transform of all the child nodes. */
    @Override
    protected void adjustChildTransformations() {
        AffineTransform at = getBlockToPageTransform();
        // Every child gets the same origin at the top-left margin, because each child's pages are
        // drawn separately.
        double x = margins.left();
        double y = margins.top();
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock block = children.get(i);
            // Each child receives its own clone, so translating it leaves this block's transform
            // unchanged.
            AffineTransform atLocal = (AffineTransform)at.clone();
            atLocal.translate(x, y);
            block.setBlockToPageTransform(atLocal);
        }
    }

    /** Returns the children of this block. */
    @Override
    public PrintBlock [] getChildren() {
        PrintBlock [] printBlocks = new PrintBlock[children.size()];
        for (int i = 0, n = printBlocks.length; i < n; i++) {
            PrintBlock block = children.get(i);
            printBlocks[i] = block;
        }
        return printBlocks;
    }

    /** Add this block and children to the given flat list. */
    @Override
    public void addToList(PrintBlockList list) {
        list.add(this);
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock node = children.get(i);
            node.addToList(list);
        }
    }

    /** Releases resources for this content block and its children. */
    @Override
    public void close() {
        for (int i = 0, n = children.size(); i < n; i++) {
            PrintBlock node = children.get(i);
            node.close();
        }
        // After close() the block has no children and reports 0 pages.
        children.clear();
    }
}
