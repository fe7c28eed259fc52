/*
 * Arranges up to five child blocks in border-layout regions. North and south span the inner width
 * at their preferred height; west and east take their preferred width in the height left between
 * them; the center gets the remainder, scaled by a fixed factor or to fit. Setters clear the valid
 * flag, and validate then hands each child its available size and caches the page count. render
 * and adjustChildTransformations repeat the same geometry, one drawing through a Graphics2D and
 * the other storing block-to-page transforms, and both use getCenterTransform for the center's
 * scale and alignment offset.
 */
package com.torvibex.orbitx.uif.printlayout.layout;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

/** The BorderPrintBlock lays out the blocks in the style of the Java Border Layout.
 *
 * Each side has fixed size which is set by the size of the block in that position.
 * The center of the page is then laid out in the remaining space and is then scaled
 * to fit.
 *
 * The picture below describes the layout.
 * The periphery blocks are set and the centre block is filled last.
 * <pre>
 * ____________________________________
 * |                                  |
 * |               North              |
 * |__________________________________|
 * |    |                    |        |
 * |    |                    |        |
 * | W  |       Center       |   E    |
 * |    |                    |        |
 * |    |                    |        |
 * |    |                    |        |
 * |    |                    |        |
 * |    |                    |        |
 * |----------------------------------|
 * |              South               |
 * |__________________________________|
 * </pre>
 *
 * The center block can be set to scale in two ways:
 * <ul>
 * <li>Scale to the width of the available area</li>
 * <li>Scale to fit the size of the available area</li>
 * </ul>
 */
public class BorderPrintBlock extends PrintBlock
{
        /** The blocks in each position. */
        private PrintBlock north, south, east, west, center;

        /** The scale mode of the center. */
        private int centerScaleMode;

        /** The scale factor of the center in the fixed scale mode. */
        private double centerScaleFactor = 1;

        /** The center alignment to use if center is scaled. */
        private double centerHorizontalAlignment, centerVerticalAlignment;

        /** Whether the children have been laid out for the current available size. */
        private boolean valid;

        /** The number of pages of this block when it is laid out on the given available
         * block size.
         */
        private int pageCount;

        /** The center blocks are at their preferred size. */
        public final static int FIXED = 0;

        /** The center block is scaled to fit the width allotted to it. */
        public final static int PAGE_WIDTH = 1;

        /** The center block is scaled to fit the page size allotted to it. */
        public final static int PAGE_SIZE = 2;

        public PrintBlock getNorth()
        {
                return north;
        }

        /**
         * Only this block's flag is cleared. The old and new child are not invalidated, so the
         * next validate recomputes the regions but the children keep their own state.
         */
        public void setNorth(PrintBlock north)
        {
                this.valid = false;
                this.north = north;
        }

        public PrintBlock getSouth()
        {
                return south;
        }

        public void setSouth(PrintBlock south)
        {
                this.valid = false;
                this.south = south;
        }

        public PrintBlock getEast()
        {
                return east;
        }

        public void setEast(PrintBlock east)
        {
                this.valid = false;
                this.east = east;
        }

        public PrintBlock getWest()
        {
                return west;
        }

        public void setWest(PrintBlock west)
        {
                this.valid = false;
                this.west = west;
        }

        public PrintBlock getCenter()
        {
                return center;
        }

        public void setCenter(PrintBlock center)
        {
                this.valid = false;
                this.center = center;
        }

        public int getCenterScaleMode()
        {
                return centerScaleMode;
        }

        /**
         * Call this before setCenterScaleFactor or scaleCenterToFitPage, both of which throw
         * unless the mode is FIXED. FIXED is the default because the field starts at 0.
         */
        public void setCenterScaleMode(int centerScaleMode)
        {
                this.centerScaleMode = centerScaleMode;
        }

        public double getCenterScaleFactor()
        {
                return centerScaleFactor;
        }

        public void setCenterScaleFactor(double centerScaleFactor)
        {
                // PAGE_WIDTH and PAGE_SIZE derive the factor from the available size in
                // getCenterTransform and never read centerScaleFactor, so setting it is refused
                // outside FIXED.
                if(centerScaleMode != FIXED)
                {
                        throw new RuntimeException("BorderPrintBlock : Can only set the scale factor if the scaling mode is fixed");
                }

                this.centerScaleFactor = centerScaleFactor;
        }


        public double getCenterHorizontalAlignment()
        {
                return centerHorizontalAlignment;
        }

        public void setCenterHorizontalAlignment(double centerHorizontalAlignment)
        {
                // The value multiplies the spare width left after scaling in getCenterTransform: 0
                // puts the center against the left of its area, 1 against the right, and 0.5 in
                // the middle.
                this.centerHorizontalAlignment = centerHorizontalAlignment;
        }

        public double getCenterVerticalAlignment()
        {
                return centerVerticalAlignment;
        }

        public void setCenterVerticalAlignment(double centerVerticalAlignment)
        {
                // Works like the horizontal alignment but on the spare height: 0 is top, 1 is
                // bottom.
                this.centerVerticalAlignment = centerVerticalAlignment;
        }

        @Override
        protected double getPreferredWidth()
        {
                validate();

                // In both scaling modes the block claims the whole available width, since the
                // center is stretched to whatever it is given.
                switch(centerScaleMode)
                {
                        case PAGE_WIDTH:
                                return getAvailableWidth();

                        case PAGE_SIZE:
                                return getAvailableWidth();

                        default:
                                // FIXED mode compares the wider of north and south against the
                                // middle row (west + scaled center + east). E.g. north 300, west
                                // 50, center 200 at factor 1.5, east 40: the row is 50+300+40 =
                                // 390, which beats 300, so the result is 390 plus the left and
                                // right margins.
                                double lr = 0;

                                if(north != null) lr = Math.max(lr, north.getPreferredSize()[0]);
                                if(south != null) lr = Math.max(lr, south.getPreferredSize()[0]);

                                double widths = 0;

                                if(west != null) widths += west.getPreferredSize()[0];

                                if(center != null)
                                        widths += center.getPreferredSize()[0] * centerScaleFactor;

                                if(east != null) widths += east.getPreferredSize()[0];

                                widths = Math.max(lr, widths);

                                return widths + (margins.left() + margins.right());
                }
        }

        @Override
        protected double getPreferredHeight()
        {
                validate();

                switch(centerScaleMode)
                {
                        case PAGE_WIDTH:
                                return getAvailableHeight();

                        case PAGE_SIZE:
                                return getAvailableHeight();

                        default:
                                // FIXED mode adds the margins, north and south, and the tallest
                                // member of the middle row, with the center counted at its scaled
                                // height. E.g. margins 10+10, north 40, south 30, center 200 at
                                // 1.5 = 300, west 250: 20+40+30+300 = 390.
                                double total = margins.top() + margins.bottom();

                                if(north != null) total += north.getPreferredSize()[1];
                                if(south != null) total += south.getPreferredSize()[1];

                                double centerHeight = 0;

                                if(center != null)
                                {
                                        centerHeight = center.getPreferredSize()[1] * centerScaleFactor;
                                }

                                if(east != null) centerHeight = Math.max(centerHeight, east.getPreferredSize()[1]);
                                if(west != null) centerHeight = Math.max(centerHeight, west.getPreferredSize()[1]);

                                total += centerHeight;

                                return total;
                }
        }

        @Override
        public void invalidate()
        {
                // The call cascades to every non-null region so their own cached layouts are
                // recomputed too.
                this.valid = false;

                if(north != null) north.invalidate();
                if(south != null) south.invalidate();
                if(east != null) east.invalidate();
                if(west != null) west.invalidate();

                if(center != null) center.invalidate();
        }

        @Override
        public void validate()
        {
                // The flag is set before the work, so any call back into validate on this block
                // during the pass returns at once instead of recursing.
                if(valid) return;
                valid = true;

                BorderPrintBlock pb = this;

                double width = pb.getAvailableWidth();
                double height = pb.getAvailableHeight();

                // Regions are laid out inside the margins. E.g. available 600x800 with margins of
                // 20 on each side leaves 560x760. North 100 and south 50 high leave 610 for the
                // middle row, and west 80 and east 60 wide leave the center 420x610.
                width -= pb.margins.left() + pb.margins.right();
                height -= pb.margins.top() + pb.margins.bottom();

                double remainingWidth = width, remainingHeight = height;

                // North and south are sized first because west, east and center share only the
                // height those two leave.
                if(pb.north != null)
                {
                        double northHeight = pb.north.getPreferredSize()[1];

                        pb.north.setAvailableWidth(width);
                        pb.north.setAvailableHeight(northHeight);

                        remainingHeight -= northHeight;

                        pb.north.validate();
                }

                if(pb.south != null)
                {
                        double southHeight = pb.south.getPreferredSize()[1];

                        pb.south.setAvailableWidth(width);
                        pb.south.setAvailableHeight(southHeight);

                        remainingHeight -= southHeight;

                        pb.south.validate();
                }

                // West and east get the height remaining after north and south, not the full inner
                // height, so they sit between them.
                if(pb.west != null)
                {
                        double westWidth = pb.west.getPreferredSize()[0];

                        pb.west.setAvailableWidth(westWidth);
                        pb.west.setAvailableHeight(remainingHeight);

                        remainingWidth -= westWidth;

                        pb.west.validate();
                }

                if(pb.east != null)
                {
                        double eastWidth = pb.east.getPreferredSize()[0];

                        pb.east.setAvailableWidth(eastWidth);
                        pb.east.setAvailableHeight(remainingHeight);

                        remainingWidth -= eastWidth;

                        pb.east.validate();
                }

                if(pb.center != null)
                {
                        pb.center.setAvailableWidth(remainingWidth);
                        pb.center.setAvailableHeight(remainingHeight);

                        pb.center.validate();
                }

                pb = this;

                // The page count is 0 when there are no children at all and 1 when only periphery
                // blocks exist. PAGE_SIZE also gives 1 because the center is shrunk onto one page;
                // otherwise the center's own count is used, and periphery page counts never
                // contribute.
                int pc = 1;

                if(pb.center == null)
                {
                        if(pb.north == null && pb.south == null && pb.east == null && pb.west == null)
                        {
                                pc = 0;
                        }
                }
                else
                {
                        switch(pb.centerScaleMode)
                        {
                                case PAGE_SIZE:
                                        pc = 1;
                                        break;

                                case PAGE_WIDTH:
                                        pc = pb.center.getPageCount();
                                        break;

                                default:
                                        pc = pb.center.getPageCount();
                        }
                }

                pageCount = pc;
        }

        @Override
        public int getPageCount()
        {
                // The count reflects the current children and available size because validate runs
                // first.
                validate();

                return pageCount;
        }

        private AffineTransform getCenterTransform()
        {
                // The method builds a scale-then-offset matrix for the center within its own area.
                // Callers reach it only when center is non-null, and it reads the center's
                // available size set by validate or render.
                double width = center.getAvailableWidth();
                double height = center.getAvailableHeight();

                double scaleFactor;

                // E.g. available 400x600 and preferred 200x400: PAGE_WIDTH gives 400/200 = 2,
                // PAGE_SIZE gives min(2, 1.5) = 1.5 so both dimensions fit, and FIXED uses
                // centerScaleFactor.
                switch(centerScaleMode)
                {
                        case PAGE_WIDTH:
                                scaleFactor = width / center.getPreferredSize()[0];
                                break;

                        case PAGE_SIZE:
                                scaleFactor = Math.min(width / center.getPreferredSize()[0],
                                        height / center.getPreferredSize()[1]);
                                break;

                        default:
                                scaleFactor = centerScaleFactor;
                }

                // A zero or negative factor falls back to 1 rather than collapsing or flipping the
                // center.
                if(scaleFactor <= 0) scaleFactor = 1;

                // The offset is the alignment's share of the spare room after scaling, in unscaled
                // units because the matrix applies the translation after the scale. In the
                // PAGE_SIZE example with both alignments 0.5, the scaled size is 300x600, so
                // translateX = 0.5 * 100 = 50 and translateY = 0.
                double translateX = centerHorizontalAlignment * (width - center.getPreferredSize()[0] * scaleFactor);
                double translateY = centerVerticalAlignment * (height - center.getPreferredSize()[1] * scaleFactor);

                AffineTransform at = new AffineTransform(scaleFactor, 0, 0, scaleFactor,
                        translateX, translateY);

                return at;
        }

        @Override
        public void render(RenderManager renderer, Graphics2D g2, double x, double y)
        {
                validate();

                // Background and border are drawn at the outer position, before the margin offset,
                // so they cover the margin area.
                if(background != null)
                {
                        background.render(this, renderer, g2, x, y);
                }

                if(border != null)
                {
                        border.render(this, renderer, g2, x, y);
                }

                // The geometry below repeats validate and resets each child's available size just
                // before drawing it.
                double w = getAvailableWidth();
                double h = getAvailableHeight();

                w -= margins.left() + margins.right();
                h -= margins.top() + margins.bottom();

                x += margins.left();
                y += margins.top();

                double centerX = x;
                // lowerY tracks the top of the middle row. It moves down only by the north height,
                // and west, east and center are all drawn from there.
                double upperY = y, lowerY = y;
                double remainingWidth = w, remainingHeight = h;

                if(north != null)
                {
                        double northHeight = north.getPreferredSize()[1];

                        north.setAvailableWidth(w);
                        north.setAvailableHeight(northHeight);

                        north.render(renderer, g2, x, upperY);

                        lowerY += northHeight;

                        remainingHeight -= northHeight;
                }

                if(south != null)
                {
                        double southHeight = south.getPreferredSize()[1];

                        south.setAvailableWidth(w);
                        south.setAvailableHeight(southHeight);

                        // South is anchored to the bottom of the inner area. With an inner height
                        // of 760 and south 50 high, it starts 710 below the inner top.
                        south.render(renderer, g2, x, y + h - southHeight);

                        remainingHeight -= southHeight;
                }

                if(west != null)
                {
                        double westWidth = west.getPreferredSize()[0];

                        west.setAvailableWidth(westWidth);
                        west.setAvailableHeight(remainingHeight);

                        west.render(renderer, g2, x, lowerY);

                        // centerX moves right of the inner left only when a west block exists.
                        // East is anchored to the right edge, so the center fills the gap between.
                        centerX = x + westWidth;

                        remainingWidth -= westWidth;
                }

                if(east != null)
                {
                        double eastWidth = east.getPreferredSize()[0];

                        east.setAvailableWidth(eastWidth);
                        east.setAvailableHeight(remainingHeight);

                        east.render(renderer, g2, x + w - eastWidth, lowerY);

                        remainingWidth -= eastWidth;
                }

                if(center != null)
                {
                        center.setAvailableWidth(remainingWidth);
                        center.setAvailableHeight(remainingHeight);

                        // The current transform is saved and restored around the center so the
                        // center's scale does not leak into whatever the caller draws afterwards.
                        AffineTransform at = g2.getTransform();
                        AffineTransform at2 = (AffineTransform) at.clone();

                        // Translating to the center's corner first and then concatenating the
                        // center transform makes the scale act in the center's local space, so the
                        // child is drawn at its own origin 0,0.
                        at2.translate(centerX, lowerY);
                        at2.concatenate(getCenterTransform());

                        g2.setTransform(at2);

                        center.render(renderer, g2, 0, 0);

                        g2.setTransform(at);
                }
        }

        /**Scale the center block to fit the size of a page as approximation to the
         * real size of the page. The actual rendered size of the block may vary
         * slightly if this PrintBlock is not the only PrintBlock on the page.
         *
         * This will work best on a single block page so look before you leap.
         *
         * @param sizeFactor The scale factor (1 means scale to the reported size of the
         * page.
         */
        public void scaleCenterToFitPage(double sizeFactor)
        {
                // The FIXED precondition matches setCenterScaleFactor, which this method calls at
                // the end. center must be non-null.
                if(centerScaleMode != FIXED)
                {
                        throw new RuntimeException("BorderPrintBlock : Can only set the scale factor if the scaling mode is fixed");
                }

                // validate fills in the center's available size, which is what the periphery
                // leaves of this block's available area.
                validate();

                double blockWidth = center.getPreferredSize()[0];
                double blockHeight = center.getPreferredSize()[1];

                double availableWidth = center.getAvailableWidth();
                double availableHeight = center.getAvailableHeight();

                Message.print("BorderPrintBlock", "Block size is " + blockWidth + "," + blockHeight);
                Message.print("BorderPrintBlock", "Available size is " + availableWidth + "," + availableHeight);

                // E.g. center preferred 800x1000, available 400x600, sizeFactor 0.9: min(0.5, 0.6)
                // * 0.9 = 0.45.
                double scaleFactor = Math.min(availableWidth / blockWidth, availableHeight / blockHeight) * sizeFactor;

                // As in getCenterTransform, a non-positive result falls back to 1.
                if(scaleFactor <= 0)
                        scaleFactor = 1;


                Message.print("BorderPrintBlock", "Setting scale factor to " + scaleFactor);

                setCenterScaleFactor(scaleFactor);
        }

        @Override
        protected void adjustChildTransformations()
        {
                // Each child gets a page transform using the same placement as render, but in this
                // block's local coordinates from 0,0. Each transform is composed on a clone of
                // this block's own transform, so children never share one instance. No validate
                // runs here; the method relies on available sizes set by an earlier validate or
                // render.
                AffineTransform blockToPageTransform = getBlockToPageTransform();

                double x = 0, y = 0;

                x += margins.left();
                y += margins.top();

                // right and bottom are the inner edges, used to anchor east and south the same way
                // render does.
                double right = getAvailableWidth() - margins.right();
                double bottom = getAvailableHeight() - margins.bottom();

                double northHeight = 0;

                double westWidth = 0;

                // north
                if(north != null)
                {
                        northHeight = north.getPreferredSize()[1];

                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(x, y);

                        north.setBlockToPageTransform(at);
                }

                // south
                if(south != null)
                {
                        double southHeight = south.getPreferredSize()[1];

                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(x, bottom - southHeight);

                        south.setBlockToPageTransform(at);
                }

                // west
                if(west != null)
                {
                        westWidth = west.getPreferredSize()[0];

                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(x, y + northHeight);

                        west.setBlockToPageTransform(at);
                }

                // east
                if(east != null)
                {
                        double eastWidth = east.getPreferredSize()[0];

                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(right - eastWidth, y + northHeight);

                        east.setBlockToPageTransform(at);
                }

                // center
                if(center != null)
                {
                        AffineTransform at = (AffineTransform) blockToPageTransform.clone();
                        at.translate(x + westWidth, y + northHeight);

                        // Appending the center transform makes page positions inside the center
                        // match the scaled drawing done by render.
                        at.concatenate(getCenterTransform());

                        center.setBlockToPageTransform(at);
                }
        }

        @Override
        public PrintBlock[] getChildren()
        {
                // Children are listed north, south, east, west, center, skipping empty regions.
                // addToList and close use the same order.
                ArrayList<PrintBlock> al = new ArrayList<PrintBlock>();

                if(north != null) al.add(north);
                if(south != null) al.add(south);
                if(east != null) al.add(east);
                if(west != null) al.add(west);

                if(center != null) al.add(center);

                return al.toArray(new PrintBlock[0]);
        }

        @Override
        public void addToList(PrintBlockList pbl)
        {
                // This block is added before its children, giving a pre-order listing of the tree.
                pbl.add(this);

                if(north != null) north.addToList(pbl);
                if(south != null) south.addToList(pbl);
                if(east != null) east.addToList(pbl);
                if(west != null) west.addToList(pbl);
                if(center != null) center.addToList(pbl);
        }

        @Override
        public void close()
        {
                // Children are closed but the region references are kept.
                if(north != null) north.close();
                if(south != null) south.close();
                if(east != null) east.close();
                if(west != null) west.close();
                if(center != null) center.close();
        }
}
