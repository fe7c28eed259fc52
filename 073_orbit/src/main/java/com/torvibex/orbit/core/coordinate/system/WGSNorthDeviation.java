/*
 * Estimates, for a point given in some CRS, how a small local frame in that CRS appears once
 * mapped to WGS84 and then onto a tangent metric plane centred at the point, and measures how well
 * that estimate compensates. getWGSNorthDeviations offsets the point by 15 units along x and along
 * y, takes all three points through WGS84 into a LocalGeoGraphicPlane built on the point, and
 * derives a heading rotation and two scale factors from where the offsets land. averageError maps
 * the ends of 40 rays of length 15 the same way, applies the chosen corrections, and averages the
 * mismatch against rays drawn directly in the plane. The main methods are console experiments that
 * print these figures, round-trip errors between CRS codes, or counts of projected CRSs by axis
 * unit.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class calculates the deviations when converting spatial objects from CRS to
 * WGS84, and then to cartesian, and vice versa.
 */
public final class WGSNorthDeviation
{
	private WGSNorthDeviation()
	{
	}
	/**
	 * Length of the 2D vector (x, y); used for the distance from the origin's image to each
	 * offset's image in the local plane.
	 */
	private static double hypot(double x, double y)
	{
		return Math.sqrt((x * x) + (y * y));
	}

	/**
	 * Compute the necessary offset-rotation and scaling to compensate the projection
	 * distortion applying inverse operation to projection of the source coordinate.
	 */
	public static double[] getWGSNorthDeviations(CRSCoordinate source)
	{
		// Returns three values: index 0 is the heading in degrees, index 1 the scale from the +x
		// offset, index 2 the scale from the +y offset; averageError and mainOld1 read them in
		// this order.
		double[] corrections;
		Coordinate origin;
		Coordinate originMin;
		Coordinate originMax;
		CRSCoordinate sourceMin;
		CRSCoordinate sourceMax;
		LocalGeoGraphicPlane lggp;
		Coord3dDouble pointCartesianOrigin;
		Coord3dDouble pointCartesianMin;
		Coord3dDouble pointCartesianMax;
		double crsRotationZ;
		double crsScaleX;
		double crsScaleY;
		double delta;

		// compute coordinates at a 15 units distance along the y-axis and the x-axis
		delta = 15.0;
		// copy() leaves the source untouched, so only these new coordinates are shifted, and each
		// keeps the source's Z.
		originMin = source.getCoordinate().copy();
		originMin.setY(originMin.getY()+delta);
		// The offset points reuse the source CRS, so the 15 units are in that CRS's own axis
		// units.
		sourceMin = new CRSCoordinate(source.getCRS(),originMin);
		originMax = source.getCoordinate().copy();
		originMax.setX(originMax.getX()+delta);
		sourceMax = new CRSCoordinate(source.getCRS(),originMax);

		// transform the points to WGS84
		origin = source.transformTo(   /*@WGS84*/"4326").getCoordinate();
		originMin = sourceMin.transformTo(   /*@WGS84*/"4326").getCoordinate();
		originMax = sourceMax.transformTo(   /*@WGS84*/"4326").getCoordinate();

		// transform the points to local geo-graphic plane
		lggp = new LocalGeoGraphicPlane(/*@WGS84*/"4326",null,0.017453292519943295*origin.getX(),0.017453292519943295*origin.getY());
		// The plane is centred on the source's WGS84 position, with its X and Y turned from
		// degrees to radians; the origin is mapped too, so the differences below measure the
		// offsets from the origin's actual plane position.
		pointCartesianOrigin = lggp.toMetric(origin);
		pointCartesianMin = lggp.toMetric(originMin);
		pointCartesianMax = lggp.toMetric(originMax);

		// rotate around z-axis, scale along the x-axis and y-axis
		crsRotationZ = 57.29577951308232*Math.atan2((pointCartesianMin.getX()-pointCartesianOrigin.getX()),
				(pointCartesianMin.getY()-pointCartesianOrigin.getY()));
		// The heading above is atan2(x difference, y difference) of the +y offset's image, in
		// degrees: 0 when the CRS y axis maps onto plane +y, +90 when it maps onto plane +x. Each
		// scale is 15 divided by an image length, e.g. an image 14.97 long gives 15/14.97 ≈ 1.002;
		// this one uses the +y offset.
		crsScaleX = delta / hypot(pointCartesianMin.getX()-pointCartesianOrigin.getX(),
				pointCartesianMin.getY()-pointCartesianOrigin.getY());
		// Uses the +x offset; if its image coincided with the origin's, the double division would
		// give Infinity.
		crsScaleY = delta / hypot(pointCartesianMax.getX()-pointCartesianOrigin.getX(),
				pointCartesianMax.getY()-pointCartesianOrigin.getY());

		corrections = new double[3];
		corrections[0] = crsRotationZ;
		// crsScaleY was computed from the +x offset, so index 1 carries the x-direction scale and
		// index 2, from crsScaleX, the y-direction scale.
		corrections[1] = crsScaleY;
		corrections[2] = crsScaleX;
		return corrections;
	}

	/**
	 * Compute the average error after rotating an imaginary stick,
	 * transforming the end points of this stick back and forth between the
	 * source coordinate and the 4326 CRS, by applying the given transformations
	 * when going from cartesian to CRS.
	 */
	private static double averageError(CRSCoordinate source,boolean applyRotation,boolean applyScaleX,boolean applyScaleY)
	{
		// Result is the mean distance, in plane units, between each corrected ray end and its
		// reference ray end; 0 would mean the selected corrections reproduce the local geometry
		// exactly.
		double[] correctionArray;
		double crsRotationZ;
		double crsScaleX;
		double crsScaleY;
		OPoint3D cartesianPoint;
		Coordinate geographicOrigin;
		LocalGeoGraphicPlane lggp;
		OPoint3D geographicPoint;
		double totalError;
		int countRay;
		int horizontalAngleDegrees;
		int verticalAngleDegrees;
		Coord3dDouble pickedPointCartesian;
		Coordinate pickedPointGeographic;
		CRSCoordinate pickedPointCoordinate;
		Coordinate pickedPointGeographic4326;
		Coord3dDouble pickedPointMetric;
		OPoint3D correctedPoint;
		Coord3dDouble correctedCoordinate;
		double dx;
		double dy;
		double dz;
		double distance;

		// The corrections are derived at the same source point the rays start from.
		correctionArray = getWGSNorthDeviations(source);

		// Disabled corrections fall back to neutral values, 0 degrees and scale 1, so the flags
		// choose which parts of the compensation are measured.
		if(applyRotation)
			crsRotationZ = correctionArray[0];
		else
			crsRotationZ = 0.0;
		if(applyScaleX)
			crsScaleX = correctionArray[1];
		else
			crsScaleX = 1.0;
		if(applyScaleY)
			crsScaleY = correctionArray[2];
		else
			crsScaleY = 1.0;

		// origin in cartesian
		cartesianPoint = OPoint3D.fromCoordinate(source.getCoordinate(),false);

		// origin in geographic (WGS84)
		geographicOrigin = source.transformTo(/*@WGS84*/"4326").getCoordinate();

		// transform the point to local geo-graphic plane
		lggp = new LocalGeoGraphicPlane(/*@WGS84*/"4326",null,0.017453292519943295*geographicOrigin.getX(),0.017453292519943295*geographicOrigin.getY());
		// Reference rays start at the source's position in the tangent plane, while test rays
		// start at the raw source coordinate; both families share directions and length but live
		// in different spaces until the test ends are mapped across.
		geographicPoint = OPoint3D.fromCoordinate(lggp.toMetric(geographicOrigin),false);

		// for all rays
		totalError = 0.0;
		// 8 horizontal angles (-180 to 135 in steps of 45) times 5 vertical angles (-60 to 60 in
		// steps of 30) give 40 rays, so countRay is never zero at the division.
		countRay = 0; 
		for(horizontalAngleDegrees=-180; horizontalAngleDegrees<180; horizontalAngleDegrees+=45)
		{
			for(verticalAngleDegrees=-60; verticalAngleDegrees<=+60; verticalAngleDegrees+=30)
			{
				// create points along the cartesian ray
				pickedPointCartesian = ViewProjection.createRay(cartesianPoint,horizontalAngleDegrees,verticalAngleDegrees,15.0).getPoint1().getCoordinate();

				// create points along the ray
				pickedPointGeographic = ViewProjection.createRay(geographicPoint,horizontalAngleDegrees,verticalAngleDegrees,15.0).getPoint1().getCoordinate();

				// convert the picked cartesian points to geographic (WGS84)
				pickedPointCoordinate = new CRSCoordinate(source.getCRS(),pickedPointCartesian);
				// Taking the CRS-space ray end through WGS84 into the plane reproduces the
				// distortion that the corrections are meant to undo.
				pickedPointCoordinate = pickedPointCoordinate.transformTo(/*@WGS84*/"4326");
				pickedPointGeographic4326 = pickedPointCoordinate.getCoordinate();
				pickedPointMetric = lggp.toMetric(pickedPointGeographic4326);
				// Scaling runs before the rotation below, so each factor acts along the plane axes
				// rather than along rotated ones.
				pickedPointMetric.setX(pickedPointMetric.getX()*crsScaleX);
				pickedPointMetric.setY(pickedPointMetric.getY()*crsScaleY);
				correctedPoint = OPoint3D.fromCoordinate(pickedPointMetric,true);
				// The angle is in degrees, as getWGSNorthDeviations produced it; the call's result
				// is not assigned, so the coordinate is read back from correctedPoint afterwards.
				Rotation3D.rotateZ(correctedPoint,crsRotationZ);
				correctedCoordinate = correctedPoint.getCoordinate();

				// update the error
				dx = correctedCoordinate.getX()-pickedPointGeographic.getX();
				dy = correctedCoordinate.getY()-pickedPointGeographic.getY();
				dz = correctedCoordinate.getZ()-pickedPointGeographic.getZ();
				// Full 3D distance, so a height difference between the two ray ends also adds to
				// the error.
				distance = Math.sqrt(dx*dx+dy*dy+dz*dz);
				totalError = totalError + distance;

				countRay = countRay + 1;
			}
		}
		return(totalError / countRay);
	}

	/**
	 * Test execution (old version)
	 */
	public static void mainOld1(String args[]) throws Exception
	{
		Arguments params;
		String[] crsCodeArray;
		CRSCoordinate source;
		CRSCoordinate target;
		double[] corrections;
		double xlocal;
		double ylocal;
		double zlocal;
		double errorWithNone;
		double errorWithRotation;
		double errorWithScale;
		double errorWithRotationAndScale;

		params = new Arguments(args);
		Start.init(params);

		// argument @crs is a comma-separated list of CRS to test
		crsCodeArray = Strings.split(params.getValue("crs"),",");
		// @x and @y are required and parsed as doubles; @z falls back to 0.0 when absent, and all
		// three are read in the first CRS of @crs.
		xlocal = Double.parseDouble(params.getValue("x"));
		ylocal = Double.parseDouble(params.getValue("y"));
		zlocal = Double.parseDouble(params.getValue("z","0.0"));

		// @x,@y,@z in the first CRS
		source = new CRSCoordinate(crsCodeArray[0],new Coord3dDouble(xlocal,ylocal,zlocal));
		Message.print("WGSNorthDeviation","source position = "+source);

		// The first entry is tested too, where target is the source in its own CRS.
		for(String testCrsCode:crsCodeArray)
		{
			// transform @source to targetCrsCode
			target = source.transformTo(testCrsCode);

			// compute WGS-north deviations for direct transformation
			corrections = WGSNorthDeviation.getWGSNorthDeviations(target);

			// compute average error for inverse transformation with different deviations applied
			errorWithNone = averageError(new CRSCoordinate(testCrsCode,new Coord3dDouble(xlocal,ylocal,zlocal)),false,false,false);
			// These error runs take the raw @x, @y, @z numbers as coordinates in the test CRS,
			// whereas the corrections above are computed at target, the source transformed into
			// that CRS; the two agree only for the first CRS.
			errorWithRotation = averageError(new CRSCoordinate(testCrsCode,new Coord3dDouble(xlocal,ylocal,zlocal)),true,false,false);
			// Both scale flags are set together, so the x and y scales are not measured
			// separately.
			errorWithScale = averageError(new CRSCoordinate(testCrsCode,new Coord3dDouble(xlocal,ylocal,zlocal)),false,true,true);
			errorWithRotationAndScale = averageError(new CRSCoordinate(testCrsCode,new Coord3dDouble(xlocal,ylocal,zlocal)),true,true,true);

			Message.print("WGSNorthDeviation","test CRS      ="+" "+testCrsCode);
			Message.print("WGSNorthDeviation","test position ="+" "+target.getCoordinate().getX()+", "+target.getCoordinate().getY()+", "+target.getCoordinate().getZ());
			Message.print("WGSNorthDeviation","pan offset    ="+" "+corrections[0]+" (deg)");
			Message.print("WGSNorthDeviation","x-scale       ="+" "+corrections[1]);
			Message.print("WGSNorthDeviation","y-scale       ="+" "+corrections[2]);
			Message.print("WGSNorthDeviation","err without corrections     ="+" "+errorWithNone);
			Message.print("WGSNorthDeviation","err after Pan correction    ="+" "+errorWithRotation);
			Message.print("WGSNorthDeviation","err after XY correction     ="+" "+errorWithScale);
			Message.print("WGSNorthDeviation","err after PanXY corrections ="+" "+errorWithRotationAndScale);
		}

		Message.print("WGSNorthDeviation","Done");

		Start.exit(0);
	}

	/**
	 * Test execution (old version)
	 */
	public static void mainOld2(String args[]) throws Exception
	{
		Arguments params;
		String crsCode1;
		String crsCode2;
		OPoint3D origin;
		Transform3D transformCrs;
		OPoint3D zeroPoint;
		OPoint3D point1;
		OPoint3D point0;
		OPoint3D reprojectedPoint0;
		double maxError;
		OPoint3D point2;
		double error;
		Transform3D inverseTransform;
		Transform3D identityCheck;
		int x;
		int y;

		params = new Arguments(args);
		Start.init(params);

		crsCode1 = /*@WGS84*/"4326";
		crsCode2 = "31370";
		// origin is given in crsCode1; createTransform3D builds a Transform3D from crsCode1 to
		// crsCode2 anchored at that point.
		origin = new OPoint3D(4.011264200064658,51.08644162414595,0.0,true);
		transformCrs = CRSTransform.createTransform3D(crsCode1,origin,crsCode2);
		Message.print("WGSNorthDeviation","Source crs '"+crsCode1+"'");
		Message.print("WGSNorthDeviation","Target crs '"+crsCode2+"'");
		Message.print("WGSNorthDeviation","Origin is "+origin);
		Message.print("WGSNorthDeviation","Transform is "+transformCrs);

		// zeroPoint is origin's image in crsCode2, and the grid below is laid around it.
		zeroPoint = OPoint3D.create();
		CRSTransform.transformPointTo(origin,zeroPoint,crsCode1,crsCode2);
		Message.print("WGSNorthDeviation","zeroPoint is "+zeroPoint);
		maxError = 0.0;
		// x and y each run from -100 to 100 in steps of 10, 21 values each, so 441 grid points are
		// checked.
		for(y=-100; y<=+100; y+=10)
		{
			for(x=-100; x<=+100; x+=10)
			{
				point0 = zeroPoint.copy(true);
				point0._move(x,y,0.0);

				point1 = OPoint3D.create();
				// Each grid point is taken back to crsCode1, then forward both by transformCrs and
				// by the full reprojection; their distance is transformCrs's error at that point.
				CRSTransform.transformPointTo(point0,point1,crsCode2,crsCode1);

				point2 = OPoint3D.create();
				transformCrs.transform(point1,point2);

				reprojectedPoint0 = OPoint3D.create();
				CRSTransform.transformPointTo(point1,reprojectedPoint0,crsCode1,crsCode2);

				error = point2.getDistance(reprojectedPoint0);
				Message.print("WGSNorthDeviation","E["+y+","+x+"] = "+error);
				maxError = Math.max(maxError,Math.abs(error));
			}
		}
		Message.print("WGSNorthDeviation","Max error is "+maxError);

		inverseTransform = transformCrs.createInverse();
		Message.print("WGSNorthDeviation","Transform is "+transformCrs);
		Message.print("WGSNorthDeviation","Inverse is "+inverseTransform);
		identityCheck = inverseTransform.copy();
		// The product of inverse and transform is printed so it can be compared with an identity.
		identityCheck.multiply(transformCrs);
		Message.print("WGSNorthDeviation","Identity is "+identityCheck);

		Message.print("WGSNorthDeviation","Done");

		Start.exit(0);
	}

	/**
	 * Test execution (old version)
	 */
	public static void mainOld3(String args[]) throws Exception
	{
		Arguments params;
		String crsCode1;
		String crsCode2;
		OPoint3D sourcePoint;
		OPoint3D targetPoint;

		params = new Arguments(args);
		Start.init(params);

		// The factory is initialized before the compound code is used, as printCrsStatistics also
		// does before reading CRS elements.
		CRSFactory2.initialize();
		
		crsCode1 = "32631+3855";
		crsCode2 = "4978";

		sourcePoint = new OPoint3D(570914.0487483318,5.65998847179981E06,2.58252322519229,true);
		Message.print("WGSNorthDeviation","sourcePoint is "+sourcePoint+" ("+crsCode1+")");
		targetPoint = OPoint3D.create();
		// One-way transform; the second print of sourcePoint shows its value after
		// transformPointTo.
		CRSTransform.transformPointTo(sourcePoint,targetPoint,crsCode1,crsCode2);
		Message.print("WGSNorthDeviation","sourcePoint is "+sourcePoint+" ("+crsCode1+")");
		Message.print("WGSNorthDeviation","targetPoint is "+targetPoint+" ("+crsCode2+")");

		Message.print("WGSNorthDeviation","Done");

		Start.exit(0);
	}

	/**
	 * Test execution (old version)
	 */
	public static void mainOld4(String args[]) throws Exception
	{
		Arguments params;
		String crsCode1;
		String crsCode2;
		OPoint3D sourcePoint;
		OPoint3D targetPoint;
		OPoint3D sourcePoint2;
		double dx;
		double dy;
		double dz;

		params = new Arguments(args);
		Start.init(params);

		crsCode1 = "2056";
		crsCode2 = "4150";

		sourcePoint = new OPoint3D(2.6847215892569805E06,1.2451379081813234E06,407.85672102179217,true);
		Message.print("WGSNorthDeviation","sourcePoint is "+sourcePoint+" ("+crsCode1+")");
		targetPoint = OPoint3D.create();
		CRSTransform.transformPointTo(sourcePoint,targetPoint,crsCode1,crsCode2);
		Message.print("WGSNorthDeviation","sourcePoint is "+sourcePoint+" ("+crsCode1+")");
		Message.print("WGSNorthDeviation","targetPoint is "+targetPoint+" ("+crsCode2+")");

		sourcePoint2 = OPoint3D.create();
		// Sending the result back to crsCode1 gives sourcePoint2; dx, dy and dz are the round-trip
		// residuals, 0 for a lossless pair of transforms.
		CRSTransform.transformPointTo(targetPoint,sourcePoint2,crsCode2,crsCode1);
		Message.print("WGSNorthDeviation","sourcePoint2 is "+sourcePoint2+" ("+crsCode1+")");
		dx = sourcePoint2.getX() - sourcePoint.getX();
		dy = sourcePoint2.getY() - sourcePoint.getY();
		dz = sourcePoint2.getZ() - sourcePoint.getZ();
		Message.print("WGSNorthDeviation","dx = "+dx);
		Message.print("WGSNorthDeviation","dy = "+dy);
		Message.print("WGSNorthDeviation","dz = "+dz);

		Message.print("WGSNorthDeviation","Done");

		Start.exit(0);
	}

	/**
	 * Prints how many CRS descriptions exist, how many are projected, and which two-axis projected
	 * CRSs use foot or US survey foot for their first axis, as sorted code lists.
	 */
	private static void printCrsStatistics() throws Exception
	{
		int countTot;
		int countProj;
		int countFeet;
		int countFeetUS;
		ArrayList<Integer> listFeet;
		ArrayList<Integer> listFeetUS;
		countTot = 0;
		countProj = 0;
		countFeet = 0;
		countFeetUS = 0;
		listFeet = new ArrayList<Integer>();
		listFeetUS = new ArrayList<Integer>();
		CRSFactory2.initialize();

		for (CRSDescription crsElement : CRSFactory.getCRSElements())
		{
			int crsCode;
			CRS crs;
			int unitCode;
			try
			{
			// Counted before any check, so entries skipped or failing later still count in
			// countTot.
			countTot++;
				// only the projected CRS (type 6) are counted
				if(crsElement.getType() != 6) continue;
				countProj++;
			crsCode = crsElement.getCode();
			crs = CRSFactory.getCRS(""+crsCode);
			// Only CRSs that load, have axes and exactly two of them are classified; the others
			// pass silently but stay counted as projections.
			if(crs == null) continue;
			if(crs.getAxes()==null) continue;
			if(crs.getAxes().length != 2) continue;
			unitCode = crs.getFirstAxisUnitCode();
			// EPSG unit codes: 9002 is the foot, 9003 the US survey foot
			if(unitCode == 9002)
			{
				countFeet++;
				listFeet.add(crsCode);
			}
			else if(unitCode == 9003)
			{
				countFeetUS++;
				listFeetUS.add(crsCode);
			}
			}
			catch(Exception e)
			{
				// A failing entry is logged and the loop continues with the next one.
				Message.printError("WGSNorthDeviation",e,"Error while loading CRS "+crsElement.getCode());
			}
		}
		// Sorting the Integer lists gives numeric order, e.g. 2227 before 10000, which sorting the
		// strings would reverse.
		Collections.sort(listFeet);
		Collections.sort(listFeetUS);
		ArrayList<String> listFeetStr = new ArrayList<String>();
		for (Integer i : listFeet) listFeetStr.add(""+i);
		ArrayList<String> listFeetUSStr = new ArrayList<String>();
		for (Integer i : listFeetUS) listFeetUSStr.add(""+i);
		Message.print("WGSNorthDeviation","# crs : "+countTot);
		Message.print("WGSNorthDeviation","# projections : "+countProj);
		Message.print("WGSNorthDeviation","# countFeet : "+countFeet);
		Message.print("WGSNorthDeviation","# countFeetUS : "+countFeetUS);
		Message.print("WGSNorthDeviation","LIST Feet : "+Strings.join(listFeetStr,","));
		Message.print("WGSNorthDeviation","LIST FeetUS : "+Strings.join(listFeetUSStr,","));
	}

	/**
	 * Test execution
	 */
	public static void main(String args[]) throws Exception
	{
		Arguments params;
		String crsCode1;
		String crsCode2;
		OPoint3D sourcePoint;
		OPoint3D targetPoint;
		OPoint3D sourcePoint2;

		params = new Arguments(args);
		Start.init(params);

		printCrsStatistics();
		System.exit(0);
		
		crsCode1 = "4326";
		crsCode2 = "3395";

		sourcePoint = new OPoint3D(103.502,1.56073,0.0,false);
		targetPoint = CRSTransform.transformPoint(sourcePoint,crsCode1,crsCode2);
		Message.print("WGSNorthDeviation","sourcePoint is "+sourcePoint+" ("+crsCode1);
		Message.print("WGSNorthDeviation","targetPoint is "+targetPoint+" ("+crsCode2+")");

		sourcePoint2 = new OPoint3D(104.11475,1.16,0.0,false);
		targetPoint = CRSTransform.transformPoint(sourcePoint2,crsCode1,crsCode2);
		Message.print("WGSNorthDeviation","sourcePoint2 is "+sourcePoint2+" ("+crsCode1);
		Message.print("WGSNorthDeviation","targetPoint2 is "+targetPoint+" ("+crsCode2+")");

		double targetY=6378137 * Math.log(
				Math.tan((0.7853981633974483+(sourcePoint.getY()*0.017453292519943295/2.0))));
		Message.print("WGSNorthDeviation","targetY is "+targetY);
		Start.exit(0);
	}
}
