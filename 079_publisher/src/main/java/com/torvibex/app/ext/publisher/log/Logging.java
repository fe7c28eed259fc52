/*
 * Static helper class, not instantiable, that starts each publisher log record with fields taken
 * from a request's login, header and query.
 */
package com.torvibex.app.ext.publisher.log;

import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.streams.RequestHeaderReader;

import java.time.OffsetDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records of the publisher log: the fields every record of a request starts with.
 */
public final class Logging {

	private Logging() {
	}

	/**
	 * Create the basic record of a request: time, user, workspace, application, client address,
	 * user agent and request URI. Callers add their own fields and push it to the LogManager.
	 * @param login Login of the request.
	 * @param header Request header.
	 * @param query Request query.
	 * @return The record (field name to value), in this order.
	 */
	public static Map<String, Object> getBasicRecord(Login login, RequestHeaderReader header, HTTPQuery query) {
		// LinkedHashMap keeps insertion order, so LogManager writes these fields in this order,
		// with the caller's own fields after them.
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		// ISO-8601 text of the current local time with its UTC offset.
		record.put("time", OffsetDateTime.now().toString());
		record.put("user", login.getUserName());
		record.put("workspace", login.getWorkspaceName());
		record.put("application", login.getApplicationName());
		// String.valueOf turns a null address into "null" rather than failing.
		record.put("client", String.valueOf(query.getRemoteSocketAddress()));
		record.put("user_agent", header.getFieldValue("User-Agent", ""));
		record.put("request", query.getURI());
		return record;
	}
}
