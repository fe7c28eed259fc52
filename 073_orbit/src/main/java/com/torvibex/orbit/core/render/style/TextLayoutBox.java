/*
 * Builds and paints the outline drawn behind a block of text lines. createBoxPath turns the list's
 * measured width and height, the padding and an optional callout point into an SPath; drawBox then
 * snaps that path to device pixels and fills and strokes it. The path is a padded rectangle:
 * addRoundedCorner may round its corners, and addCalloutEdge may put a triangular spike on the
 * edge facing the callout point. Both helpers append to one shared path, so they must be called in
 * order around the box, each continuing from where the previous segment ended.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.Blur;
import com.torvibex.orbit.core.spath.SPath;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.HashMap;

final class TextLayoutBox
{
	private TextLayoutBox()
	{
	}
	
	/**
	 * Appends one corner of the outline, reached from start and leaving toward end. With roundness
	 * 0 it adds just the corner point, using moveTo when the path is still empty.
	 */
	private static void addRoundedCorner(SPath path, OPoint2D start, OPoint2D corner, OPoint2D end, double roundness)
	{
		if (roundness==0.0)
		{
			// Rectangle
			
			if (path.getSegmentCount()==0)
				path.moveTo(corner.getCoordinate());
			else
				path.lineTo(corner.getCoordinate());
			
			return;
		}

		// Take a right-angle corner with an arc of radius r tangent to both edges. The chord
		// midpoint c lies r/√2 from the corner and the arc midpoint lies r(√2-1) from it. So d is
		// moved r(1-√2/2), about 0.293r, from c toward the corner; with roundness 8 that is about
		// 2.34 units.
		double curveFactor = 1.0-(Math.sqrt(2.0)/2.0);
		
		final OLine2D line1 = new OLine2D(start,corner,false);
		final OLine2D line2 = new OLine2D(corner,end,false);
		
		// a sits roundness units before the corner on the incoming edge and b the same distance
		// past it on the outgoing edge; dividing by each line's length turns the distance into a
		// parameter along that line.
		final OPoint2D a = line1.getPoint(1.0-(roundness/line1.getLength()));
		final OPoint2D b = line2.getPoint(roundness/line2.getLength());
		
		final OLine2D line3 = new OLine2D(a,b,false);
		
		final OPoint2D c = line3.getPoint(0.5);
		final OLine2D line4 = new OLine2D(c,corner,false);
		final OPoint2D d = line4.getPoint(curveFactor*roundness/line4.getLength());
		
		if (path.getSegmentCount()==0)
			path.moveTo(a.getCoordinate());
		
		path.lineTo(a.getCoordinate());
		// The arc runs from a through d to b in place of the square corner; the next corner's
		// lineTo continues from b.
		path.arcTo(d.getCoordinate(),b.getCoordinate());
	}
	
	/**
	 * Puts a spike on the edge from start to end: a line to the point at parameter 0.17+weight,
	 * out to the callout tip, then back to 0.33+weight. Weight 0.0 places the spike's base at 0.17
	 * to 0.33 along the edge, weight 0.5 at 0.67 to 0.83.
	 */
	private static void addCalloutEdge(SPath path, OPoint2D start, OPoint2D end, double weight, OPoint2D callout)
	{
		final OLine2D line = new OLine2D(start,end,false);
		
		path.lineTo(line.getPoint(0.17+weight).getCoordinate());
		path.lineTo(callout.getCoordinate());
		path.lineTo(line.getPoint(0.33+weight).getCoordinate());
		
	}
	
	/**
	 * Returns null when the list reports a negative width or height; zero is accepted and gives a
	 * box made of padding only.
	 */
	static SPath createBoxPath(TextLayoutLineList list, double padding, double x, double y, Point2D callout, boolean rounded)
	{
		// Check data
		
		double width = list.getWidth();
		if (width<0)
			return null;
		
		double height = list.getHeight();
		if (height<0)
			return null;

		// Prepare points and lines
		
		double x1 = x-padding;
		double y1 = y-padding;
		double x2 = x+width+padding;
		double y2 = y+height+padding;
		
		double roundness = 0.0;

		if (rounded)
		{
			// The corner radius steps with the smaller text dimension before padding: above 20
			// gives 8, above 12 gives 6, above 8 gives 4, and 8 or less keeps square corners. A
			// list 30 by 10 gets radius 4.
			double minWidth = Math.min(width,height);
			
			if (minWidth>20.0)
				roundness = 8.0;
			else if (minWidth>12.0)
				roundness = 6.0;
			else if (minWidth>8.0)
				roundness = 4.0;
		}
		
		if (callout!=null)
		{
			double tx = callout.getX();
			double ty = callout.getY();
			
			// A callout point inside or on the padded box has no edge to point from, so it is
			// dropped and a plain box is built.
			if (tx>=x1 && tx<=x2 && ty>=y1 && ty<=y2)
				callout = null;
		}
		
		if (callout==null)
		{
			// Basic rectangle
			
			final OPoint2D a = new OPoint2D(x1,y1,false);
			final OPoint2D b = new OPoint2D(x2,y1,false);
			final OPoint2D c = new OPoint2D(x2,y2,false);
			final OPoint2D d = new OPoint2D(x1,y2,false);
			
			SPath path = new SPath(CoordinateModel.CM_2D);
			
			// Each corner starts from the previous one, so the path walks a, b, c, d and back to
			// a; the first call opens the path.
			addRoundedCorner(path,d,a,b,roundness);
			addRoundedCorner(path,a,b,c,roundness);
			addRoundedCorner(path,b,c,d,roundness);
			addRoundedCorner(path,c,d,a,roundness);
			
			path.close();
			
			return path;
		}
		
		// Basic rectangle
		
		final OPoint2D pTopLeft     = new OPoint2D(x1,y1,false);
		final OPoint2D pTopRight    = new OPoint2D(x2,y1,false);
		final OPoint2D pBottomLeft  = new OPoint2D(x1,y2,false);
		final OPoint2D pBottomRight = new OPoint2D(x2,y2,false);
		
		double ox = 0.5*(x1+x2);
		double oy = 0.5*(y1+y2);
		
		final OPoint2D pTop                = new OPoint2D(ox,y1,false);
		final OPoint2D pRight              = new OPoint2D(x1,oy,false);
		final OPoint2D pBottom             = new OPoint2D(ox,y2,false);
		final OPoint2D pLeft               = new OPoint2D(x2,oy,false);
		
		// Compute lines
		
		OLine2D leftToRight              = new OLine2D(pTop,pBottom,false);		                       
		OLine2D topLeftToBottomRight     = new OLine2D(pTopLeft,pBottomRight,false);		               
		OLine2D topToBottom              = new OLine2D(pRight,pLeft,false);       		               
		OLine2D topRightToBottomLeft     = new OLine2D(pBottomLeft,pTopRight,false);
		
		// Compute point
		
		OPoint2D calloutPoint = new OPoint2D(callout.getX(),callout.getY(),false);

		int bottomType  = 0;
		int leftType    = 0;
		int topType     = 0;
		int rightType   = 0;
		
		boolean d1 = leftToRight.getValue(calloutPoint)<=0.0;
		boolean d2 = topLeftToBottomRight.getValue(calloutPoint)<=0.0;
		boolean d3 = topToBottom.getValue(calloutPoint)<=0.0;
		boolean d4 = topRightToBottomLeft.getValue(calloutPoint)<=0.0;
		
		
		// Each of the eight accepted sign patterns picks one edge and the half of it that gets the
		// spike: type 1 for weight 0.0, type 2 for 0.5. Any other pattern throws a
		// RuntimeException that reports the signs, the box and the point.
		if (d1 && d2 && d3 && d4)
			bottomType = 1;
		else if (!d1 && d2 && d3 && d4)
			bottomType = 2;
		else if (!d1 && !d2 && d3 && d4)
			rightType = 1;
		else if (!d1 && !d2 && !d3 && d4)
			rightType = 2;
		else if (!d1 && !d2 && !d3 && !d4)
			topType = 1;
		else if (d1 && !d2 && !d3 && !d4)
			topType = 2;
		else if (d1 && d2 && !d3 && !d4)
			leftType = 1;
		else if (d1 && d2 && d3 && !d4)
			leftType = 2;
		else
			throw new RuntimeException("TextLayoutBox : Error in callout : Four signs are "+d1+","+d2+","+d3+","+d4+" in box ("+x1+","+y1+") to ("+x2+","+y2+") and callout "+calloutPoint);
	
		OPoint2D calloutTip = new OPoint2D(callout.getX(),callout.getY(),false);
		
		// Create shape
		
		SPath path = new SPath(CoordinateModel.CM_2D);
		
		// The outline starts at the top-right corner, coming from the bottom-right. It then runs
		// along the top edge right to left, down the left edge, along the bottom edge left to
		// right and up the right edge. Each spike is added after the corner that opens its edge,
		// so it falls between that corner's arc and the next corner.
		addRoundedCorner(path,pBottomRight,pTopRight,pTopLeft,roundness);
		
		if (topType==1)
			addCalloutEdge(path,pTopRight,pTopLeft,0.0,calloutTip);
		else if (topType==2)
			addCalloutEdge(path,pTopRight,pTopLeft,0.5,calloutTip);
		
		addRoundedCorner(path,pTopRight,pTopLeft,pBottomLeft,roundness);
		
		if (leftType==1)
			addCalloutEdge(path,pTopLeft,pBottomLeft,0.0,calloutTip);
		else if (leftType==2)
			addCalloutEdge(path,pTopLeft,pBottomLeft,0.5,calloutTip);
		
		addRoundedCorner(path,pTopLeft,pBottomLeft,pBottomRight,roundness);
		
		if (bottomType==1)
			addCalloutEdge(path,pBottomLeft,pBottomRight,0.0,calloutTip);
		else if (bottomType==2)
			addCalloutEdge(path,pBottomLeft,pBottomRight,0.5,calloutTip);
		
		addRoundedCorner(path,pBottomLeft,pBottomRight,pTopRight,roundness);
		
		if (rightType==1)
			addCalloutEdge(path,pBottomRight,pTopRight,0.0,calloutTip);
		else if (rightType==2)
			addCalloutEdge(path,pBottomRight,pTopRight,0.5,calloutTip);
		
		path.close();
		
		return path;
	}

	static void drawBox(TextLayoutLineList list, double padding, ViewGraphics graphics, 
		    double x, double y, Color fillColor, Color lineColor, double lineWidth, Point2D callout,
		    boolean needsGlow, Color glowColor, boolean rounded, ViewDefinition definition,
		    int mapRenderQuality, HashMap<String,Object> cacheHints) throws Exception
	{
		if (fillColor==null && lineColor==null)
			return;

		// Nothing is drawn when both colours are null or when no path can be built.
		SPath shape = createBoxPath(list,padding,x,y,callout,rounded);
		
		if (shape==null)
			return;
		
		ViewGraphics g = graphics;
		
		// Modify the path for pixel snap
		
		AffineTransform transform = g.getTransform();
		// createInverse throws when the current transform cannot be inverted, and drawBox passes
		// that exception on.
		AffineTransform inverse = transform.createInverse();
		Point2D.Double p1 = new Point2D.Double(0.0,0.0);
		Point2D.Double p2 = new Point2D.Double(0.0,0.0);
		
		Coordinate[] coords = shape.listCoordinates();
		
		// Each listed coordinate is taken into device space, rounded to a whole pixel with
		// Math.rint, mapped back through the inverse and written into the coordinate.
		for (int t=0;t<coords.length;t++)
		{
			Coordinate p = coords[t];
			p1.x = p.getX();
			p1.y = p.getY();
			transform.transform(p1,p2);
			p2.x = Math.rint(p2.x);
			p2.y = Math.rint(p2.y);
			inverse.transform(p2,p1);
			p.setX(p1.x);
			p.setY(p1.y);
		}
		
		// Fill polygon
		
		if (fillColor!=null)
		{
			// When glow is requested, the shape is painted blurred in the glow colour instead of
			// being filled, and the outline below is skipped.
			g.setColor((needsGlow) ? glowColor : fillColor);
			
			if (needsGlow)
				Blur.renderBlur(g,definition,shape,true,0.0,mapRenderQuality,cacheHints);
			
			if (!needsGlow)
				g.fillShape(shape);
		}
		
		// Draw line
		
		if (lineColor!=null && lineWidth>0.0 && !needsGlow)
		{
			g.setColor(lineColor);
			
			g.setStroke(new BasicStroke((float)lineWidth));
			
			g.drawShape(shape);
		}
	}
}
