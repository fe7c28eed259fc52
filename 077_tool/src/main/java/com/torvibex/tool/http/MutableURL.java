/*
 * Splits a URL string into fields once in the constructor, lets the query and fragment be changed,
 * and rebuilds text from any chosen subset of the fields with assemble. Query pairs stay in their
 * original order and encoded form. setQueryParameter matches names after decoding and stores
 * encoded text, and getFragmentParameter reparses the fragment on each call. Missing parts are
 * empty strings, except the fragment, which is null when the URL has no '#'.
 */
package com.torvibex.tool.http;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A URL split into parts that can be read and changed: scheme, user info, domain, port, path,
 * query parameters and fragment ("scheme://user@domain:port/path?query#fragment").
 */
public final class MutableURL {

	private String scheme = "";
	private String userInfo = "";
	private String domain = "";
	private String port = "";
	private String path = "";
	/** Query parameters, name and value as they stand in the URL (URL encoded), so a URL is assembled as given. */
	private final ArrayList<String[]> query = new ArrayList<String[]>();
	private String fragment;

	public MutableURL(String url) {
		String s = url;
		int hash = s.indexOf('#');
		if (hash >= 0) {
			fragment = s.substring(hash + 1);
			s = s.substring(0, hash);
		}
		int question = s.indexOf('?');
		if (question >= 0) {
			parseParameters(s.substring(question + 1), query);
			s = s.substring(0, question);
		}
		// Without "://" everything left is path, so "/wms?x=1" gives path "/wms" with an empty
		// scheme and domain.
		int colon = s.indexOf("://");
		if (colon >= 0) {
			scheme = s.substring(0, colon);
			s = s.substring(colon + 3);
			int slash = s.indexOf('/');
			String authority = slash < 0 ? s : s.substring(0, slash);
			s = slash < 0 ? "" : s.substring(slash);
			int at = authority.lastIndexOf('@');
			if (at >= 0) {
				userInfo = authority.substring(0, at);
				authority = authority.substring(at + 1);
			}
			int p = authority.lastIndexOf(':');
			// A ':' followed by ']' is inside a bracketed IPv6 address such as "[::1]", so it is
			// not taken as a port.
			if (p >= 0 && authority.indexOf(']', p) < 0) {
				port = authority.substring(p + 1);
				authority = authority.substring(0, p);
			}
			domain = authority;
		}
		path = s;
	}

	private static void parseParameters(String text, ArrayList<String[]> list) {
		// Empty pairs from "&&" are skipped, a pair without '=' gets the value "", and repeated
		// names are kept.
		for (String pair : text.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			list.add(new String[]{name, value});
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getDomain() {
		return domain;
	}

	/* The port text, empty if the URL gives none */
	public String getPort() {
		return port;
	}

	/* The path, starting with '/' if the URL has one */
	public String getPath() {
		return path;
	}

	/* Remove all query parameters */
	public void clearQuery() {
		query.clear();
	}

	/* Set a query parameter, replacing the first one of the same name */
	public void setQueryParameter(String name, String value) {
		for (String[] p : query)
			if (decode(p[0]).equals(name)) {
				// Only the first match changes; URLEncoder writes a space as '+'.
				p[1] = encode(value);
				return;
			}
		query.add(new String[]{encode(name), encode(value)});
	}

	/* Set the fragment, null for none */
	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	/* Value of a parameter of a fragment in query form ("a=1&b=2"), or null */
	public String getFragmentParameter(String name) {
		if (fragment == null)
			return null;
		ArrayList<String[]> list = new ArrayList<String[]>();
		parseParameters(fragment, list);
		for (String[] p : list)
			if (decode(p[0]).equals(name))
				return decode(p[1]);
		return null;
	}

	/* Text of the chosen parts of the URL, in URL order */
	public String assemble(boolean withScheme, boolean withUserInfo, boolean withDomain, boolean withPort,
	                       boolean withPath, boolean withQuery, boolean withFragment) {
		StringBuilder b = new StringBuilder();
		if (withScheme && scheme.length() > 0)
			b.append(scheme).append("://");
		if (withUserInfo && userInfo.length() > 0)
			b.append(userInfo).append('@');
		if (withDomain)
			b.append(domain);
		if (withPort && port.length() > 0)
			b.append(':').append(port);
		if (withPath)
			b.append(path);
		if (withQuery && !query.isEmpty()) {
			if (withPath && path.length() == 0)
				b.append('/');
			b.append('?');
			for (int i = 0; i < query.size(); i++) {
				if (i > 0)
					b.append('&');
				b.append(query.get(i)[0]).append('=').append(query.get(i)[1]);
			}
		}
		if (withFragment && fragment != null)
			b.append('#').append(fragment);
		// When the path is requested and nothing else was written, the result is "/" rather than
		// empty.
		if (withPath && b.length() == 0)
			b.append('/');
		return b.toString();
	}

	private static String encode(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public String toString() {
		return assemble(true, true, true, true, true, true, true);
	}

}
