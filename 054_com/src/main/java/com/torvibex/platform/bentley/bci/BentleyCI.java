/*
 * Initializes a native CI library for the running application and reports the outcome as an int.
 * check takes the product name from the product id tag in the application's license key and the
 * version from a constant. It then finds the library named by a setting, loads it through JNA as
 * BentleyLibCI and calls its initialize entry with both strings. Each failed step returns its own
 * code from 1 to 9, 0 means success and -1 means a caught exception.
 */
package com.torvibex.platform.bentley.bci;

import com.torvibex.platform.bentley.product.ProductDeclaration;
import com.torvibex.platform.bentley.product.Products;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.library.Library;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTag;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.sun.jna.Native;
import com.sun.jna.WString;

import java.io.File;

public final class BentleyCI {
	private BentleyCI() {
	}

	public static int check() {
		try {
			// get the application name and version
			Message.print("BentleyCI", "Getting the application properties");
			ToolApplication application = Start.getApplication();
			if (application == null) {
				return 1;
			}
			LicenseKey licenseKey = application.getLicenseKey();
			if (licenseKey == null) {
				return 2;
			}
			LicenseTag productIdTag = licenseKey.findTag(LicenseTags.V2_PRODUCT_ID);
			if (productIdTag == null) {
				return 3;
			}
			String productIdValue = productIdTag.getValue();
			if (productIdValue == null) {
				return 4;
			}
			// 0 is both the default passed in and the rejected value, so any tag value that yields
			// 0 ends with code 5.
			int productId = Numbers.getInteger(productIdValue, 0);
			if (productId == 0) {
				return 5;
			}
			ProductDeclaration productDeclaration = Products.findById(productId);
			if (productDeclaration == null) {
				return 6;
			}
			String appName = productDeclaration.name;
			String appVersion = Versions.BENTLEY_VERSION;
			Message.print("BentleyCI", "The application name is '" + appName + "'");
			Message.print("BentleyCI", "The application version is '" + appVersion + "'");

			// find the library
			String libraryName = Settings.get("bentley.ci.library", "Bentley.CI.dll");
			// Two separate checks follow: a null result gives code 7, and a file that does not
			// exist gives code 8.
			File libraryFile = Library.findLibrary(libraryName);
			if (libraryFile == null) {
				return 7;
			}
			if (!libraryFile.exists()) {
				return 8;
			}
			// The canonical path is both what JNA loads and what gets logged.
			String libraryPath = libraryFile.getCanonicalPath();
			// load the library
			BentleyLibCI libCI = Native.load(libraryPath, BentleyLibCI.class);
			if (libCI == null) {
				return 9;
			}
			Message.print("BentleyCI", "The library file is '" + libraryPath + "'");

			// initialize the application
			WString appNameWStr = new WString(appName);
			WString appVersionWStr = new WString(appVersion);
			libCI.BentleyCI_Initialize(appNameWStr, appVersionWStr);
			Message.print("BentleyCI", "The application was initialized");
			return 0;
		} catch (Exception e) {
			// Exceptions from any step are logged and turned into -1, so check itself does not
			// throw them.
			Message.printError("BentleyCI", e, "Error");
			return -1;
		}
	}

}
