package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CombinedTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.coordinate.transform.InverseTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.ClippedImage;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Class to transform and resample an image into another coordinate system.
 * It uses the given coordinate transform to transform the points.
 */
public final class WarpedImage implements StandardImage {
	/**
	 * Source image
	 */
	private StandardImage source;
	/**
	 * Source geotransform (pixel coordinate to world coordinate transformation)
	 */
	private AffineTransform sourceGeoTransform;
	/**
	 * Inverse of source geoTransform (world coordinate to pixel coordinate transformation)
	 */
	private AffineTransform inverseTransform;
	/**
	 * Coordinate transformation
	 */
	private CoordinateTransform coordinateTransform;
	/**
	 * Cellsize of the grid cells
	 */
	private int cellSize;
	/**
	 * TRUE if bilinear interpolation is used instead of nearest value, FALSE otherwise
	 */
	private boolean bilinear;
	/**
	 * Image width
	 */
	private int width;
	/**
	 * Image height
	 */
	private int height;
	/**
	 * This image's geotransform
	 */
	private AffineTransform geoTransform;
	/**
	 * Background color
	 */
	private SampleValue[] background;

	/**
	 * Create a new warped image
	 */
	public WarpedImage(StandardImage source, AffineTransform sourceGeoTransform,
	                  CoordinateTransform coordinateTransform, int cellSize, boolean  bilinear, int width, int height,
	                  AffineTransform geoTransform) throws Exception {
		// A cell size of 0 falls back to 10. Any cell size above 1 makes grab use the tiled grid
		// warp, and a cell size of exactly 1 makes it use the per-pixel warp, which is the only
		// path that honours bilinear.
		if(cellSize<0) throw new RuntimeException("WarpedImage : Invalid cellsize "+cellSize);
		else if(cellSize==0) cellSize = 10;
		this.source = source;
		this.sourceGeoTransform = sourceGeoTransform;
		// createInverse throws NoninvertibleTransformException when the source geotransform is
		// singular, so a degenerate source geotransform fails here at construction.
		this.inverseTransform = this.sourceGeoTransform.createInverse();
		this.coordinateTransform = coordinateTransform;
		this.cellSize = cellSize;
		this.bilinear = bilinear;
		this.width = width;
		this.height = height;
		this.geoTransform = geoTransform;
		background = null;
	}

	/**
	 * Create a new warped image
	 */
	public WarpedImage(StandardImage source, AffineTransform sourceGeoTransform,
	                  CoordinateTransform coordinateTransform, SpatialBounds bounds, int cellSize) throws Exception {
		// Same cell size rule as the other constructor. This constructor always disables bilinear
		// sampling and derives the width, height and geotransform itself.
		if(cellSize<0) throw new RuntimeException("WarpedImage : Invalid cellsize "+cellSize);
		else if(cellSize==0) cellSize = 10;
		this.source = source;
		this.sourceGeoTransform = sourceGeoTransform;
		this.inverseTransform = this.sourceGeoTransform.createInverse();
		this.coordinateTransform = coordinateTransform;
		this.cellSize = cellSize;
		this.bilinear = false;
		Message.print("WarpedImage","Creating warped image ("+source.getWidth()+","+source.getHeight()+") with transform "+coordinateTransform);
		if(bounds!=null) {
			// Create clipped image and adapt the geotransform
			Point2D.Double bMin = new Point2D.Double(bounds.getMinX(), bounds.getMinY());
			Point2D.Double bMax = new Point2D.Double(bounds.getMaxX(), bounds.getMaxY());
			// The target bounds are mapped back into source world coordinates, with edge sampling
			// and a margin, and then into source pixel coordinates below.
			transformBounds(bMin, bMax, coordinateTransform, false);
			inverseTransform.transform(bMin, bMin);
			inverseTransform.transform(bMax, bMax);
			// Min and max are taken after the inverse geotransform because it can flip an axis, as
			// with a north-up image whose y scale is negative. The int casts truncate toward zero.
			int x0 = (int)Math.min(bMin.x, bMax.x);
			int y0 = (int)Math.min(bMin.y, bMax.y);
			int x1 = (int)Math.max(bMin.x, bMax.x);
			int y1 = (int)Math.max(bMin.y, bMax.y);
			if(x0 < 0) x0 = 0;
			if(y0 < 0) y0 = 0;
			if(x1 > source.getWidth()) x1 = source.getWidth();
			if(y1 > source.getHeight()) y1 = source.getHeight();
			Message.print("WarpedImage","Clipping source image from ("+x0+","+y0+") to ("+x1+","+y1+")");
			int w = x1 - x0;
			int h = y1 - y0;
			// The source is wrapped only when clipping actually shrinks it, so a target that
			// covers the whole source keeps the original image and transforms.
			if(w<source.getWidth() || h<source.getHeight()) {
				this.source = new ClippedImage(source,new Rectangle(x0,y0,w,h));
				// The geotransform is copied before translate so the caller's AffineTransform is
				// not modified. After translate(x0, y0), pixel (0,0) of the clipped image maps to
				// where pixel (x0,y0) of the full source mapped.
				this.sourceGeoTransform = new AffineTransform(this.sourceGeoTransform);
				this.sourceGeoTransform.translate(x0, y0);
				this.inverseTransform = this.sourceGeoTransform.createInverse();
			}
		}
		// Compute the source image bounds
		SpatialBounds imageBounds = transformImageBounds(this.source, this.sourceGeoTransform,
				coordinateTransform);
		// Use the source image bounds if the target bounds are not specified
		if(bounds==null || !bounds.isValid()) {
			// Without usable target bounds the whole transformed source extent becomes the target.
			bounds = imageBounds;
			if(!imageBounds.isValid()) throw new RuntimeException("WarpedImage : Unable to get the target image bounds");
		}
		// Estimate the target pixel size at the center of the bounds
		Point2D.Double w0 = new Point2D.Double(bounds.getCenterX(),bounds.getCenterY());
		// The centre of the target bounds is taken to source world coordinates and then to a
		// source pixel position. Its neighbours one pixel to the right and one pixel down are then
		// sent forward to the target system.
		transformPoint(w0, coordinateTransform, false);
		inverseTransform.transform(w0, w0);
		Point2D.Double w1 = new Point2D.Double(w0.getX()+1.0, w0.getY());
		Point2D.Double w2 = new Point2D.Double(w0.getX(), w0.getY()+1.0);
		this.sourceGeoTransform.transform(w0, w0);
		this.sourceGeoTransform.transform(w1, w1);
		this.sourceGeoTransform.transform(w2, w2);
		transformPoint(w0, coordinateTransform, true);
		transformPoint(w1, coordinateTransform, true);
		transformPoint(w2, coordinateTransform, true);
		// The target pixel size is the mean ground distance of one source pixel step in x and in
		// y. For example, steps of 2.0 and 4.0 target units give a pixel size of 3.0.
		double pixelSize = 0.5 * (w1.distance(w0) + w2.distance(w0));
		Message.print("WarpedImage","Warped image has target pixel size "+pixelSize);
		if(pixelSize<=0.0) throw new RuntimeException("WarpedImage : Unable to get the pixelsize");
		// Compute image size and geotransform
		double x0 = imageBounds.getMinX();
		double y1 = imageBounds.getMaxY();
		// The size and origin come from imageBounds, the transformed clipped source, not from the
		// requested bounds. For example, an extent 1000 wide with pixel size 3.0 gives
		// ceil(333.33) = 334 columns.
		this.width = (int)Math.ceil(imageBounds.getSizeX() / pixelSize);
		this.height = (int)Math.ceil(imageBounds.getSizeY() / pixelSize);
		Message.print("WarpedImage","Warped image has size ("+this.width+","+this.height+")");
		// North-up geotransform with square pixels, anchored at the top-left corner (minX, maxY).
		// That is why the y scale is negative.
		this.geoTransform = new AffineTransform(pixelSize, 0.0, 0.0, -pixelSize, x0, y1);
	}

	/**
	 * Get the source image.
	 * @return Standard image
	 */
	public final StandardImage getSourceImage() {
		// After clipping in the second constructor this is the ClippedImage, not the image that
		// was passed in.
		return source;
	}

	/**
	 * Get the source geotransform.
	 * @return Affine transformation
	 */
	public final AffineTransform getSourceGeoTransform() {
		// After clipping this is a translated copy, not the transform that was passed in.
		return sourceGeoTransform;
	}

	/**
	 * Get the coordinate transformation.
	 * @return Coordinate transformation
	 */
	public final CoordinateTransform getCoordinateTransform() {
		return coordinateTransform;
	}

	/**
	 * Get the cell size.
	 * @return Cell size
	 */
	public final int getCellSize() {
		return cellSize;
	}

	/**
	 * Get the background color.
	 * @return Sample value
	 */
	public final SampleValue[] getBackground() {
		return background;
	}

	/**
	 * Set the background color.
	 * @param background Sample values
	 */
	public final void setBackground(SampleValue[] background) {
		this.background = background;
	}

	/**
	 * Transform a 2D point. If forward is TRUE the forward transform is applied,
	 * otherwise the inverse transform is applied.
	 * @param p Point, in : initial point, out : destination point
	 * @param transform Transform to use
	 * @param forward TRUE to apply the forward transform, FALSE to apply the inverse transform
	 */
	private static void transformPoint(Point2D.Double p, CoordinateTransform transform, boolean forward) {
		// Only x and y are used. z goes in as 0 and its transformed value is dropped.
		Coord3dDouble c1 = new Coord3dDouble(p.x, p.y, 0.0);
		Coord3dDouble c2 = new Coord3dDouble(0.0, 0.0, 0.0);
		if(forward)
			transform.transformTo(c1, c2);
		else
			transform.inverseTransformTo(c1, c2);
		p.x = c2.getX();
		p.y = c2.getY();
	}

	/**
	 * Transform the given bounding box by transforming points along its edges, and store
	 * the bounds of the transformed points in p0 and p1.
	 * If forward is TRUE the forward transform is applied, otherwise the inverse transform is applied.
     * @param p0 Initial point min values and final point min values
	 * @param p1 Initial point max values and final point max values
	 * @param transform Transform to use
	 * @param forward TRUE to apply the forward transform, FALSE to apply the inverse transform
	 */
	private static void transformBounds(Point2D.Double p0, Point2D.Double p1,
			CoordinateTransform transform, boolean forward) {
		// Transform four extreme points
        Point2D.Double[] corner = new Point2D.Double[4];
        corner[0] = new Point2D.Double(p0.getX(),p0.getY());
        corner[1] = new Point2D.Double(p1.getX(),p0.getY());
        corner[2] = new Point2D.Double(p0.getX(),p1.getY());
        corner[3] = new Point2D.Double(p1.getX(),p1.getY());
        SpatialBounds transformedBounds = new SpatialBounds();
        Point2D.Double p = new Point2D.Double();
        for(int i=0; i<4; i++) {
            Point2D.Double corner1 = corner[i];
            Point2D.Double corner2 = corner[i==3 ? 0 : i+1];
            // j runs from 0 to 4 inclusive, giving five evenly spaced points per segment including
            // both ends, so 20 points feed the bounds. Sampling along edges as well as at corners
            // catches non-linear transforms that bulge between corners.
            for(int j=0; j<=4; j++) {
                p.x = corner1.x + j / 4.0 * (corner2.x - corner1.x);
                p.y = corner1.y + j / 4.0 * (corner2.y - corner1.y);
                transformPoint(p, transform, forward);
                transformedBounds.addXY(p.x, p.y);
            }
        }
        // Extend the bounds by 5 percent
        transformedBounds.extendFraction(0.05, false);
        p0.x = transformedBounds.getMinX();
        p0.y = transformedBounds.getMinY();
        p1.x = transformedBounds.getMaxX();
        p1.y = transformedBounds.getMaxY();
	}

	/**
	 * Returns the width of this image.
	 * @return Width
	 */
	@Override
	public final int getWidth() {
		return width;
	}

	/**
	 * Returns the height of this image.
	 * @return Height
	 */
	@Override
	public final int getHeight() {
		return height;
	}

	/**
	 * Returns the sample model of the source image.
	 * @return Sample model
	 */
	@Override
	public final ImageSampleModel getSampleModel() {
		return source.getSampleModel();
	}

	/**
	 * Returns the color model of the source image.
	 * @return Current colorModel
	 */
	@Override
	public final ImageColorModel getColorModel() {
		return source.getColorModel();
	}

	/**
	 * Return the geo-reference transform of this image.
	 * @return Affine transformation
	 */
	@Override
	public final AffineTransform getGeoTransform() {
		return geoTransform;
	}

	/**
	 * Convenience method to create an array of new Point2D.Double objects
	 * @param numPoints Number of points to create
	 * @return Array of points
	 */
	private static Point2D.Double[] createPoints(int numPoints) {
		Point2D.Double[] ret = new Point2D.Double[numPoints];
		for(int i=0; i<ret.length; i++)
			ret[i] = new Point2D.Double();
		return ret;
	}

	/**
	 * Transform grid coordinates of a row. This helper function is used by warpTiles
	 * @param outP Coordinates of a row (width/cellSize)
	 * @param outC Transformed coordinates of a row (width/cellSize)
	 * @param w Width of the raster band
	 * @param y Y coordinate of the row
	 * @param cellSize Cell size in pixels
	 * @param transform Coordinate transformation
	 */
	private static void transformRow(Point2D.Double[] outP, Point2D.Double[] outC, int w, int y,
            int cellSize, CoordinateTransform transform) {
		for(int i=0; i<outP.length; i++) {
			Point2D.Double p = outP[i];
			Point2D.Double c = outC[i];
			// The last grid point is clamped to w so the final, possibly narrower, cell ends on
			// the raster edge. For example, w=25 and cellSize=10 give x = 0, 10, 20, 25.
			p.x = Math.min(i * cellSize, w);
			p.y = y;
			c.x = p.x;
			c.y = p.y;
			transformPoint(c, transform, true);
		}
	}

	/**
	 * Helper function to warp one cell (interior)
	 * @param sx Cell upper left corner x
	 * @param sy Cell upper left corner y
	 * @param w Cell width
	 * @param h Cell height
	 * @param src Raster holding the cell
	 * @param srcSamples Special samples of src
	 * @param dst Raster to copy pixels from
	 * @param background Background pixel
	 * @param c Transformed quadrangle of the cell corners
	 */
	private static void warpCell(int sx, int sy, int w, int h, ImageSampleRaster src,
                                 SpecialSamples srcSamples, ImageSampleRaster dst,
                                 SampleValue[] background, Point2D.Double[] c) {
		// Grid is (dw * dh)
		int dw = dst.getWidth();
		// Each output pixel in the cell gets its position by bilinear interpolation between the
		// four transformed corners instead of by its own transform call.
		int dh = dst.getHeight();
		// We apply this scheme :
		// c0*(1-v)*(1-u) + c1*(1-v)*u + c2*(v)*(1-u) + c3*v*u
		Point2D.Double dstPos = new Point2D.Double();
		Point2D.Double uv = new Point2D.Double();
		RasterCursor srcCursor = src.createCursor();
		RasterCursor dstCursor = dst.createCursor();
		for(int j=0; j<h; j++) {
			srcCursor.setPosition(sx, sy + j);
			// u and v run from 0 up to but not including 1, so a cell never writes the row or
			// column that the next cell starts with.
			uv.y = (0.0 + j) / h;
			for(int i=0; i<w; i++) {
				uv.x = (0.0 + i) / w;
				dstPos.x = (1.0 - uv.x) * (
							(1.0 - uv.y) * c[0].x + uv.y * c[2].x
						) + uv.x * (
							(1.0 - uv.y) * c[1].x + uv.y * c[3].x
						);
				dstPos.y = (1.0 - uv.x) * (
							(1.0 - uv.y) * c[0].y + uv.y * c[2].y
						) + uv.x * (
							(1.0 - uv.y) * c[1].y + uv.y * c[3].y
						);
				// Only copy when dstPos lies inside the destination raster,
				// otherwise fill with the background
				int x = (int)dstPos.x;
				int y = (int)dstPos.y;
				// Truncation toward zero means positions between -1 and 0 still land in column or
				// row 0.
				if(x>=0 && x<dw && y>=0 && y<dh) {
					dstCursor.setPosition(x, y);
					dst.copyPixel(dstCursor, src, srcCursor);
				} else src.setPixel(srcCursor, background, srcSamples);
				srcCursor.next();
			}
		}
	}

	/**
	 * Resample the image using grid cells and interior interpolation.
	 * @param cellSize Cell size in pixels
	 * @param src Image raster to write to
	 * @param srcSamples Special samples of src
	 * @param transform Coordinate transformation
	 * @param dst Image raster to read from
	 * @param dstSamples Special samples of dst
	 * @param background Background pixel
	 */
	private static void warpTiles(int cellSize, ImageSampleRaster src, SpecialSamples srcSamples,
            CoordinateTransform transform, ImageSampleRaster dst, SpecialSamples dstSamples, SampleValue[] background) {
		// Create arrays to store previously transformed rows
		int sw = src.getWidth();
		int sh = src.getHeight();
		int dw = dst.getWidth();
		int dh = dst.getHeight();
		// This is a ceiling division. For example, sw=25 and cellSize=10 give 3 cells, and the row
		// arrays then hold 4 grid points.
		int xcells = (sw-1) / cellSize + 1;
		int ycells = (sh-1) / cellSize + 1;
		Point2D.Double[] pra = createPoints(xcells+1);
		Point2D.Double[] pca = createPoints(pra.length);
		Point2D.Double[] prb = createPoints(pra.length);
		Point2D.Double[] pcb = createPoints(pra.length);
		// Create arrays to store coordinates
        Point2D.Double[] q = new Point2D.Double[4];
        Point2D.Double[] r = new Point2D.Double[4];
		// Create a default transformation
		AffineTransform gdalTransform = new AffineTransform();
		// Loop accross raster cells
		for(int cellRow=0; cellRow<ycells; cellRow++) {
			// y : top-left cell corners row index
			// yh : Height of this row
			int y = cellRow * cellSize;
			// The last cell row is clamped to the raster height, so yh can be smaller than
			// cellSize.
			int sy = Math.min(y + cellSize, sh);
			int yh = sy - y;
			// Only the first grid row is transformed here. Every later top row is the previous
			// bottom row, reused through the swap below, so each grid row is transformed once.
			if(cellRow == 0) transformRow(pra, pca, sw, y, cellSize, transform);
			transformRow(prb, pcb, sw, y + yh, cellSize, transform);
			for(int cellX=0; cellX<xcells; cellX++) {
				q[0] = pra[cellX];
				q[1] = pra[cellX + 1];
				q[2] = prb[cellX];
				q[3] = prb[cellX + 1];
				r[0] = pca[cellX];
				r[1] = pca[cellX + 1];
				r[2] = pcb[cellX];
				r[3] = pcb[cellX + 1];
				// x : top-left cell corners column index
				// xw : width of this cell
				int x = cellX * cellSize;
				int sx = Math.min(x + cellSize, sw);
				int xw = sx - x;
				warpCell(x, y, xw, yh, src, srcSamples, dst, background, r);
			}
			// Point and transformed arrays are swapped together so they stay paired index for
			// index.
			Point2D.Double[] tmp = pra;
			pra = prb;
			prb = tmp;
			tmp = pca;
			pca = pcb;
			pcb = tmp;
		}
	}

	/**
	 * Helper function to sample one single pixel from src at the given coordinate and write it to dst.
	 * @param src Raster to sample from
	 * @param srcCursor Raster cursor for src
	 * @param x X coordinate in src
	 * @param y Y coordinate in src
	 * @param dst Raster to write to
	 * @param dstCursor Raster cursor for dst
	 * @param value Sample value used as buffer
	 * @param bilinear TRUE if bilinear resampling is used, FALSE otherwise
	 * @return TRUE if the pixel was sampled, FALSE if the coordinate lies outside src
	 */
	private static boolean samplePixel(ImageSampleRaster src, RasterCursor srcCursor, double x,
			double y, ImageSampleRaster dst, RasterCursor dstCursor,
			SampleValue value, boolean  bilinear) {
		int dx = (int)x;
		int dy = (int)y;
		// Nearest sampling needs the pixel itself to be inside the raster. Truncation toward zero
		// lets coordinates between -1 and 0 pass as pixel 0.
		if(!bilinear && dx>=0 && dx<src.getWidth() && dy>=0 && dy<src.getHeight()) {
			// Simply copy the pixel
			srcCursor.setPosition(dx, dy);
			src.copyPixel(srcCursor, dst, dstCursor);
			return true;
		}
		// Bilinear sampling needs the right and lower neighbours too. A point in the last column
		// or row therefore returns false, and the caller writes background there.
		if(bilinear && dx>=0 && dx+1<src.getWidth() && dy>=0 && dy+1<src.getHeight()) {
			// Interpolate values
			SpecialSamples srcSamples = src.getColorModel().getSpecialSamples();
			int numBands = src.getSampleModel().getBandCount();
			for(int i=0; i<numBands; i++) {
				boolean validSample = true;
				srcCursor.setPosition(dx, dy);
				src.getSample(srcCursor, i, value, srcSamples);
				if(!value.isNormal()) validSample = false;
				double v00 = value.getValue();
				srcCursor.setPosition(dx + 1, dy);
				src.getSample(srcCursor, i, value, srcSamples);
				if(!value.isNormal()) validSample = false;
				double v10 = value.getValue();
				srcCursor.setPosition(dx, dy + 1);
				src.getSample(srcCursor, i, value, srcSamples);
				if(!value.isNormal()) validSample = false;
				double v01 = value.getValue();
				srcCursor.setPosition(dx + 1, dy + 1);
				src.getSample(srcCursor, i, value, srcSamples);
				if(!value.isNormal()) validSample = false;
				double v11 = value.getValue();
				// Make the actual bilinear interpolation
				double v = 0.0;
				// If any of the four neighbours is not normal, the band is written as 0 with type
				// 2 instead of being interpolated.
				if(validSample) {
					double fractionX1 = (x - dx);
					double fractionX0 = 1.0 - fractionX1;
					double fractionY1 = (y - dy);
					double fractionY0 = 1.0 - fractionY1;
					// For example, x=3.25 and y=7.5 weight v00 and v01 by 0.375 each and v10 and
					// v11 by 0.125 each.
					v = (fractionX0*fractionY0*v00) + (fractionX1*fractionY0*v10) +
							(fractionX1*fractionY1*v11) + (fractionX0*fractionY1*v01);
				}
				value.setValue(v);
				value.setType(validSample ? 0 : 2);
				dst.setSample(dstCursor, i, value, dst.getColorModel().getSpecialSamples());
			}
			return true;
		}
		return false;
	}

	/**
	 * Resample the image pixel by pixel
	 * @param src Image raster to write to
	 * @param samples Special samples of src
	 * @param transform Coordinate transformation
     * @param dst Image raster to read from
	 * @param background Background pixel
	 * @param bilinear TRUE if bilinear resampling is used, FALSE otherwise
	 */
	private static void warpPixels(ImageSampleRaster src, SpecialSamples samples,
                                   CoordinateTransform transform, ImageSampleRaster dst,
			SampleValue[] background, boolean  bilinear) {
		int sw = src.getWidth();
		int sh = src.getHeight();
		int dw = dst.getWidth();
		int dh = dst.getHeight();
		Point2D.Double p = new Point2D.Double();
		RasterCursor srcCursor = src.createCursor();
		RasterCursor dstCursor = dst.createCursor();
		SampleValue value = SampleValue.create(0.0);
		for(int j=0; j<sh; j++) {
			srcCursor.setPosition(0, j);
			for(int i=0; i<sw; i++) {
				// This is backward sampling. Each output pixel position is sent through the
				// transform and read from the other raster, and misses get the background.
				p.x = srcCursor.getX();
				p.y = srcCursor.getY();
				transformPoint(p, transform, true);
				if(!samplePixel(dst, dstCursor, p.x, p.y, src, srcCursor, value, bilinear))
					src.setPixel(srcCursor,background,samples);
				srcCursor.next();
			}
		}
	}

	/**
	 * Transform the image's source bounding box in the target system
	 * @param source Source image
	 * @param sourceGeoTransform Source geotransform
	 * @param coordinateTransform Coordinate transformation
	 * @return Spatial bounding box
	 */
	private static SpatialBounds transformImageBounds(StandardImage source, AffineTransform sourceGeoTransform,
		CoordinateTransform coordinateTransform) {
		Point2D.Double p0 = new Point2D.Double();
		Point2D.Double p1 = new Point2D.Double();
		CoordinateUtils.affineTransformBounds2D(0.0, 0.0, source.getWidth(), source.getHeight(),
				sourceGeoTransform, p0, p1);
		transformBounds(p0, p1,coordinateTransform, true);
		return SpatialBounds.fromXY(p0.x, p0.y, p1.x, p1.y);
	}

	/**
	 * Read a piece of the represented image as a sample raster. The x and y parameters specify the top-left
	 * coordinate of the piece to read from the top-left corner the image. The return value is a sample raster
	 * containing the asked image piece.
	 * @param x The X coordinate of the top-left corner (from the top-left corner of the complete image) of the piece to read.
	 * @param y The Y coordinate of the top-left corner (from the top-left corner of the complete image) of the piece to read.
	 * @param w The width of the sample raster to read.
	 * @param h The height of the sample raster to read.
	 * @return The sample raster built from the read image piece.
	 * @throws java.lang.Exception
	 */
	@Override
	public final ImageSampleRaster grab(int x, int y, int w, int h) throws Exception {
		// Create a sample raster which will be returned
		ImageSampleRaster raster = getSampleModel().createRaster(w,h,getColorModel());
		SpecialSamples specialSamples = getColorModel().getSpecialSamples();
		// A white pixel is created on first use and kept in the field, so later grabs and
		// getBackground return it.
		if(background==null)
			background = getSampleModel().createWhitePixel();
		SampleValue[] background = this.background;
		WarpedImage image = this;
		ImageSampleRaster raster2 = raster;
		// Find the given destination bounds in source coordinates
		Point2D.Double d0 = new Point2D.Double();
		Point2D.Double d1 = new Point2D.Double();
		// The requested pixel window is taken to target world coordinates, back through the
		// coordinate transform with margin, and then into source pixels. Floor and ceil below
		// widen it outward.
		CoordinateUtils.affineTransformBounds2D(x, y, x + raster2.getWidth(), y + raster2.getHeight(),
				image.geoTransform, d0, d1);
		transformBounds(d0, d1, image.coordinateTransform, false);
		Point2D.Double p0 = new Point2D.Double();
		Point2D.Double p1 = new Point2D.Double();
		CoordinateUtils.affineTransformBounds2D(d0.getX(), d0.getY(), d1.getX(), d1.getY(),
				image.inverseTransform, p0, p1);
		// Round the source bounds
		int sx0 = (int)Math.floor(Numbers.clean(p0.x));
		int sy0 = (int)Math.floor(Numbers.clean(p0.y));
		int sx1 = (int)Math.ceil(Numbers.clean(p1.x));
		int sy1 = (int)Math.ceil(Numbers.clean(p1.y));
		StandardImage source = image.source;
		// Clip the bounds to the image source
        int[] sourceBounds;
        // Each lower bound is clamped to 0 before being compared with its upper bound. Any empty
        // or fully outside window ends as null.
        if(sx0>=source.getWidth())
            sourceBounds = null;
		else {
			if(sx0<0) sx0 = 0;
            if(sy0>=source.getHeight())
                sourceBounds = null;
			else {
				if(sy0<0) sy0 = 0;
                if(sx1<=sx0)
                    sourceBounds = null;
				else {
					if(sx1>source.getWidth()) sx1 = source.getWidth();
					if(sy1<=sy0)
						sourceBounds = null;
					else {
						if(sy1>source.getHeight()) sy1 = source.getHeight();
						sourceBounds = new int[] {
							sx0, sy0, sx1 - sx0, sy1 - sy0
						};
					}
				}
			}
		}
		int[] sourceBounds2 = sourceBounds;
		// The pipeline maps raster-local output pixels to pixels of the grabbed source area. It
		// adds (x,y) first and subtracts the grabbed origin last, so the grab offset and the clip
		// offset both have to be kept.
		if(sourceBounds2==null)
			// No touching
			RasterTools.fillPart2(raster,0,0,raster.getWidth(),raster.getHeight(),background);
		else {
			// Create the coordinate pipeline
			CoordinateTransform pipeline = new CombinedTransform(new CoordinateTransform[] {

                        // Transform from destination to source image coordinates
                        AffineTransform2D.fromAffineTransform(AffineTransform.getTranslateInstance(x,y), null),
                        AffineTransform2D.fromAffineTransform(image.geoTransform,null), // Transform from dst image coordinates to dst coordinates
                        new InverseTransform(image.coordinateTransform), // Transform from dst coord to src coord
                        AffineTransform2D.fromAffineTransform(image.inverseTransform,null), // Transform from src coord to src image coordinates
                        AffineTransform2D.fromAffineTransform(AffineTransform.getTranslateInstance(-sourceBounds2[0],-sourceBounds2[1]),null) // Transform from src image coord to grabbed area coord

                    });
			// Read the relevant part of the image
			ImageSampleRaster sourceRaster = image.source.grab(sourceBounds2[0], sourceBounds2[1],
					sourceBounds2[2], sourceBounds2[3]);
			// Tiled warping is used for any cell size above 1, and the bilinear flag only takes
			// effect on the per-pixel path.
			SpecialSamples specialSamples2 = sourceRaster.getColorModel().getSpecialSamples();
			// Finally, resample image
			if(image.cellSize>1)
				// Use tiled forward resampling
				warpTiles(image.cellSize, raster, specialSamples, pipeline, sourceRaster,
						specialSamples2,background);
			else
				// Use single pixel backward resampling
				warpPixels(raster, specialSamples, pipeline, sourceRaster, background, image.bilinear);
			sourceRaster.close();
		}
		return raster;
	}

	/**
	 * Convert the current standard image into a standard AWT BufferedImage instance.
	 * @return AWT buffered image instance converted from the itself
	 * @throws java.lang.Exception
	 */
	@Override
	public final BufferedImage asBufferedImage() throws Exception {
		return BufferedImageFactory.create(this);
	}

    /**
     * Closes this standard image, and the source image if forceClose is TRUE.
     */
    @Override
    public final void close(boolean forceClose) {
		// The source is closed only when forceClose is true, but the references are dropped either
		// way. Later calls that reach source, such as grab, fail after this.
		if(forceClose && source!=null) source.close(forceClose);
        source = null;
        coordinateTransform = null;
    }
}
