package com.torvibex.orbit.core.rendergl.object;

import java.awt.geom.Point2D;

/**
 * Test whether or not a triangle intersects a rectangle
 *
 */
public final class TriangleRectangleIntersection {
    
    /**
     * Test whether a point is inside a rectangle, this does not test on the edge
     * @param P0 The point
     * @param R0 The rectangle min point
     * @param R1 The rectangle max point
     * @return true if the point is inside
     */
    private static boolean isPointInsideRectangle(
            Point2D.Double P0,
            Point2D.Double R0,
            Point2D.Double R1) {
        // A point lying exactly on an edge counts as outside.
        if (P0.x>R0.x && P0.x<R1.x && 
            P0.y>R0.y && P0.y<R1.y) {
            return true;
        }
        return false;
    }

    /**
     * Check whether two segments intersect.  Does not return true just
     * because they intersect on an end-point.
     * @param P0 First segment start
     * @param P1 First segment end
     * @param Q0x Second segment start x
     * @param Q0y Second segment start y
     * @param Q1x Second segment end x
     * @param Q1y Second segment end y
     * @return true if the segments intersect
     */
    private static boolean segmentsIntersect(
            Point2D.Double P0,
            Point2D.Double P1,
            double Q0x,
            double Q0y,
            double Q1x,
            double Q1y) {
    	double denom = (P1.x - P0.x) * (Q1y - Q0y) - (P1.y - P0.y) * (Q1x - Q0x);
        // Parallel or collinear segments return false, even when collinear ones overlap.
        if ( denom == 0 ) return false;        
        double t = (Q0x - P0.x) * (Q1y - Q0y) - (Q0y - P0.y) * (Q1x - Q0x);
        t = t/denom;
        // t and u must lie strictly between 0 and 1, so touching at an end-point or at a rectangle
        // corner does not count.
        if (t<=0) return false;
        if (t>=1) return false;
        double u = -( ((P0.x - Q0x) * (P1.y - P0.y) - (P0.y - Q0y) * (P1.x - P0.x)) / denom);
        if (u<=0) return false;
        if (u>=1) return false;
        return true;
    }
  
    /**
     * Check whether a segment intersects a rectangle
     * @param P0 The point at the segment start
     * @param P1 The point at the segment end
     * @param R0 Rectangle min point
     * @param R1 Rectangle max point
     */
    private static boolean segmentIntersectsRectangle(
    		Point2D.Double P0, 
    		Point2D.Double P1,
    		Point2D.Double R0,
    		Point2D.Double R1) {
    	
    	/* 1. Checks to see if the segment is totally inside the Rectangle */ 
        if (isPointInsideRectangle(P0, R0, R1)) return true;
        if (isPointInsideRectangle(P1, R0, R1)) return true;
    	
        /* 2. Check the top edge */
        if (segmentsIntersect(P0, P1, R0.x, R0.y, R1.x, R0.y)) return true;
        
        /* 3. Check the right edge */
        if (segmentsIntersect(P0, P1, R1.x, R0.y, R1.x, R1.y)) return true;
        
        /* 4. Check the bottom edge */
        if (segmentsIntersect(P0, P1, R1.x, R1.y, R0.x, R1.y)) return true;
        
        /* 5. Check the left edge */
        if (segmentsIntersect(P0, P1, R0.x, R1.y, R0.x, R0.y)) return true;
        return false;
    }
    
    /**
     * Check whether two points are on the same side of a line
     * @param L0 The start of the line
     * @param L1 The end of the line
     */
    private static boolean isSameSide(
            Point2D.Double L0,
            Point2D.Double L1,
            double P0x,
            double P0y,
            double P1x,
            double P1y) {
        double A = L1.y-L0.y;
        double B = L0.x-L1.x;
        double C = (L1.x*L0.y)-(L0.x*L1.y);
        // The sign of the implicit line equation tells which side each point lies on. Points
        // exactly on the line (Z=0) are counted with the negative side.
        double Z0 = (A*P0x)+(B*P0y)+C;
        boolean Z0PositiveSide = (Z0>0.0);
        double Z1 = (A*P1x)+(B*P1y)+C;
        boolean Z1PositiveSide = (Z1>0.0);
        if (Z0PositiveSide==Z1PositiveSide) {
            return true;
        }
        return false;
    }

    /**
     * Check whether a triangle intersects a rectangle
     * @param P0 The first triangle point
     * @param P1 The second triangle point
     * @param P2 The third triangle point
     * @param R0 The rectangle min point
     * @param R1 The rectangle max point
     * @return True if the triangle intersects the rectangle
     */
    static boolean triangleIntersectsRectangle(
            Point2D.Double P0,
            Point2D.Double P1,
            Point2D.Double P2,
            Point2D.Double R0,
            Point2D.Double R1) {
        // Check whether the bounding box of the triangle intersects the rectangle
        double Pminx = P0.x;
        if (P1.x<Pminx) Pminx = P1.x;
        if (P2.x<Pminx) Pminx = P2.x;
        // Bounds that only touch a rectangle edge are rejected. This matches the strict edge tests
        // below.
        if (Pminx>=R1.x) {
    		// Triangle is outside the max x edge
    		return false;
    	}
        double Pmaxx = P0.x;
        if (P1.x>Pmaxx) Pmaxx = P1.x;
        if (P2.x>Pmaxx) Pmaxx = P2.x;
        if (Pmaxx<=R0.x) {
    		// Triangle is outside the min x edge
    		return false;
    	}
        double Pminy = P0.y;
        if (P1.y<Pminy) Pminy = P1.y;
        if (P2.y<Pminy) Pminy = P2.y;
        if (Pminy>=R1.y) {
    		// Triangle is outside the max y edge
    		return false;
    	}
        double Pmaxy = P0.y;
        if (P1.y>Pmaxy) Pmaxy = P1.y;
        if (P2.y>Pmaxy) Pmaxy = P2.y;
        if (Pmaxy<=R0.y) {
    		// Triangle is outside the min y edge
    		return false;
    	}
    	
        // Check each of the triangle edges
        // 0 to 1
        if (segmentIntersectsRectangle(P0, P1, R0, R1)) return true;

        // 1 to 2
        if (segmentIntersectsRectangle(P1, P2, R0, R1)) return true;

        // 2 to 0
        if (segmentIntersectsRectangle(P2, P0, R0, R1)) return true;
        
        // No edges intersect the boundary
        double X1 = (R0.x+R1.x)/2.0;
        double Y1 = (R0.y+R1.y)/2.0;
        
        // Doesn't intersect the boundary, so check whether the rectangle centre sits inside the triangle
        double centreX = (P0.x+P1.x+P2.x)/3.0;
        double centreY = (P0.y+P1.y+P2.y)/3.0;
        
        // Triangle is on the inside of the rectangle
        if (isPointInsideRectangle(new Point2D.Double(centreX, centreY), R0, R1)) return true;
        
        // Check whether the centroid and rectangle centre are on the same side of each side of the triangle
        if (!isSameSide(P0,P1,centreX,centreY,X1,Y1)) return false;
        if (!isSameSide(P1,P2,centreX,centreY,X1,Y1)) return false;
        if (!isSameSide(P2,P0,centreX,centreY,X1,Y1)) return false;

        // Rectangle is on the inside of the triangle
        return true;
    }
}
