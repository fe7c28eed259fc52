/*
 * Loads the native license client library through JNA, initializes it, registers this object as
 * its generic event listener, and logs the tool path, the server mode and the installed products.
 * A single instance is created lazily by getInstance, and the constructor does all the setup,
 * throwing a RuntimeException on any nonzero status. Other classes use getClient for native calls,
 * getOrganizationId for logging and describeStatus to turn status codes into text. The callback
 * sets shutdownRequested on event 3 and asks the application to shut down, exiting the runtime if
 * that request fails.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.application.ToolApplication;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Bentley license manager control class.
 */
final class BeLicManager
implements BeLicClient.generic_event_cb_t {
	/** Singleton instance. */
	private static BeLicManager instance = null;

	/** Instance lock. */
	private static Object instanceLock = new Object();

	/**
	 * Return the one instance of this class, creating it if
	 * it does not exist.
	 */
	static BeLicManager getInstance () {
		// If the constructor throws, instance stays null and a later call tries the whole setup
		// again.
		synchronized (instanceLock) {
			if (BeLicManager.instance == null) {
				BeLicManager.instance = new BeLicManager ();
				}
			return BeLicManager.instance;
			}
		}

	/** The client. */
	private BeLicClient client;

	/** Shutdown requested? */
	private boolean shutdownRequested;

	private BeLicManager () {
		this.client = null;

		Message.print ("BeLicManager", "Creating the license manager");
		Message.print ("BeLicManager", "Loading the bentley license library");
		// If CommonProgramFiles is unset, the concatenation starts with "null", the file is not
		// found and the fallback below applies.
		String path = System.getenv ("CommonProgramFiles") + "\\Bentley Shared\\CONNECTION Client\\LicService\\Bentley.entliclib.dll";
		Message.print ("BeLicManager", "Default location is '" + path + "'");
		if (!FileSystem.exists (path)) {
			// The fallback order is the configured setting, then the embedded copy under the
			// system path.
			path = Settings.get ("bentley.entliclib.file", "").trim ();
			Message.print ("BeLicManager", "Configured location is '" + path + "'");
			if (path.equals ("")) {
				path = "<SYSTEMPATH>/software/bin/bentley.entliclib.dll";
				Message.print ("BeLicManager", "Embedded location is '" + path + "'");
				}
			// Placeholders such as <SYSTEMPATH> are expanded only for the fallback paths; the
			// default path is already absolute.
			path = Settings.replaceMetaMappings (path);
			}
		Message.print ("BeLicManager", "Loading native library '" + path + "'");
		// The JNA synchronized wrapper serializes every call into the library on one lock, so
		// calls made from different threads do not run concurrently in native code.
		this.client = (BeLicClient) Native.synchronizedLibrary ((BeLicClient) Native.load (path, BeLicClient.class));
		Message.print ("BeLicManager", "Loaded native library");

		Message.print ("BeLicManager", "Initializing the license library");
		// The client calls in this class treat a status of 0 as success.
		int status = this.client.LicenseClient_Initialize (0);
		if (status != 0) {
			throw (new RuntimeException ("CONNECT License Client SDK did not initialize successfully: status " + status));
			}

		Message.print ("BeLicManager", "Registering for events");
		// The flag is reset before registering, so a shutdown event delivered during registration
		// is not overwritten afterwards.
		this.shutdownRequested = false;
		// The singleton field keeps this callback object reachable while native code still holds
		// it.
		status = this.client.LicenseClient_RegisterForGenericEvents (this);
		if (status != 0) {
			throw (new RuntimeException ("BeLicManager : Failed to add generic event listener to the license client, error " + status));
			}

		// Write out the license tool path
		final Memory tool_path = new Memory (1024 * 2 + 2);
		// The buffer holds 1024 two-byte characters plus a two-byte terminator, and the length
		// passed is counted in characters, not bytes.
		status = this.client.LicenseClient_GetLicenseToolPath (tool_path, 1024);
		if (status != 0) {
			throw (new RuntimeException ("Error during LicenseClient_GetLicenseToolPath call: status " + status));
			}
		Message.print ("BeLicManager", "License tool path '" + tool_path.getWideString (0) + "'");

		// Write if server mode or not and if so the installed server product count
		final boolean server_mode = this.client.LicenseClient_IsServerModeEnabled ();
		Message.print ("BeLicManager", "Server mode? " + server_mode);
		if (server_mode) {
			Message.print ("BeLicManager", "Installed server product count: " + this.client.LicenseClient_InstalledServerProductCount ());
			}

		Message.print ("BeLicManager", "Created the license manager");

		// Print the products into the system log
		this.loadProducts (true);
		}

	/**
	 * Access the client.
	 */
	final BeLicClient getClient () {
		return (this.client);
		}

	/**
	 * Return the organization in guid string
	 * format.
	 */
	final String getOrganizationId () {
		// Organization GUID
		Guid.GUID org_guid = Guid.GUID.fromString ("00000000-0000-0000-0000-000000000000");
		// On failure the GUID keeps the value it was built from, so the caller still gets a string
		// instead of an exception.
		int status = this.client.LicenseClient_GetOrganizationId (org_guid.getPointer ());
		if (status == 0) {
			// Parse back from native memory
			org_guid.read ();
			}
		else {
			Message.print ("BeLicManager", "Ignoring the GetOrganizationId method call result " + status);
			}
		return (org_guid.toGuidString ());
		}

	/**
	 * Interpret a numeric license status.
	 */
	static String describeStatus (int status) {
		// Unmapped codes come back as their number, for example 105 gives "Expired" and 103 gives
		// "103".
		String s = null;

		if (status == -1) {
			s = "Error";
			}
		else if (status == 101) {
			s = "Ok";
			}
		else if (status == 102) {
			s = "Offline";
			}
		else if (status == 104) {
			s = "PreActivation";
			}
		else if (status == 105) {
			s = "Expired";
			}
		else if (status == 106) {
			s = "AccessDenied";
			}
		else if (status == 107) {
			s = "DisabledByLogSend";
			}
		else if (status == 108) {
			s = "DisabledByPolicy";
			}
		else if (status == 109) {
			s = "Trial";
			}
		else if (status == 110) {
			s = "NotEntitled";
			}
		else {
			s = "" + status;
			}

		return (s);
		}

	/** 
	 * Load the currently installed product list and dump it into the system log.
	 */
	private ArrayList<BeProductInfo> loadProducts (boolean print_list) {
		// Returned
		PointerByReference prod_list_ptr = new PointerByReference ();
		Message.print ("BeLicManager", "Calling 'GetListOfProducts'");
		int status = this.client.LicenseClient_GetListOfProducts (prod_list_ptr);
		if (status != 0) {
			// Thrown from the constructor, this also aborts creation of the manager.
			throw (new RuntimeException ("BeLicManager : Unable to get the product list, error " + status));
			}
		Pointer prod_list = prod_list_ptr.getValue ();
		int product_count = this.client.LicenseClient_GetProductListSize (prod_list);
		Message.print ("BeLicManager", "Found " + product_count + " products:");

		// Parameters
		IntByReference product_id = new IntByReference (0);
		// Each buffer holds 257 wide characters (514 bytes), and the limit passed below is 256,
		// which leaves room for the terminator.
		Memory name = new Memory (257 * 2);
		Memory features = new Memory (257 * 2);
		Memory product_code = new Memory (257 * 2);
		IntByReference product_status = new IntByReference (0);

		// List of products returned
		ArrayList<BeProductInfo> products = new ArrayList<BeProductInfo> (product_count);

		for (int i = 0; i < product_count; i++) {
			// The out-parameters are reused and overwritten on each call, and getWideString copies
			// them into new Strings, so entries do not share data. A failed call skips that index,
			// so the list may end up shorter than product_count.
			status = this.client.LicenseClient_GetProductInfoFromList (prod_list, i, product_id, name, 256, features, 256, product_code, 256, product_status);
			if (status != 0) {
				continue;
				}
			BeProductInfo product = new BeProductInfo ();
			product.productId = product_id.getValue ();
			product.name = name.getWideString (0);
			product.features = features.getWideString (0);
			product.productCode = product_code.getWideString (0);
			product.status = product_status.getValue ();
			products.add (product);
			}

		// Sort so we get a consistent output
		Collections.sort (products);

		if (print_list) {
			for (int i = 0; i < products.size (); i++) {
				BeProductInfo product = products.get (i);
				Message.print ("BeLicManager", "Product " + product.productId + " '" + product.name + "' (" + product.productCode + ") features '" + product.features + "', status: " + BeLicManager.describeStatus (product.status));
				}
			}

		return (products);
		}

	/**
	 * Generic license callback.
	 */
	@Override
	public final void refreshCallback (int event_id) {
		// Events 0 to 2 and 4 to 7 are only logged; only event 3 changes state.
		if (event_id == 0) {
			Message.print ("BeLicManager", "Got 'LiveUsagePostingOccured' event");
			return;
			}
		else if (event_id == 1) {
			Message.print ("BeLicManager", "Got 'DeferredUsagePostingOccured' event");
			return;
			}
		else if (event_id == 2) {
			Message.print ("BeLicManager", "Got 'UsagePostingErrorOccured' event");
			return;
			}
		else if (event_id == 3) {
			// The flag is set before the shutdown request, so isShutdownRequested already reports
			// true even if the runtime exits below.
			this.shutdownRequested = true;
			Message.print ("BeLicManager", "Got 'ShutdownProduct' event");

			try {
				Message.print ("BeLicManager", "Requesting application to shutdown");
				ToolApplication app = Start.getApplication ();
				if (app == null) {
					Message.print ("BeLicManager", "No application found, terminating the java runtime");
					Start.exit (0);
					}
				else {
					// Any result other than Boolean.TRUE, including null, leads to an exit. A
					// result that is not a Boolean throws ClassCastException, which is caught
					// below.
					Boolean out = (Boolean) app.doAction ("initiateApplicationShutdown", new Object[] {});
					if (out != Boolean.TRUE) {
						Message.print ("BeLicManager", "The application did not start a friendly shutdown, terminating the java runtime");
						Start.exit (0);
						}
					}
				}
			catch (Exception e) {
				// Any failure while requesting the shutdown also ends in an exit, so a shutdown
				// event never leaves the application running.
				Message.printError ("BeLicManager", e, "Error during application shutdown request, terminating the java runtime");
				Start.exit (0);
				}

			return;
			}
		else if (event_id == 4) {
			Message.print ("BeLicManager", "Got 'CCStartup' event");
			return;
			}
		else if (event_id == 5) {
			Message.print ("BeLicManager", "Got 'CCShutdown' event");
			return;
			}
		else if (event_id == 6) {
			Message.print ("BeLicManager", "Got 'CCLogin' event");
			return;
			}
		else if (event_id == 7) {
			Message.print ("BeLicManager", "Got 'CCLogout' event");
			return;
			}
		else {
			// Unknown ids are logged and otherwise ignored.
			Message.print ("BeLicManager", "Got unknown event " + event_id);
			}
		}

	/**
	 * Return shutdown requested status.
	 */
	final boolean isShutdownRequested () {
		return (this.shutdownRequested);
		}

	}
