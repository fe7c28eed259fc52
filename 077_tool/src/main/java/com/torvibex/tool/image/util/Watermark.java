/*
 * Draws the licence watermark over an area of a graphics or of a page image. The licence type
 * picks a watermark image name from Start, and that image is tiled on a grid anchored at the page
 * origin. When the image is missing or has no size, the licence description is drawn as faint gray
 * text instead. The image overload translates its graphics so that image pixels line up with page
 * coordinates, then reuses the graphics overload.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Adds the licence watermark to output made with a demo, trial or academic licensed product. The
 * watermark image of the licence type is tiled over the output, from the origin of the page; where
 * that image is not available, the licence type is written across the output instead. Output of a
 * product with another licence type is left as it is.
 */
public final class Watermark {

	private static boolean tool = false;

	/**
	 * Mark the running program as a command-line tool (or not). Tools mark themselves so at
	 * start; the watermark itself depends on the licence type only.
	 */
	public static void setTool(boolean tool) {
		Watermark.tool = tool;
	}

	/**
	 * Add the watermark to an area of a graphics.
	 *
	 * @param x left of the area in the coordinates of the graphics
	 * @param y top of the area in the coordinates of the graphics
	 */
	public static void add(int x, int y, int width, int height, Graphics2D graphics) {
		int type = com.torvibex.tool.license.Resources.getLicenseType();
		String name;
		if (type == com.torvibex.tool.license.Resources.TYPE_DEMO_LICENSE) {
			name = Start.getWatermarkDemo();
		}
		else if (type == com.torvibex.tool.license.Resources.TYPE_TRIAL_LICENSE) {
			name = Start.getWatermarkTrial();
		}
		else if (type == com.torvibex.tool.license.Resources.TYPE_ACADEMIC_LICENSE) {
			name = Start.getWatermarkAcademic();
		}
		else {
			return;
		}
		// The copy carries the clip and composite, so the caller's graphics keeps its own state.
		Graphics2D g = (Graphics2D) graphics.create();
		g.clipRect(x, y, width, height);
		Image image = Resources.getImage(name);
		int tileWidth = image == null ? 0 : image.getWidth(null);
		int tileHeight = image == null ? 0 : image.getHeight(null);
		if (tileWidth > 0 && tileHeight > 0) {
			// Starting at the multiple of the tile size at or left of the area keeps all tiles on
			// one grid, so areas drawn separately join up. For x = 250 and 100-pixel tiles, the
			// first tile is at 200.
			for (int ty = (y / tileHeight) * tileHeight; ty < y + height; ty += tileHeight) {
				for (int tx = (x / tileWidth) * tileWidth; tx < x + width; tx += tileWidth) {
					g.drawImage(image, tx, ty, null);
				}
			}
		}
		else {
			// Without the watermark image, the licence type is written in rows across the area
			String text = com.torvibex.tool.license.Resources.describeProductLicenseType(type);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
			g.setColor(Color.GRAY);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
			// Text columns are one text width plus 96 pixels apart, and rows are 160 pixels apart.
			int stepX = g.getFontMetrics().stringWidth(text) + 96;
			int stepY = 160;
			// drawString puts the baseline at ty with the glyphs above it, so one extra row below
			// the area is drawn for text that rises into it.
			for (int ty = (y / stepY) * stepY; ty < y + height + stepY; ty += stepY) {
				for (int tx = (x / stepX) * stepX; tx < x + width; tx += stepX) {
					g.drawString(text, tx, ty);
				}
			}
		}
		g.dispose();
	}

	/**
	 * Add the watermark to an image that shows an area of a page.
	 *
	 * @param x left of the image on the page
	 * @param y top of the image on the page
	 */
	public static void add(int x, int y, int width, int height, BufferedImage image) {
		Graphics2D g = image.createGraphics();
		// After this translation, page point (x, y) falls on pixel (0, 0) of the image.
		g.translate(-x, -y);
		add(x, y, width, height, g);
		g.dispose();
	}

	private Watermark() {
	}
}
