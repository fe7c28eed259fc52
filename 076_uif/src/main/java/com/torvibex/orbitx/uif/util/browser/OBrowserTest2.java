/*
 * Opens a plain URLConnection to each address in a fixed list and logs whether the connect
 * succeeded, then exits with status 0; only an exception outside the per-address loop exits with
 * status 1.
 */
package com.torvibex.orbitx.uif.util.browser;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Check whether Java can connect to certain URL.
 *
 * 
 */

public final class OBrowserTest2 {

	public static void main(String[] args) {
		try {
			Arguments arguments = new Arguments(args);
			Start.init(arguments);

			ArrayList<String> slist = new ArrayList<>();
			
			slist.add("https://google.be/");
			slist.add("https://vendor.example/");
			
			slist.add("https://oauth.agiv.be/");
			
			slist.add("https://auth.agiv.be/");
			
			for(String s : slist) {
				// Each address has its own try, so a failed connection is only logged and the loop
				// goes on to the next address.
				try {
					Message.print("OBrowserTest2", "Connecting to '"+s+"'");
					URL url = new URL(s);
					URLConnection urlConnection = url.openConnection();
					urlConnection.connect();
					Message.print("OBrowserTest2", "Connected");
				} catch(Exception e) {
					Message.printError("OBrowserTest2", e, "Failed connection");
				}
			}
			Message.print("OBrowserTest2", "Done");
			Start.exit(0);
		} catch(Exception e) {
			Message.printError("OBrowserTest2", e, "Error while testing");
			Start.exit(1);
		}
	}
	
	
}
