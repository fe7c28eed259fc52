package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Represents the layout of a paragraph as derived for a specific page.
 * The paragraph layout expensively resolves dynamic contents, wraps the
 * paragraph if necessary, and computes various metrics.
 *
 */
public final class ParagraphLayout {
	private Paragraph paragraph;
	private int pageNumber;
	private FontRenderContext frc;
	private String[] lines;
	private double width;
	private double height;

	/**
	 * Brand new paragraph layout, always recalculate.
	 * 
	 * @param paragraph paragraph to format
	 * @param rm render manager
	 */
	public ParagraphLayout(final Paragraph paragraph, final RenderManager rm) {
		this.paragraph = paragraph;
		this.pageNumber = (rm == null) ? 0 : rm.getPageNumber();
		// Identity transform without anti-aliasing but with fractional metrics; all widths and
		// descents below are measured in this context.
		frc = new FontRenderContext(new AffineTransform(), false, true);
		computeLayout(rm);
	}
	
	/**
	 * Tests if the specified render manager is compatible with this layout
	 * object. A recompute is required when the page number has changed.
	 * 
	 * @param rm render manager to check compatibility for
	 * @return true if this layout is compatible with rm, false otherwise
	 */
	public final boolean isCompatible(final RenderManager rm) {
		// Only the page number is compared, and a null render manager counts as page 0. Other
		// changes, such as the page count, need Paragraph.invalidate().
		final int pn = (rm == null) ? 0 : rm.getPageNumber();
		if (pn != pageNumber) {
			return false;
		}
		return true;
	}
	
	private static String[] splitLines(String text) {
		// StringTokenizer skips empty tokens, so blank lines vanish: "a\n\nb" gives two lines, and
		// empty text gives none.
		final StringTokenizer st = new StringTokenizer(text, "\n");
		final String[] s = new String[st.countTokens()];
		for (int i = 0; i < s.length; i++) {
			s[i] = st.nextToken();
		}
		return s;
	}
	
	private String[] wrapLines(String[] origLines, double wrapWidth) {
		if (wrapWidth <= 0) {
			return origLines;
		}
		final ArrayList wrapped = new ArrayList();
		for (int i = 0; i < origLines.length; i++) {
			final String l = origLines[i];
			if ((l == null) || (l.length() == 0)) {
				continue;
			}
			final AttributedString string = new AttributedString(l);
			string.addAttribute(TextAttribute.FONT, paragraph.getFont());
			final FontRenderContext frc = new FontRenderContext(new AffineTransform(), false, false);
			final LineBreakMeasurer measurer = new LineBreakMeasurer(string.getIterator(), frc);
			int currentPosition = 0;
			while (measurer.getPosition() < l.length()) {
				measurer.nextLayout((float)wrapWidth);
				int newPosition = measurer.getPosition();
				// Guards against a measurer that makes no progress, which would otherwise loop
				// forever; the rest of the line is dropped and an error logged.
				if (newPosition <= currentPosition) {
					Message.printError("ParagraphLayout", "Got empty string from line break measurer on '" + l + "', position " + currentPosition);
					break;
				}
				if (newPosition > l.length()) {
					Message.printError("ParagraphLayout", "Got invalid string index from line break measurer on '" + l + "', index " + newPosition);
					break;
				}
				// Trailing spaces at each break are trimmed before the line is stored.
				wrapped.add(Strings.rtrim(l.substring(currentPosition, newPosition)));
				currentPosition = newPosition;
			}
		}
		return (String[])wrapped.toArray(new String[0]);
	}

	private void computeLayout(final RenderManager rm) {
		String text = paragraph.getText();
		if (text == null) {
			text = "";
		}
		text = Settings.replaceMetaMapping(text, Paragraph.CODE_PAGE, "" + ((rm == null) ? 0 : rm.getPageNumber()));
		text = Settings.replaceMetaMapping(text, Paragraph.CODE_PAGE_COUNT, "" + ((rm == null) ? 0 : rm.getPageCount()));
		// The clock is read only when the code is present and only when the layout is rebuilt, so
		// a printed date or time stays as of the last rebuild.
		if ((text.indexOf(Paragraph.CODE_DATE) >= 0)) {
			text = Settings.replaceMetaMapping(text, Paragraph.CODE_DATE, AttributeContentTypes.getDateFormat().format(new Date()));
		}
		if (text.indexOf(Paragraph.CODE_DATETIME) >= 0) {
			text = Settings.replaceMetaMapping(text, Paragraph.CODE_DATETIME, AttributeContentTypes.getDateTimeFormat().format(new Date()));
		}
		if ((text.indexOf(Paragraph.CODE_TIME) >= 0)) {
			text = Settings.replaceMetaMapping(text, Paragraph.CODE_TIME, AttributeContentTypes.getTimeFormat().format(new Date()));
		}
		if (text.indexOf(Paragraph.CODE_SCALE) >= 0) {
			text = Settings.replaceMetaMapping(text, Paragraph.CODE_SCALE, (rm == null) ? "{scale}" : rm.getProperty("Scale", "{scale}"));
		}
		final String[] split = splitLines(text);
		final double wordWrapWidth = paragraph.getWordWrapWidth();
		lines = wrapLines(split, wordWrapWidth);
		if (lines.length == 0) {
			width = 0;
			height = 0;
		} else {
			// With wrapping, the width is the wrap width itself even when every line is shorter;
			// otherwise it is the widest measured line.
			if (wordWrapWidth > 0) {
				width = wordWrapWidth;
			} else {
				width = 0;
				for (int i = 0; i < lines.length; i++) {
					width = Math.max(width, getLineWidth(i));
				}
			}
			// Height is the last baseline plus its descent: a first line of 12, other lines of 14,
			// three lines and a descent of 3 give 12 + 2*14 + 3 = 43.
			height = getLineOffset(lines.length - 1);
			final String lastLine = lines[lines.length - 1];
			final double descent = paragraph.getFont().getLineMetrics(lastLine, frc).getDescent();
			if (descent > 0) {
				height += descent;
			}
		}
	}

	/**
	 * Retrieves the font render context used for the metrics of this paragraph.
	 * 
	 * @return font render context
	 */
	public final FontRenderContext getFontRenderContext() {
		return frc;
	}

	/**
	 * Computes the width necessary to render this paragraph.
	 * 
	 * @return width in points
	 */
	public final double getWidth() {
		return width;
	}

	/**
	 * Computes the height necessary to render this paragraph.
	 * 
	 * @return height in points
	 */
	public final double getHeight() {
		return height;
	}

	/**
	 * Computes the number of lines in this paragraph.
	 * 
	 * @return paragraph line count
	 */
	public final int getLineCount() {
		return lines.length;
	}
	
	/**
	 * Computes the exact width of a given line.
	 * 
	 * @param lineNum line number
	 * @return width in points
	 */
	public final double getLineWidth(int lineNum) {
		final String l = lines[lineNum];
		final Rectangle2D r = paragraph.getFont().getStringBounds(l, frc);
		return r.getWidth();
	}
	
	/**
	 * Computes the vertical baseline offset of the given line.
	 * 
	 * @param lineNum line number
	 * @return vertical offset of baseline in points from top of block of text
	 */
	public final double getLineOffset(int lineNum) {
		// Line 0 sits at the first line height, and each later line adds one line height.
		return paragraph.getFirstLineHeight() + ((double)lineNum) * paragraph.getLineHeight();
	}
	
	/**
	 * Retrieves the arranged text string for the given line.
	 * 
	 * @param lineNum line number
	 * @return text contents of the given line
	 */
	public final String getLineText(int lineNum) {
		return lines[lineNum];
	}
}
