package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbitx.uif.printlayout.Margins;
import com.torvibex.orbitx.uif.printlayout.NeedsReferencePrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;
import com.torvibex.tool.mutable.MString;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Represents a scale bar.
 *
 */
public final class ScaleBarPrintBlock extends PrintBlock implements NeedsReferencePrintBlock {
	private final static double LN10 = Math.log(10.0);
	/**
	 * Matches the types 0 to 7 that renderScaleBar draws distinctly; other values fall back to a
	 * solid bar.
	 */
	public static final int TYPE_COUNT = 8;
	
	private int type;
	private String unitLabel;
	private String referenceName;
	private Font font;
	private ViewportPrintBlock viewport;

	/**
	 * Brand new scale bar, initialize to consistent contents.
	 * @param type scale bar type
	 * @param unitLabel text to display after the scale number
	 * @param viewport viewport whose scale is shown
	 * @deprecated
	 */
	@Deprecated
	public ScaleBarPrintBlock(int type, String unitLabel, ViewportPrintBlock viewport) {
		this(type, unitLabel, new Font("SansSerif",Font.PLAIN,12), viewport);
	}
	
	/**
	 * Brand new scale bar, initialize to consistent contents.
	 * @param type scale bar type
	 * @param unitLabel text to display after the scale number
	 * @param font font to render with
	 * @param viewport viewport whose scale is shown
	 * @deprecated
	 */
	@Deprecated
	public ScaleBarPrintBlock(int type, String unitLabel, Font font, ViewportPrintBlock viewport) {
		this.type = type;
		this.unitLabel = unitLabel;
		this.font = font;
		this.viewport = viewport;
	}
	
	/**
	 * Brand new scale bar, initialize to consistent contents.
	 * @param type scale bar type
	 * @param unitLabel text to display after the scale number
	 * @param referenceName name of the viewport print block whose scale is shown
	 */
	public ScaleBarPrintBlock(int type, String unitLabel, String referenceName) {
		this(type, unitLabel, new Font("SansSerif",Font.PLAIN,12), referenceName);
	}
	
	/**
	 * Brand new scale bar, initialize to consistent contents.
	 * @param type scale bar type
	 * @param unitLabel text to display after the scale number
	 * @param font font to render with
	 * @param referenceName name of the viewport print block whose scale is shown
	 */
	public ScaleBarPrintBlock(int type, String unitLabel, Font font, String referenceName) {
		this.type = type;
		this.unitLabel = unitLabel;
		this.font = font;
		this.referenceName = referenceName;
	}
	
	/**
	 * Retrieves the scale bar type.
	 * @return scale bar type
	 */
	public final int getType() {
		return type;
	}
	
	/**
	 * Sets the scale bar type.
	 * @param n scale bar type
	 */
	public final void setType(int n) {
		type = n;
	}
	
	/**
	 * Retrieves the unit label. The unit label is displayed after the
	 * number in the scale bar.
	 * @return text to display
	 */
	public final String getUnitLabel() {
		return unitLabel;
	}
	
	/**
	 * Sets the unit label. The unit label is displayed after the
	 * number in the scale bar.
	 * @param unitLabel text to display
	 */
	public final void setUnitLabel(String unitLabel) {
		this.unitLabel = unitLabel;
	}
	
	/**
	 * Retrieves the font to render the scale bar's unit label with.
	 * @return font
	 */
	public final Font getFont() {
		return font;
	}
	
	/**
	 * Sets the font to render the scale bar's unit label with.
	 * @param font font
	 */
	public final void setFont(Font font) {
		this.font = font;
	}
	
	/**
	 * @see com.torvibex.orbitx.uif.printlayout.NeedsReferencePrintBlock#setReferences(com.torvibex.orbitx.uif.printlayout.PrintBlockList)
	 */
	@Override
	public final void setReferences(final PrintBlockList list) {
		// Without a reference name, the viewport passed to the deprecated constructor is kept. The
		// cast assumes the named block is a viewport.
		if (referenceName!=null) {
			viewport = (ViewportPrintBlock)list.findByName(referenceName);
		}
	}
	
	/**
	 * Retrieves the preferred, unpadded width.
	 * 
	 * @return preferred width
	 */
	@Override
	protected final double getPreferredWidth() {
		// Default block size in points is 100 by 20.
		return 100;
	}
	
	/**
	 * Retrieves the preferred, unpadded height.
	 * 
	 * @return preferred height
	 */
	@Override
	protected final double getPreferredHeight() {
		return 20;
	}
	
	/**
	 * Adjusts the transform of any child print blocks. A scale bar has none.
	 */
	@Override
	protected final void adjustChildTransformations() {
	}
	
	/**
	 * Invalidates this print block. A scale bar keeps no cached data.
	 */
	@Override
	public final void invalidate() {
	}
	
	/**
	 * Validates this print block. A scale bar keeps no cached data.
	 */
	@Override
	public final void validate() {
	}
	
	/**
	 * Formats the given scale bar value to text.
	 * @param value value to format
	 * @param unit unit label (may be null)
	 * @param valueOut stores generated number
	 * @param textOut stores generated label
	 */
	private static void formatValue(final double value, final String unit, final MDouble valueOut, final MString textOut) {
		valueOut.set(value);
		if (unit == null) {
			textOut.set("" + Numbers.doubleToString(value, 2));
		} else {
			textOut.set("" + Numbers.doubleToString(value, 2) + " " + unit);
		}
	}
	
	/**
	 * Formats a scale bar value to its leading digit followed by zeroes, for
	 * convenience on a scale bar. The rounded value is used when it is less
	 * than or equal to the given one, but at least half as much; otherwise
	 * the plain value is formatted.
	 * 
	 * @param value value to format
	 * @param unit unit label (may be null)
	 * @param valueOut stores generated number
	 * @param textOut stores generated label
	 */
	private static void formatNiceValue(final double value, final String unit, final MDouble valueOut, final MString textOut) {
		// Values of 1 or less, including zero and negatives, are printed with two decimals instead
		// of being rounded to a leading digit.
		if (value <= 1) {
			// Save ourselves the bother
			formatValue(value, unit, valueOut, textOut);
			return;
		}
		
		// Decompose number
		double scale = 1;
		double curNum = value;
		int numDigits = 0;
		// Divides down to a single leading digit: 347 gives curNum 3.47, numDigits 2, scale 100,
		// so intNum 3 and scaledNum 300. The cap of 100 digits stops the loop on very large
		// values.
		while ((curNum >= 10) && (numDigits < 100)) {
			curNum /= 10;
			numDigits++;
			scale *= 10;
		}
		int intNum = (int)Math.floor(curNum);
		double scaledNum = scale * ((double)intNum);
		// The rounded value is kept only between half and all of the input, so the bar never
		// exceeds its target length: 300 lies within 173.5 to 347 and prints as "300" followed
		// directly by the unit.
		if ((scaledNum >= value*0.5) && (scaledNum <= value*1.0)) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < numDigits; i++) {
				sb.append('0');
			}
			String str = "" + intNum + sb;
			if (unit != null) {
				str += unit;
			}
			valueOut.set(scaledNum);
			textOut.set(str);
		} else {
			// Failed, revert to simple form
			formatValue(value, unit, valueOut, textOut);
		}
	}
	
	/**
	 * Renders a scale bar of the specified type with the given parameters.
	 * Note that the scale bar's actual physical size is given by barWidth.
	 * @param type scale bar type
	 * @param g graphics context
	 * @param x left of scale bar in points
	 * @param y top of scale bar in points
	 * @param w width of scale bar in points
	 * @param h height of scale bar in points
	 * @param barWidth scale bar width in points
	 * @param unitLabel text to display after number, or null for no display
	 * @param font font to use to display
	 */
	public static void renderScaleBar(int type, Graphics2D g, double x, double y, double w, double h, double barWidth, String unitLabel, Font font) {
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(0.5f));
		// Render bar
		if (type == 0) {
			g.fill(new Rectangle2D.Double(x + barWidth*0.5, y + h*0.25, barWidth*0.5, h*0.5));
			g.draw(new Rectangle2D.Double(x, y + h*0.25, barWidth, h*0.5));
		} else if (type == 1) {
			g.fill(new Rectangle2D.Double(x + barWidth*0.0, y + h*0.25, barWidth*0.125, h*0.5));
			g.fill(new Rectangle2D.Double(x + barWidth*0.25, y + h*0.25, barWidth*0.125, h*0.5));
			g.fill(new Rectangle2D.Double(x + barWidth*0.50, y + h*0.25, barWidth*0.50, h*0.5));
			g.draw(new Rectangle2D.Double(x, y + h*0.25, barWidth, h*0.5));
		} else if (type == 2) {
			g.fill(new Rectangle2D.Double(x + barWidth*0.0, y + h*0.25, barWidth*0.5, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.5, y + h*0.5, barWidth*0.5, h*0.25));
			g.draw(new Rectangle2D.Double(x, y + h*0.25, barWidth, h*0.5));
		} else if (type == 3) {
			g.fill(new Rectangle2D.Double(x + barWidth*0.000, y + h*0.25, barWidth*0.125, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.125, y + h*0.50, barWidth*0.125, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.25, y + h*0.25, barWidth*0.125, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.375, y + h*0.50, barWidth*0.125, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.50, y + h*0.25, barWidth*0.25, h*0.25));
			g.fill(new Rectangle2D.Double(x + barWidth*0.75, y + h*0.50, barWidth*0.25, h*0.25));
			g.draw(new Rectangle2D.Double(x, y + h*0.25, barWidth, h*0.5));
		} else if (type == 4) {
			g.draw(new Line2D.Double(x, y + h*0.5, x + barWidth, y + h*0.5));
			g.draw(new Line2D.Double(x, y + h*0.25, x, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth, y + h*0.25, x + barWidth, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth*0.5, y + h*0.375, x + barWidth*0.5, y + h*0.625));
		} else if (type == 5) {
			g.draw(new Line2D.Double(x, y + h*0.5, x + barWidth, y + h*0.5));
			g.draw(new Line2D.Double(x, y + h*0.25, x, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth*0.5, y + h*0.25, x + barWidth*0.5, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth, y + h*0.25, x + barWidth, y + h*0.75));
			for (int i = 1; i <= 4; i++) {
				g.draw(new Line2D.Double(x + i*0.1*barWidth, y + h*0.375, x + i*0.1*barWidth, y + h*0.625));
			}
		} else if (type == 6) {
			g.draw(new Line2D.Double(x, y + h*0.75, x + barWidth, y + h*0.75));
			g.draw(new Line2D.Double(x, y + h*0.25, x, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth, y + h*0.25, x + barWidth, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth*0.5, y + h*0.5, x + barWidth*0.5, y + h*0.75));
		} else if (type == 7) {
			g.draw(new Line2D.Double(x, y + h*0.75, x + barWidth, y + h*0.75));
			g.draw(new Line2D.Double(x, y + h*0.25, x, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth*0.5, y + h*0.25, x + barWidth*0.5, y + h*0.75));
			g.draw(new Line2D.Double(x + barWidth, y + h*0.25, x + barWidth, y + h*0.75));
			for (int i = 1; i <= 4; i++) {
				g.draw(new Line2D.Double(x + i*0.1*barWidth, y + h*0.5, x + i*0.1*barWidth, y + h*0.75));
			}
		} else {
			// Fill whole bar
			g.fill(new Rectangle2D.Double(x, y + h*0.25, barWidth, h*0.5));
		}
		if (unitLabel != null) {
			g.setFont(font);
			g.setColor(Color.black);
			// The label starts 10 points right of the bar. Its baseline at mid-height plus half
			// the font size, less 2, roughly centers the text on the bar.
			g.drawString(unitLabel, (float)(x + barWidth + 10), (float)(y + h*0.5 + 0.5*font.getSize2D() - 2.0));
		}
	}
	
	/**
	 * Creates an image used to preview a scale bar of the given type.
	 * @param type scale bar type
	 * @param width preview image width
	 * @param height preview image height
	 */
	public static BufferedImage getPreviewImage(int type, int width, int height) {
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		// Two-pixel inset on each side, with the bar one pixel shorter than the box, so its right
		// edge lands at width - 3. No label is drawn, so the null font is never used.
		renderScaleBar(type, g, 2, 2, width - 4, height - 4, width - 4 - 1, null, null);
		g.dispose();
		return image;
	}
	
	/**
	 * Renders this print block to the graphics surface. Note that the
	 * units for this functions are in postscript points.
	 * 
	 * @param rm render manager
	 * @param g graphics context
	 * @param ax x position to place the print block's top left in points
	 * @param ay y position to place the print block's top left in points
	 * @see com.torvibex.orbitx.uif.printlayout.PrintBlock#render(RenderManager, Graphics2D, double, double)
	 */
	@Override
	public final void render(final RenderManager rm, Graphics2D g, double ax, double ay) {
		if (background != null) {
			background.render(this, rm, g, ax, ay);
		}
		try {
			Margins m = getMargins();
			double renderWidth = getAvailableWidth() - m.left() - m.right();
			double renderHeight = getAvailableHeight() - m.top() - m.bottom();
			// Margins that leave no room skip the bar, and because this returns from the method,
			// the border is skipped too.
			if ((renderWidth <= 0) || (renderHeight <= 0)) {
				// Skip the scale bar
				return;
			}
			// The bar aims at three quarters of the drawable width, at 72 points per inch: 200
			// points give 150 points, about 2.08 inches on paper.
			final double TARGET_BLOCK_SIZE = 0.75; //Target fraction of the block to fill with the scale bar
			final double targetBarWidthInches = renderWidth * TARGET_BLOCK_SIZE / 72.0;
			// Paper inches are converted to system units and divided by the view scale, giving the
			// map distance that the target bar would cover.
			final double targetBarWidthInMapUnits = CoordinateUnit.getByCode(viewport.getPrintView().getViewDefinition().getSystemUnit()).fromOther(targetBarWidthInches, CoordinateUnit._INCH) / viewport.getPrintView().getViewDefinition().getScale();
			final MDouble diameter = new MDouble(0.0);
			final MString label = new MString(null);
			// The rounded distance is at most the target, so the drawn bar takes between 37.5% and
			// 75% of the drawable width.
			formatNiceValue(targetBarWidthInMapUnits, unitLabel, diameter, label);
			// Reverses the conversion: multiplying by the scale, converting to inches and then to
			// points makes the bar length match the printed distance.
			final double diameterInM = diameter.get()*viewport.getPrintView().getViewDefinition().getScale();
			final double diameterInInches = CoordinateUnit.getByCode(viewport.getPrintView().getViewDefinition().getSystemUnit()).toOther(diameterInM, CoordinateUnit._INCH);
			final double diameterInPx = diameterInInches * 72.0;
			renderScaleBar(type, g, ax + m.left(), ay + m.top(), renderWidth, renderHeight, diameterInPx, label.get(), font);
		} catch (Exception e) {
			Message.printError("ScaleBarPrintBlock", e, "Error while rendering scalebar");
		}
		if (border != null) {
			border.render(this, rm, g, ax, ay);
		}
	}
	
	/**
	 * Adds this print block to the given print block list.
	 * 
	 * @param list list to add to
	 */
	@Override
	public final void addToList(PrintBlockList list) {
		list.add(this);
	}
	
	/**
	 * Creates a copy of this print block.
	 * 
	 * @return copy
	 */
	@Override
	public final PrintBlock copy() {
		if (referenceName == null) {
			// Without a reference name the copy shares the same viewport object; otherwise it
			// resolves its own viewport when setReferences runs.
			return new ScaleBarPrintBlock(type, unitLabel, font, viewport);
		} else {
			return new ScaleBarPrintBlock(type, unitLabel, font, referenceName);
		}
	}

	/**
	 * Closes this print block. A scale bar holds no graphic resources.
	 */
	@Override
	public final void close() {
	}
}
