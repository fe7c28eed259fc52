/*
 * Defines the integer shape-type codes used in shapefile headers and records, with predicates that
 * sort a code by validity, by Z or M dimension and by line or polygon family, and a name lookup
 * used in log messages. It also decodes 32-bit integers in big- or little-endian order and 64-bit
 * little-endian doubles from a byte array at a given offset, the reverse of the byte writers in
 * ShapeFileWriter.
 */
package com.torvibex.orbitx.driver.shape;

final class ShapeFormat
{
    /**
     * Returns true only for the fourteen named constants; a code such as 2 or 7 gives false.
     */
    static boolean isValidShapeType(int shapeType) {
        switch (shapeType) {
            case ShapeFormat.NULL:
            case ShapeFormat.POINT_XY:
            case ShapeFormat.POLYLINE_XY:
            case ShapeFormat.POLYGON_XY:
            case ShapeFormat.MPOINT_XY:
            case ShapeFormat.POINT_XYZ:
            case ShapeFormat.POLYLINE_XYZ:
            case ShapeFormat.POLYGON_XYZ:
            case ShapeFormat.MPOINT_XYZ:
            case ShapeFormat.POINT_XYM:
            case ShapeFormat.POLYLINE_XYM:
            case ShapeFormat.POLYGON_XYM:
            case ShapeFormat.MPOINT_XYM:
            case ShapeFormat.MULTIPATCH:
                return true;
            default:
                return false;
        }
    }
    
    static String getShapeTypeName(int shapeType) {

    	switch (shapeType) {
			case ShapeFormat.NULL: {
				return "NULL";
			}
			case ShapeFormat.POINT_XY: {
				return "POINT_XY";
			}
			case ShapeFormat.POLYGON_XY: {
				return "POLYGON_XY";
			}
			case ShapeFormat.POLYLINE_XY: {
				return "POLYLINE_XY";
			}
			case ShapeFormat.MPOINT_XY: {
				return "MPOINT_XY";
			}
			case ShapeFormat.POINT_XYZ: {
				return "POINT_XYZ";
			}
			case ShapeFormat.POLYGON_XYZ: {
				return "POLYGON_XYZ";
			}
			case ShapeFormat.POLYLINE_XYZ: {
				return "POLYLINE_XYZ";
			}
			case ShapeFormat.MPOINT_XYZ: {
				return "MPOINT_XYZ";
			}
			case ShapeFormat.POINT_XYM: {
				return "POINT_XYM";
			}
			case ShapeFormat.POLYGON_XYM: {
				return "POLYGON_XYM";
			}
			case ShapeFormat.POLYLINE_XYM: {
				return "POLYLINE_XYM";
			}
			case ShapeFormat.MPOINT_XYM: {
				return "MPOINT_XYM";
			}
			case ShapeFormat.MULTIPATCH: {
				return "MULTIPATCH";
			}
			default: {
				// Unknown codes still yield a printable name, for example 2 gives "UNKNOWN:2", so
				// logging a bad type never throws.
				return "UNKNOWN:"+shapeType;
			}
    	}
    }
    
    /**
     * Only the four XYM codes count as measured; XYZ codes return false here.
     */
    static boolean isMeasured(int shapeType) {
        
        if (shapeType==ShapeFormat.POINT_XYM
            || shapeType==ShapeFormat.MPOINT_XYM
            || shapeType==ShapeFormat.POLYLINE_XYM
            || shapeType==ShapeFormat.POLYGON_XYM) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * MULTIPATCH is counted as having Z, and isPolygon below also treats it as a polygon.
     */
    static boolean hasZ(int shapeType) {
        
        if (shapeType==ShapeFormat.POINT_XYZ
            || shapeType==ShapeFormat.MPOINT_XYZ
            || shapeType==ShapeFormat.POLYLINE_XYZ
            || shapeType==ShapeFormat.POLYGON_XYZ
            || shapeType==ShapeFormat.MULTIPATCH) {
            return true;
        } else {
            return false;
        }
    }
    
    static boolean isPolyline(int shapeType) {
        
        if (shapeType==ShapeFormat.POLYLINE_XYZ
            || shapeType==ShapeFormat.POLYLINE_XYM
            || shapeType==ShapeFormat.POLYLINE_XY) {
            return true;
        } else {
            return false;
        }
    }
    
    static boolean isPolygon(int shapeType) {

        if (shapeType==ShapeFormat.POLYGON_XYZ
            || shapeType==ShapeFormat.POLYGON_XYM
            || shapeType==ShapeFormat.POLYGON_XY
            || shapeType==ShapeFormat.MULTIPATCH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads four bytes starting at offset, so offset+4 must not exceed the array length; masking
     * with 0xff stops negative bytes from sign-extending. Example: bytes 00 00 27 0A give 9994.
     */
    static int readIntBigEndian(byte[] bytes, int offset) {
	    
	    int result = 0;
	    result = result + ((bytes[offset++]&0xff)<<24);
	    result = result + ((bytes[offset++]&0xff)<<16);
	    result = result + ((bytes[offset++]&0xff)<<8);
	    result = result + (bytes[offset++]&0xff);
        
	    return result;
	}
	
	
	/**
	 * Example: bytes E8 03 00 00 give 1000; the caller's offset is not advanced, since only the
	 * local copy is incremented.
	 */
	static int readIntLittleEndian(byte[] bytes, int offset) {
	    
	    int result = 0;
	    result = result + (bytes[offset++]&0xff);
	    result = result + ((bytes[offset++]&0xff)<<8);
	    result = result + ((bytes[offset++]&0xff)<<16);
	    result = result + ((bytes[offset++]&0xff)<<24);
        
	    return result;
	}
	
	
	/**
	 * Needs eight bytes: the first four form the low word and the next four the high word, which
	 * are joined and reinterpreted as IEEE-754 bits; masking the low word with 0xffffffffL keeps
	 * it from touching the high half.
	 */
	static double readDoubleLittleEndian(byte[] bytes, int offset) {
	    
	    long resultLong = 0L;
	    resultLong = resultLong + (bytes[offset++]&0xffL);
	    resultLong = resultLong + ((bytes[offset++]&0xffL)<<8);
	    resultLong = resultLong + ((bytes[offset++]&0xffL)<<16);
	    resultLong = resultLong + ((bytes[offset++]&0xffL)<<24);
	    
	    long resultHigh = 0;
	    resultHigh = resultHigh + (bytes[offset++]&0xffL);
	    resultHigh = resultHigh + ((bytes[offset++]&0xffL)<<8);
	    resultHigh = resultHigh + ((bytes[offset++]&0xffL)<<16);
	    resultHigh = resultHigh + ((bytes[offset++]&0xffL)<<24);
        
        long result = (resultHigh<<32)+ (resultLong&0xffffffffL);
	    
	    return Double.longBitsToDouble(result);
	}
	
    
    /**
     * The private constructor keeps the class static-only.
     */
    private ShapeFormat () {
    }
    
    /**
     * Each XYZ code is the XY code plus 10 and each XYM code is the XY code plus 20, for example
     * polyline 3, 13 and 23.
     */
    static final int NULL = 0;

    static final int POINT_XY = 1;

    static final int POLYLINE_XY = 3;

    static final int POLYGON_XY = 5;

    static final int MPOINT_XY = 8;
    
    static final int POINT_XYM = 21;

    static final int POLYLINE_XYM = 23;

    static final int POLYGON_XYM = 25;

    static final int MPOINT_XYM = 28;
    
    static final int POINT_XYZ = 11;

    static final int POLYLINE_XYZ = 13;

    static final int POLYGON_XYZ = 15;

    static final int MPOINT_XYZ = 18;
    
    static final int MULTIPATCH = 31;
}
