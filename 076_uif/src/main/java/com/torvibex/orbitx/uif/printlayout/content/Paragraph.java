package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Color;
import java.awt.Font;

/**
 * A paragraph represents a single font, color and text that can be rendered
 * into a box. Each line has a fixed height.
 * 
 * Because the computation involved in formatting a paragraph is somewhat
 * expensive if the paragraph is complicated (such as wrapped to 500 lines), the
 * render manager must check with the paragraph to
 * ensure that the layout is still valid.
 *
 */
public final class Paragraph {
	/**
	 * Meta control code to stand for the current page number.
	 */
	public static final String CODE_PAGE = "<PAGE>";
	
	/**
	 * Meta control code to stand for the current page count.
	 */
	public static final String CODE_PAGE_COUNT = "<PAGECOUNT>";
	
	/**
	 * Meta control code to stand for the current date.
	 */
	public static final String CODE_DATE = "<DATE>";
	
	/**
	 * Meta control code to stand for the current time.
	 */
	public static final String CODE_TIME = "<TIME>";
	
	/**
	 * Meta control code to stand for the current date and time.
	 */
	public static final String CODE_DATETIME = "<DATETIME>";
	
	/**
	 * Meta control code to stand for the current scale.
	 */
	public static final String CODE_SCALE = "<SCALE>";
	
	private String text;
	private Font font;
	private double firstLineHeight;
	private double lineHeight;
	private boolean heightsFollowFont;
	private Color color;
	private boolean dynamicWordWrap;
	private double wordWrapWidth;
	private ParagraphLayout layout;
	
	/**
	 * Creates a paragraph whose line heights follow the font size.
	 */
	public Paragraph(String text, Font font, Color color) {
		// Both heights start at the font size in points, e.g. 12 for a 12-point font, so font must
		// not be null here.
		this(text, font, color, font.getSize2D(), font.getSize2D(),true);
	}
	
	/**
	 * Creates a paragraph with fixed line heights.
	 */
	public Paragraph(String text, Font font, Color color, double firstLineHeight, double lineHeight) {
		this(text, font, color, firstLineHeight, lineHeight, false);
	}
	
	/**
	 * Creates a paragraph, initialized to consistent contents.
	 */
	private Paragraph(String text, Font font, Color color, double firstLineHeight, double lineHeight, boolean heightsFollowFont) {
		this.text = text;
		this.font = font;
		// A null color renders as black.
		this.color = (color == null) ? Color.black : color;
		this.firstLineHeight = firstLineHeight;
		this.lineHeight = lineHeight;
		this.heightsFollowFont = heightsFollowFont;
		// The layout is created lazily by getLayout.
		invalidate();
	}
	
	/**
	 * Retrieves the paragraph's text.
	 * 
	 * @return the text contents to render
	 */
	public final String getText() {
		return text;
	}
	
	/**
	 * Sets the paragraph's text.
	 * 
	 * @param text the text contents to render
	 */
	public final void setText(final String text) {
		this.text = text;
		invalidate();
	}
	
	/**
	 * Accesses the custom font used to render this paragraph.
	 *
	 * @return the font
	 */
	public final Font getFont() {
		return font;
	}
	
	/**
	 * Sets the font to render this paragraph in.
	 *
	 * @param font the font
	 */
	public final void setFont(final Font font) {
		this.font = font;
		// Only paragraphs built from the font keep their heights tied to it. Heights set through
		// the setters are overwritten here on the next font change, since those setters leave the
		// flag alone.
		if (heightsFollowFont) {
			firstLineHeight = this.font.getSize2D();
			lineHeight = firstLineHeight;
		}
		invalidate();
	}
	
	/**
	 * Accesses the sRGB color to render the text with.
	 * 
	 * @return color of the text
	 */
	public final Color getColor() {
		return color;
	}
	
	/**
	 * Sets the sRGB color to render the text with.
	 * 
	 * @param color color of the text
	 */
	public final void setColor(final Color color) {
		// No invalidate here: color takes no part in the layout's lines, width or height.
		this.color = color;
	}
	
	/**
	 * Retrieves the number of points to allocate to the first line.
	 * For the most part, you'll want to set this to the line height of your
	 * assigned font.
	 * 
	 * @return number of points to allocate to the first line
	 */
	public final double getFirstLineHeight() {
		return firstLineHeight;
	}
	
	/**
	 * Sets the number of points to allocate to the first line.
	 * For the most part, you'll want to set this to the line height of your
	 * assigned font.
	 * 
	 * @param height height of the first line
	 */
	public final void setFirstLineHeight(final double height) {
		firstLineHeight = height;
		invalidate();
	}
	
	/**
	 * Retrieves the number of points used by the other lines.
	 * For the most part, you'll want to set this to the line height of your
	 * assigned font.
	 * 
	 * @return number of points to allocate to the second and later lines
	 */
	public final double getLineHeight() {
		return lineHeight;
	}
	
	/**
	 * Sets the number of points used by the other lines.
	 * For the most part, you'll want to set this to the line height of your
	 * assigned font.
	 * 
	 * @param lineHeight height of the second and later lines
	 */
	public final void setLineHeight(final double lineHeight) {
		this.lineHeight = lineHeight;
		invalidate();
	}
	
	/**
	 * Gets the word wrap width.
	 * 
	 * @return width to wrap the paragraph at, or 0 to disable word wrap
	 */
	public final double getWordWrapWidth() {
		return wordWrapWidth;
	}
	
	/**
	 * Sets the word wrap width.
	 * 
	 * @param wordWrapWidth width to wrap the paragraph at, or 0 to disable word wrap
	 */
	public final void setWordWrapWidth(final double wordWrapWidth) {
		if (wordWrapWidth < 0) {
			throw new IllegalArgumentException("Paragraph : Cannot set a word wrap width of " + wordWrapWidth);
		}
		// Invalidating only on an actual change keeps the cached layout when the same width is set
		// again. 0 disables wrapping, and negatives are rejected above.
		final boolean changed = (wordWrapWidth != this.wordWrapWidth);
		this.wordWrapWidth = wordWrapWidth;
		if (changed) {
			invalidate();
		}
	}
	
	/**
	 * Accesses the dynamic word wrap setting.
	 * 
	 * @return true if dynamic word wrap is enabled, false otherwise
	 */
	public final boolean hasDynamicWordWrapWidth() {
		return dynamicWordWrap;
	}
	
	/**
	 * Sets the dynamic word wrap setting.
	 * 
	 * @see #hasDynamicWordWrapWidth()
	 * 
	 * @param dynamicWordWrap dynamic word wrap setting
	 */
	public final void setDynamicWordWrapWidth(final boolean dynamicWordWrap) {
		this.dynamicWordWrap = dynamicWordWrap;
	}
	
	/**
	 * Invalidates the expensive layout object of this paragraph.
	 */
	public final void invalidate() {
		// Every setter that affects wrapping or metrics calls this, and the next getLayout then
		// recomputes.
		layout = null;
	}
	
	/**
	 * Retrieves the layout object. If the layout is invalid or incompatible
	 * with the given render manager, it is automatically recomputed. The
	 * layout is regenerated whenever the page number changes or the
	 * paragraph itself is invalidated.
	 * 
	 * @param rm render manager to compute layout compatibility for
	 * @return layout information
	 */
	public final ParagraphLayout getLayout(final RenderManager rm) {
		// The cached layout is rebuilt when it was invalidated or was built for another page
		// number; otherwise the expensive wrapping and metrics are reused.
		if ((layout == null) || (!layout.isCompatible(rm))) {
			layout = new ParagraphLayout(this, rm);
		}
		return layout;
	}
	
	/**
	 * Creates a copy of this paragraph without its rendering layout.
	 *
	 * @return copy of this paragraph
	 */
	public final Paragraph copy() {
		// Going through the private constructor keeps the heights-follow-font flag and leaves the
		// copy with no layout, so its layout is built on first use.
		final Paragraph cpy = new Paragraph(text, font, color, firstLineHeight, lineHeight, heightsFollowFont);
		cpy.dynamicWordWrap = dynamicWordWrap;
		cpy.wordWrapWidth = wordWrapWidth;
		return cpy;
	}
}
