/*
 * Keeps an ordered list of Point2D and fits a least-squares line y = a*x + b through it. Every add
 * and remove updates running sums of x, y, x*y and x*x and clears the RegressionValid flag.
 * linearRegression computes a and b from those sums and caches them until the list changes.
 * getCloseToLineFactor, calcFootPoint and crossSection read the stored a and b, so they reflect
 * the last regression run. getSubLines splits the points at large gaps and reports a fit for each
 * piece, and the length methods treat the points as a polyline.
 */
package com.torvibex.app.torvibex.tool.georeferencing.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.printf.PrintfFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Point2DList {

    /**
     * Changes must go through the add and remove methods so the running sums stay in step with
     * this vector.
     */
    private Vector<Point2D> points;

    public Point2DList() {
        points = new Vector<Point2D>();
    }

    private double a = 0;
    private double b = 0;

    /**
     * True while a, b and correlation match the current points; every change to the sums sets it
     * false.
     */
    private boolean RegressionValid = false;

    private double sumX = 0.0;
    private double sumY = 0.0;
    private double sumXY = 0.0;
    private double sumXX = 0.0;
    private double correlation = 0.0;

    /**
     * Compares both point lists.
     */
    public List<Integer> equals(Point2DList compareLists){
        // Returns the indices whose points differ under Point2D.equals(Point2D), a single -1 when
        // the sizes differ, or null when everything matches.
        List<Integer> div = new ArrayList<Integer>();
        
        if (points.size() == compareLists.size()){
            for(int i = 0; i < points.size(); i++){
                if (!this.getPoint(i).equals(compareLists.getPoint(i))){
                    div.add(i);
                }
            }
        }
        else {
            div.add(-1);
        }
        if (div.isEmpty()){
            return null;
        }
        return div;
    }

    private void addToSums(Point2D pt) {
        RegressionValid = false;
        sumX += pt.getX();
        sumY += pt.getY();
        sumXY += pt.getX() * pt.getY();
        sumXX += pt.getX() * pt.getX();
    }

    private void removeFromSums(Point2D pt) {
        RegressionValid = false;
        sumX -= pt.getX();
        sumY -= pt.getY();
        sumXY -= pt.getX() * pt.getY();
        sumXX -= pt.getX() * pt.getX();
    }

    public void addPoint(Point2D p) {
        addToSums(p);
        // The datum warning compares only with the last point in the list; the point is summed and
        // added either way.
        if (this.size() > 0 && !this.getPoint(this.size()-1).getDatum().equals(p.getDatum())) {
            Message.printWarning("Point2DList", "Point added with different datum.");
        }
        points.add(p);
    }

    public void addPoint(int i, Point2D p) {
        addToSums(p);
        // Checks the datum against the last element, not the neighbour at index i.
        if (this.size() > 0 && !this.getPoint(this.size()-1).getDatum().equals(p.getDatum())) {
            Message.printWarning("Point2DList", "Point added with different datum.");
        }
        points.add(i, p);
    }

    public void addCoord(int i, Coordinate c) {
        String strIndex = "Point " + i;
        // i only builds the name, such as "Point 3"; the point is appended at the end with count
        // 1.
        addPoint(new Point2D(c.getX(), c.getY(), strIndex));
    }

    public Point2D getPoint(String name) {
        int i;
        for (i = 0; i < points.size(); i++) {
            // The first exact name match wins; null when none matches.
            if (points.elementAt(i).getName().compareTo(name) == 0) {
                return points.get(i);
            }
        }
        return null;
    }

    public Point2D getPoint(int i) {
        return points.elementAt(i);
    }

    public List<Point2D> getPointList() {
        // Returns the live vector; changes made through it bypass the running sums and the
        // RegressionValid flag.
        return this.points;
    }

    public List<Coordinate> getCoordinateList() {
        // The list is new, but it holds the same Point2D objects.
        List<Coordinate> pts = new ArrayList<Coordinate>(points.size());
        pts.addAll(points);

        return pts;
    }

    public int getPointIndex(String name) {
        int i;

        for (i = 0; i < points.size(); i++) {
            if (points.elementAt(i).getName().compareTo(name) == 0) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return points.size();
    }

    public String name(int i) {
        return points.elementAt(i).getName();
    }

    public void removePoint(Object object) {
        Point2D p = (Point2D) object;
        // The sums are reduced before removal, so the object must be a Point2D that is in the list
        // for the sums to stay consistent; any other type throws ClassCastException.
        removeFromSums(p);
        points.remove(object);
    }

    public void removePoint(String na) {
        // Removes only the first point with that name; no match leaves everything unchanged.
        for (int i = 0; i < points.size(); i++) {
            Point2D p = points.get(i);
            if (p.getName().equals(na)){
                removeFromSums(p);
                points.remove(i);
                return;
            }
        }
    }

    public void removePoint(int i) {
        // Indices at or past the end are ignored; a negative index throws from Vector.get.
        if (i < size()) {
            Point2D p = points.get(i);
            removeFromSums(p);
            points.remove(i);
        }
    }

    public void clearPoints() {
        RegressionValid = false;
        a = 0.0;
        b = 0.0;

        sumX = 0.0;
        sumY = 0.0;
        sumXY = 0.0;
        sumXX = 0.0;

        points.clear();
    }

    @Override
    public String toString() {
        String str = "";

        for (int i = 0; i < points.size(); i++) {
            str += i + " " + points.elementAt(i) + "\n";
        }
        return str;

    }

    /**
     * Calculates the linear regression.
     *
     */
    public void linearRegression() throws Exception {
        int n = points.size();
        double sumXYdel = 0.0, sumXdel = 0.0, sumYdel = 0.0;
        double xavg = 0.0, yavg = 0.0;

        // The cached result stands until an add, remove or clear resets the flag.
        if (this.RegressionValid) {
            return;
        }

        // Verify there are enough points to do a linear regression.
        if (points.size() < 2) {
            throw new Exception("Too few (" + points.size() + ") points for linear regression calculation.");
        }

        // Calculate linear regression coefficients.
        double delta = n * sumXX - sumX * sumX;
        // Closed-form least squares from the running sums. For (0,1), (1,3), (2,5): n 3, sumX 3,
        // sumY 9, sumXY 13, sumXX 5, delta = 15 - 9 = 6, a = (39 - 27)/6 = 2 and b = (45 - 39)/6 =
        // 1. When every x is equal, delta is 0 and a and b come out NaN without an exception.
        a = (n * sumXY - sumX * sumY) / delta;
        b = (sumY * sumXX - sumX * sumXY) / delta;

        // Calculate averages.
        xavg = sumX / n;
        yavg = sumY / n;

        Point2D p;
        // A second pass, centred on the means, gives the Pearson correlation r from the summed
        // products and squares of the deviations.
        for (int i = 0; i < points.size(); i++) {
            p = points.elementAt(i);
            double xd = p.getX() - xavg;
            double yd = p.getY() - yavg;

            sumXYdel += xd * yd;
            sumXdel += xd * xd;
            sumYdel += yd * yd;
        }
        correlation = sumXYdel / Math.sqrt(sumXdel * sumYdel);
        RegressionValid = true;
    }

    /*
     * Only available if the linear regression has been done.
     */
    public double getCloseToLineFactor(double e) {
        double dist;
        int nb = 0;

        if (RegressionValid) {
            // dist is the signed perpendicular distance from y = a*x + b, (a*x - y + b) / sqrt(a*a
            // + 1). With a 0 and b 0, a point at y 0.5 is 0.5 away and counts when e is 1.
            double rho = Math.sqrt(a * a + 1.0);

            for (int i = 0; i < points.size(); i++) {
                Point2D pt = this.getPoint(i);
                dist = (a / rho) * pt.getX() - ((1.0 / rho) * pt.getY()) + b / rho;
                if (Math.abs(dist) < e) {
                    nb++;
                }
            }
            // The result is the percentage of points strictly closer than e, from 0 to 100; it is
            // 0 when no valid regression exists.
            return 100.0 * nb / points.size();
        } else {
            return 0;
        }

    }

    public ArrayList<Point2DList> getSubLines(double e) {
        ArrayList<Point2DList> linesList = new ArrayList<Point2DList>();
        String sep = new String();
        int lastSep = 1;

        // The gap limit is 3e, compared squared: with e 1, consecutive points more than 3 apart
        // start a new sub-list.
        double e2 = e * e * 9;

        Point2DList curList = new Point2DList();
        linesList.add(curList);
        // Needs at least one point; an empty list throws from getPoint(0).
        curList.addPoint(this.getPoint(0));

        Point2D curPt = this.getPoint(0), lastPt;
        for (int i = 1; i < points.size(); i++) {
            lastPt = curPt;
            curPt = this.getPoint(i);

            double dx = curPt.getX() - lastPt.getX();
            double dy = curPt.getY() - lastPt.getY();

            double dist = dx * dx + dy * dy;

            if (dist > e2) {
                curList = new Point2DList();
                linesList.add(curList);

                // sep collects each finished sub-list's size, so runs of 4 and 2 points print as
                // "4,2".
                sep += lastSep + ",";
                lastSep = 0;
            }

            // Sub-lists hold the same Point2D objects as this list.
            curList.addPoint(curPt);
            lastSep++;
        }
        sep += lastSep;

        // Statistics are printed only when the points split; a regression failure for a piece is
        // printed rather than thrown.
        if (linesList.size() > 1) {
            Message.print("Point2DList", "There are " + linesList.size() + " sublines. (" + sep + ")");

            for (int j = 0; j < linesList.size(); j++) {
                Point2DList list = linesList.get(j);
                try {
                    list.linearRegression();
                    double c = list.getRegressionCoefficient();
                    double f = list.getCloseToLineFactor(e);
                    PrintfFormat s1 = new PrintfFormat("   %6.3f ");
                    PrintfFormat s2 = new PrintfFormat("   %6.3f ");
                    Message.print("Point2DList", "Subline " + j + ": r = " + s1.sprintf(c) + ", has " + list.size() + " points on subline, " + s2.sprintf(f) + " % of the points are closer than " + e + " mm to the line.");
                } catch (Exception ex) {
                    Message.print("Point2DList", "Linear Regression calculation failed for subLine " + j + " having " + list.size() + " points.");
                }
            }
        }
        return linesList;
    }

    /*
     * Find the foot point of the perpendicular line through point p.
     */
    public Point2D calcFootPoint(Point2D p) throws Exception {
        Point2D fp = null;

        // A near-zero slope means a horizontal line, so the foot lies straight above or below p,
        // at y = b.
        if (Math.abs(a) < 0.000001) {
            return new Point2D(p.getX(), b);
        } else {
            // Slope of the perpendicular.
            double aperp = -1.0 / a;
            // constant part of the perpendicular line.
            double bperp = (p.getX() / a) + p.getY();

            try {
                // The perpendicular through p is y = -x/a + (px/a + py). For a 1, b 0 and p (0,
                // 2), this is y = -x + 2, with its foot at (1, 1).
                fp = crossSection(aperp, bperp);
            } catch (Exception ex) {
                throw (ex);
            }
        }
        return fp;

    }

    public Point2D crossSection(double a2, double b2) throws Exception {
        Point2D fp = null;

        // Intersects y = a*x + b with y = a2*x + b2 at x = (b - b2)/(a2 - a); slopes within 1e-6
        // of each other count as parallel, which is logged and thrown.
        if (Math.abs(a - a2) > 0.000001) {
            double px = (b - b2) / (a2 - a);
            fp = new Point2D(px, (a2 * px) + b2);
        } else {
            Message.print("Point2DList", "Impossible to calculate cross section, lines are parallel.");
            Message.print("Point2DList", "Line1 a = " + a);
            Message.print("Point2DList", "Line2 a = " + a2);
            throw (new Exception("Impossible to calculate cross section, lines are parallel."));

        }
        return fp;
    }

    public double getA() {
        // Slope from the last regression; 0 before any regression or after clearPoints.
        return a;
    }

    public double getB() {
        return b;
    }

    public double getRegressionCoefficient() throws Exception {
        // Runs or reuses the regression; a failure is printed here and rethrown.
        try {
            this.linearRegression();
        } catch (Exception ex) {
            Message.print("Point2DList", "Linear Regression calculation failed:" + ex);
            throw ex;
        }

        return correlation;
    }

    public double getLength() {
        double length = 0.0;

        // Sum of the segment lengths along the polyline; 0 with fewer than two points.
        for (int i = 0; i < size()-1; i++) {
            length += segmentLength(i);
        }
        return length;
    }

    private double segmentLength(int i) {
        double dx = getPoint(i+1).getX() - getPoint(i).getX();
        double dy = getPoint(i+1).getY() - getPoint(i).getY();

        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Adds full segments 0 to segToAdd - 1, then fractionOfSeg of segment segToAdd, which needs
     * point segToAdd + 1 to exist. For (0,0), (3,4), (3,10), lengthUntilSegment(1, 0.5) = 5 + 3 =
     * 8.
     */
    public double lengthUntilSegment(int segToAdd, double fractionOfSeg){

        double length = 0.0;
        
        for (int i = 0; i < segToAdd; i++) {
            length += segmentLength(i);
        }

        // Only add a fraction of the next segment.
        length += segmentLength(segToAdd) * fractionOfSeg;

        return length;

    }

}
