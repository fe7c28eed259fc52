/*
 * AttributeValue holds one point-attribute value as a type code plus four storage fields, where
 * the code decides which field is meaningful and 0 means empty. Constructors, static create
 * methods and setters always set the code and the matching field together, and every typed getter
 * throws a RuntimeException when the code differs. The aggregation methods (doMinimum, doMaximum,
 * add, scale, sanitize) change the value in place, and an empty operand acts as a neutral element.
 * The static read and write helpers use a type code to choose the little-endian width, moving
 * values through streams, byte buffers and ItemInput/ItemOutput.
 */
package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.InputStream;
import java.io.OutputStream;

public final class AttributeValue {
	// static
	public static final AttributeValue FALSE = AttributeValue.createBoolean(false);
	/**
	 * FALSE and TRUE are single shared instances, and every setter, clear() and the in-place
	 * aggregations mutate their target, so callers should copy() them before changing anything.
	 */
	public static final AttributeValue TRUE = AttributeValue.createBoolean(true);
	// data
	private int type;
	/**
	 * Shared slot for boolean (always 0 or 1), int1, int2, int4 and color values.
	 */
	private int intValue;
	/**
	 * Slot for int8 only; like the float slots, it keeps any stale content when the type changes,
	 * because setters and clear() only touch the type and the chosen slot.
	 */
	private long longValue;
	private float floatValue;
	private double doubleValue;
	
	// create empty AttributeValue (with no type and no value)
	public AttributeValue() {
		// The storage fields stay at their Java defaults of zero; only the type marks the value as
		// empty.
		type = 0;	// point attribute value is empty
	}
	
	// create AttributeValue of boolean type with given value
	public AttributeValue(boolean b) {
		setBoolean(b);
	}
	
	// create AttributeValue of int1 type with given value
	public AttributeValue(byte b) {
		// Masking stores the byte unsigned, e.g. (byte)-1 becomes 255, so this constructor yields
		// 0..255, whereas createInt1(-1) keeps -1.
		setInt1(b & 0xFF);
	}
	
	// create AttributeValue of int2 type with given value
	public AttributeValue(short s) {
		// Masking stores the short unsigned, e.g. (short)-1 becomes 65535.
		setInt2(s & 0xFFFF);
	}
	
	// create AttributeValue of int4 type with given value
	public AttributeValue(int i) {
		setInt4(i);
	}
	
	// create AttributeValue of color type with given int value
	// or int4 type with given int value
	public AttributeValue(int t, int i) {
		// A bare int cannot tell a packed color from an int4, so the caller passes the type; any
		// type other than these two throws.
		if(t == PointAttributeType.TYPE_COLOR) setColor(i);
		else if(t == PointAttributeType.TYPE_INT4) setInt4(i);
		else throw new RuntimeException("AttributeValue : Invalid type in constructor");
	}

	// create AttributeValue of int8 type with given value
	public AttributeValue(long l) {
		setInt8(l);
	}

	// create AttributeValue of float4 type with given value
	public AttributeValue(float f) {
		setFloat4(f);
	}

	// create AttributeValue of float8 type with given value
	public AttributeValue(double d) {
		setFloat8(d);
	}
	
	// create AttributeValue of given Boolean value
	public static AttributeValue createBoolean(boolean b) {
		AttributeValue p = new AttributeValue();
		p.setBoolean(b);
		return p;
	}

	// create AttributeValue of given int1 value
	public static AttributeValue createInt1(int b) {
		AttributeValue p = new AttributeValue();
		// Unlike the byte constructor, the int is stored unmasked and unchecked.
		p.setInt1(b);
		return p;
	}

	// create AttributeValue of given int2 value
	public static AttributeValue createInt2(int s) {
		AttributeValue p = new AttributeValue();
		p.setInt2(s);
		return p;
	}

	// create AttributeValue of given int4 value
	public static AttributeValue createInt4(int i) {
		AttributeValue p = new AttributeValue();
		p.setInt4(i);
		return p;
	}

	// create AttributeValue of given int8 value
	public static AttributeValue createInt8(long l) {
		AttributeValue p = new AttributeValue();
		p.setInt8(l);
		return p;
	}

	// create AttributeValue of given float4 value
	public static AttributeValue createFloat4(float f) {
		AttributeValue p = new AttributeValue();
		p.setFloat4(f);
		return p;
	}

	// create AttributeValue of given float8 value
	public static AttributeValue createFloat8(double d) {
		AttributeValue p = new AttributeValue();
		p.setFloat8(d);
		return p;
	}

	// create AttributeValue of given color value
	public static AttributeValue createColor(int rgba) {
		AttributeValue p = new AttributeValue();
		p.setColor(rgba);
		return p;
	}
	
	// get AttributeValue type
	public final int getType() { return type; }
	
	// clear AttributeValue value
	public final void clear() { type = 0; }
	
	// is AttributeValue empty ?
	public final boolean isEmpty() { return (type == 0); }
	
	// get boolean value
	public final boolean getBoolean() {
		if(type != PointAttributeType.TYPE_BOOLEAN)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type boolean");
		return (intValue != 0);
	}
	
	// get boolean value as int
	public final int getBooleanAsInt() {
		if(type != PointAttributeType.TYPE_BOOLEAN)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type boolean");
		// Returns 0 or 1, because both boolean setters normalize; the writers use this to emit the
		// boolean byte.
		return intValue;
	}
	
	// set boolean value
	public final void setBoolean(boolean b) {
		type = PointAttributeType.TYPE_BOOLEAN;
		intValue = (b) ? 1 : 0;
	}
	
	// set boolean value from int
	public final void setBooleanFromInt(int i) {
		type = PointAttributeType.TYPE_BOOLEAN;
		// Any nonzero input collapses to 1, e.g. 7 or -1 gives 1, so same() and isSmaller()
		// compare only 0 against 1.
		intValue = ( i == 0 ) ? 0 : 1;
	}
	
	// get int1 value
	public final int getInt1() {
		if(type != PointAttributeType.TYPE_INT1)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type int1");
		return intValue;
	}
	
	// set int1 value
	public final void setInt1(int i) {
		type = PointAttributeType.TYPE_INT1;
		// No range check: int1 and int2 setters accept any int, so arithmetic can leave values
		// outside the byte or short range.
		intValue = i;
	}
	
	// get int2 value
	public final int getInt2() {
		if(type != PointAttributeType.TYPE_INT2)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type int2");
		return intValue;
	}
	
	// set int2 value
	public final void setInt2(int i) {
		type = PointAttributeType.TYPE_INT2;
		intValue = i;
	}
	
	// get int4 value
	public final int getInt4() {
		if(type != PointAttributeType.TYPE_INT4)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type int4");
		return intValue;
	}

	// set int4 value
	public final void setInt4(int i) {
		type = PointAttributeType.TYPE_INT4;
		intValue = i;
	}

	// get int8 value
	public final long getInt8() {
		if(type != PointAttributeType.TYPE_INT8)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type int8");
		return longValue;
	}

	// set int8 value
	public final void setInt8(long l) {
		type = PointAttributeType.TYPE_INT8;
		longValue = l;
	}

	// get float4 value
	public final float getFloat4() {
		if(type != PointAttributeType.TYPE_FLOAT4)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type float4");
		return floatValue;
	}

	// set float4 value
	public final void setFloat4(float f) {
		type = PointAttributeType.TYPE_FLOAT4;
		floatValue = f;
	}

	// get float8 value
	public final double getFloat8() {
		if(type != PointAttributeType.TYPE_FLOAT8)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type float8");
		return doubleValue;
	}

	// set float8 value
	public final void setFloat8(double d) {
		type = PointAttributeType.TYPE_FLOAT8;
		doubleValue = d;
	}

	// get color value
	public final int getColor() {
		if(type != PointAttributeType.TYPE_COLOR)
			throw new RuntimeException("AttributeValue : Point attribute value "+type+" is not type color");
		return intValue;
	}
	
	// set color value
	public final void setColor(int i) {
		type = PointAttributeType.TYPE_COLOR;
		// The color is kept as one packed int; isSmaller reads alpha from the top 8 bits, then
		// red, green and blue below it.
		intValue = i;
	}
	
	// get value as int (only for usually scalar types)
	public final int asInt() {
		// Float types convert through Numbers helpers, and the integer types return directly.
		if(type == PointAttributeType.TYPE_FLOAT8) return Numbers.doubleToInt(getFloat8());
		if(type == PointAttributeType.TYPE_FLOAT4) return Numbers.doubleToInt(getFloat4());
		if(type == PointAttributeType.TYPE_INT8) return Numbers.longToInt(getInt8());
		if(type == PointAttributeType.TYPE_INT4) return getInt4();
		if(type == PointAttributeType.TYPE_INT2) return getInt2();
		if(type == PointAttributeType.TYPE_INT1) return getInt1();
		// Boolean, color and empty values all yield 0 here, which cannot be told apart from a real
		// zero.
		return 0;
	}
	
	// get value as long (only for usually scalar types)
	public final long asLong() {
		if(type == PointAttributeType.TYPE_FLOAT8) return Numbers.doubleToLong(getFloat8());
		if(type == PointAttributeType.TYPE_FLOAT4) return Numbers.doubleToLong(getFloat4());
		if(type == PointAttributeType.TYPE_INT8) return getInt8();
		if(type == PointAttributeType.TYPE_INT4) return Numbers.intToLong(getInt4());
		if(type == PointAttributeType.TYPE_INT2) return Numbers.intToLong(getInt2());
		if(type == PointAttributeType.TYPE_INT1) return Numbers.intToLong(getInt1());
		// Boolean, color and empty values yield 0, as in asInt.
		return 0;
	}
	
	// get value as double (only for usually scalar types)
	public final double asDouble() {
		if(type == PointAttributeType.TYPE_FLOAT8) return getFloat8();
		if(type == PointAttributeType.TYPE_FLOAT4) return getFloat4();
		if(type == PointAttributeType.TYPE_INT8) return Numbers.longToDouble(getInt8());
		if(type == PointAttributeType.TYPE_INT4) return getInt4();
		if(type == PointAttributeType.TYPE_INT2) return getInt2();
		if(type == PointAttributeType.TYPE_INT1) return getInt1();
		// Boolean, color and empty values yield 0.0.
		return 0.0;
	}
	
	// get value as string (only for usually scalar types)
	public final String asString() {
		// Booleans print as "true" or "false"; colors go through Colors.intToString.
		if(type == PointAttributeType.TYPE_BOOLEAN) return ""+getBoolean();
		if(type == PointAttributeType.TYPE_INT1) return ""+getInt1();
		if(type == PointAttributeType.TYPE_INT2) return ""+getInt2();
		if(type == PointAttributeType.TYPE_INT4) return ""+getInt4();
		if(type == PointAttributeType.TYPE_INT8) return ""+getInt8();
		if(type == PointAttributeType.TYPE_FLOAT4) return ""+getFloat4();
		if(type == PointAttributeType.TYPE_FLOAT8) return ""+getFloat8();
		if(type == PointAttributeType.TYPE_COLOR) return ""+Colors.intToString(getColor());
		// Empty values give an empty string, which toString embeds unchanged.
		return "";
	}
	
	// has the same type and value as given AttributeValue ?
	public final boolean same(AttributeValue p) {
		// Different types are never the same, including an empty value against a non-empty one.
		if(p.type != type) return false;
		if(type == PointAttributeType.TYPE_BOOLEAN) return (p.intValue == intValue);
		if(type == PointAttributeType.TYPE_INT1) return (p.intValue == intValue);
		if(type == PointAttributeType.TYPE_INT2) return (p.intValue == intValue);
		if(type == PointAttributeType.TYPE_INT4) return (p.intValue == intValue);
		if(type == PointAttributeType.TYPE_INT8) return (Numbers.compareLong(p.longValue,longValue) == 0);
		if(type == PointAttributeType.TYPE_FLOAT4) return (p.floatValue == floatValue);
		// Plain == on floats means NaN never matches itself, while 0.0 and -0.0 count as the same.
		if(type == PointAttributeType.TYPE_FLOAT8) return (p.doubleValue == doubleValue);
		if(type == PointAttributeType.TYPE_COLOR) return (p.intValue == intValue);
		// Reached only when both are empty, so two empty values are the same.
		return true;
	}
	
	// is smaller than given AttributeValue value ?
	public final boolean isSmaller(AttributeValue p) {
		// Unlike same(), a type mismatch here is an error rather than false.
		if(p.type != type)
			throw new RuntimeException("AttributeValue : Cannot compare "+this+" to "+p);
		// With the 0/1 encoding, false is smaller than true.
		if(type == PointAttributeType.TYPE_BOOLEAN) return (intValue < p.intValue);
		if(type == PointAttributeType.TYPE_INT1) return (intValue < p.intValue);
		if(type == PointAttributeType.TYPE_INT2) return (intValue < p.intValue);
		if(type == PointAttributeType.TYPE_INT4) return (intValue < p.intValue);
		if(type == PointAttributeType.TYPE_INT8) return (Numbers.compareLong(longValue, p.longValue) < 0);
		if(type == PointAttributeType.TYPE_FLOAT4) return (floatValue < p.floatValue);
		if(type == PointAttributeType.TYPE_FLOAT8) return (doubleValue < p.doubleValue);
		if(type == PointAttributeType.TYPE_COLOR) {
			// The unsigned shift keeps alpha in 0..255; a signed compare of the whole int would
			// misorder colors, e.g. 0x80000000 (alpha 128) would seem smaller than 0x7FFFFFFF
			// (alpha 127).
			int a1 = (intValue >>> 24);
			int r1 = ((intValue >> 16) & 0xff);
			int g1 = ((intValue >> 8) & 0xff);
			int b1 = (intValue & 0xff);
			int a2 = (p.intValue >>> 24);
			int r2 = ((p.intValue >> 16) & 0xff);
			int g2 = ((p.intValue >> 8) & 0xff);
			int b2 = (p.intValue & 0xff);
			// Channels compare lexicographically in the order alpha, red, green, blue, so the
			// first differing channel decides and equal colors give false.
			if(a1 != a2) return (a1 < a2);
			if(r1 != r2) return (r1 < r2);
			if(g1 != g2) return (g1 < g2);
			if(b1 < b2) return true;
			return false;
		}
		// Two empty values are never smaller than each other.
		return false;
	}
	
	// copy value to given AttributeValue p
	public final void copyTo(AttributeValue p) {
		// The type is copied first, so an empty source still empties the target; only the slot
		// selected by the type is written, and p's other slots keep their old content.
		p.type = type;
		if(type == PointAttributeType.TYPE_BOOLEAN) { p.intValue = intValue; return; }
		if(type == PointAttributeType.TYPE_INT1) { p.intValue = intValue; return; }
		if(type == PointAttributeType.TYPE_INT2) { p.intValue = intValue; return; }
		if(type == PointAttributeType.TYPE_INT4) { p.intValue = intValue; return; }
		if(type == PointAttributeType.TYPE_INT8) {p.longValue = longValue; return; }
		if(type == PointAttributeType.TYPE_FLOAT4) { p.floatValue = floatValue; return; }
		if(type == PointAttributeType.TYPE_FLOAT8) { p.doubleValue = doubleValue; return; }
		if(type == PointAttributeType.TYPE_COLOR) { p.intValue = intValue; return; }
	}
	
	// create a copy of value
	public final AttributeValue copy() {
		AttributeValue p = new AttributeValue();
		copyTo(p);
		return p;
	}
	
	// get minimum of this AttributeValue value and given AttributeValue value
	public final void doMinimum(AttributeValue p) {
		// Empty p is ignored, an empty target adopts p's value, and a type mismatch is silently
		// ignored, so a fresh empty value can fold a whole sequence.
		if(p.isEmpty()) return;
		if(isEmpty()) { p.copyTo(this); return; }
		if(p.type != type) return;
		if(type == 0) return;
		// Minimum of booleans is logical AND: false wins.
		if(type == PointAttributeType.TYPE_BOOLEAN) { setBoolean(p.getBoolean() && getBoolean()); return; }
		if(type == PointAttributeType.TYPE_INT1) { setInt1(Numbers.minInt(p.getInt1(),getInt1())); return; }
		if(type == PointAttributeType.TYPE_INT2) { setInt2(Numbers.minInt(p.getInt2(),getInt2())); return; }
		if(type == PointAttributeType.TYPE_INT4) { setInt4(Numbers.minInt(p.getInt4(),getInt4())); return; }
		if(type == PointAttributeType.TYPE_INT8) { setInt8(Numbers.minLong(p.getInt8(),getInt8())); return; }
		if(type == PointAttributeType.TYPE_FLOAT4) { setFloat4(Math.min(p.getFloat4(),getFloat4())); return; }
		if(type == PointAttributeType.TYPE_FLOAT8) { setFloat8(Math.min(p.getFloat8(),getFloat8())); return; }
		if(type == PointAttributeType.TYPE_COLOR) { setColor(Colors.getMinimum(p.getColor(),getColor())); return; }
	}
	
	// get maximum of this AttributeValue value and given AttributeValue value
	public final void doMaximum(AttributeValue p) {
		if(p.isEmpty()) return;
		if(isEmpty()) { p.copyTo(this); return; }
		if(p.type != type) return;
		if(type == 0) return;
		// Maximum of booleans is logical OR: true wins.
		if(type == PointAttributeType.TYPE_BOOLEAN) { setBoolean(p.getBoolean() || getBoolean()); return; }
		if(type == PointAttributeType.TYPE_INT1) { setInt1(Numbers.maxInt(p.getInt1(),getInt1())); return; }
		if(type == PointAttributeType.TYPE_INT2) { setInt2(Numbers.maxInt(p.getInt2(),getInt2())); return; }
		if(type == PointAttributeType.TYPE_INT4) { setInt4(Numbers.maxInt(p.getInt4(),getInt4())); return; }
		if(type == PointAttributeType.TYPE_INT8) { setInt8(Numbers.maxLong(p.getInt8(),getInt8())); return; }
		if(type == PointAttributeType.TYPE_FLOAT4) { setFloat4(Math.max(p.getFloat4(),getFloat4())); return; }
		if(type == PointAttributeType.TYPE_FLOAT8) { setFloat8(Math.max(p.getFloat8(),getFloat8())); return; }
		if(type == PointAttributeType.TYPE_COLOR) { setColor(Colors.getMaximum(p.getColor(),getColor())); return; }
	}
	
	// add given AttributeValue value to this AttributeValue value
	public final void add(AttributeValue p) {
		// Same empty and mismatch rules as doMinimum; booleans combine with OR, and colors fall
		// through, leaving the target unchanged.
		if(p.isEmpty()) return;
		if(isEmpty()) { p.copyTo(this); return; }
		if(p.type != type) return;
		if(type == 0) return;
		if(type == PointAttributeType.TYPE_BOOLEAN) { setBoolean(p.getBoolean() || getBoolean()); return; }
		// int1, int2 and int4 add in Java int arithmetic with no narrowing, e.g. int1 255 plus 1
		// stores 256, and int4 overflow wraps.
		if(type == PointAttributeType.TYPE_INT1) { setInt1(p.getInt1() + getInt1()); return; }
		if(type == PointAttributeType.TYPE_INT2) { setInt2(p.getInt2() + getInt2()); return; }
		if(type == PointAttributeType.TYPE_INT4) { setInt4(p.getInt4() + getInt4()); return; }
		if(type == PointAttributeType.TYPE_INT8) { setInt8(Numbers.addLong(p.getInt8(),getInt8())); return; }
		if(type == PointAttributeType.TYPE_FLOAT4) { setFloat4(p.getFloat4() + getFloat4()); return; }
		if(type == PointAttributeType.TYPE_FLOAT8) { setFloat8(p.getFloat8() + getFloat8()); return; }
	}
	
	// scale AttributeValue value
	public final void scale(double scale) {
		// Boolean and color values fall through unchanged.
		if(isEmpty()) return;
		if(type == 0) return;
		// The int cast truncates toward zero, e.g. int4 7 scaled by 0.5 gives 3.5 and stores 3,
		// while -7 gives -3.
		if(type == PointAttributeType.TYPE_INT1) { setInt1((int)(scale*getInt1())); return; }
		if(type == PointAttributeType.TYPE_INT2) { setInt2((int)(scale*getInt2())); return; }
		if(type == PointAttributeType.TYPE_INT4) { setInt4((int)(scale*getInt4())); return; }
		if(type == PointAttributeType.TYPE_INT8) { setInt8(Numbers.scaleLong(getInt8(),scale)); return; }
		if(type == PointAttributeType.TYPE_FLOAT4) { setFloat4((float)(scale*getFloat4())); return; }
		if(type == PointAttributeType.TYPE_FLOAT8) { setFloat8(scale*getFloat8()); return; }
	}
	
	// sanitize value
	public final void sanitize() {
		if(isEmpty()) return;
		if(type == 0) return;
		// Only float8 values are checked; a float4 NaN or infinity stays as is.
		if(type != PointAttributeType.TYPE_FLOAT8) return;
		// Any double that Numbers.isFiniteDouble rejects is replaced by 0.0 without changing the
		// type.
		if(!Numbers.isFiniteDouble(doubleValue)) doubleValue = 0.0;
	}
	
	// get string
	@Override
	public final String toString() {
		// PointAttribute.getTypeName supplies the label, and asString the value.
		return "[AttributeValue:type="+PointAttribute.getTypeName(type)+",value="+asString()+"]";
	}
	
	// copy values
	public static AttributeValue[] copyValues(AttributeValue[] values) {
		// A null array maps to null, and null elements stay null in the result.
		if(values == null) return null;
		AttributeValue[] res = new AttributeValue[values.length];
		for(int i=0; i<values.length; i++) {
			// Each non-null element is copied, so the result shares no instances with the input.
			if(values[i] != null) res[i] = values[i].copy();
		}
		return res;
	}
	
	// create default value for given type
	public static AttributeValue createDefault(int type) {
		// Each type gets its zero: false, 0, 0L, 0.0F, 0.0 or color 0.
		switch(type) {
		case PointAttributeType.TYPE_BOOLEAN:
			return AttributeValue.createBoolean(false);
		case PointAttributeType.TYPE_INT1:
			return AttributeValue.createInt1(0);
		case PointAttributeType.TYPE_INT2:
			return AttributeValue.createInt2(0);
		case PointAttributeType.TYPE_INT4:
			return AttributeValue.createInt4(0);
		case PointAttributeType.TYPE_INT8:
			return AttributeValue.createInt8(0L);
		case PointAttributeType.TYPE_FLOAT4:
			return AttributeValue.createFloat4(0.0F);
		case PointAttributeType.TYPE_FLOAT8:
			return AttributeValue.createFloat8(0.0);
		case PointAttributeType.TYPE_COLOR:
			return AttributeValue.createColor(0);
		}
		// Any other code, including 0 (empty), has no default and throws.
		throw new RuntimeException("AttributeValue : Cannot create attribute value of type "+type);
	}
	
	// read AttributeValue from stream
	public static void readFromStreamTo(InputStream input, int type, AttributeValue p) throws Exception {
		// Fills the caller's instance in place, so one AttributeValue can be reused across many
		// reads; the type comes from the caller, not from the stream.
		switch(type) {
		case PointAttributeType.TYPE_BOOLEAN:
			// Any nonzero byte reads as true.
			p.setBoolean(EndianReader.LITTLE.readStreamByte(input) != 0);
			break;
		case PointAttributeType.TYPE_INT1:
			p.setInt1(EndianReader.LITTLE.readStreamByte(input));
			break;
		case PointAttributeType.TYPE_INT2:
			p.setInt2(EndianReader.LITTLE.readStreamShort(input));
			break;
		case PointAttributeType.TYPE_INT4:
			p.setInt4(EndianReader.LITTLE.readStreamInt(input));
			break;
		case PointAttributeType.TYPE_INT8:
			p.setInt8(EndianReader.LITTLE.readStreamLong(input));
			break;
		case PointAttributeType.TYPE_FLOAT4:
			p.setFloat4(EndianReader.LITTLE.readStreamFloat(input));
			break;
		case PointAttributeType.TYPE_FLOAT8:
			p.setFloat8(EndianReader.LITTLE.readStreamDouble(input));
			break;
		case PointAttributeType.TYPE_COLOR:
			// Color uses the Int3 routine rather than the Int routine; writeToStream uses the
			// matching writeStreamInt3, so written colors read back consistently.
			p.setColor(EndianReader.LITTLE.readStreamInt3(input));
			break;
		default:
			// Nothing has been read or set yet, so p keeps its previous value when the type is
			// unknown.
			throw new RuntimeException("AttributeValue : Cannot read attribute value type "+type);
		}
	}
	
	// read AttributeValue from buffer
	public static void readFromBufferTo(byte[] buffer, int offset, int type, AttributeValue p) throws Exception {
		// Reads at the given offset only; the caller must advance the offset by the width of each
		// type.
		switch(type) {
		case PointAttributeType.TYPE_BOOLEAN:
			p.setBoolean(EndianReader.LITTLE.readBufferByte(buffer, offset) != 0);
			break;
		case PointAttributeType.TYPE_INT1:
			p.setInt1(EndianReader.LITTLE.readBufferByte(buffer, offset));
			break;
		case PointAttributeType.TYPE_INT2:
			p.setInt2(EndianReader.LITTLE.readBufferShort(buffer, offset));
			break;
		case PointAttributeType.TYPE_INT4:
			p.setInt4(EndianReader.LITTLE.readBufferInt(buffer, offset));
			break;
		case PointAttributeType.TYPE_INT8:
			p.setInt8(EndianReader.LITTLE.readBufferLong(buffer, offset));
			break;
		case PointAttributeType.TYPE_FLOAT4:
			p.setFloat4(EndianReader.LITTLE.readBufferFloat(buffer, offset));
			break;
		case PointAttributeType.TYPE_FLOAT8:
			p.setFloat8(EndianReader.LITTLE.readBufferDouble(buffer, offset));
			break;
		case PointAttributeType.TYPE_COLOR:
			p.setColor(EndianReader.LITTLE.readBufferInt3(buffer, offset)); 
			break;
		default:
			throw new RuntimeException("AttributeValue : Cannot read attribute value type "+type);
		}
	}
	
	// read AttributeValue from stream
	public static AttributeValue readFromStream(InputStream input, int type) throws Exception {
		// Allocates a new instance per call; use readFromStreamTo to reuse one.
		AttributeValue p = new AttributeValue();
		readFromStreamTo(input, type, p);
		return p;
	}
	
	// read AttributeValue from input
	public static AttributeValue readFromInput(ItemInput input, int type) throws Exception {
		// Mirrors readFromStream for ItemInput but builds values through the create methods.
		switch(type) {
		case PointAttributeType.TYPE_BOOLEAN:
			return AttributeValue.createBoolean(EndianReader.LITTLE.readInputByte(input) != 0);
		case PointAttributeType.TYPE_INT1:
			return AttributeValue.createInt1(EndianReader.LITTLE.readInputByte(input));
		case PointAttributeType.TYPE_INT2:
			return AttributeValue.createInt2(EndianReader.LITTLE.readInputShort(input));
		case PointAttributeType.TYPE_INT4:
			return AttributeValue.createInt4(EndianReader.LITTLE.readInputInt(input));
		case PointAttributeType.TYPE_INT8:
			return AttributeValue.createInt8(EndianReader.LITTLE.readInputLong(input));
		case PointAttributeType.TYPE_FLOAT4:
			return AttributeValue.createFloat4(EndianReader.LITTLE.readInputFloat(input));
		case PointAttributeType.TYPE_FLOAT8:
			return AttributeValue.createFloat8(EndianReader.LITTLE.readInputDouble(input));
		case PointAttributeType.TYPE_COLOR:
			return AttributeValue.createColor(EndianReader.LITTLE.readInputInt3(input));
		}
		throw new RuntimeException("AttributeValue : Cannot read attribute value type "+type);
	}
	
	// write AttributeValue to stream
	public static void writeToStream(OutputStream output, PointAttribute attribute, AttributeValue v) throws Exception {
		// The switch uses the attribute's declared type, and each typed getter throws if v holds
		// another type or is empty, so v must match its attribute.
		switch(attribute.getType()) {
		case PointAttributeType.TYPE_BOOLEAN:
			// Booleans are written as a single byte of 0 or 1.
			EndianWriter.LITTLE.writeStreamByte(output, v.getBooleanAsInt());
			return;
		case PointAttributeType.TYPE_INT1:
			EndianWriter.LITTLE.writeStreamByte(output, v.getInt1());
			return;
		case PointAttributeType.TYPE_INT2:
			EndianWriter.LITTLE.writeStreamShort(output, v.getInt2());
			return;
		case PointAttributeType.TYPE_INT4:
			EndianWriter.LITTLE.writeStreamInt(output, v.getInt4());
			return;
		case PointAttributeType.TYPE_INT8:
			EndianWriter.LITTLE.writeStreamLong(output, v.getInt8());
			return;
		case PointAttributeType.TYPE_FLOAT4:
			EndianWriter.LITTLE.writeStreamFloat(output, v.getFloat4());
			return;
		case PointAttributeType.TYPE_FLOAT8:
			EndianWriter.LITTLE.writeStreamDouble(output, v.getFloat8());
			return;
		case PointAttributeType.TYPE_COLOR:
			EndianWriter.LITTLE.writeStreamInt3(output, v.getColor());
			return;
		}
		// Reached only for an attribute type with no case, before any byte is written.
		throw new RuntimeException("AttributeValue : Cannot write attribute value "+attribute);
	}

	// write AttributeValue to output
	public static void writeToOutput(ItemOutput output, PointAttribute attribute, AttributeValue v) throws Exception {
		// Mirror of writeToStream for ItemOutput, with the same type rule and the same encodings
		// that readFromInput expects.
		switch(attribute.getType()) {
		case PointAttributeType.TYPE_BOOLEAN:
			EndianWriter.LITTLE.writeOutputByte(output, v.getBooleanAsInt());
			return;
		case PointAttributeType.TYPE_INT1:
			EndianWriter.LITTLE.writeOutputByte(output, v.getInt1());
			return;
		case PointAttributeType.TYPE_INT2:
			EndianWriter.LITTLE.writeOutputShort(output, v.getInt2());
			return;
		case PointAttributeType.TYPE_INT4:
			EndianWriter.LITTLE.writeOutputInt(output, v.getInt4());
			return;
		case PointAttributeType.TYPE_INT8:
			EndianWriter.LITTLE.writeOutputLong(output, v.getInt8());
			return;
		case PointAttributeType.TYPE_FLOAT4:
			EndianWriter.LITTLE.writeOutputFloat(output, v.getFloat4());
			return;
		case PointAttributeType.TYPE_FLOAT8:
			EndianWriter.LITTLE.writeOutputDouble(output, v.getFloat8());
			return;
		case PointAttributeType.TYPE_COLOR:
			EndianWriter.LITTLE.writeOutputInt3(output, v.getColor());
			return;
		}
		throw new RuntimeException("AttributeValue : Cannot write attribute value "+attribute);
	}
}
