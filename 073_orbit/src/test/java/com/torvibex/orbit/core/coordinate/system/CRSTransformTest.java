/*
 * Checks EPSG lookup and coordinate transformation against fixed reference numbers: UTM,
 * geocentric and RD New conversions of known points, a compound code with a height in feet, a
 * distance in a local plane and the registry entry after a bounds computation. Every test relies
 * on the runtime being started once in init.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * EPSG coordinate systems looked up by code and coordinates transformed between them.
 */
class CRSTransformTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Starts the runtime once for the class, with the temporary directory as its system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void transformsWGS84ToUTMAndGeocentric() throws Exception {
		// getCRS takes the bare code, while findCRS below accepts the "EPSG:" prefixed form.
		CRS utm = CRSFactory.getCRS("32631");
		assertEquals("WGS 84 / UTM zone 31N", utm.getName());
		assertTrue(utm.isProjected());
		assertTrue(CRSFactory.findCRS("EPSG:4326").isGeoGraphic2D());
		// Longitude 3.5, latitude 51 (values from the Krüger series and the ellipsoid formulas).
		Coord3dDouble utmPoint = CRSTransform.transformCoordinate(new Coord3dDouble(3.5, 51.0, 0.0), "4326", "32631");
		assertEquals(535084.707, utmPoint.getX(), 0.01);
		assertEquals(5649943.860, utmPoint.getY(), 0.01);
		// Transforming back must return the input to within 1e-8 degrees.
		Coord3dDouble back = CRSTransform.transformCoordinate(utmPoint, "32631", "4326");
		assertEquals(3.5, back.getX(), 1e-8);
		assertEquals(51.0, back.getY(), 1e-8);
		Coord3dDouble geocentric = CRSTransform.transformCoordinate(new Coord3dDouble(3.5, 51.0, 0.0), "4326", "4978");
		assertEquals(4014528.764, geocentric.getX(), 0.01);
		assertEquals(245539.098, geocentric.getY(), 0.01);
		assertEquals(4933544.620, geocentric.getZ(), 0.01);
		// Parameters from the EPSG parameter values: the Amersfoort origin of RD New (oblique stereographic).
		Coord3dDouble rd = CRSTransform.transformCoordinate(new Coord3dDouble(5.387638889, 52.156160556, 0.0), "4289", "28992");
		assertEquals(155000.0, rd.getX(), 0.01);
		assertEquals(463000.0, rd.getY(), 0.01);
	}

	@Test
	void makesACompoundCRSWithAHeightInFeet() throws Exception {
		// "2252+9002" as DataSetCRS writes it: the second code is the foot, not EPSG CRS 9002.
		CRS crs = CRSFactory.getCRS("2252+9002");
		assertTrue(crs.isCompound());
		assertEquals(9002, crs.getVerticalComponent().getAxes()[0].getUnitCode());
		// Encoding the compound CRS must give back the same code string it was looked up by.
		assertEquals("2252+9002", CRS.encodeCRS(crs));
		// A height of 30.48 m must come out as 100 ft, since one foot is 0.3048 m.
		Coord3dDouble feet = CRSTransform.transformCoordinate(new Coord3dDouble(236000.0, 900000.0, 30.48), "26989", "2252+9002");
		assertEquals(100.0, feet.getZ(), 1e-6);
	}

	@Test
	void measuresInALocalPlaneWithTheMeridianRadius() throws Exception {
		// 0.001 degree of latitude at 45 degrees on WGS 84: M(45) = 6367381.8 m.
		double d = LocalGeoGraphicPlane.getMetricDistance(new CRSCoordinate("4326", new Coord3dDouble(0.0, 45.0, 0.0)),
				new CRSCoordinate("4326", new Coord3dDouble(0.0, 45.001, 0.0)), true);
		// The arc length is M times the angle in radians: 6367381.8 * 0.001 * pi / 180 is about
		// 111.132 m.
		assertEquals(111.132, d, 0.005);
	}

	@Test
	void keepsTheCompoundCRSAfterMetricBounds() throws Exception {
		CRS crs = CRSFactory.getCRS("2252+9002");
		LocalGeoGraphicPlane.getMetricBounds(new CRSCoordinate("2252+9002", new Coord3dDouble(236000.0, 900000.0, 0.0)), 10.0);
		// The instance created first must still be the one registered under its code after
		// getMetricBounds.
		assertSame(crs, CRSFactory.getCRSByCode(crs.getCode()));
	}
}
