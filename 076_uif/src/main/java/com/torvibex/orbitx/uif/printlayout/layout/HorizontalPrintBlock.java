/*
 * Lays child blocks out in a single row, each positioned by the mode stored in its holder: aligned
 * within the inner width, at an absolute x, or at a gap after the previous block's right edge.
 * getPreferredWidth, render and adjustChildTransformations each recompute the same x positions in
 * list order. Every child is placed vertically within the tallest child's height by the shared
 * vertical alignment. Nothing is cached: validate simply gives each child its preferred size as
 * its available size, and the add methods invalidate nothing.
 */
package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/**
 * The HorizontalPrintBlock lays out PrintBlock's horizontally.
 *
 * Placement index of a holder: 1 aligned, 2 absolute, 3 relative to the previous block.
 */
public class HorizontalPrintBlock extends PrintBlock
{
        /** The blocks that are laid out in this layout.*/
        private ArrayList<PrintBlockHolder> blocks = new ArrayList<PrintBlockHolder>();

        /**The vertical alignment of the blocks (1/2 is centered).*/
        private double verticalAlignment;

        public double getVerticalAlignment()
        {
                return verticalAlignment;
        }

        /** Set the vertical alignment of the blocks placed on this PrintBlock.
         * @param verticalAlignment 1/2 means center.
         */
        public void setVerticalAlignment(double verticalAlignment)
        {
                // 0 aligns tops and 1 aligns bottoms. The value multiplies each block's spare
                // height below the tallest block.
                this.verticalAlignment = verticalAlignment;
        }

        /** Place the given block at the given alignment.
         * @param pb The Printblock to place.
         * @param alignment The alignment of the PrintBlock where 1/2 means centered.
         */
        public void addAligned(PrintBlock pb, double alignment)
        {
                // The alignment is kept in the holder's spacing slot with placement index 1. E.g.
                // 0.5 on a 500-wide inner area puts a 100-wide block at x 200.
                blocks.add(new PrintBlockHolder(pb, alignment, 1));
        }

        /** Place the given block at the given position.
         * @param pb The Printblock to place.
         * @param xPos The x position of the block.
         */
        public void addAbsolute(PrintBlock pb, double xPos)
        {
                blocks.add(new PrintBlockHolder(pb, xPos, 2));
        }

        /** Place the given block relative to the end of the previous PrintBlock
         * @param pb The Printblock to place.
         * @param gapWidth The relative position of the block (relative to previous block).
         */
        public void addRelative(PrintBlock pb, double gapWidth)
        {
                // Relative placement measures from the right edge of the block added just before,
                // whatever its mode. For the first block that edge is the inner left.
                blocks.add(new PrintBlockHolder(pb, gapWidth, 3));
        }

        @Override
        protected double getPreferredWidth()
        {
                double width = margins.left() + margins.right();

                // currentWidth holds the right edge of the last block placed, and mostWidth the
                // furthest right edge seen, both measured from the inner left.
                double currentWidth = 0;
                double mostWidth = 0;
                // Aligned blocks depend on the available width, so this block's preferred width
                // changes with what the parent offers.
                double availableWidth = getAvailableWidth() - margins.left() - margins.right();

                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        int index = pbh.getIndex();
                        PrintBlock block = pbh.getBlock();
                        double spacing = pbh.getSpacing();

                        double blockX;

                        // Any index other than 1 or 3 is treated as absolute. E.g. inner width
                        // 500: a 100-wide block aligned 0.5 spans 200-300, a 50-wide relative
                        // block with gap 10 spans 310-360, and an 80-wide absolute block at 0 ends
                        // at 80. The result is 360 plus margins, because a later block may end
                        // left of an earlier one.
                        if(index == 1)
                        {
                                blockX = (availableWidth - block.getPreferredSize()[0]) * spacing;
                        }
                        else
                                if(index == 3)
                                {
                                        blockX = currentWidth + spacing;
                                }
                                else
                                {
                                        blockX = spacing;
                                }

                        currentWidth = (blockX + block.getPreferredSize()[0]);

                        mostWidth = Math.max(mostWidth, currentWidth);
                }

                width += mostWidth;

                return width;
        }

        @Override
        protected double getPreferredHeight()
        {
                double height = margins.top() + margins.bottom();

                // The height is the tallest child plus the vertical margins.
                double maxHeight = LayoutUtils.getMaxHeight(blocks);

                height += maxHeight;

                return height;
        }

        @Override
        public void invalidate()
        {
                // This block has no layout state of its own, so invalidation only cascades to the
                // children.
                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        PrintBlock block = pbh.getBlock();

                        block.invalidate();
                }
        }

        @Override
        public void validate()
        {
                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        PrintBlock block = pbh.getBlock();

                        // Each child is offered exactly its preferred size, so this row never
                        // stretches or squeezes its children.
                        double[] d = block.getPreferredSize();

                        block.setAvailableWidth(d[0]);
                        block.setAvailableHeight(d[1]);
                }
        }

        @Override
        public void render(RenderManager renderer, Graphics2D g2, double x, double y)
        {
                // Background and border are drawn at the outer position before the margin offset
                // is added.
                if(background != null)
                {
                        background.render(this, renderer, g2, x, y);
                }

                if(border != null)
                {
                        border.render(this, renderer, g2, x, y);
                }

                x += margins.left();
                y += margins.top();

                // width is an absolute page x here: the right edge of the previous block, starting
                // at the inner left.
                double width = x;

                double maxHeight = LayoutUtils.getMaxHeight(blocks);

                double availableWidth = getAvailableWidth() - margins.left() - margins.right();

                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        int index = pbh.getIndex();
                        PrintBlock block = pbh.getBlock();
                        double spacing = pbh.getSpacing();

                        double blockX;

                        if(index == 1)
                        {
                                blockX = x + (availableWidth - block.getPreferredSize()[0]) * spacing;
                        }
                        else
                                if(index == 3)
                                {
                                        blockX = width + spacing;
                                }
                                else
                                {
                                        blockX = x + spacing;
                                }

                        // Each block is placed within the tallest block's height. E.g. maxHeight
                        // 40, a block 20 high and alignment 0.5 give y + 10.
                        double blockY = y + (maxHeight - block.getPreferredSize()[1]) * verticalAlignment;

                        block.render(renderer, g2, blockX, blockY);

                        // This is updated after every block, whatever its mode, so a relative
                        // block always follows the block listed immediately before it, even after
                        // an absolute one jumped left.
                        width = blockX + block.getPreferredSize()[0];
                }
        }

        @Override
        protected void adjustChildTransformations()
        {
                // The placement matches render, but in local coordinates from this block's origin,
                // and each result is composed on a clone of this block's block-to-page transform.
                AffineTransform blockToPageTransform = getBlockToPageTransform();

                double x = margins.left();
                double y = margins.top();

                double width = x;

                double maxHeight = LayoutUtils.getMaxHeight(blocks);

                double availableWidth = getAvailableWidth() - margins.left() - margins.right();

                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        int index = pbh.getIndex();
                        PrintBlock block = pbh.getBlock();
                        double spacing = pbh.getSpacing();

                        double blockX;

                        if(index == 1)
                        {
                                blockX = x + (availableWidth - block.getPreferredSize()[0]) * spacing;
                        }
                        else
                                if(index == 3)
                                {
                                        blockX = width + spacing;
                                }
                                else
                                {
                                        blockX = x + spacing;
                                }

                        double blockY = y + (maxHeight - block.getPreferredSize()[1]) * verticalAlignment;

                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(blockX, blockY);

                        block.setBlockToPageTransform(at);

                        width = blockX + block.getPreferredSize()[0];
                }
        }

        @Override
        public PrintBlock[] getChildren()
        {
                // Children come back in insertion order, which is also the order of layout,
                // listing and closing.
                PrintBlock[] pbs = new PrintBlock[blocks.size()];

                for(int i = 0, ii = pbs.length; i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);

                        pbs[i] = pbh.getBlock();
                }

                return pbs;
        }

        @Override
        public void addToList(PrintBlockList pbl)
        {
                pbl.add(this);

                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        PrintBlock pb = pbh.getBlock();

                        pb.addToList(pbl);
                }
        }

        @Override
        public void close()
        {
                // Children are closed and then the list is emptied, leaving the row with no
                // blocks.
                for(int i = 0, ii = blocks.size(); i < ii; i++)
                {
                        PrintBlockHolder pbh = blocks.get(i);
                        PrintBlock pb = pbh.getBlock();

                        pb.close();
                }

                blocks.clear();
        }
}
