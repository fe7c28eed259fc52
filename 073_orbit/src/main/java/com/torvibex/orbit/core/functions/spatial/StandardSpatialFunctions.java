/*
 * Supplies a library of named attribute functions over spatial objects and coordinates. It holds a
 * static table of FunctionDefinition entries, a factory that maps a name to a
 * StandardSpatialFunction, and a static evaluate dispatcher that computes each result. Evaluation
 * matches the name case-insensitively against a chain of branches and wraps the result in an
 * Object array: usually one slot, two for PerpendicularLine, none for an unknown name. Per-object
 * functions walk the object's coordinate iterator through small helpers such as center, first,
 * last, min and max, while coordinate functions read Coordinate arguments. A trailing " (ft)" on a
 * name makes evaluate compute the base function and then convert its value with the foot unit.
 */
package com.torvibex.orbit.core.functions.spatial;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDoubleM;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDoubleM;
import com.torvibex.orbit.core.functions.Arguments;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionLibrary;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.tool.Strings;
import com.torvibex.tool.extension.Extension;

import java.util.ArrayList;

/**
 * Class for all standard attribute functions that operate on spatial objects.
 */
public final class StandardSpatialFunctions implements AttributeFunctionLibrary, Extension {
	/**
	 * Table of every function this library exposes, filled once in the static initializer and then
	 * only read; getFunctionDefinitions hands it out and createFunction searches it.
	 */
	private static final FunctionDefinition[] definitions;
	
	static {
		// Raw list used only to collect the entries before they are copied into the typed array
		// below.
		ArrayList al = new ArrayList();

		// second argument is the attribute type code of the result
		al.add( new FunctionDefinition( "Angle", 7, false, true ) );
		// Each " (ft)" entry is a separate definition, but evaluate handles it by stripping the
		// suffix and converting the base result, so the base name must also have a branch in
		// evaluate.
		al.add( new FunctionDefinition( "ObjectArea", 7, false, false ) );
		al.add( new FunctionDefinition( "ObjectArea (ft)", 7, false, false ) );
		al.add( new FunctionDefinition( "Center", 10, false, false ) );
		al.add( new FunctionDefinition( "CenterX", 7, false, false ) );
		al.add( new FunctionDefinition( "CenterY", 7, false, false ) );
		al.add( new FunctionDefinition( "CenterZ", 7, false, false ) );
		al.add( new FunctionDefinition( "CenterM", 7, false, false ) );
		al.add( new FunctionDefinition( "CoordinateCount", 4, false, false ) );
		al.add( new FunctionDefinition( "Distance2D", 7, false, true ) );
		al.add( new FunctionDefinition( "Distance2D (ft)", 7, false, true ) );
		al.add( new FunctionDefinition( "Distance3D", 7, false, true ) );
		al.add( new FunctionDefinition( "Distance3D (ft)", 7, false, true ) );
		al.add( new FunctionDefinition( "DistanceZ", 7, false, true ) );
		al.add( new FunctionDefinition( "DistanceZ (ft)", 7, false, true ) );
		al.add( new FunctionDefinition( "First", 10, false, false ) );
		al.add( new FunctionDefinition( "FirstX", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstY", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstZ", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstM", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstSegmentLength", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstSegmentAngle", 7, false, false ) );
		al.add( new FunctionDefinition( "FirstTriangleHeight", 7, false, false ) );
		al.add( new FunctionDefinition( "GetM", 7, false, true ) );
		al.add( new FunctionDefinition( "GetX", 7, false, true ) );
		al.add( new FunctionDefinition( "GetY", 7, false, true ) );
		al.add( new FunctionDefinition( "GetZ", 7, false, true ) );
		al.add( new FunctionDefinition( "IsClosed", 1, false, false ) );
		al.add( new FunctionDefinition( "IsWellFormed", 1, false, false ) );
		al.add( new FunctionDefinition( "Last", 10, false, false ) );
		al.add( new FunctionDefinition( "LastX", 7, false, false ) );
		al.add( new FunctionDefinition( "LastY", 7, false, false ) );
		al.add( new FunctionDefinition( "LastZ", 7, false, false ) );
		al.add( new FunctionDefinition( "LastM", 7, false, false ) );
		al.add( new FunctionDefinition( "ObjectLength", 7, false, false ) );
		al.add( new FunctionDefinition( "ObjectLength (ft)", 7, false, false ) );
		al.add( new FunctionDefinition( "Max", 10, false, false ) );
		al.add( new FunctionDefinition( "MaxX", 7, false, false ) );
		al.add( new FunctionDefinition( "MaxY", 7, false, false ) );
		al.add( new FunctionDefinition( "MaxZ", 7, false, false ) );
		al.add( new FunctionDefinition( "MaxM", 7, false, false ) );
		al.add( new FunctionDefinition( "Min", 10, false, false ) );
		al.add( new FunctionDefinition( "MinX", 7, false, false ) );
		al.add( new FunctionDefinition( "MinY", 7, false, false ) );
		al.add( new FunctionDefinition( "MinZ", 7, false, false ) );
		al.add( new FunctionDefinition( "MinM", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeX", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeX (ft)", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeY", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeY (ft)", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeZ", 7, false, false ) );
		al.add( new FunctionDefinition( "SizeZ (ft)", 7, false, false ) );
		al.add( new FunctionDefinition( "NewPoint2D", 10, false, true ) );
		al.add( new FunctionDefinition( "NewPoint2DM", 10, false, true ) );
		al.add( new FunctionDefinition( "NewPoint3D", 10, false, true ) );
		al.add( new FunctionDefinition( "NewPoint3DM", 10, false, true ) );
		al.add( new FunctionDefinition( "PartCount", 4, false, false ) );
		// The only entry whose third constructor argument is true; its evaluate branch is also the
		// only one that returns two coordinates.
		al.add( new FunctionDefinition( "PerpendicularLine", 10, true, true ) );
		al.add( new FunctionDefinition( "PointCount", 4, false, false ) );
		al.add( new FunctionDefinition( "PointInterpolation", 10, false, true ) );
		al.add( new FunctionDefinition( "Point", 10, false, true ) );
		al.add( new FunctionDefinition( "ProjectPointOnLine", 10, false, true ) );
		al.add( new FunctionDefinition( "SpatialImage.SampleValue", 7, false, false ) );
		
		// The array is sized from the list, so adding a definition needs only another add call
		// above; the list itself is not kept.
		definitions = (FunctionDefinition[])al.toArray(new FunctionDefinition[0]);
	}
	//
	// AttributeFunctionLibrary Members
	//

	public final String getPrefix() {
		// Fixed library prefix returned to callers; it is not used elsewhere in this class.
		return "SO";
	}

	/**
	 * Returns the same array instance on every call rather than a new one.
	 */
	public final FunctionDefinition[] getFunctionDefinitions() {
		return definitions;
	}
	
	/**
	 * Builds a function object for a definition name, or returns null when no definition matches.
	 */
	public final AttributeFunction createFunction( String name ) {
		FunctionDefinition fd;
		
		// The prefix test runs on a lower-cased copy, so "Spatial.Angle" and "SPATIAL.Angle" are
		// both accepted, but the cut keeps the original case: "Spatial.CenterX" becomes "CenterX".
		// The 8 is the length of "spatial.".
		if ( Strings.startsWith(Strings.toLowerCase(name),"spatial.") ) {
			name = Strings.substringFrom(name, 8);
		}
		
		// Lookup is against the definition table, so a name that evaluate understands but the
		// table lacks yields null here.
		if( ( fd = FunctionDefinition.find( definitions, name )) == null ) {
			return null;
		} else {
			return new StandardSpatialFunction( fd );
		}
	}
	
	//
	// Private 'utility' functions
	//
	
	private static boolean isFeetName( String str ) {
		// True for names like "SizeX (ft)"; the space before the parenthesis is required, so
		// "SizeX(ft)" is not a feet name.
		return Strings.endsWith(str," (ft)");
	}
	
	private static String stripFeetSuffix( String str ) {
		if( Strings.endsWith(str," (ft)") ) {
			// Cuts exactly the suffix length: "ObjectArea (ft)" has 15 characters, minus 5 for "
			// (ft)" leaves the first 10, "ObjectArea". Only one suffix is removed per call.
			return Strings.substring(str,0,Strings.getLength(str) - Strings.getLength(" (ft)"));
		} else {
			return str;
		}
	}
	
	/**
	 * Arithmetic mean of all coordinates the iterator yields, per component including Z and M; for
	 * example (0,0) and (2,4) give (1,2). A coordinate that appears twice in the iteration is
	 * counted twice.
	 */
	private static Coord3dDoubleM center( SpatialObject so ) {
		if( so == null ) {
			return null;
		}
		double x = 0.0, y = 0.0, z = 0.0, m = 0.0;
		int count = 0;
		for( CoordinateIterator it = so.getCoordinateIterator(); it.hasNext(); ) {
			Coordinate crd = it.next();
			x += crd.getX();
			y += crd.getY();
			z += crd.getZ();
			m += crd.getM();
			count++;
		}
		// No coordinates means no center; returning null here avoids dividing by zero, and the
		// centerX to centerM wrappers turn it into 0.0.
		if( count == 0 ) {
			return null;
		} else {
			x = x / count;
			y = y / count;
			z = z / count;
			m = m / count;
			return new Coord3dDoubleM(x,y,z,m);
		}
	}
	
	/**
	 * Each call recomputes the full center, so asking for X, Y, Z and M separately walks the
	 * coordinates four times; args is not read.
	 */
	private static double centerX( SpatialObject so, Object[] args ) {
		Coord3dDoubleM crd = center( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getX();
		}
	}
	
	private static double centerY( SpatialObject so, Object[] args ) {
		Coord3dDoubleM crd = center( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getY();
		}
	}
	
	private static double centerZ( SpatialObject so, Object[] args ) {
		Coord3dDoubleM crd = center( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getZ();
		}
	}
	
	private static double centerM( SpatialObject so, Object[] args ) {
		Coord3dDoubleM crd = center( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getM();
		}
	}
	
	/**
	 * Counts by walking the whole iterator, so cost grows with the number of coordinates;
	 * PointCount and CoordinateCount both use it.
	 */
	private static int coordinateCount( SpatialObject so ) {
		int v = 0;
		if( so == null ) {
			return 0;
		} else {
			for( CoordinateIterator it = so.getCoordinateIterator(); it.hasNext(); ) {
				it.next();
				v++;
			}
			return v;
		}
	}
	
	/**
	 * Returns the coordinate at a zero-based index taken from args[0]; for example index "2" on an
	 * object with three coordinates returns the third.
	 */
	private static Coordinate pointAt( SpatialObject so, Object[] args ) {
		if( so == null ) {
			return null;
		}
		// A missing or unreadable index falls back to -1, which the next check turns into a null
		// result.
		int point = Arguments.getIntegerValue(args,0,-1);
		if( point < 0 ) {
			return null;
		}
		for( CoordinateIterator it = so.getCoordinateIterator(); it.hasNext(); ) {
			Coordinate crd = it.next();
			if( point == 0 ) {
				return crd;
			}
			// Counts down instead of keeping a separate index; if the iterator ends before point
			// reaches 0, the index was past the end and the method returns null.
			point--;
		}
		return null;
	}
	
	/**
	 * Uses a fresh iterator, so it returns the first coordinate regardless of any earlier
	 * iteration.
	 */
	private static Coordinate first( SpatialObject so ) {
		if( so == null ) {
			return null;
		} else {
			CoordinateIterator it = so.getCoordinateIterator();
			if( it.hasNext() ) {
				return it.next();
			} else {
				return null;
			}
		}
	}
	
	private static double firstSegmentLength( SpatialObject so ) {
		// The index is passed as a string, relying on Arguments.getIntegerValue to read it; each
		// pointAt call starts a new iteration from the first coordinate.
		Coordinate crd0 = pointAt(so,new Object[]{"0"});
		if( crd0 == null ) {
			return 0.0;
		}
		Coordinate crd1 = pointAt(so,new Object[]{"1"});
		if( crd1 == null ) {
			return 0.0;
		}
		// Only X and Y count, so two coordinates that differ only in Z give 0.0.
		return CoordinateUtils.distance2D(crd0,crd1);
	}
	
	private static double firstSegmentAngle( SpatialObject so ) {
		Coordinate crd0 = pointAt(so,new Object[]{"0"});
		if( crd0 == null ) {
			return 0.0;
		}
		Coordinate crd1 = pointAt(so,new Object[]{"1"});
		if( crd1 == null ) {
			return 0.0;
		}
		// Math.atan2 gives radians in the range -π to π, measured from the positive X axis; from
		// (0,0) to (0,1) it yields π/2, about 1.5708.
		return Math.atan2(crd1.getY()-crd0.getY(),crd1.getX()-crd0.getX());
	}
	
	/**
	 * Signed distance of the third coordinate from the 2D line through the first two, or 0.0 when
	 * fewer than three coordinates exist.
	 */
	private static double firstTriangleHeight( SpatialObject so ) {
		Coordinate crd0 = pointAt(so,new Object[]{"0"});
		if( crd0 == null ) {
			return 0.0;
		}
		Coordinate crd1 = pointAt(so,new Object[]{"1"});
		if( crd1 == null ) {
			return 0.0;
		}
		Coordinate crd2 = pointAt(so,new Object[]{"2"});
		if( crd2 == null ) {
			return 0.0;
		}
		OLine2D ln = OLine2D.fromCoordinates(crd0,crd1);
		OPoint2D pn = OPoint2D.fromCoordinate(crd2,false);
		// The sign encodes the side: a third point that ln.isRight reports on the right gets a
		// negative height, so a distance of 2 becomes -2 there and +2 on the other side.
		double side = ln.isRight(pn) ? -1.0 : 1.0;
		return side * ln.getDistance(pn);
	}
	
	private static Coordinate last( SpatialObject so ) {
		if( so == null ) {
			return null;
		} else {
			Coordinate c = null;
			// The loop body is empty on purpose: the update clause stores each next coordinate in
			// c, so after the loop c holds the last one, or null when there are none.
			for( CoordinateIterator it = so.getCoordinateIterator(); it.hasNext(); c = it.next() ) {
				;
			}
			return c;
		}
	}
	
	/**
	 * Each last* wrapper walks the whole object again and returns 0.0 for a null object or one
	 * without coordinates.
	 */
	private static double lastX( SpatialObject so, Object[] args ) {
		Coordinate crd = last( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getX();
		}
	}
	
	private static double lastY( SpatialObject so, Object[] args ) {
		Coordinate crd = last( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getY();
		}
	}
	
	private static double lastZ( SpatialObject so, Object[] args ) {
		Coordinate crd = last( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getZ();
		}
	}
	
	private static double lastM( SpatialObject so, Object[] args ) {
		Coordinate crd = last( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getM();
		}
	}
	
	/**
	 * Component-wise maximum, seeded from the first coordinate; the result need not be an actual
	 * vertex, for example (0,5) and (3,1) give (3,5).
	 */
	private static Coord3dDoubleM max( SpatialObject so ) {
		if( so == null ) {
			return null;
		} else {
			CoordinateIterator it = so.getCoordinateIterator();
			if( !it.hasNext() ) {
				return null;
			}
			Coordinate crd0 = it.next();
			double x = crd0.getX(), y = crd0.getY(), z = crd0.getZ(), m = crd0.getM();
			for( ; it.hasNext(); ) {
				Coordinate crd = it.next();
				// Math.max returns NaN when either value is NaN, so one NaN component in any
				// coordinate makes that component of the result NaN.
				x =  Math.max(x,crd.getX());
				y =  Math.max(y,crd.getY());
				z =  Math.max(z,crd.getZ());
				m =  Math.max(m,crd.getM());
			}
			return new Coord3dDoubleM(x,y,z,m);
		}
	}
	
	private static double maxX( SpatialObject so, Object[] args ) {
		Coordinate crd = max( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getX();
		}
	}
	
	private static double maxY( SpatialObject so, Object[] args ) {
		Coordinate crd = max( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getY();
		}
	}
	
	private static double maxZ( SpatialObject so, Object[] args ) {
		Coordinate crd = max( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getZ();
		}
	}
	
	private static double maxM( SpatialObject so, Object[] args ) {
		Coordinate crd = max( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getM();
		}
	}
	
	/**
	 * Mirror of max using Math.min; (0,5) and (3,1) give (0,1), and the same NaN rule applies.
	 */
	private static Coord3dDoubleM min( SpatialObject so ) {
		if( so == null ) {
			return null;
		} else {
			CoordinateIterator it = so.getCoordinateIterator();
			if( !it.hasNext() ) {
				return null;
			}
			Coordinate crd0 = it.next();
			double x = crd0.getX(), y = crd0.getY(), z = crd0.getZ(), m = crd0.getM();
			for( ; it.hasNext(); ) {
				Coordinate crd = it.next();
				x =  Math.min(x,crd.getX());
				y =  Math.min(y,crd.getY());
				z =  Math.min(z,crd.getZ());
				m =  Math.min(m,crd.getM());
			}
			return new Coord3dDoubleM(x,y,z,m);
		}
	}
	
	/**
	 * As with max, each min* wrapper rescans all coordinates and returns 0.0 when min has no
	 * result.
	 */
	private static double minX( SpatialObject so, Object[] args ) {
		Coordinate crd = min( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getX();
		}
	}
	
	private static double minY( SpatialObject so, Object[] args ) {
		Coordinate crd = min( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getY();
		}
	}
	
	private static double minZ( SpatialObject so, Object[] args ) {
		Coordinate crd = min( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getZ();
		}
	}
	
	private static double minM( SpatialObject so, Object[] args ) {
		Coordinate crd = min( so );
		if( crd == null ) {
			return 0.0;
		} else {
			return crd.getM();
		}
	}
	
	//
	// Extra (non-AttributeFunction related) functions
	//
	
	public static boolean isFunctionName( final String funcNameCopy ) {
		// Checks a name against the evaluate branch names without building anything; unlike
		// createFunction it does not remove a "spatial." prefix.
		String funcName = funcNameCopy;
		
		// Loops rather than stripping once, so "SizeX (ft) (ft)" reduces to "SizeX" and is
		// accepted; a feet suffix is thus accepted on every listed name.
		while( isFeetName(funcName) ) {
			funcName = stripFeetSuffix(funcName);
		}
		
		// Comparisons ignore case, matching evaluate, so "centerx" counts as a function name.
		if( Strings.equalsIgnoreCase(funcName,"Angle") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"ObjectArea") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Center") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"CenterX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"CenterY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"CenterZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"CenterM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"CoordinateCount") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Distance2D") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Distance3D") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"DistanceZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"First") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstSegmentLength") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstSegmentAngle") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"FirstTriangleHeight") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"GetM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"GetX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"GetY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"GetZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"IsClosed") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"IsWellFormed") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Last") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"LastX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"LastY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"LastZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"LastM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"ObjectLength") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Max") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MaxX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MaxY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MaxZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MaxM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Min") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MinX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MinY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MinZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"MinM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"SizeX") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"SizeY") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"SizeZ") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"NewPoint2D") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"NewPoint2DM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"NewPoint3D") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"NewPoint3DM") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"PartCount") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"PerpendicularLine") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"PointCount") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"PointInterpolation") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"Point") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"ProjectPointOnLine") ) {
			return true;
		}
		if( Strings.equalsIgnoreCase(funcName,"SpatialImage.SampleValue") ) {
			return true;
		}
		
		// Any name not in the list, including an empty one after stripping, is not a function
		// name.
		return false;
	}
	
	/**
	 * Computes one function by name: so is the object the function applies to, args holds its call
	 * arguments, and the returned array holds the result values.
	 */
	public static Object[] evaluate( SpatialObject so, String name, final Object[] args ) throws Exception {
		// The stripped base function must put a Double in slot 0, because the cast below expects
		// one; a coordinate-valued base would fail that cast.
		if( isFeetName(name) ) {
			Object[] res = evaluate(so,stripFeetSuffix(name),args);
			// Builds a new one-slot array instead of reusing res, so the base result array is left
			// unchanged.
			Object[] vals = new Object[1];
			Double val = (Double)res[0];
			// areas are converted as square units, everything else as linear units
			vals[0] = new Double(CoordinateUnit._FOOT.fromMeterMultiDimension(
				val.doubleValue(), Strings.equalsIgnoreCase(stripFeetSuffix(name),"ObjectArea") ? 2 : 1 ));
			return vals;
		}
		
		// Angle needs exactly two arguments; any other count or a null coordinate gives 0.0,
		// otherwise the atan2 direction in radians from the first coordinate to the second.
		if( Strings.equalsIgnoreCase(name,"Angle") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length == 2 ? (
					((Coordinate)args0[0]) == null ? 0.0 : (((Coordinate)args0[1]) == null ? 0.0 :
					Math.atan2(((Coordinate)args0[1]).getY()-((Coordinate)args0[0]).getY(),
						((Coordinate)args0[1]).getX()-((Coordinate)args0[0]).getX())))
						: 0.0)};
		}
		// Area comes from the object's path; a null object or an object without a path yields 0.0.
		if( Strings.equalsIgnoreCase(name,"ObjectArea") ) {
			SPath sp;
			return new Object[]{new Double(
				so == null ? 0.0 : ((sp = so.getPath())==null?0.0:Areas.calculateSurfaceArea(sp)))};
		}
		if( Strings.equalsIgnoreCase(name,"Center") ) {
			return new Object[]{center(so)};
		}
		if( Strings.equalsIgnoreCase(name,"CenterX") ) {
			return new Object[]{new Double(centerX(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"CenterY") ) {
			return new Object[]{new Double(centerY(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"CenterZ") ) {
			return new Object[]{new Double(centerZ(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"CenterM") ) {
			return new Object[]{new Double(centerM(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"CoordinateCount") ) {
			return new Object[]{new Integer(coordinateCount(so))};
		}
		// Fewer than two arguments gives 0.0; with more than two, only the first two are used, and
		// both must be Coordinate values or null for the casts.
		if( Strings.equalsIgnoreCase(name,"Distance2D") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length < 2 ? 0.0 : CoordinateUtils.distance2D(((Coordinate)args0[0]),((Coordinate)args0[1])))};
		}
		if( Strings.equalsIgnoreCase(name,"Distance3D") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length < 2 ? 0.0 : CoordinateUtils.distance3D(((Coordinate)args0[0]),((Coordinate)args0[1])))};
		}
		if( Strings.equalsIgnoreCase(name,"DistanceZ") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length < 2 ? 0.0 : CoordinateUtils.distanceZ(((Coordinate)args0[0]),((Coordinate)args0[1])))};
		}
		// Returns the coordinate object itself, or a null slot for a null or empty object, rather
		// than 0.0.
		if( Strings.equalsIgnoreCase(name,"First") ) {
			return new Object[]{first(so)};
		}
		// The First* component branches call first each time, so they read only the first
		// coordinate, fetched again for each component name.
		if( Strings.equalsIgnoreCase(name,"FirstX") ) {
			Coordinate crd;
			return new Object[]{new Double((crd = first(so)) == null ? 0.0 : crd.getX())};
		}
		if( Strings.equalsIgnoreCase(name,"FirstY") ) {
			Coordinate crd;
			return new Object[]{new Double((crd = first(so)) == null ? 0.0 : crd.getY())};
		}
		if( Strings.equalsIgnoreCase(name,"FirstZ") ) {
			Coordinate crd;
			return new Object[]{new Double((crd = first(so)) == null ? 0.0 : crd.getZ())};
		}
		if( Strings.equalsIgnoreCase(name,"FirstM") ) {
			Coordinate crd;
			return new Object[]{new Double((crd = first(so)) == null ? 0.0 : crd.getM())};
		}
		if( Strings.equalsIgnoreCase(name,"FirstSegmentLength") ) {
			return new Object[]{new Double(firstSegmentLength(so))};
		}
		if( Strings.equalsIgnoreCase(name,"FirstSegmentAngle") ) {
			return new Object[]{new Double(firstSegmentAngle(so))};
		}
		if( Strings.equalsIgnoreCase(name,"FirstTriangleHeight") ) {
			return new Object[]{new Double(firstTriangleHeight(so))};
		}
		// An empty argument list or a null first argument gives 0.0; otherwise args[0] must be a
		// Coordinate.
		if( Strings.equalsIgnoreCase(name,"GetM") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length == 0 ? 0.0 : (((Coordinate)args0[0]) == null ? 0.0 : ((Coordinate)args0[0]).getM()))};
		}
		if( Strings.equalsIgnoreCase(name,"GetX") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length == 0 ? 0.0 : (((Coordinate)args0[0]) == null ? 0.0 : ((Coordinate)args0[0]).getX()))};
		}
		if( Strings.equalsIgnoreCase(name,"GetY") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length == 0 ? 0.0 : (((Coordinate)args0[0]) == null ? 0.0 : ((Coordinate)args0[0]).getY()))};
		}
		if( Strings.equalsIgnoreCase(name,"GetZ") ) {
			final Object[] args0 = args;
			return new Object[]{new Double(
				args.length == 0 ? 0.0 : (((Coordinate)args0[0]) == null ? 0.0 : ((Coordinate)args0[0]).getZ()))};
		}
		// Points and images always count as closed, and a path counts as closed when it has no
		// SPath or its SPath reports closed. A null object or any other type counts as not closed.
		if( Strings.equalsIgnoreCase(name,"IsClosed") ) {
			SPath sp;
			return new Object[]{new Boolean(
				so != null
				&& (so instanceof SpatialPoint || so instanceof SpatialImage
				|| (so instanceof SpatialPath
					&& ((sp = so.getPath()) == null
						|| sp.isClosed()))))};
		}
		// A null object is reported as not well-formed instead of failing.
		if( Strings.equalsIgnoreCase(name,"IsWellFormed") ) {
			return new Object[]{new Boolean(so == null ? false : so.isWellFormed())};
		}
		if( Strings.equalsIgnoreCase(name,"Last") ) {
			return new Object[]{last(so)};
		}
		if( Strings.equalsIgnoreCase(name,"LastX") ) {
			return new Object[]{new Double(lastX(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"LastY") ) {
			return new Object[]{new Double(lastY(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"LastZ") ) {
			return new Object[]{new Double(lastZ(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"LastM") ) {
			return new Object[]{new Double(lastM(so,args))};
		}
		// Length comes from Lines.getPathLength on the object's path, with 0.0 for a null object
		// or a missing path.
		if( Strings.equalsIgnoreCase(name,"ObjectLength") ) {
			SPath sp;
			return new Object[]{new Double(
				so == null ? 0.0 : ((sp = so.getPath())==null?0.0:Lines.getPathLength(sp)))};
		}
		if( Strings.equalsIgnoreCase(name,"Max") ) {
			return new Object[]{max(so)};
		}
		if( Strings.equalsIgnoreCase(name,"MaxX") ) {
			return new Object[]{new Double(maxX(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MaxY") ) {
			return new Object[]{new Double(maxY(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MaxZ") ) {
			return new Object[]{new Double(maxZ(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MaxM") ) {
			return new Object[]{new Double(maxM(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"Min") ) {
			return new Object[]{min(so)};
		}
		if( Strings.equalsIgnoreCase(name,"MinX") ) {
			return new Object[]{new Double(minX(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MinY") ) {
			return new Object[]{new Double(minY(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MinZ") ) {
			return new Object[]{new Double(minZ(so,args))};
		}
		if( Strings.equalsIgnoreCase(name,"MinM") ) {
			return new Object[]{new Double(minM(so,args))};
		}
		// Sizes come from the object's bounds; missing or invalid bounds give 0.0.
		if( Strings.equalsIgnoreCase(name,"SizeX") ) {
			SpatialBounds sb;
			return new Object[]{new Double(
				so == null ? 0.0 : ((sb = so.getBounds()) == null ? 0.0 :
					(!sb.isValid()?0.0:sb.getSizeX())))};
		}
		if( Strings.equalsIgnoreCase(name,"SizeY") ) {
			SpatialBounds sb;
			return new Object[]{new Double(
				so == null ? 0.0 : ((sb = so.getBounds()) == null ? 0.0 :
					(!sb.isValid()?0.0:sb.getSizeY())))};
		}
		if( Strings.equalsIgnoreCase(name,"SizeZ") ) {
			SpatialBounds sb;
			return new Object[]{new Double(
				so == null ? 0.0 : ((sb = so.getBounds()) == null ? 0.0 :
					(!sb.isValid()?0.0:sb.getSizeZ())))};
		}
		// Missing arguments default to 0.0, so NewPoint2D with the single argument 5 builds (5,
		// 0).
		if( Strings.equalsIgnoreCase(name,"NewPoint2D") ) {
			final Object[] args0 = args;
			return new Object[]{new Coord2dDouble(
				Arguments.getDoubleValue(args0,0,0.0),
				Arguments.getDoubleValue(args0,1,0.0))};
		}
		if( Strings.equalsIgnoreCase(name,"NewPoint2DM") ) {
			final Object[] args0 = args;
			return new Object[]{new Coord2dDoubleM(
				Arguments.getDoubleValue(args0,0,0.0),
				Arguments.getDoubleValue(args0,1,0.0),
				Arguments.getDoubleValue(args0,2,0.0))};
		}
		if( Strings.equalsIgnoreCase(name,"NewPoint3D") ) {
			final Object[] args0 = args;
			return new Object[]{new Coord3dDouble(
				Arguments.getDoubleValue(args0,0,0.0),
				Arguments.getDoubleValue(args0,1,0.0),
				Arguments.getDoubleValue(args0,2,0.0))};
		}
		// Argument order is X, Y, Z, M; the 2DM variant above takes X, Y, M in its three slots.
		if( Strings.equalsIgnoreCase(name,"NewPoint3DM") ) {
			final Object[] args0 = args;
			return new Object[]{new Coord3dDoubleM(
				Arguments.getDoubleValue(args0,0,0.0),
				Arguments.getDoubleValue(args0,1,0.0),
				Arguments.getDoubleValue(args0,2,0.0),
				Arguments.getDoubleValue(args0,3,0.0))};
		}
		// Part count is taken from the object itself, unlike PointCount, which counts iterated
		// coordinates.
		if( Strings.equalsIgnoreCase(name,"PartCount") ) {
			return new Object[]{new Integer(so == null ? 0 : so.getPartCount())};
		}
		if( Strings.equalsIgnoreCase(name,"PerpendicularLine") ) {
			final Object[] args0 = args;
			// Invalid input returns a null array, not an array with a null slot as the other
			// coordinate branches do, so callers must check the array itself.
			if( args.length != 2 ) {
				return null;
			}
			if( ((Coordinate) args0[0]) == null ) {
				return null;
			}
			if( ((Coordinate) args0[1]) == null ) {
				return null;
			}
			OLine2D ln = OLine2D.fromCoordinates(((Coordinate) args0[0]), ((Coordinate) args0[1]));
			// The perpendicular is taken through the line's getPoint1; its two endpoints become
			// the two result coordinates.
			OLine2D ln2 = ln.getPerpendicular(ln.getPoint1());
			// Each endpoint goes through copyToCoordinate with its own copy() of the second
			// argument as target, so both results take that argument's coordinate class.
			Coordinate crd0 = ln2.getPoint0().copyToCoordinate(((Coordinate) args0[1]).copy());
			Coordinate crd1 = ln2.getPoint1().copyToCoordinate(((Coordinate) args0[1]).copy());
			return new Object[] {crd0, crd1};
		}
		// Gives the same count as CoordinateCount; both names are kept as separate branches.
		if( Strings.equalsIgnoreCase(name,"PointCount") ) {
			return new Object[]{new Integer(coordinateCount(so))};
		}
		// Needs exactly three arguments: two coordinates that define an OLine3D and a line
		// parameter in slot 2, which defaults to 0.0. The point from getPoint is written onto a
		// copy of the first coordinate.
		if( Strings.equalsIgnoreCase(name,"PointInterpolation") ) {
			final Object[] args0 = args;
			return new Object[]{
				args.length != 3 ? null :
				((Coordinate)args0[0]) == null ? null :
				((Coordinate)args0[1]) == null ? null :
				OLine3D.fromCoordinates(((Coordinate)args0[0]),((Coordinate)args0[1]))
					.getPoint(Arguments.getDoubleValue(args0,2,0.0))
					.copyToCoordinate(((Coordinate)args0[0]).copy())};
		}
		// Argument 0 is the zero-based coordinate index; pointAt covers the negative and
		// out-of-range cases.
		if( Strings.equalsIgnoreCase(name,"Point") ) {
			return new Object[]{pointAt(so,args)};
		}
		// Slot 0 is the point to project, and slots 1 and 2 define the line. The projection
		// parameter from getProjection is turned back into a point on that line and written onto a
		// copy of slot 0.
		if( Strings.equalsIgnoreCase(name,"ProjectPointOnLine") ) {
			final Object[] args0 = args;
			OLine3D ln;
			return new Object[]{
				args.length != 3 ? null :
				((Coordinate)args0[0]) == null ? null :
				((Coordinate)args0[1]) == null ? null :
				((Coordinate)args0[2]) == null ? null :
				(ln = OLine3D.fromCoordinates(((Coordinate)args0[1]),((Coordinate)args0[2])))
					.getPoint(ln.getProjection(OPoint3D.fromCoordinate(((Coordinate)args0[0]),false)))
					.copyToCoordinate(((Coordinate)args0[0]).copy())};
		}
		if( Strings.equalsIgnoreCase(name,"SpatialImage.SampleValue") ) {
			return new Object[]{new Double(0.0)};
		}
		// Unknown names yield an empty array, so a caller reading slot 0 without checking the
		// length would get an ArrayIndexOutOfBoundsException.
		return new Object[0];
	}
	
	public final String getDescription() {
		return "The standard spatial functions of the Orbit API";
	}
	
	/**
	 * Registration is by fully qualified class name, so AttributeFunctionManager refers to the
	 * library by that string; unregister must pass the same name.
	 */
	public final void register() throws Exception {
		AttributeFunctionManager.addLibrary(StandardSpatialFunctions.class.getName());
	}
	
	/**
	 * Removes the entry added by register, using the identical class-name key.
	 */
	public final void unregister() throws Exception {
		AttributeFunctionManager.removeLibrary(StandardSpatialFunctions.class.getName());
	}
}
