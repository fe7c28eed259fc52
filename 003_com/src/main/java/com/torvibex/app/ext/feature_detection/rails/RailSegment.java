/*
 * Measures a stretch of track inside a window of points and keeps the result as 3D lines. measure
 * projects the points into a frame aligned with the travel direction and removes a linear height
 * trend. It then calls findTrack for the followed rail at offset 0 and, when a gauge is given, for
 * the other rail at that offset. findTrack scans candidate offsets, scores them with Utils or
 * UtilsEmbedded and fits the best one. toLine adds the trend back to turn a fit into an OLine3D,
 * and the accessors derive points on the left or right head from those lines.
 */
package com.torvibex.app.ext.feature_detection.rails;

import com.torvibex.app.ext.feature_detection.rails_embedded.UtilsEmbedded;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * One measured piece of a track: the fitted head lines of its left and right rail (only the left
 * one for a single rail) from the start to the end of the scan window.
 */
public class RailSegment {
    /** Line of the followed rail, from the start to the end of the segment */
    private OLine3D direction;
    /**
     * The right line stays null for a single rail; the followed rail is stored as left or right
     * depending on which side the other rail lies.
     */
    private OLine3D left;
    private OLine3D right;
    /**
     * Half widths come from element 4 of the fits and shift representation points to the head
     * edges.
     */
    private double leftHalfWidth;
    private double rightHalfWidth;
    /** Horizontal unit vector of the travel direction */
    private double[] dir;
    /** Signed offset of the other rail from the followed one, positive on the left */
    private double gauge;
    /**
     * Start and end points of each found head, two per rail, filled once in measure.
     */
    private List<SpatialPoint> intermediateResults = new ArrayList<>();

    /**
     * Measures the segment in the points of its scan window.
     *
     * @param start  expected start of the followed rail
     * @param dir    horizontal unit vector of the travel direction
     * @param gauge  expected signed offset of the other rail, or null for a single rail
     * @return the segment, or null if a rail is not found or the track width varies too much
     */
    protected static RailSegment measure(List<Coord3dDouble> pts, Coord3dDouble start, double[] dir, double length,
                                         Double gauge, Params params, boolean embedded) {
        // local frame: t along the travel direction, u to the left, z relative to the trend of the
        // window along t
        List<Integer> inside = new ArrayList<>();
        int n = pts.size();
        double[] t = new double[n];
        double[] u = new double[n];
        double[] z = new double[n];
        for (int i = 0; i < n; i++) {
            Coord3dDouble c = pts.get(i);
            double dx = c.getX() - start.getX();
            double dy = c.getY() - start.getY();
            // Example: with dir (1,0), a point 2 east and 3 north of start gives t=2 and u=3, so
            // positive u lies to the left of travel.
            t[i] = dx * dir[0] + dy * dir[1];
            u[i] = -dx * dir[1] + dy * dir[0];
            z[i] = c.getZ();
            // Only points between start and start+length along t are used; u is not limited here,
            // so points beside the track stay in.
            if (t[i] >= 0 && t[i] <= length)
                inside.add(i);
        }
        // With fewer than 3 points in the window no segment is measured.
        if (inside.size() < 3)
            return null;
        // Compact copies of the window points, indexed 0 to inside.size()-1, which the later fits
        // use.
        double[] ti = new double[inside.size()];
        double[] ui = new double[inside.size()];
        double[] zi = new double[inside.size()];
        for (int k = 0; k < inside.size(); k++) {
            ti[k] = t[inside.get(k)];
            ui[k] = u[inside.get(k)];
            zi[k] = z[inside.get(k)];
        }
        // Every window point takes part in the trend fit.
        List<Integer> all = new ArrayList<>();
        for (int k = 0; k < ti.length; k++)
            all.add(k);
        // trend[0] is the height at t=0 and trend[1] the slope, as the residual formula below uses
        // them.
        double[] trend = Utils.fitLine(ti, zi, all);
        double[] res = new double[zi.length];
        // Residuals compare heights against the window's general slope; for trend {100, 0.01}, a
        // point at t=4 with z=100.2 has residual 0.16.
        for (int k = 0; k < zi.length; k++)
            res[k] = zi[k] - (trend[0] + trend[1] * ti[k]);

        // The followed rail is searched around u=0, that is, along start.
        double[] a = findTrack(ti, ui, res, 0, length, params, embedded);
        if (a == null)
            return null;
        double[] b = null;
        if (gauge != null) {
            // The other rail is searched around the expected gauge. Example: with gauge 1.5 and a
            // measured b[0]-a[0] of 1.58, the segment survives only if _variation_dist_tracks_max
            // is at least 0.08.
            b = findTrack(ti, ui, res, gauge, length, params, embedded);
            if (b == null || Math.abs(b[0] - a[0] - gauge) > params._variation_dist_tracks_max)
                return null;
        }
        RailSegment segment = new RailSegment();
        segment.dir = dir;
        OLine3D lineA = segment.toLine(start, a, trend, length);
        // direction always follows rail a, whichever side it ends up on.
        segment.direction = lineA;
        // A negative offset puts b at smaller u, that is to the right, so a is the left rail; a
        // single rail is also stored as left.
        if (b == null || b[0] - a[0] < 0) {
            segment.left = lineA;
            segment.leftHalfWidth = a[4];
            if (b != null) {
                segment.right = segment.toLine(start, b, trend, length);
                segment.rightHalfWidth = b[4];
            }
        } else {
            segment.left = segment.toLine(start, b, trend, length);
            segment.leftHalfWidth = b[4];
            segment.right = lineA;
            segment.rightHalfWidth = a[4];
        }
        // The measured start offset, not the expected one, positive when the other rail is to the
        // left.
        segment.gauge = b == null ? 0 : b[0] - a[0];
        // A null right line is skipped, giving two points for a single rail and four for a pair.
        for (OLine3D line : new OLine3D[]{segment.left, segment.right}) {
            if (line != null) {
                segment.intermediateResults.add(new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{line.getPoint0().getCoordinate()}));
                segment.intermediateResults.add(new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{line.getPoint1().getCoordinate()}));
            }
        }
        return segment;
    }

    /**
     * Searches the rail around the expected across position, by steps of _repos_tracks_step up to
     * _repos_tracks_step_max away, and fits it: {u0, u1, z0, z1, halfWidth} or null if the best
     * candidate is not _diff_z_min above (or, embedded, below) its context.
     */
    private static double[] findTrack(double[] t, double[] u, double[] z, double expected, double length, Params params, boolean embedded) {
        double half = params._railTrackWidth / 2;
        double best = Double.NEGATIVE_INFINITY;
        Double bestC = null;
        // Falls back to the rail track width when no positive step is set, which also keeps the
        // loop from stalling on a zero step.
        double step = params._repos_tracks_step > 0 ? params._repos_tracks_step : params._railTrackWidth;
        // The 1e-9 slack keeps the last candidate despite rounding in repeated additions; for
        // example, expected 0, range 0.1 and step 0.05 test about -0.1, -0.05, 0, 0.05 and 0.1.
        for (double c = expected - params._repos_tracks_step_max; c <= expected + params._repos_tracks_step_max + 1.0e-9; c += step) {
            double score = embedded
                    ? UtilsEmbedded.getGrooveDepth(u, z, c, half, params._railTrackContext, params._trackThickness)
                    : Utils.getHeadHeight(u, z, c, half, params._railTrackContext, params._trackThickness);
            // The strict comparison keeps the first, lowest offset among equal scores.
            if (score > best) {
                best = score;
                bestC = c;
            }
        }
        // bestC stays null when the range is empty, for example when _repos_tracks_step_max is
        // negative.
        if (bestC == null || best <= params._diff_z_min)
            return null;
        // The fit is made around the best candidate, not around the expected offset.
        return embedded ? UtilsEmbedded.fitGroove(t, u, z, bestC, length, params) : Utils.fitHead(t, u, z, bestC, length, params);
    }

    /**
     * fit[0] and fit[1] are across offsets at t=0 and t=length; the heights add the residual fit
     * to the trend value at those t, undoing the trend removal in measure.
     */
    private OLine3D toLine(Coord3dDouble start, double[] fit, double[] trend, double length) {
        Coord3dDouble c0 = Utils.move(start, dir, 0, fit[0]);
        Coord3dDouble c1 = Utils.move(start, dir, length, fit[1]);
        return new OLine3D(new OPoint3D(c0.getX(), c0.getY(), trend[0] + fit[2], true),
                new OPoint3D(c1.getX(), c1.getY(), trend[0] + trend[1] * length + fit[3], true), false);
    }

    /**
     * Point of the left rail at the position (0 start, 1 end) of the segment: the centre of the
     * head, or its edge toward (inside) or away from (outside) the other rail
     */
    public Coord3dDouble getLeftTrackRepresentationPoint(double position, String trackId) {
        return getRepresentationPoint(left, leftHalfWidth, 1, position, trackId);
    }

    /**
     * Point of the right rail at the position of the segment, or null for a single rail
     */
    public Coord3dDouble getRightTrackRepresentationPoint(double position, String trackId) {
        return getRepresentationPoint(right, rightHalfWidth, -1, position, trackId);
    }

    /**
     * @param inside +1 if the other rail lies to the right of this one, -1 if to the left
     */
    private Coord3dDouble getRepresentationPoint(OLine3D line, double halfWidth, int inside, double position, String trackId) {
        if (line == null)
            return null;
        // position is passed straight to OLine3D.getPoint.
        Coord3dDouble c = line.getPoint(position).getCoordinate();
        double shift = 0;
        // Inside moves toward the other rail: for the left rail (inside +1) with half width 0.035,
        // the shift is -0.035 in u, to the right; any other trackId keeps the head centre.
        if (ParamsDefinition.SELECTION_TRACK_POINT_INSIDE.equals(trackId))
            shift = -inside * halfWidth;
        else if (ParamsDefinition.SELECTION_TRACK_POINT_OUTSIDE.equals(trackId))
            shift = inside * halfWidth;
        // Shifted across the travel direction only, with 0 along it.
        return Utils.move(c, dir, 0, shift);
    }

    /**
     * The line of the followed rail from the start to the end of the segment
     */
    public OLine3D getDirection() {
        return direction;
    }

    /**
     * Measured signed offset of the other rail from the followed one, 0 for a single rail
     */
    public double getGauge() {
        return gauge;
    }

    /**
     * The start and end points of the fitted rail heads
     */
    public List<SpatialPoint> getIntermediateResults() {
        // Returns the field's list itself, not a copy.
        return intermediateResults;
    }
}
