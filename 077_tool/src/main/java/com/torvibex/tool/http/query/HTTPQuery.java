/*
 * Parses a request URI once in the constructor into the stripped URI, a decoded path prefix and a
 * list of decoded name-value parameters, then answers lookups against ParameterDefinition objects.
 * Lookups match names in any case and take the first match, so later repeats of a name can only be
 * reached by index. A definition's default value stands in when its parameter is missing.
 */
package com.torvibex.tool.http.query;

import com.torvibex.tool.message.Message;

import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The query of an HTTP request: the request URI, split into its prefix (the path) and its
 * parameters ("prefix?name=value&amp;..."), and the address of the client. Parameter names are
 * matched in any case.
 */
public final class HTTPQuery {

	private final String uri;
	private final String prefix;
	private final ArrayList<Parameter> parameters = new ArrayList<Parameter>();
	private final SocketAddress remoteSocketAddress;

	/**
	 * Constructor.
	 *
	 * @param requestURI request URI, e.g. "/wms?SERVICE=WMS"
	 * @param remoteSocketAddress address of the client, or null
	 */
	public HTTPQuery(String requestURI, SocketAddress remoteSocketAddress) {
		this.remoteSocketAddress = remoteSocketAddress;
		String s = requestURI;
		// All leading slashes are removed, so "//wms" and "/wms" give the same prefix "/wms".
		while (s.startsWith("/"))
			s = s.substring(1);
		uri = s;
		int question = s.indexOf('?');
		// For example "/wms?SERVICE=WMS&LAYERS=a,b" gives uri "wms?SERVICE=WMS&LAYERS=a,b", prefix
		// "/wms" and the parameters SERVICE=WMS and LAYERS=a,b.
		prefix = "/" + decode(question < 0 ? s : s.substring(0, question));
		if (question >= 0)
			for (String pair : s.substring(question + 1).split("&")) {
				if (pair.length() == 0)
					continue;
				int eq = pair.indexOf('=');
				parameters.add(new Parameter(decode(eq < 0 ? pair : pair.substring(0, eq)),
						eq < 0 ? "" : decode(pair.substring(eq + 1))));
			}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/* The request URI without its leading '/' */
	public String getURI() {
		return uri;
	}

	/* The path of the request URI, starting with '/' */
	public String getPrefix() {
		return prefix;
	}

	public SocketAddress getRemoteSocketAddress() {
		return remoteSocketAddress;
	}

	public int getParameterCount() {
		return parameters.size();
	}

	public Parameter getParameter(int index) {
		return parameters.get(index);
	}

	/* The first parameter with the name (any case), or null */
	public Parameter findParameter(String name) {
		for (Parameter p : parameters)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public Parameter findParameter(ParameterDefinition definition) {
		return findParameter(definition.getName());
	}

	/* The raw value of the parameter, or its default value if it is not given */
	public String getParameterValue(ParameterDefinition definition) {
		Parameter p = findParameter(definition);
		return p == null ? definition.getDefaultValue() : p.getRawValue();
	}

	/* The ','-separated values of the parameter, or of its default value; null if neither is given */
	public String[] getParameterValues(ParameterDefinition definition) {
		Parameter p = findParameter(definition);
		if (p == null)
			p = definition.getDefaultValue() == null ? null : new Parameter(definition.getName(), definition.getDefaultValue());
		return p == null ? null : p.getValues();
	}

	/* The value as a boolean: "true", "yes" and "1" in any case are true */
	public boolean getBooleanParameterValue(ParameterDefinition definition) {
		String v = getParameterValue(definition);
		// Among digits only an exact "1" counts; a missing parameter with no default gives false.
		return v != null && (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1"));
	}

	/* Print the query as messages */
	public void print() {
		Message.print("HTTPQuery", "Prefix '" + prefix + "'");
		for (Parameter p : parameters)
			Message.print("HTTPQuery", "Parameter '" + p.getName() + "' = '" + p.getRawValue() + "'");
	}

	public String toString() {
		// Adds back a single '/', so "//a" reads back as "/a".
		return "/" + uri;
	}

}
