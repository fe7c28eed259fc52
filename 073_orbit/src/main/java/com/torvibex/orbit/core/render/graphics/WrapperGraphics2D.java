/*
 * Lets ordinary Java2D code draw on an object's surface in a view buffer. Every call is forwarded
 * to a copy of graphics holding the depth composite, so painted pixels get depth from the 3D
 * graphics and are hidden by closer ones. Only composite handling differs: setComposite records
 * the composite for getComposite and turns an AlphaComposite into the transparency of the shared
 * 3D graphics instead of installing it. Each wrapper owns its copy and disposes only that copy.
 */
package com.torvibex.orbit.core.render.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Java2D graphics drawing on the surface of an object in a view buffer: every painted pixel goes
 * through the depth composite of the 3D graphics, so closer pixels hide it. A composite set on
 * these graphics is not installed: an AlphaComposite gives the drawing transparency, the depth
 * composite staying in place (as for Graphics3Di.fill, the alpha is kept as the transparency
 * value of the drawing, 0.0 drawing opaque pixels directly).
 */
final class WrapperGraphics2D extends Graphics2D {

	/**
	 * Shared with every wrapper made from it, including copies from create; its transparency is
	 * one value for all of them.
	 */
	private final Graphics3Di graphics3D;
	/**
	 * A private copy, so transform, clip, stroke and hint changes never reach the graphics given
	 * to the constructor.
	 */
	private final Graphics2D graphics2D;
	/**
	 * Only reported by getComposite and never installed on the copy, so the depth composite stays
	 * in place.
	 */
	private Composite composite;

	/**
	 * @param graphics3D 3D graphics reading the object and its surface while composing
	 * @param graphics2D graphics holding the depth composite (a copy is used)
	 * @param composite composite reported before any is set
	 */
	WrapperGraphics2D(Graphics3Di graphics3D, Graphics2D graphics2D, Composite composite) {
		this.graphics3D = graphics3D;
		this.graphics2D = (Graphics2D) graphics2D.create();
		this.composite = composite;
		// Each new wrapper starts drawing opaque, whatever transparency an earlier one left on the
		// shared 3D graphics.
		graphics3D.setTransparency(0.0);
	}

	@Override
	public Graphics create() {
		// The new wrapper reports the same composite and takes a copy of this wrapper's graphics,
		// with its current transform and clip.
		return new WrapperGraphics2D(graphics3D, graphics2D, composite);
	}

	@Override
	public void dispose() {
		// Releases only the copy; the 3D graphics and its buffers are left to their owner.
		graphics2D.dispose();
	}

	@Override
	public Composite getComposite() {
		return composite;
	}

	@Override
	public void setComposite(Composite composite) {
		this.composite = composite;
		double transparency = 0.0;
		// An AlphaComposite with alpha below 1.0 passes that alpha as the transparency, so alpha
		// 0.4 gives 0.4. Alpha 1.0, or any other composite type, gives 0.0.
		if (composite instanceof AlphaComposite && ((AlphaComposite) composite).getAlpha() < 1.0f) {
			transparency = ((AlphaComposite) composite).getAlpha();
		}
		graphics3D.setTransparency(transparency);
	}

	@Override
	public void draw(Shape s) {
		// Drawing calls are forwarded unchanged; the copy's depth composite gives each painted
		// pixel its depth.
		graphics2D.draw(s);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// Images are painted through the same composite, so their pixels are hidden like any
		// other.
		return graphics2D.drawImage(img, xform, obs);
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		graphics2D.drawImage(img, op, x, y);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		graphics2D.drawRenderedImage(img, xform);
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		graphics2D.drawRenderableImage(img, xform);
	}

	@Override
	public void drawString(String str, int x, int y) {
		// Text is rasterized by the copy, so glyph pixels pass through the depth composite as
		// well.
		graphics2D.drawString(str, x, y);
	}

	@Override
	public void drawString(String str, float x, float y) {
		graphics2D.drawString(str, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		graphics2D.drawString(iterator, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		graphics2D.drawString(iterator, x, y);
	}

	@Override
	public void drawGlyphVector(GlyphVector g, float x, float y) {
		graphics2D.drawGlyphVector(g, x, y);
	}

	@Override
	public void fill(Shape s) {
		graphics2D.fill(s);
	}

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		// Only tests the shape against the rectangle; nothing is painted, so depth plays no part.
		return graphics2D.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return graphics2D.getDeviceConfiguration();
	}

	@Override
	public void setPaint(Paint paint) {
		// Paint, stroke and hints are held by the copy only and end with this wrapper.
		graphics2D.setPaint(paint);
	}

	@Override
	public void setStroke(Stroke s) {
		graphics2D.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		graphics2D.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return graphics2D.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		graphics2D.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		graphics2D.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return graphics2D.getRenderingHints();
	}

	@Override
	public void translate(int x, int y) {
		// Transform changes apply to the copy only; ViewGraphics gives a new wrapper the transform
		// of its graphics at request time.
		graphics2D.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		graphics2D.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		graphics2D.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		graphics2D.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		graphics2D.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		graphics2D.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		graphics2D.transform(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		graphics2D.setTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return graphics2D.getTransform();
	}

	@Override
	public Paint getPaint() {
		return graphics2D.getPaint();
	}

	@Override
	public Color getBackground() {
		return graphics2D.getBackground();
	}

	@Override
	public void setBackground(Color color) {
		graphics2D.setBackground(color);
	}

	@Override
	public Stroke getStroke() {
		return graphics2D.getStroke();
	}

	@Override
	public void clip(Shape s) {
		// Clipping narrows the copy's clip only, so the narrower clip ends with the wrapper.
		graphics2D.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return graphics2D.getFontRenderContext();
	}

	@Override
	public Color getColor() {
		return graphics2D.getColor();
	}

	@Override
	public void setColor(Color c) {
		graphics2D.setColor(c);
	}

	@Override
	public void setPaintMode() {
		graphics2D.setPaintMode();
	}

	@Override
	public void setXORMode(Color c1) {
		graphics2D.setXORMode(c1);
	}

	@Override
	public Font getFont() {
		// Font and metrics come from the copy, so text measured here matches what drawString
		// paints.
		return graphics2D.getFont();
	}

	@Override
	public void setFont(Font font) {
		graphics2D.setFont(font);
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return graphics2D.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		return graphics2D.getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		graphics2D.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		graphics2D.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip() {
		return graphics2D.getClip();
	}

	@Override
	public void setClip(Shape clip) {
		graphics2D.setClip(clip);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		graphics2D.copyArea(x, y, width, height, dx, dy);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// The Graphics shape methods are forwarded as well, so they are composed with depth like
		// draw and fill.
		graphics2D.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		graphics2D.fillRect(x, y, width, height);
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		graphics2D.clearRect(x, y, width, height);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics2D.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		graphics2D.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		graphics2D.drawOval(x, y, width, height);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		graphics2D.fillOval(x, y, width, height);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics2D.drawArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics2D.fillArc(x, y, width, height, startAngle, arcAngle);
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		graphics2D.drawPolyline(xPoints, yPoints, nPoints);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		graphics2D.drawPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		graphics2D.fillPolygon(xPoints, yPoints, nPoints);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		// The Graphics image overloads also go to the copy, and their boolean results are the
		// copy's.
		return graphics2D.drawImage(img, x, y, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return graphics2D.drawImage(img, x, y, width, height, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return graphics2D.drawImage(img, x, y, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		return graphics2D.drawImage(img, x, y, width, height, bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		return graphics2D.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {
		// The source-rectangle overloads scale the chosen part of the image into the destination
		// rectangle before it is composed.
		return graphics2D.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}
}
