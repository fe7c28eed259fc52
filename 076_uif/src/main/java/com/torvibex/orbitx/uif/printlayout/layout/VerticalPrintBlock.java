package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.content.TextPrintBlock;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 *  A print block that is layed out vertically. This block is designed as a
 * container so that when broken across pages the content cannot be broken.
 */
public class VerticalPrintBlock extends PrintBlock
{
    /** List of holder objects. */
    private ArrayList<PrintBlockHolder> holders = new ArrayList<PrintBlockHolder>();

    /** A flag indicating whether this block can be rendered over multiple pages. */
    private boolean multiplePages;

    /**
     * Sets whether this print block can span multiple pages.
     * 
     * @param multiplePages   Whether the content can span pages.
     */
    public void setMultiplePages(boolean multiplePages)
	{
		this.multiplePages = multiplePages;
	}

	/**
	 * Returns whether this print block can span pages.
	 * 
	 * @return Whether the print block can span pages.
	 */
	public boolean isMultiplePages()
	{
		return multiplePages;
	}
    
    
	/**
     *  Adds a print block to the vertical block.
     * 
     *  @param printBlock  The block to add.
     */
    public void add(PrintBlock printBlock)
    {
        // Zero spacing places the block directly below the previous one.
        add(printBlock, 0);
    }

    /**
     *  Adds a print block to the vertical block specifying the layout position.
     * 
     *  @param printBlock   The block to add.
     *  @param spacing      The amount of spacing above this block.
     */
    public void add(PrintBlock printBlock, double spacing)
    {
        if (printBlock == null)
        {
            // Null is rejected here, so the layout loops can call methods on every held block.
            throw new IllegalArgumentException("VerticalPrintBlock : Adding NULL print block");
        }

        // Holders keep insertion order, which is the top-to-bottom order on the page.
        PrintBlockHolder holder = new PrintBlockHolder(printBlock, spacing, 0);
        holders.add(holder);
    }


    /**
     *  Returns the preferred width given the supplied content and layout style.
     */
    @Override
    protected double getPreferredWidth()
    {
        // Width is the widest child plus margins; children of 80 and 120 with margins of 5 and 5
        // give 130.
        double marginWidth = margins.left() + margins.right();

        double targetWidth = 0;
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            double [] size = holder.getBlock().getPreferredSize();
            targetWidth = Math.max(targetWidth, size[0]);
        }
        return marginWidth + targetWidth;
    }

    /**
     *  Returns the preferred height given the supplied content and layout style.
     */
    @Override
    protected double getPreferredHeight()
    {
        double marginHeight = margins.top() + margins.bottom();

        double targetHeight = 0;
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            double [] size = holder.getBlock().getPreferredSize();
            // Each child adds its spacing above plus its height; spacings 0 and 10, heights 20 and
            // 30, margins 5 and 5 give 70.
            targetHeight += holder.getSpacing() + size[1];
        }
        return marginHeight + targetHeight;
    }


    /**
     *  Invalidates this box and all children.
     */
    @Override
    public void invalidate()
    {
        // Unlike PagedPrintBlock there is no flag of its own; invalidation only passes down to the
        // children.
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            holder.getBlock().invalidate();
        }
    }

    /**
     *  Checks preferred size of content and child nodes.
     */
    @Override
    public void validate()
    {
        // Children get their preferred size as the available area; render() later replaces this
        // with the content width and the height that remains.
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            PrintBlock block = holder.getBlock();
            double [] size = block.getPreferredSize();
            block.setAvailableWidth(size[0]);
            block.setAvailableHeight(size[1]);
        }
    }


    /**
     *  Renders this print block. When the block spans multiple pages only the
     * blocks of the current page are rendered.
     * 
     * @param renderer  The render manager.
     * @param g2d       The graphics rendering context.
     * @param x         The x location to render.
     * @param y         The y location to render.
     */
    @Override
    public void render(RenderManager renderer, Graphics2D g2d, double x, double y)
    {
		if (background != null)
		{
			background.render(this, renderer, g2d, x, y);
		}
		if (border != null)
		{
			border.render(this, renderer, g2d, x, y);
		}

		// Without multiplePages, every holder is drawn on every page, clipped to the available
		// height.
		int start = 0;
		int count = holders.size();

		if (multiplePages)
		{
			// getPageRange() takes a 0-based page index.
			int pageNumber = renderer.getPageNumber() - 1;
			int [] range = getPageRange(pageNumber);

			start = range[0];
			count = range[1];
		}
		
		if (count <= 0)
			return;

		double cx = x + margins.left();
        double cy = y + margins.top();
        double cw = getAvailableWidth() - margins.left() - margins.right(); // use avail width
        double ch = getAvailableHeight() - margins.top() - margins.bottom();

        for (int i = start; i < (start + count); i++)
        {
            PrintBlockHolder holder = holders.get(i);

            double spacing = holder.getSpacing();
            // Spacing uses up height before its block. If nothing is left, the remaining blocks
            // are not drawn.
            cy += spacing;
			ch -= spacing;
			
			if (ch <= 0)
				break;

            PrintBlock block = holder.getBlock();

            // check to see if the block is one of the text blocks and scale
            // if necessary.
			if (block instanceof TextPrintBlock)
			{
				TextPrintBlock text = (TextPrintBlock)block;
				// The wrap width is set before the preferred size is read, so the height reflects
				// wrapping at the content width.
				if (text.getParagraph().hasDynamicWordWrapWidth())
				{
					text.getParagraph().setWordWrapWidth(cw);
				}
			}

			double [] pbs = block.getPreferredSize();
			// Zero-height blocks are skipped and take no vertical space.
			if (pbs[1] <= 0)
				continue;
			
			// The last block is clipped to what remains; with 40 left, a 100-high block is given
			// 40.
			double lh = Math.min(pbs[1], ch);
            block.setAvailableWidth(cw);
            block.setAvailableHeight(lh);
            
            if (ch > 0)
            {
                block.render(renderer, g2d, cx, cy);
            }
            
            cy += lh;
            ch -= lh;
			
			if (ch <= 0)
				break;
        }
    }

    /**
     * Returns the number of pages needed to render the data in this print block.
     */
    @Override
    public int getPageCount()
    {
    	// Pagination is greedy. The first block on a page is always placed, even if too tall, and
    	// later blocks join while spacing plus height fits the remaining height. With height 100
    	// and blocks 60, 30 and 50, page one holds 60 and 30, and 50 starts page two. An empty
    	// list still gives 1.
    	if (multiplePages)
    	{
			int result = 1;
			double ch = getAvailableHeight() - margins.top() - margins.bottom();
			int i = 0;
			for (int j = 0, n = holders.size(); j < n; j++)
			{
				boolean next = false;
	
				PrintBlockHolder holder = holders.get(j);
				double [] size = holder.getBlock().getPreferredSize();
				double spacing = holder.getSpacing();
				double ph = spacing + size[1];
	
				// the first block of a page is always placed on it
				if (i == 0)
				{
					next = true;
				}
				else if (ph <= ch)
				{
					next = true;
				}
	
				if (!next)
				{
					result++;
					// The new page starts with the full height inside the margins, and the block that
					// did not fit is then charged against it, spacing included.
					ch = getAvailableHeight() - margins.top() - margins.bottom();
					i = 0;
				}

				ch -= ph;
				i++;
			}
	
			return result;    		
    	}
    	else
    	{
            return 1;    		
    	}
    }
    
	/**
	 * Gets the range for the page.
	 * 
	 * @param page Page
	 * @return int[] - first index is start in list, second is length
	 */
	private int [] getPageRange(int page)
	{
		// This must apply the same breaking rule as getPageCount(), or render() and
		// adjustChildTransformations() would split pages differently than the count says.
		if (!multiplePages)
			return new int[] { 0, holders.size() };
		
		int result = 1;
		
		double foStart = 0;
		double foLen = 0;

		double ch = getAvailableHeight() - margins.top() - margins.bottom();
		int i = 0;
		for (int j = 0, n = holders.size(); j < n; j++)
		{
			boolean next = false;

			PrintBlockHolder holder = holders.get(j);
			double [] size = holder.getBlock().getPreferredSize();
			double spacing = holder.getSpacing();
			double ph = spacing + size[1];

			if (i == 0)
			{
				if (page == 0)
				{
					foStart = j;
				}
				next = true;
			}
			else if (ph <= ch)
			{
				next = true;
			}

			if (!next)
			{
				result++;
				// result counts pages from 1, so this is the 0-based index of the page just
				// started.
				int pageNumber = result - 1;
				if (pageNumber == page)
				{
					foStart = j;
				}
				else
				{
					if (pageNumber > page)
					{
						// Reaching the page after the requested one ends the range; its first
						// holder is excluded.
						foLen = j - foStart;
						break;
					}
				}

				ch = getAvailableHeight() - margins.top() - margins.bottom();
				i = 0;
			}

			ch -= ph;
			i++;
		}

		// A zero length means no later page began, so the range runs to the end; in the 60/30/50
		// example page 1 gives {2, 1}.
		if (foLen == 0)
		{
			foLen = holders.size() - foStart;
		}
		
		return new int [] { (int)foStart, (int)foLen };
    }

    /** Adjust the transform of all the child nodes. */
    @Override
    protected void adjustChildTransformations()
    {
        AffineTransform at = getBlockToPageTransform();
        
        // Each page's blocks are placed from the top margin, using unclipped preferred heights,
        // and zero-height blocks are not skipped as they are in render().
        int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++)
        {
        	double x = margins.left();
	        double cy = margins.top();
	        
	        int [] range = getPageRange(i);
	        int start = range[0];
	        int count = range[1];

	        if (count > 0)
        	{
	        	for (int j = start; j < (start + count); j++)
	        	{
	        		PrintBlockHolder holder = holders.get(j);
	        		PrintBlock block = holder.getBlock();
	
	        		double spacing = holder.getSpacing();
	        		double totalSpace = block.getPreferredSize()[1];
	        		double y = cy + spacing;
	
	        		// Each child gets its own clone, so translating it leaves this block's
	        		// transform unchanged.
	        		AffineTransform atLocal = (AffineTransform)at.clone();
	        		atLocal.translate(x, y);
	        		block.setBlockToPageTransform(atLocal);
	
	        		cy =  y + totalSpace;
	        	}
        	}
        }
    }

    /**
     * Returns the print blocks held by this print block.
     */
    @Override
    public PrintBlock [] getChildren()
    {
        PrintBlock [] blocks = new PrintBlock[holders.size()];
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            blocks[i] = holder.getBlock();
        }
        return blocks;
    }

    /**
     * Add this block and children to the given flat list.
     */
    @Override
    public void addToList(PrintBlockList list)
    {
        list.add(this);
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            holder.getBlock().addToList(list);
        }
    }

    /**
     * Release resources associated with this print block and children.
     */
    @Override
    public void close()
    {
        for (int i = 0, n = holders.size(); i < n; i++)
        {
            PrintBlockHolder holder = holders.get(i);
            holder.getBlock().close();
        }
        // After close() no holders remain; getPageCount() then returns 1.
        holders.clear();
    }

}
