package com.torvibex.orbit.tool.ogc;

// OGC 3D geometry definitions
// A data type is typically specified by concatenating a geometry type name
// with a coordinate dimensionality as follows:
//
//	[<geometry type name>][<dimension>]
//	[<geometry type name>][{Z | M | ZM}]
//
// <dimension> is one of {0,1,2,3}
// Z specifies that a Z coordinate is associated with each geometric location.
// M specifies that a measurement (M) value is associated with each geometric
//	location.

public final class OGC
{
	private OGC()
	{
	}

	/**
	 * Coordinate flavours. The value times 1000 is the offset added to a base geometry code.
	 */
	public final static int TYPE_2D=0;
	public final static int TYPE_3D=1;
	public final static int TYPE_2DM=2;
	public final static int TYPE_3DM=3;

	/**
	 * Base geometry codes, used as they are for plain 2D.
	 */
	public final static int POINT=1;
	public final static int LINESTRING=2;
	public final static int POLYGON=3;
	public final static int MULTI_POINT=4;
	public final static int MULTI_LINESTRING=5;
	public final static int MULTI_POLYGON=6;
	public final static int GEOMETRY_COLLECTION=7;
	/**
	 * Codes 8 to 14 are not defined here.
	 */
	public final static int POLYHEDRALSURFACE=15;
	public final static int TIN=16;
	public final static int TRIANGLE=17;

	/**
	 * The Z codes are the base code plus 1000 (TYPE_3D), so POINT_Z is 1000+1=1001.
	 */
	public final static int POINT_Z=1001;
	public final static int LINESTRING_Z=1002;
	public final static int POLYGON_Z=1003;
	public final static int MULTI_POINT_Z=1004;
	public final static int MULTI_LINESTRING_Z=1005;
	public final static int MULTI_POLYGON_Z=1006;
	public final static int GEOMETRY_COLLECTION_Z=1007;
	public final static int POLYHEDRALSURFACE_Z=1015;
	public final static int TIN_Z=1016;
	public final static int TRIANGLE_Z=1017;

	/**
	 * The M codes are the base code plus 2000 (TYPE_2DM), so POLYGON_M is 2000+3=2003.
	 */
	public final static int POINT_M=2001;
	public final static int LINESTRING_M=2002;
	public final static int POLYGON_M=2003;
	public final static int MULTI_POINT_M=2004;
	public final static int MULTI_LINESTRING_M=2005;
	public final static int MULTI_POLYGON_M=2006;
	public final static int GEOMETRY_COLLECTION_M=2007;
	public final static int POLYHEDRALSURFACE_M=2015;
	public final static int TIN_M=2016;
	public final static int TRIANGLE_M=2017;

	/**
	 * The ZM codes are the base code plus 3000 (TYPE_3DM), so TIN_ZM is 3000+16=3016.
	 */
	public final static int POINT_ZM=3001;
	public final static int LINESTRING_ZM=3002;
	public final static int POLYGON_ZM=3003;
	public final static int MULTI_POINT_ZM=3004;
	public final static int MULTI_LINESTRING_ZM=3005;
	public final static int MULTI_POLYGON_ZM=3006;
	public final static int GEOMETRY_COLLECTION_ZM=3007;
	public final static int POLYHEDRALSURFACE_ZM=3015;
	public final static int TIN_ZM=3016;
	public final static int TRIANGLE_ZM=3017;
}
