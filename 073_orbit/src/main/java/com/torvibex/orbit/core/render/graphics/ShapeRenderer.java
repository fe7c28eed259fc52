/*
 * Fills a shape by scanlines, drawing each covered pixel into a view with a depth taken from an
 * object surface. fillShape walks the shape's path, and addLineEdges turns each segment, with
 * curves reduced to the chord between end points, into one X crossing per row, kept by
 * FillLineList in a row-indexed table. apply then sorts each row's crossings by X, and
 * applyEvenOdd pairs them into spans that drawPixelRun2 clips to the view and plots pixel by
 * pixel.
 */
package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.RenderObject;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * ShapeRenderer : renderer for shape and figures.
 */

public final class ShapeRenderer {

	private ShapeRenderer() {

	}
	
	/**
	 * Crossing of a scanline by a shape edge: X position, direction and sub-path index.
	 */

	private static class RunEdge {
	    /**
	     * True when the segment runs toward larger Y; neighbouring crossings with the same
	     * direction and sub-path are merged when spans are paired.
	     */
	    private boolean ascending;
	    private int x;
	    /**
	     * Counts sub-paths from zero, one per move-to.
	     */
	    private int pathIndex;
	    
	    private RunEdge(boolean ascending, int x, int pathIndex) {
	        this.ascending = ascending;
	        this.x = x;
	        this.pathIndex = pathIndex;
	    }
	}
	
	/**
	 * Edges of one scanline.
	 */
	
	private static class FillLine {
		private ArrayList<RunEdge> edges = new ArrayList<RunEdge>();
	}

	/**
	 * Scanline edge table between a minimum and maximum Y.
	 */
	
	protected static class FillLineList 
	implements Comparator<RunEdge> {
	    
		private int minY;
		private int maxY;
		private FillLine[] lines;
		
		protected FillLineList(int y, int y2, int height) {
			
			// A negative start row is raised to 0; otherwise an end row at or past the height is
			// lowered to height - 1.
			if (y < 0) {
				y = 0;
			}
			else if (y2 >= height) {
				y2 = height - 1;
			}			    
		    
		    minY = y;
		    maxY = y2;
		    
		    // An empty range, such as rows 5 to 3, gives no lines, so addRunEdge drops every edge.
		    if (y2 >= y) {
		    	lines = new FillLine[y2 - y + 1];
		    	for (int i = 0; i < lines.length; i++) {
		    		lines[i] = new FillLine();
		    	}
		    }
		    else {
		    	lines = new FillLine[0];
		    }
		    
		}
		
		/**
		 * Save into line Y the edge at X position, with the ascending direction and
		 * the shape path index (used to correctly apply even-odd rule).
		 */

		protected void addRunEdge(int y, int x, boolean ascending, int pathIndex) {

			// Rows outside minY..maxY are ignored, which clips edges to the stored range.
			int fy = y - minY;
			if (fy < 0) return;
			if (fy >= lines.length) return;
			
			lines[y - minY].edges.add(new RunEdge(ascending, x, pathIndex));
			
		}

		/**
		 * Compare two edges by XPos.
		 */

		@Override
		public int compare(RunEdge a, RunEdge b) {
			return (a.x - b.x);
		}

		/**
		 * Apply even-odd filling rule.
		 */

		protected static void applyEvenOdd(ViewGraphics graphics, RenderObject object, ObjectSurface surface, int y, ArrayList<RunEdge> edgeList) {

			int i = 0;

			// Each span starts at edge a and ends at the first later edge from another sub-path or
			// direction, extended over following edges sharing that edge's sub-path and direction.
			// For a triangle (50,10), (30,30), (70,30), row 20 holds an ascending crossing at 40
			// and a descending one at 60, giving the span 40..60.
			while (i < edgeList.size() - 1) {

				RunEdge a = edgeList.get(i);
				int j = i + 1;

				RunEdge b = edgeList.get(j);
				while (b.pathIndex == a.pathIndex && b.ascending == a.ascending) {
					j++; b = edgeList.get(j);
				}
				while (j + 1 < edgeList.size() && edgeList.get(j+1).pathIndex == b.pathIndex && edgeList.get(j+1).ascending == b.ascending) {					
					j++; b = edgeList.get(j);
				}

				drawPixelRun2(graphics, object, surface, y, a.x, b.x);

				i = j + 1;

			}

		}
		
		/**
		 * Apply fill method over all fill lines.
		 */
		
		protected void apply(ViewGraphics graphics, RenderObject object, ObjectSurface surface) {
			
			int y = minY;
			
			for (int i = 0; i < lines.length; i++) {
			
				ArrayList edges = lines[i].edges;
				
				if (edges.size() != 0) {
					// Crossings must be in left-to-right order before pairing, so each row is
					// sorted with this comparator first.
					Collections.sort(edges, this);
					applyEvenOdd(graphics, object, surface, y, edges);
				}
				
				y++;
				
			}
			
		}

	}
	
	/**
	 * Produce one edge for a given line. If the line is horizontal, this function
	 * create nothing.
	 */

	private static void addLineEdges(int pathIndex, double x1, double y1, double x2, double y2, FillLineList edges) {

		int fy1 = (int) y1;
		int fy2 = (int) y2;
		
		// Segments whose end rows truncate to the same integer add no crossing.
		if (fy1 == fy2) return;

		int delta = fy2 - fy1;
		boolean ascending = delta > 0;
		int inc = (ascending) ? 1 : -1;
		int absDelta = (delta < 0) ? -delta : delta;

		// X moves by xinc per row and is truncated at each row; both end rows get a crossing, so a
		// vertex shared by two segments is recorded by each.
		double xinc = (x2 - x1) / (double) absDelta;
		double x = x1;

		for (int y = fy1; ; y += inc) {

			int fx = (int) x;
			x += xinc;

			edges.addRunEdge(y, fx, ascending, pathIndex);

			if (y == fy2) break;

		}

	}

	/**
	 * Plot a run of pixels between two X positions on line Y.
	 */

	protected static void drawPixelRun2(ViewGraphics graphics, RenderObject object, ObjectSurface surface, int y, int x1, int x2) {

		if (y < 0) return;
		if (y >= graphics.getHeight()) return;
		
		int minX;
		int maxX;

		// The ends may come in either order; runs fully outside are dropped, then the rest is
		// clamped to the view width.
		boolean inverted = (x2 < x1);

		minX = inverted ? x2 : x1;
		maxX = inverted ? x1 : x2;
		
		if (maxX < 0) return;
		if (minX >= graphics.getWidth()) return;
		
		if (minX < 0) minX = 0;
		if (maxX >= graphics.getWidth()) maxX = graphics.getWidth() - 1;

		for (int x = minX; x <= maxX; x++) {
			
			// Depth is asked of the surface per pixel and passed with a fixed color to drawPixel.
			double depth = surface.getObjectDepth(graphics.getProjection(), x, y, null);
			
			graphics.drawPixel(object, x, y, depth, 0xFF0000FF);
			
		}
		
	}

	/**
	 * Fill a shape by scanlines with the even-odd rule. Curves are reduced to
	 * the line between their end points.
	 */

	private static void fillShape(ViewGraphics graphics, RenderObject object, ObjectSurface surface, Shape shape, Rectangle2D bounds) {

		Rectangle2D shapeBounds = shape.getBounds2D();
		int minY = (int) shapeBounds.getMinY();
		int maxY = (int) shapeBounds.getMaxY();

		FillLineList edgeList = new FillLineList(minY, maxY, graphics.getHeight());

		PathIterator pathIterator = shape.getPathIterator(null);

		double[] coords = new double[6];
		int type;

		double mx = 0;
		double my = 0;
		double x = 0;
		double y = 0;
		// Starts at -1 so the first move-to gives sub-path 0.
		int pathIndex = -1;

		while (!pathIterator.isDone()) {

			type = pathIterator.currentSegment(coords);

			if (type == PathIterator.SEG_LINETO) {
				double px = x;
				double py = y;
				x = coords[0];
				y = coords[1];
				addLineEdges(pathIndex, px, py, x, y, edgeList);
			}
			else if (type == PathIterator.SEG_MOVETO) {
				x = coords[0]; y = coords[1];
				mx = x; my = y;
				pathIndex++;
			}
			else if (type == PathIterator.SEG_CLOSE) {
				// Close adds the edge back to the sub-path start unless the pen is already there.
				if (x != mx || y != my) {
					addLineEdges(pathIndex, x, y, mx, my, edgeList);
				}
			}
			else if (type == PathIterator.SEG_QUADTO) {
				double px = x;
				double py = y;
				x = coords[2];
				// Quadratic curves keep only their end point, coords[2] and coords[3].
				y = coords[3];
				addLineEdges(pathIndex, px, py, x, y, edgeList);
			}
			else {
				if (type != PathIterator.SEG_CUBICTO) {
					throw new RuntimeException("ShapeRenderer : Illegal type " + type + " in path iterator");
				}
				double px = x;
				double py = y;
				x = coords[4];
				// Cubic curves keep only their end point, coords[4] and coords[5].
				y = coords[5];
				addLineEdges(pathIndex, px, py, x, y, edgeList);
			}

			pathIterator.next();

		}

		edgeList.apply(graphics, object, surface);

	}

	public static void main(String[] args) {

		Path2D.Double path = new Path2D.Double();
		path.moveTo(50.0, 10.0);
		path.lineTo(30.0, 30.0);
		path.lineTo(70.0, 30.0);
		path.closePath();

		fillShape(null, null, null, path, null);

	}

}
