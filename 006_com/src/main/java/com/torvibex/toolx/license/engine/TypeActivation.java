/*
 * Grants a license from an activation key. The key is sent to the server named by a setting as an
 * HTTP GET, and the server's URL-variable answer is parsed into an ActivationResponse. getResponse
 * keeps that response in the license's type properties. getLicenseString, getLicenseFailure and
 * the latest-version queries therefore share one request, until timerEvent drops the response or
 * close clears all properties. A license string is handed out only after checkResponse has decoded
 * it and matched its product id against the product asked for. Every failed request (no server, an
 * HTTP error, an exception) becomes a response without status, which getFailure maps to
 * NO_LICENSE_SERVICE.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Versions;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.license.LicenseDecoder;
import com.torvibex.tool.license.LicenseKey;
import com.torvibex.tool.license.LicenseTags;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.license.License;
import com.torvibex.toolx.license.LicenseFailure;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.license.LicenseType;
import com.torvibex.toolx.license.util.URLVariables;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * License type for activation. The configuration value is an activation key, which the activation
 * server exchanges for a license string. The server address is the setting
 * "system.license.activation.server"; without it no activation is requested and the license is
 * not granted.
 */
final class TypeActivation implements LicenseType {

	/** The setting that holds the address (URL) of the activation server. */
	static final String SERVER_SETTING = "system.license.activation.server";

	/** Type property key of the cached activation response. */
	private static final String ACTIVATION_RESPONSE = "ACTIVATION_RESPONSE";

	/**
	 * Sends an activation request to the activation server and returns its response. The request
	 * is a GET with the arguments as URL variables; the server answers with its response string,
	 * URL variables such as "status=ok&license=...". A missing server setting or a failing
	 * connection gives a response without status, which is not valid.
	 *
	 * @param productId The product id
	 * @param activationKey The activation key
	 * @param bindIdentifier The identifier of this machine, or null when the activation is not
	 *            bound to it (a dongle activation)
	 * @param operation The operation of the server, such as "activate" or "checkDongleActivation"
	 */
	static ActivationResponse requestActivation(String productId, String activationKey,
	        String bindIdentifier, String operation) throws Exception {
		// Meta mappings in the setting are expanded before use, and the result is trimmed, so a
		// setting made only of blanks counts as no server.
		String server = Settings.replaceMetaMappings(Settings.get(SERVER_SETTING, "")).trim();
		if (server.length() == 0) {
			Message.printWarning("TypeActivation", "No activation server is configured (setting '"
			        + SERVER_SETTING + "')");
			// With a null response string the key has no children, so the status is null and the
			// response is not valid.
			return new ActivationResponse(productId, null);
		}

		URLVariables variables = new URLVariables();
		variables.set("operation", operation);
		variables.set("productId", productId);
		variables.set("activationKey", activationKey);
		// The bindId variable is left out entirely when there is no identifier; it is not sent
		// empty.
		if (bindIdentifier != null) {
			variables.set("bindId", bindIdentifier);
		}
		variables.set("releaseVersion", Versions.CURRENT_VERSION);
		// The host name is the expansion of the "<HOSTNAME>" meta mapping.
		variables.set("hostname", Settings.replaceMetaMappings("<HOSTNAME>"));

		// The downloader does not log, since the URL holds the activation key.
		Message.print("TypeActivation", "Requesting '" + operation + "' for product '" + productId
		        + "' on '" + server + "'");
		URLDownloader downloader = new URLDownloader();
		downloader.setLog(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// The variables are appended to the server address after "?". The status line is then
			// looked up under the null key of the returned header fields.
			Map<String, List<String>> fields = downloader.download(server + "?" + variables, out, null);
			List<String> statusLine = fields.get(null);
			// A missing status line passes null to the parser. Any code other than 200, for
			// example 404 or a redirect, ends the request with a response that has no status.
			int code = URLDownloader.getResponseCodeFromFirstLine(statusLine == null ? null : statusLine.get(0));
			if (code != 200) {
				Message.printWarning("TypeActivation", "The activation server answered with HTTP status " + code);
				return new ActivationResponse(productId, null);
			}
		} catch (Exception e) {
			Message.printError("TypeActivation", e, "Error while contacting the activation server '" + server + "'");
			return new ActivationResponse(productId, null);
		}
		// The body is decoded as UTF-8 and trimmed, so a trailing line break does not end up in
		// the last variable's value.
		return new ActivationResponse(productId, Strings.trim(new String(out.toByteArray(), StandardCharsets.UTF_8)));
	}

	/**
	 * Checks that the response grants a license for its product.
	 *
	 * @exception Exception If the response is not valid or its license string is not a license of
	 *                the product
	 */
	static void checkResponse(ActivationResponse response) throws Exception {
		// A response that is not valid is refused with its failure before any decoding is tried.
		LicenseFailure failure = response.getFailure();
		if (failure != null) {
			throw new Exception("TypeActivation : The activation was refused: " + failure);
		}
		LicenseKey key = LicenseDecoder.decode(response.getLicenseString());
		String productId = LicenseTags.getProductId(key);
		// A license without a product id, or one for a different product than the one requested,
		// is refused. For example, a license for product "b" returned to a request for "a" fails
		// here.
		if (productId == null || !productId.equals(response.productId)) {
			throw new Exception("TypeActivation : The activated license is not a license of product '"
			        + response.productId + "'");
		}
	}

	@Override
	public final boolean isOnline() {
		return true;
	}

	/**
	 * The addresses of the network adapters, which identify this machine to the activation server.
	 */
	@Override
	public final String[] getLocalBindIdentifiers() {
		// The network adapter type's identifiers are reused, so both types bind to the same
		// machine identifiers.
		return new TypeNetworkAdapter().getLocalBindIdentifiers();
	}

	@Override
	public final String getName() {
		return "activation";
	}

	@Override
	public final long[] getTimerEventTimestamps(final License license) {
		return null;
	}

	/**
	 * The response is kept until the next timer event, so the server is asked once per license
	 * check and not on each query of the license.
	 */
	private ActivationResponse getResponse(final License license) {
		// The type properties belong to each license, so every license keeps its own cached
		// response.
		HashMap<Object, Object> props = license.getTypeProperties();
		ActivationResponse response = (ActivationResponse) props.get(ACTIVATION_RESPONSE);
		if (response == null) {
			// A blank key returns null without asking the server and without caching anything, so
			// getLicenseFailure reports NO_CONFIGURATION.
			String activationKey = license.getConfigurationValue().trim();
			if (activationKey.length() == 0) {
				return null;
			}
			// Only the first bind identifier is sent. With no identifiers the request is sent
			// unbound, with null.
			String[] bindIdentifiers = LicenseManager.getBindIdentifiers(this,
			        license.getConfigurationContext());
			try {
				response = requestActivation(license.getProductId(), activationKey,
				        bindIdentifiers.length > 0 ? bindIdentifiers[0] : null, "activate");
			} catch (Exception e) {
				Message.printError("TypeActivation", e, "Error while requesting the activation");
				// A failed request is cached like any other response, so the server is not asked
				// again before the next timer event.
				response = new ActivationResponse(license.getProductId(), null);
			}
			props.put(ACTIVATION_RESPONSE, response);
		}
		return response;
	}

	@Override
	public final String getLicenseString(final License license) {
		ActivationResponse response = getResponse(license);
		if (response == null) {
			return null;
		}
		try {
			// Refusals are printed as plain messages, and callers get null for no license instead
			// of an exception.
			checkResponse(response);
		} catch (Exception e) {
			Message.print("TypeActivation", e.getMessage());
			return null;
		}
		return response.getLicenseString();
	}

	@Override
	public final LicenseFailure getLicenseFailure(final License license) {
		ActivationResponse response = getResponse(license);
		if (response == null) {
			return new LicenseFailure(LicenseFailure.NO_CONFIGURATION, null);
		}
		// The result is null only for a valid response.
		return response.getFailure();
	}

	/**
	 * Drops the kept response, so the license check that follows asks the server again.
	 */
	@Override
	public final void timerEvent(final License license) {
		// Only the cached response is removed; any other type properties stay.
		license.getTypeProperties().remove(ACTIVATION_RESPONSE);
	}

	@Override
	public final void close(final License license) {
		license.getTypeProperties().clear();
	}

	@Override
	public final String getProductLatestVersion(final License license) {
		// Reads only the cache and never calls the server, so the result is null until getResponse
		// has run since the last timer event.
		ActivationResponse response = (ActivationResponse) license.getTypeProperties().get(ACTIVATION_RESPONSE);
		if (response == null || !response.isValid()) {
			return null;
		}
		return response.getResponseKey().getChildValue("productLatestVersion", null);
	}

	@Override
	public final Boolean getProductLatestVersionAccess(final License license) {
		ActivationResponse response = (ActivationResponse) license.getTypeProperties().get(ACTIVATION_RESPONSE);
		if (response == null || !response.isValid()) {
			return null;
		}
		String access = response.getResponseKey().getChildValue("productLatestVersionAccess", null);
		// Boolean.valueOf gives TRUE only for "true" in any case and FALSE for any other text; a
		// missing variable gives null.
		return access == null ? null : Boolean.valueOf(access);
	}

	@Override
	public final String toString() {
		return "[TypeActivation]";
	}

	/**
	 * The response of the activation server. Its response string holds URL variables, which the
	 * response key holds as children: "status" ("ok" when the activation is granted, otherwise the
	 * reason), "license" (the license string) and, as the operation gives them, "dongleId",
	 * "productLatestVersion" and "productLatestVersionAccess".
	 */
	static final class ActivationResponse {

		/**
		 * The product the request was for; checkResponse compares the decoded license's product id
		 * with it.
		 */
		private final String productId;
		private final String responseString;
		/**
		 * The parsed variables, one child per name=value pair.
		 */
		private final DataKey responseKey;

		/**
		 * @param productId The product the activation was requested for
		 * @param responseString The response string, or null when the server gave none
		 */
		ActivationResponse(String productId, String responseString) {
			this.productId = productId;
			this.responseString = responseString;
			// The key is always created, even for a null string, so the getters never meet a null
			// key.
			this.responseKey = new DataKey("ActivationResponse", null);
			if (responseString != null) {
				// For example, "status=ok&license=AB%2BC" gives the children status = "ok" and
				// license = "AB+C".
				for (String variable : Strings.split(responseString, "&")) {
					int i = variable.indexOf("=");
					// Parts without "=" or with an empty name, such as "=x", are skipped. "a="
					// still gives the child a with an empty value.
					if (i <= 0) {
						continue;
					}
					// Only the value is URL-decoded. The split is at the first "=", so a value may
					// itself contain "=".
					this.responseKey.addChild(new DataKey(variable.substring(0, i),
					        URLDecoder.decode(variable.substring(i + 1), StandardCharsets.UTF_8)));
				}
			}
		}

		/** The status of the server, null when there was no answer. */
		String getStatusCode() {
			return this.responseKey.getChildValue("status", null);
		}

		boolean isValid() {
			String license = getLicenseString();
			// A response is valid only with status "ok" and a non-empty license string.
			return "ok".equals(getStatusCode()) && license != null && license.length() > 0;
		}

		String getResponseString() {
			return this.responseString;
		}

		DataKey getResponseKey() {
			return this.responseKey;
		}

		String getLicenseString() {
			return this.responseKey.getChildValue("license", null);
		}

		/**
		 * The failure that the status stands for, or null for a valid response.
		 */
		LicenseFailure getFailure() {
			if (isValid()) {
				return null;
			}
			String status = getStatusCode();
			if (status == null) {
				// A missing status means there was no answer from the server at all.
				return new LicenseFailure(LicenseFailure.NO_LICENSE_SERVICE, null);
			}
			// The optional "message" variable is passed along with every mapped failure; it is
			// null when the server sent none.
			String message = this.responseKey.getChildValue("message", null);
			switch (status) {
				case "activation-key-invalid":
					return new LicenseFailure(LicenseFailure.ACTIVATION_KEY_INVALID, message);
				case "product-invalid":
					return new LicenseFailure(LicenseFailure.PRODUCT_INVALID, message);
				case "canceled":
					return new LicenseFailure(LicenseFailure.CANCELED, message);
				case "time-deviation":
					return new LicenseFailure(LicenseFailure.TIME_DEVIATION, message);
				case "maintenance-expired":
					return new LicenseFailure(LicenseFailure.MAINTENANCE_EXPIRED, message);
				case "ok":
					// "ok" without a license string
					return new LicenseFailure(LicenseFailure.NO_LICENSE_STRING, message);
				default:
					// Any status not listed above is reported as a service error, with the
					// server's message.
					return new LicenseFailure(LicenseFailure.SERVICE_ERROR, message);
			}
		}
	}
}
