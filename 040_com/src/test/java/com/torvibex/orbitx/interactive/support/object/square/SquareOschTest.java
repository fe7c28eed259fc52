/*
 * Squares a nearly rectangular closed part, about 0.5 by 0.3 units, by calling the SquareOsch
 * steps in order. It then checks the result with isSquaredAllPoints at a tolerance of 0.01.
 */
package com.torvibex.orbitx.interactive.support.object.square;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Squaring a closed part, in the steps SquareFunction takes.
 */
class SquareOschTest {

	@Test
	void squaresAPartWithSidesShorterThanOneUnit() throws Exception {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(CoordinateModel.CM_2D.createXY(0, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(0.5, 0.02));
		path.lineTo(CoordinateModel.CM_2D.createXY(0.49, 0.32));
		path.lineTo(CoordinateModel.CM_2D.createXY(-0.01, 0.3));
		path.close();
		SquareOsch osch = new SquareOsch();
		// First the lines for each part, then the sorted phi array and the angle list built from
		// them; the first part's lines are then passed to calculate.
		List<List<SqLine>> sqList = osch.createSQLines(new SpatialArea(path), 0);
		SqPhi[] phi = osch.createPhiArray(sqList, osch.sortSQLines(sqList), false);
		List<Double> angles = osch.createAngleList(false, phi);
		SPart part = osch.calculate(path.getPart(0), 0, sqList.get(0), phi, angles, 0.01);
		assertNotNull(part);
		// The check uses the same 0.01 tolerance that was given to calculate.
		assertTrue(osch.isSquaredAllPoints(part.listCoordinates(), 0.01));
	}
}
