/*
 * Initialises start-up from the command-line arguments, shows an advanced-mode OBrowser and loads
 * the OAuth login URL into it; any exception exits with status 1.
 */
package com.torvibex.orbitx.uif.util.browser;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import javax.swing.JFrame;

/**
 * Test of {@link OBrowser}.
 *
 * 
 */

public final class OBrowserTest {

	public static void main(String[] args) {
		try {
			Arguments arguments = new Arguments(args);
			Start.init(arguments);

			OBrowser b = new OBrowser();
			// Closing the browser window ends the whole process.
			b.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			b.setVisible(true);
			b.loadURL(OBrowser.URL_GEOSECURE_LOGIN);
		} catch(Exception e) {
			Message.printError("OBrowserTest", e, "Error while testing");
			Start.exit(1);
		}
	}
	
	
}
