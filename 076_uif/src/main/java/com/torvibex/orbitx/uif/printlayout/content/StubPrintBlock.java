package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.NeedsReferencePrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * <p>This block is a reference to another print block, which is looked up by name from a
 * print block list. Sizing, validation, rendering and page counting are delegated to the
 * referenced block.</p>
 */
public class StubPrintBlock extends PrintBlock implements NeedsReferencePrintBlock {


    // Referencing.
    private String referenceName;
    private Font textOverrideFont;
    private Color textOverrideColor;
    private PrintBlock reference;


    /**
     * The name is set before the null check, so a null referenceName throws
     * IllegalArgumentException with the name already set to "Stub:null".
     */
    public StubPrintBlock(String referenceName) {
        setName("Stub:" + referenceName);
        setReferenceName(referenceName);
    }


    /**
     * Get the name of the reference print block.
     */
    public final String getReferenceName() {
        return referenceName;
    }


    /**
     * Set the name of the reference print block.
     * @exception IllegalArgumentException If null is used.
     */
    public final void setReferenceName(String referenceName) {
        if (referenceName == null) {
            throw new IllegalArgumentException
                ("StubPrintBlock : The stub reference name cannot be null");
        }
        this.referenceName = referenceName;
    }


    /**
     * Get the reference.
     */
    public PrintBlock getReference() {
        return reference;
    }


    /**
     * Find the referenced block from the supplied list, and return a boolean indicating
     * the success of the operation.
     * @return True if the reference was found on the list.
     */
    public boolean setReference(PrintBlockList list) {
        // The field is overwritten on every call, so a failed lookup clears a reference found
        // earlier.
        reference = list.findByName(referenceName);
        return (reference == null) ? false : true;
    }


    /**
     * Look up the reference print block from the supplied list.
     */
    @Override
    public void setReferences(PrintBlockList list) {
        setReference(list);
    }


    /**
     * Get the text override font. It applies only to the text that appears in the referenced
     * print block.
     */
    public Font getTextOverrideFont() {
        return textOverrideFont;
    }


    /**
     * Get the text override color.
     */
    public Color getTextOverrideColor() {
        return textOverrideColor;
    }


    /**
     * Set the text overrides.
     * @param font If this is non-null, then it replaces the font of the referenced text block.
     * @param color If this is non-null, then it replaces the color of the referenced text block.
     */
    public void setTextOverrides(Font font, Color color) {
        textOverrideFont = font;
        textOverrideColor = color;
        // Overrides reach the referenced block only if it is already resolved; after
        // setReference() they must be applied again with applyTextOverrides().
        applyTextOverrides();
    }


    /**
     * Apply the font and color overrides to the paragraph of the referenced block,
     * if it is a text block.
     */
    public void applyTextOverrides() {
        // A missing reference fails instanceof, so this is a no-op. The overrides change the
        // referenced block's own paragraph, so they show wherever that block renders. A null
        // override leaves the current value in place and does not restore an earlier one.
        if (reference instanceof TextPrintBlock) {
            TextPrintBlock paragraph = (TextPrintBlock)reference;

            if (textOverrideFont != null) {
                paragraph.getParagraph().setFont(textOverrideFont);
            }
            if (textOverrideColor != null) {
                paragraph.getParagraph().setColor(textOverrideColor);
            }
        }
    }


    @Override
    protected double getPreferredWidth() {
        PrintBlock reference = getReference();
        // With no reference the size is the margins only; for example, left 5 and right 5 give 10.
        double referenceWidth = (reference == null) ? 0 : reference.getPreferredSize()[0];

        return margins.left() + margins.right() + referenceWidth;
    }


    /**
     * Get the preferred height.
     */
    @Override
    protected double getPreferredHeight() {
        PrintBlock reference = getReference();
        double referenceHeight = (reference == null) ? 0 : reference.getPreferredSize()[1];

        return margins.top() + margins.bottom() + referenceHeight;
    }


    /**
     * Invalidate the sub-blocks.
     */
    @Override
    public void invalidate() {
        PrintBlock reference;
        if ((reference = getReference()) != null) {
            reference.invalidate();
        }
    }


    /**
     * Validate.
     */
    @Override
    public void validate() {
        PrintBlock reference;
        if ((reference = getReference()) == null) {
            return;
        }
        // The reference gets this block's area minus the margins; for example, available width 200
        // with margins 10 and 10 gives 180.
        double width = availableWidth - margins.left() - margins.right();
        double height = availableHeight - margins.top() - margins.bottom();

        reference.setAvailableWidth(width);
        reference.setAvailableHeight(height);
        reference.validate();
    }


    @Override
    public int getPageCount() {
        PrintBlock reference;
        if ((reference = getReference()) != null) {
            return reference.getPageCount();
        }
        // With no reference, the base class page count is used.
        return super.getPageCount();
    }


    /**
     * Render the contents of the stub.
     */
    @Override
    public void render(RenderManager manager, Graphics2D g2d, double x, double y) {

        // Background and borders.
        if (background != null) {
            background.render(this, manager, g2d, x, y);
        }

        PrintBlock reference;
        // With no reference this returns before the border is drawn, so only the background
        // appears.
        if ((reference = getReference()) == null) {
            return;
        }

        // Same dimensioning as in validate().
        double width = availableWidth - margins.left() - margins.right();
        double height = availableHeight - margins.top() - margins.bottom();

        // The sizes are set again here because render() does not call validate().
        reference.setAvailableWidth(width);
        reference.setAvailableHeight(height);
        reference.render(manager, g2d, x + margins.left(), y + margins.top());

        // The border is drawn after the content, so it lies on top of it.
        if (border != null) {
            border.render(this, manager, g2d, x, y);
        }
    }


    /**
     * Pass this block's transform, offset by the margins, to the reference.
     */
    @Override
    protected void adjustChildTransformations() {
        PrintBlock reference;
        if ((reference = getReference()) == null) {
            return;
        }
        AffineTransform myMatrix = getBlockToPageTransform();
        // A clone is used so the translation does not change this block's own transform.
        AffineTransform refAt = (AffineTransform)myMatrix.clone();
        refAt.translate(margins.left(), margins.top());
        reference.setBlockToPageTransform(refAt);
    }


    @Override
    public PrintBlock[] getChildren() {
        // The reference is not reported as a child; addToList() adds only the stub.
        return new PrintBlock[0];
    }


    /**
     * Adds this block to the supplied list.
     */
    @Override
    public void addToList(PrintBlockList list) {
        list.add(this);
    }


    /**
     * Show a popup menu with layout operations, usually
     * associated with the contents.
     * @param component The component tree root, where the menu will attach.
     * @param x X coordinate on the component relative coordinate system.
     * @param y Y coordinate on the component relative coordinate system.
     * @param pageX Page x-coordinate in page units.
     * @param pageY Page y-coordinate in page units.
     */
    @Override
    public void showContextMenu(Component component, int x, int y, double pageX, double pageY) {
        PrintBlock reference;
        if ((reference = getReference()) != null) {
            reference.showContextMenu(component, x, y, pageX, pageY);
        }
    }


    /**
     * Close operation. Closes the referenced block.
     */
    @Override
    public void close() {
        PrintBlock reference;
        // The referenced block is the same instance found in the list, so closing the stub closes
        // it as well.
        if ((reference = getReference()) != null) {
            reference.close();
        }
    }
}
