package com.torvibex.toolx.license.engine;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.platform.win32.Guid;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.ptr.PointerByReference;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * A single usage of a product
 * license.
 */
final class BeLicUsage {
	/** List of active usages. */
	private static ArrayList<BeLicUsage> activeUsages = new ArrayList<BeLicUsage> ();

	/** The related manager. */
	private BeLicManager manager;

	/** The product ID. */
	private int productId;

	/** Product name. */
	private String productName;

	/** The product features. */
	private String features;

	/** GUID for the request. */
	private String requestGuid;
	
	/** Server product? */
	private boolean serverProduct;

	/**
	 * The client attributes passed when starting
	 * the license.
	 */
	private PointerByReference clientAttributes;
	
	/** Windows handle. */
	private WinDef.HWND windowHandle;

	/**
	 * The usage identifier.
	 */
	private Guid.GUID usageId;

	/** Status from the check. */
	private int status;

	/** Stopped? */
	private boolean stopped;

	/** Last message. */
	String lastMessage;

	/**
	 * Constructor.
	 * @param manager the manager.
	 * @param productId the product ID.
	 * @param name product name.
	 * @param features required features.
	 * @param requestGuid optional GUID for request.
	 * @param serverProduct server product?
	 */
	BeLicUsage (BeLicManager manager, int productId, String name, String features, String requestGuid, boolean serverProduct) {
		// Save values
		this.manager = manager;
		// A null features value becomes "", and a null or empty request GUID becomes the all-zero
		// GUID. The constructor does not throw when a license is refused; callers check isGranted
		// or isUsable.
		this.productId = productId;
		this.productName = name;
		this.features = features;
		this.requestGuid = requestGuid;
		this.serverProduct = serverProduct;
		if (this.features == null) {
			this.features = "";
			}
		if ((this.requestGuid == null) || this.requestGuid.equals ("")) {
			this.requestGuid = "00000000-0000-0000-0000-000000000000";
			}

		// Client struct
		this.windowHandle = null;
		// The handle is null when there is no application, no frame or no matching window.
		// refreshWindowHandle can supply it later.
		this.windowHandle = BeLicUsage.findWindowHandle ();
		Pointer h = null;
		if (this.windowHandle != null) {
			h = this.windowHandle.getPointer ();
			}
		// The attributes start as NULL, and stop frees them only when they are non-NULL.
		this.clientAttributes = new PointerByReference (Pointer.NULL);

		Message.print ("BeLicUsage", "Starting license for product " + this.productId + " (" + this.productName + ") (server product? " + this.serverProduct + ")");

		// Write if server mode or not
		final boolean server_mode = manager.getClient ().LicenseClient_IsServerModeEnabled ();
		Message.print ("BeLicUsage", "Server mode? " + server_mode);
		// A mismatch is only logged, and the license is still started.
		if (server_mode != this.serverProduct) {
			Message.printError ("BeLicUsage", null, "THE CONNECTION CLIENT MODE (CLIENT/SERVER) DOES NOT MATCH THE PRODUCT TYPE!");
			}

		// Request GUID and organization ID for display
		Message.print ("BeLicUsage", "Organization " + this.manager.getOrganizationId ());
		final Guid.GUID request_guid = Guid.GUID.fromString (this.requestGuid);

		// The local status and usage
		this.usageId = Guid.GUID.fromString ("00000000-0000-0000-0000-000000000000");
		this.status = 1003;
		// Server products start without a window handle or request GUID. Both calls write the
		// usage id into usageId's native memory.
		if (this.serverProduct) {
			this.status = manager.getClient ().LicenseClient_StartServerLicense (this.productId, new WString (this.productName), new WString (this.features),
				this.clientAttributes.getValue (), this.usageId.getPointer ());
			}
		else {
			this.status = manager.getClient ().LicenseClient_StartLicense (h, this.productId, new WString (this.productName), new WString (this.features),
				this.clientAttributes.getValue (), request_guid, this.usageId.getPointer ());
			}

		// This copies the bytes written by the library into the GUID fields before they are logged
		// or passed to stop.
		this.usageId.read ();
		if (this.status == 1001) {
			Message.print ("BeLicUsage", "Got license run status 'ok'");
			}
		else if (this.status == 1002) {
			Message.print ("BeLicUsage", "Got license run status 'limited'");
			}
		else if (this.status == 1003) {
			Message.print ("BeLicUsage", "Got license run status 'shutdown'");
			}
		else {
			Message.print ("BeLicUsage", "Got license run status code " + this.status);
			}
		Message.print ("BeLicUsage", "Started connect license usage " + this.usageId.toGuidString ());
		Message.print ("BeLicUsage", "The status is '" + BeLicManager.describeStatus (manager.getClient ().LicenseClient_GetStatus (this.productId, new WString (this.features))) + "'");

		this.stopped = false;
		this.lastMessage = null;
		// The list is shared by all usages and guarded by its own monitor. A usage is added only
		// after its start call has returned.
		synchronized (BeLicUsage.activeUsages) {
			BeLicUsage.activeUsages.add (this);
			}
		}

	/**
	 * Find the current application window handle, for use by the licensing system.
	 * @return Windows HWND object that points to the application window, or null.
	 */
	private static WinDef.HWND findWindowHandle () {
		Message.print ("BeLicUsage", "Getting the window handle");
		// FindWindow returns a top-level window whose title matches exactly, or null. If several
		// windows share the title, any one of them may be returned.
		if (Start.getApplication () == null) {
			Message.print ("BeLicUsage", "No application");
			return (null);
			}
		Frame frame = Start.getApplication ().getFrame ();
		if (frame == null) {
			Message.print ("BeLicUsage", "No application frame");
			return (null);
			}
		Message.print ("BeLicUsage", "Finding window '" + frame.getTitle () + "'");

		// Find the window with the frame's title
		WinDef.HWND result = User32.INSTANCE.FindWindow (null, frame.getTitle ());
		if (result != null) {
			Message.print ("BeLicUsage", "Found window handle " + result.toString());
			}
		else {
			Message.print ("BeLicUsage", "Found no window handle");
			}
		return result;
		}

	/**
	 * Stop the usage, which returns the license to the pool.
	 */
	final void stop () {
		// A second call returns at once. A non-zero stop status only logs a warning and still
		// clears usageId, which turns refreshWindowHandle into a no-op.
		if (this.stopped) {
			return;
			}
		this.stopped = true;
		if (this.usageId != null) {
			String id = this.usageId.toGuidString ();
			Message.print ("BeLicUsage", "Stopping license for product " + this.productId + " (" + this.productName + ")");
			int stop_status = 0;
			if (this.serverProduct) {
				stop_status = this.manager.getClient ().LicenseClient_StopServerLicense (this.usageId);
				}
			else {
				stop_status = this.manager.getClient ().LicenseClient_StopLicense (this.usageId);
				}
			if (stop_status != 0) {
				Message.printWarning ("BeLicUsage", "Error code " + stop_status + " while stopping license");
				}
			this.usageId = null;
			Message.print ("BeLicUsage", "Stopped connect license usage " + id + " (server? " + this.serverProduct + ")");
			}

		// Free the attributes
		if (this.clientAttributes.getValue () != Pointer.NULL) {
			Message.print ("BeLicUsage", "Freeing the client attributes");
			this.manager.getClient ().LicenseClient_FreeClientAttributesStruct (this.clientAttributes);
			this.clientAttributes.setValue (Pointer.NULL);
			}
		}
	
	/**
	 * Return whether the usage was granted or not.
	 * @return if access is granted, the usage running status is ok.
	 */
	final boolean isGranted () {
		// Return true for run status ok
		if (this.status == 1001) {
			return (true);
			}
		else {
			return (false);
			}
		}

	/**
	 * Return whether the usage was runnable or not.
	 * @return if can run, the usage running status is ok or limited.
	 */
	final boolean isUsable () {
		// Return true for run status ok or limited
		if (this.status == 1001) {
			return (true);
			}
		else if (this.status == 1002) {
			return (true);
			}
		else {
			return (false);
			}
		}
	
	/**
	 * Refresh the window handle if necessary.
	 */
	final void refreshWindowHandle () {
		// This acts only on a live usage with no handle yet. Once a handle is found it is not
		// looked up again.
		if (this.usageId == null) {
			return;
			}
		if (this.windowHandle == null) {
			this.windowHandle = BeLicUsage.findWindowHandle ();
			if (this.windowHandle != null) {
				Message.print ("BeLicUsage", "Setting license client window handle (64 bit)");
				int status = this.manager.getClient ().LicenseClient_UpdateWindowHandle (this.usageId, this.windowHandle.getPointer ());
				if (status != 0) {
					Message.printWarning ("BeLicUsage", "Got error " + status + " when setting window handle");
					}
				}
			}
		}

	}
