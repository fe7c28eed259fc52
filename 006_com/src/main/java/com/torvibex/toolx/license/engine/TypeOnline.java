/*
 * Implements the online license type, which leases a license from a server through the network
 * service "LicenseService". On its first call, getLicenseString builds a LicenseRequest from the
 * product, module, user, host name, host IP and seat identifier. It stores the server and the
 * request in the license's type properties, and sendLicenseRequest puts the server's response
 * there under "LICENSE_RESPONSE". timerEvent sends the stored request again and replaces the
 * response, and getLicenseFailure turns the stored response into a failure code. close sends a
 * copy of the request with the stop flag set and then clears the map.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.identifier.SeatIdentifier;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.network.Network;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.engine.network.LicenseRequest;
import com.torvibex.toolx.license.engine.network.LicenseResponse;

import java.util.HashMap;

/**
 * License type for online.
 */
final class TypeOnline implements LicenseType {
	/**
	 * Global variable keys.
	 */
	protected static final String LICENSE_RESPONSE = "LICENSE_RESPONSE";

	/**************************************************************************
	 * Method that processes a license request and stores its response.
	 *
	 * @param props Properties from which to read the request and in which to write the response.
	 */
	private static void sendLicenseRequest(final HashMap<Object, Object> props) {
		final String server;
		final LicenseRequest request;
		final LicenseResponse response;
		I_Service service;

		// Meta mappings in the stored server string are replaced on every send, not only when the
		// request is built.
		server = Settings.replaceMetaMappings((String) props.get("LICENSE_SERVER"));
		request = (LicenseRequest) props.get("LICENSE_REQUEST");
		// With no stored request, as in a timerEvent before the first getLicenseString or after
		// close, nothing is sent and any stored response is left as it is.
		if (request == null) {
			return;
		}

		try {
			if (request.isStopLease() == true) {
				Message.print("TypeOnline", "Stopping license for '" + request.getProductId() + "' on '" + server + "'");
			} else {
				Message.print("TypeOnline", "Requesting license for '" + request.getProductId() + "' on '" + server + "'");
			}

			// A new service connection is opened for each request.
			service = Network.openService(server, "LicenseService");
			response = (LicenseResponse) service.process(request);
			service.close();
			props.put("LICENSE_RESPONSE", response);
			Message.print("TypeOnline", "Got license response:");
			Message.print("TypeOnline", "Product id? " + request.getProductId());
			Message.print("TypeOnline", "Module id? " + request.getModuleId());
			Message.print("TypeOnline", "License granted? " + response.isGranted());
			Message.print("TypeOnline", "License string '" + response.getLicenseString() + "'");
			Message.print("TypeOnline", "License detail '" + response.getDetail() + "'");
		} catch (final Exception exception) {
			Message.printError("TypeOnline", exception, "Error while requesting license for '" + request.getProductId() + "' on '" + server + "'");
			// Any exception stores a null response, which getLicenseString turns into null and
			// getLicenseFailure into code 118.
			props.put("LICENSE_RESPONSE", null);
		}
	}

	@Override
	public final boolean isOnline() {
		return (true);
	}

	@Override
	public final String[] getLocalBindIdentifiers() {
		return (new String[0]);
	}

	@Override
	public final String getName() {
		return ("online");
	}

	@Override
	public final long[] getTimerEventTimestamps(final License license) {
		return null;
	}

	@Override
	public final void close(final License license) {
		final HashMap<Object, Object> props;
		final LicenseRequest request, request2;

		props = (HashMap<Object, Object>) license.getTypeProperties();
		request = (LicenseRequest) props.get("LICENSE_REQUEST");
		if (request == null) {
			return;
		}

		// The stop request copies the identity fields of the stored request but passes 0 where the
		// first request passed 600, and true as the stop flag that isStopLease reports.
		request2 = new LicenseRequest(request.getProductId(), request.getModuleId(), request.getUserName(), request.getMachineName(), request.getMachineAddress(), request.getSessionId(), 0, true);
		props.put("LICENSE_REQUEST", request2);
		sendLicenseRequest(props);
		// Clearing the map removes the response, so the next getLicenseString contacts the server
		// again.
		props.clear();
	}

	@Override
	public final String getLicenseString(final License license) {
		final HashMap<Object, Object> props;
		LicenseResponse response;

		props = (HashMap<Object, Object>) (license.getTypeProperties());
		response = (LicenseResponse) props.get("LICENSE_RESPONSE");
		// A stored response is reused, so the server is contacted here only once until close
		// clears the map.
		if (response == null) {
			final String server;
			final String productId, moduleId, user, machineName, machineAddress, session;
			final LicenseRequest request;
			String value;

			value = license.getConfigurationValue();
			// An empty configuration value returns null without contacting any server.
			if (value.length() == 0) {
				return (null);
			}

			// The "<ServerLogin>" placeholder, matched case-insensitively, is replaced by the
			// ServerLocation property when the desktop context and its properties exist; otherwise
			// the placeholder itself is used as the server.
			if (value.equalsIgnoreCase("<ServerLogin>") == true) {
				if (LicenseManager.getDesktopContext() != null) {
					if (LicenseManager.getDesktopContext().getLicenseServerProperties() != null) {
						value = (String) LicenseManager.getDesktopContext().getLicenseServerProperties().getProperty("ServerLocation");
					}
				}
			}

			if (value == null) {
				// getProperty can return null when ServerLocation is absent, and that case also
				// ends without a request.
				return (null);
			}

			// Get the product identifier and the module name.
			Message.print("TypeOnline", "Contacting server '" + value + "'...");
			server = value;
			props.put("LICENSE_SERVER", server);
			productId = license.getProductId();
			moduleId = license.getModuleId();
			// The user name, host name and host IP come from resolving these placeholders through
			// Settings.
			user = Settings.replaceMetaMappings("<USERNAME>");
			machineName = Settings.replaceMetaMappings("<HOSTNAME>");
			machineAddress = Settings.replaceMetaMappings("<HOSTIP>");
			session = SeatIdentifier.get();
			Message.print("TypeOnline", "Requesting license for product '" + productId + "', module '" + moduleId + "'");
			// The first request passes 600 and false for the stop flag, unlike the stop request
			// built in close.
			request = new LicenseRequest(productId, moduleId, user, machineName, machineAddress, session, 600, false);
			props.put("LICENSE_REQUEST", request);

			sendLicenseRequest(props);

			response = (LicenseResponse) props.get("LICENSE_RESPONSE");
			if (response == null) {
				return (null);
			}
		}

		if (response.isGranted() == false) {
			// An ungranted response gives no license string; getLicenseFailure reports the reason.
			return (null);
		}

		return (response.getLicenseString());
	}

	@Override
	public final LicenseFailure getLicenseFailure(final License license) {
		final HashMap<Object, Object> props;
		final LicenseResponse response;

		props = (HashMap<Object, Object>) (license.getTypeProperties());
		response = (LicenseResponse) props.get("LICENSE_RESPONSE");
		if (response == null) {
			return (new LicenseFailure(118, null));
		}

		if (response.isGranted()) {
			return (null);
		}

		// Detail codes map 30 to 115, 40 to 116 and 10 to 117, each carrying the server's detail
		// text; for example, detail code 40 gives failure 116 with that detail, and any other code
		// gives 103 with no detail.
		if (response.getDetailCode() == 30) {
			return (new LicenseFailure(115, response.getDetail()));
		} else if (response.getDetailCode() == 40) {
			return (new LicenseFailure(116, response.getDetail()));
		} else if (response.getDetailCode() == 10) {
			return (new LicenseFailure(117, response.getDetail()));
		} else {
			// Some other unknown problem.
			return (new LicenseFailure(103, null));
		}
	}

	@Override
	public final void timerEvent(final License license) {
		final HashMap<Object, Object> props;
		props = (HashMap<Object, Object>) license.getTypeProperties();
		// Sends whatever request is stored again, so the stored response is replaced, or set to
		// null if the send fails.
		sendLicenseRequest(props);
	}

	@Override
	public final String getProductLatestVersion(final License license) {
		return null;
	}

	@Override
	public final Boolean getProductLatestVersionAccess(final License license) {
		return null;
	}

	@Override
	public final String toString() {
		return ("[TypeOnline]");
	}
}
