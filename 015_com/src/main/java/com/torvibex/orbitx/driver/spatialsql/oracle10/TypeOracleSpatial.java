/*
 * Converts between Oracle Spatial geometry values, handled as JGeometry and STRUCT, and the
 * model's point, line and area objects for one spatial table. initialize must run first: it picks
 * the geometry column, resolves the Oracle SRID from configuration or ALL_SDO_GEOM_METADATA, and
 * maps that SRID to an EPSG code. The other methods read these three fields. Reading goes from
 * readSpatialObject through toSpatialObject, which checks the stored geometry type against the
 * model's object kind. Writing builds a JGeometry for each kind and stores it as a STRUCT. Bounds
 * come from SDO_TUNE.EXTENT_OF, with a full scan as fallback, and query filters are SDO_FILTER
 * rectangles.
 */
package com.torvibex.orbitx.driver.spatialsql.oracle10;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.NestedArea;
import com.torvibex.orbitx.driver.spatialsql.SpatialPlugin;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * Plugin specific to Oracle-10 databases with spatial extension.
 *
 */
public final class TypeOracleSpatial
	extends SpatialPlugin
{

	/**
	 * Geometry column name, set by initialize and used in every generated query, in reading and
	 * writing objects, and in isSpatialColumn.
	 */
	private String spatialColumn;
	/**
	 * Oracle SRID written into stored geometries and filter rectangles; it stays 0 when neither
	 * configuration nor metadata supplies one, and filters then render it as NULL.
	 */
	private int srid;
	/**
	 * EPSG code derived from srid in initialize; 0 means unknown and makes getCRS return null.
	 */
	private int epsgCode;

	/**
	 * Gives a readable name for a gtype in warnings; a value not listed here, such as 99, gives
	 * "TYPE99".
	 */
	private static String typeName( int gtype )
	{
		switch (gtype)
		{
		case JGeometry.GTYPE_POINT: return "POINT";
		case JGeometry.GTYPE_CURVE: return "CURVE";
		case JGeometry.GTYPE_POLYGON: return "POLYGON";
		case JGeometry.GTYPE_COLLECTION: return "COLLECTION";
		case JGeometry.GTYPE_MULTIPOINT: return "MULTIPOINT";
		case JGeometry.GTYPE_MULTICURVE: return "MULTICURVE";
		case JGeometry.GTYPE_MULTIPOLYGON: return "MULTIPOLYGON";
		default: return "TYPE"+gtype;
		}
	}

	/**
	 * Returns null for a null geometry, for a gtype that does not fit the model's object kind
	 * (logging a warning), and for empty content. COLLECTION is accepted for all three kinds, so
	 * its contents decide whether anything usable comes out.
	 */
	private SpatialObject toSpatialObject( JGeometry geom )
	{
		if (geom == null)
			return null;
		ModelDefinition model = getSpatialTable().getModelDefinition();
		CoordinateModel cm = model.getCoordinateModel();
		int objectType = model.getSpatialObjectType();
		int geomType = geom.getType();

		if (objectType == SpatialPoint.TYPE) // points
		{
			if ((geomType != JGeometry.GTYPE_POINT)
				&& (geomType != JGeometry.GTYPE_MULTIPOINT)
				&& (geomType != JGeometry.GTYPE_COLLECTION))
			{
				Message.printWarning("TypeOracleSpatial","Expected type POINT, but found geometry type "+typeName(geomType));
				return null;
			}

			Coordinate[] coords;

			// A single point is read through getJavaPoint; multipoints and collections are read
			// through getJavaPoints. In both cases one SpatialPoint holds all the coordinates, so
			// a multipoint of three points yields one object with three coordinates.
			if (geomType == JGeometry.GTYPE_POINT)
			{
				Point2D pt = geom.getJavaPoint();
				if (pt == null)
					return null;
				coords = new Coordinate[]
				{
					cm.createXY( pt.getX(), pt.getY() )
				};
			}
			else
			{
				Point2D[] pts = geom.getJavaPoints();
				if (pts == null)
					return null;
				if (pts.length == 0)
					return null;
				coords = new Coordinate[pts.length];
				for (int ptIdx=0; ptIdx<coords.length; ptIdx++)
					coords[ptIdx] = cm.createXY( pts[ptIdx].getX(), pts[ptIdx].getY() );
			}

			return new SpatialPoint( cm, coords );
		}
		else if (objectType == SpatialArea.TYPE) // areas
		{
			if ((geomType != JGeometry.GTYPE_POLYGON)
				&& (geomType != JGeometry.GTYPE_MULTIPOLYGON)
				&& (geomType != JGeometry.GTYPE_COLLECTION))
			{
				Message.printWarning("TypeOracleSpatial","Expected type POLYGON, but found geometry type "+typeName(geomType));
				return null;
			}

			// The geometry is turned into a java.awt Shape and then into an SPath in the model's
			// coordinate model; a path with no parts counts as empty and yields null.
			Shape shape = geom.createShape();
			if (shape == null)
				return null;
			SPath path = new SPath( model.getCoordinateModel(), shape );
			if (path.getPartCount() == 0)
				return null;

			return new SpatialArea( path );
		}
		else if (objectType == SpatialLine.TYPE) // lines
		{
			if ((geomType != JGeometry.GTYPE_CURVE)
				&& (geomType != JGeometry.GTYPE_MULTICURVE)
				&& (geomType != JGeometry.GTYPE_COLLECTION))
			{
				Message.printWarning("TypeOracleSpatial","Expected type CURVE, but found geometry type "+typeName(geomType));
				return null;
			}

			Shape shape = geom.createShape();
			if (shape == null)
				return null;
			SPath path = new SPath( model.getCoordinateModel(), shape );
			if (path.getPartCount() == 0)
				return null;

			return new SpatialLine( path );
		}
		else
		{
			Message.printError("TypeOracleSpatial","Invalid spatial object type "+objectType);
			return null;
		}
	}

	/**
	 * Flattens coordinates into an interleaved array of X,Y or X,Y,Z per coordinate; for example,
	 * nbDim 3 and 4 coordinates give 12 values.
	 */
	private static double[] toCoordinateValues( SPart part, int nbDim )
	{
		int nb = part.getCoordinateCount();
		double[] vals = new double[nbDim*nb];
		int off = 0;
		for (int i=0; i<nb; i++)
		{
			Coordinate coord = part.getCoordinate( i );
			vals[off++] = coord.getX();
			vals[off++] = coord.getY();
			if (nbDim == 3)
				vals[off++] = coord.getZ();
		}

		return vals;
	}

	/**
	 * One part becomes a single line string and several parts become a multi line string with one
	 * ordinate array per part; each part goes through toLinePart(0) before its coordinates are
	 * taken.
	 */
	private static JGeometry toJGeometry( SpatialLine line, int nbDim, int srid )
	{
		SPath path = line.getPath();
		int nbParts = path.getPartCount();
		if (nbParts == 1)
		{
			return JGeometry.createLinearLineString( toCoordinateValues( path.getPart(0).toLinePart(0), nbDim ), nbDim, srid );
		}
		else
		{
			Object[] lines = new Object[nbParts];
			for (int pIdx=0; pIdx<nbParts; pIdx++)
				lines[pIdx] =
						toCoordinateValues( path.getPart(pIdx).toLinePart(0), nbDim );
			return JGeometry.createLinearMultiLineString( lines, nbDim, srid );
		}
	}

	/**
	 * Closes a copy of an open part, converts it with toLinePart(0.0) and reverses it when
	 * Areas.isPartClockwise is false, so every ring returned passes that clockwise test.
	 */
	private static SPart orientedPart( SPart part )
	{
		if (!part.isClosed())
		{
			part = part.copy( false );
			part.close();
		}
		part = part.toLinePart( 0.0 );
		if (!Areas.isPartClockwise( part ))
			part = part.inverseCopy();
		return part;
	}

	/**
	 * Appends one (offset, type, 1) triple per child of parent, each followed by those of its own
	 * children. Rings are exterior when parent is the root or a hole, so an island inside a hole is
	 * exterior again.
	 */
	private static void collectRings( NestedArea parent, int nbDim, ArrayList<Integer> eleInfos, ArrayList<Double> ordinates )
	{
		for (int cIdx=0; cIdx<parent.getChildCount(); cIdx++)
		{
			NestedArea child = parent.getChild( cIdx );
			SPart part = orientedPart( child.getPart() );
			boolean ext = parent.isInterior();
			// SDO_ELEM_INFO offsets are 1-based positions in the ordinate array, so a ring starts
			// at the current ordinate count plus one; after a first 2D ring of 5 coordinates (10
			// ordinates), the next offset is 11.
			eleInfos.add( 1+ordinates.size() );
			// 1003 = exterior ring, 2003 = interior ring
			eleInfos.add( ext?1003:2003 );
			eleInfos.add( 1 );
			int nb = part.getCoordinateCount();
			for (int i=0; i<nb; i++)
			{
				Coordinate coord = part.getCoordinate( i );
				ordinates.add( coord.getX() );
				ordinates.add( coord.getY() );
				if (nbDim == 3)
					ordinates.add( coord.getZ() );
			}
			// Recursing only after the ring's own ordinates keeps each child ring directly after
			// its parent in both lists.
			collectRings( child, nbDim, eleInfos, ordinates );
		}
	}

	/**
	 * Must run before the other methods because it sets all three fields. A non-empty
	 * SPATIAL_COLUMN setting wins. Otherwise the table's columns are scanned in order, the first
	 * whose SQL type name is exactly SDO_GEOMETRY is used, and a RuntimeException is thrown if
	 * there is none.
	 */
	@Override
	public void initialize()
		throws Exception
	{
		DataKey config = getSpatialTable().getConfiguration();
		spatialColumn = config.getChildValue( "SPATIAL_COLUMN", "" );
		if (spatialColumn.length() == 0)
		{
			Column[] cols =
				getSpatialTable().getDatabase().getConnection()
				.getColumns( null, null, getSpatialTable().getTableName(), null );
			spatialColumn = null;
			for (Column col : cols)
			{
				if (col.getSQLTypeName().equals("SDO_GEOMETRY"))
				{
					spatialColumn = col.getName();
					break;
				}
			}
			if (spatialColumn == null)
			{
				throw new RuntimeException(
					"TypeOracleSpatial : No 'SDO_GEOMETRY' column found in table '"
					+getSpatialTable().getTableName()+"'" );
			}
			else
			{
				Message.print( "TypeOracleSpatial", "Using spatial column '"+spatialColumn+"'" );
			}
		}

		// SPATIAL_SRID defaults to "0", which means look it up in metadata; a non-numeric value
		// makes parseInt throw NumberFormatException.
		int configuredSrid = Integer.parseInt( config.getChildValue( "SPATIAL_SRID", "0" ) );
		if (configuredSrid != 0)
		{
			Message.print( "TypeOracleSpatial", "Using spatial SRID '"+configuredSrid+"'" );
			srid = configuredSrid;
		}
		else
		{
			Message.print( "TypeOracleSpatial", "Finding SRID of " +
				"spatial table '"+getSpatialTable().getTableName()+"'" );
			StringBuilder query = new StringBuilder();
			query.append( "SELECT SRID" );
			query.append( " FROM ALL_SDO_GEOM_METADATA" );
			query.append( " WHERE TABLE_NAME='" );
			query.append( getSpatialTable().getTableName() );
			query.append( "' AND COLUMN_NAME='" );
			query.append( spatialColumn );
			query.append( "'" );
			// Table and column names are put in as literals, so a metadata row is found only if
			// they match the stored names exactly. With no row, srid keeps its current value.
			ResultSet rset = getSpatialTable().executeQuery( query.toString(), 0 );
			if (rset.next())
			{
				srid = rset.getInt( 1 );
				Message.print( "TypeOracleSpatial", "Found Oracle SRID "+srid );
			}
			else
			{
				Message.print( "TypeOracleSpatial", "No Oracle SRID found" );
			}
			getSpatialTable().closeQuery( rset );
		}

		// Ask the database which is the EPSG code corresponding to the SRID.
		{
			// The mapping query runs even when srid is 0; a result of 0 is treated as no mapping.
			int oracleSrid  = srid;
			int epsg = 0; // Default.
			StringBuilder query = new StringBuilder();
			query.append( "SELECT " );
			query.append( "SDO_CS.MAP_ORACLE_SRID_TO_EPSG(" );
			query.append( oracleSrid );
			query.append( ") FROM DUAL" );
			ResultSet rset = getSpatialTable().executeQuery( query.toString(), 0 );
			if (rset.next())
			{
				epsg = rset.getInt( 1 );
				Message.print( "TypeOracleSpatial", "Oracle SRID "+oracleSrid+
					" maps to EPSG "+epsg );
			}
			else
			{
				Message.print( "TypeOracleSpatial", "No mapping from Oracle SRID "+oracleSrid+
					" to EPSG" );
			}
			getSpatialTable().closeQuery( rset );
			// Only for this one SRID is a fixed EPSG code used when the database gives no mapping.
			if ((epsg == 0) && (oracleSrid == 0x50000))
				epsg = 31370; // Specific for Lambert Belge 1972.
			Integer epsgCode = (epsg==0) ? null : epsg;
			this.epsgCode = (epsgCode==null) ? 0 : epsgCode;
			Message.print( "TypeOracleSpatial", "Using EPSG SRID "+this.epsgCode );
		}
	}

	/**
	 * The comparison ignores case, so "geom" matches a column found as "GEOM".
	 */
	@Override
	public boolean isSpatialColumn( String columnName )
		throws Exception
	{
		if (columnName.equalsIgnoreCase( spatialColumn ))
			return true;
		return false;
	}

	@Override
	public String getCRS()
		throws Exception
	{
		// Returns the EPSG code as a decimal string, such as "31370", or null when the code is 0
		// or negative.
		return (epsgCode<=0) ? null : ("" + epsgCode);
	}

	/**
	 * Fallback bounds: reads every geometry in the table under its fixed restrictions, converts
	 * each one with toSpatialObject and merges their bounds. Null values and unconvertible rows
	 * are skipped, and conversion exceptions are logged.
	 */
	private SpatialBounds scanBounds( SpatialTable st, String spatialColumn )
		throws Exception
	{
		SpatialBounds bounds = new SpatialBounds();
		StringBuilder query = new StringBuilder();
		query.append( "SELECT " );
		query.append( spatialColumn );
		query.append( " FROM " );
		query.append( st.getTableName() );
		ArrayList<String> restr = new ArrayList<>();
		st.addFixedRestrictions( restr );
		SpatialTable.addWhere( query, restr );
		ResultSet rset = st.executeQuery( query.toString(), 0 );
		while (rset.next())
		{
			STRUCT db = (STRUCT) rset.getObject( 1 );
			if ((db == null) || rset.wasNull())
				continue;
			try
			{
			SpatialObject obj = toSpatialObject( JGeometry.load( db ) );
			if (obj != null)
				bounds.add( obj.getBounds() );
			}
			catch (Exception e)
			{
				Message.printError( "TypeOracleSpatial", e, "Error while creating spatial object" );
			}
		}
		st.closeQuery( rset );
		return bounds;
	}

	/**
	 * Each non-null extent geometry contributes the first four MBR values as two corners. Any
	 * exception is logged, and the bounds collected so far are returned, which may still be
	 * invalid.
	 */
	private static SpatialBounds extentOf( SpatialTable st, String spatialColumn )
		throws Exception
	{
		SpatialBounds bounds = new SpatialBounds();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append( "SELECT SDO_TUNE.EXTENT_OF(" );
			sb.append( "'" );
			sb.append( st.getTableName() );
			sb.append( "'" );
			sb.append( "," );
			sb.append( "'" );
			sb.append( spatialColumn );
			sb.append( "'" );
			sb.append( ") FROM DUAL" );
			ResultSet rset = st.executeQuery( sb.toString(), 0 );
			while (rset.next())
			{
				STRUCT db = (STRUCT) rset.getObject( 1 );
				if ((db == null) || rset.wasNull())
					continue;
				JGeometry geom = JGeometry.load( db );
				SpatialBounds b = new SpatialBounds();
				if (geom != null)
				{
					double[] coords = geom.getMBR();
					if (coords != null)
					{
						b.addXY( coords[0], coords[1] );
						b.addXY( coords[2], coords[3] );
					}
				}
				bounds.add( b );
			}
			st.closeQuery( rset );
		}
		catch (Exception e)
		{
		    Message.printError( "TypeOracleSpatial", e, "Error while getting spatial extent " +
		    	"of '"+st.getTableName()+"','"+spatialColumn+"'" );
		}
		return bounds;
	}

	@Override
	public SpatialBounds getSpatialBounds()
		throws Exception
	{
		Message.print( "TypeOracleSpatial",
			"Finding spatial bounds of model " + getSpatialTable().getModelId() );

		// The database extent is tried first; every row is read only when that extent is invalid.
		SpatialBounds bounds = extentOf( getSpatialTable(), spatialColumn );
		if (bounds.isInvalid())
			bounds = scanBounds( getSpatialTable(), spatialColumn );
		Message.print( "TypeOracleSpatial",
			"Got bounds " + bounds );
		return bounds;
	}

	/**
	 * Adds an SDO_FILTER test against a rectangle, since element info 1,1003,3 takes the
	 * lower-left and upper-right corners. Bounds 0..10 by 5..20 give ordinates 0.0,5.0,10.0,20.0.
	 * Null or invalid bounds add nothing.
	 */
	@Override
	public void addSpatialRestriction( SpatialBounds bounds, ArrayList<String> cnds )
		throws Exception
	{
		if (bounds == null)
			return;
		if (!bounds.isValid())
			return;

		double x0 = bounds.getMinX();
		double y0 = bounds.getMinY();
		double x1 = bounds.getMaxX();
		double y1 = bounds.getMaxY();

		String sridString;
		if (srid == 0)
			sridString = "NULL";
		else
			sridString = ""+srid;
		StringBuilder sb = new StringBuilder();
		sb.append( "(SDO_FILTER(" );
		sb.append( spatialColumn );
		sb.append( ",SDO_GEOMETRY(2003," );
		sb.append( sridString );
		sb.append( ",NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY(" );
		sb.append( x0 );
		sb.append( "," );
		sb.append( y0 );
		sb.append( "," );
		sb.append( x1 );
		sb.append( "," );
		sb.append( y1 );
		sb.append( ")))='TRUE')" );
		cnds.add( sb.toString() );
	}

	/**
	 * Returns true when the restriction is handled here: null, or any ViewRestriction, even one
	 * that adds no condition because its view is null or lacks a system area. The view's clip is
	 * preferred over its work set bounds. Other restriction kinds return false and add nothing.
	 */
	@Override
	public boolean addSpatialRestriction( SpatialRestriction ofr, ArrayList<String> cnds )
		throws Exception
	{
		if (ofr == null)
			return true;
		if (ofr instanceof ViewRestriction)
		{
			ViewDefinition view = ((ViewRestriction) ofr).getView();
			if ((view != null) && view.hasSystemArea())
			{
				SpatialBounds b = view.getClip();
				if (b == null)
					b = view.getWorkSet().getSpatialBounds();
				addSpatialRestriction( b, cnds );
			}
			return true;
		}
		return false;
	}

	@Override
	public void addFieldsToObjectQuery( ArrayList<String> columnNames )
		throws Exception
	{
		// Appends the geometry column to the requested columns so readSpatialObject can read it
		// back.
		columnNames.add( spatialColumn );
	}

	/**
	 * Advances pos by one even for a null value, so later readers start at the next column.
	 * Conversion errors are logged and give null, but an exception from JGeometry.load propagates.
	 */
	@Override
	public SpatialObject readSpatialObject( ResultSet rset, MInteger pos )
		throws Exception
	{
		STRUCT db = (STRUCT) rset.getObject( pos.get() );
		pos.increase();
		SpatialObject obj = null;
		if ((db != null) && !rset.wasNull())
		{
			JGeometry geom = JGeometry.load( db );
			try
			{
				obj = toSpatialObject( geom );
			}
			catch (Exception e)
			{
				Message.printError( "TypeOracleSpatial", e, "Error while creating spatial object" );
			}
		}
		return obj;
	}

	/**
	 * Uses 3 dimensions when the coordinate model has a Z component and 2 otherwise. A null object
	 * or an unknown kind leaves geom null, and it is passed to store as such. The column name and
	 * the STRUCT are appended as a matching pair.
	 */
	@Override
	public void writeSpatialObject( SpatialObject obj, ArrayList<String> columnNames, ArrayList<Object> values )
		throws Exception
	{
		JGeometry geom = null;
		if (obj != null)
		{
			ModelDefinition model =
				getSpatialTable().getModelDefinition();
			CoordinateModel cm =
				model.getCoordinateModel();
			int nbDim = (cm.hasComponent("Z")) ? 3 : 2;
			int objectType = model.getSpatialObjectType();
			if (objectType == SpatialPoint.TYPE) // points
			{
				SpatialPoint pt = (SpatialPoint) obj;
				int srid = this.srid;
				int tmpDim = nbDim;
				int nbPoints = pt.getCoordinateCount();
				// One coordinate gives a POINT; more give a MULTIPOINT with one ordinate array per
				// point.
				if (pt.getCoordinateCount() == 1)
				{
					Coordinate coord = pt.getCoordinate( 0 );
					double[] coords;
					if (tmpDim == 3)
					{
						coords = new double[]
						{
							coord.getX(), coord.getY(), coord.getZ()
						};
					}
					else
					{
						coords = new double[]
						{
							coord.getX(), coord.getY()
						};
					}
					geom = JGeometry.createPoint( coords, tmpDim, srid );
				}
				else
				{
					Object[] coords = new Object[nbPoints];
					for (int i=0; i<nbPoints; i++)
					{
						Coordinate coord = pt.getCoordinate( i );
						if (tmpDim == 3)
						{
							coords[i] = new double[]
							{
								coord.getX(), coord.getY(), coord.getZ()
							};
						}
						else
						{
							coords[i] = new double[]
							{
								coord.getX(), coord.getY()
							};
						}
					}
					geom = JGeometry.createMultiPoint( coords, tmpDim, srid );
				}
			}
			else if (objectType == SpatialArea.TYPE) // areas
			{
				SpatialArea area = (SpatialArea) obj;
				int srid = this.srid;
				int tmpDim = nbDim;
				SPath path = area.getPath();
				int nbParts = path.getPartCount();
				// A single-part area is written as one clockwise polygon ring. Several parts are
				// nested by NestedArea.create into outer rings and holes, and a null nesting is
				// rejected with a RuntimeException.
				if (nbParts == 1)
				{
					SPart part = path.getPart(0);
					part = orientedPart( part );
					double[] vals = toCoordinateValues( part, tmpDim );
					geom = JGeometry.createLinearPolygon( vals, tmpDim, srid );
				}
				else
				{
					NestedArea nestedArea = NestedArea.create( path );
					if (nestedArea == null)
					{
						throw new RuntimeException(
							"TypeOracleSpatial : Invalid area "+path );
					}

					// Elem_Info: Starting_offset, Element_type (1003 if outer, 2003 if inner), Interpretation (1)
					ArrayList<Integer> eleInfos = new ArrayList<Integer>( nbParts*3 );
					// Ordinates: array: X1, Y1, Z1, X2, Y2, Z2...
					ArrayList<Double> ordinates = new ArrayList<Double>( 100 );
					collectRings( nestedArea, tmpDim, eleInfos, ordinates );

					int[] eleInfoArray = new int[eleInfos.size()];
					for (int i=0; i<eleInfoArray.length; i++)
						eleInfoArray[i] = eleInfos.get( i );

					double[] ordinatesArray = new double[ordinates.size()];
					for (int i=0; i<ordinatesArray.length; i++)
						ordinatesArray[i] = ordinates.get( i );

					// The gtype is tmpDim*1000 plus the type code, as SDO_GTYPE encodes it, so a
					// 2D multipolygon gives 2007.
					geom = new JGeometry( tmpDim*1000 + JGeometry.GTYPE_MULTIPOLYGON, srid, eleInfoArray, ordinatesArray );
				}
			}
			else if (objectType == SpatialLine.TYPE) // lines
			{
				SpatialLine line = (SpatialLine) obj;
				geom = toJGeometry( line, nbDim, this.srid );
			}
			else
			{
				Message.printError("TypeOracleSpatial","Invalid spatial object type "+objectType);
			}
		}
		DatabaseConnection dbConn = getSpatialTable().getDatabase().getConnection();
		// store needs a JDBC connection to build the STRUCT, so one is borrowed just around that
		// call.
		Connection conn = dbConn.requestConnection();
		STRUCT s = JGeometry.store( geom, conn );
		dbConn.releaseConnection( conn, false );
		columnNames.add( spatialColumn );
		values.add( s );
	}

}
