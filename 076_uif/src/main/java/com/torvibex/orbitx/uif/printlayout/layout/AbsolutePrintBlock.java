package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * The AbsolutePrintBlock places it's blocks at precise locations on the page.
 *
 * The size of the AbsolutePrintBlock is either set explicitly or is calculated
 * by the calculating the bounds of the blocks at their positions.
 *
 * The blocks can be placed at any location on the page and can also be placed
 * on top of each other.
 *
 */
public class AbsolutePrintBlock extends PrintBlock
{
        /**The size of the block (automatically) set. */
        private boolean autoSize;

        /** The size of the block. */
        private double width, height;

        /** PrintBlockHolders correspond to the blocks inside this block. */
        private ArrayList<PrintBlockHolder> holders;

        /** Whether the available sizes of the children are up to date. */
        private boolean valid;

        /**
         * Size starts at zero and grows with each add so that it covers the furthest block edge.
         */
        public AbsolutePrintBlock()
        {
                autoSize = true;
                holders = new ArrayList<PrintBlockHolder>();
        }

        /**Explicitly set the size of the Block to the given width and height. */
        public AbsolutePrintBlock(double width, double height)
        {
                // Fixed size: autoSize stays false, so add never changes width or height, and
                // blocks may reach past this size.
                this.width = width;
                this.height = height;
                holders = new ArrayList<PrintBlockHolder>();
        }

        /** Add a block at the given location and size.
         * @param pb The PrintBlock.
         * @param x The x position.
         * @param y The y position.
         * @param width The width.
         * @param height The height.
         */
        public void add(PrintBlock pb, double x, double y, double width, double height)
        {
                // The holder's preferred-size slot holds the placement {x, y, width, height}, not
                // the child's own preferred size. Spacing and index are unused here.
                PrintBlockHolder pbh = new PrintBlockHolder(pb, 0, 0);
                pbh.setPreferredSize(new double[]{x, y, width, height});

                holders.add(pbh);

                if(autoSize)
                {
                        // Only the far edges are tracked, so the origin is always inside the size.
                        // A block at (10, 20) of size 30 by 40 makes the size at least 40 by 60.
                        // Width and height only grow; clear() leaves them as they are.
                        this.width = Math.max(this.width, x + width);
                        this.height = Math.max(this.height, y + height);
                }

                // Children must be given their available sizes again before the next page count or
                // render.
                invalidate();
        }

        /**
         * Clear all the blocks in this PrintBlock.
         */
        public void clear()
        {
                holders.clear();

                invalidate();
        }

        @Override
        protected double getPreferredWidth()
        {
                // Margins are added to the content size. Content 100 wide with left and right
                // margins of 5 gives 110.
                return margins.left() + margins.right() + width;
        }

        @Override
        protected double getPreferredHeight()
        {
                return margins.top() + margins.bottom() + height;
        }

        @Override
        public void invalidate()
        {
                // Clears the flag and passes down to every child, so the whole subtree is
                // recomputed.
                valid = false;

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        pb.invalidate();
                }
        }

        @Override
        public void validate()
        {
                // getPageCount, render and adjustChildTransformations all call this, so the guard
                // does the work once per invalidation.
                if(valid) return;
                valid = true;

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        double[] d = pbh.getPreferredSize();
                        double w = d[2], h = d[3];

                        // Each child gets exactly the width and height it was added with, whatever
                        // its own preferred size is.
                        pb.setAvailableWidth(w);
                        pb.setAvailableHeight(h);
                }
        }

        @Override
        public int getPageCount()
        {
                validate();

                // One page even with no children; otherwise the largest child page count.
                int count = 1;

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        int c = pb.getPageCount();

                        if(c > count)
                        {
                                count = c;
                        }
                }

                return count;
        }

        @Override
        public void render(RenderManager renderer, Graphics2D g2, double x, double y)
        {
                validate();

                if(background != null)
                {
                        background.render(this, renderer, g2, x, y);
                }

                if(border != null)
                {
                        border.render(this, renderer, g2, x, y);
                }

                // Child positions are relative to the inner corner after the margins.
                x += margins.left();
                y += margins.top();

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        double preferredSize[] = pbh.getPreferredSize();

                        pb.render(renderer, g2, x + preferredSize[0], y + preferredSize[1]);
                }
        }

        @Override
        protected void adjustChildTransformations()
        {
                validate();

                AffineTransform blockToPageTransform = getBlockToPageTransform();

                double x = margins.left();
                double y = margins.top();

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        double[] preferredSize = pbh.getPreferredSize();

                        double childX = preferredSize[0];
                        double childY = preferredSize[1];

                        // Each child gets its own clone, so translating it leaves this block's
                        // transform unchanged.
                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(x + childX, y + childY);

                        pb.setBlockToPageTransform(at);
                }
        }

        @Override
        public PrintBlock[] getChildren()
        {
                PrintBlock[] pbs = new PrintBlock[holders.size()];

                for(int i = 0, ii = pbs.length; i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);

                        pbs[i] = pbh.getBlock();
                }

                return pbs;
        }

        @Override
        public void addToList(PrintBlockList pbl)
        {
                pbl.add(this);

                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        pb.addToList(pbl);
                }
        }

        @Override
        public void close()
        {
                for(int i = 0, ii = holders.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = holders.get(i);
                        PrintBlock pb = pbh.getBlock();

                        pb.close();
                }

                // The children are closed first, and then this block is left empty.
                holders.clear();
        }
}
