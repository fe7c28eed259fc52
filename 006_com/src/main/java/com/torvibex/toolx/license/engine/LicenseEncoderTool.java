/*
 * Command-line round trip: the last argument is a comma-separated list of name=value pairs, which
 * is parsed into LicenseTag objects and wrapped in a LicenseKey. The program then prints the raw
 * text and an ENCODED line, passes that value to LicenseDecoder.decode, and prints the decoded
 * key.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Strings;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTag;

import java.util.ArrayList;

public final class LicenseEncoderTool {

	private LicenseEncoderTool() {}

	public static void main( String[] args ) {
		String raw = args[args.length-1];
        ArrayList<LicenseTag> tags = new ArrayList<>();
        for( String part : Strings.split(raw,",") ) {
            // Each part needs an '='. Without one, indexOf returns -1 and substring(0,-1) throws.
            // The value keeps any further '=' characters.
            int i = part.indexOf("=");
            String k = part.substring(0,i);
            String v = part.substring(i+1);
            tags.add(new LicenseTag(k,v));
        }
		LicenseKey key2 = new LicenseKey(tags.toArray(new LicenseTag[0]));
		System.out.println("RAW: "+raw);
		String encode = (String)null;
		System.out.println("ENCODED: "+encode);
		key2 = LicenseDecoder.decode(encode);
		System.out.println("RAW2: "+key2);
		System.exit(0);
	}

}
