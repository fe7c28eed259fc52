package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;

/**
 * A set of static methods that create two-dimensional SPath for the shapes of a buffer
 * around an input object.
 *
 */
final class Creator {

	//A part shifted to calculate a face buffer around an input linear part
	private static SPart offsetPart(SPart inputPart, double distance) {
		// Parallel.create takes a whole path, so the single part is wrapped in a temporary path in
		// the part's own coordinate model.
		SPath tempPath = new SPath(inputPart.getCoordinateModel());
		tempPath.addPart(inputPart);
		SPath parallelPath = Parallel.create(tempPath, false, distance,
				2);
		// Any result other than exactly one part counts as failure, and the caller then drops the
		// whole buffer for that part.
		if (parallelPath != null && parallelPath.getPartCount() == 1) {
			SPart result = parallelPath.getPart(0);
			return result;
		}
		return null;
	}


	//A coordinate shifted away from the end of a linear part, used for the end caps of its buffer
	private static Coordinate offsetCoordinate(Coordinate pickCoordinate,
			Coordinate anotherCoordinate, double distance) {
		// Coincident points give a zero-length line, and the division below would divide by zero,
		// so no cap point is made.
		if (pickCoordinate.isEqual2D(anotherCoordinate)) {

			return null;
		}
		OLine2D line = OLine2D.fromCoordinates(pickCoordinate,
				anotherCoordinate);
		// The parameter is the distance as a negated fraction of the segment length. For example,
		// distance 5 on a segment of length 10 gives -0.5. The sign of distance is ignored.
		OPoint2D offsetPoint = line.getPoint(-Math.abs(distance / line
				.getLength()));
		// Only X and Y are overwritten on the copy; pickCoordinate itself is left unchanged.
		Coordinate offsetCoordinate = pickCoordinate.copy();
		offsetCoordinate.setX(offsetPoint.getX());
		offsetCoordinate.setY(offsetPoint.getY());
		return offsetCoordinate;
	}


	/* ******************************************************************************************************
	 * ******************************************
     	Input object is a CLOSED path :  buffer around the inside of the line
		Input object is a OPEN path   :  buffer around the other side of the line
	* ******************************************************************************************************
	 * ******************************************************************************************************/

	private static SPart offsetPartOtherSide(CoordinateModel model,
			SPart inputPart, double distance) {
		// This passes true to Parallel.create where offsetPart passes false. Unlike offsetPart,
		// the result is also converted to the target model here.
		SPath tempPath = new SPath(inputPart.getCoordinateModel());
		tempPath.addPart(inputPart.copy(true));
		SPath parallelPath = Parallel.create(tempPath, true, distance,
				2);
		if (parallelPath != null && parallelPath.getPartCount() == 1) {
			SPart result = parallelPath.getPart(0);
			result.changeCoordinateModel(model);
			return result;
		}
		return null;
	}

	//Creates a circle around a position
	private static SPart createCircle(CoordinateModel model,
			Coordinate inputObject, double distance) {

		// A zero distance yields no circle, and callers skip the null.
		if (distance == 0)
			return null;
		// start lies distance to the left of the centre and mid distance to the right. For
		// example, centre x=100 and distance 5 give x=95 and x=105.
		Coordinate start = model.convert(inputObject);
		start.setX(start.getX() - distance);
		Coordinate mid = start.copy();
		mid.setX(start.getX() + 2 * distance);
		SPart bufferPart = new SPart(model);
		bufferPart.moveTo(start);
		// One arc through the opposite point and back to start closes the full circle.
		bufferPart.arcTo(mid, start.copy());
		return bufferPart;
	}


	/* ******************************************************************************************************
	 *
	 *Input object is an OPEN path : buffer around the inside of the line
	 *
	* ******************************************************************************************************
	 * ******************************************************************************************************/
	private static SPart bufferOpenPart(CoordinateModel model,
			SPart inputPart, double distance) {

		// An empty part has nothing to buffer. A one-segment part is buffered as a circle around
		// its start coordinate only.
		if (inputPart.getSegmentCount() == 0)
			return null;
		if (inputPart.getSegmentCount() == 1) {
			return createCircle(model, inputPart.getStartCoordinate(), distance);

		}

		// Closed parts go to bufferPart, which only calls back here for open parts, so the two
		// methods cannot recurse endlessly.
		if (inputPart.isClosed()) {
			return bufferPart(model, inputPart, distance);

		}
		if (distance == 0) {
			return null;
		}

		// The cap points come from the vertices of this line-only version of the part.
		SPart tempPart = inputPart.toLinePart(0);
		Coordinate[] pathCoordinates = tempPart.listCoordinates();
		if (pathCoordinates.length < 2)
			return null;
		SPart offsetPart = offsetPart(tempPart, distance);
		if (offsetPart == null)
			return null;
		// Both sides are offset. The opposite side is inverted so it runs from the end back to the
		// start and the outline stays continuous.
		SPart oppositeOffsetPart = offsetPart(tempPart, -distance);
		if (oppositeOffsetPart == null)
			return null;
		oppositeOffsetPart.inverse();
		// Computation for the two start points
		Coordinate startCoordinate = offsetCoordinate(pathCoordinates[0],
				pathCoordinates[1], distance);
		if (startCoordinate == null)
			return null;
		Coordinate endCoordinate = offsetCoordinate(
				pathCoordinates[pathCoordinates.length - 1],
				pathCoordinates[pathCoordinates.length - 2], distance);
		if (endCoordinate == null)
			return null;

		// Both sides are converted to the target model before they are joined with the converted
		// cap points.
		offsetPart.changeCoordinateModel(model);
		oppositeOffsetPart.changeCoordinateModel(model);

		Coordinate sC = model.convert(startCoordinate);
		Coordinate eC = model.convert(endCoordinate);
		// The outline is: offset side forward, arc around the end through eC, opposite side
		// backward, arc around the start through sC, then close.
		SPart bufferPart = new SPart(model);
		bufferPart.addPart(offsetPart, false);
		bufferPart.arcTo(eC, oppositeOffsetPart.getStartCoordinate());
		bufferPart.addPart(oppositeOffsetPart, false);
		bufferPart.arcTo(sC, offsetPart.getStartCoordinate());
		bufferPart.close();
		return bufferPart;
	}
	/* ******************************************************************************************************
	 *
	 *Input object is a CLOSED path : buffer around the other side of the line
	 *
	* ******************************************************************************************************
	 * ******************************************************************************************************/
	private static SPart bufferPart(CoordinateModel model,
			SPart inputPart, double distance) {

		// The same empty and one-segment rules as bufferOpenPart apply. A closed part is offset to
		// one side only.
		if (inputPart.getSegmentCount() == 0)
			return null;
		if (inputPart.getSegmentCount() == 1) {
			return createCircle(model, inputPart.getStartCoordinate(), distance);
		}
		if (inputPart.isClosed())
			return offsetPartOtherSide(model, inputPart, distance);
		return bufferOpenPart(model, inputPart,distance);
	}

	/* ******************************************************************************************************
	 *
	 *Input object is a POINT: buffer around the point
	 *
	* ******************************************************************************************************
	 * ******************************************************************************************************/

	private static void addPointBuffers(SPath bufferPath, SpatialPoint point,
			double distance) {
		// Every coordinate of the point object gets its own circle.
		for (int i = 0; i < point.getCoordinateCount(); i++) {
			SPart bufferedPart = createCircle(
					bufferPath.getCoordinateModel(), point.getCoordinate(i), distance);

			if (bufferedPart != null)
				bufferPath.addPart(bufferedPart);
		}
	}

	/* ******************************************************************************************************
	 *
	 *Input object is a LINE or a POLYGON: buffer
	 *
	* ******************************************************************************************************
	 * ******************************************************************************************************/
	private static void addPathBuffers(SPath bufferPath, SpatialPath spatialPath,
			double distance) {
		SPath inputPath = spatialPath.getPath();
		for (int i = 0; i < inputPath.getPartCount(); i++) {
			SPart part = inputPath.getPart(i);
			// The routing depends on whether the part is closed; parts that yield no buffer are
			// left out.
			SPart bufferedPart = part.isClosed() ? bufferPart(
					bufferPath.getCoordinateModel(), part, distance) : bufferOpenPart(bufferPath
					.getCoordinateModel(), part, distance);
			
			if (bufferedPart != null)
				bufferPath.addPart(bufferedPart);
		}

	}

	/**
	 * Static method that calls the method that create a spath buffer
	 * depending of the type
	 * @param cm : the coordinate model of the spath
	 * @param object : object to buffer
	 * @param distance : buffer distance
	 * @return the buffer path, or <code>null</code> if it has no parts
	 */
	public static SPath create(CoordinateModel cm, SpatialObject object, double distance){
		SPath bufferPath = new SPath(cm);
		if(object instanceof SpatialPoint){
                        addPointBuffers(bufferPath, (SpatialPoint)object, distance);
		}
		else if(object instanceof SpatialPath){
            addPathBuffers(bufferPath, (SpatialPath) object, distance);
		}
		// Object types other than point and path add nothing, so create returns null for them.
		bufferPath = bufferPath.toLinePath(0);
		
		if(bufferPath.getPartCount()==0){
			return null;
		}
		return bufferPath;
	}
	
	
	private Creator() {
		//invisible builder
	}

}
