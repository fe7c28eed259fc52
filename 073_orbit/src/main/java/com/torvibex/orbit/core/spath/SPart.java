/*
 * Stores a path as an ordered list of segments (move, line, arc, quadratic, cubic, close) that all
 * share one coordinate model. Builder calls such as lineTo and close append to that list.
 * Coordinate access goes through SegmentUtil, which flattens the segments' coordinates into one
 * indexed sequence. Length, area, flattening and bounds walk the segments through SegmentIterator,
 * ParametricSegmentIterator and LineSegmentIterator. For the I_DataObject mechanism, parts are
 * rebuilt in newDataObject: an SPartData collects the raw type bytes and coordinates, and
 * SegmentUtil.createSegments turns them back into segments. Setting property values directly on an
 * SPart is refused.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ListCoordinateIterator;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.segment.ArcSegment;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.core.spath.segment.ParametricSegmentIterator;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.memory.MemoryUse;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class SPart implements I_DataObject {

    /**
     * These are the same three names and keys that SPartData declares, so the values written by
     * getPropertyValue can be read back through SPartData; properties are matched by object
     * identity, not by name.
     */
    private static final DataPropertyDefinition modelProperty = new DataPropertyDefinition("Model", "m", CoordinateModel.class.getName(), false);
    private static final DataPropertyDefinition typeProperty = new DataPropertyDefinition("Type", "t", "2", true);
    private static final DataPropertyDefinition coordinateProperty = new DataPropertyDefinition("Coordinate", "c", Coordinate.class.getName(), true);
    private static final DataPropertyDefinition properties[] = {modelProperty, typeProperty, coordinateProperty};

    private CoordinateModel coordinateModel;
    private ArrayList<Segment> segments;

    // ****
    // Constructor
    // ****

    public SPart(CoordinateModel coordinateModel) {
        // A part is never without a model, and the segment list starts empty with room for five
        // segments.
        if (coordinateModel == null) throw new IllegalArgumentException("SPart : Coordinate model is null");
        this.coordinateModel = coordinateModel;
        this.segments = new ArrayList<Segment>(5);
    }

    // ****
    // SPart creation
    // ****

    public static SPart fromSegments(CoordinateModel coordinateModel, ArrayList<Segment> segments) {
        SPart spart = new SPart(coordinateModel);
        // The caller's list is installed as it is, so later changes made through the caller's list
        // and through this part affect each other.
        spart.segments = segments;
        return spart;
    }

    public static SPart fromTriangle3D(Coordinate p0, Coordinate p1, Coordinate p2) {
        // The result is always in the 3D model with four segments, move p0, line p1, line p2,
        // close, and its end coordinate resolves to p0.
        SPart spart = new SPart(CoordinateModel.CM_3D);
        spart.segments.add(new SegmentMove(p0));
        spart.segments.add(new SegmentLine(p1));
        spart.segments.add(new SegmentLine(p2));
        spart.segments.add(new SegmentClose());
        return spart;
    }

    public static SPart fromCoordinates(Coordinate[] coordinates, boolean autoClose) {
        // The model is taken from the first coordinate, so an empty array throws
        // ArrayIndexOutOfBoundsException; the first lineTo on the empty part becomes a move, so
        // three coordinates with autoClose give move, line, line, close.
        SPart spart = new SPart(CoordinateModel.getInstanceForCoordinate(coordinates[0]));
        for (int i = 0; i < coordinates.length; i++) {
            spart.lineTo(coordinates[i]);
        }
        if (autoClose) spart.close();
        return spart;
    }

    // ****
    // I_DataObject formal
    // ****

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        SPartData el = new SPartData();
        // The initializer fills the temporary SPartData, and its return value is not used.
        initializer.setPropertyValues(el);
        byte[] segmentTypes = el.getBytes();
        Coordinate[] coordinates = el.getCoordinates();
        // Segment types and coordinates are paired by SegmentUtil from the two flat arrays, each
        // passed with its full length.
        ArrayList<Segment> segments = SegmentUtil.createSegments(segmentTypes, segmentTypes.length, coordinates, coordinates.length);
        SPart spart = new SPart(el.getCoordinateModel());
        for (Segment segment : segments) spart.add(segment);
        return spart;
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new definition list is built on every call over the shared static property array.
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition prop, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        // The type property yields the segment type codes and the coordinate property yields all
        // segment coordinates flattened in segment order, which is the layout that newDataObject
        // consumes.
        if (prop == modelProperty) setter.setObject(coordinateModel);
        else if (prop == typeProperty) setter.setBytes(SegmentUtil.getTypes(segments));
        else if (prop == coordinateProperty) setter.setObjects(SegmentUtil.getCoordinates(segments));
        else throw new PropertyNotFoundException(prop);
    }

    public final void setPropertyValue(DataPropertyDefinition prop, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        // This method always throws, whatever property is passed; a part's content is restored
        // only through newDataObject.
        throw new RuntimeException("SPart : The property values of a spatial part cannot be set directly");
    }

    // ****
    // SPart information
    // ****

    public final CoordinateModel getCoordinateModel() {
        return coordinateModel;
    }

    public final void changeCoordinateModel(CoordinateModel coordinateModel) {
        if (coordinateModel == null) throw new IllegalArgumentException("SPart : New coordinate model is null");
        // Segments are converted before the field is updated, so if a segment throws, earlier
        // segments are already converted while the model field keeps its old value.
        for (Segment segment : segments) segment.changeCoordinateModel(coordinateModel);
        this.coordinateModel = coordinateModel;
    }

    public final boolean isEmpty() {
        if (getSegmentCount() == 0) return true;
        else return false;
    }

    public final ArrayList<Segment> getSegments() {
        return segments;
    }

    // ****
    // Segments
    // ****

    public final int getSegmentCount() {
        return segments.size();
    }

    public final Segment getSegment(int index) {
        return segments.get(index);
    }

    /**
     * The explicit range check makes an invalid index throw ArrayIndexOutOfBoundsException
     * carrying the index, unlike getSegment, which leaves the check to ArrayList.
     */
    public final int getSegmentType(int index) {
        if (index < 0 || index >= segments.size()) throw new ArrayIndexOutOfBoundsException(index);
        else return segments.get(index).getType();
    }

    public final Segment getStartSegment() {
        // An empty part gives null here, whereas getEndType, getStartCoordinate and
        // getEndCoordinate throw instead.
        if (segments.size() == 0) return null;
        else return segments.get(0);
    }

    public final Segment getEndSegment() {
        if (segments.size() == 0) return null;
        else return segments.get(segments.size() - 1);
    }

    public final int getEndType() throws RuntimeException {
        int idx = segments.size() - 1;
        if (idx < 0) throw new RuntimeException("SPart : No segments in part");
        Segment segment = segments.get(idx);
        int type = segment.getType();
        return type;
    }

    // ****
    // Coordinates
    // ****

    public final int getCoordinateCount() {
        // Counts and indexes here refer to the flattened coordinate sequence across all segments,
        // not to segment positions.
        return SegmentUtil.getCoordinateCount(segments);
    }

    public final Coordinate getCoordinate(int index) {
        return SegmentUtil.getCoordinate(segments, index);
    }

    public final void setCoordinate(int index, Coordinate coordinate) {
        SegmentUtil.setCoordinate(segments, index, coordinate);
    }

    public final Coordinate getStartCoordinate() throws RuntimeException {
        if (segments.size() == 0) throw new RuntimeException("SPart : No segments in part");
        return segments.get(0).getFirstCoordinate();
    }

    public final Coordinate getEndCoordinate() throws RuntimeException {
        if (segments.size() == 0) throw new RuntimeException("SPart : No segments in part");
        Segment segment = segments.get(segments.size() - 1);
        // A close segment carries no coordinate of its own, so the end of a closed part is its
        // start coordinate.
        if (segment instanceof SegmentClose) return getStartCoordinate();
        else return segment.getLastCoordinate();
    }

    // ****
    // Iterators
    // ****

    public final SegmentIterator getSegmentIterator() {
        return SegmentIterator.forPart(this);
    }

    public final ParametricSegmentIterator getParametricSegmentIterator() {
        return new ParametricSegmentIterator(getSegmentIterator());
    }

    public final CoordinateIterator getCoordinateIterator() {
        // The iterator runs over the array produced by listCoordinates at the time of the call, so
        // segments added afterwards are not seen.
        Coordinate[] coords = listCoordinates();
        return new ListCoordinateIterator(coords, 0, coords.length);
    }

    // ****
    // Indication
    // ****

    public final boolean isClosed() {
        // With fewer than two segments a part is never closed; otherwise a trailing close segment
        // suffices, or else start and end must be equal, so move (0,0), line (1,0), line (0,0)
        // counts as closed.
        if (segments.size() < 2) return false;

        Segment segment = segments.get(segments.size() - 1);
        if (segment instanceof SegmentClose) return true;
        if (getCoordinateCount() < 2) return false;

        Coordinate start = getStartCoordinate();
        Coordinate end = getEndCoordinate();
        return start.isEqual(end);
    }

    public final double calculateLength() {
        double length = 0.0;
        ParametricSegmentIterator parametricIterator = getParametricSegmentIterator();
        while (parametricIterator.hasNext()) {
            // Only 2D length is summed, so z values never change the result.
            length += parametricIterator.next().getLength2D();
        }
        return length;
    }

    public final double calculateArea() {

        // Open parts give zero area without walking any segments.
        if (!isClosed()) return 0.0d;

        double area = 0.0d;
        Coordinate firstThreePoint = null;

        // Flatness 0.0 is passed when flattening curves, and each resulting straight edge
        // contributes to a fan of triangles anchored at the first point.
        LineSegmentIterator lineSegmentIterator = new LineSegmentIterator(getParametricSegmentIterator(), 0.0);
        while (lineSegmentIterator.hasNext()) {

            // Fetching step
            LineSegment lineSegment = lineSegmentIterator.next();
            Coordinate p0 = lineSegment.getPoint0();
            Coordinate p1 = lineSegment.getPoint1();

            // Initialisation
            if (firstThreePoint == null) firstThreePoint = p0;

            double ax = p0.getX() - firstThreePoint.getX();
            double ay = p0.getY() - firstThreePoint.getY();

            double bx = p1.getX() - firstThreePoint.getX();
            double by = p1.getY() - firstThreePoint.getY();

            // This adds twice the signed area of the triangle formed by the anchor and the edge;
            // for the square (0,0),(2,0),(2,2),(0,2) the edges contribute 0, 4, 4 and 0.
            area += ax * by - ay * bx;

        }

        // Halving and taking the absolute value makes the result independent of winding direction,
        // so the square above gives 8 * 0.5 = 4.
        return Math.abs(area * 0.5d);
    }

    public final boolean isWellFormedLine() {
        // Writing the test as !(x > 0) also rejects NaN as well as zero length.
        if (!(calculateLength() > 0.0)) return false;
        if (Lines.isSelfIntersectingPart(this)) return false;
        return true;
    }

    public final boolean isWellFormedArea() {
        // The well-formed area check requires positive area, which also means the part must be
        // closed, and no self-intersection.
        if (!(calculateArea() > 0.0)) return false;
        if (Lines.isSelfIntersectingPart(this)) return false;
        return true;
    }

    public final boolean isWellFormed(boolean area) {
        if (area) return isWellFormedArea();
        else return isWellFormedLine();
    }

    // ****
    // Change
    // ****

    public final void add(Segment segment) {
        segments.add(segment);
    }

    public final void addAt(int index, Segment segment) {
        segments.add(index, segment);
    }

    public final void addPart(SPart part, boolean using2D) throws IllegalArgumentException {
        // Appending is refused once this part ends with a close segment, but an empty part always
        // accepts.
        if ((getSegmentCount() > 0) && (getEndSegment() instanceof SegmentClose)) {
            throw new IllegalArgumentException("SPart : Cannot add to a closed part " + this);
        }
        for (int i = 0; i < part.getSegmentCount(); i++) {
            Segment segment = part.getSegment(i);
            // A move segment becomes a line to its coordinate
            if ((segment.getType() == SegmentMove.TYPE) && (getSegmentCount() > 0)) {
                Coordinate end = getEndCoordinate();
                Coordinate newStart = segment.getCoordinate(0);
                if (using2D) {
                    if (!newStart.isEqual2D(end)) lineTo(newStart);
                } else if (!newStart.isEqual(end)) lineTo(newStart);
            } else add(segment);
        }
    }

    public final void remove(int index) {
        // Index 0 is rejected like an out-of-range index, so this method never removes the first
        // segment.
        if ((index > 0) && (index < segments.size())) segments.remove(index);
        else throw new IllegalArgumentException("SPart : Cannot remove a segment at index " + index + " (" + segments.size() + " segments)");
    }

    public final void clear() {
        segments.clear();
    }

    // ****
    // Path builder
    // ****

    public final void moveTo(Coordinate coordinate) {
        add(new SegmentMove(coordinate));
    }

    public final void lineTo(Coordinate coordinate) {
        // On an empty part the first point becomes a move, so that every path starts with a move
        // segment.
        if (segments.size() == 0) add(new SegmentMove(coordinate));
        else add(new SegmentLine(coordinate));
    }

    public final void arcTo(Coordinate circlePoint, Coordinate endPoint) {
        // The arc runs from the current end, through circlePoint, to endPoint.
        add(new SegmentArc(circlePoint, endPoint));
    }

    public final void quadTo(Coordinate controlPoint, Coordinate endPoint) {
        add(new SegmentQuadratic(controlPoint, endPoint));
    }

    public final void cubicTo(Coordinate controlPoint1, Coordinate controlPoint2, Coordinate endPoint) {
        add(new SegmentCubic(controlPoint1, controlPoint2, endPoint));
    }

    public final void close() {
        add(new SegmentClose());
    }

    // ****
    // Copy / Compare
    // ****

    public final SPart copy(boolean copySegments) {
        SPart copy = new SPart(coordinateModel);

        if (copySegments) {
            copy.segments = new ArrayList<Segment>(segments.size());
            // With a deep copy each segment is duplicated through copySegment(true); the shallow
            // branch gives a new list holding the same segment objects, so list edits stay
            // separate but changes to a segment show in both parts.
            for (int i = 0; i < segments.size(); i++) copy.segments.add(segments.get(i).copySegment(true));
        } else {
            copy.segments = new ArrayList<Segment>(segments.size());
            for (int i = 0; i < segments.size(); i++) copy.segments.add(segments.get(i));
        }

        return copy;
    }

    public final boolean same(SPart cmp) {
        // The model must match first, then the segment count, then every segment pairwise in
        // order; a null cmp throws.
        if (!cmp.coordinateModel.same(coordinateModel)) return false;
        if (cmp.segments.size() != segments.size()) return false;
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            Segment cmpSegment = cmp.segments.get(i);
            if (Segment.sameSegment(cmpSegment, segment) == false) return false;
        }
        return true;
    }

    // ****
    // Coordinates
    // ****

    public final Coordinate[] listCoordinates() {
        return SegmentUtil.getCoordinates(segments);
    }

    public final Coordinate[] listCoordinateRange(int index0, int length) {
        Coordinate[] full = listCoordinates();
        Coordinate[] range = new Coordinate[length];
        // Entries are copied from the flattened coordinate array, so index0 + length past its end
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < length; i++) range[i] = full[index0 + i];
        return range;
    }

    // ****
    // Utilities
    // ****

    // Segment types: 1 move, 2 line, 3 arc, 5 quadratic, 6 cubic, 7 close
    private static ArrayList<Segment> reverseSegments(ArrayList<Segment> segments) {
        // Reversal produces a new list; a part with only one segment yields an empty list, because
        // the loop never visits index 0.
        ArrayList<Segment> list = new ArrayList<Segment>(segments.size());
        if (segments.size() == 0) return list;

        boolean isClosed = false;
        // The walk goes from the last segment down to index 1, and each segment's new end point is
        // the previous segment's last coordinate, since a segment stores only where it ends.
        for (int i = 0; i < segments.size() - 1; i++) {
            int idx = segments.size() - 1 - i;
            Segment segment = segments.get(idx);
            Segment previous = segments.get(idx - 1);
            Coordinate lastCoordinate = previous.getLastCoordinate();
            // A trailing close starts the reversed path with a move to the original start and then
            // a line to the point before the close.
            if (segment.getType() == SegmentClose.TYPE) {
                isClosed = true;
                list.add(new SegmentMove(segments.get(0).getFirstCoordinate()));
                list.add(new SegmentLine(lastCoordinate));
            } else if (segment.getType() == SegmentLine.TYPE) {
                if (list.size() == 0) list.add(new SegmentMove(segment.getLastCoordinate()));
                // When a closed part reaches its first line, a close segment is written instead of
                // a line back to the start; so move A, line B, line C, close becomes move A, line
                // C, line B, close.
                if ((idx == 1) && isClosed) list.add(new SegmentClose());
                else list.add(new SegmentLine(lastCoordinate));
            } else if (segment.getType() == SegmentArc.TYPE) {
                // When the part is open, the first reversed segment must begin with a move to that
                // segment's end point; so move A, line B, quad(Q, C) becomes move C, quad(Q, B),
                // line A.
                if (list.size() == 0) list.add(new SegmentMove(segment.getLastCoordinate()));
                list.add(new SegmentArc(segment.getCoordinate(0), lastCoordinate));
            } else if (segment.getType() == SegmentQuadratic.TYPE) {
                if (list.size() == 0) list.add(new SegmentMove(segment.getLastCoordinate()));
                list.add(new SegmentQuadratic(segment.getCoordinate(0), lastCoordinate));
            } else if (segment.getType() == SegmentCubic.TYPE) {
                if (list.size() == 0) list.add(new SegmentMove(segment.getLastCoordinate()));
                // The two cubic control points swap order so that the reversed curve follows the
                // same shape.
                list.add(new SegmentCubic(segment.getCoordinate(1), segment.getCoordinate(0), lastCoordinate));
            } else throw new RuntimeException("SPart : Invalid segment type " + segment.getType());
        }
        return list;
    }

    public final void inverse() {
        // The field is replaced by a new list, so a list shared through fromSegments or
        // getSegments keeps the old order.
        segments = reverseSegments(segments);
    }

    public final SPart inverseCopy() {
        SPart reversed = new SPart(coordinateModel);
        reversed.segments = reverseSegments(segments);
        return reversed;
    }

    // ****
    // Transformation
    // ****

    public final void transformAffine(AffineTransform affineTransform) {
        // A null transform leaves the part unchanged.
        if (affineTransform == null) return;
        Point2D.Double ptSrc = new Point2D.Double(0.0d, 0.0d);
        for (Segment segment : segments) {
            for (int i = 0; i < segment.getCoordinateCount(); i++) {
                Coordinate coordinate = segment.getCoordinate(i);
                ptSrc.x = coordinate.getX();
                ptSrc.y = coordinate.getY();
                // AffineTransform accepts the same point as source and destination, so one Point2D
                // is reused for every coordinate.
                affineTransform.transform(ptSrc, ptSrc);
                // Only x and y are updated, directly on the stored coordinate objects, so z is
                // untouched and every holder of those objects sees the change.
                coordinate.setX(ptSrc.x);
                coordinate.setY(ptSrc.y);
            }
        }
    }

    public final SPart transform(CoordinateTransform coordinateTransform, boolean reverse) {
        if (coordinateTransform == null) return this;
        for (Segment segment : segments) {
            for (int i = 0; i < segment.getCoordinateCount(); i++) {
                Coordinate coordinate = segment.getCoordinate(i);
                // Each coordinate is copied before it is transformed and then stored back, so
                // coordinate objects held elsewhere are not altered, unlike transformAffine; the
                // segments themselves are still changed in place and this same part is returned.
                coordinate = coordinate.copy();
                if (reverse) coordinateTransform.inverseTransformTo(coordinate, coordinate);
                else coordinateTransform.transformTo(coordinate, coordinate);
                segment.setCoordinate(i, coordinate);
            }
        }
        return this;
    }

    // ****
    // Line part <-> Shape part
    // ****

    public final boolean isLinePart() {
        for (int i = 0; i < segments.size(); i++) {
            int type = segments.get(i).getType();
            // Only move and line segments
            if ((type != 1) && (type != 2)) return false;
        }
        return true;
    }

    public final SPart toLinePart(double flatness) {
        // A part that is already lines is returned as itself, not as a copy.
        if (isLinePart()) return this;

        SPart linePart = new SPart(coordinateModel);
        LineSegmentIterator lineSegmentIterator = new LineSegmentIterator(getParametricSegmentIterator(), flatness);
        while (lineSegmentIterator.hasNext()) {
            LineSegment lineSegment = lineSegmentIterator.next();
            // Only the first flattened edge contributes its start point, as a move; each later
            // edge adds just its end through lineTo.
            if (linePart.getSegmentCount() == 0) linePart.moveTo(lineSegment.getPoint0());
            linePart.lineTo(lineSegment.getPoint1());
        }

        return linePart;
    }

    // ****
    // Contains
    // ****

    public final boolean contains(int type) {
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).getType() == type) return true;
        }
        return false;
    }

    // ****
    // Bounds
    // ****

    public final OBounds2D addBounds2D(OBounds2D bounds) {
        // Empty
        if (segments.size() == 0) return bounds;
        // Non curve segments
        for (Segment segment : segments) {
            // Every stored coordinate is added, including arc circle points and curve control
            // points.
            for (int i = 0; i < segment.getCoordinateCount(); i++) bounds.addCoordinate(segment.getCoordinate(i));
        }
        // Curves segments (arc)
        if (contains(SegmentArc.TYPE)) {
            // An arc's extent is rebuilt from the previous segment's last coordinate, so an arc
            // must follow another segment; ArcSegment results that are null are skipped. The
            // bounds passed in are enlarged and returned.
            Segment previous = null;
            SegmentIterator iterator = getSegmentIterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                if (segment.getType() == SegmentArc.TYPE) {
                    ArcSegment arc = ArcSegment.create(coordinateModel, previous.getLastCoordinate(), segment);
                    if (arc != null) arc.addBounds2D(bounds);
                }
                previous = segment;
            }
        }
        return bounds;
    }

    public final OBounds3D addBounds3D(OBounds3D bounds) {
        // Empty
        if (segments.size() == 0) return bounds;
        // Non curve segments
        for (Segment segment : segments) {
            // This follows addBounds2D step for step, but with 3D bounds.
            for (int i = 0; i < segment.getCoordinateCount(); i++) bounds.addCoordinate(segment.getCoordinate(i));
        }
        // Curves segments (arc)
        if (contains(SegmentArc.TYPE)) {
            Segment previous = null;
            SegmentIterator iterator = getSegmentIterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                if (segment.getType() == SegmentArc.TYPE) {
                    ArcSegment arc = ArcSegment.create(coordinateModel, previous.getLastCoordinate(), segment);
                    if (arc != null) arc.addBounds3D(bounds);
                }
                previous = segment;
            }
        }
        return bounds;
    }

    public final SpatialBounds addBounds(SpatialBounds bounds) {
        // Empty
        if (segments.size() == 0) return bounds;
        // Non curve segments
        for (Segment segment : segments) {
            // This follows addBounds2D step for step for SpatialBounds; an empty part returns the
            // bounds unchanged.
            for (int i = 0; i < segment.getCoordinateCount(); i++) bounds.addCoordinate(segment.getCoordinate(i));
        }
        // Curves segments (arc)
        if (contains(SegmentArc.TYPE)) {
            Segment previous = null;
            SegmentIterator iterator = getSegmentIterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                if (segment.getType() == SegmentArc.TYPE) {
                    ArcSegment arc = ArcSegment.create(coordinateModel, previous.getLastCoordinate(), segment);
                    if (arc != null) arc.addBounds(bounds);
                }
                previous = segment;
            }
        }
        return bounds;
    }

    // ****
    // Memory size
    // ****

    public final long getByteSize() {
        // The estimate is one object header, one pointer and an array sized to the segment count,
        // plus the size of each segment, added up through Numbers.addLong.
        long size = MemoryUse.getObjectSize();
        size = Numbers.addLong(size, MemoryUse.getPointerSize());
        size = Numbers.addLong(size, MemoryUse.getArraySize(segments.size()));

        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            long segmentSize = segment.getByteSize();
            size = Numbers.addLong(size, segmentSize);
        }

        return size;
    }

    // ****
    // To string
    // ****

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[SPart:SegmentCount=");
        sb.append(segments.size());
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            int type = segment.getType();
            // Each segment prints as index, type name and its coordinates; a type code other than
            // these six adds nothing beyond the count.
            if (type == 1) sb.append("," + i + ":MOVE:" + segment.getCoordinate(0));
            else if (type == 2) sb.append("," + i + ":LINE:" + segment.getCoordinate(0));
            else if (type == 3) {
                sb.append("," + i + ":ARC:" + segment.getCoordinate(0));
                sb.append(":" + segment.getCoordinate(1));
            } else if (type == 5) {
                sb.append("," + i + ":QUAD:" + segment.getCoordinate(0));
                sb.append(":" + segment.getCoordinate(1));
            } else if (type == 6) {
                sb.append("," + i + ":CUBIC:" + segment.getCoordinate(0));
                sb.append(":" + segment.getCoordinate(1));
                sb.append(":" + segment.getCoordinate(2));
            } else if (type == 7) sb.append("," + i + ":CLOSE");
        }
        sb.append("]");

        return sb.toString();
    }
}
