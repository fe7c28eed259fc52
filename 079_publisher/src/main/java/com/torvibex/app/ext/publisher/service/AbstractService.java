/*
 * Base of the HTTP operations of a publisher service. A request reaches a subclass through its
 * Service parameter, then is logged in, checked, handed to doOperation and answered.
 * processRequest logs the caller in through HTTPLogin under the application name, and answers a
 * basic-authentication challenge if that fails. It then requires a Request name and builds a
 * ServiceUser from the login's user name and the SeatId parameter. The subclass's answer picks the
 * reply: a DOM Document becomes a 200 XML response, an ErrorResponse its own status and text, and
 * anything else, null included, a 400 reply.
 */
package com.torvibex.app.ext.publisher.service;

import com.torvibex.app.ext.publisher.util.ErrorResponse;
import com.torvibex.app.ext.publisher.util.ServiceUser;
import com.torvibex.services.login.client.HTTPLogin;
import com.torvibex.services.login.publics.Login;
import com.torvibex.services.login.publics.LoginResult;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.CORSUtil;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.HTTPVersion;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.http.streams.ResponseHeaderWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.toolx.network.interfaces.http.server.HTTPOperation;
import com.torvibex.toolx.network.interfaces.http.server.HTTPProtocolHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Base of the services of a publisher extension. A request is accepted when its "Service"
 * parameter is the name of the service; it is processed for the login of its credentials, and
 * the operation named by its "Request" parameter answers with a document, or with an
 * ErrorResponse sent with its status code.
 */
public abstract class AbstractService implements HTTPOperation {

	/** Name of the service a request is for; null if the request gives none */
	public static final ParameterDefinition SERVICE = new ParameterDefinition("Service", true);
	/** Seat (client instance) of a request; null if the request gives none */
	public static final ParameterDefinition SEAT_ID = new ParameterDefinition("SeatId", true);

	/** Application name of the logins */
	private final String applicationName;
	/** Services of the server */
	private final I_ServiceContainer serviceContainer;

	/**
	 * @param applicationName Application name of the logins, for example "MobileMappingPublisher".
	 * @param serviceContainer Services of the server.
	 */
	public AbstractService(String applicationName, I_ServiceContainer serviceContainer) {
		// Used for every login lookup in processRequest; subclasses reach the container through
		// getServiceContainer.
		this.applicationName = applicationName;
		this.serviceContainer = serviceContainer;
	}

	public final I_ServiceContainer getServiceContainer() {
		return serviceContainer;
	}

	/**
	 * Accepts the requests whose "Service" parameter is the name of the service (in any case).
	 */
	@Override
	public boolean acceptsRequest(RequestHeaderReader header, HTTPQuery query, String request) throws Exception {
		// equalsIgnoreCase returns false for a null argument, so a request without a Service
		// parameter is accepted by no service; "PUBLISHER" and "publisher" both match a service
		// named "Publisher".
		return getName().equalsIgnoreCase(query.getParameterValue(SERVICE));
	}

	/**
	 * Do an operation of the service.
	 * @param requestName Name of the operation (parameter "Request").
	 * @param login Login of the request.
	 * @param serviceUser User of the request.
	 * @param header Request header.
	 * @param query Request query.
	 * @param body Request body.
	 * @return A Document, an ErrorResponse, or null for an operation the service does not know.
	 */
	protected abstract Object doOperation(String requestName, Login login, ServiceUser serviceUser,
			RequestHeaderReader header, HTTPQuery query, InputStream body) throws Exception;

	@Override
	public void processRequest(RequestHeaderReader header, HTTPQuery query, String request, InputStream input,
			OutputStream output) throws Exception {
		// Login comes first, so a caller whose login fails gets the 401 challenge even when the
		// Request parameter is missing too.
		LoginResult result = HTTPLogin.findOrCreateLogin(serviceContainer, applicationName, header, query);
		if (!result.isSuccessful()) {
			Message.printError(getName(), "HTTP login failed : " + result.getFailureCode());
			HTTPProtocolHandler.returnUnauthorizedBasicAuthentication(output, getName());
			return;
		}
		Login login = result.getLogin();
		// Checked only after a successful login; a missing request name answers 400 without
		// calling doOperation.
		if (request == null) {
			HTTPProtocolHandler.returnStatusCodeAndText(output, 400, "missing_parameter : Missing parameter value 'Request'");
			return;
		}
		// seatId is null when the query has no SeatId parameter.
		ServiceUser serviceUser = new ServiceUser(login.getUserName(), query.getParameterValue(SEAT_ID));
		Object response = doOperation(request, login, serviceUser, header, query, input);

		if (response instanceof Document) {
			// The document is written to memory first so its exact byte length can go into
			// Content-Length before any body byte is sent.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			XMLDocuments.writeDocument((Document) response, bytes, false);
			ResponseHeaderWriter responseHeader = new ResponseHeaderWriter(HTTPVersion.V1_1, 200);
			CORSUtil.addDefaultHeaders(responseHeader);
			responseHeader.addHeaderLine("Date", HTTPMessage.getHTTPDate());
			responseHeader.addHeaderLine("Content-Length", "" + bytes.size());
			responseHeader.addHeaderLine("Content-Type", "text/xml");
			// no-store tells clients and caches not to keep the answer.
			responseHeader.addHeaderLine("Cache-Control", "no-store");
			// The header goes out before the body on the same stream; writing the bytes first
			// would break the HTTP framing.
			responseHeader.write(output);
			output.write(bytes.toByteArray());
		} else if (response instanceof ErrorResponse) {
			ErrorResponse error = (ErrorResponse) response;
			Message.printError(getName(), "Error " + error);
			// Status and text come from the error, for example ErrorResponse(404, "not_found", "No
			// project") gives status 404 with text "not_found : No project".
			HTTPProtocolHandler.returnStatusCodeAndText(output, error.statusCode, error.errorCode + " : " + error.errorMessage);
		} else {
			// Reached for null and for any object that is neither a Document nor an ErrorResponse,
			// which is how doOperation reports an operation it does not know.
			Message.printError(getName(), "No response to request '" + request + "'");
			HTTPProtocolHandler.returnStatusCodeAndText(output, 400, "invalid_parameter : Invalid request '" + request + "'");
		}
	}
}
