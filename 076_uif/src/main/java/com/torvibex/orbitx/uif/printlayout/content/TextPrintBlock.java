package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * This block contains one paragraph.
 */
public class TextPrintBlock extends ItemPrintBlock {


    private Paragraph paragraph;


    /**
     * Constructor.
     * @param font The font.
     * @param text The text.
     * @param color The font color.
     */
    public TextPrintBlock(Font font, String text, Color color) {
        this(new Paragraph(text, font, color));
    }


    /**
     * Constructor.
     * @param font The font.
     * @param text The text.
     * @param color The font color.
     * @param lineSpacing The line spacing.
     * @param paragraphSpacing The paragraph spacing.
     */
    public TextPrintBlock(Font font, String text, Color color,
        double lineSpacing, double paragraphSpacing) {
        this(new Paragraph(text, font, color, lineSpacing, paragraphSpacing));
    }


    /**
     * Constructor. The given paragraph is used as is.
     */
    public TextPrintBlock(Paragraph paragraph) {
        // The given paragraph instance is kept, so later changes through it, such as
        // StubPrintBlock overrides, show in this block.
        this.paragraph = paragraph;
    }


    /**
     * The copy constructor.
     */
    public TextPrintBlock(TextPrintBlock srcBlock) {
        super(srcBlock);
        // Takes srcBlock.paragraph.copy() rather than sharing the instance.
        paragraph = srcBlock.paragraph.copy();
    }


    /**
     * Get the paragraph.
     */
    public Paragraph getParagraph() {
        return paragraph;
    }


    /**
     * Get the preferred width. This is based on the width of the paragraph.
     */
    @Override
    protected double getPreferredWidth() {
        // Measured without a render manager, whereas render() lays out with the manager.
        ParagraphLayout layout = paragraph.getLayout(null);
        return margins.left() + margins.right() + layout.getWidth();
    }


    /**
     * Get the preferred height according to the text in paragraph.
     */
    @Override
    protected double getPreferredHeight() {
        ParagraphLayout layout = paragraph.getLayout(null);
        return margins.top() + margins.bottom() + layout.getHeight();
    }


    /**
     * Invalidate the block.
     */
    @Override
    public void invalidate() {

    }


    /**
     * Validate the block.
     */
    @Override
    public void validate() {
    }


    /**
     * Adjust the block contents to fit the data tuple.
     * @param item The data item.
     */
    @Override
    public void adjustToItem(Object item) {

        // The text is cleared if no item is supplied.
        String text = item == null ? "" : item.toString();
        // A null item gives empty text; otherwise toString() is used.
        paragraph.setText(text);
    }


    /**
     * Render the content.
     * @param manager The render manager.
     * @param g2d The Graphics.
     * @param x The x coordinate measured from the left border of the page.
     * The block has to know itself where its children will start (if that is relevant).
     * @param y The y coordinate measured from the top edge of the page.
     */
    @Override
    public void render(RenderManager manager, Graphics2D g2d, double x, double y) {

        // Background and borders.
        if (background != null) {
            background.render(this, manager, g2d, x, y);
        }

        if (backgroundColor != null) {
            g2d.setPaint(backgroundColor);
            // Fills the whole available area, including the margins, and is painted before the
            // border.
            g2d.fill(new Rectangle2D.Double(x, y, getAvailableWidth(),
                    getAvailableHeight()));
        }

        if (border != null) {
            border.render(this, manager, g2d, x, y);
        }

        ParagraphLayout layout = paragraph.getLayout(manager);

        // A vertically centered paragraph can be supported, so lets prepare
        // for that.
        double textWidth = getAvailableWidth() - margins.left() - margins.right();
        double textHeight = getAvailableHeight() - margins.top() - margins.bottom();
        double layoutHeight = layout.getHeight();
        // Example: alignment 0.5, text height 100 and layout height 40 give an offset of 30. The
        // offset is negative when the text is taller than the area.
        double vertOffset = getVerticalAlignment() * (textHeight - layoutHeight);

        // Color selection.
        g2d.setPaint(paragraph.getColor());
        double startX = x + margins.left();
        double startY = y + margins.top();

        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = layout.getLineText(i);

            // Skipped lines still keep their layout offset, so the lines after them stay in place.
            if (line == null || line.length() == 0) {
                continue;
            }

            // Replace metatexts.
            line = manager.replaceMetaTexts(line);
            // Meta texts are replaced after layout, so alignment uses the width of the text before
            // replacement.
            double lineWidth = layout.getLineWidth(i);

            // Get the horizontal position of the line.
            double horizontalOffset = getHorizontalAlignment() *
                (textWidth - lineWidth);
            double lineOffset = layout.getLineOffset(i);
            double xOffset = startX + horizontalOffset;
            double yOffset = startY + vertOffset + lineOffset;

            // Set for every line and not restored afterwards.
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

            // Uses the layout's FontRenderContext so the drawn glyphs match the measured widths.
            TextLayout textLayout = new TextLayout(line, paragraph.getFont(),
                    layout.getFontRenderContext());
            textLayout.draw(g2d, (float)xOffset, (float)yOffset);
        }
    }


    /**
     * Adjust the text child transforms.
     */
    @Override
    protected void adjustChildTransformations() {

    }


    /**
     * Add this block to the list.
     */
    @Override
    public void addToList(PrintBlockList list) {
        list.add(this);
    }


    /**
     * Make a copy of itself.
     */
    @Override
    public PrintBlock copy() {
        return new TextPrintBlock(this);
    }


    /**
     * Nothing to release.
     */
    @Override
    public void close() {

    }
}
