/*
 * Turns a LicenseKey into a dotted hexadecimal string. encodeKey flattens every tag name and value
 * into 7-bit character codes and puts a one-byte XOR checksum of those codes in front. It then
 * masks the bytes with a rolling key, XORs them all with one random byte that is appended at the
 * end, and formats the result as hex digits in groups of two bytes. The steps run in that order,
 * and each one works on the output of the one before.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTag;

import java.util.ArrayList;
import java.util.Random;

/**
 * API for encoding license keys into Strings.
 */
final class LicenseEncoder {
	
	private static void appendAsciiChars( ArrayList<Integer> list , String text ) {
		// Empty names or values are rejected because the first character of each string carries
		// the marker bit, and an empty string would produce no marked byte at all.
		if (text.length()==0) throw new IllegalArgumentException("LicenseEncoder : Cannot encode an empty string");
		for( int i=0; i<text.length(); i++ ) {
			char c;
			if ((c=text.charAt(i))<32 || c>127) {
				throw new IllegalArgumentException("LicenseEncoder : String '"+text+"' is not an ASCII string (char #"+(int)c+" at "+i+")");
			}
			int v = c&127;
			// Bit 7 is free because every accepted code is at most 127, so 'A' (65) becomes 193
			// when it starts a string.
			if (i==0) v = v|128; // Marks the first char
			list.add(Integer.valueOf(v));
		}
	}
	
	private static void scrambleBytes( byte[] bytes ) {
		// Each byte is XORed with the low 8 bits of a key that advances as k*3+123 modulo 65536,
		// so a given position always gets the same mask; for example, the second key is
		// 1972*3+123=6039.
		int k = 1972;
		for( int i=0; i<bytes.length; i++ ) {
			bytes[i] = (byte)((0xFF&(int)bytes[i])^(0xFF&k));
			k = ((k*3)+123)&0xFFFF;
		}
	}
	
	/**
	 * Masks every byte with one random value and stores that value as an extra trailing byte, so
	 * the returned array is one byte longer than the input.
	 */
	private static byte[] appendXorKey( byte[] bytes ) {
		// Random number
		int key = 1+(new Random(System.currentTimeMillis())).nextInt(255);
		// XOR every byte of the content with it
		for( int i=0; i<bytes.length; i++ ) {
			// nextInt(255) yields 0..254, so the key is always between 1 and 255 and never zero.
			bytes[i] ^= key;
		}
		// Then append the key as the last byte
		byte[] r = new byte[bytes.length+1];
		System.arraycopy(bytes,0,r,0,bytes.length);
		r[bytes.length] = (byte)key; 
		return r;
	}
	
	private static char toHexDigit( int value ) {
		if (value>=0 && value<=9) return (char)('0' + value);
		else if (value>=10 && value<=15) return (char)('A' + (value-10));
		else {
			throw new RuntimeException("LicenseEncoder : Nibble has value "+value);
		}
	}
	
	private static String toHexString( byte[] bytes ) {
		StringBuffer buffer = new StringBuffer();
		for( int i=0; i<bytes.length; i++ ) {
			// Insert a dot every 2 bytes
			if (i>0) {
				// A dot goes before every even index after the first, so four bytes print as
				// AABB.CCDD.
				if ((i%2)==0) buffer.append('.');
			}
			// Write out
			int value = 255&(int)bytes[i];
			// The earlier mask with 255 turns a negative byte into 0..255, so both nibbles stay
			// within the 0..15 range that toHexDigit accepts.
			buffer.append(toHexDigit(value>>4));
			buffer.append(toHexDigit(value&15));
		}
		return buffer.toString();
	}

	/**
	 * Encode the license key into a String
	 * 
	 * @param key License key being encoded
	 * @returns String with hexadecimal form
	 * 
	 * @exception IllegalArgumentException If one of the tag of the
	 * license is not using ASCII encoding. 
	 * 
	 */
	static String encodeKey( LicenseKey key ) throws IllegalArgumentException {
		// First we write out all the characters
		ArrayList<Integer> list = new ArrayList<Integer>();
		for( int i=0; i<key.getTagCount(); i++ ) {
			LicenseTag tag = key.getTag(i);
			appendAsciiChars(list,tag.getName());
			appendAsciiChars(list,tag.getValue());
		}
		// And then we compute the XOR of al of them
		int key2 = 0;
		int c = list.size();
		for( int i=0; i<c; i++ ) key2 ^= ((Integer)list.get(i)).intValue();
		// The checksum is the XOR of all codes; for example, codes 193 and 66 give 131. It is
		// inserted at index 0, ahead of the text bytes.
		list.add(0,new Integer(key2&255)); // Pushed to the front of the list
		// The list is transformed into bytes
		byte[] bytes = new byte[list.size()];
		for( int i=0; i<bytes.length; i++ ) {
			// The cast keeps the low 8 bits, and every value in the list is already below 256.
			bytes[i] = (byte)((Integer)list.get(i)).intValue();
		}
		// Then we do very simple scrambling of those bytes
		scrambleBytes(bytes);
		// And then appending to them the random value
		bytes = appendXorKey(bytes);
		// And turning them into an hexadecimal string
		String oBytes = toHexString(bytes); 
		return oBytes;
	}
	
    private LicenseEncoder() {}
    
}
