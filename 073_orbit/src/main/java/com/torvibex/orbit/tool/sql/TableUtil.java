/*
 * Maps the numeric column types of the table layer to attribute type codes and converts table
 * records into records that follow those codes. Codes 2 to 7 pass through unchanged, while 1, 8, 9
 * and 10 all become 8. toOrbitRecord turns values of types 9, 10 and 1 into strings to fit that
 * code, using the date formats shared with AttributeContentTypes.
 */
package com.torvibex.orbit.tool.sql;

import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.table.ColumnDefinition;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TableUtil {
	public static int toOrbitAttributeType(int columnType) {
		switch(columnType) {
			case 1:
				return 8;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 6:
				return 6;
			case 7:
				return 7;
			case 8:
				return 8;
			case 9:
				return 8;
			case 10:
				return 8;
			default:
				// Any code outside 1 to 10 throws.
				throw new IllegalArgumentException("TableUtil : Unsupported column type "+columnType);
		}
	}
	
	public static int toOrbitAttributeType(ColumnDefinition columnDefinition) {
		return toOrbitAttributeType(columnDefinition.getType());
	}
	
	public static SimpleDateFormat getDateFormat() {
		return AttributeContentTypes.getDateFormat();
	}
	
	public static SimpleDateFormat getDateTimeFormat() {
		return AttributeContentTypes.getDateTimeFormat();
	}
	
	/**
	 * Converts a table record into an Orbit record: date values are formatted
	 * as strings and values of column type 1 are converted to strings.
	 * Values that fail to convert are reported and left as null. */
	public static Object[] toOrbitRecord(Object[] values, ColumnDefinition[] columnDefinitions) {
		// The output has the same length as values, and columnDefinitions is indexed in step with
		// it, so it needs at least as many entries.
		Object[] values2=new Object[values.length];
		for(int i=0; i<values2.length; i++) {
			try {
				Object value=values[i];
				if(columnDefinitions[i].getType()==9) {
					if(value!=null) value=getDateFormat().format((java.util.Date)value);
				}else if(columnDefinitions[i].getType()==10) {
					if(value!=null) {
						// A value that is not a java.util.Date throws ClassCastException here,
						// which the catch below reports.
						java.util.Date date=(java.util.Date)value;
						if(date instanceof java.sql.Date) {
							value=getDateFormat().format(date);
						}else {
							String str=getDateTimeFormat().format(date);
							// Removes a midnight time of 9 characters, so a datetime formatted as
							// "D 00:00:00" is kept as just "D", like a date-only value.
							if(str.endsWith(" 00:00:00")) {
								str=str.substring(0, str.length()-9);
							}
							value=str;
						}
					}
				}else if(columnDefinitions[i].getType()==1) {
					if(value!=null) value=value.toString();
				}
				values2[i]=value;
			}catch(Exception e) {
				// The failing slot stays null and the loop continues with the next value, so one
				// bad value does not abort the whole record.
				Message.printError("TableUtil", e, "Error while converting value '"+values[i]+"' ("+(values[i]==null ? "null" : values[i].getClass().getName())+"), sql type '"+columnDefinitions[i].getTypeDescription()+"' to an orbit type");
			}
		}
		return values2;
	}
	
	private TableUtil() {}
}
