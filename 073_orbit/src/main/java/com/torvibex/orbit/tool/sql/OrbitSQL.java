/*
 * Translates between JDBC column types and the numeric attribute type codes used here, in both
 * directions, and reads result-set values into Java objects according to an attribute's code and
 * content type. getOrbitType and getOrbitContentType go from a Column to a code and a content-type
 * name, and getSQLType goes back, letting content-type properties take precedence over the code.
 * readAttribute uses the same codes to choose a ResultSet getter. The remaining static helpers
 * match column names against fixed lists of OG_ spatial names without regard to case, and split
 * int arrays into fixed-size blocks.
 */
package com.torvibex.orbit.tool.sql;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.Strings;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.DatabaseConnection;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

public final class OrbitSQL {
	/**
	 * Union of the point, line and area name lists below; isSpatialAttribute searches only this
	 * array.
	 */
	private static final String[] spatialAttributeNames=new String[] {
		"OG_COORD_X", "OG_COORD_Y", "OG_COORD_Z",
		"OG_LINE", "OG_LINEMINX", "OG_LINEMAXX", "OG_LINEMINY", "OG_LINEMAXY",
		"OG_AREA", "OG_AREAMINX", "OG_AREAMAXX", "OG_AREAMINY", "OG_AREAMAXY"
	};
	private static final String[] point3DAttributeNames=new String[] {"OG_COORD_X", "OG_COORD_Y", "OG_COORD_Z"};
	private static final String[] point2DAttributeNames=new String[] {"OG_COORD_X", "OG_COORD_Y"};
	private static final String[] lineAttributeNames=new String[] {
		"OG_LINE", "OG_LINEMINX", "OG_LINEMAXX", "OG_LINEMINY", "OG_LINEMAXY"
	};
	private static final String[] areaAttributeNames=new String[] {
		"OG_AREA", "OG_AREAMINX", "OG_AREAMAXX", "OG_AREAMINY", "OG_AREAMAXY"
	};
	
	public static int getOrbitType(int sqlType) {
		return getOrbitType(new Column("name", sqlType, "typename"));
	}
	
	public static int getOrbitType(Column column) {
		String typeName=column.getSQLTypeName();
		// Null becomes empty so the equalsIgnoreCase calls and the exception message below cannot
		// fail on a null name.
		if(typeName==null) typeName="";
		// vendor specific codes for BINARY_FLOAT / BINARY_DOUBLE
		if(column.getSQLType()==100 && typeName.equalsIgnoreCase("BINARY_FLOAT")) return 6;
		if(column.getSQLType()==101 && typeName.equalsIgnoreCase("BINARY_DOUBLE")) return 7;
		switch(column.getSQLType()) {
			case Types.BIGINT:
				return 5;
			case Types.INTEGER:
				return 4;
			case Types.ROWID:
				return 4;
			case Types.SMALLINT:
				return 3;
			case Types.TINYINT:
				return 2;
			case Types.BIT:
				return 1;
			case Types.BOOLEAN:
				return 1;
			
			case Types.NUMERIC:
			case Types.DECIMAL:
				// Integer-valued numerics are sized by precision: NUMERIC(9,0) gives 4 and
				// NUMERIC(12,0) gives 5, while NUMERIC(25,0) or any nonzero scale such as
				// NUMERIC(10,2) falls through to 7.
				if(column.getDecimalDigits()==0) {
					if(column.getSize()<=9) return 4;
					if(column.getSize()<=20) return 5;
				}
				return 7;
			case Types.FLOAT:
				return 7;
			case Types.REAL:
				return 6;
			case Types.DOUBLE:
				return 7;
			
			case Types.VARCHAR:
			case Types.NVARCHAR:
			case Types.CHAR:
			case Types.NCHAR:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.DATALINK:
			case Types.CLOB:
			case Types.NCLOB:
			case Types.SQLXML:
				// Date and time types share the code of the text types; the distinction is kept
				// only through getOrbitContentType.
				return 8;
			
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.NULL:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.BLOB:
			case Types.REF:
				// These types yield -1 instead of an exception; readAttribute returns null for -1
				// because it reaches its default case.
				return -1;
			
			default:
				throw new RuntimeException("OrbitSQL : Unknown SQL type "+column.getSQLType()+" ("+typeName+")");
		}
	}

	public static String getOrbitContentType(Column column) {
		// Only these five types carry a content type; every other type, including CHAR and CLOB,
		// gives null.
		switch(column.getSQLType()) {
			case Types.DATALINK:
				return "url";
			case Types.DATE:
				return "date";
			case Types.TIME:
				return "time";
			case Types.TIMESTAMP:
				return "datetime";
			case Types.SQLXML:
				return "xml";
		}
		return null;
	}
	
	public static int getSQLType(int attributeType, String contentType) {
		if(contentType!=null) {
			Properties contentTypeProperties=AttributeContentTypes.getContentTypeProperties(contentType);
			// Checked in the order url, date, time, datetime, and the first property present wins,
			// so a content type with both date and time properties becomes DATE.
			if(Strings.hasProperty(contentTypeProperties, "url")) return Types.DATALINK;
			if(Strings.hasProperty(contentTypeProperties, "date")) return Types.DATE;
			if(Strings.hasProperty(contentTypeProperties, "time")) return Types.TIME;
			if(Strings.hasProperty(contentTypeProperties, "datetime")) return Types.TIMESTAMP;
		}
		// Several codes share a target, so a round trip is not exact: 2 becomes SMALLINT, which
		// getOrbitType maps back to 3, and 6 becomes DOUBLE, which maps back to 7.
		switch(attributeType) {
			case 1:
				return Types.BIT;
			case 2:
				return Types.SMALLINT;
			case 3:
				return Types.INTEGER;
			case 4:
				return Types.INTEGER;
			case 5:
				return Types.BIGINT;
			case 6:
				return Types.DOUBLE;
			case 7:
				return Types.DOUBLE;
			case 8:
				return Types.VARCHAR;
		}
		// Any code outside 1 to 8, including the -1 that getOrbitType can return, throws.
		throw new RuntimeException("OrbitSQL : Invalid attribute type "+attributeType);
	}

	public static int getSQLType(AttributeDefinition attributeDefinition) {
		return getSQLType(attributeDefinition.getType(), attributeDefinition.getContentType());
	}
	
	public static Object readAttribute(DatabaseConnection connection, ResultSet resultSet, int column, AttributeDefinition attribute) throws Exception {
		switch(attribute.getType()) {
			case 8:
				// Date, datetime and time are tried in that order, which differs from getSQLType;
				// the value is read as a SQL temporal value, SQL NULL gives null, and anything
				// else is formatted with the shared AttributeContentTypes format.
				if(attribute.getContentType()!=null) {
					Properties contentTypeProperties=AttributeContentTypes.getProperties(attribute);
					if(contentTypeProperties.getProperty("date")!=null) {
						Date value=resultSet.getDate(column);
						if(value==null) return null;
						return AttributeContentTypes.getDateFormat().format(value);
					}else if(contentTypeProperties.getProperty("datetime")!=null) {
						Timestamp value=resultSet.getTimestamp(column);
						if(value==null) return null;
						return AttributeContentTypes.getDateTimeFormat().format(value);
					}else if(contentTypeProperties.getProperty("time")!=null) {
						Time value=resultSet.getTime(column);
						if(value==null) return null;
						return AttributeContentTypes.getTimeFormat().format(value);
					}
				}
				// With no matching temporal property, the text is read through the connection
				// instead of directly from the ResultSet.
				return connection.getString(resultSet, column);
			case 2:
				// Primitive getters return 0 for SQL NULL, and getBoolean returns false, so for
				// these codes a NULL column comes back as zero or FALSE.
				return new Byte(resultSet.getByte(column));
			case 3:
				return new Short(resultSet.getShort(column));
			case 4:
				return new Integer(resultSet.getInt(column));
			case 5:
				return new Long(resultSet.getLong(column));
			case 6:
				return new Float(resultSet.getFloat(column));
			case 7:
				return new Double(resultSet.getDouble(column));
			case 1:
				if(resultSet.getBoolean(column)) return Boolean.TRUE;
				return Boolean.FALSE;
			default:
				// Unlisted codes such as -1 give null without reading the column.
				return null;
		}
	}
	
	/** Splits the given list of ints into ranges, that can be used for iterating over the list by blocks */
	public static int[][] splitIntoRanges(int[] values, int rangeSize) {
		if(rangeSize<=0) throw new IllegalArgumentException("OrbitSQL : Invalid range size "+rangeSize);
		// Ceiling of length over rangeSize: 10 values in blocks of 4 give 9/4+1 = 3 ranges of 4, 4
		// and 2. An empty array still yields one range, since -1/4 truncates to 0, and that range
		// is empty.
		int[][] ret=new int[(values.length-1)/rangeSize+1][];
		for(int i=0; i<ret.length; i++) {
			int start=i*rangeSize;
			int end=Math.min(start+rangeSize, values.length);
			int[] range=new int[end-start];
			// Each range is a copy, so changing it leaves values untouched.
			System.arraycopy(values, start, range, 0, range.length);
			ret[i]=range;
		}
		return ret;
	}
	
	public static boolean isSpatialAttribute(String name) {
		String[] list=spatialAttributeNames;
		name=name.toLowerCase();
		for(int i=0; i<list.length; i++) {
			String item=list[i];
			String itemLC=item.toLowerCase();
			// Matching ignores case, so "og_line" or "Og_Line" both count as spatial.
			if(itemLC.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	public static String[] getPointAttributes() {
		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		return new String[] {"OG_COORD_X", "OG_COORD_Y", "OG_COORD_Z"};
	}

	public static String[] getLineAttributes() {
		// Only the main line column is listed; the four bounding-box columns that
		// hasAllLineAttributes also requires are not included.
		return new String[] {"OG_LINE"};
	}

	public static String[] getAreaAttributes() {
		return new String[] {"OG_AREA"};
	}
	
	public static String[] getZAttribute() {
		return new String[] {"OG_COORD_Z"};
	}
	

	////////////////////////////////////////////////////////
	// UTILITY METHODS

	private static boolean containsColumn(Column[] columns, String columnName) {
		// Case-insensitive name match; an empty columns array gives false.
		for(int i=0; i<columns.length; i++) {
			if(columnName.equalsIgnoreCase(columns[i].getName())) return true;
		}
		return false;
	}
	
	public static boolean hasAllPoint2DAttributes(Column[] columns) {
		// Requires X and Y only; Z is checked just by hasAllPoint3DAttributes.
		for(int i=0; i<point2DAttributeNames.length; i++) {
			if(!containsColumn(columns, point2DAttributeNames[i])) return false;
		}
		return true;
	}

	public static boolean hasAllPoint3DAttributes(Column[] columns) {
		for(int i=0; i<point3DAttributeNames.length; i++) {
			if(!containsColumn(columns, point3DAttributeNames[i])) return false;
		}
		return true;
	}

	public static boolean hasAllLineAttributes(Column[] columns) {
		for(int i=0; i<lineAttributeNames.length; i++) {
			if(!containsColumn(columns, lineAttributeNames[i])) return false;
		}
		return true;
	}

	public static boolean hasAllAreaAttributes(Column[] columns) {
		for(int i=0; i<areaAttributeNames.length; i++) {
			if(!containsColumn(columns, areaAttributeNames[i])) return false;
		}
		return true;
	}
	
	public static boolean hasRequiredAttributes(String[] requiredAttributes, Column[] columns) {
		// An empty requiredAttributes array returns true.
		for(int i=0; i<requiredAttributes.length; i++) {
			if(!containsColumn(columns, requiredAttributes[i])) return false;
		}
		return true;
	}

	/**
	 * All members are static, and the private constructor prevents instances.
	 */
	private OrbitSQL() {}
}
