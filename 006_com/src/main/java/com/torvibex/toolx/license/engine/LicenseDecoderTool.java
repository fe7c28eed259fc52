/*
 * Command-line check of the license decoder: the last argument is decoded with LicenseDecoder,
 * each tag is printed, and then all tags are printed again joined as name=value pairs separated by
 * commas.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;

/**
 * Tool for testing the license decoder. Accepts on the command line the
 * license to decode.
 */
public final class LicenseDecoderTool {

	private LicenseDecoderTool() {
	}
	
	public static void main( String[] args ) {
		// Only the last argument is read, and an empty argument array throws
		// ArrayIndexOutOfBoundsException here.
		String license = args[args.length-1];
		System.out.println("LICENSE: "+license);
		LicenseKey key = LicenseDecoder.decode(license);
		String raw = "";
		for( int i=0; i<key.getTagCount(); i++ ) {
			System.out.println("TAG: "+key.getTag(i).getName()+" : "+key.getTag(i).getValue());
			if (i>0) raw += ",";
			raw += key.getTag(i).getName()+"=";
			raw += key.getTag(i).getValue();
		}
		System.out.println("RAW: "+raw);
		System.exit(0);
	}
	
}
